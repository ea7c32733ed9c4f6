// Stand-in for the AMap location client (native, a client of the map maker's servers).
// Fixes come from Android's LocationManager (GPS and network providers); the place of a fix (address,
// city, city code, area code) from the fix's extras "address", "city", "citycode", "adcode".
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.poisearch.PoiSearch;

public class AMapLocationClient {
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) { deliver(location); }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }
    };

    public AMapLocationClient(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the interval is read from the option, and only when startLocation runs. The AMap client
     * also applies the option's other settings.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
                    androidListener, Looper.getMainLooper());
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.getInterval(), 0f,
                    androidListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no such provider: no fixes, as on a device
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(androidListener);
    }

    private void deliver(Location location) {
        AMapLocation fix = new AMapLocation(location);
        fix.setLocationType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_CELL);
        Bundle place = location.getExtras();
        if (place != null) {
            fix.setAddress(place.getString("address", ""));
            fix.setCity(place.getString("city", ""));
            fix.setCityCode(place.getString("citycode", ""));
            fix.setAdCode(place.getString("adcode", ""));
            if (!fix.getAddress().isEmpty()) {
                PoiSearch.addKnownPlace(fix.getAddress(), fix.getLatitude(), fix.getLongitude(), fix.getCity());
            }
        }
        if (listener != null) listener.onLocationChanged(fix);
    }
}
