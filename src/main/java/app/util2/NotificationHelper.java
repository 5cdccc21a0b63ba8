/*
 * Posts app notifications that open LaunchActivity when tapped, and checks or opens the app's
 * notification settings. From Android 8, showNotification builds a notification for the critical
 * channel; below 8 it builds one without a channel. It posts under the caller's id, so a repeated
 * id replaces the earlier notification. The instance is a lazily created singleton with no state
 * of its own.
 */
package app.util2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.view.LaunchActivity;

public class NotificationHelper {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile NotificationHelper instance;
    /**
     * Set as the action of the intent that is sent when a notification is tapped.
     */
    public final static String ACTION_NOTIFI = "action_notifi";

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /** Whether the user lets the app post notifications (MainActivity asks otherwise). */
    public static boolean isNotificationEnabled(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the system screen of the app's notification settings. */
    public static void openNotificationSettings(Context context) {
        // This settings action exists from Android 8; EXTRA_APP_PACKAGE selects this app's page.
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // NEW_TASK lets a non-activity context, such as the application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public void showNotification(Context context, int notifyId, String title, String content) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(ACTION_NOTIFI);
        // With request code 0 and the same intent each time, all notifications share one
        // PendingIntent, so taps carry no per-notification data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must have been created first by NotificationChannels.createChannels; the
            // system drops notifications for unknown channels.
            Notification notification = new Notification.Builder(context, NotificationChannels.CHANNEL_CRITICAL)
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setTicker(title)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                    .setContentIntent(pendingIntent).build();
            nm.notify(notifyId, notification);
        } else {
            // Below Android 8 no channel is set, and auto-cancel, timestamp and ticker are not set
            // either, so a tapped notification stays.
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                    .build();
            nm.notify(notifyId, notification);
        }
    }

    /**
     * Clears every notification this app has posted, not only those from showNotification.
     */
    public void cancelAll(NotificationManager nm) {
        nm.cancelAll();
    }

}
