/*
 * Shows the plans for one weekday page, chosen by the position argument that newInstance sets and
 * onCreate reads. loadPlans makes no network call: it filters the shared AppSession list into the
 * local plans list using the comma-separated week field, then shows either the empty view or the
 * list. Rows can be swiped open by ItemSlideHelper to reveal delete, and a successful delete asks
 * the hosting PlanActivity to fetch again, which in turn filters every created page again. Tapping
 * a row or the empty view opens AddPlanActivity with this page's weekday code.
 */
package com.priberio.lxwparent.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.PlanListBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.ItemSlideHelper;
import com.priberio.lxwparent.views.MarginTopDecoration;

import app.net.ApiRequests;
import app.ui.base.BaseFragment;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.DialogHelper;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanFragment extends BaseFragment {

    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    public static final String POSITION_KEY = "position";
    public RecyclerView recyclerView;
    public PlanAdapter adapter;
    /**
     * This page's subset of AppSession's plans. It is cleared and rebuilt by each loadPlans call,
     * and the adapter reads from it.
     */
    public List<PlanListBean> plans = new ArrayList<>();
    public TextView emptyView;
    public LinearLayout listLayout;
    /**
     * Page index from 0 to 6. It stays 0 if the fragment has no arguments.
     */
    public int position;
    /**
     * Tracks the swiped-open row. It is closed before the editor opens, after a successful delete
     * and in onPause.
     */
    public ItemSlideHelper slideHelper;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_plan;
    }

    @Override
    public void initViews() {
        emptyView = rootView.findViewById(R.id.tv_empty);
        recyclerView = rootView.findViewById(R.id.rv);
        listLayout = rootView.findViewById(R.id.ll_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new MarginTopDecoration(getActivity(), 12));
        // The same helper is both the touch listener and the handle used later to close an open
        // row.
        slideHelper = new ItemSlideHelper(getActivity(), recyclerView);
        recyclerView.addOnItemTouchListener(slideHelper);
        adapter = new PlanAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Filters as soon as the page is set up, because refreshAll only reaches pages that are
        // already in the adapter's map.
        loadPlans();
    }

    /**
     * Reads AppSession's list, which must not be null, and touches emptyView and listLayout. It is
     * therefore only usable after initViews has run.
     */
    public void loadPlans() {
        plans.clear();
        List<PlanListBean> allPlans = AppSession.getInstance().getPlans();
        for (int i = 0; i < allPlans.size(); i++) {
            PlanListBean planListBean = allPlans.get(i);
            String weeks = planListBean.getWeek(); // "1,2,3,4,5,6,0" or "15"==>工作日
            // Splitting on commas gives exact tokens, so contains("1") matches "1" but not "15".
            // For example, "1,3" becomes ["1", "3"].
            String[] split = weeks.split(",");
            List<String> stringList = new ArrayList<>(Arrays.asList(split));
            // Pages 0 to 4 accept their own digit (position + 1), "15" or "17"; page 5 accepts "6"
            // or "17"; page 6 accepts "0" or "17". So a week of "15" shows on pages 0 to 4 only,
            // and "17" shows on all seven.
            switch (position) {
                case 0:
                    if (stringList.contains("1") || stringList.contains("15") || stringList.contains("17")) {
                        plans.add(planListBean);
                    }
                    break;
                case 1:
                    if (stringList.contains("2") || stringList.contains("15") || stringList.contains("17")) {
                        plans.add(planListBean);
                    }
                    break;
                case 2:
                    if (stringList.contains("3") || stringList.contains("15") || stringList.contains("17")) {
                        plans.add(planListBean);
                    }
                    break;
                case 3:
                    if (stringList.contains("4") || stringList.contains("15") || stringList.contains("17")) {
                        plans.add(planListBean);
                    }
                    break;
                case 4:
                    if (stringList.contains("5") || stringList.contains("15") || stringList.contains("17")) {
                        plans.add(planListBean);
                    }
                    break;
                case 5:
                    if (stringList.contains("6") || stringList.contains("17")) {
                        plans.add(planListBean);
                    }
                    break;
                case 6:
                    if (stringList.contains("0") || stringList.contains("17")) {
                        plans.add(planListBean);
                    }
                    break;
                default:
                    break;
            }
        }
        // Exactly one of the empty view and the list is visible; the adapter is notified only when
        // there are plans to show.
        if (plans == null || plans.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListeners() {
        // The empty view acts as an add button for this page's weekday, behind the same level-0
        // expiry check used by the activity's menu.
        emptyView.setOnClickListener(v -> {
            if (AppSession.getInstance().getWeInfo().getLevel() == 0) {
                DialogHelper.showExpireDialog(getActivity(), "");
                return;
            }
            Intent intent = new Intent(getActivity(), AddPlanActivity.class);
            // Page 6 sends week 0 and pages 0 to 5 send 1 to 6, the same mapping as the activity's
            // add entry.
            intent.putExtra("week", position == 6 ? 0 : position + 1);
            startActivity(intent);
        });
    }

    public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanFragmentViewHolder> {

        @NonNull
        @Override
        public PlanFragmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false);
            return new PlanFragmentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlanFragmentViewHolder holder, int position) {
            // Reads the filtered plans list, so positions index this page's subset and not
            // AppSession's full list.
            PlanListBean bean = plans.get(position);
            holder.titleView.setText(bean.getPlainName());
            String start = DateTimeUtils.formatClockTime(new Date(bean.getStartT() * 1000L));
            String end = DateTimeUtils.formatClockTime(new Date(bean.getEndT() * 1000L));

            if (bean.getIsCommit() == 1) {
                holder.readStatusView.setText("(已完成)");
                holder.readStatusView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_green));
            } else {
                holder.readStatusView.setText("(未完成)");
                holder.readStatusView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_red));
            }

            holder.dateView.setText(start + "-" + end);
            if ("15".equals(bean.getWeek())) {
                holder.repeatView.setText("工作日");
            } else if ("17".equals(bean.getWeek())) {
                holder.repeatView.setText("一周");
            } else {
                String[] weeks = bean.getWeek().split(",");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < weeks.length; i++) {
                    // With exactly seven days, five labels are written, the final 、 is dropped and
                    // "、周..." is appended, giving "周一、周二、周三、", a line break, then "周四、周五、周...".
                    if (i > 4 && weeks.length == 7) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        stringBuilder.append("、周...");
                        break;
                    }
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
                    if (i == 2) {
                        stringBuilder.append("\r\n");
                    }
                }
                // As in the activity's adapter, the trailing separator is trimmed only when there
                // are fewer than five entries.
                if (weeks.length < 5) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                // Posted before setText, but the runnable runs after the new text is laid out, so
                // the line count it reads is for that text.
                holder.repeatView.post(() -> {
                    if (holder.repeatView.getLineCount() > 1) {
                        holder.repeatView.setGravity(Gravity.START);
                    } else {
                        holder.repeatView.setGravity(Gravity.END);
                    }
                });
                holder.repeatView.setText(stringBuilder.toString());
            }

            // Closes any swiped-open row first, so it is not still open when this page shows
            // again.
            holder.leftLayout.setOnClickListener(v -> {
                slideHelper.hideRightView();
                Intent intent = new Intent(getActivity(), AddPlanActivity.class);
                // Qualified with PlanFragment.this because the bind method's position parameter
                // shadows the field; this sends the page's weekday code, not the row index.
                intent.putExtra("week", PlanFragment.this.position == 6 ? 0 : PlanFragment.this.position + 1);
                intent.putExtra("data", bean);
                startActivity(intent);
            });

            holder.deleteView
                    .setOnClickListener(v -> deletePlan(bean, holder.deleteView));
        }

        /**
         * Disables the delete button until a response arrives. The button is enabled again on both
         * result codes and on error.
         */
        private void deletePlan(PlanListBean bean, TextView del) {
            try {
                del.setEnabled(false);
                JSONObject obj = new JSONObject();
                obj.put("token", TokenStore.getInstance(getActivity()).getToken());
                obj.put("did", AppSession.getInstance().getDeviceId());
                obj.put("plainId", bean.getPlainId());
                ApiRequests.getHomeList(DataCodec.encodeData(obj.toString())
                        , new CustomObserver<ResultBean>(getActivity()) {
                            @Override
                            public void onNext(ResultBean resultBean) {
                                super.onNext(resultBean);
                                if (resultBean.getCode() == 0) {
                                    // 删除计划后，刷新列表
                                    slideHelper.hideRightView();
                                    // The cast requires the host to be PlanActivity. getActivity
                                    // is null once the fragment is detached, in which case no
                                    // refetch happens.
                                    PlanActivity activity = (PlanActivity) PlanFragment.this.getActivity();
                                    if (activity != null) activity.loadPlans();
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
            // Guards against a null list, although the field starts as an empty list and loadPlans
            // only clears and refills it.
            if (plans == null) return 0;
            return plans.size();
        }

        public class PlanFragmentViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleView;
            public final TextView dateView;
            public final TextView repeatView;
            public final View leftLayout;
            public final TextView deleteView;
            public final TextView readStatusView;

            public PlanFragmentViewHolder(@NonNull View itemView) {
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position keeps its default of 0, so the page behaves as the first
        // one.
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt(POSITION_KEY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any row left swiped open when the page leaves the foreground.
        slideHelper.hideRightView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Position is passed through the arguments bundle, which the framework restores when it
     * recreates the fragment, unlike a field set directly.
     */
    public static PlanFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);
        PlanFragment fragment = new PlanFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
