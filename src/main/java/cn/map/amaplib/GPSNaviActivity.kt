/*
 * A map screen that plans a driving route between two LatLng extras. The route search blocks, so
 * it runs on the io scheduler, and the first returned path is drawn on the main thread and spoken
 * through the shared TTSController. The MapView gets each lifecycle call the activity receives,
 * and onDestroy drops the pending search before the map is destroyed.
 */
package cn.map.amaplib

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import cn.map.amaplib.overlay.DrivingRouteOverlay
import cn.map.amaplib.util.TTSController
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.RouteSearch
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.dip

/**
 * Navigation from the "start" to the "end" extra (both LatLng): plans the driving route, shows it on
 * the map and speaks its length and time.
 */
class GPSNaviActivity : Activity() {
    /**
     * The map view is created lazily on its first use in onCreate, so the map exists before
     * setContentView.
     */
    private val mapView by lazy { MapView(this) }
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This keeps the display on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(mapView)
        mapView.onCreate(savedInstanceState)
        val start = intent.getParcelableExtra<LatLng>("start")
        val end = intent.getParcelableExtra<LatLng>("end")
        // Without both points there is nothing to plan, so the screen closes at once; onDestroy
        // still runs with no disposable set.
        if (start == null || end == null) {
            finish()
            return
        }
        val from = LatLonPoint(start.latitude, start.longitude)
        val to = LatLonPoint(end.latitude, end.longitude)
        // The query uses the default driving strategy with no via points and no areas or road to
        // avoid.
        val query = RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(from, to), RouteSearch.DrivingDefault, null, null, "")
        val search = RouteSearch(this)
        // A thrown search error reaches the second handler, which speaks a failure prompt. A
        // result with no paths shows nothing.
        disposable = Flowable.fromCallable { search.calculateDriveRoute(query) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    result.paths.firstOrNull()?.let { showRoute(it, from, to) }
                }, {
                    TTSController.getInstance(this).speak("路线规划失败")
                })
    }

    private fun showRoute(path: DrivePath, from: LatLonPoint, to: LatLonPoint) {
        DrivingRouteOverlay(this, mapView.map, path, from, to).apply {
            // Node icons are turned off before addToMap because overlay settings take effect only
            // when it adds its markers.
            setNodeIconVisible(false)
            addToMap()
            // The 60 dp padding is converted to pixels for zoomToSpan.
            zoomToSpan(dip(60))
        }
        // For example, a distance of 12345 m and a duration of 1590 s are spoken as 12.3 km and 26
        // minutes, since the duration is divided as a whole number.
        TTSController.getInstance(this).speak("全程约%.1f公里，预计需要%d分钟".format(path.distance / 1000, path.duration / 60))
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
        // Disposing first stops a late search result from drawing on the map after it is
        // destroyed.
        disposable?.dispose()
        mapView.onDestroy()
        super.onDestroy()
    }
}
