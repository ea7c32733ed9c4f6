// Stand-in for the AMap search SDK's RouteSearch (a client of the map maker's servers).
// A route is the straight legs from the start through the given waypoints to the end, with great-circle
// distances and a duration at a fixed speed (driving 40 km/h, riding 15 km/h).
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public static final int DrivingDefault = 0;
    static final double DRIVE_SPEED_MPS = 40 / 3.6;
    static final double RIDE_SPEED_MPS = 15 / 3.6;

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        /** The strategy, avoided areas and avoided road are the SDK's; straight legs avoid nothing. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints == null ? Collections.<LatLonPoint>emptyList() : passedByPoints;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) { }

    /** Blocking, like the SDK's. */
    public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<>();
        points.add(query.fromAndTo.from);
        points.addAll(query.passedByPoints);
        points.add(query.fromAndTo.to);
        float distance = 0;
        for (int i = 1; i < points.size(); i++) distance += legLength(points.get(i - 1), points.get(i));
        return new DriveRouteResult(Collections.singletonList(
                new DrivePath(points, distance, duration(distance, DRIVE_SPEED_MPS))));
    }

    /** Blocking, like the SDK's. */
    public RideRouteResult calculateRideRoute(RideRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
        float distance = legLength(from, to);
        return new RideRouteResult(Collections.singletonList(
                new RidePath(Arrays.asList(from, to), distance, duration(distance, RIDE_SPEED_MPS))));
    }

    private static float legLength(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private static long duration(float metres, double speed) {
        return Math.round(metres / speed);
    }
}
