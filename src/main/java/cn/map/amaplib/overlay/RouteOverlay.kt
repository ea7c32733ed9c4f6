package cn.map.amaplib.overlay

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint

/**
 * A planned route on the map: its line, a start and an end marker, a node marker at each inner point
 * of the line and a marker at each point the route passes. Settings made before [addToMap] apply to
 * what it adds.
 */
open class RouteOverlay(
        private val aMap: AMap,
        private val start: LatLonPoint,
        private val end: LatLonPoint,
        private val line: List<LatLonPoint>,
        private val throughPoints: List<LatLonPoint>
) {
    private val markers = ArrayList<Marker>()
    private var polyline: Polyline? = null
    private var visible = true
    private var nodeIconVisible = true
    private var colorfulLine = true
    private var routeWidth = 18f

    fun setVisible(visible: Boolean) {
        this.visible = visible
        markers.forEach { it.isVisible = visible }
        polyline?.isVisible = visible
    }

    fun setNodeIconVisible(visible: Boolean) {
        nodeIconVisible = visible
    }

    fun setNodeIconVisibility(visible: Boolean) = setNodeIconVisible(visible)

    /** A colourful line shows traffic; the route search gives none, so it is all in the clear-road colour. */
    fun setColorfulLine(colorful: Boolean) {
        colorfulLine = colorful
    }

    fun setIsColorfulline(colorful: Boolean) = setColorfulLine(colorful)

    fun setRouteWidth(width: Int) {
        routeWidth = width.toFloat()
        polyline?.width = routeWidth
    }

    fun addToMap() {
        removeFromMap()
        polyline = aMap.addPolyline(PolylineOptions().addAll(line.map { it.toLatLng() })
                .width(routeWidth).color(if (colorfulLine) CLEAR_ROAD_COLOR else ROUTE_COLOR))
        addMarker(start, BitmapDescriptorFactory.HUE_GREEN)
        addMarker(end, BitmapDescriptorFactory.HUE_RED)
        if (nodeIconVisible && line.size > 2) {
            line.subList(1, line.size - 1).forEach { addMarker(it, BitmapDescriptorFactory.HUE_AZURE) }
        }
        throughPoints.forEach { addMarker(it, BitmapDescriptorFactory.HUE_ORANGE) }
        setVisible(visible)
    }

    fun removeFromMap() {
        polyline?.remove()
        polyline = null
        markers.forEach { it.remove() }
        markers.clear()
    }

    /** Moves the camera so that the whole route shows, [padding] pixels in from the edges. */
    fun zoomToSpan(padding: Int) {
        val bounds = LatLngBounds.Builder().include(start.toLatLng()).include(end.toLatLng())
        line.forEach { bounds.include(it.toLatLng()) }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding))
    }

    private fun addMarker(point: LatLonPoint, hue: Float) {
        markers.add(aMap.addMarker(MarkerOptions().position(point.toLatLng())
                .icon(BitmapDescriptorFactory.defaultMarker(hue)).anchor(0.5f, 0.5f)).apply { isClickable = false })
    }

    private fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)

    companion object {
        private const val ROUTE_COLOR = 0xff3a7be8.toInt()
        private const val CLEAR_ROAD_COLOR = 0xff2ec45e.toInt()
    }
}
