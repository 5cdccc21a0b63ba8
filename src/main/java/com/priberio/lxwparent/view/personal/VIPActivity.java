/*
 * Redeems an activation code typed by the user. A tap shows the loading indicator and sends the
 * token and card id as encoded JSON. When the server accepts the code, a second request fetches
 * fresh user info, which is stored in AppSession. The screen then opens MemberActivity, posts
 * event 1015 so PersonalFragment redraws its member card, and finishes 500 ms later. The loading
 * indicator is hidden when the input is empty, when the redeem call returns a non-zero code, or
 * when the user info response arrives.
 */
package com.priberio.lxwparent.view.personal;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.Event;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.WeBean;
import com.priberio.lxwparent.net.http.CustomObserver;

import app.user.AppSession;
import app.user.TokenStore;
import app.user.Analytics;
import app.net.ApiRequests;
import app.util2.ToastUtils;
import app.util2.DataCodec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPActivity extends BaseActivity {
    public TextView submitButton;
    public EditText cardIdInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public void initView() {
        // Reported every time the view is set up, before any code is entered.
        Analytics.reportVip(this);
        cardIdInput = (EditText) findViewById(R.id.et_content);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The loading indicator is shown before input is checked; an empty code hides it again.
        submitButton.setOnClickListener(v -> {
            showLoading();
            redeemCard();
        });
    }

    private void redeemCard() {
        try {
            String cardId = cardIdInput.getText().toString();
            if (TextUtils.isEmpty(cardId)) {
                hideLoading();
                ToastUtils.show("激活码为空");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            jsonObject.put("cardId", cardId);
            ApiRequests.activateCard(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean value) {
                    super.onNext(value);
                    if (value.getCode() == 0) {
                        // Starts the user info refresh; the screen finishes once it has arrived.
                        triggerActivation(VIPActivity.this);
                    } else {
                        VIPActivity.this.hideLoading();
                        ToastUtils.show(value.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that only runs activateMember on the given instance.
     */
    public static void triggerActivation(VIPActivity activity) {
        activity.activateMember();
    }

    private void activateMember() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", TokenStore.getInstance(this).getToken());
            ApiRequests.getWeInfo(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<WeBean>>(this) {

                @Override
                public void onNext(ResultBean<WeBean> s) {
                    super.onNext(s);
                    // Hidden before the code check, so the indicator goes away whatever the
                    // refresh returns.
                    VIPActivity.this.hideLoading();
                    if (s.getCode() == 0) {
                        ToastUtils.show("激活成功");
                        WeBean weBean = s.getData();
                        // The session is updated before event 1015 is posted, because
                        // PersonalFragment reads the session when that event arrives.
                        AppSession.getInstance().setWeInfo(weBean);
                        MemberActivity.Companion.show(VIPActivity.this, true);
                        EventBus.getDefault().post(new Event(1015));
                        // The no-argument Handler posts to the looper of the calling thread; the
                        // delay lets MemberActivity start before this screen finishes.
                        new Handler().postDelayed(() -> finish(), 500);
                    } else {
                        ToastUtils.show(s.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
