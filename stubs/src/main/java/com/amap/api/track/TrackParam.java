// Stand-in for the AMap track SDK's TrackParam: which service, terminal and track the points go to.
package com.amap.api.track;

public class TrackParam {
    private final long sid;
    private final long tid;
    private long trackId;

    public TrackParam(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }

    public long getSid() { return sid; }

    public long getTid() { return tid; }

    public long getTrackId() { return trackId; }

    public void setTrackId(long trackId) { this.trackId = trackId; }
}
