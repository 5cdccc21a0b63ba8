/*
 * Shows the session's AntiBean setting for the current device and switches it on or off, along
 * with its time ranges and rest-interval text. The shared state is the AntiBean object from
 * AppSession. updateView reads it on every resume. The toggle handler picks one of three senders
 * from its state and the saved "firstai" flag. Each sender changes the session copy only after the
 * server returns code 0, then calls updateView. The adapter reads ranges straight from the session
 * instead of keeping its own list.
 */
package com.priberio.lxwparent.view.setting;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.SettingBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.MarginTopDecoration;
import com.priberio.lxwparent.views.MyToggle;
import com.priberio.lxwparent.views.TitleBar;
import com.google.gson.Gson;

import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DateTimeUtils;
import app.util2.DialogHelper;
import app.util2.ToastUtils;
import app.util2.DataCodec;
import app.util2.PrefsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The DialogCallback methods map the left dialog button to sending the default setting and the
 * right one to opening CustomActivity.
 */
public class AiActivity extends BaseActivity implements DialogHelper.DialogCallback {

    public TitleBar titleBar;
    public MyToggle toggle;
    public TextView tipText;
    public RecyclerView recyclerView;
    public TextView customView;


    public Gson gson;

    public TimeRangeAdapter timeRangeAdapter;

    /**
     * Row titles from R.array.ai_text, indexed by adapter position.
     */
    public String[] tipTexts;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ai;
    }

    @Override
    public void initView() {

        gson = new Gson();

        tipTexts = getResources().getStringArray(R.array.ai_text);
        titleBar = findViewById(R.id.title_bar);
        toggle = findViewById(R.id.toggle);
        recyclerView = findViewById(R.id.rv);
        tipText = findViewById(R.id.tv_tip);
        customView = findViewById(R.id.tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        int margin = 10;
        recyclerView.addItemDecoration(new MarginTopDecoration(this, margin));

        timeRangeAdapter = new TimeRangeAdapter();
        recyclerView.setAdapter(timeRangeAdapter);
    }

    @Override
    public void initListener() {

        // Level 0 from getWeInfo shows the expiry dialog instead of opening WhiteActivity. The
        // toggle below uses the same gate.
        titleBar.setRightTextOnClickListener((v) -> {
            if (AppSession.getInstance().getWeInfo().getLevel() == 0) {
                DialogHelper.showExpireDialog(this, "");
            } else {
                Intent intent = new Intent(this, WhiteActivity.class);
                startActivity(intent);
            }
        });


        // Checks run in order: level, deposit flag, online status. Only the offline branch resets
        // the toggle to unchecked. Only when all three pass is a request sent.
        toggle.setMyOnClickListener(() -> {
            if (AppSession.getInstance().getWeInfo().getLevel() == 0) {
                DialogHelper.showExpireDialog(this, "");
            } else if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                ToastUtils.show("操作失败，孩子当前处于脱管状态");
            } else if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                toggle.setChecked(false);
            } else {

                // State 1 means the setting is on, so a tap turns it off. Any other state turns it
                // on.
                if (AppSession.getInstance().getAntiSetting().getState() == 1) {
                    disableAi();
                } else {
                    // "firstai" is written only after enableAiWithDefaults succeeds. Until then,
                    // enabling sends the fixed default range, and afterwards it sends the stored
                    // setting.
                    if (PrefsUtils.getBoolean(this, "firstai")) {
                        enableAi();
                    } else {
                        enableAiWithDefaults();
                    }
                }
            }
        });

        customView.setOnClickListener((v) -> {
            startActivity(new Intent(this, CustomActivity.class));
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume so the toggle and text match the session setting whenever the
        // screen comes back.
        updateView();
    }

    private void updateView() {
        SettingBean.AntiBean settingBean = AppSession.getInstance().getAntiSetting();
        toggle.setChecked(settingBean.getState() == 1);
        // There are three outcomes. Off shows the ai1 text and hides the list. On with no ranges
        // does the same. On with at least one range shows the list and the custom entry.
        if (settingBean.getState() == 1) {
            List<SettingBean.AntiBean.TimeRange> timeRange = settingBean.getTimeRange();
            if (timeRange != null && timeRange.size() > 0) {
                timeRangeAdapter.notifyDataSetChanged();
                // interT and restT are divided by 60 for text labelled as minutes, with integer
                // division. For example, interT 2700 and restT 600 read 45 and 10 minutes, and 90
                // reads 1.
                String text2 = "设置休息时间：每隔" + settingBean.getInterT() / 60 + "分钟，手机自动锁屏" + settingBean.getRestT() / 60 + "分钟，进入休息状态。在规定休息时间达到后，手机可解锁恢复使用（如果添加了白名单软件则不会锁屏，而是禁用非白名单软件）";

                String format = String.format(getString(R.string.ai2), settingBean.getInterT() / 60 + "");
                // The defaults from enableAiWithDefaults set both to 0, so that case shows no tip
                // text.
                if (settingBean.getInterT() == 0 && settingBean.getRestT() == 0) {
                    tipText.setText("");
                } else {
                    tipText.setText(text2);
                }
                recyclerView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.VISIBLE);
            } else {
                tipText.setText(getString(R.string.ai1));
                recyclerView.setVisibility(View.GONE);
                customView.setVisibility(View.GONE);
            }
        } else {
            tipText.setText(getString(R.string.ai1));
            recyclerView.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the stored setting with state 0. The state is changed only while it is serialized and
     * then restored, so the session stays on until the server confirms.
     */
    private void disableAi() {
        try {
            // The toggle is disabled while the request runs and enabled again in both onNext and
            // onError.
            toggle.setEnabled(false);
            SettingBean.AntiBean antiBean = AppSession.getInstance().getAntiSetting();
            int oldState = antiBean.getState();
            antiBean.setState(0);
            String strOptions = gson.toJson(antiBean);
            antiBean.setState(oldState);

            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            object.put("options", strOptions);

            ApiRequests.getWeStatus(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(AiActivity.this) {
                @Override
                public void onNext(ResultBean result) {
                    super.onNext(result);
                    if (result.getCode() == 0) {
                        // The session is changed only on code 0. On any other code it keeps state
                        // 1 and the view is not redrawn.
                        AppSession.getInstance().getAntiSetting().setState(0);
                        updateView();
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                    toggle.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    toggle.setEnabled(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used once "firstai" is set. It sends the stored setting, ranges and intervals included, with
     * state 1.
     */
    private void enableAi() {
        try {
            toggle.setEnabled(false);
            SettingBean.AntiBean antiBean = AppSession.getInstance().getAntiSetting();
            // The state is set to 1 only for serialization and then restored. The session keeps
            // the old state until the server confirms, and then the callback sets it to 1.
            int oldState = antiBean.getState();
            antiBean.setState(1);
            String strOptions = gson.toJson(antiBean);
            antiBean.setState(oldState);
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            object.put("options", strOptions);

            ApiRequests.getWeStatus(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(AiActivity.this) {
                @Override
                public void onNext(ResultBean result) {
                    super.onNext(result);
                    if (result.getCode() == 0) {
                        AppSession.getInstance().getAntiSetting().setState(1);
                        updateView();
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                    toggle.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    toggle.setEnabled(true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a fixed setting: state 1, interT and restT 0, and one range from 01:00 to 23:00 today.
     * It also sets "firstai" so later enables send the stored setting.
     */
    private void enableAiWithDefaults() {
        try {
            toggle.setEnabled(false);

            Map<String, Object> map = new HashMap<>();
            map.put("state", 1);
            map.put("interT", 0);
            map.put("restT", 0);
            // These are cast to int. The adapter multiplies range times by 1000 to build a Date,
            // so they are handled as seconds.
            int startTime = (int) DateTimeUtils.todayHmToSeconds("01:00");
            int endTime = (int) DateTimeUtils.todayHmToSeconds("23:00");
            List<Map<String, Integer>> timeRangeAllList = new ArrayList<>();
            Map<String, Integer> map1 = new HashMap<>();
            map1.put("startT", startTime);
            map1.put("endT", endTime);
            timeRangeAllList.add(map1);
            map.put("timeRange", timeRangeAllList);

            JSONObject options = new JSONObject(map);

            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            // As in the other senders, options goes in as a JSON string nested inside the outer
            // object, not as a JSON object.
            object.put("options", options.toString());

            ApiRequests.getWeStatus(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(AiActivity.this) {
                @Override
                public void onNext(ResultBean result) {
                    super.onNext(result);
                    if (result.getCode() == 0) {
                        // On success the same values are copied into the session, so updateView
                        // can show the one range without fetching again.
                        List<SettingBean.AntiBean.TimeRange> timeRangeList = new ArrayList<>();
                        SettingBean.AntiBean.TimeRange range = new SettingBean.AntiBean.TimeRange();
                        range.setStartT(startTime);
                        range.setEndT(endTime);
                        timeRangeList.add(range);

                        SettingBean.AntiBean antiSetting = AppSession.getInstance().getAntiSetting();
                        antiSetting.setState(1);
                        antiSetting.setInterT(0);
                        antiSetting.setRestT(0);
                        antiSetting.setTimeRange(timeRangeList);

                        PrefsUtils.putBoolean(AiActivity.this, "firstai", true);

                        updateView();
                    } else if (result.getCode() == 1) {
                        DialogHelper.showExpireDialog(AiActivity.this, result.getMessage());
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                    toggle.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    toggle.setEnabled(true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent(this, CustomActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLeftClick() {
        enableAiWithDefaults();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Row count and contents come from the session's time range list on each call, so
     * notifyDataSetChanged after a session change is enough to redraw.
     */
    public class TimeRangeAdapter extends RecyclerView.Adapter<TimeRangeAdapter.TimeRangeViewHolder> {

        @Override
        public int getItemCount() {
            // A null range list gives zero rows.
            List<SettingBean.AntiBean.TimeRange> timeRange = AppSession.getInstance().getAntiSetting().getTimeRange();
            if (timeRange != null) {
                return timeRange.size();
            }
            return 0;
        }

        @Override
        public TimeRangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_block, parent, false);
            return new TimeRangeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeRangeViewHolder holder, int position) {
            SettingBean.AntiBean.TimeRange timeRange = AppSession.getInstance().getAntiSetting().getTimeRange().get(position);

            holder.titleView.setText(tipTexts[position]);

            // The long literal makes the multiplication long. A seconds value near 1.7 billion
            // times 1000 would overflow an int.
            String startTime = DateTimeUtils.formatClockTime(new Date(timeRange.getStartT() * 1000L));
            String endTime = DateTimeUtils.formatClockTime(new Date(timeRange.getEndT() * 1000L));
            holder.timeView.setText(startTime + "-" + endTime);

            // A range whose state is 1 is shown in grey, and any other state in blue.
            if (timeRange.getState() == 1) {
                holder.timeView.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.timeView.setTextColor(Color.parseColor("#3182EB"));
            }
        }

        public class TimeRangeViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView timeView;

            public TimeRangeViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                timeView = itemView.findViewById(R.id.tv_time);
            }
        }
    }

    @Override
    public void initData() {

    }
}
