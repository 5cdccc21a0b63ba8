/*
 * Collects a child's nickname, birthday, sex and avatar, then submits the profile for the device
 * id passed in the intent. Listeners set in initListener drive everything. Tapping the avatar
 * opens a single-image picker with square crop and compression; its result reaches
 * onActivityResult, which calls uploadAvatar. uploadAvatar first asks the server for an upload
 * token, then puts the cropped file with the shared UploadManager. The birthday row opens a bottom
 * dialog of year, month and day wheels whose confirm button stores the birthday. submitProfile
 * checks the fields, posts them, and on success restarts MainActivity as a fresh task; the title
 * bar's right text does the same without saving.
 */
package com.priberio.lxwparent.view.home;

import android.app.Dialog;
import android.content.Intent;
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
import com.priberio.lxwparent.model.QiniuTokenBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.view.MainActivity;
import com.priberio.lxwparent.views.TitleBar;
import com.priberio.lxwparent.wheelpicker.widgets.WheelDayPicker;
import com.priberio.lxwparent.wheelpicker.widgets.WheelMonthPicker;
import com.priberio.lxwparent.wheelpicker.widgets.WheelYearPicker;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.user.UploadHosts;
import app.util2.DataCodec;
import app.util2.DateTimeUtils;
import app.util2.ImageEngineFactory;
import app.util2.ToastUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善孩子档案
 */
public class ChildActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView birthdayView;
    private View boyView;
    private View girlView;
    private TextView saveView;
    private EditText nickEdit;
    private TitleBar titleBar;
    /**
     * Set only by the picker dialog's confirm button. submitProfile treats 0 as not yet picked.
     */
    private long birthday;
    /**
     * 1 for boy, 2 for girl; written only by updateSexSelection.
     */
    private int sex = 1;
    private int defaultCode = 110;
    /**
     * Created once in initView with the shared upload configuration and reused for every avatar
     * upload.
     */
    private UploadManager uploader;
    private int year, month, day;
    /**
     * Device id from the intent. submitProfile sends this value, while uploadAvatar uses the
     * session's device id.
     */
    private String did;

    @Override
    public void initView() {
        titleBar = findViewById(R.id.toggle);
        avatarView = findViewById(R.id.icon);
        nickEdit = findViewById(R.id.et_nick);
        birthdayView = findViewById(R.id.date);
        boyView = findViewById(R.id.boy);
        girlView = findViewById(R.id.girl);
        saveView = findViewById(R.id.tv_save);
        uploader = new UploadManager(UploadHosts.configuration());
    }

    @Override
    public void initListener() {
        avatarView.setOnClickListener(v -> {
            // 清空图片缓存，包括裁剪、压缩后的图片
            PictureFileUtils.deleteAllCacheDirFile(this);
            // Single selection with direct return sends the picked, 1:1-cropped and compressed
            // image back to onActivityResult under CHOOSE_REQUEST.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineFactory.create())
                    .isWeChatStyle(true)
                    .imageFormat(".png")// 拍照保存图片格式后缀
                    .selectionMode(PictureConfig.SINGLE)
                    .isSingleDirectReturn(true)
                    .isWeChatStyle(true)
                    .isEnableCrop(true)// 是否裁剪
                    .isDragFrame(false)
                    .withAspectRatio(100, 100)// 裁剪比例
                    .isCompress(true)// 是否压缩
                    .minimumCompressSize(1024)// 小于多少kb的图片不压缩
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        });

        birthdayView.setOnClickListener(v -> {
            showDatePicker();
        });

        saveView.setOnClickListener(v -> {
            submitProfile();
        });
        boyView.setOnClickListener(v -> updateSexSelection(true));
        girlView.setOnClickListener(v -> updateSexSelection(false));
        titleBar.setRightTextOnClickListener(view -> {
            Intent intent = new Intent(ChildActivity.this, MainActivity.class);
            // These flags clear the current task, so MainActivity becomes its only activity and
            // back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    @Override
    public void initData() {
        did = getIntent().getStringExtra("did");
        // Boy is preselected, matching the field's initial value of 1.
        updateSexSelection(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_child;
    }

    public void showDatePicker() {
        View picker = LayoutInflater.from(this).inflate(R.layout.dialog_child_date, null);
        WheelYearPicker year_wheel = picker.findViewById(R.id.year);
        WheelMonthPicker month_wheel = picker.findViewById(R.id.month);
        WheelDayPicker day_wheel = picker.findViewById(R.id.day);
        TextView saveData = picker.findViewById(R.id.tv_yes);
        //显示默认年月日
        year = year_wheel.getCurrentYear();
        month = month_wheel.getCurrentMonth();
        day = day_wheel.getCurrentDay();
        //设置弹框
        Dialog delDialog = new Dialog(ChildActivity.this, R.style.IsDelDialog);
        delDialog.setContentView(picker);
        Window dialogWindow = delDialog.getWindow();
        DisplayMetrics d = getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Stretching the dialog to the screen width and anchoring it at the bottom makes it sit as
        // a bottom sheet.
        p.width = d.widthPixels;
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
        //滑动事件
        year_wheel.setOnItemSelectedListener((picker1, data, position) -> {
            String y = (String) data;
            // The wheel item is cast to String and its last character dropped before parsing, so
            // an item like "12x" gives 12. Text that is not a number after that throws
            // NumberFormatException.
            y = y.substring(0, y.length() - 1);
            year = Integer.valueOf(y);
            // Passes each newly chosen year and month on to the day wheel.
            day_wheel.setYear(year);
        });
        month_wheel.setOnItemSelectedListener((picker1, data, position) -> {
            String m = (String) data;
            m = m.substring(0, m.length() - 1);
            month = Integer.valueOf(m);
            day_wheel.setMonth(month);
        });
        day_wheel.setOnItemSelectedListener((picker1, data, position) -> {
            String d1 = (String) data;
            d1 = d1.substring(0, d1.length() - 1);
            day = Integer.valueOf(d1);
        });
        //保存事件
        saveData.setOnClickListener(v -> {
            // Uses the three fields as they stand, so confirming without scrolling keeps the
            // wheels' initial values.
            birthday = DateTimeUtils.buildDateMillis(year, month, day);
            birthdayView.setText(year + "年" + month + "月" + day + "日");
            // The save button is enabled only after a birthday has been confirmed here.
            saveView.setEnabled(true);
            delDialog.dismiss();
        });
        //显示
        delDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // Only the first selected item is used, and its cut path, the cropped file, is
                // what gets uploaded.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(0);
                    uploadAvatar(media.getCutPath());
                }
                break;
        }
    }

    private void updateSexSelection(boolean sexBoy) {
        if (sexBoy) {
            boyView.setSelected(true);
            girlView.setSelected(false);
            sex = 1;
        } else {
            boyView.setSelected(false);
            girlView.setSelected(true);
            sex = 2;
        }
    }

    private void uploadAvatar(String path) {
        File file = new File(path);
        // A missing or empty file stops here with a toast and no request.
        if (file.exists() && file.length() != 0) {
            // The task id is the session device id followed by "#4", and type 4 is sent alongside
            // it.
            String taskid = AppSession.getInstance().getDeviceId() + "#4";
            // The loading indicator is hidden either in the upload callback or in the token
            // response's failure branch.
            showLoading();
            try {
                JSONObject data = new JSONObject();
                data.put("taskid", taskid);
                data.put("did", AppSession.getInstance().getDeviceId());
                data.put("filename", file.getName());
                data.put("type", 4);
                ApiRequests.getQiniuToken(DataCodec.encodeData(data.toString()), new CustomObserver<ResultBean<QiniuTokenBean>>(ChildActivity.this) {
                    @Override
                    public void onNext(ResultBean<QiniuTokenBean> resultBean) {
                        super.onNext(resultBean);
                        if (resultBean.getCode() == 0) {
                            QiniuTokenBean bean = resultBean.getData();
                            // Uploads using the key and token returned by the server. Once it
                            // succeeds, the session's device icon is set to a local file URI, not
                            // the uploaded key.
                            uploader.put(file, bean.getNamekey(), bean.getUpToken(), (key, info, response) -> {
                                hideLoading();
                                if (!info.isOK()) {
                                    ToastUtils.show("设置头像失败");
                                    return;
                                }
                                String avatarKey = "file://" + path;
                                Glide.with(ChildActivity.this)
                                        .load(avatarKey)
                                        .centerCrop()
                                        .into(avatarView);
                                //更新设备头像
                                AppSession.getInstance().getDeviceBean().setIcon(avatarKey);
                                ToastUtils.show("设置头像成功");
                            }, new UploadOptions(null, "test-type", true, null, null));
                        } else {
                            hideLoading();
                            ToastUtils.show(resultBean.getMessage());
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(() -> ToastUtils.show("操作失败"));
        }
    }

    private void submitProfile() {
        try {
            // The nickname must be non-empty and a birthday must have been confirmed. Each failure
            // shows a toast and sends nothing.
            if (TextUtils.isEmpty(nickEdit.getText().toString())) {
                ToastUtils.show("昵称不能为空");
                return;
            }
            if (birthday == 0) {
                ToastUtils.show("生日不能为空");
                return;
            }
            JSONObject child = new JSONObject();
            child.put("token", TokenStore.getInstance(this).getToken());
            child.put("did", did);
            child.put("nickname", nickEdit.getText().toString());
            // The birthday is divided by 1000 before sending; for example, 5000 becomes 5.
            child.put("birthday", birthday / 1000);
            child.put("sex", sex);
            // The profile is posted through getCouponList. Code 0 restarts MainActivity as a fresh
            // task; any other code shows the server message.
            ApiRequests.getCouponList(DataCodec.encodeData(child.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    if (resultBean.getCode() == 0) {
                        Intent intent = new Intent(ChildActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
