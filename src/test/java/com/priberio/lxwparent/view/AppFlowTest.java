package com.priberio.lxwparent.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInTest;

/** Drives the app's screens as a user would, against the stand-in (helpers for the screens-a tests). */
public abstract class AppFlowTest extends StandInTest {

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The app as started from the launcher icon. */
    protected static LaunchActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        return open(LaunchActivity.class, launcher);
    }

    /** Waits (app time and network) for the app to start an activity of that class, and opens it. */
    protected static <T extends Activity> T next(Class<T> cls) {
        return open(cls, started(cls));
    }

    /** Waits (app time and network) for the app to start an activity of that class: its intent. */
    protected static Intent started(Class<? extends Activity> cls) {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("start of " + cls.getSimpleName(), () -> {
            idle(200);
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    started.set(i);
                    return true;
                }
            }
            return false;
        });
        return started.get();
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    protected static void click(Activity a, String id) {
        view(a, id).performClick();
        idle(100);
    }

    protected static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with that text. */
    protected static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }
}
