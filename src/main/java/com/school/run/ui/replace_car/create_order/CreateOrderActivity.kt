/*
 * Lets the user set a trip's start by dragging an AMap map, then a destination, and then shows a
 * price estimate. While the camera moves, a center pin follows it. When movement stops, getPoi
 * looks up the nearest point of interest within 1000 m and stores it as the start. It then fetches
 * nearby drivers and notifies each registered OnAddressChangeListener. Bottom fragments call back
 * into onConfirmCall, onStartAddressChange and onEndAddressSelected. The last of these switches on
 * quote mode, which stops camera-driven updates, then plans a driving route and draws the start
 * and end markers.
 */
package com.school.run.ui.replace_car.create_order

import android.Manifest
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.bindLifecycle
import cn.kt.baselib.utils.hide
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.main
import cn.map.amaplib.overlay.DrivingRouteOverlay
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.gyf.immersionbar.ImmersionBar
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.models.CallOrderBody
import com.school.run.models.NearbyDriver
import com.school.run.proto.ApiClient
import com.school.run.proto.ResultSubscriber
import com.school.run.proto.ViewSubscriber
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.utils.callPhone
import com.school.run.utils.checkPermissionByOps
import com.school.run.utils.closeKeybord
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.withArguments

/**
 * Screen for picking trip points on the map. The bottom fragment drives the flow: pick a start,
 * pick a destination, then show the price estimate (quote mode, where `isQuoteMode` is true).
 */
class CreateOrderActivity : BaseActivity(), AMapLocationListener {

    /**
     * Lazy, and it uses findViewById, so its first access must come after setContentView in
     * onCreate.
     */
    private val aMap by lazy {
        findViewById<MapView>(R.id.mMapView).map
    }

    /**
     * Read from the intent with a default of 0. Only 0 adds a bottom fragment in onCreate, and 0
     * also selects the departure label on the center pin.
     */
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }

    /**
     * Holds the running route search so that a new routeSearch call can dispose it before starting
     * another.
     */
    private var routeDisposable: DisposableSubscriber<DriveRouteResult>? = null

    /**
     * 选择地址后改变地图，这期间不允许改变中心点Marker
     */
    private var isChangeMapBySelectAddress = false
    /**
     * Holds the running POI lookup. getPoi disposes it so a slower, older result cannot overwrite
     * the address for a newer camera position.
     */
    private var searchDis: DisposableSubscriber<PoiResult>? = null
    private var pinMarker: Marker? = null       // 中心点标记
    private var startMarker: Marker? = null     // 起点标记
    private var endMarker: Marker? = null       // 终点标记
    private var mDriverMarker: Marker? = null    // 车辆
    private var mPolyline: Polyline? = null
    private var driverLatLng: LatLng? = null
    private var startLatLng: LatLng? = null
    private var endLatLng: LatLng? = null
    private var startName: String? = null
    private var endName: String? = null

    private var drivingRouteOverlay: DrivingRouteOverlay? = null

    /**
     * Set to true once a location fix has been applied, after which onLocationChanged ignores
     * further fixes. It is cleared by the my-location button, or when the fix has no city code.
     */
    private var isLocation = false
    /**
     * Set only in onPassengerConfirm and never cleared here. Both camera callbacks return at once
     * while it is true.
     */
    private var isQuoteMode = false             // 报价模式
    private val defaultZoom = 17f               // 默认缩放级别
    private var selectCity = ""
    private var mLocCity = ""                   // 当前城市名称
    private var cityCode = ""                   // 城市code

    /**
     * Notified from getPoi with every resolved address. addOnCameraChangeListener skips
     * duplicates.
     */
    private val cameraChangeListeners = ArrayList<OnAddressChangeListener>()

    /**
     * 附近司机
     */
    private val nearbyDrivers = ArrayList<NearbyDriver>()
    /**
     * Kept in step with nearbyDrivers: clearDriverMarkers empties both, and drawNearbyDrivers
     * refills both.
     */
    private val driversMarkers = ArrayList<Marker>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_create_order)
        ImmersionBar.with(this).titleBar(findViewById<RelativeLayout>(R.id.rl_title)).statusBarDarkFont(true).keyboardEnable(true).init()
        // The MapView needs every lifecycle call forwarded: onCreate here, then onResume, onPause
        // and onDestroy below.
        findViewById<MapView>(R.id.mMapView).onCreate(bundle)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "选择目的地"
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        mLocCity = MApplication.city
        cityCode = MApplication.cityCode
        aMap.uiSettings.isZoomControlsEnabled = false            // 控件
        aMap.uiSettings.isRotateGesturesEnabled = false          // 旋转
        aMap.uiSettings.isTiltGesturesEnabled = false            // 倾斜
        aMap.uiSettings.setZoomInByScreenCenter(true)            // 缩放中心点
        aMap.uiSettings.isGestureScaleByMapCenter = true         // 缩放中心点

        aMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom))

        // Driver markers carry their NearbyDriver as the marker object. Drivers whose serviceState
        // is not 1 get a confirm dialog, which dials their phone when the callback type is 1.
        // Returning true consumes the click.
        aMap.setOnMarkerClickListener { marker ->
            val driver = marker?.`object` as NearbyDriver
            if (driver.serviceState != 1) {
                val callDialog = ConfirmDialogFragment()
                callDialog.withArguments("msg" to "代驾司机：${driver.driverName}\n确定呼叫？")
                callDialog.setCallback { type, param ->
                    if (type == 1) {
                        callPhone(driver.phone)
                    }
                }
                callDialog.show(supportFragmentManager, "call")
            } else {
                Toast.makeText(this, "服务中", Toast.LENGTH_SHORT).show()
            }
            true
        }

        // onCameraChange moves the pin on every frame of a drag, while onCameraChangeFinish starts
        // one POI lookup per gesture.
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (isQuoteMode) return
                // Raised by onStartAddressChange before it moves the camera in code. It swallows
                // exactly one finish event so the chosen address is not replaced by a POI lookup,
                // and it is reset here.
                if (isChangeMapBySelectAddress) {
                    isChangeMapBySelectAddress = false
                    return
                }
                cameraPosition?.target?.apply {
                    getPoi(this)
                }
            }

            override fun onCameraChange(cameraPosition: CameraPosition?) {
                if (isQuoteMode) return
                if (isChangeMapBySelectAddress) return
                cameraPosition?.target?.apply {
                    drawPin(this)
                }
            }
        })

        // Does not request a location itself. It only clears isLocation, so the next fix the
        // application delivers recenters the map and hides the loading view.
        findViewById<ImageView>(R.id.tv_my_location).setOnClickListener {
            showLoading("定位中...")
            isLocation = false
        }

        // 根据乘客角色 初始化底部FRagment乘客 添加FRagment
        when (type) {
            0 -> {
                changeFragment(0)
            }
        }

        (application as? MApplication)?.apply {
            addLocationListener(this@CreateOrderActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mMapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mMapView).onPause()
    }

    override fun onDestroy() {
        // The location listener is removed before the MapView is destroyed, because
        // onLocationChanged animates the map camera.
        closeKeybord(this)
        (application as? MApplication)?.removeLocationListener(this)
        findViewById<MapView>(R.id.mMapView).onDestroy()
        super.onDestroy()
    }


    /**
     * Needs both the RxPermissions grant and checkPermissionByOps to pass before the application
     * starts locating; either failure shows the same toast. The subscription is tied to the
     * activity lifecycle.
     */
    private fun requestLocation() {
        val rxPermissions = RxPermissions(this)
        val disposable = rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) {
                        if (application.checkPermissionByOps(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            (application as? MApplication)?.startLocation()
                        } else {
                            Toast.makeText(this, "请先开启定位权限", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, "请先开启定位权限", Toast.LENGTH_SHORT).show()
                    }
                }
        disposable.bindLifecycle(this)
    }

    /**
     * Handles only the first fix after isLocation is cleared. It recenters the map, updates the
     * city name and code and the title, and moves the pin.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (isLocation) return
        hideLoading()
        (application as? MApplication)?.apply {
            isLocation = true
            // A null location centers on (0.0, 0.0), and the city values keep their previous
            // contents.
            val center = com.amap.api.maps.model.LatLng(location?.latitude ?: 0.0, location?.longitude
                    ?: 0.0)
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(center))
            // 初始化乘客端 设置默认城市名称 城市CODE
            mLocCity = location?.city ?: mLocCity
            cityCode = location?.cityCode ?: cityCode
            // With no city code yet, isLocation goes back to false so the next fix is processed
            // again.
            if (cityCode.isEmpty()) {
                isLocation = false
            }
            findViewById<TextView>(R.id.tv_title).setText(mLocCity)
            drawPin(center)
        }
    }

    /**
     * 切换fragment
     * @param type 0乘客 2报价页面
     */
    private fun changeFragment(type: Int, bundle: Bundle? = null) {
        // 0 is AddPassengerFragment, 1 is ReplaceCarAddressFragment, and any other value is
        // the price confirmation page.
        val fragment = when (type) {
            0 -> {      // 乘客信息
                AddPassengerFragment()
            }
            1 -> {
                ReplaceCarAddressFragment()
            }
            else -> {   // 服务价格
                RCConfirmFragment()
            }
        }
        bundle?.apply {
            fragment.arguments = this
        }
        fragment.userVisibleHint = true
        // Replaces whatever is in fl_bottom under the tag "bottom", so only one bottom fragment
        // exists at a time. commit() runs asynchronously and throws if called after the activity
        // state is saved.
        supportFragmentManager.beginTransaction().replace(R.id.fl_bottom, fragment
                , "bottom").commit()
    }

    private fun getPoi(latLng: com.amap.api.maps.model.LatLng) {
        if (searchDis?.isDisposed?.not() == true) {
            searchDis?.dispose()
        }
        // The query uses an empty keyword, these type codes, the current city, up to 10 results,
        // and a 1000 m circle around latLng.
        val typeCode = "150000|120000|100000|070000|060000|050000|010000"
        val query = PoiSearch.Query("", typeCode, mLocCity)
        query.pageSize = 10
        val poiSearch = PoiSearch(this, query)
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(latLng.latitude, latLng.longitude), 1000)
        searchDis = (object : DisposableSubscriber<PoiResult>() {
            override fun onNext(result: PoiResult?) {
                val pois = result?.pois
                var title: String
                if (pois == null || pois.isEmpty()) {
                    title = "未知位置"
                } else {
                    if (pois.size > 1) {
                        // The list is sorted by ascending distance so the nearest POI wins. For
                        // example, distances of 300, 120 and 560 pick the one at 120. The city
                        // name is taken from that POI as well.
                        pois.sortWith(Comparator<PoiItem> { p1, p2 -> p1.distance - p2.distance })
                    }
                    val poiItem = pois[0]
                    title = poiItem.title
                    mLocCity = poiItem.cityName
                }
                // The title is left unchanged when the city name is empty.
                if (mLocCity.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_title).setText(mLocCity)
                }

                // The resolved POI becomes the start. Nearby drivers are queried with cityCode,
                // which only location fixes update, not POI lookups.
                startName = title
                startLatLng = latLng
                getNearbyDrivers(latLng, cityCode)
                for (listener in cameraChangeListeners) {
                    listener.onAddressChange(title, latLng, mLocCity, cityCode)
                }
            }

            override fun onError(t: Throwable?) {
                t?.printStackTrace()
            }

            override fun onComplete() {
            }
        })
        // searchPOI blocks, so it runs inside flatMap on the io scheduler, and the result is
        // delivered on the main thread.
        Flowable.just(query).ioScheduler()
                .flatMap { Flowable.just(poiSearch.searchPOI()) }
                .main()
                .subscribe(searchDis!!)
        searchDis?.bindLifecycle(this)
    }

    /**
     * 获取附近司机
     */
    private fun getNearbyDrivers(latLng: LatLng, cityId: String) {
        // Coordinates are sent as strings, together with the city id.
        val param = mapOf("cityId" to cityId, "lat" to latLng.latitude.toString()
                , "lon" to latLng.longitude.toString())
        ApiClient.instance.pureApiService().post("od/driverOrder/nearDrivers", param)
                .main()
                .subscribe(object : ResultSubscriber<ArrayList<NearbyDriver>>(true, this, this) {
                    // A null result leaves the current driver markers on the map.
                    override fun onSuccess(t: ArrayList<NearbyDriver>?) {
                        t?.let { drawNearbyDrivers(it) }
                    }
                })
    }

    /**
     * 绘制附近可用司机
     */
    private fun drawNearbyDrivers(nearbyDrivers: ArrayList<NearbyDriver>) {
        // Old markers and entries are cleared first, so the list and the markers always describe
        // the same response.
        clearDriverMarkers()
        nearbyDrivers.forEach {
            val optionsOther = MarkerOptions()
            // serviceState 0 gets the idle icon, and every other value gets the other icon.
            val icon = when (it.serviceState) {
                0 -> {
                    R.mipmap.replace_car_icon_idle
                }
                else -> {
                    R.mipmap.replace_car_icon
                }
            }
            optionsOther.icon(BitmapDescriptorFactory.fromResource(icon))
            // A missing coordinate falls back to 0.0.
            optionsOther.position(LatLng(it.lat ?: 0.0, it.lon ?: 0.0))
            // The point at half the width and 75% of the height of the icon sits on the
            // coordinate.
            optionsOther.anchor(0.5f, 0.75f)
            aMap.addMarker(optionsOther).apply {
                isClickable = true
                `object` = it
                driversMarkers.add(this)
            }
        }
        this@CreateOrderActivity.nearbyDrivers.addAll(nearbyDrivers)
        // Keeps the center pin drawn above the freshly added driver markers.
        pinMarker?.setToTop()
    }

    private fun clearDriverMarkers() {
        nearbyDrivers.clear()
        driversMarkers.forEach {
            it.destroy()
        }
        driversMarkers.clear()
    }

    private fun drawPin(latLng: LatLng) {
        // The marker is created once from an inflated view, and later calls only move it.
        // onEndAddressSelected nulls it, so a later call would build a new one.
        if (pinMarker == null) {
            val optionsHere = MarkerOptions()
            val pinView = layoutInflater.inflate(R.layout.view_map_here_pin, null)
            val tvContent = pinView.findViewById<TextView>(R.id.tv_content)
            if (type == 0) {
                tvContent.text = "从这里出发"
            } else {
                tvContent.text = "我的位置"
            }
            optionsHere.icon(BitmapDescriptorFactory.fromView(pinView))
            optionsHere.position(latLng)
            pinMarker = aMap.addMarker(optionsHere)
        } else {
            pinMarker?.position = latLng
        }
        pinMarker?.isClickable = false
    }

    /**
     * Removes any earlier start marker so at most one exists. It reads startLatLng and startName,
     * which are set by getPoi or onStartAddressChange.
     */
    private fun drawStartMarker() {
        startMarker?.remove()
        val optionsHere = MarkerOptions()
        val pinView = layoutInflater.inflate(R.layout.view_map_pin2, null)
        val tvContent = pinView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = startName
        optionsHere.icon(BitmapDescriptorFactory.fromView(pinView))
        optionsHere.position(startLatLng)
        // Anchored near the bottom of the view so its tip marks the coordinate.
        optionsHere.anchor(0.5f, 0.9f)
        startMarker = aMap.addMarker(optionsHere)
        // Its zIndex of 7 is below the end marker's 8, so the end label draws on top when the two
        // overlap.
        startMarker?.zIndex = 7f
        startMarker?.isClickable = false
    }

    /**
     * Uses the same layout as the start marker, with the end icon and text color.
     */
    private fun drawEndMarker() {
        endMarker?.remove()
        val optionsHere = MarkerOptions()
        val pinView = layoutInflater.inflate(R.layout.view_map_pin2, null)
        val tvContent = pinView.findViewById<TextView>(R.id.tv_content)
        val imageView = pinView.findViewById<ImageView>(R.id.imageView)
        imageView.setImageResource(R.mipmap.replace_end)
        tvContent.text = endName
        tvContent.setTextColor(ContextCompat.getColor(this, R.color.color_f76))
        optionsHere.icon(BitmapDescriptorFactory.fromView(pinView))
        optionsHere.position(endLatLng)
        optionsHere.anchor(0.5f, 0.9f)
        endMarker = aMap.addMarker(optionsHere)
        endMarker?.zIndex = 8f
        endMarker?.isClickable = false
    }

    /**
     * 规划路线
     */
    private fun routeSearch() {
        // A missing point becomes (0.0, 0.0).
        val start = LatLonPoint(startLatLng?.latitude ?: 0.0, startLatLng?.longitude ?: 0.0)
        val end = LatLonPoint(endLatLng?.latitude ?: 0.0, endLatLng?.longitude ?: 0.0)
        if (routeDisposable?.isDisposed?.not() == true) {
            routeDisposable?.dispose()
        }
        routeDisposable = object : ViewSubscriber<DriveRouteResult>(this) {
            override fun onNext(t: DriveRouteResult?) {
                super.onNext(t)
                val paths = t?.paths
                // Only the first returned path is drawn, and an empty result draws nothing.
                if (paths?.isNotEmpty() == true) {
                    val drivePath = paths[0]
                    drawDriveOverlay(drivePath, start, end)
                }
            }

            override fun onError(t: Throwable?) {
                super.onError(t)
            }
        }
        ApiClient.instance.searchDriveRoute(this, start, end).subscribe(routeDisposable)
        routeDisposable?.bindLifecycle(this)
    }

    fun drawDriveOverlay(path: DrivePath, startPoint: LatLonPoint, endPoint: LatLonPoint) {
        // The new overlay is added before the previous one is removed. The map then zooms to fit
        // the route with 140 dp padding.
        val drivingRouteOverlay = DrivingRouteOverlay(this, aMap, path, startPoint, endPoint)
        drivingRouteOverlay.setNodeIconVisibility(false)
        drivingRouteOverlay.setIsColorfulline(false)
        drivingRouteOverlay.addToMap()
        this.drivingRouteOverlay?.removeFromMap()
        this.drivingRouteOverlay = drivingRouteOverlay
        drivingRouteOverlay.zoomToSpan(dip(140))
    }

    /**
     * 乘客端
     * 确定叫车
     */
    fun onConfirmCall(callOrderBody: CallOrderBody) {
        // Shows fragment 1 with the order data, then reruns the POI lookup at the application's
        // stored coordinates so the start and its listeners refresh.
        val bundle = Bundle()
        bundle.putSerializable("data", callOrderBody)
        changeFragment(1, bundle)

        val latLng = LatLng(MApplication.latitude, MApplication.longitude)
        getPoi(latLng)
    }

    /**
     * 出发地址改变
     */
    fun onStartAddressChange(city: String, cityId: String, callOrderBody: CallOrderBody) {
        // The flag must be raised before moveCamera, or the resulting finish event would run
        // getPoi and replace depAddress. The pin is drawn by hand because onCameraChange skips
        // while the flag is set.
        this.isChangeMapBySelectAddress = true
        this.mLocCity = city
        findViewById<TextView>(R.id.tv_title).text = mLocCity
        val latLng = LatLng(callOrderBody.depLat, callOrderBody.depLon)
        startLatLng = latLng
        startName = callOrderBody.depAddress

        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        drawPin(latLng)
        getNearbyDrivers(latLng, cityId)
    }

    /**
     * 乘客端  目的地确定
     */
    fun onEndAddressSelected(callOrderBody: CallOrderBody) {
        // Removes the center pin before route planning and quote mode, since the start and end
        // markers take its place.
        endLatLng = LatLng(callOrderBody.destLat, callOrderBody.destLon)
        endName = callOrderBody.destAddress

        pinMarker?.destroy()
        pinMarker = null
        routeSearch()

        onPassengerConfirm(callOrderBody)
    }

    /**
     * 乘客确认后 显示预估价页面
     */
    private fun onPassengerConfirm(callOrderBody: CallOrderBody) {
        // Quote mode is enabled first, so the camera animation from changeMapBounds does not move
        // a pin or start a POI lookup.
        this.isQuoteMode = true
        findViewById<TextView>(R.id.tv_title).text = "预估价"
        hide(findViewById<ImageView>(R.id.tv_my_location))
        val bundle = Bundle()
        bundle.putSerializable("data", callOrderBody)
        changeFragment(2, bundle)

        drawStartMarker()       // 绘制起点标记
        // Driver markers are cleared between drawing the start and the end markers, leaving only
        // the two trip markers and the route.
        clearDriverMarkers()    // 清除附近车辆
        drawEndMarker()         // 绘制终点标记
        changeMapBounds(startLatLng, endLatLng)
        pinMarker?.setToTop()
    }

    private fun changeMapBounds(start: LatLng?, end: LatLng?) {
        // Fits both points on screen with 100 dp padding.
        val builder = LatLngBounds.Builder()
        builder.include(start)
        builder.include(end)
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), dip(100)))
    }

    fun addOnCameraChangeListener(listener: OnAddressChangeListener) {
        if (!cameraChangeListeners.contains(listener)) {
            cameraChangeListeners.add(listener)
        }
    }

    /**
     * The list holds strong references, so listeners should remove themselves when they go away.
     */
    fun removeOnCameraChangeListener(listener: OnAddressChangeListener) {
        if (cameraChangeListeners.contains(listener)) {
            cameraChangeListeners.remove(listener)
        }
    }

    /**
     * Implemented by bottom fragments to receive each address resolved by getPoi, with its
     * coordinates, city name and city code.
     */
    interface OnAddressChangeListener {
        /**
         * 选择的起始地址
         * @param cityName 城市名称
         */
        fun onAddressChange(address: String, latLng: LatLng, cityName: String, cityId: String)
    }

}
