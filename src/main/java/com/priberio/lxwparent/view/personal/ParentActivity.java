/*
 * Lets the parent change their nickname and avatar, starting from the user info held in
 * AppSession. Saving a nickname posts the token and the new name as encoded JSON and finishes the
 * screen once the server accepts it. A new avatar goes through three steps: the picker returns a
 * cropped image to onActivityResult, uploadAvatar asks the server for an upload token, and
 * UploadManager sends the file under the key the server gives. After a successful upload, the
 * session's headimg and the avatar view both switch to the local file.
 */
package com.priberio.lxwparent.view.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.QiniuTokenBean;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.view.setting.ImageActivity;
import com.priberio.lxwparent.views.TitleBar;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import app.user.AppSession;
import app.user.TokenStore;
import app.user.UploadHosts;
import app.net.ApiRequests;
import app.util2.ToastUtils;
import app.util2.ImageEngineFactory;
import app.util2.DataCodec;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentActivity extends BaseActivity {

    public ImageView avatarView;
    public View iconButton, layoutIcon;
    public TextView saveButton;
    public EditText nicknameEdit;
    public TitleBar titleBar;
    /**
     * Built once in initView and reused for every avatar upload, so initView must run before any
     * upload.
     */
    public UploadManager uploader;
    public int defaultRequestCode = 110;

    @Override
    public int getLayoutId() {
        return R.layout.activity_parent;
    }

    @Override
    public void initView() {
        layoutIcon = findViewById(R.id.ll_icon);
        nicknameEdit = findViewById(R.id.et_parent);
        saveButton = findViewById(R.id.tv);
        avatarView = findViewById(R.id.iv_icon);
        titleBar = findViewById(R.id.title_bar);
        iconButton = findViewById(R.id.tv_icon);

        // Storage hosts come from UploadHosts.configuration(), shared by all uploads from this
        // screen.
        uploader = new UploadManager(UploadHosts.configuration());
    }

    // 加载用户信息
    @Override
    public void initData() {
        // Read from the session once, when the screen opens; later session changes do not refresh
        // these views until initData runs again.
        WeBean userInfo = AppSession.getInstance().getWeInfo();
        Glide.with(this)
                .load(userInfo.getHeadimg())
                .placeholder(R.mipmap.parent_icon2)
                .error(R.mipmap.parent_icon2)
                .centerCrop()
                .into(avatarView);
        nicknameEdit.setText(userInfo.getNickname());
    }

    @Override
    public void initListener() {
        // 返回键
        titleBar.setLeftOnClickListener(view -> onBackPressed());
        // 保存
        saveButton.setOnClickListener(view -> saveNickname());
        // 更改头像
        iconButton.setOnClickListener(view -> {
            // Clears the selector's cache files from earlier picks before the gallery opens, so
            // old crop or compress output does not pile up.
            PictureFileUtils.deleteAllCacheDirFile(ParentActivity.this);
            // Picks a single image, crops it to a fixed square ratio and compresses it. The result
            // arrives in onActivityResult under CHOOSE_REQUEST, which must match the check
            // there.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineFactory.create())
                    .isWeChatStyle(true)
                    .imageFormat(".png")
                    .selectionMode(PictureConfig.SINGLE)
                    .isSingleDirectReturn(true)
                    .isWeChatStyle(true)
                    .isEnableCrop(true)
                    .isDragFrame(false)
                    .withAspectRatio(100, 100)
                    .isCompress(true)
                    .minimumCompressSize(1024)
                    .freeStyleCropEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        });
        // 点击头像查看大图
        avatarView.setOnClickListener(v -> {
            String avatarUrl = AppSession.getInstance().getWeInfo().getHeadimg();
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageActivity.Launcher.start(ParentActivity.this, avatarUrl, 0L);
            } else {
                // With no avatar URL, the viewer gets the name "parent_icon2" instead, the same
                // image used as placeholder and error fallback in initData.
                ImageActivity.Launcher.start(ParentActivity.this, "parent_icon2", 0L);
            }
        });
    }

    // 修改昵称
    private void saveNickname() {
        try {
            String nickname = nicknameEdit.getText().toString();
            // An empty name puts an error on the field and sends nothing.
            if (TextUtils.isEmpty(nickname)) {
                nicknameEdit.setError("昵称不能为空");
                return;
            }
            WeBean userInfo = AppSession.getInstance().getWeInfo();
            // TextUtils.equals also treats two nulls as equal, so an unchanged name never reaches
            // the server.
            if (TextUtils.equals(userInfo.getNickname(), nickname)) {
                ToastUtils.show("昵称未修改");
                return;
            }
            // Disabled to block duplicate submits while the request is pending. onNext re-enables
            // it for both outcomes, onError after a failed request.
            saveButton.setEnabled(false);

            // The payload is plain JSON that DataCodec.encodeData turns into the form the request
            // takes; the other requests in these screens use the same pattern.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("nickname", nickname);
            ApiRequests.updateNickname(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean>(this) {

                @Override
                public void onNext(ResultBean resultBean) {
                    super.onNext(resultBean);
                    // Code 0 is success and closes the screen; any other code shows the server's
                    // message and keeps the screen open for another try.
                    if (resultBean.getCode() == 0) {
                        ToastUtils.show("昵称修改成功");
                        finish();
                    } else {
                        ToastUtils.show(resultBean.getMessage());
                    }
                    saveButton.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    saveButton.setEnabled(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled; the other arguments are passed straight to
        // super.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            // Selection is SINGLE, so the first entry is the whole result; an empty list uploads
            // nothing.
            if (list.size() > 0) {
                // getCutPath is the crop output, which exists because cropping is enabled in the
                // picker call.
                uploadAvatar(list.get(0).getCutPath());
            }
        }
    }

    private void uploadAvatar(String path) {
        final String did = AppSession.getInstance().getDeviceId();
        final File file = new File(path);
        // A missing or zero-length file stops here, before the loading indicator is shown, so
        // nothing needs hiding.
        if (!file.exists() || file.length() == 0) {
            runOnUiThread(() -> ToastUtils.show("操作失败"));
            return;
        }
        WeBean userInfo = AppSession.getInstance().getWeInfo();
        if (userInfo == null) {
            runOnUiThread(() -> ToastUtils.show("操作失败"));
            return;
        }
        // Hidden again in the upload completion handler or when the token request returns a
        // non-zero code.
        showLoading();
        try {
            // The task id is the username with "#7" appended, for example "u1" gives "u1#7", and
            // "type" carries the same 7.
            final String taskid = userInfo.getUsername() + "#7";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("taskid", taskid);
            jsonObject.put("did", did);
            jsonObject.put("filename", file.getName());
            jsonObject.put("type", 7);
            ApiRequests.getQiniuToken(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<QiniuTokenBean>>(ParentActivity.this) {
                @Override
                public void onNext(ResultBean<QiniuTokenBean> value) {
                    super.onNext(value);
                    if (value.getCode() == 0) {
                        // 获取七牛token成功
                        QiniuTokenBean qiniuTokenBean = value.getData();
                        // The server chooses both the storage key (getNamekey) and the upload
                        // token; the handler runs when the upload ends and first hides the loading
                        // indicator.
                        uploader.put(file, qiniuTokenBean.getNamekey(), qiniuTokenBean.getUpToken(), (key, info, response) -> {
                            ParentActivity.this.hideLoading();
                            if (!info.isOK()) {
                                ToastUtils.show("操作失败");
                                return;
                            }
                            // The session keeps the local file URI rather than a remote address,
                            // so the avatar viewer and the next initData show the file on this
                            // device.
                            AppSession.getInstance().getWeInfo().setHeadimg("file://" + path);
                            Glide.with(ParentActivity.this).load("file://" + path).centerCrop().into(avatarView);
                            ToastUtils.show("设置头像成功");
                        }, new UploadOptions(null, "test-type", true, null, null));
                    } else {
                        ParentActivity.this.hideLoading();
                        ToastUtils.show(value.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
