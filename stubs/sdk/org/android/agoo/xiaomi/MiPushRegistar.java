/* Plain stand-in for the Umeng push vendor channel (org.android.agoo), which needs the vendor's push service: only the members the app calls. */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    /** There is no vendor push service here to register with: nothing happens. */
    public static void register(Context context, String appId, String appKey) {
    }
}
