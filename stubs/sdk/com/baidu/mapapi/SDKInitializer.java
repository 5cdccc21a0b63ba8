/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.mapapi;

import android.content.Context;

/** Remembers the application context and the coordinate type; nothing else to set up here. */
public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
