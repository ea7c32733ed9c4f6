// Stand-in for the AMap search SDK's PoiSearch (a client of the map maker's servers).
// The places it knows are the ones the app has been given, the named places of its location fixes (see
// addKnownPlace); a search keeps those in the query's city that match the keyword and lie within the
// bound, nearest first.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PoiSearch {
    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;

        /** The category codes are the SDK's own; the known places have no categories, so they don't narrow. */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.city = city == null ? "" : city;
        }

        public int getPageSize() { return pageSize; }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    /** Known places by name; a place seen again takes its newest position. */
    private static final Map<String, PoiItem> KNOWN = new LinkedHashMap<>();

    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /** Not the SDK's: the location stand-in hands over each named place a fix brings. */
    public static synchronized void addKnownPlace(String title, double latitude, double longitude, String city) {
        KNOWN.remove(title);
        KNOWN.put(title, new PoiItem(title, new LatLonPoint(latitude, longitude), city, -1));
    }

    public SearchBound getBound() { return bound; }

    public void setBound(SearchBound bound) { this.bound = bound; }

    /** Blocking, like the SDK's. */
    public PoiResult searchPOI() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        synchronized (PoiSearch.class) {
            for (PoiItem p : KNOWN.values()) {
                if (!query.city.isEmpty() && !query.city.equals(p.getCityName())) continue;
                if (!p.getTitle().contains(query.keyword)) continue;
                int distance = -1;
                if (bound != null) {
                    LatLonPoint c = bound.center, q = p.getLatLonPoint();
                    distance = Math.round(AMapUtils.calculateLineDistance(new LatLng(c.getLatitude(), c.getLongitude()),
                            new LatLng(q.getLatitude(), q.getLongitude())));
                    if (distance > bound.radius) continue;
                }
                pois.add(new PoiItem(p.getTitle(), p.getLatLonPoint(), p.getCityName(), distance));
            }
        }
        if (bound != null) Collections.sort(pois, (a, b) -> Integer.compare(a.getDistance(), b.getDistance()));
        while (pois.size() > query.pageSize) pois.remove(pois.size() - 1);
        return new PoiResult(pois);
    }
}
