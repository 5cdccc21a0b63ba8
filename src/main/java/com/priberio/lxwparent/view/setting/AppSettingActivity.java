/*
 * Lets a parent turn usage control on or off for one app, or for a batch of apps, on the current
 * child's device, and manage per-day time plans for them. loadData picks the mode from the intent:
 * a parcelable under "data" shows that app's header, toggle and saved plans; without it, the
 * parcelable list under "list" is shown as a row of icons with a second toggle. Toggle taps and
 * the tv1 text open a bottom dialog for choosing week days and an hour/minute length; submitPlan
 * posts the plan and adds it to options, which OptionsAdapter renders and can delete from. Every
 * control request sends the opposite of a bean's openControl, and the dialog's dismiss listener
 * uses that flip to switch control back off while options is still empty. The fields weeks, hour
 * and minute carry the dialog's selection between showPlanDialog, PlanDayAdapter, the wheel
 * pickers and submitPlan.
 */
package com.priberio.lxwparent.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.manager.AccountManager;
import com.priberio.lxwparent.manager.TokenManager;
import com.priberio.lxwparent.model.AppBean;
import com.priberio.lxwparent.model.PlanDialogBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.api.ApiRequest;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.utils.DensityUtils;
import com.priberio.lxwparent.utils.DialogUtils;
import com.priberio.lxwparent.utils.ParamUtils;
import com.priberio.lxwparent.utils.ToastUtils;
import com.priberio.lxwparent.utils.WeekUtils;
import com.priberio.lxwparent.views.GridItemDecoration;
import com.priberio.lxwparent.views.MyToggle;
import com.priberio.lxwparent.views.TitleBar;
import com.priberio.lxwparent.wheelpicker.WheelPicker;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingActivity extends BaseActivity {
    private TitleBar titlebar;
    /**
     * Header for single-app mode; rl_title2 is the header for batch mode, and loadData makes
     * exactly one of the two visible.
     */
    private View rl_title;
    private View rl_title2;
    private RecyclerView rv_app;
    private RecyclerView rv;
    private ImageView iv_icon;
    private TextView tv;
    private TextView tv1;
    private TextView tv_type;
    /**
     * toggle drives single-app control through openControl and setPackImg; toggle2 drives batch
     * control through openControl2 and setPackNames.
     */
    private MyToggle toggle;
    private MyToggle toggle2;

    /**
     * The app passed under "data"; it is null in batch mode, and most request builders branch on
     * that to choose between one package name and the joined list.
     */
    private AppBean appBean;
    /**
     * Starts empty, so in single mode every list.size() check is false and takes the single-app
     * path; in batch mode loadData replaces it with the intent list, which is null if that extra
     * is absent.
     */
    private ArrayList<AppBean> list = new ArrayList<>();
    /**
     * Plans shown by OptionsAdapter, each holding a week key and a use time in seconds; when it is
     * empty, openControl opens the dialog and the dismiss listener turns control back off.
     */
    private List<AppBean.OptionsBean> options;
    /**
     * The seven day entries of the dialog grid; their check flags are rewritten on every
     * showPlanDialog call.
     */
    private List<PlanDialogBean> planDialogBeans;
    /**
     * Week numbers currently chosen in the dialog (the values held by planDialogBeans, 0 to 6); as
     * a set it ignores repeat taps, and its iteration order is not fixed.
     */
    private Set<Integer> weeks = new HashSet<>();
    private OptionsAdapter optionsAdapter;


    /**
     * Current picker selection; showPlanDialog resets or seeds it, the picker listeners update it,
     * and submitPlan turns it into seconds.
     */
    private int hour;
    private int minute;
    private AppIconAdapter appIconAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_setting;
    }

    @Override
    protected void initViews() {
        titlebar = findViewById(R.id.titlebar);
        rl_title = findViewById(R.id.rl_title);
        rl_title2 = findViewById(R.id.rl_title2);
        rv_app = findViewById(R.id.rv_app);
        iv_icon = findViewById(R.id.iv_icon);
        tv = findViewById(R.id.tv_name);
        tv_type = findViewById(R.id.tv_type);
        toggle = findViewById(R.id.toggle);
        toggle2 = findViewById(R.id.toggle2);
        rv = findViewById(R.id.rv);
        tv1 = findViewById(R.id.tv1);

        // Horizontal row of batch app icons; ItemOffsetDecoration puts 20 dp before each item.
        LinearLayoutManager rvTreeLayoutManager = new LinearLayoutManager(this);
        rvTreeLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_app.setLayoutManager(rvTreeLayoutManager);
        rv_app.addItemDecoration(new ItemOffsetDecoration(this));
        appIconAdapter = new AppIconAdapter();
        rv_app.setAdapter(appIconAdapter);

        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(this);
        rvLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(rvLayoutManager);
        optionsAdapter = new OptionsAdapter();
        rv.setAdapter(optionsAdapter);

        // The entry with week number 0 is placed last in the grid; it is the numbers, not the grid
        // positions, that go into weeks and match the monthN keys in showPlanDialog.
        planDialogBeans = new ArrayList<>();
        planDialogBeans.add(new PlanDialogBean("星期一", 1));
        planDialogBeans.add(new PlanDialogBean("星期二", 2));
        planDialogBeans.add(new PlanDialogBean("星期三", 3));
        planDialogBeans.add(new PlanDialogBean("星期四", 4));
        planDialogBeans.add(new PlanDialogBean("星期五", 5));
        planDialogBeans.add(new PlanDialogBean("星期六", 6));
        planDialogBeans.add(new PlanDialogBean("星期日", 0));
    }

    @Override
    protected void loadData() {
        // Whether this extra is present decides between single-app and batch mode for the rest of
        // the activity.
        appBean = getIntent().getParcelableExtra("data");
        if (appBean != null) {
            rl_title.setVisibility(View.VISIBLE);
            rl_title2.setVisibility(View.GONE);
            rv_app.setVisibility(View.GONE);
            Glide.with(this).load(appBean.getIcon()).centerCrop().into(iv_icon);
            tv.setText(appBean.getAppname());
            tv_type.setText(appBean.getClassify());
            // Control is on only when openControl is 1; tv1 is dimmed to half-alpha white and
            // disabled while control is off, so the add-plan dialog cannot be opened from it.
            toggle.setChecked(appBean.getOpenControl() == 1);
            if (toggle.isChecked()) {
                tv1.setTextColor(Color.parseColor("#ffffff"));
                tv1.setEnabled(true);
            } else {
                tv1.setTextColor(Color.parseColor("#80ffffff"));
                tv1.setEnabled(false);
            }
            // A bean without an options list starts with no plans.
            options = appBean.getOptions() != null ? appBean.getOptions() : new ArrayList<>();
            // Redraws the plan list from the options just set.
            optionsAdapter.notifyDataSetChanged();
        } else {
            rl_title.setVisibility(View.GONE);
            rl_title2.setVisibility(View.VISIBLE);
            rv_app.setVisibility(View.VISIBLE);
            // A null result leaves list null; AppIconAdapter's getItemCount guards that case.
            list = getIntent().getParcelableArrayListExtra("list");
            // Batch mode never loads saved plans, so until one is submitted, dismissing the dialog
            // switches control back off.
            options = new ArrayList<>();
            appIconAdapter.notifyDataSetChanged();

            // toggle2 is not set from any data here, so tv1 follows whatever checked state toggle2
            // already has.
            if (toggle2.isChecked()) {
                tv1.setTextColor(Color.parseColor("#ffffff"));
                tv1.setEnabled(true);
            } else {
                tv1.setTextColor(Color.parseColor("#80ffffff"));
                tv1.setEnabled(false);
            }
        }
    }

    @Override
    protected void bindListeners() {
        // tv1 always opens the dialog in add mode with a cleared selection.
        tv1.setOnClickListener(this::onSaveClick);
        // Each toggle has its own handler; toggle only acts in single mode, because openControl
        // returns when appBean is null.
        toggle.setMyOnClickListener(() -> {
            openControl();
        });
        toggle2.setMyOnClickListener(() -> {
            openControl2();
        });
    }

    /**
     * Nothing is sent from here; the request only goes out when the dialog's confirm text calls
     * submitPlan.
     */
    private void onSaveClick(View view) {
        showPlanDialog(0, null);
    }

    /**
     * Guards run in order: account level 0 shows a dialog and stops; a child with openDeposit 1
     * gets a toast and no request; an offline child gets a toast and the toggle is unchecked. Only
     * then is the flip request sent for the single app.
     */
    private void openControl() {
        if (AccountManager.getInstance().getUserInfo().getLevel() == 0) {
            DialogUtils.showDialog(this, "");
            toggle2.setChecked(false);
        } else {
            if (AccountManager.getInstance().getCurrentChild().getOpenDeposit() == 1) {
                ToastUtils.show("操作失败，孩子当前处于脱管状态");
            } else {
                if (!AccountManager.getInstance().getCurrentChild().isOnline()){
                    ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                    toggle.setChecked(false);
                    return;
                }
                // Batch mode is handled by openControl2; this handler stops here without one app
                // to act on.
                if (appBean == null) {
                    return;
                }
                // Turning control on with no plans also opens the dialog; the flip request below
                // is still sent at once, and the dismiss listener flips it back if no plan gets
                // saved.
                if (appBean.getOpenControl() == 0) {
                    if (options.size() == 0) {
                        showPlanDialog(0, null);
                    }
                }

                // In single mode list is the empty field, so this takes setPackImg; the batch
                // branch would join names with a trailing comma, e.g. "a,b,".
                if (list.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (AppBean app : list) {
                        sb.append(app.getPackName()).append(",");
                    }
                    setPackNames(list.get(0), String.valueOf(sb), toggle);
                } else {
                    setPackImg(appBean, toggle);
                }

            }
        }
    }

    /**
     * Same guards as openControl, but it always opens the add dialog and then sends one flip for
     * the whole list, with the new state taken from the first app only.
     */
    private void openControl2() {
        if (AccountManager.getInstance().getUserInfo().getLevel() == 0) {
            DialogUtils.showDialog(this, "");
            toggle2.setChecked(false);
        } else {
            if (AccountManager.getInstance().getCurrentChild().getOpenDeposit() == 1) {
                ToastUtils.show("操作失败，孩子当前处于脱管状态");
            } else {
                if (!AccountManager.getInstance().getCurrentChild().isOnline()){
                    ToastUtils.show("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");
                    toggle2.setChecked(false);
                    return;
                }
                // Shown whether control is being turned on or off; if it is dismissed with options
                // still empty, the dismiss listener sets every app to 1 and sends state 0.
                showPlanDialog(0, null);

                // Package names are joined here without trimming, e.g. "com.a,com.b,".
                if (list.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (AppBean app : list) {
                        sb.append(app.getPackName()).append(",");
                    }
                    setPackNames(list.get(0), String.valueOf(sb), toggle2);
                }
            }
        }
    }


    /**
     * Switches the control state of the given package names, based on the state of appBean.
     */
    private void setPackNames(AppBean appBean, String packNames, MyToggle toggleView) {
        // The toggle stays disabled while the request is pending, so a second tap cannot send a
        // second flip; handleResult and onError enable it again.
        try {
            toggleView.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenManager.getInstance(this).getToken());
            jsonObject.put("did", AccountManager.getInstance().getDid());
            jsonObject.put("packNames", packNames);
            // The request always asks for the opposite of the bean's current state: openControl 1
            // sends 0 (off), anything else sends 1.
            int newState = appBean.getOpenControl() == 1 ? 0 : 1;
            jsonObject.put("state", newState);
            ApiRequest.updateAppControl(ParamUtils.encode(jsonObject.toString()), new CustomObserver(this) {
                @Override
                public void onNext(Object response) {
                    handleResult((ResultBean) response);
                }

                public void handleResult(ResultBean bean) {
                    super.onNext(bean);
                    // Only code 0 stores the new state, and only in the bean passed in
                    // (list.get(0) for batch calls); code 1 shows the message in a dialog and any
                    // other code shows a toast.
                    if (bean.getCode() == 0) {
                        appBean.setOpenControl(newState);
                    } else if (bean.getCode() == 1) {
                        DialogUtils.showDialog(AppSettingActivity.this, bean.getMessage());
                    } else {
                        ToastUtils.show(bean.getMessage());
                    }
                    // The toggle is reset from the bean rather than from the tap, so after a
                    // non-zero code it shows the previous state again; tv1 follows it.
                    toggleView.setChecked(appBean.getOpenControl() == 1);
                    if (toggleView.isChecked()) {
                        tv1.setTextColor(Color.parseColor("#ffffff"));
                        tv1.setEnabled(true);
                    } else {
                        tv1.setTextColor(Color.parseColor("#80ffffff"));
                        tv1.setEnabled(false);
                    }
                    toggleView.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    toggleView.setEnabled(true);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and result handling as setPackNames, but for one app: packNames is that bean's
     * own package name, with no comma.
     */
    private void setPackImg(AppBean appBean, MyToggle toggleView) {
        try {
            toggleView.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenManager.getInstance(this).getToken());
            jsonObject.put("did", AccountManager.getInstance().getDid());
            jsonObject.put("packNames", appBean.getPackName());
            int newState = appBean.getOpenControl() == 1 ? 0 : 1;
            jsonObject.put("state", newState);
            ApiRequest.updateAppControl(ParamUtils.encode(jsonObject.toString()), new CustomObserver(this) {
                @Override
                public void onNext(Object response) {
                    handleResult((ResultBean) response);
                }

                public void handleResult(ResultBean bean) {
                    super.onNext(bean);
                    if (bean.getCode() == 0) {
                        appBean.setOpenControl(newState);
                    } else if (bean.getCode() == 1) {
                        DialogUtils.showDialog(AppSettingActivity.this, bean.getMessage());
                    } else {
                        ToastUtils.show(bean.getMessage());
                    }
                    toggleView.setChecked(appBean.getOpenControl() == 1);
                    if (toggleView.isChecked()) {
                        tv1.setTextColor(Color.parseColor("#ffffff"));
                        tv1.setEnabled(true);
                    } else {
                        tv1.setTextColor(Color.parseColor("#80ffffff"));
                        tv1.setEnabled(false);
                    }
                    toggleView.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    toggleView.setEnabled(true);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the single package, or the batch names, with state 1 to addWhiteList; on code 0 it
     * shows a toast, hides the title bar's right text and closes the activity.
     */
    private void addPackNames() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenManager.getInstance(this).getToken());
            jsonObject.put("did", AccountManager.getInstance().getDid());
            if (appBean != null) {
                jsonObject.put("packNames", appBean.getPackName());
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    sb.append(list.get(i).getPackName()).append(",");
                }
                // Drops the trailing comma, "a,b," becoming "a,b"; an empty list would make the
                // index -1, and the StringIndexOutOfBoundsException this throws is not caught by
                // the JSONException handler.
                sb.deleteCharAt(sb.length() - 1);
                jsonObject.put("packNames", String.valueOf(sb));
            }
            jsonObject.put("state", 1);
            ApiRequest.addWhiteList(ParamUtils.encode(jsonObject.toString()), new CustomObserver(this) {
                @Override
                public void onNext(Object response) {
                    handleResult((ResultBean) response);
                }

                public void handleResult(ResultBean bean) {
                    super.onNext(bean);
                    if (bean.getCode() == 0) {
                        ToastUtils.show("加入白名单成功");
                        titlebar.setRightTextVisibility(false);
                        finish();
                    } else if (bean.getCode() == 1) {
                        DialogUtils.showDialog(AppSettingActivity.this, bean.getMessage());
                    } else {
                        ToastUtils.show(bean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the plan dialog; save 0 adds plans for the chosen week days, 1 edits the time of optionsBean.
     */
    public void showPlanDialog(int save, AppBean.OptionsBean optionsBean) {
        // Add mode: every day unchecked and the time set to 0:00.
        if (optionsBean == null) {
            weeks.clear();
            for (int i = 0; i < planDialogBeans.size(); i++) {
                planDialogBeans.get(i).setCheck(false);
            }
            hour = 0;
            minute = 0;
        } else {
            // Edit mode checks only the day whose number matches the key, e.g. "month3" checks the
            // entry with week 3; any other key leaves every day unchecked and weeks empty, so
            // submitPlan would stop at its week check.
            weeks.clear();
            for (int i = 0; i < planDialogBeans.size(); i++) {
                if (TextUtils.equals(optionsBean.getWeek(), "month0")) {
                    if (planDialogBeans.get(i).getWeek() == 0) {
                        planDialogBeans.get(i).setCheck(true);
                        weeks.add(planDialogBeans.get(i).getWeek());
                    } else {
                        planDialogBeans.get(i).setCheck(false);
                    }
                } else if (TextUtils.equals(optionsBean.getWeek(), "month1")) {
                    if (planDialogBeans.get(i).getWeek() == 1) {
                        planDialogBeans.get(i).setCheck(true);
                        weeks.add(planDialogBeans.get(i).getWeek());
                    } else {
                        planDialogBeans.get(i).setCheck(false);
                    }
                } else if (TextUtils.equals(optionsBean.getWeek(), "month2")) {
                    if (planDialogBeans.get(i).getWeek() == 2) {
                        planDialogBeans.get(i).setCheck(true);
                        weeks.add(planDialogBeans.get(i).getWeek());
                    } else {
                        planDialogBeans.get(i).setCheck(false);
                    }
                } else if (TextUtils.equals(optionsBean.getWeek(), "month3")) {
                    if (planDialogBeans.get(i).getWeek() == 3) {
                        planDialogBeans.get(i).setCheck(true);
                        weeks.add(planDialogBeans.get(i).getWeek());
                    } else {
                        planDialogBeans.get(i).setCheck(false);
                    }
                } else if (TextUtils.equals(optionsBean.getWeek(), "month4")) {
                    if (planDialogBeans.get(i).getWeek() == 4) {
                        planDialogBeans.get(i).setCheck(true);
                        weeks.add(planDialogBeans.get(i).getWeek());
                    } else {
                        planDialogBeans.get(i).setCheck(false);
                    }
                } else if (TextUtils.equals(optionsBean.getWeek(), "month5")) {
                    if (planDialogBeans.get(i).getWeek() == 5) {
                        planDialogBeans.get(i).setCheck(true);
                        weeks.add(planDialogBeans.get(i).getWeek());
                    } else {
                        planDialogBeans.get(i).setCheck(false);
                    }
                } else if (TextUtils.equals(optionsBean.getWeek(), "month6")) {
                    if (planDialogBeans.get(i).getWeek() == 6) {
                        planDialogBeans.get(i).setCheck(true);
                        weeks.add(planDialogBeans.get(i).getWeek());
                    } else {
                        planDialogBeans.get(i).setCheck(false);
                    }
                } else {
                    planDialogBeans.get(i).setCheck(false);
                }
            }
            // Splits seconds into pickers: 5400 gives hour 1 and minute 30; leftover seconds are
            // dropped, so 5430 also shows 1:30.
            if (optionsBean.getUseTime() == 0) {
                hour =0 ;
                minute =0 ;
            } else {
                hour = optionsBean.getUseTime() / 3600;
                minute = optionsBean.getUseTime() % 3600 / 60;
            }
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_app_setting, null);
        RecyclerView rv_week = dialogView.findViewById(R.id.rv_week);
        WheelPicker wp_hour = dialogView.findViewById(R.id.wp_hour);
        WheelPicker wp_minute = dialogView.findViewById(R.id.wp_minute);
        TextView tv_hint = dialogView.findViewById(R.id.tv_hint);

        // Four columns, so the seven days sit in two rows of 4 and 3.
        LinearLayoutManager rvLayoutManager = new GridLayoutManager(this, 4);
        rv_week.setLayoutManager(rvLayoutManager);
        rv_week.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(this, 8.0F)));
        PlanDayAdapter planDayAdapter = new PlanDayAdapter(save);
        rv_week.setAdapter(planDayAdapter);


        // The pickers are positioned by value while the listeners store the parsed item text, so
        // this relies on item n of each picker reading n.
        wp_hour.setSelectedItemPosition(hour, false);
        wp_minute.setSelectedItemPosition(minute, false);
        // Each selection writes straight into the fields; submitPlan reads them only when confirm
        // is tapped.
        wp_hour.setOnItemSelectedListener((picker, data, position) -> {
            hour = Integer.parseInt((String) data);
        });
        wp_minute.setOnItemSelectedListener((picker, data, position) -> {
            minute = Integer.parseInt((String) data);
        });

        TextView tv = dialogView.findViewById(R.id.tv);

        // The dialog spans the full screen width and sits at the bottom of the screen.
        final Dialog isDelDialog = new Dialog(this, R.style.IsDelDialog);
        isDelDialog.setContentView(dialogView);
        Window window = isDelDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int designedWidth = getResources().getDisplayMetrics().widthPixels;
        lp.width = designedWidth;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        // Edit mode hides the day grid; PlanDayAdapter(1) attaches no click listeners either, so
        // the one day taken from optionsBean is what gets sent.
        if (save == 1) {
            rv_week.setVisibility(View.GONE);
            tv_hint.setVisibility(View.GONE);
        }
        // submitPlan leaves the dialog open when the time or week check fails, so the user can
        // correct the choice.
        tv.setOnClickListener(v -> {
            submitPlan(save, isDelDialog, optionsBean);
        });
        // Runs on every dismiss, whether the dialog was closed after a submit or cancelled. When
        // no plan was saved it turns control back off (state 1 flipped to 0), for the batch or
        // for the single app.
        isDelDialog.setOnDismissListener(dialog -> {
            if (list != null && list.size() > 0) {
                if (options.size() == 0) {
                    StringBuilder sb = new StringBuilder();
                    for (AppBean app : list) {
                        app.setOpenControl(1);
                        sb.append(app.getPackName()).append(",");
                    }
                    setPackNames(list.get(0), String.valueOf(sb), toggle2);
                }
            } else {
                if (options.size() == 0) {
                    appBean.setOpenControl(1);
                    setPackImg(appBean, toggle);
                }
            }
        });
        isDelDialog.show();
    }

    /**
     * Formats a number of seconds as hours:minutes: 5400 gives "1:30", 3600 gives "1:00", 300
     * gives "00:5" because minutes are not zero-padded, and anything under 60 s gives "00:00".
     */
    private String time(int time) {
        if (time == 0) {
            return "00:00";
        } else {
            // Float division keeps the fraction, e.g. 90 s becomes 1.5 minutes, which the
            // under-an-hour branch truncates to "00:1".
            float minutes = time / 60.0F;  //分钟
            if (minutes >= 60) {
                int hours = (int) (minutes / 60);  //小时
                float rest = minutes % 60; //余数

                if (rest == 0) {
                    return hours + ":"+"00";
                } else {
                    return hours + ":" + (int) rest;
                }
            } else {
                int whole = (int) minutes;
                if (whole > 0) {
                    return "00:" + whole;
                } else {
                    return "00:00";
                }
            }
        }
    }

    /**
     * Checks the selection, posts the plan to addAppPlan, updates options on code 0, and dismisses
     * the dialog on any response code.
     */
    private void submitPlan(int save, Dialog dialog, AppBean.OptionsBean optionsBean) {
        try {
            // E.g. 1 hour 30 minutes gives 5400; the pickers starting at 0:00 make this 0 until a
            // value is picked.
            int seconds = hour * 60 * 60 + minute * 60;
            if (seconds == 0) {
                ToastUtils.show("请选择时长");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenManager.getInstance(this).getToken());
            jsonObject.put("did", AccountManager.getInstance().getDid());

            // Same package-name choice as the other requests; in batch mode the list must be
            // non-empty for the trailing-comma removal below.
            if (appBean != null) {
                jsonObject.put("packNames", appBean.getPackName());
            } else {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    sb.append(list.get(i).getPackName()).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                jsonObject.put("packNames", String.valueOf(sb));
            }
            StringBuilder datas = new StringBuilder();
            // Joins the chosen days, e.g. {1, 3} gives "1,3" after the trim below, in whatever
            // order the HashSet yields.
            for (int i : weeks) {
                datas.append(i + ",");
            }
            if (TextUtils.isEmpty(datas)) {
                ToastUtils.show("请选择星期");
                return;
            }
            datas.deleteCharAt(datas.length() - 1);
            jsonObject.put("week", String.valueOf(datas));
            jsonObject.put("seconds", seconds);
            // type tells the request which action applies: 0 adds plans for the chosen days, 1
            // changes an existing plan's time.
            jsonObject.put("type", save);
            ApiRequest.addAppPlan(ParamUtils.encode(jsonObject.toString()), new CustomObserver(this) {
                @Override
                public void onNext(Object response) {
                    handleResult((ResultBean) response);
                }

                public void handleResult(ResultBean bean) {
                    super.onNext(bean);
                    if (bean.getCode() == 0) {
                        // Adds one plan per chosen day, all with the same time; e.g. weeks {1, 3}
                        // with 5400 adds two rows.
                        if (save == 0) {
                            Iterator<Integer> it = weeks.iterator();
                            while (it.hasNext()) {
                                AppBean.OptionsBean optionsBean = new AppBean.OptionsBean();
                                optionsBean.setWeek(WeekUtils.toWeekKey(it.next()));
                                optionsBean.setUseTime(seconds);
                                options.add(optionsBean);
                            }
                            optionsAdapter.notifyDataSetChanged();
                        } else {
                            // Edits the bean that was passed in; that same object is the one held
                            // in options, so the refresh shows the new time.
                            optionsBean.setUseTime(seconds);
                            optionsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.show(bean.getMessage());
                    }
                    // Dismissing after options is updated means the dismiss listener sees a
                    // non-empty list and leaves control on; after a failure code with no plans it
                    // switches control back off. No onError override exists here, so a request
                    // error does not dismiss the dialog from this code.
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the day grid from planDialogBeans and keeps each entry's check flag and the weeks set
     * in step as days are tapped.
     */
    class PlanDayAdapter extends RecyclerView.Adapter<PlanDayAdapter.PlanDayHolder> {
        private int save;

        public PlanDayAdapter(int save) {
            this.save = save;
        }

        @NonNull
        @Override
        public PlanDayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.dialog_item_plan, parent, false);
            return new PlanDayHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlanDayHolder holder, int position) {
            PlanDialogBean planDialogBean = planDialogBeans.get(position);
            holder.tv.setText(planDialogBean.getText());
            holder.tv.setSelected(planDialogBean.isCheck());
            // Days can only be toggled in add mode; in edit mode the grid is hidden and has no
            // listeners.
            if (save == 0) {
                holder.tv.setOnClickListener(view -> {
                    // Flip the flag first, then mirror it into the view and into weeks, so the
                    // selected look and the submitted days always agree.
                    planDialogBean.setCheck(!planDialogBean.isCheck());
                    holder.tv.setSelected(planDialogBean.isCheck());
                    if (planDialogBean.isCheck()) {
                        weeks.add(planDialogBean.getWeek());
                    } else {
                        weeks.remove(planDialogBean.getWeek());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return planDialogBeans.size();
        }

        class PlanDayHolder extends RecyclerView.ViewHolder {

            private final TextView tv;

            public PlanDayHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv);

            }
        }
    }

    /**
     * Lists the plans in options as a day name plus a formatted time; tapping the time opens the
     * edit dialog, and the remove text deletes the plan on the server.
     */
    class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionHolder> {
        @NonNull
        @Override
        public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_app_setting, parent, false);
            return new OptionHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
            AppBean.OptionsBean optionsBean = options.get(position);
            holder.tv.setText(WeekUtils.toWeekName(optionsBean.getWeek()));
            holder.tv1.setText(WeekUtils.formatTime(optionsBean.getUseTime()));
            // Only single mode allows editing a time; batch rows get no click listener on tv1.
            if (appBean != null) {
                holder.tv1.setOnClickListener(view -> {
                    showPlanDialog(1, optionsBean);
                });
            }

            holder.tv_remove.setOnClickListener(view -> {
                removeOption(optionsBean);
            });
        }

        /**
         * Sends the package names and the plan's week number to removeAppPlan; the row is removed
         * locally only on code 0, and control state is not changed even if this leaves options
         * empty.
         */
        private void removeOption(AppBean.OptionsBean optionsBean) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", TokenManager.getInstance(AppSettingActivity.this).getToken());
                jsonObject.put("did", AccountManager.getInstance().getDid());
                if (appBean != null) {
                    jsonObject.put("packNames", appBean.getPackName());
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i).getPackName()).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    jsonObject.put("packNames", String.valueOf(sb));
                }

                // The stored key, e.g. "month3", is converted back to the week number the server
                // request uses.
                jsonObject.put("week", WeekUtils.toWeekNumber(optionsBean.getWeek()));
                ApiRequest.removeAppPlan(ParamUtils.encode(jsonObject.toString()), new CustomObserver(AppSettingActivity.this) {
                    @Override
                    public void onNext(Object response) {
                        handleResult((ResultBean) response);
                    }

                    public void handleResult(ResultBean bean) {
                        super.onNext(bean);
                        if (bean.getCode() == 0) {
                            // Removes the very object bound to this row and redraws the list.
                            options.remove(optionsBean);
                            optionsAdapter.notifyDataSetChanged();
                        } else if (bean.getCode() == 1) {
                            DialogUtils.showDialog(AppSettingActivity.this, bean.getMessage());
                        } else {
                            ToastUtils.show(bean.getMessage());
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // options is null until loadData sets it; the list is then shown empty.
            return options != null ? options.size() : 0;
        }


        class OptionHolder extends RecyclerView.ViewHolder {

            private final TextView tv;

            private final TextView tv1;
            private final TextView tv_remove;


            public OptionHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv_name);
                tv1 = itemView.findViewById(R.id.tv_date);
                tv_remove = itemView.findViewById(R.id.tv_remove);

            }
        }
    }


    /**
     * Shows each batch app's icon and name from list; nothing is clickable here.
     */
    class AppIconAdapter extends RecyclerView.Adapter<AppIconAdapter.AppIconHolder> {
        @NonNull
        @Override
        public AppIconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_app_icon, parent, false);
            return new AppIconHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppIconHolder holder, int position) {
            // This local shadows the appBean field; it is the list item for this row, not the
            // single-mode app.
            AppBean appBean = list.get(position);
            Glide.with(AppSettingActivity.this).load(appBean.getIcon()).centerCrop().into(holder.iv);
            holder.tv.setText(appBean.getAppname());
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }

        class AppIconHolder extends RecyclerView.ViewHolder {

            private final ImageView iv;
            private final TextView tv;


            public AppIconHolder(@NonNull View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.iv);
                tv = itemView.findViewById(R.id.tv);
            }
        }
    }

    /**
     * Adds a left-only gap of 20 dp before every item, the first one included, with no space on
     * the other sides.
     */
    class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mItemOffset;

        public ItemOffsetDecoration(Context context) {
            mItemOffset = DensityUtils.dp2px(context, 20.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(mItemOffset, 0, 0, 0);

        }
    }
}
