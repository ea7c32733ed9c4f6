// Stand-in for the AMap SDK's AMap (the 3D map SDK is native): the markers, polylines, camera, settings.
// It projects points to the view in Web Mercator for taps, drags and fitting bounds.
package com.amap.api.maps;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 19f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private CameraUpdate pendingBounds;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return camera; }

    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }

    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        if (update.bounds != null) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                pendingBounds = update; // fitted once the view has its size
                return;
            }
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            zoom = fitZoom(b, update.padding);
        }
        setCamera(new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom))));
        if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
    }

    /** The stand-in has no animation: the camera moves at once. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(markers, options);
        markers.add(m);
        return m;
    }

    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (MarkerOptions o : options) {
            Marker m = addMarker(o);
            added.add(m);
            if (m.getPosition() != null) b.include(m.getPosition());
        }
        if (moveToCenter && !added.isEmpty()) moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 0));
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(polylines, options);
        polylines.add(p);
        return p;
    }

    /**
     * This gives every marker added and not removed, on screen or not, whereas AMap gives only the
     * markers in the map's visible area.
     */
    public List<Marker> getMapScreenMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    // --- the view's size and gestures ---

    void onSizeChanged() {
        CameraUpdate pending = pendingBounds;
        pendingBounds = null;
        if (pending != null) moveCamera(pending);
    }

    void setCamera(CameraPosition position) {
        camera = position;
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        view.invalidate();
    }

    void finishCameraChange() {
        if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
    }

    /** Moves the camera by a drag of (dx, dy) view pixels. */
    void panBy(float dx, float dy) {
        double scale = worldSize(camera.zoom);
        double x = worldX(camera.target.longitude, scale) - dx, y = worldY(camera.target.latitude, scale) - dy;
        setCamera(new CameraPosition(new LatLng(latitudeAt(y, scale), x / scale * 360.0 - 180.0), camera.zoom));
    }

    /** Hands a tap at (x, y) to the topmost clickable marker whose icon (or, iconless, radius) covers it. */
    boolean tap(float x, float y, float radius) {
        List<Marker> order = new ArrayList<>(markers);
        Collections.sort(order, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        double scale = worldSize(camera.zoom);
        double cx = worldX(camera.target.longitude, scale), cy = worldY(camera.target.latitude, scale);
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker m = order.get(i);
            if (!m.isClickable() || !m.isVisible() || m.getPosition() == null) continue;
            double mx = worldX(m.getPosition().longitude, scale) - cx + view.getWidth() / 2.0;
            double my = worldY(m.getPosition().latitude, scale) - cy + view.getHeight() / 2.0;
            BitmapDescriptor icon = m.getIcon();
            boolean hit = icon != null && icon.getWidth() > 0
                    ? x >= mx - m.getAnchorU() * icon.getWidth() && x <= mx + (1 - m.getAnchorU()) * icon.getWidth()
                    && y >= my - m.getAnchorV() * icon.getHeight() && y <= my + (1 - m.getAnchorV()) * icon.getHeight()
                    : Math.hypot(mx - x, my - y) <= radius;
            if (hit) {
                return markerClickListener != null && markerClickListener.onMarkerClick(m);
            }
        }
        return false;
    }

    private float fitZoom(LatLngBounds b, int padding) {
        double scale = worldSize(0);
        double w = Math.abs(worldX(b.northeast.longitude, scale) - worldX(b.southwest.longitude, scale));
        double h = Math.abs(worldY(b.southwest.latitude, scale) - worldY(b.northeast.latitude, scale));
        double availW = Math.max(1, view.getWidth() - 2 * padding), availH = Math.max(1, view.getHeight() - 2 * padding);
        if (w == 0 && h == 0) return MAX_ZOOM;
        double fit = Math.min(w == 0 ? Double.MAX_VALUE : availW / w, h == 0 ? Double.MAX_VALUE : availH / h);
        return (float) (Math.log(fit) / Math.log(2));
    }

    private double worldSize(float zoom) {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double scale) {
        return (longitude + 180.0) / 360.0 * scale;
    }

    private static double worldY(double latitude, double scale) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
    }

    private static double latitudeAt(double y, double scale) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / scale)));
    }
}
