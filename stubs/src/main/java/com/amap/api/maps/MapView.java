// Stand-in for the AMap SDK's MapView (the 3D map renderer is native): a plain view holding an AMap.
// A drag pans the camera, a tap goes to the marker under it. It draws no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends View {
    private final AMap map;
    private float lastX, lastY, downX, downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.init(context);
        map = new AMap(this);
        setBackgroundColor(0xffe6e2d8);
    }

    public AMap getMap() { return map; }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom")) {
            map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble("amap.lat"),
                    savedInstanceState.getDouble("amap.lng")), savedInstanceState.getFloat("amap.zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDouble("amap.lat", c.target.latitude);
        outState.putDouble("amap.lng", c.target.longitude);
        outState.putFloat("amap.zoom", c.zoom);
    }

    /**
     * Empty in this stub, unlike the SDK's MapView, which uses onResume, onPause and onLowMemory
     * to run, stop and trim its native renderer.
     */
    public void onResume() { }

    public void onPause() { }

    public void onLowMemory() { }

    public void onDestroy() { map.clear(); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) map.onSizeChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the first pointer is followed, so a second finger gives no pinch zoom, rotation or
        // tilt, which the SDK's map view does by gesture.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) map.panBy(e.getX() - lastX, e.getY() - lastY);
                lastX = e.getX();
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.finishCameraChange();
                else if (!map.tap(e.getX(), e.getY(), 24 * getResources().getDisplayMetrics().density)) performClick();
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
