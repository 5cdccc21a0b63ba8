/* Plain stand-in for the Umeng SDK (analytics / push), which needs Umeng's servers: only the members the app calls. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;
    private static boolean logEnabled;
    private static boolean processEvent;

    /** Marks the SDK ready; the app key (blank here) is not checked by anything that can run here. */
    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }
}
