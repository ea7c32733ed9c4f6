/*
 * Shows an order's trip on an AMap map. It places start and end markers from the order's
 * coordinates, fetches the recorded track from the server, then plans a driving route between the
 * same endpoints and draws it together with the track points. Control flows from onCreate to
 * drawMarker and getData, then through TrackInfoSubscriber.onSuccess to routeSearch and
 * drawDriveOverlay. The one mDisposable holds the in-flight route request and is disposed on each
 * new search and in onDestroy. The activity forwards its lifecycle calls to the MapView.
 */
package com.school.run.ui.replace_car

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.CommonUtils
import cn.map.amaplib.overlay.DrivingRouteOverlay
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.logistics.hs.R
import com.school.run.models.Order
import com.school.run.models.TrackInfo
import com.school.run.proto.ApiClient
import com.school.run.proto.ApiException
import com.school.run.net.RespSubscriber
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.activity_track.*
import okhttp3.ResponseBody
import org.jetbrains.anko.dip

class TrackActivity : TitleActivity() {
    /**
     * Lazy, so mapView is read only after setContentView in onCreate; any use before that would
     * fail.
     */
    private val aMap by lazy {
        mapView.map
    }
    private var drivingRouteOverlay: DrivingRouteOverlay? = null
    /**
     * Read from the "data" extra; the cast throws if the extra is missing or is not an Order.
     */
    private val order by lazy {
        intent.getSerializableExtra("data") as Order
    }


    /**
     * Holds the current route-planning subscription, replaced on each routeSearch call.
     */
    var mDisposable: DisposableSubscriber<DriveRouteResult>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        title = "行程轨迹"
        // AMap's MapView needs each activity lifecycle call forwarded, here and in onResume,
        // onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState)
        val uiSettings = aMap.uiSettings
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isRotateGesturesEnabled = false
        uiSettings.isTiltGesturesEnabled = false
        //地图手势缩放中心点
        uiSettings.isZoomInByScreenCenter = true
        //双指缩放时以地图中心为缩放中心
        uiSettings.isGestureScaleByMapCenter = true
        // Missing coordinates fall back to 0.0, so a null depLat puts the start marker at latitude
        // 0. Markers are drawn before getData, so the aMap.clear in drawMarker runs before any
        // route overlay exists.
        drawMarker(LatLng(order.depLat ?: 0.0, order.depLon ?: 0.0), LatLng(order.destLat ?: 0.0, order.destLon ?: 0.0))
        getData()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Disposed before the map is destroyed so that a late route result does not reach
        // drawDriveOverlay.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
        mapView.onDestroy()
        super.onDestroy()
    }

    fun getData() {
        val data = mapOf("type" to "1")
        // The order id is appended to the path, so id 42 gives "od/driverOrder/orderTrack/42",
        // with type "1" sent as the extra parameter.
        val flowable = ApiClient.instance.service.orderTrack("od/driverOrder/orderTrack/" + order.id, data)
        CommonUtils.rxSchedule<ResponseBody>(flowable).subscribe(TrackInfoSubscriber(true, this, this, this))
    }

    private class TrackInfoSubscriber internal constructor(private val showMessage: Boolean,
                                                           private val callback: ActivityCallback, activityCallback: ActivityCallback,
                                                           private val activity: TrackActivity) : RespSubscriber<TrackInfo>(activityCallback) {

        override fun onSuccess(resp: TrackInfo?, msg: String?) {
            // Each orderPaths entry is read as [lon, lat] and swapped, so [116.4, 39.9] becomes
            // LatLonPoint(39.9, 116.4). A null response or list yields an empty list, and
            // routeSearch still runs.
            val list = resp?.orderPaths?.map {
                LatLonPoint(it[1], it[0])
            } ?: mutableListOf()
            activity.routeSearch(list)
        }

        override fun showToast(): Boolean {
            return showMessage
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }

    private fun drawDriveOverlay(path: DrivePath,
                                 startPoint: LatLonPoint,
                                 endPoint: LatLonPoint,
                                 list: List<LatLonPoint>) {
        // The overlay gets the track points as well as the planned path and the endpoints.
        var overlay = DrivingRouteOverlay(this, aMap, path, startPoint, endPoint, list);
        overlay.setNodeIconVisible(false)
        overlay.setColorfulLine(false)

        // The new overlay is added before the previous one is removed, and only then is the field
        // replaced, so one route overlay stays tracked.
        overlay.addToMap();
        drivingRouteOverlay?.removeFromMap();
        drivingRouteOverlay = overlay
        overlay.setRouteWidth(dip(30))
    }

    private class DriveRouteFunction(private val search: RouteSearch, private val query: RouteSearch.DriveRouteQuery)
        : Function<RouteSearch.DriveRouteQuery, Flowable<DriveRouteResult>> {

        override fun apply(t: RouteSearch.DriveRouteQuery): Flowable<DriveRouteResult> {
            return planDriveRoute(t)
        }

        /**
         * Runs the blocking calculateDriveRoute with the query given at construction. A null
         * result becomes ApiException(-1, ...) and any thrown exception becomes an error Flowable.
         */
        fun planDriveRoute(driveQuery: RouteSearch.DriveRouteQuery): Flowable<DriveRouteResult> {
            return try {
                val result = search.calculateDriveRoute(query)
                if (result != null) {
                    Flowable.just(result)
                } else {
                    Flowable.error(ApiException(-1, "路径规划出错"))
                }
            } catch (e: Exception) {
                Flowable.error(e)
            }

        }

    }

    private fun routeSearch(list: List<LatLonPoint>) {
        val start = LatLonPoint(order.depLat ?: 0.0, order.depLon ?: 0.0)
        val routeSearch = RouteSearch(this)
        val end = LatLonPoint(order.destLat ?: 0.0, order.destLon ?: 0.0)

        val fromAndTo = RouteSearch.FromAndTo(start, end)
        // Uses the default driving strategy with no waypoints or avoid areas.
        val driveRouteQuery = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "")
        // Cancels a previous search so that only the newest result is drawn.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
        mDisposable = object : DisposableSubscriber<DriveRouteResult>() {
            override fun onNext(result: DriveRouteResult?) {
                // Only the first returned path is drawn; a null or empty paths list draws nothing.
                result?.paths?.let {
                    if (!result.paths.isNullOrEmpty()) {
                        val path: DrivePath = result.paths[0]
                        //显示规划好的路径
                        drawDriveOverlay(path, start, end, list)

                    }
                }
            }

            // Errors are only printed, so the markers stay on the map without a route.
            override fun onError(t: Throwable?) {
                t?.printStackTrace()
            }

            override fun onComplete() {

            }
        }
        // The query is wrapped in a Flowable and flatMapped through the function in
        // com.school.run.ui.order, which is given the same routeSearch and query.
        val sub = CommonUtils.ioSchedule<RouteSearch.DriveRouteQuery>(Flowable.just(driveRouteQuery))
                .flatMap(com.school.run.ui.order.DriveRouteFunction(routeSearch, driveRouteQuery))
        CommonUtils.rxSchedule<DriveRouteResult>(sub).subscribe(mDisposable)
        mDisposable?.let { CommonUtils.bindLifecycle(it, this) }
    }

    private fun drawMarker(startLatLng: LatLng, endLatLng: LatLng) {
        // clear removes everything from the map, including any route overlay, so this must run
        // before the route is drawn.
        aMap.clear()

        val startMarkerOption = MarkerOptions()
        startMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_start))
        startMarkerOption.position(startLatLng)
        aMap.addMarker(startMarkerOption)


        val endMarkerOption = MarkerOptions()
        endMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_end_pin))
        endMarkerOption.position(endLatLng)
        aMap.addMarker(endMarkerOption)
        changeMapBounds(startLatLng, endLatLng)
    }

    private fun changeMapBounds(start: LatLng, end: LatLng) {
        val builder = LatLngBounds.Builder()
        builder.include(start)
        builder.include(end)

        // The bounds cover both endpoints with 30 dp padding; if start equals end, the bounds
        // collapse to one point.
        val update = CameraUpdateFactory.newLatLngBounds(builder.build(), dip(30))
        aMap.animateCamera(update)
    }
}
