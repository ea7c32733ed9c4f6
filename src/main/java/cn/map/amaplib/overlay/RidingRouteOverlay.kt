package cn.map.amaplib.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RidePath

/** A riding route on the map. */
class RidingRouteOverlay(
        context: Context?,
        aMap: AMap,
        path: RidePath,
        start: LatLonPoint,
        end: LatLonPoint
) : RouteOverlay(aMap, start, end, path.polyline, emptyList())
