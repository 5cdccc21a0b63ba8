/*
 * Contact page that loads the QQ, QQ group, email, WeChat and phone texts from the server's
 * service info. It binds click actions for online feedback, WeChat support and phone calls. The
 * views found in initView are shared by the reply handler in initData and by the click listeners,
 * so initView has to run before both. The WeChat action depends on initData having replaced the
 * sample_wx account with the app_kf string.
 */
package com.priberio.lxwparent.view.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.ServiceBean;
import com.priberio.lxwparent.net.http.CustomObserver;

import app.net.ApiRequests;
import app.user.TokenStore;
import app.util2.DataCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们页面
 */
public class ContactWeActivity extends BaseActivity {

    public View phoneRow, contactRow;
    public RelativeLayout feedbackLayout;

    public TextView qqText;
    public TextView qqGroupText;
    public TextView mailText;
    public TextView wxText;
    public TextView phoneText;


    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_we;
    }

    @Override
    public void initView() {
        phoneRow = findViewById(R.id.rl_contact1);
        contactRow = findViewById(R.id.rl_contact3);

        qqText = findViewById(R.id.tv_qq);
        qqGroupText = findViewById(R.id.tv_qqg);
        mailText = findViewById(R.id.tv_mail);
        wxText = findViewById(R.id.tv_wxkf);
        phoneText = findViewById(R.id.tv_phone);
        feedbackLayout = findViewById(R.id.rl_online_feedback);
    }

    @Override
    public void initData() {
        try {
            JSONObject param = new JSONObject();
            // Sends only the token, encoded by DataCodec.encodeData.
            param.put("token", TokenStore.getInstance(this).getToken());

            ApiRequests.getServiceInfo(DataCodec.encodeData(param.toString()), new CustomObserver<ResultBean<ServiceBean>>(this) {
                @Override
                public void onNext(ResultBean<ServiceBean> bean) {

                    // Nothing is updated unless the code is 0, data exists and QQ is non-empty. In
                    // that case the texts from the layout remain.
                    if (bean.getCode() == 0 && bean.getData() != null && !bean.getData().getQq().equals("")) {

                        qqText.setText(bean.getData().getQq());
                        mailText.setText(bean.getData().getEmail());
                        qqGroupText.setText(bean.getData().getQqq());
                        // sample_wx becomes the app_kf string, and any other account is shown as
                        // sent.
                        wxText.setText(bean.getData().getWxAcc().equals("sample_wx") ? getResources().getString(R.string.app_kf) : bean.getData().getWxAcc());
                        phoneText.setText(bean.getData().getPhone());
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    @Override
    public void initListener() {
        feedbackLayout.setOnClickListener((v) -> { //在线反馈
            startActivity(new Intent(ContactWeActivity.this, FeedbackActivity.class));
        });

        contactRow.setOnClickListener(v -> { //客服联系方式 -> 微信客服
            // Opens WXActivity only while the shown text equals app_kf, meaning the server sent
            // sample_wx.
            if (wxText.getText().equals(getResources().getString(R.string.app_kf))) {
                startActivity(new Intent(this, WXActivity.class));
            }
        });

        phoneRow.setOnClickListener((v) -> { //拨打电话
            // Uses the phone_text resource, so the number the server sent is displayed but not
            // dialled.
            callPhone(getString(R.string.phone_text));
        });
    }

    /**
     * 预留 拨打电话的权限
     */
    public void callPhone(String num) {
        //6.0之后每次拨打电话都要判断权限
        if (Build.VERSION.SDK_INT >= 23) {
            // The call goes out only on API 23 or later with CALL_PHONE already granted. In every
            // other case the tap does nothing.
            int check = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (check == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + num);
                intent.setData(data);
                startActivity(intent);
            }
        }
    }
}
