// Stand-in for the AMap SDK's UiSettings: the map's control and gesture switches, held.
// The stand-in map view only pans by drag and taps markers.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true, rotateGesturesEnabled = true, tiltGesturesEnabled = true;
    private boolean zoomInByScreenCenter, gestureScaleByMapCenter;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean v) { zoomControlsEnabled = v; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean v) { rotateGesturesEnabled = v; }
    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public void setTiltGesturesEnabled(boolean v) { tiltGesturesEnabled = v; }
    public boolean isZoomInByScreenCenter() { return zoomInByScreenCenter; }
    public void setZoomInByScreenCenter(boolean v) { zoomInByScreenCenter = v; }
    public boolean isGestureScaleByMapCenter() { return gestureScaleByMapCenter; }
    public void setGestureScaleByMapCenter(boolean v) { gestureScaleByMapCenter = v; }
}
