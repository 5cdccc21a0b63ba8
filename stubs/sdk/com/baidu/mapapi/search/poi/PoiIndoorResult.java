/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Indoor places found (the app runs no indoor search; the type is what its overlay shows). */
public class PoiIndoorResult extends SearchResult {
    List<PoiIndoorInfo> mArrayPoiInfo;

    public List<PoiIndoorInfo> getmArrayPoiInfo() {
        return mArrayPoiInfo;
    }
}
