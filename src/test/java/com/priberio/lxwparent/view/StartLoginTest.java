/*
 * Checks how the app starts and logs in: onboarding on first launch, straight to login afterwards,
 * and password login with a wrong and then a right password. It also checks routing by a stored
 * token to the main screen or the gesture unlock. Finally, it checks the crash handler, which
 * reports an uncaught exception to the server and passes it on to the handler it replaced.
 */
package com.priberio.lxwparent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import androidx.viewpager2.widget.ViewPager2;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.login.LoginActivity;
import com.priberio.lxwparent.view.login.PasswordActivity;
import com.priberio.lxwparent.view.setting.UnlockGestureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.user.TokenStore;
import standin.Account;
import standin.PersonalHandlers;

/** Issue 2: first start, password login, start with a stored token. */
public class StartLoginTest extends AppFlowTest {

    @Test
    public void firstStartShowsOnboardingThenLoginAndNextStartGoesToLogin() {
        launch();
        NavigationActivity nav = next(NavigationActivity.class);
        ViewPager2 pager = (ViewPager2) view(nav, "vp2");
        assertEquals(3, pager.getAdapter().getItemCount());
        // The pager has three pages; jumping to the last one shows the button that leads to login.
        pager.setCurrentItem(2, false);
        idle(300);
        click(nav, "tv");
        next(LoginActivity.class);

        // Once onboarding has been passed, a later launch goes straight to login.
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void passwordLogin() {
        newAccount("parent01", "abc123", "13800000001");
        LoginActivity login = open(LoginActivity.class);
        // Submitting with no account shows the account_number string as a toast.
        click(login, "tv_next");
        assertEquals(login.getString(R.string.account_number), toast());

        type(login, "et_account_number", "parent01");
        ((CompoundButton) view(login, "cb_agree")).setChecked(true);
        click(login, "tv_next");
        PasswordActivity password = next(PasswordActivity.class);

        type(password, "et_password", "abc999");
        click(password, "tv_login");
        waitToast("账号或密码错误");
        // A wrong password stores no token and keeps the screen open.
        assertTrue(TokenStore.getInstance(password).isTokenEmpty());
        assertFalse(password.isFinishing());

        type(password, "et_password", "abc123");
        click(password, "tv_login");
        started(MainActivity.class);
        assertEquals(server.state.account("parent01").token, TokenStore.getInstance(password).getToken());
        // A successful login also asks the server for the gesture state.
        assertTrue(server.calls().contains("getGesture"));
    }

    @Test
    public void storedTokenRoutesToMainOrGestureUnlock() {
        Account a = newAccount("parent02", "abc123", "13800000002");
        logIn(a);
        // With only a stored token, launch opens the main screen. Once the account has the check
        // on and a pattern, launch opens the unlock screen with the pattern as the storagePwd
        // extra.
        launch();
        started(MainActivity.class);

        a.turnOn = "1";
        a.gesturePwd = "01258";
        launch();
        UnlockGestureActivity unlock = next(UnlockGestureActivity.class);
        Intent intent = unlock.getIntent();
        assertEquals("01258", intent.getStringExtra("storagePwd"));
    }

    @Test
    public void uncaughtExceptionIsReportedToTheServerAndPassedOn() throws Exception {
        launch();
        // the system's handler (on a device it ends the process), in place when the app's start installs LogCook
        Thread.UncaughtExceptionHandler logCook = Thread.getDefaultUncaughtExceptionHandler();
        java.util.concurrent.atomic.AtomicReference<Throwable> passedOn = new java.util.concurrent.atomic.AtomicReference<>();
        // A recorder becomes the default before LogCook is installed, so it is the handler LogCook
        // must pass the exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        try {
            com.priberio.lxwparent.utils.LogCook.getInstance().install();
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash on a worker thread");
            });
            crash.start();
            // The thread is joined so the exception has been handled before the wait for the
            // server's report.
            crash.join();
            // Exactly one report is expected, naming the exception class and containing its
            // message.
            waitFor("crash report", () -> PersonalHandlers.crashReports(server.state).length() == 1);
            JSONObject report = PersonalHandlers.crashReports(server.state).getJSONObject(0);
            assertEquals(IllegalStateException.class.getName(), report.getString("exp_type"));
            assertTrue(report.getString("exp_msg").contains("crash on a worker thread"));
            assertEquals("crash on a worker thread", passedOn.get() == null ? null : passedOn.get().getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(logCook);
        }
    }
}
