// Stand-in for the AMap SDK's MyLocationStyle: how the map would show the device position (the stand-in
// map draws no location layer; it only holds the style).
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int strokeColor, radiusFillColor, myLocationType;
    private BitmapDescriptor myLocationIcon;
    private long interval = 1000;

    public MyLocationStyle strokeColor(int color) { strokeColor = color; return this; }
    public MyLocationStyle radiusFillColor(int color) { radiusFillColor = color; return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { myLocationIcon = icon; return this; }
    public MyLocationStyle myLocationType(int type) { myLocationType = type; return this; }
    public MyLocationStyle interval(long ms) { interval = ms; return this; }
}
