// Stand-in for the AMap search SDK's DrivePath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath extends Path {
    DrivePath(List<LatLonPoint> polyline, float distance, long duration) {
        super(polyline, distance, duration);
    }
}
