/*
 * Registers the app's notification channels with the system on Android 8 and later, each under a
 * fixed id string with a name from string resources. On older versions, or without a
 * NotificationManager, it does nothing. Notifications posted elsewhere refer to these ids, as
 * NotificationHelper does with the critical channel.
 */
package app.util2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.priberio.lxwparent.R;

import java.util.Arrays;
import java.util.List;

public class NotificationChannels {

    /**
     * Created at IMPORTANCE_HIGH, so notifications on it can appear as heads-up.
     */
    public static final String CHANNEL_CRITICAL = "critical";

    //普通通知
    public static final String CHANNEL_IMPORTANCE = "importance";

    /**
     * Created at IMPORTANCE_LOW despite its name, so notifications on it make no sound.
     */
    public static final String CHANNEL_DEFAULT = "default";

    //低级别的通知
    public static final String CHANNEL_LOW = "low";

    public static final String CHANNEL_MEDIA = "media";

    /**
     * Calling createNotificationChannels again with ids that already exist does not create
     * duplicates.
     */
    public static void createChannels(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // Channels exist only from Android 8; earlier versions take no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = Arrays.asList(
                    new NotificationChannel(CHANNEL_CRITICAL,
                            context.getString(R.string.channel_critical),
                            NotificationManager.IMPORTANCE_HIGH),
                    new NotificationChannel(CHANNEL_IMPORTANCE,
                            context.getString(R.string.channel_importance),
                            NotificationManager.IMPORTANCE_DEFAULT),
                    new NotificationChannel(CHANNEL_DEFAULT,
                            context.getString(R.string.channel_default),
                            NotificationManager.IMPORTANCE_LOW),
                    new NotificationChannel(CHANNEL_LOW,
                            context.getString(R.string.channel_low),
                            NotificationManager.IMPORTANCE_MIN)
            );

            manager.createNotificationChannels(channels);
        }
    }
}
