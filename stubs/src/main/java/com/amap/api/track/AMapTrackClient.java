// Stand-in for the AMap track client (it reports to the map maker's servers): while the track runs and
// gathering is on, it records the device's fixes from Android's LocationManager, every gather interval,
// for that track; the lifecycle callbacks answer from its own state with the SDK's codes.
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapTrackClient {
    static final int BIND_SUCCESS = 2001, START_TRACK_SUCCESS = 2005, TRACK_ALREADY_STARTED = 2007,
            GATHER_TRACK_NOT_STARTED = 2008, GATHER_ALREADY_STARTED = 2009, START_GATHER_SUCCESS = 2010,
            STOP_GATHER_SUCCESS = 2013, STOP_TRACK_SUCCESS = 2014;
    /** Points recorded per track id, kept for the process like the service's store. */
    private static final Map<Long, List<LatLng>> RECORDED = new HashMap<>();

    private final LocationManager manager;
    private int locationMode = 2;
    private long gatherMillis = 2000;
    private TrackParam track;
    private boolean gathering;

    private final LocationListener recorder = new LocationListener() {
        @Override public void onLocationChanged(Location l) {
            if (track != null) pointsOf(track.getTrackId()).add(new LatLng(l.getLatitude(), l.getLongitude()));
        }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }
    };

    public AMapTrackClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The ordinal of the location client's mode: 0 network only, 1 GPS only, 2 both. */
    public void setLocationMode(int mode) { locationMode = mode; }

    public void setInterval(int gatherSeconds, int packSeconds) { gatherMillis = gatherSeconds * 1000L; }

    public void startTrack(TrackParam param, OnTrackLifecycleListener l) {
        l.onBindServiceCallback(BIND_SUCCESS, "service bound");
        if (track != null && track.getTrackId() == param.getTrackId()) {
            l.onStartTrackCallback(TRACK_ALREADY_STARTED, "track already started");
            return;
        }
        track = param;
        l.onStartTrackCallback(START_TRACK_SUCCESS, "track started");
    }

    public void startGather(OnTrackLifecycleListener l) {
        if (track == null) {
            l.onStartGatherCallback(GATHER_TRACK_NOT_STARTED, "track not started");
        } else if (gathering) {
            l.onStartGatherCallback(GATHER_ALREADY_STARTED, "already gathering");
        } else {
            gathering = true;
            try {
                if (locationMode != 0) manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherMillis, 0f, recorder, Looper.getMainLooper());
                if (locationMode != 1) manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, gatherMillis, 0f, recorder, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission or provider: nothing to record, as on a device
            }
            l.onStartGatherCallback(START_GATHER_SUCCESS, "gathering started");
        }
    }

    public void stopGather(OnTrackLifecycleListener l) {
        gathering = false;
        manager.removeUpdates(recorder);
        l.onStopGatherCallback(STOP_GATHER_SUCCESS, "gathering stopped");
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener l) {
        if (gathering) stopGather(l);
        track = null;
        l.onStopTrackCallback(STOP_TRACK_SUCCESS, "track stopped");
    }

    /** The points recorded for a track. */
    public static List<LatLng> getTrackPoints(long trackId) {
        return new ArrayList<>(pointsOf(trackId));
    }

    private static synchronized List<LatLng> pointsOf(long trackId) {
        List<LatLng> points = RECORDED.get(trackId);
        if (points == null) RECORDED.put(trackId, points = new ArrayList<>());
        return points;
    }
}
