/*
 * Shows the plan list either as seven weekday pages or as one flat list, switched from a popup
 * menu that the title bar's right image opens. loadPlans fetches the full list from the server on
 * every resume and stores it in AppSession. The flat PlanAdapter and every PlanFragment that has
 * been created all read that one shared list, so after a fetch the pager adapter's refreshAll
 * makes each existing page filter it again. Tabs drive the pager in one direction only, because
 * swiping is off, and a page callback keeps the tab indicator in step. Deleting a row in the flat
 * list posts the plan id and, on success, calls loadPlans again.
 */
package com.priberio.lxwparent.view.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.PlanListBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.MarginTopDecoration;
import com.priberio.lxwparent.views.SwipeItemLayout;
import com.priberio.lxwparent.views.TitleBar;
import com.google.android.material.tabs.TabLayout;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.DensityUtil;
import app.util2.DialogHelper;
import app.util2.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    public TitleBar titleBar;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Creates the weekday pages and remembers the ones it has created, so loadPlans can refresh
     * them through refreshAll.
     */
    public PlanPagerAdapter pagerAdapter;
    /**
     * A new window is built each time the menu opens; the click and dismiss listeners in
     * showPopupMenu act on whichever instance this field holds.
     */
    public PopupWindow popupWindow;

    public RecyclerView recyclerView;
    public PlanAdapter planAdapter;
    /**
     * True while the flat list replaces the tabs and pager. The menu reads it to label its first
     * entry and flips it when that entry is tapped.
     */
    public boolean showAll;

    /**
     * Screen width in pixels, set at the end of initView and used only to place the popup
     * horizontally.
     */
    public int screenWidth;

    @Override
    public int getLayoutId() {
        return R.layout.activity_plan;
    }

    @Override
    public void initData() {
    }

    /**
     * Inflates a fresh menu with two entries. The first switches between weekly pages and the flat
     * list, and the second opens AddPlanActivity. It then shows the menu at a fixed offset from
     * the right edge of the screen.
     */
    private void showPopupMenu(View view) {
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.pupop_plan, null);
        View llAll = layout.findViewById(R.id.ll_plan_all);
        TextView tvAll = layout.findViewById(R.id.tv_one);
        View llAdd = layout.findViewById(R.id.ll_plan_add);
        // The label names the mode the tap would switch to, not the mode currently shown.
        if (showAll) {
            tvAll.setText("按周显示");
        } else {
            tvAll.setText("日程全览");
        }
        popupWindow = new PopupWindow(layout,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // 在 view 哪个位置
        int x = screenWidth - DensityUtil.dpToPx(this, 138.0F);
        int y = location[1] + DensityUtil.dpToPx(this, 56.0F);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        // Tabs and pager are always hidden or shown together, opposite to the flat list, so only
        // one mode is ever visible.
        llAll.setOnClickListener(v -> {
            if (showAll) {
                showAll = false;
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                showAll = true;
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            popupWindow.dismiss();
        });
        llAdd.setOnClickListener(v -> {
            popupWindow.dismiss();
            // A level of 0 shows the expiry dialog instead of opening the editor.
            if (AppSession.getInstance().getWeInfo().getLevel() == 0) {
                DialogHelper.showExpireDialog(this, "");
                return;
            }
            Intent intent = new Intent(this, AddPlanActivity.class);
            // Tab 6 sends week 0 and tabs 0 to 5 send 1 to 6, which are the same day codes the row
            // labels decode. For example, tab 2 sends 3, the code the rows show as 周三.
            intent.putExtra("week",
                    tabLayout.getSelectedTabPosition() == 6 ? 0 : tabLayout.getSelectedTabPosition() + 1);
            startActivity(intent);
        });
        // Turns the icon back from the 45 degrees applied in initListener, however the popup is
        // dismissed.
        popupWindow.setOnDismissListener(() -> runOnUiThread(() -> titleBar.getRightImage().animate().rotation(0)));

    }

    @Override
    public void initView() {
        preInitView();
        titleBar = findViewById(R.id.layout_title_bar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        recyclerView = findViewById(R.id.rv);
        // The adapter's page count is tabLayout.getTabCount(), so tabLayout must be assigned
        // before the pager queries its adapter.
        pagerAdapter = new PlanPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // With swiping disabled, pages change only through onTabSelected.
        viewPager.setUserInputEnabled(false);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // setScrollPosition moves the indicator without selecting the tab, so this sync
                // does not call onTabSelected again.
                tabLayout.setScrollPosition(position, 0f, false);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new MarginTopDecoration(this, 12));
        // Lets flat-list rows be swiped open to reveal their delete button.
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        planAdapter = new PlanAdapter();
        recyclerView.setAdapter(planAdapter);
        // The display size is read once here, and screenWidth stays 0 until this runs.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public void initListener() {
        titleBar.setRightImageOnClickListener(v -> {
            // The icon turns 45 degrees while the menu is open; the popup's dismiss listener turns
            // it back.
            titleBar.getRightImage().animate().rotation(45);
            showPopupMenu(v);
        });
    }

    /**
     * Builds a JSON body from the token and device id, encodes it with DataCodec.encodeData and
     * requests the plan list. Callers are onResume, the flat list's delete and each PlanFragment's
     * delete.
     */
    public void loadPlans() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", TokenStore.getInstance(this).getToken());
            obj.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getPlanList(DataCodec.encodeData(obj.toString())
                    , new CustomObserver<ResultBean<List<PlanListBean>>>(this) {
                        @Override
                        public void onNext(ResultBean<List<PlanListBean>> resultBean) {
                            super.onNext(resultBean);
                            if (resultBean.getCode() == 0) {
                                // The list is stored first, because refreshAll and the flat
                                // adapter both read it back from AppSession rather than from
                                // resultBean.
                                AppSession.getInstance().setPlans(resultBean.getData());
                                pagerAdapter.refreshAll();
                                planAdapter.notifyDataSetChanged();
                            } else {
                                // A non-zero code leaves the previously stored list untouched and
                                // only shows the server's message.
                                ToastUtils.show(resultBean.getMessage());
                            }
                            // Runs for both result codes.
                            PlanActivity.this.hideLoading();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every plan straight from AppSession's list, with no local copy, so it always shows
     * whatever loadPlans stored last.
     */
    public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanActivityViewHolder> {
        @NonNull
        @Override
        public PlanActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false);
            return new PlanActivityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlanActivityViewHolder holder, int position) {
            PlanListBean bean = AppSession.getInstance().getPlans().get(position);
            // An isCommit of 1 is shown in green as done; any other value is shown in red as not
            // done.
            if (bean.getIsCommit() == 1) {
                holder.readStatusView.setText("(已完成)");
                holder.readStatusView.setTextColor(ContextCompat.getColor(PlanActivity.this, R.color.color_green));
            } else {
                holder.readStatusView.setText("(未完成)");
                holder.readStatusView.setTextColor(ContextCompat.getColor(PlanActivity.this, R.color.color_red));
            }
            holder.titleView.setText(bean.getPlainName());
            // Times arrive in seconds. The 1000L makes the multiplication long, so large second
            // counts do not overflow before Date receives milliseconds.
            String start = DateTimeUtils.formatClockTime(new Date(bean.getStartT() * 1000L));
            String end = DateTimeUtils.formatClockTime(new Date(bean.getEndT() * 1000L));
            holder.dateView.setText(start + "-" + end);
            // The whole-field codes "15" and "17" get fixed labels; every other value is treated
            // as a comma list of day digits.
            if ("15".equals(bean.getWeek())) {
                holder.repeatView.setText("工作日");
            } else if ("17".equals(bean.getWeek())) {
                holder.repeatView.setText("一周");
            } else {
                // For example, "1,2" builds "周一、周二、" and the final 、 is then cut off, giving
                // "周一、周二".
                String[] weeks = bean.getWeek().split(",");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < weeks.length; i++) {
                    // With exactly seven days, five labels are written, the final 、 is replaced by
                    // "...", and the loop stops. For example, "1,2,3,4,5,6,0" gives "周一、周二、周三、",
                    // then a line break, then "周四、周五...".
                    if (i > 4 && weeks.length == 7) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        stringBuilder.append("...");
                        break;
                    }
                    // A token that is not a digit from 0 to 6 appends nothing.
                    if (TextUtils.equals(weeks[i], "0")) {
                        stringBuilder.append("周日、");
                    } else if (TextUtils.equals(weeks[i], "1")) {
                        stringBuilder.append("周一、");
                    } else if (TextUtils.equals(weeks[i], "2")) {
                        stringBuilder.append("周二、");
                    } else if (TextUtils.equals(weeks[i], "3")) {
                        stringBuilder.append("周三、");
                    } else if (TextUtils.equals(weeks[i], "4")) {
                        stringBuilder.append("周四、");
                    } else if (TextUtils.equals(weeks[i], "5")) {
                        stringBuilder.append("周五、");
                    } else if (TextUtils.equals(weeks[i], "6")) {
                        stringBuilder.append("周六、");
                    }
                    // The line break goes after the third entry, so longer lists wrap onto a
                    // second line.
                    if (i == 2) {
                        stringBuilder.append("\r\n");
                    }
                }
                // The trailing separator is trimmed only when there are fewer than five entries.
                if (weeks.length < 5) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                holder.repeatView.setText(stringBuilder.toString());
                // Posted so that getLineCount is read after the new text has been laid out.
                // Wrapped text aligns to the start and a single line aligns to the end.
                holder.repeatView.post(() -> {
                    if (holder.repeatView.getLineCount() > 1) {
                        holder.repeatView.setGravity(Gravity.START);
                    } else {
                        holder.repeatView.setGravity(Gravity.END);
                    }
                });
            }

            // From the flat list the editor always gets week 1, together with the plan as "data".
            holder.leftLayout.setOnClickListener(v -> {
                Intent intent = new Intent(PlanActivity.this, AddPlanActivity.class);
                intent.putExtra("week", 1);
                intent.putExtra("data", bean);
                startActivity(intent);
            });

            holder.deleteView.setOnClickListener(v -> {
                deletePlan(bean, holder.deleteView);
            });
        }

        /**
         * Disables the delete button until a response arrives. It re-enables it whatever the
         * result code, and on an error. On success the whole list is reloaded, which also refreshes the weekday
         * pages.
         */
        private void deletePlan(PlanListBean bean, TextView del) {
            try {
                del.setEnabled(false);
                JSONObject obj = new JSONObject();
                obj.put("token", TokenStore.getInstance(PlanActivity.this).getToken());
                obj.put("did", AppSession.getInstance().getDeviceId());
                obj.put("plainId", bean.getPlainId());
                // The request carries the encoded token, device id and plan id; the result
                // handling is described in the method comment above.
                ApiRequests.getHomeList(DataCodec.encodeData(obj.toString())
                        , new CustomObserver<ResultBean>(PlanActivity.this) {
                            @Override
                            public void onNext(ResultBean resultBean) {
                                super.onNext(resultBean);
                                if (resultBean.getCode() == 0) {
                                    // 删除计划后，刷新列表
                                    loadPlans();
                                } else {
                                    ToastUtils.show(resultBean.getMessage());
                                }
                                del.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                del.setEnabled(true);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Both branches return the list size, so getPlans must return a list and not null.
            if (AppSession.getInstance().getPlans().size() > 0) {
                return AppSession.getInstance().getPlans().size();
            } else {
                return 0;
            }
        }

        /**
         * Caches the item_plan views, which are looked up by the same ids as in PlanFragment's
         * holder.
         */
        public class PlanActivityViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleView;
            public final TextView dateView;
            public final TextView repeatView;
            public final View leftLayout;
            public final TextView deleteView;
            public final TextView readStatusView;

            public PlanActivityViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                dateView = itemView.findViewById(R.id.tv_date);
                repeatView = itemView.findViewById(R.id.tv_repeat);
                leftLayout = itemView.findViewById(R.id.rl_left);
                deleteView = itemView.findViewById(R.id.tv_del);
                readStatusView = itemView.findViewById(R.id.tv_read_status);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so the list reflects server changes made while another
        // screen was in front.
        loadPlans();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The pager only follows tab selection, since its own swiping is disabled.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Supplies one PlanFragment per tab and keeps references to the pages it has created, so they
     * can be filtered again after a fetch.
     */
    public class PlanPagerAdapter extends FragmentStateAdapter {

        /**
         * Keyed by page position. If a page is created again for the same position, the new
         * fragment replaces the old entry.
         */
        public Map<Integer, PlanFragment> fragments = new HashMap<>();

        public PlanPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            PlanFragment fragment = PlanFragment.newInstance(position);
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Does nothing for a position whose page has not been created yet.
         */
        public void refreshFragment(int position) {
            PlanFragment fragment = fragments.get(position);
            if (fragment != null) {
                fragment.loadPlans();
            }
        }

        /**
         * Reaches only pages already created. Pages created later filter the shared list in their
         * own initData.
         */
        public void refreshAll() {
            // Pages may be created out of order, so walk the stored fragments rather than 0..size-1
            for (PlanFragment fragment : fragments.values()) {
                if (fragment != null) {
                    fragment.loadPlans();
                }
            }
        }

        @Override
        public int getItemCount() {
            // The page count follows the number of tabs, and the fragments handle positions 0 to
            // 6.
            return tabLayout.getTabCount();
        }
    }

}
