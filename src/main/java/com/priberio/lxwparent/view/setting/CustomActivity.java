/*
 * Lets the user edit a setting made of an interval length, a rest length and a list of time-of-day
 * ranges, then send it to the server. The two lengths are shown in minutes and stored in seconds.
 * initData fills the two fields from AppSession and builds one row view per stored range, keeping
 * each range in timeRangeMap under its row index. refreshTimeRowText must run after rows are added
 * or removed, because it labels each row and binds its handlers to its current index. Wheel
 * dialogs fill the fields and row times through shared string fields, and the title bar's right
 * text validates, packs and posts the setting.
 */
package com.priberio.lxwparent.view.setting;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.SettingBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.TitleBar;
import com.priberio.lxwparent.wheelpicker.WheelPicker;
import com.google.gson.Gson;

import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DateTimeUtils;
import app.util2.ToastUtils;
import app.util2.AntiSettingCopier;
import app.util2.DataCodec;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomActivity extends BaseActivity {
    /**
     * Codes passed to showWheelPicker to choose which field, interval or rest, the dialog fills.
     */
    public static final int TYPE_INTERVAL = 1;
    public static final int TYPE_REST = 2;
    public LinearLayout ll_time_row;
    public TextView addBtn;
    public TextView et_part;
    public TextView et_rest;

    public TitleBar tb_restrict;
    /**
     * Text of the wheel item last seen by each picker: seeded when the dialog opens, updated on
     * scroll, cleared on cancel, and read without its unit suffix when confirmed.
     */
    public String wheelIntervalText;
    public String wheelRestText;
    /**
     * Hour and minute strings being picked in the open time dialog; they are reset to "00" on each
     * open and joined as "HH:mm" on confirm.
     */
    public String startHour, startMinute, endHour, endMinute;
    /**
     * Row labels from a string array, taken by row index, so the ninth row reads timeTexts[8].
     */
    public String[] timeTexts;

    /**
     * Keyed by row position; a deleted row's followers move up with their rows. A row with no
     * confirmed time has no entry.
     */
    public Map<Integer, SettingBean.AntiBean.TimeRange> timeRangeMap = new HashMap<>();
    public Gson gson;


    @Override
    public int getLayoutId() {
        return R.layout.activity_custom;
    }

    @Override
    public void initView() {
        tb_restrict = findViewById(R.id.toggle);
        et_part = findViewById(R.id.et_part);
        et_rest = findViewById(R.id.et_rest);
        addBtn = findViewById(R.id.addBtn);
        ll_time_row = findViewById(R.id.ll_time_row);

        timeTexts = getResources().getStringArray(R.array.time_text);

        gson = new Gson();
    }

    @Override
    public void initData() {
        // Stored lengths are in seconds and shown in whole minutes, so 2700 shows as "45"; a zero
        // value leaves the field empty.
        SettingBean.AntiBean antiBean = AppSession.getInstance().getAntiSetting();
        if (antiBean.getInterT() != 0)
            et_part.setText(antiBean.getInterT()/60 + "");
        if (antiBean.getRestT() != 0)
            et_rest.setText(antiBean.getRestT()/60 + "");

        List<SettingBean.AntiBean.TimeRange> list = antiBean.getTimeRange();

        // With no stored ranges, one blank row is shown. It has no map entry until a time is
        // confirmed, so saving is refused until then.
        if (list.size() == 0) {
            addTimeRow(null);
            refreshTimeRowText();
        } else {
            for (int i = 0; i < list.size(); i++) {
                SettingBean.AntiBean.TimeRange tr = list.get(i);

                // Map keys follow row positions from 0 in list order, matching the index that
                // refreshTimeRowText later gives each row.
                timeRangeMap.put(i, tr);
                addTimeRow(tr);
            }

            refreshTimeRowText();
        }
    }

    @Override
    public void initListener() {
        tb_restrict.setRightTextOnClickListener(view -> {
            try {
                // 禁用保存按钮
                tb_restrict.getRightText().setEnabled(false);

                // Interval and rest must be set together. One with a nonzero value while the other
                // is empty or "0" is refused; for example, interval "30" with rest empty asks for
                // the rest time. Both empty passes and saves 0 for each. Every refusal re-enables
                // the save text, which was disabled just above.
                if ((TextUtils.isEmpty(et_part.getText()) || "0".contentEquals(et_part.getText()))
                        && !TextUtils.isEmpty(et_rest.getText()) && !et_rest.getText().equals("0")) {
                    ToastUtils.showToast("请添加间隔时间");
                    tb_restrict.getRightText().setEnabled(true);
                    return;
                } else if ((TextUtils.isEmpty(et_rest.getText()) || "0".contentEquals(et_rest.getText()))
                        && !TextUtils.isEmpty(et_part.getText()) && !et_part.getText().equals("0")) {
                    ToastUtils.showToast("请添加休息时间");
                    tb_restrict.getRightText().setEnabled(true);
                    return;
                }

                // Rows without a confirmed time have no entry, so this needs at least one picked
                // range, not merely one row.
                if (timeRangeMap.isEmpty()) {
                    ToastUtils.showToast("请添加至少一个时段");
                    tb_restrict.getRightText().setEnabled(true);
                    return;
                }


                // The bean from AntiSettingCopier gets state 1 and the edited values, and is
                // handed to AppSession.setAntiSetting only when the server answers code 0.
                SettingBean.AntiBean antiBean = AntiSettingCopier.copyAntiSettings();
                antiBean.setState(1);

                // Minutes from the field become seconds, so "45" is sent as 2700.
                if (TextUtils.isEmpty(et_part.getText().toString())) {
                    antiBean.setInterT(0);
                } else {
                    antiBean.setInterT(Integer.parseInt(et_part.getText().toString()) * 60);
                }

                if (TextUtils.isEmpty(et_rest.getText().toString())) {
                    antiBean.setRestT(0);
                } else {
                    antiBean.setRestT(Integer.parseInt(et_rest.getText().toString()) * 60);
                }

                // The range list is rebuilt from timeRangeMap in the map's iteration order,
                // replacing whatever the bean held.
                if (antiBean.getTimeRange() == null) {
                    List<SettingBean.AntiBean.TimeRange> list = new ArrayList<>();

                    for (Map.Entry<Integer, SettingBean.AntiBean.TimeRange> entry : timeRangeMap.entrySet()) {
                        list.add(entry.getValue());
                    }

                    antiBean.setTimeRange(list);
                } else {
                    antiBean.getTimeRange().clear();

                    for (Map.Entry<Integer, SettingBean.AntiBean.TimeRange> entry : timeRangeMap.entrySet()) {
                        SettingBean.AntiBean.TimeRange tr = entry.getValue();

                        antiBean.getTimeRange().add(tr);
                    }
                }

                // The bean goes as a JSON string under "options", beside the token and device id.
                // The whole object passes through DataCodec.encodeData before the request.
                String options = gson.toJson(antiBean);

                JSONObject jObj = new JSONObject();
                jObj.put("token",  TokenStore.getInstance(CustomActivity.this).getToken());
                jObj.put("did", AppSession.getInstance().getDeviceId());
                jObj.put("options", options);

                ApiRequests.getWeStatus(DataCodec.encodeData(jObj.toString()), new CustomObserver<ResultBean>(CustomActivity.this) {
                    @Override
                    public void onNext(ResultBean result) {
                        super.onNext(result);
                        // Code 0 stores the sent bean in AppSession and closes the screen. Any
                        // other code shows the server message and keeps the edits on screen.
                        if (result.getCode() == 0) {
                            AppSession.getInstance().setAntiSetting(antiBean);

                            CustomActivity.this.finish();
                        } else {
                            ToastUtils.showToast(result.getMessage());
                        }

                        // 重新启用保存按钮
                        tb_restrict.getRightText().setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tb_restrict.getRightText().setEnabled(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        et_part.setOnClickListener(v -> showWheelPicker(TYPE_INTERVAL));

        et_rest.setOnClickListener(v -> showWheelPicker(TYPE_REST));

        // Rows can be added only when the info level is 1; otherwise the add button has no
        // handler. Each add appends a blank row and relabels all rows, with the count capped at 9.
        if (AppSession.getInstance().getWeInfo().getLevel() == 1) {
            addBtn.setOnClickListener(v -> {
                int childCount = ll_time_row.getChildCount();
                if (childCount >= 9) {
                    ToastUtils.showToast("最多9个时间段");
                    return;
                }

                addTimeRow(null);
                refreshTimeRowText();
            });
        }
    }

    /**
     * Inflates one row and appends it to ll_time_row; its label and handlers come from
     * refreshTimeRowText, which callers run afterwards. A null data leaves both times empty with
     * the layout's default look.
     */
    private void addTimeRow(SettingBean.AntiBean.TimeRange data) {
        View view = LayoutInflater.from(this).inflate(R.layout.include_custom, null, false);

        TextView et_start = view.findViewById(R.id.et_start);
        TextView et_end = view.findViewById(R.id.et_end);
        TextView tv_del = view.findViewById(R.id.tv_del);

        if (data != null) {
            // Range times are seconds, scaled by 1000 to milliseconds for Date, then shown as hour
            // and minute.
            et_start.setText(DateTimeUtils.formatHourMinute(new Date(data.getStartT() * 1000L)));
            et_end.setText(DateTimeUtils.formatHourMinute(new Date(data.getEndT() * 1000L)));
            // A range with state 1 is shown grey and its delete is disabled; a range with any
            // other state is shown blue and can be deleted.
            if (data.getState() == 1) {
                et_start.setTextColor(Color.parseColor("#999999"));
                et_end.setTextColor(Color.parseColor("#999999"));

                tv_del.setEnabled(false);
            } else {
                et_start.setTextColor(Color.parseColor("#3182EB"));
                et_end.setTextColor(Color.parseColor("#3182EB"));

                tv_del.setEnabled(true);
            }
        }

        ll_time_row.addView(view);
    }

    /**
     * Walks every row in order, setting its label from timeTexts and rebinding its tap, which
     * opens the time dialog with that row's index and current times, and its delete. The listeners
     * capture the index of this pass, so this must run again after any add or delete, or a row
     * would write to another row's map key.
     */
    private void refreshTimeRowText() {
        for (int i = 0; i < ll_time_row.getChildCount(); i++) {
            View view = ll_time_row.getChildAt(i);

            TextView tv_time = view.findViewById(R.id.tv_time);
            tv_time.setText(timeTexts[i]);

            TextView et_start = view.findViewById(R.id.et_start);
            TextView et_end = view.findViewById(R.id.et_end);
            TextView tv_del = view.findViewById(R.id.tv_del);

            final int index = i;

            view.setOnClickListener(v -> {
                showTimePicker(et_start, et_end, index, et_start.getText().toString(), et_end.getText().toString());
            });

            tv_del.setOnClickListener(v -> {
                ll_time_row.removeView(view);

                // This row's entry is dropped and the keys of the rows below it move up by one,
                // as the rows do; the rows are then relabelled and rebound to their new indexes.
                timeRangeMap.remove(index);

                // For example, with four rows and row 1 deleted: key 1 is removed, then keys 2 and
                // 3 move to 1 and 2. The bound is the child count after removal, 3, so the loop
                // still reaches the old last index.
                for (int j = index + 1; j <= ll_time_row.getChildCount(); j++) {
                    SettingBean.AntiBean.TimeRange moved = timeRangeMap.remove(j);
                    if (moved != null) timeRangeMap.put(j - 1, moved);
                }

                refreshTimeRowText();
            });
        }
    }

    /**
     * Opens a full-width dialog at the bottom of the screen, with one wheel for the interval
     * (TYPE_INTERVAL) or rest (TYPE_REST) field.
     */
    private void showWheelPicker(int code) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);

        WheelPicker wv = dialogView.findViewById(R.id.wheel_view_wv);
        View yesBtn = dialogView.findViewById(R.id.tv_yes);


        // The text for this code is seeded from the wheel's current item, so confirming without
        // scrolling still fills the field.
        List data = wv.getData();

        int currentItemPosition = wv.getCurrentItemPosition();


        switch (code) {
            case TYPE_INTERVAL:
                wheelIntervalText = (String) data.get(currentItemPosition);
                break;

            case TYPE_REST:
                wheelRestText = (String) data.get(currentItemPosition);
                break;
        }

        wv.setOnItemSelectedListener((picker, item, position) -> {
            switch (code) {
                case TYPE_INTERVAL:
                    wheelIntervalText = String.valueOf(item);
                    break;

                case TYPE_REST:
                    wheelRestText = String.valueOf(item);
                    break;
            }
        });

        Dialog listDialog = new Dialog(this, R.style.IsDelDialog);

        listDialog.setContentView(dialogView);
        Window window = listDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels; // 充满屏幕
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        // Cancelling clears both texts; the next open seeds them again.
        listDialog.setOnCancelListener(dialog -> {
            wheelIntervalText = "";
            wheelRestText = "";
        });

        yesBtn.setOnClickListener(v -> {
            switch (code) {
                case TYPE_INTERVAL:

                    // The suffix "分钟" is stripped so the field holds only the number, for example
                    // "30分钟" becomes "30", which the save handler parses as minutes.
                    String result = wheelIntervalText.replace("分钟", "");
                    et_part.setText(result);

                    break;

                case TYPE_REST:
                    String resultTwo = wheelRestText.replace("分钟", "");
                    et_rest.setText(resultTwo);
            }

            listDialog.dismiss();
        });

        listDialog.show();
    }

    /**
     * Returns true, after a toast, if any two ranges in timeRangeMap overlap by time of day. Each
     * ordered pair is checked: the inner range's start or end lying after the outer start and
     * before the outer end counts. For example, 08:00–10:00 against 09:00–11:00 trips on 09:00.
     * Checking both orders also catches one range lying wholly inside another.
     */
    private boolean hasOverlappingRange() {
        if (timeRangeMap.size() > 1) {
            Iterator<Map.Entry<Integer, SettingBean.AntiBean.TimeRange>> iterator = timeRangeMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, SettingBean.AntiBean.TimeRange> outerEntry = iterator.next();

                SettingBean.AntiBean.TimeRange outerTimeRange = outerEntry.getValue();

                Date outerDateOne = new Date(outerTimeRange.getStartT() * 1000L);
                Date outerDateTwo = new Date(outerTimeRange.getEndT() * 1000L);

                Iterator<Map.Entry<Integer, SettingBean.AntiBean.TimeRange>> innerIterator = timeRangeMap.entrySet().iterator();

                while (innerIterator.hasNext()) {
                    Map.Entry<Integer, SettingBean.AntiBean.TimeRange> innerEntry = innerIterator.next();

                    SettingBean.AntiBean.TimeRange innerTimeRange = innerEntry.getValue();

                    Date innerDateOne = new Date(innerTimeRange.getStartT() * 1000L);
                    Date innerDateTwo = new Date(innerTimeRange.getEndT() * 1000L);

                    // 要比较的是同一对象，跳过
                    if (outerTimeRange.getStartT() == innerTimeRange.getStartT() && outerTimeRange.getEndT() == innerTimeRange.getEndT()) {
                        continue;
                    }

                    // 比较哪些时间在外面时间段的时间里
                    if (DateTimeUtils.isAfterTimeOfDay(innerDateOne, outerDateOne) && DateTimeUtils.isBeforeTimeOfDay(innerDateOne, outerDateTwo)) {
                        ToastUtils.showToast("时段不能重合");
                        return true;
                    }

                    if (DateTimeUtils.isAfterTimeOfDay(innerDateTwo, outerDateOne) && DateTimeUtils.isBeforeTimeOfDay(innerDateTwo, outerDateTwo)) {
                        ToastUtils.showToast("时段不能重合");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Opens a bottom dialog of four wheels for one row's start and end. index is the row's map
     * key, and the two strings are the row's current "HH:mm" text, empty for a new row.
     */
    private void showTimePicker(TextView et_start, TextView et_end, int index, String start_time, String end_time) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_time, null);

        WheelPicker start_hour = dialogView.findViewById(R.id.start_hour);
        WheelPicker start_minute = dialogView.findViewById(R.id.start_minute);
        WheelPicker end_hour = dialogView.findViewById(R.id.end_hour);
        WheelPicker end_minute = dialogView.findViewById(R.id.end_minute);
        View yesBtn = dialogView.findViewById(R.id.tv_yes);

        startHour = "00";
        startMinute = "00";
        endHour = "00";
        endMinute = "00";

        // 回显数据
        if (!TextUtils.isEmpty(start_time)) {
            // The text is split on ':' and each part serves both as the field value and as the
            // wheel position, so "08:30" selects position 8 on the hour wheel and 30 on the minute
            // wheel.
            String[] split = start_time.split(":");
            startHour = split[0];
            startMinute = split[1];

            start_hour.setSelectedItemPosition(Integer.parseInt(split[0]), false);
            start_minute.setSelectedItemPosition(Integer.parseInt(split[1]), false);
        }

        if (!TextUtils.isEmpty(end_time)) {
            String[] split = end_time.split(":");
            endHour = split[0];
            endMinute = split[1];

            end_hour.setSelectedItemPosition(Integer.parseInt(split[0]), false);
            end_minute.setSelectedItemPosition(Integer.parseInt(split[1]), false);
        }

        // Each wheel writes its item text into the shared field it owns; the values are read only
        // when the dialog is confirmed.
        start_hour.setOnItemSelectedListener((picker, data, position) -> {
            startHour = String.valueOf(data);
        });

        start_minute.setOnItemSelectedListener((picker, data, position) -> {
            startMinute = String.valueOf(data);
        });


        end_hour.setOnItemSelectedListener((picker, data, position) -> {
            endHour = String.valueOf(data);
        });

        end_minute.setOnItemSelectedListener((picker, data, position) -> {
            endMinute = String.valueOf(data);
        });

        Dialog listDialog = new Dialog(this, R.style.IsDelDialog);

        listDialog.setContentView(dialogView);
        Window window = listDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels; // 充满屏幕
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        yesBtn.setOnClickListener(v -> {
            // A new range takes the place of the row's earlier one (whose state it keeps), so the
            // earlier one stays as it was if the new one is refused.
            SettingBean.AntiBean.TimeRange old = timeRangeMap.get(index);
            SettingBean.AntiBean.TimeRange tr = new SettingBean.AntiBean.TimeRange();

            if (old != null) {
                tr.setState(old.getState());
            }

            // Each "HH:mm" string becomes seconds through DateTimeUtils.todayHmToSeconds and is
            // narrowed to int for the bean.
            tr.setStartT((int) DateTimeUtils.todayHmToSeconds(startHour + ":" + startMinute));
            tr.setEndT((int) DateTimeUtils.todayHmToSeconds(endHour + ":" + endMinute));

            // The new range goes in before the check so that hasOverlappingRange compares it with
            // every other row.
            timeRangeMap.put(index, tr);

            if (hasOverlappingRange()) {
                // On overlap the row's earlier range, if any, is put back and the dialog stays
                // open, so another time can be picked.
                if (old != null) {
                    timeRangeMap.put(index, old);
                } else {
                    timeRangeMap.remove(index);
                }

                return;
            }

            // Only an accepted range updates the row text, which later opens of this dialog read
            // back.
            et_start.setText(startHour + ":" + startMinute);
            et_end.setText(endHour + ":" + endMinute);

            listDialog.dismiss();
        });

        listDialog.show();
    }
}
