package com.priberio.lxwparent.view.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.LaunchActivity;
import com.priberio.lxwparent.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.Account;
import standin.StandInTest;

/** The personal tab's jobs as a user does them: the app started logged in, against the stand-in. */
public abstract class PersonalFlow extends StandInTest {

    /** The app started from its icon with the account logged in, on the personal tab (loaded). */
    static MainActivity startOnPersonalTab(Account a) {
        logIn(a);
        open(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = next(MainActivity.class);
        click(main, R.id.ll_personal);
        waitFor("profile", () -> a.nickname.contentEquals(((TextView) personal(main).findViewById(R.id.tv_title)).getText()));
        return main;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Waits for the app to start an activity of that class, and opens it with the app's intent. */
    static <T extends Activity> T next(Class<T> cls) {
        return open(cls, started(cls));
    }

    static Intent started(Class<? extends Activity> cls) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor("start of " + cls.getSimpleName(), () -> {
            idle(100);
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found.set(i);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The content of the dialog on screen. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    static void waitToast(String s) {
        waitFor("toast " + s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void waitText(Activity a, int id, String s) {
        waitFor(s, () -> s.equals(text(a, id)));
    }

    static View personal(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_personal).getView();
    }
}
