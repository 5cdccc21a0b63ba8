package com.priberio.lxwparent.view.login;

import android.app.Activity;
import android.os.Bundle;

/**
 * Second step after ForgetPass1Activity (which hands over the account as "username"): the
 * password is reset through the code verification of SetPasswordActivity (reset type), then
 * ResetPasswordActivity.
 */
public class ForgetPassActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetPasswordActivity.Companion.start(this, SetPasswordActivity.TYPE_RESET_PASSWORD, "");
        finish();
    }
}
