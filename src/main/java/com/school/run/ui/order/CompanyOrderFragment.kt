/*
 * Shows one freight order from a multi-order trip on a map and advances it through its states:
 * each swipe of the sliding button posts to a server endpoint, and the result is handled by
 * subscriber classes that are given this fragment. The trip arrives as the "data" argument.
 * onFirstVisibleToUser sets up the map and listeners, picks the first order and calls refreshUI,
 * which switches on order.state.code to set texts, markers, the route line, the wait timer and
 * track reporting. Location fixes from MApplication come into onLocationChanged, which filters
 * them and sends them over the socket. The displayed `order`, the marker fields and the point list
 * `mResults` are shared by all these paths, so refreshUI must run after mapView.onCreate.
 */
package com.school.run.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.autoDispose
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import cn.map.amaplib.overlay.DrivingRouteOverlay
import cn.map.amaplib.overlay.RidingRouteOverlay
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RidePath
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.OnTrackLifecycleListener
import com.amap.api.track.TrackParam
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.models.Order
import com.school.run.models.OrderPoints
import com.school.run.models.TripOrder
import com.school.run.proto.ApiClient
import com.school.run.socket.SocketClient
import com.school.run.ui.common.dialogs.NavigationDialog
import com.school.run.ui.running_errand.REOrderFinishedDetailActivity
import com.school.run.ui.task.TaskOrderAdapter
import com.school.run.ui.user.dialogs.CodeDialogFragment
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.ui.user.dialogs.DriverSelectDialogFragment
import com.school.run.utils.MyLinearLayoutManager
import com.school.run.utils.NotifyUtils
import com.school.run.utils.toRequestBody
import com.school.run.utils.toRequestBodyRaw
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_company_order.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments
import java.util.Timer
import java.util.TimerTask

/**
 * `order` is the order being displayed and pOrder is the whole trip it came from. The fragment
 * registers itself as the application's location listener, the Handler callback for the
 * arrival-wait redraw loop, and the adapter's navigation and phone listener.
 */
class CompanyOrderFragment : BaseFragment(), AMapLocationListener, Handler.Callback,
    TaskOrderAdapter.NavigationClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_company_order
    }

    companion object {
        fun newInstance(order: TripOrder): CompanyOrderFragment {
            return CompanyOrderFragment().apply {
                // The trip is stored as a serializable argument under "data", which is the key
                // pOrder reads back.
                withArguments("data" to order)
                userVisibleHint = true
            }
        }
    }

    /**
     * Reads and casts on first use, with no null check. The fragment must therefore have been
     * built with newInstance, or the cast throws.
     */
    private val pOrder by lazy {
        arguments?.getSerializable("data") as TripOrder
    }

    /**
     * Reads mapView.map the first time it is used. onFirstVisibleToUser calls mapView.onCreate
     * before anything touches aMap, and that order must be kept.
     */
    private val aMap by lazy {
        mapView.map
    }

    /**
     * Messages posted to this handler are delivered to handleMessage, because the fragment is
     * passed in as its callback.
     */
    private val handler by lazy {
        Handler(this)
    }

    private val utils by lazy {
        NotifyUtils()
    }

    /**
     * Built from the application context on first use, so the fragment must be attached at that
     * point.
     */
    private val aMapTrackClient by lazy {
        AMapTrackClient(context!!.applicationContext)
    }

    /**
     * Stays null until the first fix in IN_ITINERARY. After that first fix, onLocationChanged only
     * uploads fixes with an accuracy of 30 or less.
     */
    private var lastLocation: AMapLocation? = null
    /**
     * Set by initTrackInfo when tracking starts. stopTrack reads it and clears it, so a second
     * stop does not call stopTrack again.
     */
    private var trackParam: TrackParam? = null
    /**
     * The list instance handed to the adapter. refreshUI clears and refills this same list instead
     * of replacing it, so the adapter's reference stays valid.
     */
    private val mResults: ArrayList<OrderPoints> = ArrayList()

    val mAdapter: TaskOrderAdapter by lazy {
        TaskOrderAdapter(mResults)
    }

    /**
     * Only the start callbacks act: a successful track start leads on to gathering, and the gather
     * result is only logged. The bind and stop callbacks do nothing.
     */
    private val onTrackLifecycleListener by lazy {
        object : OnTrackLifecycleListener {
            override fun onBindServiceCallback(code: Int, msg: String?) {

            }

            // 2010 / 2009: gathering started or already running
            override fun onStartGatherCallback(code: Int, msg: String?) {
                if (code == 2010 || code == 2009) {
                    log("定位采集开启成功！")
                } else {
                    log("定位采集启动异常，$msg")
                }
            }

            // 2005 / 2006 / 2007: track service started (also without network) or already running
            override fun onStartTrackCallback(code: Int, msg: String?) {
                if (code == 2005 || code == 2006 || code == 2007) {
                    // The same listener object is passed again, so the gather callbacks arrive at
                    // the onStartGatherCallback above.
                    aMapTrackClient.startGather(this)
                } else {
                    log("轨迹上报服务服务启动异常，$msg")

                }
            }

            override fun onStopGatherCallback(code: Int, msg: String?) {

            }

            override fun onStopTrackCallback(code: Int, msg: String?) {

            }

        }
    }

    /**
     * The one straight route line on the map. drawDriverMarker removes it before adding a new one
     * in every state except CONFIRM_ON_CAR.
     */
    private var polyLine: Polyline? = null
    /**
     * Created once on first draw, then only its icon and position change.
     */
    private var mDriverMarker: Marker? = null
    private var mStartMarker: Marker? = null
    private var mEndMarker: Marker? = null
    /**
     * Each overlay field holds the last added overlay. The draw methods remove the old one after
     * adding its replacement.
     */
    private var drivingRouteOverlay: DrivingRouteOverlay? = null
    private var ridingRouteOverlay: RidingRouteOverlay? = null
    /**
     * Seconds counted by the wait timer in this fragment, and it only ever increases. It is added
     * to the order's server-side waitTimeMillis, converted to seconds, to show the total wait.
     */
    private var waitingTime: Long = 0
    /**
     * The saved state is kept from onCreate because mapView.onCreate is only called later, in
     * onFirstVisibleToUser.
     */
    var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = savedInstanceState
    }

    /**
     * At most one task is scheduled at a time, because startWaitTimer cancels the previous one
     * first.
     */
    private var waitTimerTask: TimerTask? = null
    /**
     * A single Timer thread shared by every wait task. onDestroy cancels it, and after that no
     * task can be scheduled on it.
     */
    private val waitTimer: Timer = Timer()

    override fun onFirstVisibleToUser() {
        // Must come before any aMap access, because aMap is read lazily from the map view.
        mapView.onCreate(bundle)
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.isZoomInByScreenCenter = true
        aMap.uiSettings.setGestureScaleByMapCenter(true)
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12f))
        val myLocationStyle = MyLocationStyle() //初始化定位蓝点样式类
        // The stroke, the radius fill and the icon from trans_icon replace the default location
        // dot. The driver's position is drawn separately by drawDriverMarker.
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.trans_icon))
        myLocationStyle.myLocationType(4)
        // Milliseconds between location dot updates.
        myLocationStyle.interval(5000)
        aMap.myLocationStyle = myLocationStyle //设置定位蓝点的Style
        aMap.isMyLocationEnabled = true
        // Recentres the camera on the app-wide coordinates kept in MApplication, not on this
        // fragment's filtered latitude and longitude.
        tv_request_location.setOnClickListener {
            aMap.moveCamera(
                CameraUpdateFactory.newLatLng(
                    LatLng(
                        MApplication.latitude,
                        MApplication.longitude
                    )
                )
            )
        }
        tv_navi.gone()
        tv_navi.setOnClickListener {
            // Each state either shows a hint toast or opens the navigation dialog. State codes not
            // listed here do nothing.
            when (order.state?.code) {
                "ARRIVE_DEP_ADDRESS" -> {
                    Toast.makeText(requireActivity(), "请确认已装货完毕,再开始导航", Toast.LENGTH_SHORT).show()
                }
                "TO_DEP_ADDRESS" -> {
                    if (order.depLat == 0.0 || order.depLon == 0.0) {
                        Toast.makeText(requireActivity(), "装货地点异常，无法导航", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        startNavi(
                            LatLng(
                                MApplication.latitude,
                                MApplication.longitude
                            ),
                            LatLng(
                                order.orderPoints!![0].lat ?: 0.0,
                                order.orderPoints!![0].lon ?: 0.0
                            ),
                            order.orderPoints!![0].address ?: "终点"
                        )
                    }
                }
                "TO_BE_SET_OFF" -> {
                    Toast.makeText(requireActivity(), "请先点击出发前往装货地点,再开始导航", Toast.LENGTH_SHORT).show()
                }
                "IN_ITINERARY" -> {
                    if (order.destLat == 0.0 || order.destLon == 0.0) {
                        Toast.makeText(requireActivity(), "终点坐标异常，无法导航", Toast.LENGTH_SHORT).show()
                    } else {
                        startNavi(
                            LatLng(
                                MApplication.latitude,
                                MApplication.longitude
                            ),
                            LatLng(
                                order.destLat ?: 0.0,
                                order.destLon ?: 0.0
                            ),
                            order.destAddress ?: "终点"
                        )
                    }
                }
                "CONFIRM_ON_CAR" -> {
                    Toast.makeText(requireActivity(), "请开始行程,再开始导航", Toast.LENGTH_SHORT).show()
                }
            }
        }
        tv_call_phone.setOnClickListener {
            // secretPhone is used when it is non-empty, otherwise the member's phone. If both are
            // missing, an empty string is dialled.
            val phone =
                if (order.secretPhone.isNullOrEmpty()) order.memberInfo?.phone else order.secretPhone
            callPhone(phone ?: "")
        }
        // Only asks the server for the predicted cancel penalty here. What follows is decided by
        // CancelOrderSubscriber.
        tv_cancel_order.setOnClickListener {
            predictCancelPenalty()
        }
        // swallows clicks so they do not reach the map below
        ll_bottom.setOnClickListener { }
        // Every swipe first checks the GPS provider. If GPS is off, only the GPS prompt is shown
        // and the order state is left unchanged.
        slidingButton.apply {
            setOnSwipeListener {
                if (isGpsOpen()) {
                    when {
                        order.state?.code == "TO_BE_SET_OFF" -> {
                            val driverDialog = DriverSelectDialogFragment().apply {
                                // Position 1 is the confirming choice. The data is read as a
                                // comma-separated pair: the first part is the driver name and the
                                // second is the phone number.
                                setCallback { position, data ->
                                    if (position == 1) {
                                        data!!.split(",").run {
                                            callDriver(this[0], this[1])
                                        }
                                    }
                                }
                            }
                            driverDialog.show(childFragmentManager, "ad")
                        }
                        order.state?.code == "TO_DEP_ADDRESS" -> {
                            arriveDepAddress()
                        }
                        order.state?.code == "ARRIVE_DEP_ADDRESS" -> {
                            startTrip()
                        }
                        order.state?.code == "IN_ITINERARY" -> {
                            // IN_ITINERARY and TO_BE_PAID both leave for the finished-detail
                            // screen; no completion request is sent from here.
                            navigateToFinishedDetail()
                        }
                        order.state?.code == "TO_BE_PAID" -> {
                            navigateToFinishedDetail()
                        }
                    }
                } else {
                    showOpenGpsDialog()
                }
            }
        }
        // Registers for location updates from the application; onDestroy removes this
        // registration.
        if (activity?.application is MApplication) {
            (activity?.application as MApplication).addLocationListener(this)
            // If either coordinate is still 0.0, a location request is started. Otherwise the
            // camera moves straight to the known position.
            if (MApplication.latitude == 0.0 || MApplication.longitude == 0.0) {
                (activity?.application as MApplication).startLocation()
            } else {
                aMap.moveCamera(
                    CameraUpdateFactory.newLatLng(
                        LatLng(
                            MApplication.latitude,
                            MApplication.longitude
                        )
                    )
                )
            }
        }
        // The first order of the trip is displayed. If orderList is null or empty, `order` stays
        // an empty Order and refreshUI is not called here.
        if (!pOrder.orderList.isNullOrEmpty()) {
            order = pOrder.orderList?.get(0) ?: Order()
            refreshUI()
        }
        ns_info.setTouchView(view_touch)
    }

    /**
     * Replaces the displayed order and rebuilds the whole screen from it.
     */
    fun setOrder(order: Order) {
        this.order = order
        refreshUI()
    }

    /**
     * Checks only the GPS provider. A device located by network alone still counts as closed.
     */
    private fun isGpsOpen(): Boolean {
        val locationManager: LocationManager =
            context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * The dialog only informs; its callback does nothing.
     */
    private fun showOpenGpsDialog() {
        ConfirmDialogFragment().apply {
            withArguments("msg" to "为保证更好的为客户服务，请确认已打开设备的GPS!")
            setCallback { _, _ -> }
            show(this@CompanyOrderFragment.childFragmentManager, "cd")
        }
    }

    /**
     * Starts as an empty Order. refreshUI dereferences orderPoints, state.code and hasTransport
     * with !!, so those fields must be set before refreshUI runs.
     */
    internal var order: Order = Order()

    /**
     * Rebuilds all views from `order`, then runs the state-specific branch and finally the driver
     * marker. It is called on first show, from setOrder and from refresh, so every step must be
     * safe to repeat.
     */
    fun refreshUI() {
        slidingButton?.run {
            visible()
        }
        headView.setImageURI(order.memberInfo?.avater)
        tv_name?.run {
            text = if (order.memberInfo?.nickName.isNullOrEmpty()) "" else order.memberInfo?.nickName
        }
        tv_user_info?.run {
            text = "${order.memberInfo?.orderCount}单"
        }
        tv_car_l.text = order.vehicleModelSub?.name
        // For example, ridingNum "0" gives just the time followed by 出发. A ridingNum of "2" also
        // appends 2人跟车.
        var s = if (order.ridingNum == "0") {
            "${order.parseTime()}出发"
        } else {
            "${order.parseTime()}出发 - ${order.ridingNum}人跟车"
        }
        tv_content.apply {
            // hasTransport must be non-null. When it is true, the transport type description is
            // added after the departure text.
            if (order.hasTransport!!) {
                text = "$s - 需要${order.transportType?.desc}"
            } else {
                text = s
            }
        }

        tv_order_id.text = order.orderNo
        tv_start_address?.run {
            text = order.orderPoints?.get(0)?.address
        }
        tv_end_address?.run {
            // The last point is treated as the end. With a single point, the start and end
            // addresses are the same.
            text = order.orderPoints?.get(order.orderPoints!!.size - 1)?.address
        }
        // The remark view is hidden when there is no mark, so the inner empty check never changes
        // the text.
        if (order.mark.isNullOrEmpty()) {
            tv_remark?.gone()
        } else {
            tv_remark?.visible()
            tv_remark?.text =
                if (order.mark.isNullOrEmpty()) "" else order.mark
        }
        // Refilling the same list keeps it in step with the adapter created over it.
        mResults.clear()
        mResults.addAll(order.orderPoints!!)
        mAdapter.setType(order.state?.code!!)
        // The layout manager, mode and adapter are set again on every refresh, not only the first
        // time.
        mSwipeRefreshLayout.layoutManager = MyLinearLayoutManager(context!!.applicationContext)
        mSwipeRefreshLayout.mode =
            SwipeRefreshRecyclerLayout.Mode.Top
        mSwipeRefreshLayout.setAdapter(mAdapter)
        mAdapter.setNavigationClickListener(this)
        mAdapter.notifyDataSetChanged()
        val param = mSwipeRefreshLayout.layoutParams
        // The height is set in raw pixels as points × 180. For example, 3 points give 540 px,
        // whatever the screen density.
        param.height = order.orderPoints!!.size * 90 * 2
        mSwipeRefreshLayout.layoutParams = param

        // The wait views are hidden and cancel is shown again on every refresh. The branches below
        // then change only what their state needs.
        tv_start_wait?.gone()
        ll_end_wait?.gone()
        tv_cancel_order.visible()
        // Before departure, the camera fits the first point and the current position with 120 dp
        // of padding.
        if (order.state?.code == "TO_BE_SET_OFF") {
            ridingRouteOverlay?.removeFromMap()
            slidingButton?.text = "请分配货运司机"
            drawStartMarker()
            changeMapBounds(
                LatLng(
                    order.orderPoints!![0].lat ?: 0.0,
                    order.orderPoints!![0].lon ?: 0.0
                ), LatLng(MApplication.latitude, MApplication.longitude), 120
            )
        } else if (order.state?.code == "TO_DEP_ADDRESS") {
            ridingRouteOverlay?.removeFromMap()
            slidingButton?.text = "到达装货地点"
            drawStartMarker()
        } else if (order.state?.code == "ARRIVE_DEP_ADDRESS") {
            // Sends message 0 to start a once-a-second redraw of the driver marker in
            // handleMessage. The loop runs for as long as the state stays ARRIVE_DEP_ADDRESS.
            drivingRouteOverlay?.removeFromMap()
            slidingButton?.text = "开始行程"
            mStartMarker?.remove()
            mStartMarker = null
            handler.sendEmptyMessage(0)
            // A null waitTimeState counts as not true, so the timer starts.
            if (order.waitTimeState != true) {
                startWaitTimer()
            }
            drawAllMarker()
        } else if (order.state?.code == "IN_ITINERARY") {
            // Unlike ARRIVE_DEP_ADDRESS, mStartMarker is not set to null here. A later
            // drawStartMarker would keep using the removed marker.
            mStartMarker?.remove()
            drawEndMarker()
            drawAllMarker()
            tv_cancel_order.gone()
            slidingButton?.text = "确认收货"
            // High-accuracy mode is passed as the enum's ordinal. These settings are applied
            // before getTrackInfo may start tracking.
            aMapTrackClient.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy.ordinal)
            aMapTrackClient.setInterval(1, 10)
            getTrackInfo()
            if (order.waitTimeState != true) {
                startWaitTimer()
            }
        } else if (order.state?.code == "TO_BE_PAID") {
            mStartMarker?.remove()
            drawAllMarker()
            tv_cancel_order.gone()
            slidingButton?.text = "订单完成"
        }
        // Drawn for every state with a distance and duration of 0, so the distance texts read 0
        // until a route result redraws them.
        drawDriverMarker()
        // The host activity gets the current order and refreshes its own views with false.
        if (activity is CompanyOrderActivity) {
            (activity as CompanyOrderActivity).currentOrder = order
            (activity as CompanyOrderActivity).refreshUI(false)
        }
    }

    /**
     * Runs once a second, starting after one second. The counter is bumped on the timer thread and
     * the text is set on the UI thread. For example, a waitTimeMillis of "120000" plus 30 counted
     * seconds gives 150 s, which is 150 / 60 = 2, shown as " 2分钟" (%2d pads to two characters).
     */
    private fun startWaitTimer() {
        // Cancelling first keeps a single task adding to waitingTime, even when refreshUI runs
        // several times in a timing state.
        waitTimerTask?.cancel()
        waitTimerTask = object : TimerTask() {
            override fun run() {
                waitingTime += 1
                requireActivity().runOnUiThread {
                    tv_time_wait?.apply {
                        if (visibility == View.VISIBLE) {
                            // The text only changes while tv_time_wait is visible. The counter
                            // still advances while it is hidden.
                            text = if (!order.waitTimeMillis.isNullOrEmpty()) {
                                val waitTime: Long =
                                    ((order.waitTimeMillis!!.toLong()) / 1000) + waitingTime
                                "${String.format("%2d", waitTime / 60)}分钟"
                            } else {
                                "${String.format("%2d", waitingTime / 60)}分钟"
                            }
                        }
                    }
                }
            }

        }
        waitTimer.schedule(waitTimerTask, 1000, 1000)
    }

    /**
     * Cancels only the current task. waitTimer itself stays usable until onDestroy cancels it.
     */
    private fun endTimerTask() {
        waitTimerTask?.cancel()
    }

    /**
     * Reuses one marker and rebuilds its icon from a freshly inflated view on every call, showing
     * the start icon and the first point's address.
     */
    private fun drawStartMarker() {
        val startPosition = LatLng(
            order.orderPoints!![0].lat ?: 0.0,
            order.orderPoints!![0].lon ?: 0.0
        )
        if (mStartMarker == null) {
            mStartMarker = aMap.addMarker(
                MarkerOptions().apply {
                    // The marker is centred horizontally, and the point 75% down the view sits on
                    // the coordinate.
                    anchor(0.5f, 0.75f)
                }
            )
        }
        val inflate =
            layoutInflater.inflate(
                R.layout.view_map_driver_marker,
                null
            )
        inflate.findViewById<TextView>(R.id.tv_content).apply {
            inflate.findViewById<ImageView>(R.id.iv_addr_ic).setImageResource(R.mipmap.ic_map_start)
            text = order.orderPoints!![0].address
            mStartMarker?.setIcon(BitmapDescriptorFactory.fromView(inflate))
            mStartMarker?.position = startPosition
            mStartMarker?.isClickable = false
        }
    }

    /**
     * The previous end marker is removed and a new one is added at destLat and destLon. A missing
     * coordinate becomes 0.0.
     */
    private fun drawEndMarker() {
        mEndMarker?.remove()
        val options = MarkerOptions()
        layoutInflater.inflate(
            R.layout.view_map_pin,
            null
        ).run {
            findViewById<TextView>(R.id.tv_content).apply {
                setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.mipmap.replace_end, 0, 0
                )
                text = order.destAddress
                options.apply {
                    icon(BitmapDescriptorFactory.fromView(this@run))
                    position(
                        LatLng(
                            order.destLat ?: 0.0,
                            order.destLon ?: 0.0
                        )
                    )
                    anchor(0.5f, 0.5f)
                }
                mEndMarker = aMap.addMarker(options)
                mEndMarker?.isClickable = false
            }
        }
    }


    /**
     * The held list is replaced in place and pOrder stays the same instance. If pOrder.orderList
     * is null, nothing is copied. The order shown becomes its updated copy from the new list.
     */
    fun refresh(order: TripOrder) {
        pOrder.orderList?.clear()
        order.orderList?.run {
            pOrder.orderList?.addAll(this)
        }
        // If the current orderId is not in the new list, the old order object is kept and shown
        // again.
        this.order = pOrder.orderList?.firstOrNull { it.orderId == this.order.orderId } ?: this.order
        refreshUI()
    }

    /**
     * Markers added by the last drawAllMarker, kept so the next call can remove them.
     */
    private var pointMarkers: List<Marker>? = null

    /**
     * Builds one marker per order point. Index 0 gets the start icon, the last index the end icon
     * and the rest the in-progress icon; with a single point, index 0 wins and gets the start
     * icon. All points go into the camera bounds.
     */
    private fun drawAllMarker() {
        val markers = ArrayList<MarkerOptions>()
        val boundsBuilder = LatLngBounds.Builder()
        order.orderPoints!!.forEachIndexed { index, points ->
            val options = MarkerOptions()
            layoutInflater.inflate(
                R.layout.view_map_driver_marker,
                null
            ).run {
                findViewById<TextView>(R.id.tv_content).apply {
                    if (index == 0) {
                        this@run.findViewById<ImageView>(R.id.iv_addr_ic).setImageResource(R.mipmap.ic_map_start)
                    } else if (index == order.orderPoints!!.size - 1) {
                        this@run.findViewById<ImageView>(R.id.iv_addr_ic).setImageResource(R.mipmap.ic_map_end)
                    } else {
                        this@run.findViewById<ImageView>(R.id.iv_addr_ic).setImageResource(R.mipmap.ic_map_ing)
                    }
                    text = points.address
                    options.apply {
                        icon(BitmapDescriptorFactory.fromView(this@run))
                        val latlng = LatLng(
                            points.lat ?: 0.0,
                            points.lon ?: 0.0
                        )
                        boundsBuilder.include(latlng)
                        position(latlng)
                        anchor(0.5f, 0.5f)
                    }
                }
            }
            markers.add(options)
        }
        // The point markers of the last refresh give way to the new ones.
        pointMarkers?.forEach { it.remove() }
        pointMarkers = aMap?.addMarkers(markers, true)
        pointMarkers?.forEach {
            it.isClickable = false
        }
        // The camera fits every point with 100 dp of padding.
        val bounds = boundsBuilder.build()
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                requireActivity().dip(100)
            )
        )
    }


    /**
     * Distance is divided by 1000 and duration by 60 in the texts, so they are treated as metres
     * and seconds. For example, 2500f and 600 in IN_ITINERARY give 剩余约2.5公里，预计还需10分钟.
     */
    private fun drawDriverMarker(
        distance: Float = 0f,
        duration: Long = 0L
    ) {
        val latitude = MApplication.latitude
        val longitude = MApplication.longitude
        val selfLatlng = LatLng(
            latitude,
            longitude
        )

        if (mDriverMarker == null) {
            mDriverMarker =
                aMap.addMarker(
                    MarkerOptions().apply {
                        anchor(0.5f, 0.75f)
                    }
                )
        }
        val inflate =
            layoutInflater.inflate(
                R.layout.view_map_driver_marker,
                null
            )
        inflate.findViewById<TextView>(R.id.tv_content).apply {
            // Each branch sets the marker text. Most of them also replace the route line, which is
            // always solid, 10 px wide and blue.
            when (order.state?.code) {
                "TO_DEP_ADDRESS", "TO_BE_SET_OFF" -> {
                    // Before the load is picked up, the line is a straight segment from the first
                    // order point to the driver's current position.
                    text = "距预约点约%.1f公里".format(distance / 1000f)
                    polyLine?.remove()
                    val latLngs = ArrayList<LatLng>()
                    latLngs.add(
                        LatLng(
                            order.orderPoints!![0].lat ?: 0.0,
                            order.orderPoints!![0].lon ?: 0.0
                        )
                    )
                    latLngs.add(selfLatlng)
                    polyLine =
                        aMap.addPolyline(
                            PolylineOptions().also { polylineOptions ->
                                polylineOptions.addAll(latLngs)
                                polylineOptions.setDottedLine(false)
                                polylineOptions.width(10f)
                                polylineOptions.color(Color.BLUE)
                            })
                }
                "CONFIRM_ON_CAR" -> {
                    // The wait text is only refreshed while the end-wait block is visible. No line
                    // is drawn in this branch, so the previous polyLine stays on the map.
                    if (ll_end_wait.visibility == View.VISIBLE && tv_time_wait != null) {
                        tv_time_wait.text = if (!order.waitTimeMillis.isNullOrEmpty()) {
                            val waitTime: Long =
                                ((order.waitTimeMillis!!.toLong()) / 1000) + waitingTime
                            "${String.format("%2d", waitTime / 60)}分钟"
                        } else {
                            "${String.format("%2d", waitingTime / 60)}分钟"
                        }
                    }
                    text = "已接到乘客，待出发"
                }
                "IN_ITINERARY" -> {
                    if (ll_end_wait.visibility == View.VISIBLE && tv_time_wait != null) {
                        tv_time_wait.text = if (!order.waitTimeMillis.isNullOrEmpty()) {
                            val waitTime: Long =
                                ((order.waitTimeMillis!!.toLong()) / 1000) + waitingTime
                            "${String.format("%2d", waitTime / 60)}分钟"
                        } else {
                            "${String.format("%2d", waitingTime / 60)}分钟"
                        }
                    }
                    text = "剩余约%.1f公里，预计还需%d分钟".format(distance / 1000, duration / 60)
                    polyLine?.remove()
                    val latLngs = ArrayList<LatLng>()
                    order.orderPoints?.forEach {
                        // Every point must have a non-null lat and lon here, or the !! throws.
                        latLngs.add(LatLng(it.lat!!, it.lon!!))
                    }
                    polyLine =
                        aMap.addPolyline(
                            PolylineOptions().also { polylineOptions ->
                                polylineOptions.addAll(latLngs)
                                polylineOptions.setDottedLine(false)
                                polylineOptions.width(10f)
                                polylineOptions.color(Color.BLUE)
                            })
                }
                "ARRIVE_DEP_ADDRESS" -> {
                    if (ll_end_wait.visibility == View.VISIBLE && tv_time_wait != null) {
                        tv_time_wait.text = if (!order.waitTimeMillis.isNullOrEmpty()) {
                            val waitTime: Long =
                                ((order.waitTimeMillis!!.toLong()) / 1000) + waitingTime
                            "${String.format("%2d", waitTime / 60)}分钟"
                        } else {
                            "${String.format("%2d", waitingTime / 60)}分钟"
                        }
                    }
                    polyLine?.remove()
                    val latLngs = ArrayList<LatLng>()
                    order.orderPoints?.forEach {
                        latLngs.add(LatLng(it.lat!!, it.lon!!))
                    }
                    polyLine =
                        aMap.addPolyline(
                            PolylineOptions().also { polylineOptions ->
                                polylineOptions.addAll(latLngs)
                                polylineOptions.setDottedLine(false)
                                polylineOptions.width(10f)
                                polylineOptions.color(Color.BLUE)
                            })
                }
                "TO_BE_PAID" -> {
                    polyLine?.remove()
                    val latLngs = ArrayList<LatLng>()
                    order.orderPoints?.forEach {
                        latLngs.add(LatLng(it.lat!!, it.lon!!))
                    }
                    polyLine =
                        aMap.addPolyline(
                            PolylineOptions().also { polylineOptions ->
                                polylineOptions.addAll(latLngs)
                                polylineOptions.setDottedLine(false)
                                polylineOptions.width(10f)
                                polylineOptions.color(Color.BLUE)
                            })
                }
            }
            // The icon, position and top z-order are applied in every state, including states that
            // match no branch.
            mDriverMarker?.setIcon(BitmapDescriptorFactory.fromView(inflate))
            mDriverMarker?.position = selfLatlng
            mDriverMarker?.isClickable = false
            // Keeps the driver marker drawn above the point markers.
            mDriverMarker?.setToTop()
        }
    }


    /**
     * The padding is given in dp and converted to pixels with dip.
     */
    private fun changeMapBounds(
        startLatlng: LatLng,
        endLatlng: LatLng,
        padding: Int = 100
    ) {
        val boundsBuilder = LatLngBounds.Builder()
        boundsBuilder.include(startLatlng)
        boundsBuilder.include(endLatlng)
        val bounds = boundsBuilder.build()
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                requireActivity().dip(padding)
            )
        )
    }

    /**
     * Builds a driving overlay for the given path. It stays hidden and its node icons are off, so
     * only the overlay object is kept.
     */
    private fun drawDriveOverlay(
        drivePath: DrivePath,
        startPoint: LatLonPoint,
        endPoint: LatLonPoint
    ) {
        val overlay = DrivingRouteOverlay(
            context,
            aMap,
            drivePath,
            startPoint,
            endPoint
        )
        overlay.setVisible(false)
        overlay.setNodeIconVisible(false)
        overlay.addToMap()
        // The new overlay is added before the old one is removed.
        drivingRouteOverlay?.removeFromMap()
        drivingRouteOverlay = overlay
    }

    /**
     * Hands the start, end and end name to the navigation dialog as arguments.
     */
    private fun startNavi(start: LatLng, end: LatLng, endName: String) {
        NavigationDialog().apply {
            withArguments("start" to start, "end" to end, "endName" to endName)
            show(this@CompanyOrderFragment.childFragmentManager, "navi")
        }
    }

    /**
     * The name and phone come from the driver dialog's comma-separated result.
     */
    private fun callDriver(
        name: String, phone: String
    ) {
        showDialog(cancelable = false)
        // Each of these requests shows a non-cancelable dialog and sends orderId, or an empty
        // string if it is null. The result goes to a subscriber class that receives this fragment.
        ApiClient.service.post(
            "api/freight/open/driver/orderToDriver",
            mapOf(
                "orderId" to "${order.orderId ?: ""}",
                "driverName" to name,
                "driverPhone" to phone
            ).toRequestBodyRaw()
        ).defaultScheduler().subscribe(OrderToDriverSubscriber(true, this, this, this))
    }

    private fun toDepAddress() {
        showDialog(cancelable = false)
        ApiClient.service.post(
            "api/freight/open/driver/toDepAddressByDriver",
            mapOf(
                "orderId" to "${order.orderId ?: ""}"
            ).toRequestBodyRaw()
        ).defaultScheduler().subscribe(ToDepAddressSubscriber(true, this, this, this, this))
    }

    private fun arriveDepAddress() {
        showDialog(cancelable = false)
        ApiClient.service.post(
            "api/freight/open/driver/arriveDepAddressByDriver",
            mapOf(
                "orderId" to "${order.orderId ?: ""}"
            ).toRequestBodyRaw()
        ).defaultScheduler()
            .subscribe(ArriveDepAddressSubscriber(true, this, this, this, this))
    }

    private fun confirmOnCar() {
        showDialog(cancelable = false)
        ApiClient.service.post(
            "api/freight/open/driver/confirmOnCar",
            mapOf(
                "orderId" to "${order.orderId ?: ""}"
            ).toRequestBodyRaw()
        ).defaultScheduler()
            .subscribe(ConfirmOnCarSubscriber(true, this, this, this, this))
    }

    /**
     * Unlike the other requests, this one sends the trip's id (pOrder.id) and encodes the body
     * with toRequestBody.
     */
    private fun startTrip() {
        showDialog(cancelable = false)
        // ARRIVE_DEP_ADDRESS swipes reach this request.
        ApiClient.service.post(
            "api/freight/open/driver/startTrip",
            mapOf(
                "orderId" to "${pOrder.id ?: ""}"
            ).toRequestBody()
        ).defaultScheduler()
            .subscribe(StartItinerarySubscriber(true, this, this, this, this))
    }

    /**
     * Filled by the code dialog and sent by orderComplete.
     */
    private var carCode: String = ""

    private fun orderComplete() {
        showDialog(cancelable = false)
        ApiClient.service.post(
            "api/freight/open/driver/completedTrip",
            mapOf(
                "orderId" to "${order.orderId ?: ""}",
                "code" to carCode
            ).toRequestBodyRaw()
        ).defaultScheduler()
            .subscribe(CompletedTripSubscriber(true, this, this, this, this))
    }

    /**
     * Passes the whole order to the detail screen under request code 1, then finishes the host
     * activity.
     */
    private fun navigateToFinishedDetail() {
        startActivityForResult<REOrderFinishedDetailActivity>(1, "data" to order)
        activity?.finish()
    }

    /**
     * The activity is closed with RESULT_OK only when the message contains 订单已取消. Any other
     * message, or null, is ignored.
     */
    fun onOrderCanceled(msg: String?) {
        if (msg?.contains("订单已取消") == true) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    /**
     * Before pickup (TO_BE_SET_OFF or TO_DEP_ADDRESS), a riding route to the first point is
     * searched. Otherwise a driving route to the destination is searched. The search runs on the
     * io scheduler, and the first path is drawn and fed into the driver marker text.
     */
    private fun routePath() {
        val startPoint = LatLonPoint(MApplication.latitude, MApplication.longitude)
        val search = RouteSearch(context)
        val endPoint = if (order.state?.code == "TO_BE_SET_OFF" || order.state?.code == "TO_DEP_ADDRESS") {
            LatLonPoint(order.orderPoints!![0].lat ?: 0.0, order.orderPoints!![0].lon ?: 0.0)
        } else {
            LatLonPoint(
                order.destLat ?: 0.0,
                order.destLon ?: 0.0
            )
        }
        val query =
            RouteSearch.FromAndTo(startPoint, endPoint)
        if (order.state?.code == "TO_BE_SET_OFF" || order.state?.code == "TO_DEP_ADDRESS") {
            val rideRouteQuery =
                RouteSearch.RideRouteQuery(query)
            // The previous subscription is disposed, so a slower earlier search cannot draw over a
            // newer one.
            mRideDisposable?.run {
                if (!isDisposed) {
                    dispose()
                }
            }
            mRideDisposable = object : DisposableSubscriber<RideRouteResult>() {
                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }

                override fun onNext(result: RideRouteResult?) {
                    result?.paths?.apply {
                        // When there are no paths, nothing is drawn and the marker keeps its old
                        // text.
                        if (this.isNullOrEmpty()) {
                        } else {
                            val ridePath = this[0]
                            val distance = ridePath.distance
                            val duration = ridePath.duration
                            drawRideOverlay(ridePath, startPoint, endPoint)
                            drawDriverMarker(distance, duration)
                        }
                    }
                }

                override fun onComplete() {
                }
            }
            Flowable.just(rideRouteQuery).ioScheduler().flatMap(
                RideRouteFunction(
                    search,
                    rideRouteQuery
                )
            ).defaultScheduler().subscribe(mRideDisposable)
            // Ties the subscription to this fragment's lifecycle through autoDispose.
            mRideDisposable?.autoDispose(this)
        } else {
            // 0: default driving strategy
            val driveRouteQuery = RouteSearch.DriveRouteQuery(
                query,
                0,
                null,
                null,
                ""
            )
            // Same disposal rule as the riding search, applied to the driving subscription.
            mDriveDisposable?.run {
                if (!isDisposed) {
                    dispose()
                }
            }
            mDriveDisposable = object : DisposableSubscriber<DriveRouteResult>() {
                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }

                override fun onNext(result: DriveRouteResult?) {
                    result?.paths?.apply {
                        if (this.isNullOrEmpty()) {
                        } else {
                            val drivePath = this[0]
                            val distance = drivePath.distance
                            val duration = drivePath.duration
                            drawDriveOverlay(drivePath, startPoint, endPoint)
                            drawDriverMarker(distance, duration)
                        }
                    }
                }

                override fun onComplete() {
                }
            }
            Flowable.just(driveRouteQuery).ioScheduler().flatMap(
                DriveRouteFunction(
                    search,
                    driveRouteQuery
                )
            ).defaultScheduler().subscribe(mDriveDisposable)
            mDriveDisposable?.autoDispose(this)
        }
    }

    private fun drawRideOverlay(
        ridePath: RidePath,
        startPoint: LatLonPoint,
        endPoint: LatLonPoint
    ) {
        val overlay = RidingRouteOverlay(
            context,
            aMap,
            ridePath,
            startPoint,
            endPoint
        )
        overlay.setVisible(false)
        overlay.setNodeIconVisible(false)
        overlay.addToMap()
        ridingRouteOverlay?.removeFromMap()
        ridingRouteOverlay = overlay
    }

    /**
     * The map view gets each lifecycle call so its rendering follows the fragment.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * Only RESULT_OK is handled. Request 0 with data passes the returned trip and type to the
     * activity's batchArrived. Request 1 reopens the detail screen by order id.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0 && data != null) {
                val trip = data.getSerializableExtra("data") as TripOrder
                val type = data.getIntExtra("type", 0)
                if (activity is CompanyOrderActivity) {
                    (activity as CompanyOrderActivity).batchArrived(trip, type)
                }
            } else if (requestCode == 1) {
                navigateToFinishedDetailById()
            }
        }
    }

    fun navigateToFinishedDetailById() {
        startActivityForResult<REOrderFinishedDetailActivity>(1, "id" to order.orderId)
        activity?.finish()
    }

    /**
     * The map is destroyed with the view. The handler, tracking and timer are released later, in
     * onDestroy.
     */
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * The map view's state is saved into the same bundle that onCreate keeps for mapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Updates the fragment's own coordinates from the fix, then uploads them. The upload uses the
     * stored fields, not the raw fix. For example, when a type-6 fix with an accuracy of 350
     * arrives after the first fix, the old coordinates are sent again along with the new fix's
     * address.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location == null) {
            return
        }
        // Any fix whose type is not 6 is taken as it is.
        if (location.locationType != 6) {
            latitude = location.latitude
            longitude = location.longitude
        } else {
            // Truncating to Int means any latitude between -1 and 1 also counts as no fix yet.
            if (latitude.toInt() == 0) {
                latitude = location.latitude
                longitude = location.longitude
            } else {
                // After the first fix, a type-6 fix only replaces the coordinates when its
                // accuracy is 200 or less.
                if (location.accuracy <= 200) {
                    latitude = location.latitude
                    longitude = location.longitude
                }
            }
        }
        // The states listed here upload without redrawing. The other states, such as
        // ARRIVE_DEP_ADDRESS and TO_BE_PAID, redraw the driver marker first and then upload.
        if (order.state?.code == "TO_BE_SET_OFF"
            || order.state?.code == "TO_DEP_ADDRESS"
            || order.state?.code == "CONFIRM_ON_CAR"
            || order.state?.code == "IN_ITINERARY"
        ) {
            // During the trip, the first fix is always uploaded. Each later fix needs an accuracy
            // of 30 or less.
            if (order.state?.code == "IN_ITINERARY") {
                if (lastLocation == null) {
                    lastLocation = location
                    uploadLocation(
                        LatLng(
                            latitude,
                            longitude
                        ), location.address
                    )
                } else {
                    if (location.accuracy <= 30) {
                        lastLocation = location
                        uploadLocation(
                            LatLng(
                                latitude,
                                longitude
                            ), location.address
                        )
                    }
                }
            } else {
                uploadLocation(
                    LatLng(
                        latitude,
                        longitude
                    ), location.address
                )
            }
        } else {
            // The redraw reads MApplication's coordinates, not the filtered fields set above.
            drawDriverMarker()
            uploadLocation(
                LatLng(
                    latitude,
                    longitude
                ), location.address
            )
        }
    }

    /**
     * Builds a heartbeat message with NotifyUtils.sendHeart, with the coordinates as strings, and
     * sends it through the shared socket client.
     */
    private fun uploadLocation(selfLatlng: LatLng, address: String) {
        SocketClient.getInstance().send(
            utils.sendHeart(
                lat = "${selfLatlng.latitude}",
                lng = "${selfLatlng.longitude}", address = address
            )
        )
    }

    /**
     * The fragment's filtered coordinates. They are 0.0 until the first fix and are only written
     * by onLocationChanged.
     */
    private var latitude: Double = 0.0

    private var longitude: Double = 0.0

    /**
     * The cached "aMapTrack" value is read as "orderId;sid;tid;trid". For example, "88;1;2;3" for
     * order 88 calls initTrackInfo("1", "2", "3"). A missing, empty or short value leads to a
     * server request instead.
     */
    private fun getTrackInfo() {
        MMKV.defaultMMKV().decodeString("aMapTrack")?.run {
            if (this.isEmpty()) {
                requestTrackInfo()
            } else {
                val split = split(";")
                if (split.size > 3) {
                    // Only an entry for this order is used, and an empty first field is rejected.
                    if (split[0] == order.orderId.toString() && split[0].isNotEmpty()) {
                        initTrackInfo(
                            split[1], split[2], split[3]
                        )
                    } else {
                        // An entry for another order is deleted. The recursive call then finds no
                        // value and requests fresh track info, so it recurses at most once.
                        MMKV.defaultMMKV().removeValueForKey("aMapTrack")
                        getTrackInfo()
                    }
                } else {
                    requestTrackInfo()
                }
            }
        } ?: requestTrackInfo()
    }

    private var mRideDisposable: DisposableSubscriber<RideRouteResult>? = null

    private var mDriveDisposable: DisposableSubscriber<DriveRouteResult>? = null

    private fun requestTrackInfo() {
        // The driver id comes from the stored "userId" and may be null.
        val userId: String? = MMKV.defaultMMKV().decodeString("userId")
        ApiClient.service.post(
            "api/freight/open/driver/getOrderTrack",
            mapOf(
                "driverId" to userId,
                "orderId" to "${order.orderId ?: ""}"
            ).toRequestBodyRaw()
        ).defaultScheduler().subscribe(
            TrackInfoSubscriber(
                true,
                this,
                this,
                this,
                "${order.orderId ?: ""}"
            )
        )
    }

    /**
     * The three ids must parse as Long. A parse failure, or an exception from startTrack, is
     * swallowed, and tracking does not start.
     */
    fun initTrackInfo(sid: String, tid: String, trid: String) {
        try {
            // The service id and terminal id build the parameter, and the track id is set on it
            // afterwards.
            val param = TrackParam(sid.toLong(), tid.toLong())
            param.setTrackId(trid.toLong())
            trackParam = param
            aMapTrackClient.startTrack(param, onTrackLifecycleListener)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true for every message. Only message 0 acts, and only in ARRIVE_DEP_ADDRESS.
     */
    override fun handleMessage(msg: Message?): Boolean {
        if (msg?.what == 0) {
            if (order.state?.code == "ARRIVE_DEP_ADDRESS") {
                drawDriverMarker()
                // Rescheduling only while the state holds means the loop ends by itself once the
                // order moves on.
                handler.sendEmptyMessageDelayed(0, 1000)
            }
        }
        return true
    }

    /**
     * Gathering is stopped first, then the track if one was started. Exceptions are swallowed.
     */
    private fun stopTrack() {
        try {
            aMapTrackClient.stopGather(onTrackLifecycleListener)
            if (trackParam != null) {
                aMapTrackClient.stopTrack(trackParam, onTrackLifecycleListener)
                trackParam = null
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Every cleanup step is inside one try, so super.onDestroy always runs. A failure in an early
     * step skips the steps after it.
     */
    override fun onDestroy() {
        try {
            // Drops any pending redraw message, so the one-second loop cannot run after destroy.
            handler.removeMessages(0)
            if (activity?.application is MApplication) {
                (activity?.application as MApplication).removeLocationListener(this)
            }
            stopTrack()
            endTimerTask()
            // Cancelling the Timer ends its thread. startWaitTimer cannot be used after this.
            waitTimer.cancel()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Asks for the predicted cancel penalty with calculatePredictCost set to true, sending the
     * order id as "id".
     */
    private fun predictCancelPenalty() {
        showDialog(cancelable = false)
        ApiClient.service.post(
            "api/freight/open/driver/predictOrderCancelPenalize",
            mapOf(
                "id" to "${order.orderId ?: ""}",
                "calculatePredictCost" to true
            ).toRequestBodyRaw()
        ).defaultScheduler()
            .subscribe(
                CancelOrderSubscriber(
                    true,
                    this,
                    this,
                    this,
                    "${order.orderId ?: ""}"
                )
            )
    }

    /**
     * The "preparing" toast always shows first. A coordinate that equals 0.0 on either axis then
     * blocks navigation.
     */
    override fun onItemClick(point: OrderPoints) {
        Toast.makeText(requireActivity(), "准备导航", Toast.LENGTH_SHORT).show()
        if (point.lat == 0.0 || point.lon == 0.0) {
            Toast.makeText(requireActivity(), "目的地坐标异常，无法导航", Toast.LENGTH_SHORT)
                .show()
        } else {
            startNavi(
                LatLng(
                    MApplication.latitude,
                    MApplication.longitude
                ),
                LatLng(
                    point.lat ?: 0.0,
                    point.lon ?: 0.0
                ),
                point.address ?: "终点"
            )
        }
    }

    /**
     * Dials the point's contact phone as it is.
     */
    override fun onCallPhone(point: OrderPoints) {
        callPhone(point.linkPhone)
    }

    /**
     * Position 1 stores the entered code in carCode, and orderComplete then sends it.
     */
    private fun showCodeDialog() {
        CodeDialogFragment().apply {
            setCallback { position, result ->
                if (position == 1) {
                    carCode = result!!
                    orderComplete()
                }
            }
            // Shown on fragmentManager, unlike the other dialogs, which use childFragmentManager.
            show(this@CompanyOrderFragment.fragmentManager, "cc")
        }
    }
}
