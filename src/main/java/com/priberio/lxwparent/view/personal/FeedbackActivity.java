/*
 * Feedback form that sends a phone number and a message to the server, with a footer of tappable
 * QQ, hotline, WeChat and email links. The four contact fields start with fixed values. initData
 * requests service info, overwrites the fields when the reply passes its checks, and builds the
 * footer in onComplete, after onNext has run. Each click handler reads its field at tap time,
 * while the shown text is fixed when the footer is built. A JSONException while preparing the
 * request means no request is sent and no footer is built.
 */
package com.priberio.lxwparent.view.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.ServiceBean;
import com.priberio.lxwparent.net.http.CustomObserver;

import app.net.ApiRequests;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.SpanBuilder;
import app.util2.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    public EditText contentInput;  //反馈内容
    public EditText phoneInput;    //手机号码
    public TextView submitButton;  //提交

    public TextView qqHotlineText; //QQ热线
    public TextView wxEmailText;   //微信邮箱

    /**
     * Initial contact values. They stay in use when the reply fails the checks in onNext but the
     * request still completes. The initial wxAccount is the value that enables the WeChat link.
     */
    public String hotline = "0755-00000000";
    public String qq = "123456789";
    public String wxAccount = "sample_wx";
    public String email = "app@support.example";
    public int primaryDarkColor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initData() {
        try {
            JSONObject param = new JSONObject();
            param.put("token", TokenStore.getInstance(this).getToken());

            ApiRequests.getServiceInfo(DataCodec.encodeData(param.toString()), new CustomObserver<ResultBean<ServiceBean>>(this) {
                @Override
                public void onNext(ResultBean<ServiceBean> bean) {
                    super.onNext(bean);

                    // All four values are replaced together, and only when the code is 0, data
                    // exists and QQ is non-empty. A partial reply is never merged in.
                    if (bean.getCode() == 0 &&
                            bean.getData() != null &&
                            !bean.getData().getQq().equals("")) {

                        qq = bean.getData().getQq();
                        email = bean.getData().getEmail();
                        wxAccount = bean.getData().getWxAcc();
                        hotline = bean.getData().getPhone();
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();

                    // Building the footer here, after onNext, means it shows the server values
                    // whenever they were accepted.
                    buildContactLinks();
                }
            });
        } catch (JSONException e) {
        }
    }

    @Override
    public void initView() {
        contentInput = findViewById(R.id.et_content);
        phoneInput = findViewById(R.id.et_phone);
        submitButton = findViewById(R.id.tv_submit);
        qqHotlineText = findViewById(R.id.tv_bottom);
        wxEmailText = findViewById(R.id.tv_bottom2);

        primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    public void initListener() {

        submitButton.setOnClickListener((v) -> { //点击提交
            submitFeedback();
        });
    }

    private void submitFeedback() {
        try {

            // Phone is checked before content, and either empty field stops with a toast. The
            // phone number's format is not checked.
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show("请填写手机号");
                return;
            }
            String content = contentInput.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show("请填写反馈内容");
                return;
            }

            JSONObject param = new JSONObject();
            param.put("token", TokenStore.getInstance(this).getToken());
            param.put("phone", phone);
            param.put("content", content);

            ApiRequests.submitFeedback(DataCodec.encodeData(param.toString()), new CustomObserver<ResultBean>(this) {
                        @Override
                        public void onNext(ResultBean resultBean) {
                            super.onNext(resultBean);

                            // Code 0 thanks the user and closes the form. Other codes show the
                            // server's message and keep what was typed.
                            if (resultBean.getCode() == 0) {
                                ToastUtils.show("意见反馈成功，我们将不断完善带给你更好的体验");
                                finish();
                            } else {
                                ToastUtils.show(resultBean.getMessage());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void buildContactLinks() {
        // Each value passed to appendWithSpans comes with a 26 px size span, a blue colour span
        // and a click span. The plain separator and label text get none.
        SpanBuilder builder = new SpanBuilder("官方QQ ").appendWithSpans(qq,
                new AbsoluteSizeSpan(26),
                new ForegroundColorSpan(Color.BLUE),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            // Opens QQ's chat URI with the current qq value. The catch swallows
                            // the failure when no app can handle it, so the tap then does nothing.
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;//uin是发送过去的qq号码
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {

                        }

                    }
                }).
                append(" ｜ ").append("联系热线 ").appendWithSpans(hotline,
                new AbsoluteSizeSpan(26), new ForegroundColorSpan(Color.BLUE), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                            // The same rule as the contact pages applies: below API 23 or without
                            // CALL_PHONE granted, tapping the hotline does nothing.
                            if (Build.VERSION.SDK_INT >= 23) {
                                int check = checkSelfPermission(Manifest.permission.CALL_PHONE);
                                if (check == PackageManager.PERMISSION_GRANTED) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    Uri data = Uri.parse("tel:" + hotline);
                                    intent.setData(data);
                                    startActivity(intent);
                                }
                            }
                    }
                });

        qqHotlineText.setText(builder);
        // LinkMovementMethod is what delivers taps to the ClickableSpans. Without it the text
        // would only be styled.
        qqHotlineText.setMovementMethod(LinkMovementMethod.getInstance());

        SpanBuilder builder2 = new SpanBuilder("官方微信 ").appendWithSpans(wxAccount,
                new AbsoluteSizeSpan(26),
                new ForegroundColorSpan(Color.BLUE),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Only the sample_wx account opens WXActivity. An account sent by the
                        // server is displayed, but tapping it does nothing.
                        if (wxAccount.equals("sample_wx")) {
                            startActivity(new Intent(FeedbackActivity.this, WXActivity.class));
                        }

                    }
                }).
                append(" ｜ ").append("联系邮箱 ").appendWithSpans(email, new AbsoluteSizeSpan(26), new ForegroundColorSpan(Color.BLUE),
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type targets mail apps, and the send intent
                            // carries a prefilled subject and body. If no app can take it, the
                            // catch leaves the tap without effect.
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});//收件人须为字符串数组
                            intent.putExtra(Intent.EXTRA_SUBJECT, "您的建议");
                            intent.putExtra(Intent.EXTRA_TEXT, "我们很希望能得到您的建议！！！");
                            startActivity(intent);
                        } catch (Exception e) {

                        }

                    }
                }
        );
        wxEmailText.setText(builder2);
        // The second footer line needs the same movement method for its spans to respond.
        wxEmailText.setMovementMethod(LinkMovementMethod.getInstance());


    }
}
