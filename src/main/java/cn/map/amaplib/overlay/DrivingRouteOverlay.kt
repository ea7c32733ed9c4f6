package cn.map.amaplib.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath

/** A driving route on the map, with the points it passes (such as a recorded track) marked. */
class DrivingRouteOverlay(
        context: Context?,
        aMap: AMap,
        path: DrivePath,
        start: LatLonPoint,
        end: LatLonPoint,
        throughPoints: List<LatLonPoint>? = null
) : RouteOverlay(aMap, start, end, path.polyline, throughPoints ?: emptyList())
