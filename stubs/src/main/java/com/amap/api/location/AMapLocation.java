// Stand-in for the AMap location SDK's fix: an Android Location with the fix type and the place found for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /**
     * The constants and setters are package-private here, so only this package can fill in a fix;
     * the AMap SDK makes them public.
     */
    static final int LOCATION_TYPE_GPS = 1;
    static final int LOCATION_TYPE_CELL = 6;

    private int locationType;
    private String address = "";
    private String city = "";
    private String cityCode = "";
    private String adCode = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public int getLocationType() { return locationType; }
    void setLocationType(int locationType) { this.locationType = locationType; }
    public String getAddress() { return address; }
    void setAddress(String address) { this.address = address; }
    public String getCity() { return city; }
    void setCity(String city) { this.city = city; }
    public String getCityCode() { return cityCode; }
    void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getAdCode() { return adCode; }
    void setAdCode(String adCode) { this.adCode = adCode; }
}
