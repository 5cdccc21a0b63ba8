/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/** One indoor place found. */
public class PoiIndoorInfo {
    public String name;
    public LatLng latLng;
}
