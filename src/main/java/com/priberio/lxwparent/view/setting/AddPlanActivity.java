/*
 * Screen for creating a new plan or editing an existing one, which is sent to the server for the
 * device held in AppSession. initView builds an eight-entry weekday list, and initData fills the
 * form either from a PlanListBean passed as "data" (edit) or from a "week" int extra (new). Three
 * bottom dialogs change shared state: the weekday grid edits set and the check flags in list, the
 * repeat picker sets repeat, and the time wheels set startTime or endTime. The title bar's right
 * button runs submitForm, which checks the name and then calls updatePlan when plan is non-null,
 * else createPlan. Both build a JSON body, encode it and close the screen when the reply code is
 * 0.
 */
package com.priberio.lxwparent.view.setting;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.PlanDialogBean;
import com.priberio.lxwparent.model.PlanListBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.GridItemDecoration;
import com.priberio.lxwparent.views.TitleBar;
import com.priberio.lxwparent.wheelpicker.WheelPicker;

import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.ClickThrottle;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.DensityUtil;
import app.util2.DialogHelper;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建或编辑日程计划页面
 */
public class AddPlanActivity extends BaseActivity {

    public TitleBar titleBar;
    public EditText et_name;
    public EditText et_remark;
    public View rl_repeat;
    public TextView tv_repeat;
    public View rl_start, rl_end;
    public TextView tv_start, tv_end;
    /**
     * Times are kept as the value returned by DateTimeUtils.hourMinuteToUnixSeconds, or as the
     * plan's startT/endT, and are sent unchanged as startT and endT.
     */
    public int startTime, endTime;
    /**
     * Position matters: index 0 is the whole-week entry with code 17, indices 1 to 6 carry codes 1
     * to 6, and index 7 carries code 0 for Sunday. selectWeek and the adapter rely on this order.
     */
    public List<PlanDialogBean> list;
    public PlanListBean plan;
    public RelativeLayout repeat_type;
    public TextView tv_please_choose;

    /**
     * Hold the time wheel's current selection between opening a time dialog and pressing its
     * confirm button; the start and end dialogs share them.
     */
    public String hour;
    public String minute;

    /**
     * Labels of R.array.repeat_array; repeat and pickerIndex are indexes into this array.
     */
    public String[] codes;
    /**
     * Tracks the repeat picker's value so the confirm button can read it after scrolling.
     */
    public int pickerIndex;


    /**
     * Week codes of the selected days, kept in step with the check flags in list. The whole-week
     * code 17 is never stored together with single days by the adapter.
     */
    public Set<Integer> set = new HashSet<>();

    /**
     * -1 means no repeat option chosen yet; createPlan and updatePlan refuse to submit while it
     * stays -1.
     */
    public int repeat = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_plan;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titlebar);
        et_name = findViewById(R.id.et_name);
        et_remark = findViewById(R.id.et_remark);
        rl_start = findViewById(R.id.rl_start);
        rl_end = findViewById(R.id.rl_end);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        rl_repeat = findViewById(R.id.rl_repeat);
        tv_repeat = findViewById(R.id.tv_repeat);
        repeat_type = findViewById(R.id.rl_repeat_type);
        tv_please_choose = findViewById(R.id.tv_please_choose);

        //设置dialog弹窗数据
        list = new ArrayList<>();
        // Must stay at position 0, because the adapter treats a tap on position 0 as the
        // whole-week option.
        list.add(new PlanDialogBean("一周", 17));
        list.add(new PlanDialogBean("星期一", 1));
        list.add(new PlanDialogBean("星期二", 2));
        list.add(new PlanDialogBean("星期三", 3));
        list.add(new PlanDialogBean("星期四", 4));
        list.add(new PlanDialogBean("星期五", 5));
        list.add(new PlanDialogBean("星期六", 6));
        // Sunday uses code 0 but sits at index 7, so selectWeek maps code 0 to list.get(7).
        list.add(new PlanDialogBean("星期日", 0));
    }

    @Override
    public void initData() {
        //新建日程时，从上个界面获取到星期几
        int week = getIntent().getIntExtra("week", -1);
        // 编辑日程时，获取PlanListBean
        plan = getIntent().getParcelableExtra("data");
        // Loaded before the branch because edit mode indexes codes with plan.getRepeat() right
        // away.
        codes = getResources().getStringArray(R.array.repeat_array);
        if (plan != null) {
            et_name.setText(plan.getPlainName());
            et_remark.setText(plan.getDesc());
            // startT is in seconds; multiplying by 1000L gives milliseconds for Date and does the
            // product in long, so a large int does not overflow.
            tv_start.setText(DateTimeUtils.formatClockTime(new Date(plan.getStartT() * 1000L)));
            tv_end.setText(DateTimeUtils.formatClockTime(new Date(plan.getEndT() * 1000L)));
            startTime = plan.getStartT();
            endTime = plan.getEndT();
            // week is a comma-separated list of codes. For example "1,3" gives set {1,3} and
            // checks list indices 1 and 3. tv_repeat first shows 星期三 from the last selectWeek
            // call, then 多选 because there are two entries.
            String[] weeks = plan.getWeek().split(",");
            tv_please_choose.setText(codes[plan.getRepeat()]);
            repeat = plan.getRepeat();
            for (String s : weeks) {
                int i = Integer.parseInt(s);
                set.add(i);
                selectWeek(i);
            }
            if (weeks.length > 1) {
                tv_repeat.setText("多选");
            }
        } else {
            // A new plan starts both times at 0:00 as converted by hourMinuteToUnixSeconds(0, 0).
            startTime = endTime = DateTimeUtils.hourMinuteToUnixSeconds(0, 0);
            tv_please_choose.setText("请选择");
            // -1 means no day was passed in, so set stays empty and createPlan rejects the form
            // until a day is picked.
            if (week == -1) {
                tv_repeat.setText("请选择");
            } else {
                set.add(week);
                selectWeek(week);
            }
        }
    }

    @Override
    public void initListener() {
        // Three checks run in order before submitForm: the deposit flag, the online state, then
        // the click throttle. Each early return shows its own toast or silently drops the tap.
        titleBar.setRightTextOnClickListener(v -> {
            if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                ToastUtils.showToast("操作失败，孩子当前处于脱管状态");
                return;
            }
            if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                ToastUtils.showToast("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                return;
            }
            // ClickThrottle keyed on the title bar's id drops repeated taps that come too quickly,
            // so a quick double tap does not submit twice.
            if (ClickThrottle.isFastClick(titleBar.getId())) {
                return;
            }
            submitForm();
        });
        repeat_type.setOnClickListener(v -> showRepeatDialog());
        // The current text is passed so the wheels open at the shown HH:mm; type 1 edits the start
        // time and type 2 the end time.
        rl_start.setOnClickListener(v -> showTimePicker(1, tv_start.getText().toString()));
        rl_end.setOnClickListener(v -> showTimePicker(2, tv_end.getText().toString()));
        rl_repeat.setOnClickListener(v -> showWeekDialog());
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the name at 8 characters. Truncating calls setText, which runs this method
                // again with length 8, so the cap does not loop; the cursor is moved to the end.
                if (s.length() > 8) {
                    et_name.setText(s.toString().subSequence(0, 8));
                    et_name.setSelection(8);
                    ToastUtils.showToast("输入字数已达上限");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the label for one week code and checks its list entry. It never unchecks other
     * entries, and unknown codes are ignored. When called once per code, tv_repeat ends up showing
     * the last code's label.
     */
    private void selectWeek(int i) {
        switch (i) {
            case 1:
                tv_repeat.setText("星期一");
                list.get(1).setCheck(true);
                break;
            case 2:
                tv_repeat.setText("星期二");
                list.get(2).setCheck(true);
                break;
            case 3:
                tv_repeat.setText("星期三");
                list.get(3).setCheck(true);
                break;
            case 4:
                tv_repeat.setText("星期四");
                list.get(4).setCheck(true);
                break;
            case 5:
                tv_repeat.setText("星期五");
                list.get(5).setCheck(true);
                break;
            case 6:
                tv_repeat.setText("星期六");
                list.get(6).setCheck(true);
                break;
            case 0:
                tv_repeat.setText("星期日");
                list.get(7).setCheck(true);
                break;
            case 17:
                tv_repeat.setText("一周");
                list.get(0).setCheck(true);
                break;
            default:
                break;
        }
    }

    /**
     * A new adapter is built on each opening but shares list and set, so each tap changes the
     * selection immediately; the confirm button only refreshes the summary text.
     */
    private void showWeekDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_plan, null);
        View tv_yes = view.findViewById(R.id.tv_yes);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dp2px(this, 8.0F)));
        recyclerView.setAdapter(new PlanDialogAdapter());
        final Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        tv_yes.setOnClickListener(v -> {
            // Summary rule: code 17 shows 一周, more than one code shows 多选, and a single code shows
            // its own label through selectWeek. An empty set leaves the text as it was.
            if (set.contains(17)) {
                tv_repeat.setText("一周");
            } else if (set.size() > 1) {
                tv_repeat.setText("多选");
            } else {
                for (Integer integer : set) {
                    selectWeek(integer);
                }
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showRepeatDialog() {
        // Reset on each opening, so confirming without scrolling stores index 0.
        pickerIndex = 0;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_repeat, null);
        NumberPickerView picker = view.findViewById(R.id.picker);
        final View tv_yes = view.findViewById(R.id.tv_yes);
        picker.refreshByNewDisplayedValues(codes);
        picker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> pickerIndex = newVal);
        final Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(view);
        tv_yes.setOnClickListener(v -> {
            repeat = pickerIndex;
            tv_please_choose.setText(codes[repeat]);
            dialog.dismiss();
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void showTimePicker(int type, String date) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_single_time, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        WheelPicker wp_hour = view.findViewById(R.id.hour);
        WheelPicker wp_minute = view.findViewById(R.id.minute);
        final View tv_yes = view.findViewById(R.id.tv_yes);
        switch (type) {
            case 1:
                tv_title.setText("添加开始时间");
                break;
            case 2:
                tv_title.setText("添加结束时间");
                break;
        }
        // date is expected as "HH:mm". For example "07:30" gives hour "07" and wheel position 7,
        // and minute "30" and position 30; the parsed number is used directly as the wheel
        // position.
        if (!TextUtils.isEmpty(date)) {
            String[] split = date.split(":");
            hour = split[0];
            wp_hour.setSelectedItemPosition(Integer.parseInt(split[0]), false);
            minute = split[1];
            wp_minute.setSelectedItemPosition(Integer.parseInt(split[1]), false);
        } else {
            hour = "00";
            minute = "00";
        }
        wp_hour.setOnItemSelectedListener((picker, data, position) -> hour = String.valueOf(data));
        wp_minute.setOnItemSelectedListener((picker, data, position) -> minute = String.valueOf(data));
        final Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        tv_yes.setOnClickListener(v -> {
            switch (type) {
                case 1:
                    // Integer.valueOf accepts leading zeros, so "07" parses to 7. The label is
                    // rebuilt from the same strings.
                    startTime = DateTimeUtils.hourMinuteToUnixSeconds(Integer.valueOf(hour),
                            Integer.valueOf(minute));
                    tv_start.setText(hour + ":" + minute);
                    break;
                case 2:
                    endTime = DateTimeUtils.hourMinuteToUnixSeconds(Integer.valueOf(hour),
                            Integer.valueOf(minute));
                    tv_end.setText(hour + ":" + minute);
                    break;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private void submitForm() {
        // An empty name shows an error on the field and stops here; the other checks happen in
        // createPlan or updatePlan.
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            et_name.setError("此项必填");
            return;
        }
        if (plan != null) {
            updatePlan(et_name.getText().toString());
        } else {
            createPlan(et_name.getText().toString());
        }
    }

    /**
     * 新建一个日程
     */
    private void createPlan(String planName) {
        // Both checks must pass before the body is built; an empty set would also break the
        // trailing-comma removal below.
        if (set.size() == 0) {
            ToastUtils.showToast("请选择日期");
            return;
        }
        if (repeat == -1) {
            ToastUtils.showToast("请选择是否重复提醒");
            return;
        }
        // 新建任务，请求体
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            // Joins the codes with commas, for example {1,3} gives "1,3," and then deleteCharAt
            // removes the final comma. The order follows the HashSet's iteration, not the order of
            // selection.
            Iterator<Integer> iterator = set.iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                builder.append(iterator.next()).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            jsonObject.put("week", builder.toString());
            jsonObject.put("plainName", planName);
            // desc is only sent when the remark field has text; otherwise the key is left out.
            if (!TextUtils.isEmpty(et_remark.getText())) {
                jsonObject.put("desc", et_remark.getText().toString());
            }
            jsonObject.put("alarm", 0); //提醒时间，固定为0
            jsonObject.put("startT", startTime);
            jsonObject.put("endT", endTime);
            jsonObject.put("repeat", repeat);
            // The whole JSON body is serialized and passed through DataCodec.encodeData, and only
            // the encoded string is handed to the request.
            String encodeData = DataCodec.encodeData(jsonObject.toString());
            ApiRequests.submitAction(encodeData, new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    // Code 0 closes the screen. Any other code shows the server's message and
                    // keeps the form open so the user can retry.
                    if (resultBean.getCode() == 0) {
                        AddPlanActivity.this.finish();
                    } else {
                        ToastUtils.showToast(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON failure is only logged: no request is sent and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Builds the same body as createPlan plus plainId and sends it through
     * ApiRequests.getTaskList. A reply code of 1 is handled with an expiry dialog.
     */
    private void updatePlan(String planName) {
        if (set.size() == 0) {
            ToastUtils.showToast("请选择日期");
            return;
        }
        if (repeat == -1) {
            ToastUtils.showToast("请选择是否重复提醒");
            return;
        }
        // 编辑任务，请求体
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("did", AppSession.getInstance().getDeviceId());
            Iterator<Integer> iterator = set.iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()) {
                builder.append(iterator.next()).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            jsonObject.put("week", builder.toString());
            // plainId tells the server which existing plan this body replaces.
            jsonObject.put("plainId", plan.getPlainId());
            jsonObject.put("plainName", planName);
            if (!TextUtils.isEmpty(et_remark.getText())) {
                jsonObject.put("desc", et_remark.getText().toString());
            }
            jsonObject.put("alarm", 0); //提醒时间，固定为0
            jsonObject.put("startT", startTime);
            jsonObject.put("endT", endTime);
            jsonObject.put("repeat", repeat);
            String encodeData = DataCodec.encodeData(jsonObject.toString());
            ApiRequests.getTaskList(encodeData, new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        AddPlanActivity.this.finish();
                    } else if (resultBean.getCode() == 1) {
                        DialogHelper.showExpireDialog(AddPlanActivity.this, resultBean.getMessage());
                    } else {
                        ToastUtils.showToast(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日期的弹窗Adapter
     */
    public class PlanDialogAdapter extends RecyclerView.Adapter<PlanDialogAdapter.DialogItemHolder> {

        @NonNull
        @Override
        public DialogItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.dialog_item_plan, viewGroup, false);
            return new DialogItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DialogItemHolder dialogItemHolder,
                                     int position) {
            PlanDialogBean bean = list.get(position);
            dialogItemHolder.label.setText(bean.getText());
            dialogItemHolder.label.setSelected(bean.isCheck());
            // Tapping position 0 clears every flag and leaves set as {17}. Tapping a day first
            // clears everything if 17 was selected, so a day replaces the whole week. It then
            // toggles that day. For example, with set {17}, tapping 星期三 clears the set and then
            // adds 3, giving {3}.
            dialogItemHolder.label.setOnClickListener(v -> {
                if (position == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setCheck(false);
                    }
                    bean.setCheck(true);
                    set.clear();
                    set.add(bean.getWeek());
                } else {
                    if (set.contains(17)) {
                        set.clear();
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setCheck(false);
                        }
                    }
                    if (bean.isCheck()) {
                        // 至少保留一个选中项
                        if (set.size() != 1) {
                            bean.setCheck(false);
                            set.remove(bean.getWeek());
                        }
                    } else {
                        bean.setCheck(true);
                        set.add(bean.getWeek());
                    }
                }
                // A full refresh is needed because one tap can change the flags of many rows, not
                // only the tapped one.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // The count follows list, which holds the eight entries built in initView.
            return list.size();
        }

        public class DialogItemHolder extends RecyclerView.ViewHolder {

            public final TextView label;

            public DialogItemHolder(@NonNull View itemView) {
                super(itemView);
                // The label is the only view the adapter binds; its selected state shows whether
                // the entry is checked.
                label = itemView.findViewById(R.id.tv_date_type);
            }
        }
    }
}
