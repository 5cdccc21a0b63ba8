/*
 * Shows the state held by AppSession.getEyeCareState and flips it through a request. initData sets
 * the toggle and the matching tip text. A toggle click stops early when the info level is 0
 * (expire dialog), when the device has open deposit 1, or when it is offline; otherwise it sends
 * the opposite of the stored state. On code 0 the new state is stored and initData runs again.
 */
package com.priberio.lxwparent.view.setting;

import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.MyToggle;

import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DialogHelper;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class EyeActivity extends BaseActivity {
    public MyToggle toggle;
    public TextView tv_tip;

    @Override
    public int getLayoutId() {
        return R.layout.activity_eye;
    }

    @Override
    public void initView() {
        toggle = findViewById(R.id.toggle);
        tv_tip = findViewById(R.id.tv_tip);
    }

    @Override
    public void initData() {
        // 1 means on; any other value shows the toggle off with the eye1 tip.
        int eyeCareState = AppSession.getInstance().getEyeCareState();

        toggle.setChecked(eyeCareState == 1);

        if (toggle.isChecked()) {
            tv_tip.setText(getString(R.string.eye2));
        } else {
            tv_tip.setText(getString(R.string.eye1));
        }
    }

    @Override
    public void initListener() {
        toggle.setMyOnClickListener(() -> {
            try {
                if (AppSession.getInstance().getWeInfo().getLevel() == 0) {
                    DialogHelper.showExpireDialog(EyeActivity.this, "");

                    return;
                }

                int openDeposit = AppSession.getInstance().getDeviceBean().getOpenDeposit();

                if (openDeposit == 1) { // 脱管
                    ToastUtils.showToast("操作失败，孩子当前处于脱管状态");

                    return;
                }

                if (!AppSession.getInstance().getDeviceBean().isOnline()) {
                    ToastUtils.showToast("操作失败，孩子当前处于离线状态，请检查孩子设备网络是否正常");

                    return;
                }

                // The toggle stays disabled until onNext or onError runs, which blocks a second
                // request meanwhile.
                toggle.setEnabled(false);

                // The sent state is the opposite of the stored one: stored 1 sends 0, and any
                // other value sends 1.
                int state = 1;

                if (AppSession.getInstance().getEyeCareState() == 1) {
                    state = 0;
                }

                JSONObject jObj = new JSONObject();
                jObj.put("token",  TokenStore.getInstance(EyeActivity.this).getToken());

                jObj.put("did", AppSession.getInstance().getDeviceId());

                jObj.put("state", state);

                // The anonymous observer needs an effectively final copy, because state is
                // reassigned above.
                int newState = state;

                // Token, device id and state are encoded with DataCodec.encodeData and sent
                // through ApiRequests.getPayStatus.
                ApiRequests.getPayStatus(DataCodec.encodeData(jObj.toString()), new CustomObserver<ResultBean>(EyeActivity.this) {
                    @Override
                    public void onNext(ResultBean o) {
                        super.onNext(o);

                        // Code 0 saves the state, sets the toggle and reruns initData to refresh
                        // the tip. Code 1 shows the expire dialog with the server message, and
                        // other codes only toast it, leaving the stored state unchanged.
                        if (o.getCode() == 0) {
                            AppSession.getInstance().setEyeCareState(newState);

                            toggle.setChecked(newState == 1);

                            EyeActivity.this.initData();
                        } else if (o.getCode() == 1) {
                            DialogHelper.showExpireDialog(EyeActivity.this, o.getMessage());
                        } else {
                            ToastUtils.showToast(o.getMessage());
                        }

                        toggle.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toggle.setEnabled(true);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
