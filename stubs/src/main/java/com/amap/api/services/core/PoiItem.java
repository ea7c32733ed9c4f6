// Stand-in for the AMap search SDK's PoiItem: a named place and its distance from the search centre.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final LatLonPoint latLonPoint;
    private final String cityName;
    private final int distance;

    public PoiItem(String title, LatLonPoint latLonPoint, String cityName, int distance) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.cityName = cityName;
        this.distance = distance;
    }

    public String getTitle() { return title; }

    public LatLonPoint getLatLonPoint() { return latLonPoint; }

    public String getCityName() { return cityName; }

    /** Metres from the search bound's centre; -1 without a bound. */
    public int getDistance() { return distance; }
}
