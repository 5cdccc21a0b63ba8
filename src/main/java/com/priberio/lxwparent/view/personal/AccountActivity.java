/*
 * Shows the signed-in account's settings and sends each row tap to the screen for that task:
 * password, phone binding, WeChat binding, gesture lock or logout. initView finds the views and
 * registers with EventBus, and initData and initListener both use the fields it fills, so it must
 * run first. initData fills the rows once from AppSession's user info. After that, EventBus events
 * 1008 and 1009 refresh the phone and WeChat rows, and onDestroy unregisters. Logout clears the
 * stored token, saved credentials and the device id, then opens LoginActivity and finishes this
 * screen.
 */
package com.priberio.lxwparent.view.personal;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.GestureModel;
import com.priberio.lxwparent.model.WXUserInfo;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.view.login.LoginActivity;
import com.priberio.lxwparent.view.login.ResetPasswordActivity;
import com.priberio.lxwparent.view.login.SetPasswordActivity;
import com.priberio.lxwparent.view.setting.GestureLockActivity;
import com.priberio.lxwparent.view.setting.SecurityCodeActivity;
import com.priberio.lxwparent.view.setting.SetUpGestureActivity;
import com.priberio.lxwparent.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.message.PushAgent;

import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DidManager;
import app.util2.ToastUtils;
import app.util2.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each view field stays null until initView assigns it; the later callbacks assume it already
     * has.
     */
    public TextView usernameText;
    public TextView passwordText;
    public RelativeLayout editPassLayout;
    public View wxLayout;
    public TextView wxText;
    public TextView logoutText;
    public RelativeLayout bindPhoneLayout;
    public RelativeLayout gesturePasswordLayout;
    public TextView phoneText;
    public TextView showPhoneText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public void initView() {
        // Registration is undone in onDestroy, so events reach this screen only while it is alive.
        EventBus.getDefault().register(this);
        bindPhoneLayout = findViewById(R.id.rl_bind_phone);
        gesturePasswordLayout = findViewById(R.id.rl_gesture_password);
        editPassLayout = findViewById(R.id.rl_edit_pass);
        logoutText = findViewById(R.id.tv_logout);
        usernameText = findViewById(R.id.tv_username);
        wxLayout =  findViewById(R.id.rl_wx);
        wxText = findViewById(R.id.tv_wx);
        phoneText = findViewById(R.id.tv_phone);
        passwordText = findViewById(R.id.tv_password);
        showPhoneText = findViewById(R.id.tv_show_phone);
    }

    @Override
    public void initData() {
        // When the session has no user info, every row keeps its layout text; onClick then ignores
        // every tap except logout.
        WeBean weBean = AppSession.getInstance().getWeInfo();
        if (weBean != null) {
            usernameText.setText(weBean.getUid());
            // hasPwd 0 labels the row "Set password"; any other value labels it "Change password".
            // onClick reads the same flag to pick ResetPasswordActivity or EditPassActivity.
            if (weBean.getHasPwd() == 0) {
                passwordText.setText("设置密码");
            } else {
                passwordText.setText("修改密码");
            }

            if (weBean.getIsBindPhone() == 1) {
                phoneText.setText(weBean.getPhone());
                showPhoneText.setText("手机号");
            } else {
                phoneText.setText("未绑定");
                showPhoneText.setText("绑定手机号");
            }
            // An empty openid means WeChat is not bound. Otherwise the WeChat nickname is shown,
            // or the account nickname when the WeChat nickname is empty. For example, wxNickname
            // "" and nickname "Lily" shows "Lily".
            if (TextUtils.isEmpty(weBean.getOpenid())) {
                wxText.setText("未绑定");
            } else {
                wxText.setText(TextUtils.isEmpty(weBean.getWxNickname()) ?  weBean.getNickname() :  weBean.getWxNickname());
            }
            // regType 1 hides the password and WeChat rows. The phone and gesture rows stay
            // visible.
            if (weBean.getRegType() == 1) {
                editPassLayout.setVisibility(View.GONE);
                wxLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initListener() {
        editPassLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        gesturePasswordLayout.setOnClickListener(this);
        // The password text and the phone label get listeners of their own, and onClick handles
        // them exactly like their rows.
        passwordText.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        showPhoneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without user info (see initData) only logout works; the other rows read the account's state.
        if (AppSession.getInstance().getWeInfo() == null && v.getId() != R.id.tv_logout) {
            return;
        }
        switch(v.getId()) {
            case R.id.rl_edit_pass:
            case R.id.tv_password:
                // Reads the live session, so a password set since initData changes the route even
                // though the label may be stale.
                if (AppSession.getInstance().getWeInfo().getHasPwd() == 0) {
                    ResetPasswordActivity.Companion.start(this, true, null, null);
                } else {
                    startActivity(new Intent(this, EditPassActivity.class));
                }
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            case R.id.rl_wx:
                if (TextUtils.isEmpty(AppSession.getInstance().getWeInfo().getOpenid())) {
                    sendWechatAuth();
                } else {
                    ToastUtils.show("已经绑定微信");
                }
                break;
            case R.id.rl_gesture_password:
                GestureModel model = null;
                // The gesture settings are cached as JSON under the key "turnOn". With no cached
                // text the model stays null, and the else branch below skips the gesture checks.
                String jsonModel = PrefsUtils.getJsonCache(this, "turnOn");
                if (!TextUtils.isEmpty(jsonModel)) {
                    model = new Gson().fromJson(jsonModel, GestureModel.class);
                }
                if (model != null) {
                    // The phone check runs first, so an account without a bound phone always goes
                    // to SetPasswordActivity as TYPE_BIND_PHONE_SECURITY, even when a gesture model is cached.
                    // After that the order is: no safe password, then no gesture password, then
                    // the lock screen.
                    if (AppSession.getInstance().getWeInfo().getIsBindPhone() != 1) {
                        SetPasswordActivity.Companion.start(this, SetPasswordActivity.TYPE_BIND_PHONE_SECURITY, "");
                    } else if (TextUtils.isEmpty(model.getSafePwd())) {
                        SecurityCodeActivity.Companion.start(this);
                    } else if (TextUtils.isEmpty(model.getGesturePwd())) {
                        SetUpGestureActivity.Launcher.launch(this, "", false);
                    } else {
                        GestureLockActivity.Companion.start(this, model.getTurnOn(), (model.getGesturePwd()));
                    }
                } else {
                    // With nothing cached, the only choices are binding a phone first or setting
                    // the safe code.
                    if (AppSession.getInstance().getWeInfo().getIsBindPhone() != 1) {
                        SetPasswordActivity.Companion.start(this, SetPasswordActivity.TYPE_BIND_PHONE_SECURITY, "");
                    } else {
                        SecurityCodeActivity.Companion.start(this);
                    }
                }
                break;
            case R.id.rl_bind_phone:
            case R.id.tv_show_phone:
                // TYPE_BIND_PHONE binds a phone when none is bound. TYPE_MODIFY_PHONE is used when one already is.
                if (AppSession.getInstance().getWeInfo().getIsBindPhone() != 1) {
                    SetPasswordActivity.Companion.start(this, SetPasswordActivity.TYPE_BIND_PHONE, "");
                } else {
                    SetPasswordActivity.Companion.start(this, SetPasswordActivity.TYPE_MODIFY_PHONE, "");
                }
                break;
        }
    }

    private void showLogoutDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_logout_account, null);

        View tvLeft = dialogView.findViewById(R.id.tv_left);
        View tvRight = dialogView.findViewById(R.id.tv_rigth);
        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //宽度设置为屏幕的相应比例
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The left button only closes the dialog. The right button below does the whole logout.
        tvLeft.setOnClickListener(v -> dialog.dismiss());
        tvRight.setOnClickListener(v -> {
            // This replaces the push alias, so pushes addressed to the old alias no longer reach
            // this device.
            PushAgent.getInstance(this).setAlias("null", "null_type", null);
            TokenStore.getInstance(this).clearToken();
            PrefsUtils.putString(this, "username", "");
            PrefsUtils.putString(this, "password", "");
            PrefsUtils.putInt(this, "logintype", 0);
            PrefsUtils.putString(this, "wx", "");
            DidManager.clearDid(this);
            // The dialog is dismissed before finish(). A dialog still showing when its activity
            // finishes leaks its window.
            dialog.dismiss();
            // Login opens with argument 0, and finish() removes this screen from the back stack.
            LoginActivity.Launcher.launch(AccountActivity.this, 0);
            finish();
        });
        dialog.show();
    }

    private void sendWechatAuth() {
        // This static flag is set before the request goes out, so WXEntryActivity handles the
        // reply as a bind and not as a login. The reply is handled outside this class, and this
        // screen updates only when event 1009 arrives.
        WXEntryActivity.requestType = WXEntryActivity.REQUEST_BIND;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        AppApplication.getWxApiDefault().sendReq(req);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery keeps the setText calls below on the UI thread, whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(Event event) {
        // Event 1008 redraws the phone rows from the session with the same rules as initData,
        // after a phone is bound or changed elsewhere.
        if (event.getCode() == 1008) {
            if (AppSession.getInstance().getWeInfo().getIsBindPhone() == 1) {
                phoneText.setText(AppSession.getInstance().getWeInfo().getPhone());
                showPhoneText.setText("手机号");
            } else {
                phoneText.setText("未绑定");
                showPhoneText.setText("绑定手机号");
            }
        } else if (event.getCode() == 1009) {
             // Event 1009 shows the WeChat nickname from the session. It also copies openid and
             // nickname into the user info so that later taps and checks see WeChat as bound.
             WXUserInfo wxUserInfo = AppSession.getInstance().getWxUserInfo();
             wxText.setText(wxUserInfo.getNickname());
             AppSession.getInstance().getWeInfo().setOpenid(wxUserInfo.getOpenid());
            AppSession.getInstance().getWeInfo().setNickname(wxUserInfo.getNickname());
        }
    }
}
