/*
 * Collects an account name on the first step of password recovery and passes it to
 * ForgetPassActivity under the "username" extra; an empty field is flagged with an error on the
 * input itself and nothing is started.
 */
package com.priberio.lxwparent.view.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;

public class ForgetPass1Activity extends BaseActivity {

    private EditText etUsername;
    private TextView tvYes;

    @Override
    protected void initView() {
        etUsername = findViewById(R.id.et_username);
        tvYes = findViewById(R.id.tv_yes);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Relies on initView having already bound tvYes, since this line dereferences it.
        tvYes.setOnClickListener(this::onYesClick);
    }

    private void onYesClick(View view) {
        String username = etUsername.getText().toString();
        // TextUtils.isEmpty only rejects an empty string; a name made of spaces passes and is
        // forwarded exactly as typed.
        if (TextUtils.isEmpty(username)) {
            etUsername.setError("请输入账号");
            return;
        }

        Intent intent = new Intent(this, ForgetPassActivity.class);
        intent.putExtra("username",username);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pass1;
    }
}
