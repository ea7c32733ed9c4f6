// Stand-in for the AMap location SDK's options: how often the client delivers a fix.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** The app asks for high accuracy only, which is what the stand-in gives: GPS and network fixes. */
    public enum AMapLocationMode { Hight_Accuracy }

    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public long getInterval() { return interval; }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
