/*
 * Password change screen. It checks the old, new and confirmation inputs in turn, sends them to
 * the server and closes once the change succeeds. The title bar's right text handles a forgotten
 * password and routes by whether the account has a bound phone. Validation stops at the first
 * failure, so each tap shows at most one error.
 */
package com.priberio.lxwparent.view.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.net.http.CustomObserver;
import com.priberio.lxwparent.view.login.SetPasswordActivity;
import com.priberio.lxwparent.views.TitleBar;
import com.google.android.material.textfield.TextInputEditText;

import app.net.ApiRequests;
import app.user.AppSession;
import app.user.TokenStore;
import app.util2.DataCodec;
import app.util2.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class EditPassActivity extends BaseActivity {

    public TitleBar titleBar;
    public TextInputEditText oldPassInput;
    public TextInputEditText newPassInput;
    public TextInputEditText confirmPassInput;
    public TextView submitButton;

    @Override
    public int getLayoutId() { return R.layout.activity_edit_pass; }

    @Override
    public void initData() { }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        oldPassInput = findViewById(R.id.tiet_old_pass);
        newPassInput = findViewById(R.id.tiet_new_pass);
        confirmPassInput = findViewById(R.id.tiet_confirm_pass);
        submitButton = findViewById(R.id.tv);

    }

    @Override
    public void initListener() {
        //忘记密码
        titleBar.setRightTextOnClickListener((v) -> {
            // A bound-phone flag of 1 opens SetPasswordActivity in reset mode with an empty extra
            // argument. Any other value opens the contact page instead.
            if (AppSession.getInstance().getWeInfo().getIsBindPhone() == 1) {
                SetPasswordActivity.Companion.start(this, SetPasswordActivity.TYPE_RESET_PASSWORD, "");
            } else {
                startActivity(new Intent(this, ContactWe2Activity.class));
            }
        });

        submitButton.setOnClickListener((v) -> submitPasswordChange());
    }

    /**
     * 点击完成 修改密码
     */
    private void submitPasswordChange() {
        try {

            String oldPwd = oldPassInput.getText().toString();
            // Only zero length counts as empty here. Input made of spaces passes and is sent as
            // typed.
            if (TextUtils.isEmpty(oldPwd)) {
                oldPassInput.setError("旧密码不能为空");
                return;
            }
            String newPwd = newPassInput.getText().toString();
            if (TextUtils.isEmpty(newPwd)) {
                newPassInput.setError("新密码不能为空");
                return;
            }
            String newConfirmPwd = confirmPassInput.getText().toString();
            if (TextUtils.isEmpty(newConfirmPwd)) {
                confirmPassInput.setError("请确认新密码不能为空");
                return;
            }

            // Equality is checked only after all three fields are non-empty. A mismatch shows a
            // toast rather than a field error.
            if (!TextUtils.equals(newPwd, newConfirmPwd)) {
                ToastUtils.show("新密码不一致");
                return;
            }
            JSONObject param = new JSONObject();
            param.put("token", TokenStore.getInstance(this).getToken());
            // The old password goes under orgPwd. Both new values are sent, although they were
            // just found to be equal.
            param.put("orgPwd", oldPwd);
            param.put("newPwd", newPwd);
            param.put("newConfirmPwd", newConfirmPwd);

           ApiRequests.updatePassword(DataCodec.encodeData(param.toString()), new CustomObserver<ResultBean>(this) {
                @Override
                public void onNext(ResultBean resultBean) {

                    // The base observer's onNext runs before the result code is read.
                    super.onNext(resultBean);

                    // Code 0 shows a success toast and closes the screen. Any other code shows the
                    // server's message and keeps the inputs as typed.
                    if (resultBean.getCode() == 0) {
                        ToastUtils.show("修改成功");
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
}
