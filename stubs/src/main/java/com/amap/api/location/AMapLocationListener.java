// Stand-in for the AMap location SDK's listener (the SDK is native and talks to the map maker's servers).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
