/*
 * Shows the state held by AppSession.getGreenNetState, flips it through a request, and uses it to
 * decide whether the blacklist screen can be opened. initData sets the toggle, the tip text and
 * the title bar handler. A toggle click stops with the expire dialog when the info level is 0, or
 * with a toast when the device has open deposit 1 or is offline; otherwise it sends the opposite
 * of the stored state. On code 0 the new state is stored and initData runs again, refreshing the
 * toggle, the tip and the handler together.
 */
package com.priberio.lxwparent.view.setting;

import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.views.MyToggle;
import com.priberio.lxwparent.views.TitleBar;

import app.user.AppSession;
import app.user.TokenStore;
import app.net.ApiRequests;
import app.util2.DialogHelper;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class GreenActivity extends BaseActivity {
    public MyToggle toggle;
    public TextView tv_tip;
    public TitleBar tb_green_online;

    @Override
    public int getLayoutId() {
        return R.layout.activity_green;
    }

    @Override
    public void initView() {
        toggle = findViewById(R.id.toggle);
        tv_tip = findViewById(R.id.tv_det);
        tb_green_online = findViewById(R.id.tb_green_online);
    }

    @Override
    public void initData() {
        // 1 means on; any other value shows the toggle off with the green1 tip.
        int greenNetState = AppSession.getInstance().getGreenNetState();

        toggle.setChecked(greenNetState == 1);

        if (toggle.isChecked()) {
            tv_tip.setText(getString(R.string.green2));
        } else {
            tv_tip.setText(getString(R.string.green1));
        }

        // Registered on every load. greenNetState is the value read at that load, so the blacklist
        // opens only if the feature was on then.
        tb_green_online.getRightText().setOnClickListener(v -> {
            if (greenNetState == 1) {
                // 跳转黑名单列表
                InternetBlackListActivity.Companion.start(GreenActivity.this);
            } else {
                ToastUtils.showToast("若要添加黑名单网址，需要先开启绿色上网功能");
            }
        });
    }

    @Override
    public void initListener() {
        toggle.setMyOnClickListener(() -> {
            try {
                // These checks run in this order, and each one ends the click before the toggle is
                // disabled, so no request is sent and the toggle stays usable.
                if (AppSession.getInstance().getWeInfo().getLevel() == 0) {
                    DialogHelper.showExpireDialog(GreenActivity.this, "");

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

                // Disabled while the request is outstanding and re-enabled in onNext whatever the
                // code, or in onError when the request fails.
                toggle.setEnabled(false);

                // The sent state is the opposite of the stored one: stored 1 sends 0, and any
                // other value sends 1.
                int state = 1;

                if (AppSession.getInstance().getGreenNetState() == 1) {
                    state = 0;
                }

                JSONObject jObj = new JSONObject();
                jObj.put("token",  TokenStore.getInstance(GreenActivity.this).getToken());

                jObj.put("did", AppSession.getInstance().getDeviceId());

                jObj.put("state", state);

                // The anonymous observer needs an effectively final copy, because state is
                // reassigned.
                int newState = state;

                // Token, device id and state are encoded with DataCodec.encodeData and sent
                // through ApiRequests.getStatsReport.
                ApiRequests.getStatsReport(DataCodec.encodeData(jObj.toString()), new CustomObserver<ResultBean>(GreenActivity.this) {
                    @Override
                    public void onNext(ResultBean o) {
                        super.onNext(o);

                        // Only code 0 changes the stored state. Rerunning initData re-registers
                        // the title bar handler, so the blacklist check follows the new value.
                        // Code 1 shows the expire dialog with the server message, and other codes
                        // toast it.
                        if (o.getCode() == 0) {
                            AppSession.getInstance().setGreenNetState(newState);

                            GreenActivity.this.initData();
                        } else if (o.getCode() == 1) {
                            DialogHelper.showExpireDialog(GreenActivity.this, o.getMessage());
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
