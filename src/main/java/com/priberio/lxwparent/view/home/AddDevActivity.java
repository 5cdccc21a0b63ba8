/*
 * Lets the user link a device and then opens ChildActivity with its id. The screen shows a QR
 * code, the value from getRandPwd and a button that starts CaptureActivity. The id arrives by one
 * of two paths. A scan result is sent to the server through ApiRequests.cancelAction and stored
 * only on code 0. EventBus can also call addDevice, which stores the id without a server call. A
 * preference flag decides whether the scan controls appear at once or only after the hint link is
 * tapped. initListener registers this screen with EventBus, and a scan result or onDestroy removes
 * that registration.
 */
package com.priberio.lxwparent.view.home;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.UserBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.karics.library.zxing.android.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import app.callback.DeviceAddListener;
import app.callback.EventBus;
import app.net.ApiRequests;
import app.user.Analytics;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.DensityUtil;
import app.util2.DidManager;
import app.util2.PrefsUtils;
import app.util2.QrCodeUtil;
import app.util2.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDevActivity extends BaseActivity implements DeviceAddListener {
    public View nextLayout;

    /**
     * Ties startActivityForResult in initListener to the check in onActivityResult, so the two
     * must stay equal.
     */
    public static final int REQUEST_SCAN = 110;
    public TextView hintText;

    /**
     * Extra key used to read the scanned text from the result intent returned by CaptureActivity.
     */
    public static final String CODED_CONTENT_KEY = "codedContent";

    public ImageView qrImage;
    public TextView titleText;
    public View bottomLayout;
    public View handLayout;

    /**
     * Set on the first tap of the hint link, so later taps neither show the views again nor start
     * another hand animation.
     */
    public boolean handTipShown;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_dev;
    }

    @Override
    public void initView() {
        nextLayout = findViewById(R.id.ll_next);
        hintText = findViewById(R.id.tv2);
        qrImage = findViewById(R.id.iv_code);
        titleText = findViewById(R.id.tv_dev1);
        bottomLayout = findViewById(R.id.ll2);
        handLayout = findViewById(R.id.ll_top_hand);
        // If the flag is already true, the scan controls are shown at once. Otherwise only the
        // hint link is set up and the flag is written, so the next visit takes the first branch.
        if (PrefsUtils.getBoolean(AddDevActivity.this, "add_dev_flag")) {
            titleText.setText(R.string.add_dev3);
            bottomLayout.setVisibility(View.VISIBLE);
            nextLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            handLayout.setVisibility(View.VISIBLE);
            animateHand();
        } else {
            setupClickableHint();
            PrefsUtils.putBoolean(AddDevActivity.this, "add_dev_flag", true);
        }
    }

    /**
     * 设置可点击的提示文本
     */
    private void setupClickableHint() {
        // add_dev1 must have at least 8 characters, or the fixed red range 3 to 8 makes setSpan
        // throw. For a 20-character text, red covers indices 3 to 7 and the link covers 17 to 19.
        String text = getString(R.string.add_dev1);
        SpannableString spannableString = new SpannableString(text);

        final int blueColor = Color.parseColor("#3182EB");
        int redColor = Color.parseColor("#ED655B");

        // 设置文本颜色
        spannableString.setSpan(new ForegroundColorSpan(redColor), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置可点击文本
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!handTipShown) {
                    handTipShown = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                    nextLayout.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    handLayout.setVisibility(View.VISIBLE);
                    animateHand();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link look with blue text, 16dp converted to pixels and no
                // underline.
                ds.setColor(blueColor);
                ds.setTextSize(DensityUtil.dpToPx(AddDevActivity.this, 16.0F));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, text.length() - 3, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // onClick would never run.
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setText(spannableString);

    }

    /**
     * 手指动画
     */
    private void animateHand() {
        // The keyframes sit 0.2 apart, so over the 4000 ms duration alpha swings between 0.2 and
        // 0.7 every 800 ms. REVERSE with INFINITE then plays the cycle backwards and forwards
        // without end.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe("alpha",
                Keyframe.ofFloat(0.0F, 0.2F),
                Keyframe.ofFloat(0.2F, 0.7F),
                Keyframe.ofFloat(0.4F, 0.2F),
                Keyframe.ofFloat(0.6F, 0.7F),
                Keyframe.ofFloat(0.8F, 0.2F),
                Keyframe.ofFloat(1.0F, 0.7F));
        // Each call builds and starts a new animator, and none is stored, so nothing here cancels
        // it.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(handLayout, alpha);
        animator.setDuration(4000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }


    @Override
    public void initData() {
        // Html.fromHtml turns the font tag into coloured text, so only the value from getRandPwd
        // shows in red.
        String hintHtml = getString(R.string.add_dev2) + "<font color=\"#ED655B\">" +
                AppSession.getInstance().getWeInfo().getRandPwd() + "</font>";
        hintText.setText(Html.fromHtml(hintHtml));
        // The QR bitmap is built from a fixed address with the logo3 image passed in.
        Bitmap bitmap = QrCodeUtil.createQrCode("http://www.app.example/childapp.html",
                500, BitmapFactory.decodeResource(getResources(), R.mipmap.logo3));
        qrImage.setImageBitmap(bitmap);

    }

    @Override
    public void initListener() {

        nextLayout.setOnClickListener(v -> {
            // Logs the click_go_scan event before the scanner opens.
            MobclickAgent.onEventObject(this, "click_go_scan", Analytics.buildEventParams());

            Intent intent = new Intent(AddDevActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_SCAN);
        });
        // Makes this screen the EventBus listener so addDevice can be called. onActivityResult and
        // onDestroy clear this again.
        EventBus.getInstance().setListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_SCAN that carries data goes on; a cancelled scan or
        // any other request does nothing here.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String codedContent = data.getStringExtra(CODED_CONTENT_KEY);
            // Clears the EventBus listener as soon as a scan result arrives, before the server
            // call is made.
            EventBus.getInstance().setListener(null);

            // The payload is the token plus the scanned did, encoded by DataCodec before sending.
            // A JSONException skips the request, so nothing is stored and no screen opens.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", TokenStore.getInstance(AddDevActivity.this).getToken());
                jsonObject.put("did", codedContent);
                ApiRequests.cancelAction(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean>(this) {
                    @Override
                    public void onNext(@NonNull ResultBean result) {
                        super.onNext(result);
                        int code = result.getCode();
                        // Code 0 means success; any other code reports the failure and shows the
                        // server's message.
                        if (code == 0) {
                            Analytics.reportDeviceAdded(AddDevActivity.this);

                            UserBean.DidBean did = new UserBean.DidBean();
                            did.setDid(codedContent);
                            // With no current device id the did is only saved. Otherwise it is
                            // also appended to the session's linked dids before saving.
                            if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
                                DidManager.saveDid(AddDevActivity.this, did);
                            } else {
                                AppSession.getInstance().getWeInfo().getLinkDids().add(did);
                                DidManager.saveDid(AddDevActivity.this, did);
                            }
                            Intent intent = new Intent(AddDevActivity.this, ChildActivity.class);
                            intent.putExtra("did", codedContent);
                            startActivity(intent);

                        } else {
                            Analytics.reportDeviceAddFailed(AddDevActivity.this);
                            ToastUtils.show(result.getMessage());
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A screen that is gone takes no more device ids read from the socket.
        if (EventBus.getInstance().getDidCallback() == this) {
            EventBus.getInstance().setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Handles an id passed in by EventBus. Unlike the scan path, it makes no server call. When a
     * current device id exists, it only appends the id to the session list and does not call
     * DidManager.saveDid.
     */
    @Override
    public void addDevice(String did) {
        Analytics.reportDeviceAdded(this);

        UserBean.DidBean bean = new UserBean.DidBean();
        bean.setDid(did);
        if (TextUtils.isEmpty(AppSession.getInstance().getDeviceId())) {
            DidManager.saveDid(AddDevActivity.this, bean);
        } else {
            AppSession.getInstance().getWeInfo().getLinkDids().add(bean);
        }

        Intent intent = new Intent(AddDevActivity.this, ChildActivity.class);
        intent.putExtra("did", did);
        startActivity(intent);
    }
}
