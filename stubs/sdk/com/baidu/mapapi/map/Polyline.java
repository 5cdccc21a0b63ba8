/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.mapapi.map;

/** A line on the map (none is drawn by the app). */
public final class Polyline extends Overlay {
}
