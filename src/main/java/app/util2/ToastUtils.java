/*
 * Shows short toasts with the application context, posting to the main thread when called from
 * another one; calls made before init or with a null message are dropped.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread; {@link #init(Context)} once with the application.
 */
public class ToastUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void show(final String message) {
        if (appContext == null || message == null) {
            return;
        }
        // Comparing the loopers picks direct display on the main thread and a post to it from any
        // other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(String message) {
        show(message);
    }
}
