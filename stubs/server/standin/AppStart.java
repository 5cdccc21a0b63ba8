package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README: {@code mvn -B test -Pstart}; not part of the test run): starts the backend stand-in,
 * points the app at it, launches LaunchActivity with the launcher intent and goes through the app's own screens
 * as a new user of the app would (splash → onboarding pages → login → password → main screen), printing each
 * screen (activity and visible texts) and saving a screenshot of the last one as target/app-start.png.
 * The account the user types in is one the stand-in holds (seeded here: the user registered it before).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
public class AppStart {

    static final String ACCOUNT = "13812345678";
    static final String PASSWORD = "abc123";

    private static BackendStandIn server;
    private String lastToast;

    @BeforeClass
    public static void startStandIn() {
        server = BackendStandIn.get();
    }

    @Test
    public void start() throws Exception {
        server.reset();
        Account a = server.state.create(ACCOUNT);
        a.phone = ACCOUNT;
        a.password = PASSWORD;
        say("stand-in at " + server.url() + " (lxw.server); account " + ACCOUNT + " / " + PASSWORD);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.priberio.lxwparent.view.LaunchActivity");
        Activity screen = open(launcher);
        for (int step = 0; step < 12 && screen != null; step++) {
            show(screen);
            String name = screen.getClass().getSimpleName();
            if (name.equals("NavigationActivity")) {
                View pager = view(screen, "vp2");
                for (int page = 1; page < 3 && pager != null; page++) {
                    ((androidx.viewpager2.widget.ViewPager2) pager).setCurrentItem(page, false);
                    idle(300);
                    say("  page " + (page + 1) + ": " + texts(screen));
                }
                click(screen, "tv");
            } else if (name.equals("LoginActivity")) {
                type(screen, "et_account_number", ACCOUNT);
                View agree = view(screen, "cb_agree");
                if (agree instanceof CompoundButton) ((CompoundButton) agree).setChecked(true);
                click(screen, "tv_next");
            } else if (name.equals("PasswordActivity")) {
                type(screen, "et_password", PASSWORD);
                click(screen, "tv_login");
            } else if (name.equals("MainActivity")) {
                idle(3000);
                show(screen);
                break;
            }
            Activity next = next(15_000);
            if (next == null) break;
            screen = next;
        }
        if (screen != null) screenshot(screen, new File("target/app-start.png"));
        say("stand-in calls: " + server.calls());
    }

    // ------------------------------------------------------------------ driving

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return activity;
    }

    /** The next activity the app starts (within timeoutMs of app time, network answers in between), opened. */
    private Activity next(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                say("-> " + started.getComponent().getShortClassName());
                return open(started);
            }
            idle(100);
            Thread.sleep(20);
        }
        say("(no next screen)");
        return null;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            say("  toast: " + toast);
        }
    }

    private static View view(Activity a, String id) {
        int res = a.getResources().getIdentifier(id, "id", a.getPackageName());
        return res == 0 ? null : a.getWindow().getDecorView().findViewById(res);
    }

    private void click(Activity a, String id) {
        View v = view(a, id);
        say("  click " + id + (v == null ? " (not found)" : ""));
        if (v != null) v.performClick();
        idle(100);
    }

    private void type(Activity a, String id, String text) {
        View v = view(a, id);
        say("  type " + id + " = " + text + (v == null ? " (not found)" : ""));
        if (v instanceof EditText) ((EditText) v).setText(text);
    }

    // ------------------------------------------------------------------ printing

    private void show(Activity a) {
        say("[screen] " + a.getClass().getName() + ": " + texts(a));
    }

    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if ((s == null || s.length() == 0) && t.getHint() != null) s = "(" + t.getHint() + ")";
            if (s != null && s.toString().trim().length() > 0) out.add(s.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 540;
        int h = root.getHeight() > 0 ? root.getHeight() : 1080;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screenshot " + file.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    private static void say(String s) {
        System.out.println("[start] " + s);
    }
}
