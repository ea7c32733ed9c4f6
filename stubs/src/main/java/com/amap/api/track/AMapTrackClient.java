// Stand-in for the AMap track client (a client of the map maker's track service, which can't be had).
// It keeps which track runs and whether it gathers, and its lifecycle callbacks answer from that state
// with the SDK's codes; nothing is sent or recorded (the positions reach the backend by the socket).
package com.amap.api.track;

import android.content.Context;

public class AMapTrackClient {
    static final int BIND_SUCCESS = 2001, START_TRACK_SUCCESS = 2005, TRACK_ALREADY_STARTED = 2007,
            GATHER_TRACK_NOT_STARTED = 2008, GATHER_ALREADY_STARTED = 2009, START_GATHER_SUCCESS = 2010,
            STOP_GATHER_SUCCESS = 2013, STOP_TRACK_SUCCESS = 2014;

    private TrackParam track;
    private boolean gathering;

    public AMapTrackClient(Context context) { }

    /** Which fixes the service would gather and how often it would send them: nothing is sent here. */
    public void setLocationMode(int mode) { }

    public void setInterval(int gatherSeconds, int packSeconds) { }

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
            l.onStartGatherCallback(START_GATHER_SUCCESS, "gathering started");
        }
    }

    public void stopGather(OnTrackLifecycleListener l) {
        gathering = false;
        l.onStopGatherCallback(STOP_GATHER_SUCCESS, "gathering stopped");
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener l) {
        if (gathering) stopGather(l);
        track = null;
        l.onStopTrackCallback(STOP_TRACK_SUCCESS, "track stopped");
    }
}
