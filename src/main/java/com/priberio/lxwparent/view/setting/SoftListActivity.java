/*
 * Shows the apps of one category on the managed child device and lets the parent block or unblock
 * each one. The category comes from the "type" intent extra. loadApps sends it with the stored
 * token and device id, encoded through DataCodec, and on a code-0 reply replaces apps and redraws
 * the list; this runs on every onResume. SoftListAdapter draws each AppBean through
 * refreshItemState. On a toggle tap it sends the flipped state and updates that row in place. The
 * batch requests built from selectedApps join the chosen package names with commas and send state
 * 0 or 1.
 */
package com.priberio.lxwparent.view.setting;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.AppBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.TitleBar;
import com.bumptech.glide.Glide;

import app.util.ImageUrlUtil;
import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.DialogHelper;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftListActivity extends BaseActivity {

    /**
     * Rows shown by the adapter. This is null until the first successful load, and while it is
     * null getItemCount reports zero, so nothing is bound.
     */
    public List<AppBean> apps;
    public RecyclerView recyclerView;
    public SoftListAdapter adapter;
    public TitleBar titleBar;
    public View controlLayout;
    public boolean editing;
    /**
     * Apps the batch requests act on. Both batch methods refuse to send anything while this list
     * is empty.
     */
    public ArrayList<AppBean> selectedApps = new ArrayList<>();
    /**
     * Category name read from the intent. It is sent in the request body and also appended as the
     * last path segment of the list request.
     */
    public String type;
    public LinearLayout emptyLayout;
    public View listLayout;
    public View offLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_soft_list;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv);
        emptyLayout = findViewById(R.id.ll_empty);
        controlLayout = findViewById(R.id.ll_control);
        listLayout = findViewById(R.id.ll_list);
        offLayout = findViewById(R.id.ll_off);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the outer apps field directly, so every replacement of apps must be
        // followed by notifyDataSetChanged.
        adapter = new SoftListAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadApps() {
        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            object.put("classfy", type);
            String request = DataCodec.encodeData(object.toString());
            // The category is appended to the path and also sent as the classfy field. By Java
            // string concatenation, a null type would be appended as the text null.
            ApiRequests.getApps("http://api.example:83/Option/getApkPageData/" + type, request, new CustomObserver<ResultBean<List<AppBean>>>(this) {
                @Override
                public void onNext(ResultBean<List<AppBean>> listResultBean) {
                    super.onNext(listResultBean);
                    // Only code 0 replaces the list. Any other code leaves the old rows on screen
                    // and shows the server message.
                    if (listResultBean.getCode() == 0) {
                        apps = listResultBean.getData();
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(listResultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // Must run before loadApps, because the request is built from this field.
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void initListener() {
        // Tapping the off layout sends the batch block for every app in selectedApps.
        offLayout.setOnClickListener(v -> {
            disableSelectedApps();
        });
    }

    /**
     * 禁用所选的app
     */
    private void disableSelectedApps() {
        // This guard also keeps the comma join below from running on an empty builder, where
        // deleteCharAt(-1) would throw.
        if (selectedApps.size() == 0) {
            ToastUtils.show("请至少选择一项");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            // Appends a comma after each package name, then drops the last character. For example,
            // a.b and c.d give a.b,c.d, which is trimmed to a.b,c.d.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectedApps.size(); i++) {
                builder.append(selectedApps.get(i).getPackName());
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            object.put("packNames", builder.toString());
            // State 0 is the blocked value, the same value that refreshItemState shows as blocked
            // when it is read from openApkAuth.
            object.put("state", 0);
            ApiRequests.unbindDevice(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    // Code 1 opens the expiry dialog with the server message. Any other non-zero
                    // code only shows a toast.
                    if (resultBean.getCode() == 0) {
                        ToastUtils.show("禁用成功");
                        // On success, a tap on the title bar's right text is simulated, so
                        // whatever click handler that view has runs here.
                        titleBar.getRightText().performClick();
                    } else if (resultBean.getCode() == 1) {
                        DialogHelper.showExpireDialog(SoftListActivity.this, resultBean.getMessage());
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 组织数据---加入白名单
     */
    private void addSelectedToWhitelist() {
        if (selectedApps.size() == 0) {
            ToastUtils.show("请至少选择一项");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            // Same comma join as the block request, but this request sends state 1, which marks
            // the apps as allowed.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectedApps.size(); i++) {
                builder.append(selectedApps.get(i).getPackName());
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            object.put("packNames", builder.toString());
            object.put("state", 1);
            ApiRequests.verifyCode(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        // Reloads the list from the server and clears the selection, so the next
                        // batch starts empty.
                        loadApps();
                        selectedApps.clear();
                        ToastUtils.show("加入白名单成功");
                    } else if (resultBean.getCode() == 1) {
                        DialogHelper.showExpireDialog(SoftListActivity.this, resultBean.getMessage());
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume makes the list match the server whenever the screen comes back
        // into view, for example after returning from AppSettingActivity.
        loadApps();
    }

    public class SoftListAdapter extends RecyclerView.Adapter<SoftListAdapter.AppViewHolder> {
        @Override
        public int getItemCount() {
            if (apps != null) {
                return apps.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            // Listeners are reassigned on every bind and capture this position's AppBean, so a
            // recycled holder acts on the app it now shows.
            AppBean app = apps.get(position);
            Glide.with(SoftListActivity.this)
                    .load(ImageUrlUtil.getImageUrl(app.getIcon()))
                    .placeholder(R.mipmap.icon_def_soft)
                    .error(R.mipmap.icon_def_soft)
                    .centerCrop()
                    .into(holder.icon);
            holder.nameText.setText(app.getAppname());
            refreshItemState(holder, app);
            // The checkbox is hidden and unchecked on every bind, so no row shows a selection
            // mark.
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            holder.markIcon.setOnClickListener(v -> {
                DialogHelper.showConfirmDialog(SoftListActivity.this, "管控说明", getString(R.string.control_hint), "我知道了", true);
            });

            holder.controlButton.setOnClickListener(v -> {
                AppSettingActivity.Launcher.start(SoftListActivity.this, app.getPackName());
            });

            holder.toggleButton.setOnClickListener(v -> {
                // Two guards run before any request. If openDeposit is 1 or the device is offline,
                // the toggle stops with a toast and nothing is sent.
                if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                    ToastUtils.show("操作失败，孩子当前处于脱管状态");
                    return;
                }
                if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                    ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                    return;
                }
                toggleAuth(app, holder);
            });

        }

        /**
         * 切换应用的禁用状态
         */
        private void toggleAuth(AppBean appBean, AppViewHolder holder) {
            try {
                // The button stays disabled until a reply or an error arrives, so repeated taps
                // cannot send overlapping requests for the same row.
                holder.toggleButton.setEnabled(false);
                JSONObject object = new JSONObject();
                object.put("token", TokenStore.getInstance(SoftListActivity.this).getToken());
                object.put("did", AppSession.getInstance().getDeviceId());
                object.put("packNames", appBean.getPackName());
                // Flips the stored state: 1 becomes 0 (block), and 0 or any other value becomes 1.
                int newState = appBean.getOpenApkAuth() == 1 ? 0 : 1;
                object.put("state", newState);
                ApiRequests.confirmOrder(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(SoftListActivity.this) {
                    @Override
                    public void onNext(ResultBean resultBean) {
                        super.onNext(resultBean);
                        if (resultBean.getCode() == 0) {
                            // The local bean changes only after the server accepts. The row is
                            // then redrawn in place without reloading the whole list.
                            appBean.setOpenApkAuth(newState);
                            refreshItemState(holder, appBean);
                        } else if (resultBean.getCode() == 1) {
                            DialogHelper.showExpireDialog(SoftListActivity.this, resultBean.getMessage());
                        } else {
                            ToastUtils.show(resultBean.getMessage());
                        }
                        holder.toggleButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Re-enables the button when the request fails, so the row stays usable
                        // after an error.
                        holder.toggleButton.setEnabled(true);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_soft_list, parent, false);
            return new AppViewHolder(view);
        }

        /**
         * Picks the row's look in priority order: isSysDisable 1 first, then openApkAuth 0, then
         * openControl. For example, isSysDisable 0, openApkAuth 1 and openControl 1 with an option
         * for today show the usable and used time, with the control button selected.
         */
        private void refreshItemState(@NonNull AppViewHolder holder, AppBean app) {
            if (app.getIsSysDisable() == 1) {
                // 禁用
                holder.stateText.setText("禁用中");
                // A system-disabled app shows the mark icon, whose tap opens the control
                // explanation dialog, and hides both the toggle and the control button.
                holder.markIcon.setVisibility(View.VISIBLE);
                holder.toggleButton.setVisibility(View.GONE);
                holder.controlButton.setVisibility(View.GONE);
            } else {
                holder.markIcon.setVisibility(View.GONE);
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.controlButton.setVisibility(View.VISIBLE);
                if (app.getOpenApkAuth() == 0) {
                    // 已禁用
                    holder.stateText.setText("禁用中");
                    holder.toggleButton.setText("已禁用");
                    holder.toggleButton.setSelected(true);
                } else {
                    // 未禁用
                    if (app.getOpenControl() == 0) {
                        // 未开启管控
                        holder.stateText.setText("未管控");
                        holder.controlButton.setText("管控");
                        holder.controlButton.setTextColor(Color.parseColor("#3182EB"));
                        holder.controlButton.setSelected(false);
                    } else {
                        // 已开启管控
                        // 判断是否包括当天
                        holder.controlButton.setText("管控中");
                        holder.controlButton.setTextColor(Color.WHITE);
                        holder.controlButton.setSelected(true);
                        // Scans the options for one whose week equals today's key and stops at the
                        // first match. With no match, the row reports that today is not
                        // controlled.
                        String todayWeekKey = DateTimeUtils.getTodayWeekKey();
                        List<AppBean.OptionsBean> options = app.getOptions();
                        boolean find = false;
                        for (int i = 0; i < options.size(); i++) {
                            if (!TextUtils.equals(todayWeekKey, options.get(i).getWeek())) continue;
                            find = true;
                            break;
                        }
                        if (find) {
                            // Both maxTime and useTime are formatted with
                            // DateTimeUtils.formatMinutesDuration before they are joined into the
                            // state text.
                            String totalUsableTime = DateTimeUtils.formatMinutesDuration(app.getMaxTime());
                            String usedTime = DateTimeUtils.formatMinutesDuration(app.getUseTime());
                            holder.stateText.setText("可用" + totalUsableTime + ",已用" + usedTime);
                        } else {
                            holder.stateText.setText("当天未管控");
                        }
                    }
                    // Every app that is not blocked, controlled or not, ends with the toggle
                    // offering to block and shown as unselected.
                    holder.toggleButton.setText("禁用");
                    holder.toggleButton.setSelected(false);
                }
            }
        }

        /**
         * Holds the row views, looked up once when the holder is created, so binding does not
         * search the layout again.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView nameText;
            public final TextView toggleButton;
            public final TextView controlButton;
            public final CheckBox checkBox;
            public final TextView stateText;
            public final ImageView markIcon;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.cb);
                icon = itemView.findViewById(R.id.iv_icon);
                nameText = itemView.findViewById(R.id.tv_name);
                stateText = itemView.findViewById(R.id.tv_state);
                toggleButton = itemView.findViewById(R.id.tv_toggle);
                controlButton = itemView.findViewById(R.id.tv_control);
                markIcon = itemView.findViewById(R.id.iv_mark);
            }
        }
    }
}
