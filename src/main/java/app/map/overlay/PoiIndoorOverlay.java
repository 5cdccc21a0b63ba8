/*
 * Turns an indoor POI search result into map markers and routes marker taps back to the result
 * entry each marker came from. getOverlayOptions builds markers from the stored result, tagging
 * each with its list index; onMarkerClick reads that index back and passes it to onPoiClick, which
 * subclasses override. If setPoiResult was not called, or the result has no list,
 * getOverlayOptions returns null.
 */
package app.map.overlay;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.poi.PoiIndoorResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示室内poi检索结果的覆盖物
 */
public class PoiIndoorOverlay extends BaseOverlay {

    /**
     * Caps the markers placed, not the entries scanned; entries without a position do not count
     * toward it.
     */
    public static final int MAX_MARKERS = 10;

    public PoiIndoorResult poiResult = null;

    public PoiIndoorOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setPoiResult(PoiIndoorResult result) {
        this.poiResult = result;
    }

    public PoiIndoorResult getPoiResult() {
        return poiResult;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        if (this.poiResult == null
                || this.poiResult.getmArrayPoiInfo() == null) {
            return null;
        }
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        // showMarkerNum counts placed markers and picks the icon, while i indexes the full list;
        // e.g. if entry 0 has no latLng, entry 1 gets Icon_mark1.png and index 1.
        for (int showMarkerNum = 0, i = 0; i
                < poiResult.getmArrayPoiInfo().size()
                && showMarkerNum < MAX_MARKERS; i++) {
            if (poiResult.getmArrayPoiInfo().get(i).latLng == null) {
                continue;
            }
            showMarkerNum++;
            Bundle bundle = new Bundle();
            // Stores the list index rather than the marker number, so onPoiClick can look the
            // entry up in getmArrayPoiInfo() directly.
            bundle.putInt("index", i);
            options.add(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark"
                            + showMarkerNum + ".png"))
                    .extraInfo(bundle)
                    .position(poiResult.getmArrayPoiInfo().get(i).latLng));
        }
        return options;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // A marker outside this overlay's list is not handled here and reports false.
        if (!this.overlayList.contains(marker)) {
            return false;
        }

        if (marker.getExtraInfo() != null) {
            return onPoiClick(marker.getExtraInfo().getInt("index"));
        } else {
            return false;
        }
    }

    /**
     * Ignores the tap by default; its return value becomes onMarkerClick's result.
     */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
