/*
 * Runs the account flows from the login screen onward: registration and login by SMS code, binding
 * or skipping a phone, resetting a forgotten password, a token replaced elsewhere, WeChat login
 * and binding, and password change and logout on the account screen. Helpers chain the screens:
 * loginWith submits an account, withPassword continues on the password screen, sms waits for the
 * code the server recorded, and accountScreen starts logged in and opens the account screen. Each
 * test reads the outcome from the server's account records, the TokenStore and preferences. Where
 * a server failure is injected, the test checks that the loading popup is gone afterwards.
 */
package com.priberio.lxwparent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.login.CaptchaActivity;
import com.priberio.lxwparent.view.login.LoginActivity;
import com.priberio.lxwparent.view.login.PasswordActivity;
import com.priberio.lxwparent.view.login.ResetPasswordActivity;
import com.priberio.lxwparent.view.login.SetPasswordActivity;
import com.priberio.lxwparent.view.personal.AccountActivity;
import com.priberio.lxwparent.view.personal.EditPassActivity;
import com.priberio.lxwparent.view.personal.PersonalFlow;
import com.priberio.lxwparent.view.setting.SecurityCodeActivity;
import com.priberio.lxwparent.views.TitleBar;
import com.priberio.lxwparent.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.user.AppSession;
import app.user.TokenStore;
import app.util2.PrefsUtils;
import standin.Account;
import standin.AccountHandlers;

/** Issue 4: code login and registration, bind phone or skip, forgotten password, token expiry, WeChat,
 *  password change and logout on the account screen. */
public class LoginJobsTest extends AppFlowTest {

    private static LoginActivity loginWith(String account) {
        // The agreement box is ticked before tapping next. Which screen follows depends on the
        // account, as the tests show: the password screen for an account with a password, and the
        // code screen otherwise.
        LoginActivity login = open(LoginActivity.class);
        type(login, "et_account_number", account);
        ((CompoundButton) view(login, "cb_agree")).setChecked(true);
        click(login, "tv_next");
        return login;
    }

    private static PasswordActivity withPassword(String account, String pass) {
        loginWith(account);
        PasswordActivity password = next(PasswordActivity.class);
        type(password, "et_password", pass);
        click(password, "tv_login");
        return password;
    }

    private static String sms(String phone) {
        // A code exists only after a get-code tap has reached the server, so callers tap
        // tv_get_code first; this waits for that code and returns it.
        waitFor("code sent to " + phone, () -> server.state.codes.containsKey(phone));
        return server.state.codes.get(phone);
    }

    /** The loading popup still covers the screen. */
    private static boolean loading() {
        // Only the most recent popup window is checked, so a loading popup replaced by a later one
        // would not count.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }

    @Test
    public void codeRegistrationWrongThenRightCode() {
        loginWith("13900000009");
        CaptchaActivity captcha = next(CaptchaActivity.class);
        // An unknown number leads to the code screen labelled for registration.
        assertEquals("注册", ((TextView) view(captcha, "tv_login")).getText().toString());
        click(captcha, "tv_get_code");
        String code = sms("13900000009");

        // The "x" prefix makes the code certainly wrong. After the error toast, the loading popup
        // must be gone.
        type(captcha, "et_code", "x" + code);
        click(captcha, "tv_login");
        waitToast("验证码错误");
        assertFalse(loading());
        // a new code, as the user asks again after the countdown
        server.state.sendCode("13900000009");
        // The latest code for the number replaces the one sent earlier.
        type(captcha, "et_code", server.state.codes.get("13900000009"));
        click(captcha, "tv_login");
        started(MainActivity.class);
        // Registration created the account, and the app must have stored that account's token.
        Account a = server.state.account("13900000009");
        assertEquals(a.token, TokenStore.getInstance(captcha).getToken());
    }

    @Test
    public void codeAccountLogsInWithCode() {
        // An account with an empty password is sent to the code screen, labelled for login
        // instead.
        Account a = newAccount("13900000010", "", "13900000010");
        loginWith("13900000010");
        CaptchaActivity captcha = next(CaptchaActivity.class);
        assertEquals("登录", ((TextView) view(captcha, "tv_login")).getText().toString());
        click(captcha, "tv_get_code");
        type(captcha, "et_code", sms("13900000010"));
        click(captcha, "tv_login");
        started(MainActivity.class);
        assertEquals(a.token, TokenStore.getInstance(captcha).getToken());
    }

    @Test
    public void bindPhoneAfterLoginOrSkip() {
        // Without a phone, password login leads to the bind screen. Binding a phone updates the
        // account, and the login token is kept.
        Account a = newAccount("parent03", "abc123", "");
        withPassword("parent03", "abc123");
        SetPasswordActivity bind = next(SetPasswordActivity.class);
        type(bind, "et_phone", "13700000003");
        click(bind, "tv_get_code");
        type(bind, "et_code", sms("13700000003"));
        click(bind, "tv_next_step");
        started(MainActivity.class);
        assertEquals("13700000003", a.phone);
        assertEquals(a.token, TokenStore.getInstance(bind).getToken());

        Account b = newAccount("parent05", "abc123", "");
        // The token is cleared so the next login starts with no session.
        TokenStore.getInstance(bind).clearToken();
        withPassword("parent05", "abc123");
        bind = next(SetPasswordActivity.class);
        ((TitleBar) view(bind, "tb")).getRightText().performClick();
        started(MainActivity.class);
        assertEquals("", b.phone);
        assertEquals(b.token, TokenStore.getInstance(bind).getToken());

        // skipped, but the gesture state is refused: the message shows and the screen is usable again
        newAccount("parent09", "abc123", "");
        TokenStore.getInstance(bind).clearToken();
        withPassword("parent09", "abc123");
        bind = next(SetPasswordActivity.class);
        // The refused request is the gesture lookup made after skipping.
        server.fail("getGesture", 1);
        ((TitleBar) view(bind, "tb")).getRightText().performClick();
        waitToast("refused");
        assertFalse(loading());
    }

    @Test
    public void gestureLockWithoutPhoneBindsPhoneThenSecurityCode() {
        newAccount("parent10", "abc123", "13700000010");
        Account a = newAccount("parent11", "abc123", "");
        // For an account with no phone, the gesture row on the account screen first asks for a
        // phone. Once the phone is bound, the security code screen follows.
        click(accountScreen(a), "rl_gesture_password");
        SetPasswordActivity bind = next(SetPasswordActivity.class);
        type(bind, "et_phone", "13700000010");  // another account's phone
        click(bind, "tv_get_code");
        // A phone already bound to another account is refused when asking for a code.
        waitToast("该手机号已被绑定");
        type(bind, "et_phone", "13700000011");
        click(bind, "tv_get_code");
        type(bind, "et_code", sms("13700000011"));
        click(bind, "tv_next_step");
        started(SecurityCodeActivity.class);
        assertEquals("13700000011", a.phone);
    }

    @Test
    public void forgottenPasswordResetByCode() {
        newAccount("parent04", "abc123", "13700000004");
        loginWith("parent04");
        PasswordActivity password = next(PasswordActivity.class);
        // The forgotten-password path verifies the phone by code before the reset screen opens.
        click(password, "tv_forget_pass");
        SetPasswordActivity verify = next(SetPasswordActivity.class);
        type(verify, "et_phone", "13700000004");
        click(verify, "tv_get_code");
        type(verify, "et_code", sms("13700000004"));
        click(verify, "tv_next_step");
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, "tiet_pass1", "new123");
        type(reset, "tiet_pass2", "new124");
        click(reset, "tv_confirm");
        assertEquals("两次密码不一致", toast());
        type(reset, "tiet_pass2", "new123");
        click(reset, "tv_confirm");
        waitToast("重置成功");
        // After a successful reset the verify screen closes, returning to the password screen that
        // is still open from before.
        waitFor("verify screen closed", verify::isFinishing);

        // The old password is now rejected, and the new one logs in.
        type(password, "et_password", "abc123");
        click(password, "tv_login");
        waitToast("账号或密码错误");
        type(password, "et_password", "new123");
        click(password, "tv_login");
        started(MainActivity.class);
    }

    @Test
    public void expiredTokenLeadsToLogin() {
        Account a = newAccount("parent06", "abc123", "13700000006");
        logIn(a);
        synchronized (server) {
            server.state.issueToken(a); // signed in elsewhere: the stored token stops working
        }
        // Launching with the replaced token sends the app to login with the toast extra set to 1.
        // Opening that screen leaves no token stored.
        launch();
        Intent login = started(LoginActivity.class);
        assertEquals(1, login.getIntExtra("toast", 0));
        open(LoginActivity.class, login);
        assertTrue(TokenStore.getInstance(RuntimeEnvironment.getApplication()).isTokenEmpty());
    }

    @Test
    public void wechatLoginAndBinding() {
        LoginActivity login = open(LoginActivity.class);
        ((CompoundButton) view(login, "cb_agree")).setChecked(true);
        click(login, "iv_wx"); // the SDK refuses here: no WeChat installed
        // The login request type is recorded even though the SDK call is refused.
        assertEquals(WXEntryActivity.REQUEST_LOGIN, WXEntryActivity.requestType);

        SendAuth.Resp resp = new SendAuth.Resp();
        // onResp is given a code the server approved for a new openid. In login mode this creates
        // the account with the WeChat nickname and opens the bind screen carrying its token.
        resp.code = AccountHandlers.approve(server, "oWx0001", "小明爸爸", 1);
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        Intent bind = started(SetPasswordActivity.class);
        Account a = server.state.byOpenid("oWx0001");
        assertEquals("小明爸爸", a.nickname);
        assertEquals(a.token, bind.getStringExtra("token"));

        // In bind mode the same kind of response only puts the WeChat user, with a non-empty
        // wxtoken, into the session. The server creates no account for that openid.
        WXEntryActivity.requestType = WXEntryActivity.REQUEST_BIND;
        resp.code = AccountHandlers.approve(server, "oWx0002", "小红妈妈", 2);
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        waitFor("WeChat user in the session", () -> AppSession.getInstance().getWxUserInfo() != null
                && "oWx0002".equals(AppSession.getInstance().getWxUserInfo().getOpenid()));
        assertEquals("小红妈妈", AppSession.getInstance().getWxUserInfo().getNickname());
        assertNotEquals("", AppSession.getInstance().getWxUserInfo().getWxtoken());
        assertEquals(null, server.state.byOpenid("oWx0002"));

        // the user info can't be fetched: the error shows and the login screen is usable again
        server.fail("getUserInfo", 0);
        // Tapping the WeChat icon again sets login mode back before the next response.
        click(login, "iv_wx");
        resp.code = AccountHandlers.approve(server, "oWx0003", "小刚爸爸", 1);
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        waitToast("网络错误");
        assertFalse(loading());
    }

    /** The app started logged in, personal tab (profile loaded), account row tapped: the account screen. */
    private static AccountActivity accountScreen(Account a) {
        PersonalFlow.personal(PersonalFlow.startOnPersonalTab(a)).findViewById(R.id.rv3).performClick();
        return next(AccountActivity.class);
    }

    @Test
    public void changePasswordOnAccountScreen() {
        Account a = newAccount("parent07", "abc123", "13700000007");
        a.nickname = "小明爸爸";
        click(accountScreen(a), "rl_edit_pass");
        EditPassActivity edit = next(EditPassActivity.class);
        // A wrong old password is refused by the server. A mismatched confirmation is refused on
        // the screen, so its toast is read without waiting.
        type(edit, "tiet_old_pass", "abc124");
        type(edit, "tiet_new_pass", "new123");
        type(edit, "tiet_confirm_pass", "new123");
        click(edit, "tv");
        waitToast("原密码错误");
        type(edit, "tiet_old_pass", "abc123");
        type(edit, "tiet_confirm_pass", "new124");
        click(edit, "tv");
        assertEquals("新密码不一致", toast());
        type(edit, "tiet_confirm_pass", "new123");
        click(edit, "tv");
        waitToast("修改成功");
        // Success finishes the edit screen.
        assertTrue(edit.isFinishing());

        // Logging in again shows the change took effect on the server: the old password fails, and
        // the new one yields the account's token.
        TokenStore.getInstance(edit).clearToken();
        PasswordActivity password = withPassword("parent07", "abc123");
        waitToast("账号或密码错误");
        type(password, "et_password", "new123");
        click(password, "tv_login");
        started(MainActivity.class);
        assertEquals(a.token, TokenStore.getInstance(password).getToken());
    }

    @Test
    public void logoutClearsAccountAndNextStartGoesToLogin() {
        Account a = newAccount("parent08", "abc123", "13700000008");
        a.nickname = "小红妈妈";
        bindChild(a);
        AccountActivity account = accountScreen(a);
        // A device is selected before logout, so its clearing below can be seen.
        assertNotEquals("", PrefsUtils.getString(account, "did"));
        click(account, "tv_logout");
        Dialog confirm = null;
        // The tv_rigth button identifies the logout dialog among those shown; the last match is
        // used.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.tv_rigth) != null) confirm = d;
        confirm.findViewById(R.id.tv_rigth).performClick();
        // Confirming opens login, finishes the account screen and clears the token, the username
        // and the selected device. The next launch then goes to login as well.
        started(LoginActivity.class);
        assertTrue(account.isFinishing());
        assertTrue(TokenStore.getInstance(account).isTokenEmpty());
        assertEquals("", PrefsUtils.getString(account, "username"));
        assertEquals("", PrefsUtils.getString(account, "did"));

        launch();
        started(LoginActivity.class);
    }
}
