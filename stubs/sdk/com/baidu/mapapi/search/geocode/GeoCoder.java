/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

/**
 * Turns a point into an address: the address of the nearest place of the built-in table within
 * 500 m, otherwise the coordinates written out. Answers on the main thread.
 */
public class GeoCoder {
    private static final double NEAR_METRES = 500;
    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) return false;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        PlaceTable.Place place = PlaceTable.nearest(option.location, NEAR_METRES);
        result.address = place != null ? place.address : String.format(Locale.US, "北纬%.5f, 东经%.5f",
                option.location.latitude, option.location.longitude);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
