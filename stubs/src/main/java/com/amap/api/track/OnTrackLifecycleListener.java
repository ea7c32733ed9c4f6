// Stand-in for the AMap track SDK's lifecycle listener (the SDK reports to the map maker's servers).
package com.amap.api.track;

public interface OnTrackLifecycleListener {
    void onBindServiceCallback(int code, String msg);

    void onStartGatherCallback(int code, String msg);

    void onStartTrackCallback(int code, String msg);

    void onStopGatherCallback(int code, String msg);

    void onStopTrackCallback(int code, String msg);
}
