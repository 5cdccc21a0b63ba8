package app.util2;

import android.content.Context;
import android.provider.Settings;

/**
 * A stable id of this phone when the telephony id can't be had.
 */
public class DeviceIdProvider {

    public static String getId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
