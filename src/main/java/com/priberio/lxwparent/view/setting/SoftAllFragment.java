/*
 * Fetches the app list for the current device from the server and shows it, sorted by spelling, in
 * a RecyclerView whose first row is a header grid of every app icon with one switch for all apps.
 * loadApps sends the token and device id, then updateSortLetters gives each app a sort letter and
 * refills icons, the list is sorted with pinyinComparator, and the adapter is handed the result.
 * SideBar touches scroll to the first app under the touched letter, and filterApps swaps in a
 * subset matched by substring or spelling prefix. Each app row can flip that app's authorization
 * through confirmOrder and rebind in place; the header switch flips all apps and then reloads the
 * whole list.
 */
package com.priberio.lxwparent.view.setting;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.AppBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.utils.LogCook;
import com.priberio.lxwparent.views.CharacterParser;
import com.priberio.lxwparent.views.NineGridImageView;
import com.priberio.lxwparent.views.NineGridImageViewAdapter;
import com.priberio.lxwparent.views.PinyinComparator;
import com.priberio.lxwparent.views.SideBar;
import com.bumptech.glide.Glide;

import app.ui.base.BaseFragment;
import app.util.ImageUrlUtil;
import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.cache.CacheManager;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.DialogHelper;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftAllFragment extends BaseFragment implements SideBar.OnTouchingLetterChangedListener {

    public RecyclerView recyclerView;
    public SoftAllAdapter adapter;
    public SideBar sideBar;
    public LinearLayoutManager layoutManager;
    public CharacterParser characterParser;
    public PinyinComparator pinyinComparator;
    /**
     * Last full list from the server, kept sorted; filterApps reads it and, for an empty query,
     * hands this same list object to the adapter.
     */
    public List<AppBean> appList;
    /**
     * Icon values in server order, because they are collected before appList is sorted; the header
     * row binds a copy of this list.
     */
    public List<String> icons=new ArrayList<>();

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_soft_all;
    }

    @Override
    public void initViews() {
        recyclerView=rootView.findViewById(R.id.rv);
        sideBar=rootView.findViewById(R.id.sb);
        characterParser = new CharacterParser();
        pinyinComparator = new PinyinComparator();
        // Kept as a field because onTouchingLetterChanged scrolls through it, not through the
        // RecyclerView.
        layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new SoftAllAdapter();
        recyclerView.setAdapter(adapter);
        
    }

    @Override
    public void initData() {
        // Only the loading indicator starts here; the request itself runs in onResume, and the
        // success callback in loadApps hides the indicator.
        showLoading();
    }

    @Override
    public void initListeners() {
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the fragment resumes, for example after returning from
        // AppSettingActivity, so the rows show the server's current state.
        loadApps();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        LogCook.info(s);
        // The first character of the touched letter is widened to int and compared with each app's
        // uppercased sort letter; -1 means no app has that letter, and the list stays still.
        int position = adapter.getPositionForLetter(s.charAt(0));
        if (position != -1) {
            // Adds one because adapter row 0 is the header: if the first "B" app is at list index
            // 3, the list scrolls to row 4 with its top at the edge.
            layoutManager.scrollToPositionWithOffset(position+1, 0);
        }
    }

    /**
     * Sends the token and device id through DataCodec.encodeData to the page-data endpoint; a
     * JSONException while building the parameters is only printed, and no request is sent.
     */
    private void loadApps() {
        try {
            JSONObject parms = new JSONObject();
            parms.put("token", TokenStore.getInstance(getActivity()).getToken());
            parms.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getApps("http://api.example:83/Option/getApkPageData", DataCodec.encodeData(parms.toString()),
                    new CustomObserver<ResultBean<List<AppBean>>>(getActivity()){
                        @Override
                        public void onNext(ResultBean<List<AppBean>> response) {
                            super.onNext(response);
                            // Code 0 means success; any other code only shows the server message,
                            // and the adapter keeps its old data.
                            if (response.getCode() == 0) {
                                appList=response.getData();
                                // Sort letters must be set before sorting, since pinyinComparator
                                // orders by them and the row titles depend on that grouping.
                                updateSortLetters(appList);
                                Collections.sort(appList, pinyinComparator);
                                adapter.setData(appList);
                            } else {
                                ToastUtils.show(response.getMessage());
                            }
                            // Runs for both branches, so the loading indicator from initData or
                            // toggleAllApps goes away after any parsed response.
                            hideLoading();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
    /**
     * Clears icons and refills it in one pass, so it stays the same length as appList and in the
     * same order.
     */
    private void updateSortLetters(List<AppBean> appList) {
        icons.clear();
        for (int i = 0; i < appList.size(); i++) {
            AppBean bean=appList.get(i);
            // Takes the first character of the name's spelling from characterParser and uppercases
            // it: a spelling starting with "w" gives "W".
            String sortString = characterParser.getSelling(bean.getAppname()).substring(0, 1).toUpperCase();
            // Only a single letter A–Z becomes the sort letter; anything else, such as a digit
            // "3", puts the app under "#".
            if (sortString.matches("[A-Z]")) {
                bean.setSortLetters(sortString.toUpperCase());
            } else {
                bean.setSortLetters("#");
            }
            icons.add(bean.getIcon());
        }
    }


    /**
     * Called from outside this class with the current query; the result replaces the adapter data
     * but never changes appList's contents, only its order.
     */
    public void filterApps(String str) {
        // Typing before the list has come filters nothing.
        if (appList == null) return;
        List<AppBean> filteredDateList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            // An empty or null query shows the full list again, after the sort below.
            filteredDateList = appList;
        } else {
            filteredDateList.clear();
            for (AppBean app : appList) {
                String name = app.getAppname();

                // Matching is case-sensitive: the query may appear anywhere in the raw name, or
                // must be a prefix of the name's spelling.
                if (name.indexOf(str) != -1 || characterParser.getSelling(name).startsWith(str)) {
                    filteredDateList.add(app);
                }
            }
        }
        // Re-sorting keeps the filtered rows grouped by sort letter, which the per-row title logic
        // in onBindViewHolder needs.
        Collections.sort(filteredDateList, pinyinComparator);
        adapter.setData(filteredDateList);
    }

    /**
     * Adapter rows are shifted by one: row 0 is the header and row n shows apps.get(n - 1).
     */
    public class SoftAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<AppBean> apps;

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header view, type 1 an app row; onCreateViewHolder and
            // onBindViewHolder branch on this value.
            if (position==0) {
                return 0;
            }
            return 1;
        }

        // position 0 is the header row holding all app icons
        @Override
        public int getItemCount() {
            // With 5 apps there are 6 rows; before any data arrives the count is 0, so not even
            // the header shows.
            return apps != null ? apps.size()+1 : 0;
        }

        /**
         * Stores the reference as given and redraws every row; the filter's empty-query case
         * passes appList itself.
         */
        public void setData(List<AppBean> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType==0) {
                View appView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_soft_all2, parent, false);
                NineGridHolder holder=new NineGridHolder(appView);
                // Each header icon is loaded through ImageUrlUtil and Glide, with the default soft
                // icon as both placeholder and error image.
                NineGridImageViewAdapter imageAdapter = new NineGridImageViewAdapter<String>() {
                    @Override
                    public void onDisplayImage(Context context, ImageView imageView, String icon) {
                        Glide.with(context).load(ImageUrlUtil.getImageUrl(icon))
                                .placeholder(R.mipmap.icon_def_soft).error(R.mipmap.icon_def_soft).centerCrop().into(imageView);
                    }

                    @Override
                    public ImageView generateImageView(Context context) {
                        return super.generateImageView(context);
                    }
                };
                holder.gridView.setAdapter(imageAdapter);
                return holder;
            }
            // Every non-zero view type inflates the per-app row layout.
            View appView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_soft_all, parent, false);
            AppHolder appHolder=new AppHolder(appView);
            return appHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position)==0) {
                NineGridHolder  nineHolder= (NineGridHolder) holder;
                // Binds a copy of icons, so clearing and refilling icons in updateSortLetters does
                // not change the list the grid already holds.
                nineHolder.gridView.setImagesData(new ArrayList<>(icons));
                // If at least one app is authorized, the switch offers the disable-all action and
                // is unselected; otherwise it shows the already-disabled label and is selected.
                if (hasAuthorizedApp()) {
                    nineHolder.switchView.setText("禁用");
                    nineHolder.switchView.setSelected(false);
                } else {
                    nineHolder.switchView.setText("已禁用");
                    nineHolder.switchView.setSelected(true);
                }
                nineHolder.switchView.setOnClickListener(v -> {
                    // Both checks read the device state at click time: openDeposit 1 or an offline
                    // device only shows a toast, and nothing is sent.
                    if (AppSession.getInstance().getDeviceBean().getOpenDeposit()==1) {
                        ToastUtils.show("操作失败，孩子当前处于脱管状态");
                        return;
                    }
                    if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                        ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                        return;
                    }
                    toggleAllApps();
                });


            }else {
                AppHolder appHolder = (AppHolder)holder;
                // Converts the adapter row to a list index by removing the header row.
                int pos=position-1;
                AppBean app = apps.get(pos);
                // Finds the first index that has this app's sort letter; the title shows only when
                // this row is that first index.
                int catalog = getPositionForLetter(getLetterAt(pos));
                // With sorted letters A, A, B, index 0 shows title "A", index 1 hides its title,
                // and index 2 shows "B".
                if (pos == catalog) {
                    appHolder.titleView.setVisibility(View.VISIBLE);
                    appHolder.titleView.setText(app.getSortLetters());
                } else {
                    appHolder.titleView.setVisibility(View.GONE);
                }

                Glide.with(getActivity()).load(ImageUrlUtil.getImageUrl(app.getIcon())).placeholder(R.mipmap.icon_def_soft)
                        .error(R.mipmap.icon_def_soft).centerCrop().into(appHolder.iconView);
                appHolder.nameView.setText(app.getAppname());
                // Sets the state text and which buttons are visible; bindState also runs again
                // after a toggle succeeds.
                bindState(appHolder, app);

                // Opens the per-app settings screen for this package; it is reachable only when
                // bindState leaves controlView visible.
                appHolder.controlView.setOnClickListener(v -> {
                    AppSettingActivity.Launcher.start(getActivity(), app.getPackName());
                });
                // Uses the same device-state checks as the header switch before toggling this
                // single app.
                appHolder.letterView.setOnClickListener(v -> {
                    if (AppSession.getInstance().getDeviceBean().getOpenDeposit()==1) {
                        ToastUtils.show("操作失败，孩子当前处于脱管状态");
                        return;
                    }
                    if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                        ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                        return;
                    }
                    toggleApp(app, appHolder);
                });
                // The mark icon, shown only for system-disabled apps, opens a confirm dialog with
                // the control hint text.
                appHolder.markView.setOnClickListener(v -> {
                    DialogHelper.showConfirmDialog(getActivity(), "管控说明", getString(R.string.control_hint), "我知道了", true);
                });
            }
        }

        /**
         * Returns the first character of the sort letter as an int code, which
         * getPositionForLetter compares against.
         */
        public int getLetterAt(int position) {
            String sortLetters = apps.get(position).getSortLetters();
            char firstChar = sortLetters.charAt(0);
            return firstChar;
        }

        /**
         * Returns true as soon as one app has openApkAuth 1; a null or empty list gives false.
         */
        private boolean hasAuthorizedApp() {
            if (apps==null) {
                return false;
            }
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getOpenApkAuth()==1) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every branch sets the visibility of markView, letterView and controlView, because
         * recycled holders keep values from a previous app.
         */
        private void bindState(AppHolder appHolder, AppBean app) {
            // A system-disabled app shows the mark icon and hides both action buttons, whatever
            // its authorization or control values are.
            if (app.getIsSysDisable() == 1) {
                appHolder.stateView.setText("禁用中");
                appHolder.markView.setVisibility(View.VISIBLE);
                appHolder.letterView.setVisibility(View.GONE);
                appHolder.controlView.setVisibility(View.GONE);
            }else {
                appHolder.markView.setVisibility(View.GONE);
                appHolder.letterView.setVisibility(View.VISIBLE);
                appHolder.controlView.setVisibility(View.VISIBLE);
                // openApkAuth 0 means the app is disabled: the toggle shows the already-disabled
                // label and is selected.
                if (app.getOpenApkAuth()==0) {
                    appHolder.stateView.setText("禁用中");
                    appHolder.letterView.setText("已禁用");
                    appHolder.letterView.setSelected(true);
                } else {
                    // openControl 0 means an authorized app has no time control; the control
                    // button shows a blue label and is unselected.
                    if (app.getOpenControl() == 0) {
                        appHolder.stateView.setText("未管控");
                        appHolder.controlView.setText("管控");
                        appHolder.controlView.setTextColor(Color.parseColor("#3182EB"));
                        appHolder.controlView.setSelected(false);
                    } else {
                        appHolder.controlView.setText("管控中");
                        appHolder.controlView.setTextColor(Color.WHITE);
                        appHolder.controlView.setSelected(true);

                        // A time limit counts for today only if one of the app's options has a
                        // week key equal to today's key.
                        String week = DateTimeUtils.getTodayWeekKey();
                        List<AppBean.OptionsBean> options = app.getOptions();
                        boolean isWeek = false;
                        // Stops at the first option that matches; an empty options list leaves
                        // isWeek false.
                        for (int i = 0; i < options.size(); i++) {
                            if (TextUtils.equals(week, options.get(i).getWeek())) {
                                isWeek = true;
                                break;
                            }
                        }
                        if (isWeek) {
                            String duration1 = DateTimeUtils.formatMinutesDuration(app.getMaxTime());
                            String duration2 = DateTimeUtils.formatMinutesDuration(app.getUseTime());
                            appHolder.stateView.setText("可用" + duration1 + ",已用" + duration2);
                        }else {
                            appHolder.stateView.setText("当天未管控");
                        }
                    }
                    // Any authorized app, with or without control, gets the unselected disable
                    // label on its toggle.
                    appHolder.letterView.setText("禁用");
                    appHolder.letterView.setSelected(false);
                }
            }
        }


        /**
         * Flips one app's authorization on the server, then updates only this bean and row without
         * refetching the list.
         */
        private void toggleApp(AppBean app, AppHolder appHolder) {
            try {
                // Disables the button until the request ends so repeated taps cannot send
                // overlapping requests; both callbacks enable it again.
                appHolder.letterView.setEnabled(false);
                JSONObject parms = new JSONObject();
                parms.put("token", TokenStore.getInstance(getActivity()).getToken());
                parms.put("did", AppSession.getInstance().getDeviceId());
                parms.put("packNames", app.getPackName());
                int state;
                // Authorized (1) becomes 0; any other value becomes 1.
                if (app.getOpenApkAuth()==1) {
                    state=0;
                } else {
                    state=1;
                }
                parms.put("state", state);
                // The observer writes newState into the bean only after the server accepts the
                // change.
                int newState=state;
                ApiRequests.confirmOrder(DataCodec.encodeData(parms.toString()),
                        new CustomObserver<ResultBean>(getActivity()) {
                            @Override
                            public void onNext(ResultBean response) {
                                super.onNext(response);
                                if (response.getCode() == 0) {
                                    // The bean is updated here, so later rebinds of this row and
                                    // hasAuthorizedApp see the new value.
                                    app.setOpenApkAuth(newState);
                                    bindState(appHolder, app);
                                } else if (response.getCode() == 1) {
                                    DialogHelper.showExpireDialog(getActivity(), response.getMessage());
                                } else {
                                    ToastUtils.show(response.getMessage());
                                }
                                appHolder.letterView.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Re-enables the toggle after a failed request too; the bean and
                                // its label stay unchanged.
                                appHolder.letterView.setEnabled(true);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends one request with isAll 1 for every app on the device, then reloads the list rather
         * than editing beans locally.
         */
        private void toggleAllApps() {
            try {
                showLoading();
                JSONObject parms = new JSONObject();
                parms.put("token", TokenStore.getInstance(getActivity()).getToken());
                parms.put("did", AppSession.getInstance().getDeviceId());
                // The direction depends on the current data: if any app is authorized, all apps
                // are disabled; otherwise all are enabled.
                boolean hasAuthorized = hasAuthorizedApp();
                if (hasAuthorized) {
                    ToastUtils.show("全部软件禁用中，可能会有延迟，请将孩子手机锁屏后重新解锁即可刷新");
                }else {
                    ToastUtils.show("全部软件取消禁用中，可能会有延迟，请将孩子手机锁屏后重新解锁即可刷新");
                }
                // Uses the same state values as toggleApp: 0 disables and 1 enables.
                int state = hasAuthorized?0:1;
                parms.put("state", state);
                parms.put("isAll", 1);
                ApiRequests.confirmOrder(DataCodec.encodeData(parms.toString()),
                        new CustomObserver<ResultBean>(getActivity()) {
                            @Override
                            public void onNext(ResultBean response) {
                                super.onNext(response);
                                // The loading indicator is hidden before the code check, so it
                                // also goes away on code 1 or other failure codes.
                                hideLoading();
                                if (response.getCode() == 0) {
                                    // Overwrites the CacheManager entry stored under the page-data
                                    // URL before loadApps runs.
                                    CacheManager.getInstance().put("http://api.example:83/Option/getApkPageData", "");
                                    loadApps();
                                } else if (response.getCode() == 1) {
                                    DialogHelper.showExpireDialog(getActivity(), response.getMessage());
                                } else {
                                    ToastUtils.show(response.getMessage());
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        /**
         * Returns the list index, not the adapter row, of the first app whose uppercased sort
         * letter equals the given character code; the caller adds one for the header.
         */
        public int getPositionForLetter(int letter) {
            if (apps != null) {
                for (int i = 0; i < apps.size(); i++) {
                    AppBean app = apps.get(i);
                    // A linear scan, so sorted data makes the first match the start of that
                    // letter's group.
                    if (app.getSortLetters().toUpperCase().charAt(0) == letter) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Holds the views of one app row: name, icon, state text, section title, toggle button,
         * control button and mark icon.
         */
        public class AppHolder extends RecyclerView.ViewHolder {
            public final TextView controlView;
            public final TextView nameView;
            public final TextView letterView;
            public final TextView titleView;
            public final ImageView markView;
            public final TextView stateView;
            public final ImageView iconView;

            public AppHolder(@NonNull View appView) {
                super(appView);
                iconView = appView.findViewById(R.id.iv_icon);
                nameView = appView.findViewById(R.id.tv_name);
                stateView = appView.findViewById(R.id.tv_state);
                titleView = appView.findViewById(R.id.tv_title);
                letterView = appView.findViewById(R.id.tv_letter);
                controlView = appView.findViewById(R.id.tv_control);
                markView = appView.findViewById(R.id.iv_mark);
            }
        }
        /**
         * Holds the header row's icon grid and its switch for all apps.
         */
        public class NineGridHolder extends RecyclerView.ViewHolder {
            public final NineGridImageView gridView;
            public final TextView switchView;

            public NineGridHolder(@NonNull View itemView) {
                super(itemView);
                gridView = itemView.findViewById(R.id.nv);
                // The header switch uses the same view id as the per-app toggle, but in the header
                // layout.
                switchView = itemView.findViewById(R.id.tv_letter);
            }
        }
    }
}
