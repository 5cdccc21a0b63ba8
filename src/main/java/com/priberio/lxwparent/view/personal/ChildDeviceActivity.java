/*
 * Shows and edits the bound child device's profile for the parent: avatar, nickname, birthday,
 * sex, relationship, online state, model and a refreshable random password. initView binds the
 * views and creates the upload manager. initData fills them from the AppSession device bean and
 * WeBean, then requests the permission list. initListener wires taps to the picker dialogs,
 * saving, password refresh, the image viewer and the gallery picker. The pickers write shared
 * fields (birthdayTime, selectSex, selectRelationship) that saveProfile compares with the session
 * bean before sending; a picked, cropped image returns through onActivityResult to uploadAvatar,
 * which first asks the server for an upload token and then puts the file to storage.
 */
package com.priberio.lxwparent.view.personal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.PassBean;
import com.priberio.lxwparent.model.PermissionBean;
import com.priberio.lxwparent.model.QiniuTokenBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.UserBean;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.view.setting.ImageActivity;
import com.priberio.lxwparent.views.TitleBar;
import com.priberio.lxwparent.wheelpicker.WheelPicker;
import com.priberio.lxwparent.wheelpicker.widgets.WheelDayPicker;
import com.priberio.lxwparent.wheelpicker.widgets.WheelMonthPicker;
import com.priberio.lxwparent.wheelpicker.widgets.WheelYearPicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.user.UploadHosts;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.DialogHelper;
import app.util2.DidManager;
import app.util2.ImageEngineFactory;
import app.util2.ToastUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:设备管理
 */
public class ChildDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView unbindTv;
    private View birthdayLayout;
    private TextView birthdayTv;
    private View sexLayout;
    private TextView sexTv;
    private View relationLayout;
    private TextView relationTv;
    private EditText nicknameEt;
    private TextView onlineTv;
    private ImageView ivImage;
    private View iconLayout;
    private TextView modelTv;
    private TextView passTv;
    private TextView refreshTv;
    private TitleBar titleBar;

    // 2000 - current
    private int pickedYear;
    // 1 - 12
    private int pickedMonth;
    // 1 - 31
    private int pickedDay;
    //生日时间戳 单位毫秒
    private long birthdayTime;
    //性别 1-男 2-女 -1未选择
    private int selectSex = -1;
    // 1 - 爸爸  2-妈妈  -1未选择
    private int selectRelationship = -1;

    /**
     * Permission summary label; fetchPermissions changes its text and color only when the response
     * holds at least one closed permission.
     */
    private TextView jurisdictionTv;

    private View jurisdictionLayout;

    private View ivIcon;

    private int code = 110;

    /**
     * Created once in initView from UploadHosts' configuration and reused by every avatar upload
     * from this screen.
     */
    private UploadManager qiniuUploader;

    /**
     * Last permission list from a code-0 response, also copied into AppSession for other screens.
     */
    private List<PermissionBean> permissions;

    /**
     * Wall-clock millis of the last accepted refresh tap; it starts at 0, so the first tap always
     * passes the one-minute check.
     */
    private long refreshtime;

    /**
     * Becomes true in fetchPermissions when permission id 4 is open on one of the matched ROMs or
     * manufacturers. It is never set back to false in this activity and is carried in the unbind
     * event.
     */
    private boolean specialRom = false;

    @Override
    public int getLayoutId() {

        return R.layout.activity_child_device;
    }

    @Override
    public void initView() {

        titleBar = findViewById(R.id.def_title_ll);
        unbindTv = findViewById(R.id.tv_unbind);
        birthdayLayout = findViewById(R.id.rl_birthday);
        birthdayTv = findViewById(R.id.tv_birthday);
        sexLayout = findViewById(R.id.rl_sex);
        sexTv = findViewById(R.id.tv_sex);
        relationLayout = findViewById(R.id.rl_relationship);
        relationTv = findViewById(R.id.tv_relationship);
        nicknameEt = findViewById(R.id.tv_nickname);
        onlineTv = findViewById(R.id.tv_online);
        ivImage = findViewById(R.id.iv_image);
        iconLayout = findViewById(R.id.rl_icon);
        modelTv = findViewById(R.id.tv_model);
        passTv = findViewById(R.id.tv_pass);
        refreshTv = findViewById(R.id.tv_refresh);
        jurisdictionTv = findViewById(R.id.tv_jurisdiction);
        jurisdictionLayout = findViewById(R.id.rl_jurisdiction);
        ivIcon = findViewById(R.id.tv_icon);

        // One manager per activity instance; uploadAvatar's callback relies on this field being
        // set.
        qiniuUploader = new UploadManager(UploadHosts.configuration());
    }

    @Override
    public void initData() {
        // Every view below is filled only when a device is bound; with no device bean the layout
        // defaults stay and birthdayTime remains 0, so the pickers start from today.
        UserBean.DidBean deviceBean = AppSession.getInstance().getDeviceBean();
        if (deviceBean != null) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.parent_icon2)
                    .error(R.mipmap.parent_icon2)
                    .fallback(R.mipmap.parent_icon2)
                    .centerCrop();
            Glide.with(this).load(deviceBean.getIcon()).apply(options).into(ivImage);
            nicknameEt.setText(deviceBean.getNickname());
            if (!TextUtils.isEmpty(deviceBean.getBirthday())) {
                // The birthday is stored as a string of seconds. Multiplying by 1000L widens to
                // long first, so "1262304000" becomes 1262304000000 ms without int overflow; a
                // non-numeric string throws NumberFormatException here.
                Integer birthday = Integer.valueOf(deviceBean.getBirthday());//单位是秒
                birthdayTime = birthday * 1000L;
                String date = DateTimeUtils.formatMillisWithPattern(birthdayTime, "yyyy年MM月dd日");
                birthdayTv.setText(date);
            }
            // Any sex value other than 1 shows as 女 and stores 2, so selectSex is never -1 once a
            // device bean is loaded.
            if (deviceBean.getSex() == 1) {
                sexTv.setText("男");
                selectSex = 1;
            } else {
                sexTv.setText("女");
                selectSex = 2;
            }
            // A deposit flag of 1 takes priority, so the label shows 脱管 whatever isOnline returns.
            if (AppSession.getInstance().getDeviceBean().getOpenDeposit() == 1) {
                onlineTv.setText("脱管");
            } else {
                boolean online = deviceBean.isOnline();
                if (online) {
                    onlineTv.setText("在线");
                } else {
                    onlineTv.setText("离线");
                }
            }
            // As with sex, any relation other than 1 falls into the 妈妈 branch with value 2.
            if (deviceBean.getRelation() == 1) {
                relationTv.setText("爸爸");
                selectRelationship = 1;
            } else {
                relationTv.setText("妈妈");
                selectRelationship = 2;
            }
            if (!TextUtils.isEmpty(deviceBean.getModel())) {
                modelTv.setText(deviceBean.getModel());
            }
        }
        // The random password comes from the cached WeBean; with none cached the label keeps its
        // layout text.
        WeBean weInfo = AppSession.getInstance().getWeInfo();
        if (weInfo != null) {
            passTv.setText(weInfo.getRandPwd());
        }
        //获取权限列表
        fetchPermissions();
    }

    @Override
    public void initListener() {
        unbindTv.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        relationLayout.setOnClickListener(this);
        // The title bar's right text serves as the save button.
        titleBar.setRightTextOnClickListener(v -> {
            saveProfile();
        });
        refreshTv.setOnClickListener(v -> {
            // Allows one refresh per 60,000 ms: a tap 30 s after the last accepted one only shows
            // a toast and leaves refreshtime unchanged.
            if (System.currentTimeMillis() - refreshtime < 60 * 1000) {
                ToastUtils.show("请一分钟后在操作");
                return;
            }
            // The time is recorded before the request is made, so a failed refresh still blocks
            // another try for a minute.
            refreshtime = System.currentTimeMillis();
            refreshPassword();
        });
        jurisdictionLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChildPermissionActivity.class);
            startActivity(intent);
        });

        ivImage.setOnClickListener(v -> {
            UserBean.DidBean deviceBean = AppSession.getInstance().getDeviceBean();
            // Opens the viewer on the stored icon URL, or on the name "home_child_default" when
            // there is no device or no icon.
            if (deviceBean != null&&!TextUtils.isEmpty(deviceBean.getIcon())){
                ImageActivity.Launcher.start(this, deviceBean.getIcon(),0);
            }else {
                ImageActivity.Launcher.start(this, "home_child_default",0);
            }
        });

        ivIcon.setOnClickListener(v -> {
            // The selector's cache directory is cleared first, then a single image is chosen with
            // a fixed 100:100 crop (free-style crop and frame dragging off) and compression on;
            // the result comes back to onActivityResult.
            PictureFileUtils.deleteAllCacheDirFile(ChildDeviceActivity.this);
            PictureSelector.create(ChildDeviceActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineFactory.create())
                    .isWeChatStyle(true)
                    .imageFormat(".png")
                    .selectionMode(PictureConfig.SINGLE)
                    .isSingleDirectReturn(true)
                    .isWeChatStyle(true)
                    .isEnableCrop(true)
                    .isDragFrame(false)
                    .withAspectRatio(100,100)
                    .isCompress(true)
                    .minimumCompressSize(1024)
                    .freeStyleCropEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        });
    }

    /**
     * 获取权限列表
     */
    private void fetchPermissions() {
        try {
            // With no device id there is nothing to query, so no request is made and the label and
            // specialRom keep their current values.
            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                return;
            }
            // Each request in this class builds a JSONObject and sends its string form through
            // DataCodec.encodeData; this one carries the token and device id.
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getPermissionList(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<List<PermissionBean>>>(this) {
                @Override
                public void onNext(ResultBean<List<PermissionBean>> listResultBean) {

                    // Only code 0 updates state; other codes leave the label and the session's
                    // permission list unchanged.
                    if (listResultBean.getCode() == 0) {
                        permissions = listResultBean.getData();
                        AppSession.getInstance().setPermissions(permissions);
                        // Each closed entry (isOpen 0) overwrites the label: ids 5, 102 or 9 give
                        // yellow "查看权限!", any other id red "权限异常!". So the last closed entry in
                        // list order decides the text, and a list with every entry open leaves the
                        // label alone.
                        for (int j = 0; j < permissions.size(); j++) {
                            int id = permissions.get(j).getId();
                            int isOpen = permissions.get(j).getIsOpen();
                            if (isOpen == 0) {
                                if (id == 5 || id == 102 || id == 9) {
                                    jurisdictionTv.setText("查看权限!");
                                    jurisdictionTv.setTextColor(Color.parseColor("#FFCF39"));
                                } else {
                                    jurisdictionTv.setText("权限异常!");
                                    jurisdictionTv.setTextColor(Color.parseColor("#FF3042"));
                                }
                            } else {
                                if (id == 4) {
                                    // For open id 4 the ROM checks run; one family counts only
                                    // below API level 28, and the two manufacturer names are
                                    // matched case-insensitively.
                                    boolean brandHuawei = RomUtils.isHuawei() && Build.VERSION.SDK_INT < 28;
                                    boolean brandXiaomi = RomUtils.isXiaomi();
                                    boolean brandOPPO = RomUtils.isOppo();
                                    boolean brandVivo = RomUtils.isVivo();
                                    boolean brandHmd = DeviceUtils.getManufacturer().equalsIgnoreCase("HMD Global");
                                    boolean brandNokia = DeviceUtils.getManufacturer().equalsIgnoreCase("Nokia");
                                    if (brandHuawei || brandXiaomi || brandOPPO || brandVivo || brandHmd || brandNokia) {
                                        specialRom = true;
                                    }

                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新密码
     */
    private void refreshPassword() {
        try {
            // The dialog is local and captured by the callback; because it cannot be cancelled,
            // only the callback's dismiss calls close it.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("正在刷新");
            progressDialog.setCancelable(false);
            progressDialog.show();
            JSONObject object = new JSONObject();
            // Unlike the other requests, the body holds only the token and no device id.
            object.put("token", TokenStore.getInstance(this).getToken());
            ApiRequests.getPassInfo(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<PassBean>>(this) {
                @Override
                public void onNext(ResultBean<PassBean> passResultBean) {
                    super.onNext(passResultBean);
                    if (passResultBean.getCode() == 0) {
                        // The new password is written to the session (when it holds user info) as
                        // well as the view, so it survives reopening this screen.
                        WeBean weInfo = AppSession.getInstance().getWeInfo();
                        if (weInfo != null) {
                            // The new password goes into the cached WeBean only if one exists; the
                            // label is updated in either case.
                            weInfo.setRandPwd(passResultBean.getData().getRandPwd());
                        }
                        passTv.setText(passResultBean.getData().getRandPwd());
                    } else {
                        ToastUtils.show(passResultBean.getMessage());
                    }
                    // The non-cancelable dialog is dismissed for both success and error codes once
                    // a response arrives, and in onError when the request fails.
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑设备
     */
    private void showUnbindDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_child_unbind, null);
        EditText contentEt = view.findViewById(R.id.tv_content);
        TextView leftTv = view.findViewById(R.id.tv_left);
        TextView rigthTv = view.findViewById(R.id.tv_rigth);
        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        params.width = d.widthPixels * 3 / 4;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        leftTv.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
        rigthTv.setOnClickListener(view1 -> {
            String password = contentEt.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show("密码不能为空");
                return;
            }
            unbindDevice();
            dialog.dismiss();
        });
        dialog.show();
    }

    //解绑设备
    private void unbindDevice() {
        try {
            // Sends token and device id. On code 0 the stored device id is cleared, an Event with
            // code 1004 and specialRom is posted to EventBus, and the screen closes; other codes
            // only show the server message.
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            ApiRequests.getBannerState(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        ToastUtils.show("解绑成功");
                        DidManager.clearDid(ChildDeviceActivity.this);
                        // specialRom is still false here if the permission response has not
                        // arrived yet or had no matching id-4 entry.
                        EventBus.getDefault().post(new Event(1004, specialRom));
                        ChildDeviceActivity.this.finish();
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存修改的信息
     */
    private void saveProfile() {
        try {
            // Saving needs a bound device; without the session bean nothing is sent.
            UserBean.DidBean deviceBean = AppSession.getInstance().getDeviceBean();
            if (deviceBean == null) {
                ToastUtils.show("请先绑定孩子端");
                return;
            }
            String newNickName = nicknameEt.getText().toString();
            // Nothing is sent when all four values match the session bean. The birthday is
            // compared as seconds text: 1262304000000 ms becomes "1262304000". With no birthday, 0
            // gives "0", which does not equal an empty or null stored value, so that case counts
            // as a change.
            if (TextUtils.equals(newNickName, deviceBean.getNickname()) && TextUtils.equals(birthdayTime / 1000 + "", deviceBean.getBirthday())
                    && selectSex == deviceBean.getSex() && selectRelationship == deviceBean.getRelation()) {
                ToastUtils.show("数据未改变");
                return;
            }
            JSONObject object = new JSONObject();
            object.put("token", TokenStore.getInstance(this).getToken());
            object.put("did", AppSession.getInstance().getDeviceId());
            // An empty nickname, a zero birthday and an unselected (-1) sex or relation are left
            // out of the body rather than sent as blanks.
            if (!TextUtils.isEmpty(newNickName)) {
                object.put("nickname", newNickName);
            }
            if (birthdayTime != 0) {
                object.put("birthday", birthdayTime / 1000);
            }
            if (selectSex != -1) {
                object.put("sex", selectSex);
            }
            if (selectRelationship != -1) {
                object.put("relation", selectRelationship);
            }
            ApiRequests.getCouponList(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    // On success only a toast is shown; the session device bean keeps its old
                    // values, so later comparisons still use them.
                    if (resultBean.getCode() == 0) {
                        ToastUtils.show("保存成功");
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
     * @Description:选择与孩子关系
     */
    public void showRelationPicker() {
        View relationView = LayoutInflater.from(this).inflate(R.layout.dialog_child_relation, null);
        WheelPicker relationPicker = relationView.findViewById(R.id.wp);
        TextView relationYes = relationView.findViewById(R.id.tv_yes);
        // picked starts as the wheel's current item text; a one-element array lets the lambdas
        // below replace it.
        String currentRelation = (String) relationPicker.getData().get(relationPicker.getCurrentItemPosition());
        String[] picked = {currentRelation};
        // Opening the dialog sets the value to 1 whatever item the wheel starts on; only a wheel
        // change or a cancel alters it after this.
        selectRelationship = 1;
        //关系 爸爸 妈妈
        relationPicker.setOnItemSelectedListener((picker, data, position) -> {
            picked[0] = (String) data;
            if (TextUtils.equals("爸爸", picked[0])) {
                selectRelationship = 1;
            } else {
                selectRelationship = 2;
            }
        });
        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(relationView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        params.width = d.widthPixels;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Cancelling (back key or outside tap) sets -1, so saveProfile then leaves relation out;
        // dismiss from the confirm button does not fire this listener.
        dialog.setOnCancelListener(dialog1 -> {
            selectRelationship = -1;
        });
        relationYes.setOnClickListener(view -> {
            // Confirm only copies the text to the label; the numeric value was already set by the
            // wheel listener.
            relationTv.setText(picked[0]);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Same flow as showRelationPicker, for sex: opening sets selectSex to 1, a wheel change maps
     * "男" to 1 and any other item to 2, cancel sets -1, and confirm copies the picked text to
     * sexTv.
     */
    public void showSexPicker() {
        View sexView = LayoutInflater.from(this).inflate(R.layout.dialog_child_sex, null);
        WheelPicker sexPicker = sexView.findViewById(R.id.wp);
        TextView sexYes = sexView.findViewById(R.id.tv_yes);
        String curSex = (String) sexPicker.getData().get(sexPicker.getCurrentItemPosition());
        String[] picked = {curSex};
        selectSex = 1;
        sexPicker.setOnItemSelectedListener((picker, data, position) -> {
            picked[0] = (String) data;
            if (TextUtils.equals("男", picked[0])) {
                selectSex = 1;
            } else {
                selectSex = 2;
            }
        });
        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(sexView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        params.width = d.widthPixels;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        dialog.setOnCancelListener(dialog1 -> {
            selectSex = -1;
        });
        sexYes.setOnClickListener(view -> {
            sexTv.setText(picked[0]);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Opens three linked wheels preset from birthdayTime or today, keeps the chosen parts in
     * pickedYear, pickedMonth and pickedDay, and on confirm turns them back into birthdayTime
     * millis.
     */
    public void showBirthdayPicker() {
        // With no birthday set, birthdayTime is 0 and the wheels open on today. The "yyyy-MM-dd"
        // pattern always splits into exactly three numeric parts.
        String[] date = birthdayTime == 0 ? null : DateTimeUtils.formatMillisWithPattern(birthdayTime, "yyyy-MM-dd").split("-");
        View birthdayView = LayoutInflater.from(this).inflate(R.layout.dialog_child_device, null);
        WheelYearPicker yearPicker = birthdayView.findViewById(R.id.year);
        WheelMonthPicker monthPicker = birthdayView.findViewById(R.id.month);
        WheelDayPicker dayPicker = birthdayView.findViewById(R.id.day);
        TextView btnYes = birthdayView.findViewById(R.id.tv_yes);
        {
            if (date != null) {
                pickedYear = Integer.parseInt(date[0]);
                pickedMonth = Integer.parseInt(date[1]);
                pickedDay = Integer.parseInt(date[2]);
            } else {
                pickedYear = yearPicker.getCurrentYear();
                pickedMonth = monthPicker.getCurrentMonth();
                pickedDay = dayPicker.getCurrentDay();
            }
            // Positions are offsets from the first item: the year wheel counts from 2000, so 2012
            // gives position 12; month and day count from 1, so May gives position 4.
            yearPicker.setSelectedItemPosition(pickedYear - 2000, false);
            monthPicker.setSelectedItemPosition(pickedMonth - 1, false);
            dayPicker.setSelectedItemPosition(pickedDay - 1, false);
        }
        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(birthdayView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        params.width = d.widthPixels;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        yearPicker.setOnItemSelectedListener((picker, data, position) -> {
            String year = (String) data;
            // The item's last character is dropped before parsing, so only the leading digits are
            // read.
            pickedYear = Integer.valueOf(year.substring(0, year.length() - 1));
            // The new year (or month, below) is passed to the day wheel; pickedDay changes only
            // when the day wheel itself reports a selection.
            dayPicker.setYear(pickedYear);
        });

        monthPicker.setOnItemSelectedListener((picker, data, position) -> {
            String month = (String) data;
            pickedMonth = Integer.valueOf(month.substring(0, month.length() - 1));
            dayPicker.setMonth(pickedMonth);
        });

        dayPicker.setOnItemSelectedListener((picker, data, position) -> {
            String day = (String) data;
            pickedDay = Integer.valueOf(day.substring(0, day.length() - 1));
        });

        btnYes.setOnClickListener(view -> {
            // Only confirm writes birthdayTime; a cancel leaves the previous value, unlike the sex
            // and relation pickers, which set -1.
            birthdayTime = DateTimeUtils.buildDateMillis(pickedYear, pickedMonth, pickedDay);
            birthdayTv.setText(pickedYear + "年" + pickedMonth + "月" + pickedDay + "日");
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CHOOSE_REQUEST is handled; other request codes pass through with just the super
        // call.
        switch (requestCode) {
            // 图片选择
            case PictureConfig.CHOOSE_REQUEST:
                // Both pickers ask for PictureConfig.CHOOSE_REQUEST, so picked images arrive in
                // this case. Crop is on, so the cropped file path is uploaded, and only the first
                // item is used.
                List<LocalMedia> selectListPic = PictureSelector.obtainMultipleResult(data);

                if (selectListPic.size() > 0) {
                    uploadAvatar(selectListPic.get(0).getCutPath());
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_unbind:
                // The unbind button asks for confirmation through DialogHelper's two-button
                // dialog; only the right button (确定) calls unbindDevice, while the left-button and
                // cancel callbacks do nothing.
                DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        unbindDevice();
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                DialogHelper.showDoubleButtonDialog(this, "您将于孩子解除绑定", "您确定和孩子解除绑定吗？", "取消", "确定", callback);
                break;
            case R.id.rl_birthday:
                //选择生日
                showBirthdayPicker();
                break;
            case R.id.rl_sex:
                //选择性别
                showSexPicker();
                break;
            case R.id.rl_relationship:
                //选择与孩子关系
                showRelationPicker();
                break;

            case R.id.rl_icon:
                PictureFileUtils.deleteAllCacheDirFile(ChildDeviceActivity.this);
                PictureSelector.create(ChildDeviceActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(ImageEngineFactory.create())
                        .isWeChatStyle(true)
                        .imageFormat(".png")
                        .selectionMode(PictureConfig.SINGLE)
                        .isSingleDirectReturn(true)
                        .isWeChatStyle(true)
                        .isEnableCrop(true)
                        .isCompress(true)
                        .minimumCompressSize(1024)
                        .freeStyleCropEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            default:
                break;
        }
    }

    private void uploadAvatar(final String picPath) {

        // picPath is the crop output path; a missing or zero-length file stops here with a failure
        // toast before loading is shown or any request is made.
        final File file = new File(picPath);
        if (!file.exists() || file.length() == 0) {
            runOnUiThread(() -> ToastUtils.show("操作失败"));
            return;
        }

        // The task id is the device id with "#4" appended, so a device id "abc" gives "abc#4"; the
        // body also carries type 4 and the local file name.
        final String taskId = AppSession.getInstance().getDeviceId() + "#4";
        // hideLoading is called in the upload completion handler and when the token response has a
        // non-zero code.
        showLoading();
        try {
            JSONObject object = new JSONObject();
            object.put("taskid", taskId);
            object.put("did", AppSession.getInstance().getDeviceId());
            object.put("filename", file.getName());
            object.put("type", 4);

            ApiRequests.getQiniuToken(DataCodec.encodeData(object.toString()), new CustomObserver<ResultBean<QiniuTokenBean>>(this) {
                @Override
                public void onNext(ResultBean<QiniuTokenBean> resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        final QiniuTokenBean dataBean = resultBean.getData();
                        // The server-issued namekey and upToken decide the storage key and
                        // authorization; the handler runs once the upload completes, and only an
                        // OK info updates the image and session.
                        qiniuUploader.put(file, dataBean.getNamekey(), dataBean.getUpToken(),
                                (key, info, response) -> {
                                    ChildDeviceActivity.this.hideLoading();
                                    if (!info.isOK()) {
                                        ToastUtils.show("操作失败");
                                        return;
                                    }
                                    // The view and the session bean are pointed at the local file
                                    // URI rather than a remote URL, so the image viewer and this
                                    // screen load the cropped file from disk.
                                    String finalPath = "file://" + picPath;
                                    RequestOptions options = new RequestOptions()
                                                                           .centerCrop();
                                    Glide.with(ChildDeviceActivity.this).load(finalPath).apply(options).into(ivImage);
                                    AppSession.getInstance().getDeviceBean().setIcon(finalPath);
                                    ToastUtils.show("设置头像成功");
                                }, new UploadOptions(null, "test-type", true, null, null));
                    } else {
                        ChildDeviceActivity.this.hideLoading();
                        ToastUtils.show(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
