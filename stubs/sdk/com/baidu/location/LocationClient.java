/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reports a fixed position on the main thread: the system property "baidu.location"
 * ("latitude,longitude"), or else the first place of the built-in table. With the address asked
 * for, city and address come from the nearest table place within 1 km, else the coordinates.
 * Repeats every scan span (at least 1000 ms) until stop().
 */
public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable report = this::report;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    static LatLng fixedPosition() {
        String value = System.getProperty("baidu.location");
        if (value != null) {
            String[] parts = value.split(",");
            try {
                return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (RuntimeException ignored) {
                // not "latitude,longitude": fall back to the table
            }
        }
        return PlaceTable.PLACES.get(0).location;
    }

    private void report() {
        if (!started) return;
        LatLng position = fixedPosition();
        BDLocation location = new BDLocation();
        location.latitude = position.latitude;
        location.longitude = position.longitude;
        location.radius = 10f;
        if (option.isNeedAddress) {
            PlaceTable.Place place = PlaceTable.nearest(position, 1000);
            location.city = place != null ? place.city : null;
            location.addrStr = place != null ? place.address
                    : String.format(Locale.US, "北纬%.5f, 东经%.5f", position.latitude, position.longitude);
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
            if (!started) return;
        }
        if (option.scanSpan >= 1000) handler.postDelayed(report, option.scanSpan);
        else started = false;
    }
}
