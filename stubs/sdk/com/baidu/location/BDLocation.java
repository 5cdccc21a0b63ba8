/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.location;

/** One position fix. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    double latitude;
    double longitude;
    float radius;
    float direction;
    String city;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    /** The city; null unless the option asked for the address. */
    public String getCity() {
        return city;
    }

    /** The address; null unless the option asked for it. */
    public String getAddrStr() {
        return addrStr;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }
}
