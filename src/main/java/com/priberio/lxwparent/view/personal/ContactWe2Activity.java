/*
 * Contact page that fills the QQ, QQ group, email, WeChat and phone texts from the server's
 * service info. It wires three rows: online feedback, WeChat support and phone. initView must bind
 * every field before initData's reply arrives and before initListener attaches clicks, because all
 * three use the same fields. The WeChat row reacts only when the shown WeChat text is the app_kf
 * string, which initData puts there for the sample_wx account.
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
 * 联系我们页面，客服联系方式从服务器获取
 */

public class ContactWe2Activity extends BaseActivity {

    public RelativeLayout feedbackLayout; //在线反馈

    public View phoneRow;                   // 客服联系方式 -> 电话
    public View contactRow;                 // 客服联系方式 -> 微信客服

    public TextView qqText;
    public TextView qqGroupText;
    public TextView mailText;
    public TextView wxText;
    public TextView phoneText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_we2;
    }

    @Override
    public void initView() {
        phoneRow = findViewById(R.id.rl_contact1);
        contactRow = findViewById(R.id.rl_contact3);
        feedbackLayout = findViewById(R.id.rl_online_feedback);

        qqText = findViewById(R.id.tv_qq);
        qqGroupText = findViewById(R.id.tv_qqg);
        mailText = findViewById(R.id.tv_mail);
        wxText = findViewById(R.id.tv_wxkf);
        phoneText = findViewById(R.id.tv_phone);
    }

    @Override
    public void initData() {
        try {
            JSONObject param = new JSONObject();
            // The token is the only parameter. The JSON text goes through DataCodec.encodeData
            // before the request is made.
            param.put("token", TokenStore.getInstance(this).getToken());

            ApiRequests.getServiceInfo(DataCodec.encodeData(param.toString()), new CustomObserver<ResultBean<ServiceBean>>(this) {
                @Override
                public void onNext(ResultBean<ServiceBean> bean) {
                    // The texts change only when the code is 0, data is present and the QQ value
                    // is non-empty. Otherwise the layout's own texts stay in place.
                    if (bean.getCode() == 0 &&
                            bean.getData() != null && !bean.getData().getQq().equals("")) {

                        qqText.setText(bean.getData().getQq());
                        mailText.setText(bean.getData().getEmail());
                        // The account sample_wx is shown as the app_kf string instead. That text
                        // is what makes the WeChat row respond below.
                        wxText.setText(bean.getData().getWxAcc().equals("sample_wx") ?
                                getResources().getString(R.string.app_kf) : bean.getData().getWxAcc());
                        qqGroupText.setText(bean.getData().getQqq());
                        phoneText.setText(bean.getData().getPhone());
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    @Override
    public void initListener() {
        feedbackLayout.setOnClickListener((v) -> {    //在线反馈
            startActivity(new Intent(ContactWe2Activity.this, FeedbackActivity.class));
        });

        contactRow.setOnClickListener(v -> { //客服联系方式 -> 微信客服
            // Compares the displayed text rather than the server value, so a real account name
            // shown here leaves the row without effect.
            if (wxText.getText().equals(getResources().getString(R.string.app_kf))) {
                startActivity(new Intent(this, WXActivity.class));
            }
        });

        phoneRow.setOnClickListener((v) -> { //电话点击事件
            // Dials the number from the phone_text resource, not the phone text filled in from the
            // server.
            callPhone(getString(R.string.phone_text));
        });
    }

    /**
     * 预留 拨打电话的权限
     */
    public void callPhone(String num) {
        //6.0之后每次拨打电话都要判断权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23, or when CALL_PHONE has not already been granted, nothing happens. The
            // permission is not requested here.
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
