// Stand-in for the AMap SDK's MyLocationStyle (the stand-in map draws no location layer, so keeps none).
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public MyLocationStyle strokeColor(int color) { return this; }
    public MyLocationStyle radiusFillColor(int color) { return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { return this; }
    public MyLocationStyle myLocationType(int type) { return this; }
    public MyLocationStyle interval(long ms) { return this; }
}
