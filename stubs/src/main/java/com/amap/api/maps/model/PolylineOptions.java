// Stand-in for the AMap SDK's PolylineOptions (the stand-in map draws no lines, so it keeps only the width).
package com.amap.api.maps.model;

public final class PolylineOptions {
    float width = 10f;

    public PolylineOptions addAll(Iterable<LatLng> points) { return this; }

    public PolylineOptions setDottedLine(boolean dotted) { return this; }

    public PolylineOptions width(float width) { this.width = width; return this; }

    public PolylineOptions color(int color) { return this; }
}
