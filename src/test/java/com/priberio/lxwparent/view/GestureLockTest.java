/*
 * Walks the gesture lock end to end through the settings screens: setting a security code, drawing
 * a pattern twice, switching the start-up check off and on, unlocking at launch and recovering
 * with the security code. The draw helper turns cell numbers into touch events on the pattern
 * view, and message reads the view's prompt text. Results are checked on the server-side Account
 * fields, the "turnOn" JSON cache and preferences. Server failures are injected around single
 * steps and passed again afterwards, so later steps run normally.
 */
package com.priberio.lxwparent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.ihsg.patternlocker.PatternLockerView;
import com.priberio.lxwparent.view.setting.GestureLockActivity;
import com.priberio.lxwparent.view.setting.RecoverGestureActivity;
import com.priberio.lxwparent.view.setting.SecurityCodeActivity;
import com.priberio.lxwparent.view.setting.SetUpGestureActivity;
import com.priberio.lxwparent.view.setting.UnlockGestureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.util2.PrefsUtils;
import standin.Account;

/** Issue 4 job 8: safe password, pattern set twice, the start-up check on/off, unlock, recovery. */
public class GestureLockTest extends AppFlowTest {

    /** Draws a pattern through the cells (0-8, row by row) with one finger. */
    private static void draw(Activity a, int... cells) {
        PatternLockerView v = (PatternLockerView) view(a, "patternLockerView");
        // The view is split into a 3x3 grid. Cell c sits in column c % 3 and row c / 3, and each
        // touch lands on the centre of its cell; for example, cell 5 is at (2.5·step, 1.5·step).
        float step = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one more pass than there are cells. The first pass is ACTION_DOWN, the
        // middle ones are ACTION_MOVE, and the extra last pass repeats the final cell as
        // ACTION_UP. For 0,1,2 that gives DOWN on 0, MOVE to 1, MOVE to 2 and UP on 2, 50 ms
        // apart.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, step * (c % 3) + step / 2, step * (c / 3) + step / 2, 0));
        }
        idle(100);
    }

    private static String message(Activity a) {
        return ((TextView) view(a, "textMsg")).getText().toString();
    }

    @Test
    public void setUnlockAndRecoverTheGestureLock() {
        Account a = newAccount("parent07", "abc123", "13700000007");
        logIn(a);

        SecurityCodeActivity safe = open(SecurityCodeActivity.class);
        type(safe, "tiet_security_code", "123456");
        type(safe, "tiet_confirm_code", "123457");
        click(safe, "tv_carry_out");
        // Mismatched codes are refused on the screen itself, so the toast is read at once without
        // waiting for the server.
        assertEquals("两次密码不一致", toast());
        type(safe, "tiet_confirm_code", "123456");
        click(safe, "tv_carry_out");
        SetUpGestureActivity setUp = next(SetUpGestureActivity.class);
        assertEquals("123456", a.safePwd);
        assertTrue(PrefsUtils.getJsonCache(safe, "turnOn").contains("\"safePwd\":\"123456\""));  // kept for recovery

        // Three cells are below the minimum, so the prompt asks for more connections and nothing
        // is saved.
        draw(setUp, 0, 1, 2);
        assertTrue(message(setUp).startsWith("至少连接"));
        draw(setUp, 0, 1, 2, 5, 8);
        draw(setUp, 0, 1, 2, 5, 8);
        // Drawing the same pattern twice confirms it. It is stored as the cell numbers joined, so
        // 0,1,2,5,8 gives "01258", and the start-up check is turned on.
        GestureLockActivity lock = next(GestureLockActivity.class);
        assertEquals("01258", a.gesturePwd);
        assertEquals("1", a.turnOn);

        CompoundButton onOff = (CompoundButton) view(lock, "switch_button");
        assertTrue(onOff.isChecked());
        onOff.setChecked(false);
        // Each switch change reaches the server, and switching back on also rewrites the local
        // cache.
        waitFor("check off", () -> "0".equals(a.turnOn));
        onOff.setChecked(true);
        waitFor("check on", () -> "1".equals(a.turnOn) && PrefsUtils.getJsonCache(lock, "turnOn").contains("\"turnOn\":\"1\""));
        // a refused change: the switch goes back, the cache keeps what the server has
        server.fail("getTokenRefresh", 1);
        // With the next request refused, the switch must return to on and the cache must keep the
        // server's value.
        onOff.setChecked(false);
        waitFor("switch back on", onOff::isChecked);
        assertEquals("refused", toast());
        assertTrue(PrefsUtils.getJsonCache(lock, "turnOn").contains("\"turnOn\":\"1\""));
        server.pass("getTokenRefresh");

        launch();
        UnlockGestureActivity unlock = next(UnlockGestureActivity.class);
        // A wrong pattern (the left column, then the bottom middle cell) opens nothing even after
        // a second and shows an error prompt. The stored pattern then opens the main screen.
        draw(unlock, 0, 3, 6, 7);
        idle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(message(unlock).contains("错误"));
        draw(unlock, 0, 1, 2, 5, 8);
        started(MainActivity.class);

        launch();
        unlock = next(UnlockGestureActivity.class);
        click(unlock, "tv_forget_password");
        RecoverGestureActivity recover = next(RecoverGestureActivity.class);
        // A wrong code is rejected at once. The right code fails once on the server and then
        // succeeds, which clears the pattern, turns the check off and sets the "isclear" flag.
        type(recover, "tiet_security_code", "654321");
        click(recover, "tv_confirm");
        assertEquals("密码错误", toast());
        type(recover, "tiet_security_code", "123456");
        server.fail("getTokenRefresh", 1);
        click(recover, "tv_confirm");
        waitToast("refused");
        server.pass("getTokenRefresh");
        click(recover, "tv_confirm");
        started(MainActivity.class);
        assertEquals("", a.gesturePwd);
        assertEquals("0", a.turnOn);
        assertTrue(PrefsUtils.getBoolean(recover, "isclear"));
    }
}
