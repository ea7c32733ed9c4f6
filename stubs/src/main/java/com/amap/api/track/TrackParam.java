// Stand-in for the AMap track SDK's TrackParam: the track the points go to (under a service and terminal).
package com.amap.api.track;

public class TrackParam {
    private long trackId;

    public TrackParam(long sid, long tid) { }

    public long getTrackId() { return trackId; }

    public void setTrackId(long trackId) { this.trackId = trackId; }
}
