/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain map view: a light background with a grid, the markers of its BaiduMap placed by a Web
 * Mercator projection of centre and zoom, the own-location dot and the info window. Dragging
 * moves the centre (when scroll gestures are on); a tap reports the tapped point to the
 * OnMapClickListener.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean scrollEnabled = true;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapView(Context context, BaiduMapOptions options) {
        this(context, (AttributeSet) null);
        // Only the scroll-gesture setting is read here; map type, compass, zoom controls, zoom,
        // rotate and overlook gestures and the scale control have no effect, unlike the SDK, which
        // applies each of them.
        if (options != null) scrollEnabled = options.scrollGesturesEnabled;
    }

    public final BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, whereas the SDK's onResume and onPause resume and pause the map's
     * rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only drops the overlays and the info window here; the SDK's onDestroy also releases the
     * whole map.
     */
    public void onDestroy() {
        map.clear();
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.status.zoom - 3);
    }

    private double[] project(LatLng p) {
        double world = worldSize();
        double x = (p.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new double[]{x, y};
    }

    private LatLng unproject(double x, double y) {
        double world = worldSize();
        double lng = x / world * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** Screen position of a point. */
    float[] toScreen(LatLng p) {
        double[] c = project(map.status.target);
        double[] q = project(p);
        return new float[]{(float) (getWidth() / 2.0 + q[0] - c[0]), (float) (getHeight() / 2.0 + q[1] - c[1])};
    }

    LatLng fromScreen(float sx, float sy) {
        double[] c = project(map.status.target);
        return unproject(c[0] + sx - getWidth() / 2.0, c[1] + sy - getHeight() / 2.0);
    }

    void onStatusChanged() {
        invalidate();
        requestLayout();
    }

    void showInfoWindow(InfoWindow window) {
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null && window.view.getParent() == this) {
            float[] p = toScreen(window.position);
            View v = window.view;
            int l = (int) (p[0] - v.getMeasuredWidth() / 2f);
            int t = (int) (p[1] - v.getMeasuredHeight() + window.yOffset);
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        paint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = 0; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);
        for (Overlay overlay : map.overlays) {
            if (!(overlay instanceof Marker)) continue;
            Marker marker = (Marker) overlay;
            float[] p = toScreen(marker.position);
            Bitmap bitmap = marker.icon.getBitmap(getContext());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p[0] - bitmap.getWidth() / 2f, p[1] - bitmap.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
        MyLocationData me = map.myLocationData;
        if (map.myLocationEnabled && me != null) {
            float[] p = toScreen(new LatLng(me.latitude, me.longitude));
            paint.setColor(Color.rgb(0x2E, 0x9B, 0xFF));
            canvas.drawCircle(p[0], p[1], 6 * getResources().getDisplayMetrics().density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag and a tap are handled, so pinch zoom and rotation do nothing
        // here, unlike the SDK's map view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) dragging = true;
                if (dragging && scrollEnabled) {
                    double[] c = project(map.status.target);
                    LatLng centre = unproject(c[0] - (event.getX() - lastX), c[1] - (event.getY() - lastY));
                    map.status = new MapStatus(centre, map.status.zoom);
                    onStatusChanged();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    if (map.mapClickListener != null) map.mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
