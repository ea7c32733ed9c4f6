/*
 * Drives one trip order through its delivery states on an AMap map. It reads a TripOrder from the
 * "data" argument, shows its first Order's details, stops, markers and path line, and sets a
 * sliding button whose action depends on the order's state code. Each step posts the order id to
 * the server, replaces `order` with the returned Order and calls refreshUI, which redraws the
 * screen for the new state and starts the wait timer or track upload where that state needs them.
 * Location fixes come from MApplication through onLocationChanged, are filtered and sent over
 * SocketManager. The map is set up in onFirstVisibleToUser, so refresh paths that touch `view!!`
 * or `aMap` need that setup and a live view.
 */
package com.school.run.ui.running_errand.subscribers

import android.annotation.SuppressLint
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.autoDispose
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.request
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import cn.map.amaplib.overlay.DrivingRouteOverlay
import cn.map.amaplib.overlay.RidingRouteOverlay
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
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
import com.facebook.drawee.view.SimpleDraweeView
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.application.MApplication
import com.school.run.models.Order
import com.school.run.models.OrderPoints
import com.school.run.models.TripOrder
import com.school.run.socket.SocketManager
import com.school.run.ui.common.dialogs.NavigationDialog
import com.school.run.ui.running_errand.RECancelOrderActivity
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.ui.running_errand.REOrderFinishedDetailActivity
import com.school.run.ui.task.TaskOrderAdapter
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.ui.user.dialogs.VerifyCodeDialogFragment
import com.school.run.utils.MyLinearLayoutManager
import com.school.run.utils.NotifyUtils
import com.school.run.utils.toRequestBody
import com.school.run.utils.toRequestBodyRaw
import com.school.run.views.HomeBottomScrollView
import com.school.run.views.SlidingButton
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.support.v4.withArguments
import java.util.Timer
import java.util.TimerTask

class RETripFragment : BaseFragment(), AMapLocationListener, Handler.Callback, TaskOrderAdapter.NavigationClickListener {
    /**
     * Reads the order that instance() stored under "data". The cast is to a non-null type, so
     * first access throws if the argument is missing.
     */
    private val pOrder by lazy {
        arguments?.getSerializable("data") as TripOrder
    }
    companion object {
        /**
         * Stores the order as the "data" argument that pOrder reads, and sets userVisibleHint to
         * true before the fragment is returned.
         */
        fun instance(order: TripOrder): RETripFragment {
            val fragment = RETripFragment()
            fragment.withArguments("data" to order)
            fragment.userVisibleHint = true
            return fragment
        }

        /**
         * Companion helpers that give callers holding a fragment reference access to its private
         * order, adapter, cancel handling and timer task.
         */
        fun getOrder(fragment: RETripFragment) = fragment.order
        fun getTaskAdapterOf(fragment: RETripFragment) = fragment.mAdapter
        fun onOrderCanceledOf(fragment: RETripFragment, msg: String) = fragment.onOrderCanceled(msg)
        fun endTimerTaskOf(fragment: RETripFragment) = fragment.endTimerTask()
    }

    /**
     * Saved state from onCreate, held so that MapView.onCreate in onFirstVisibleToUser gets the
     * same bundle.
     */
    var bundle: Bundle? = null

    /**
     * Resolved from the view on first use, so it needs a created view. onFirstVisibleToUser calls
     * MapView.onCreate before it reads this.
     */
    private val aMap by lazy {
        view!!.findViewById<MapView>(R.id.mapView).map
    }

    /**
     * Its callback is this fragment's handleMessage, which runs the one-second driver-marker
     * redraw loop during ARRIVE_DEP_ADDRESS.
     */
    private val handler by lazy { Handler(this) }

    private val utils by lazy { NotifyUtils() }

    /**
     * Built on the application context rather than the activity. Tracking is started in
     * initTrackInfo and stopped in stopTrack.
     */
    private val aMapTrackClient: AMapTrackClient by lazy {
        AMapTrackClient(context!!.applicationContext)
    }

    private val mAdapter by lazy { TaskOrderAdapter(mResults) }

    /**
     * Chains the track lifecycle: a track start with an accepted code triggers startGather. Bind
     * and stop callbacks do nothing.
     */
    private val onTrackLifecycleListener: OnTrackLifecycleListener by lazy {
        object : OnTrackLifecycleListener {
            override fun onBindServiceCallback(errorCode: Int, errorMessage: String?) {

            }

            override fun onStartGatherCallback(errorCode: Int, errorMessage: String?) {
                // The two listed codes are logged as a successful gather start; any other code is
                // logged with its message.
                if (errorCode == 2009 || errorCode == 2010) {
                    log("定位采集开启成功！")
                } else {
                    log("定位采集启动异常，" + errorMessage)
                }
            }

            /**
             * Gathering starts only after the track service reports one of these three codes.
             * Passing `this` reuses this same listener for the gather callbacks.
             */
            override fun onStartTrackCallback(errorCode: Int, errorMessage: String?) {
                if (errorCode == 2005 || errorCode == 2006 || errorCode == 2007) {
                    //启动定位采集
                    aMapTrackClient.startGather(this)
                } else {
                    log("轨迹上报服务服务启动异常，" + errorMessage)
                }
            }


            override fun onStopTrackCallback(errorCode: Int, errorMessage: String?) {

            }


            override fun onStopGatherCallback(errorCode: Int, errorMessage: String?) {

            }
        }
    }

    /**
     * Start and driver markers are created once and then moved or re-iconed; the end marker and
     * polyline are removed and re-added on each redraw.
     */
    private var mStartMarker: Marker? = null
    private var mEndMarker: Marker? = null
    private var mDriverMarker: Marker? = null
    private var polyLine: Polyline? = null
    private var drivingRouteOverlay: DrivingRouteOverlay? = null
    private var ridingRouteOverlay: RidingRouteOverlay? = null
    /**
     * Starts as an empty Order until the first entry of pOrder.orderList, refresh(), or a server
     * reply replaces it.
     */
    private var order = Order()
    /**
     * Backing list handed to mAdapter at construction; refreshUI clears and refills it in place,
     * so the adapter keeps the same list instance.
     */
    private val mResults = arrayListOf<OrderPoints>()
    /**
     * Code entered in the verify dialog; endTrip sends it as "code" to completedTrip.
     */
    private var carCode = ""

    override fun contentViewId(): Int {
        return R.layout.fragment_ec_trip
    }
    /**
     * Last position accepted by onLocationChanged's filter. The value 0.0 marks that no fix has
     * been stored yet.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    /**
     * Keeps the saved state for the deferred MapView.onCreate, since map creation waits until the
     * fragment is first visible.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.bundle = bundle
    }

    override fun onFirstVisibleToUser() {
        // The MapView must get onCreate before aMap is read on the next lines; aMap's lazy lookup
        // depends on it.
        view!!.findViewById<MapView>(R.id.mapView).onCreate(bundle)
        val uiSettings = aMap.uiSettings
        uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isTiltGesturesEnabled = false
        aMap.uiSettings.setZoomInByScreenCenter(true)
        aMap.uiSettings.setGestureScaleByMapCenter(true)
        // Starting zoom only; drawAllMarker, changeMapBounds and the recenter button later move
        // the camera.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12f))
        val style = MyLocationStyle()//初始化定位蓝点样式类这个类不一定得有，如果没有，则按照默认的交互方式
        style.strokeColor(Color.TRANSPARENT)//设置圆形的边框颜色
        style.radiusFillColor(Color.TRANSPARENT)//设置圆形的填充颜色
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.trans_icon))
        style.myLocationType(4)
        style.interval(5000)//定位频率
        aMap.setMyLocationStyle(style)
        aMap.isMyLocationEnabled = true
        // Recenters on MApplication's app-wide coordinates, not on this fragment's filtered
        // latitude and longitude.
        view!!.findViewById<TextView>(R.id.tv_request_location).setOnClickListener {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(MApplication.latitude, MApplication.longitude)))
        }
        view!!.findViewById<TextView>(R.id.tv_navi).gone()
        view!!.findViewById<TextView>(R.id.tv_navi).setOnClickListener {
            // Picks the navigation target by state: TO_DEP_ADDRESS goes to the first order point
            // and IN_ITINERARY to the order destination. ARRIVE_DEP_ADDRESS, TO_BE_SET_OFF and
            // CONFIRM_ON_CAR only show a hint, and any other state does nothing.
            when (order.state?.code) {
                "TO_DEP_ADDRESS" -> {
                    // The guard checks depLat and depLon, while the route end comes from
                    // orderPoints[0]. That list must be non-null here because of `!!`.
                    if (order.depLat != 0.0 && order.depLon != 0.0) {
                        //前往出发
                        val start = LatLng(MApplication.latitude, MApplication.longitude)
                        val end = LatLng(order.orderPoints!![0].lat
                            ?: 0.0, order.orderPoints!![0].lon
                            ?: 0.0)
                        startNavi(start, end, order.orderPoints!![0].address ?: "终点")
                    } else {
                        Toast.makeText(requireActivity(), "装货地点异常，无法导航", Toast.LENGTH_SHORT).show()
                    }
                }
                "ARRIVE_DEP_ADDRESS" -> {
                    Toast.makeText(requireActivity(), "请确认已装货完毕,再开始导航", Toast.LENGTH_SHORT).show()
                }
                "TO_BE_SET_OFF" -> {
                    Toast.makeText(requireActivity(), "请先点击出发前往装货地点,再开始导航", Toast.LENGTH_SHORT).show()
                }
                "IN_ITINERARY" -> {
                    if (order.destLat != 0.0 && order.destLon != 0.0) {
                        val start = LatLng(MApplication.latitude, MApplication.longitude)
                        val end = LatLng(order.destLat ?: 0.0, order.destLon ?: 0.0)
                        startNavi(start, end, order.destAddress ?: "终点")
                    } else {
                        Toast.makeText(requireActivity(), "终点坐标异常，无法导航", Toast.LENGTH_SHORT).show()
                    }
                }
                "CONFIRM_ON_CAR" -> {
                    Toast.makeText(requireActivity(), "请开始行程,再开始导航", Toast.LENGTH_SHORT).show()
                }
            }
        }

        view!!.findViewById<TextView>(R.id.tv_call_phone).setOnClickListener {
            // Uses secretPhone when it is non-empty, otherwise the member's phone, otherwise an
            // empty string.
            val phone = if (order.secretPhone.isNullOrEmpty()) order.memberInfo?.phone
                ?: "" else order.secretPhone ?: ""
            callPhone(phone)
        }

        view!!.findViewById<TextView>(R.id.tv_cancel_order).setOnClickListener {
            predictCancelPenalty()
        }
        // An empty listener makes the bottom panel clickable, so taps on it are consumed instead
        // of reaching the views behind it.
        view!!.findViewById<RelativeLayout>(R.id.ll_bottom).setOnClickListener { }
        // Acts only when the GPS provider is on. The state sets the next step: TO_BE_SET_OFF
        // confirms first and then calls toDepAddress, TO_DEP_ADDRESS calls arriveDepAddress,
        // ARRIVE_DEP_ADDRESS calls startTrip, IN_ITINERARY asks for the code and then calls
        // endTrip, and TO_BE_PAID calls orderComplete. Other states, such as CONFIRM_ON_CAR, do
        // nothing.
        view!!.findViewById<SlidingButton>(R.id.slidingButton).setOnSwipeListener {
            if (isGpsOpen()) {
                if (order.state?.code == "TO_BE_SET_OFF") {
                    var confirmDialog = ConfirmDialogFragment()
                    confirmDialog.withArguments("msg" to "距离用车时间30分钟内才可操作！",
                            "right" to "确定", "left" to "取消")
                    // Only a callback value of 1 goes on to toDepAddress; any other value just
                    // closes the dialog.
                    confirmDialog.setCallback { which, _ ->
                        if (which == 1) {
                            toDepAddress()
                        }
                    }
                    confirmDialog.show(childFragmentManager, "cdcd")
                } else if (order.state?.code == "TO_DEP_ADDRESS") {
                    arriveDepAddress()
                } else if (order.state?.code == "ARRIVE_DEP_ADDRESS") {
                    startTrip()
                } else if (order.state?.code == "IN_ITINERARY") {
                    showCodeDialog()
                } else if (order.state?.code == "TO_BE_PAID") {
                    orderComplete()
                }
            } else {
                showOpenGpsDialog()
            }
        }
        //监听定位变化
        if (activity?.application is MApplication) {
            (activity?.application as MApplication).addLocationListener(this)
            // When the application already holds a fix, the camera centers on it; otherwise the
            // application is asked to start locating. The listener registered above stays until
            // onDestroy removes it.
            if (MApplication.latitude != 0.0 && MApplication.longitude != 0.0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(MApplication.latitude, MApplication.longitude)))
            } else {
                (activity?.application as MApplication).startLocation()
            }
        }
        //判断两个空的情况
        if (!pOrder.orderList.isNullOrEmpty()) {
            // Only the first Order of the list is shown. With a null or empty list, `order` stays
            // empty and refreshUI is not called here, so the screen waits for refresh() or a
            // server reply.
            order = pOrder.orderList?.get(0) ?: Order()
            refreshUI()
        }

        view!!.findViewById<HomeBottomScrollView>(R.id.ns_info).setTouchView(view!!.findViewById(R.id.view_touch))
    }

    /**
     * Replaces the shown order from outside; refreshUI dereferences `view!!`, so this needs a live
     * view.
     */
    fun refresh(order: Order) {
        this.order = order
        refreshUI()
    }

    /**
     * 判断GPS是否开启
     */
    private fun isGpsOpen(): Boolean {
        // Checks only the GPS provider, so a device that locates by network alone counts as off.
        val lm = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Information only: the callback is empty, so closing the dialog triggers nothing.
     */
    private fun showOpenGpsDialog() {
        var confirmDialog = ConfirmDialogFragment()
        confirmDialog.withArguments("msg" to "为保证更好的为客户服务，请确认已打开设备的GPS!")
        confirmDialog.setCallback { who, which -> }
        confirmDialog.show(childFragmentManager, "cd")
    }

    /**
     * Redraws everything from `order`: header texts, stop list, wait views, button label, markers
     * and polyline for the current state, then pushes the order to an REOrderDetailActivity host.
     */
    private fun refreshUI() {
        if (order == null) {
            return
        }
        view!!.findViewById<SlidingButton>(R.id.slidingButton)?.visible()
        view!!.findViewById<SimpleDraweeView>(R.id.headView).setImageURI(order.memberInfo?.avater)
        view!!.findViewById<TextView>(R.id.tv_name)?.text = order.memberInfo?.nickName ?: ""
        view!!.findViewById<TextView>(R.id.tv_user_info)?.text = "${order.memberInfo?.orderCount}单"
        view!!.findViewById<TextView>(R.id.tv_car_l).text = order.vehicleModelSub?.name
        // A ridingNum of "0" leaves out the follower count; for example, "2" gives "<time>出发 -
        // 2人跟车".
        var content = if (order.ridingNum == "0") {
            "${order.parseTime()}出发"
        } else {
            "${order.parseTime()}出发 - ${order.ridingNum}人跟车"
        }
        // hasTransport must be non-null because of `!!`. When it is true, the transport type's
        // desc is appended to the same line.
        if (order.hasTransport!!) {
            content += " - 需要${order.transportType?.desc}"
        }
        view!!.findViewById<TextView>(R.id.tv_content).text = content
        view!!.findViewById<TextView>(R.id.tv_order_id).text = order.orderNo
        // The start shows the first order point and the end shows the last one; with one point,
        // both show the same address. A null orderPoints throws at the `size!!` on the next line.
        view!!.findViewById<TextView>(R.id.tv_start_address)?.text = order.orderPoints?.get(0)?.address
        view!!.findViewById<TextView>(R.id.tv_end_address)?.text =
                order.orderPoints?.get(order.orderPoints?.size!! - 1)?.address
        val mark = order.mark
        if (mark.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tv_remark)?.gone()
        } else {
            view!!.findViewById<TextView>(R.id.tv_remark)?.visible()
            view!!.findViewById<TextView>(R.id.tv_remark)?.text = if (order.mark.isNullOrEmpty()) "" else order.mark
        }

        // Refilled in place because mAdapter holds this exact list; notifyDataSetChanged below
        // makes it show the new points.
        mResults.clear()
        mResults.addAll(order.orderPoints!!)
        // The state code must be non-null here because of `!!`; the adapter gets it on every
        // refresh.
        mAdapter.setType(order.state?.code!!)

        view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout)
                .setLayoutManager(MyLinearLayoutManager(context!!.applicationContext))
        view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout)
                .setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).setAdapter(mAdapter)
        mAdapter.setNavigationClickListener(this)
        mAdapter.notifyDataSetChanged()
        val layoutParams = view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).layoutParams
        // The height is set in raw pixels, 180 per point, so 3 points give 540 px whatever the
        // screen density.
        layoutParams.height = order.orderPoints!!.size * 90 * 2
        view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).layoutParams = layoutParams

        // Resets the wait views and the cancel button before the state branch; IN_ITINERARY and
        // TO_BE_PAID hide cancel again.
        view!!.findViewById<TextView>(R.id.tv_start_wait)?.gone()
        view!!.findViewById<LinearLayout>(R.id.ll_end_wait)?.gone()
        view!!.findViewById<TextView>(R.id.tv_cancel_order).visible()
        when (order.state?.code) {
            "TO_BE_SET_OFF" -> {
                // TO_BE_SET_OFF frames the first order point and the app's current position with
                // 120 dp padding.
                ridingRouteOverlay?.removeFromMap()
                view!!.findViewById<SlidingButton>(R.id.slidingButton)?.setText("前往装货点")
                drawStartMarker()
                val start = LatLng(order.orderPoints!![0].lat ?: 0.0, order.orderPoints!![0].lon
                    ?: 0.0)
                changeMapBounds(start, LatLng(MApplication.latitude, MApplication.longitude), 120)
            }
            "TO_DEP_ADDRESS" -> {
                ridingRouteOverlay?.removeFromMap()
                view!!.findViewById<SlidingButton>(R.id.slidingButton)?.setText("到达装货地点")
                drawStartMarker()
            }
            "ARRIVE_DEP_ADDRESS" -> {
                // On arrival, the driving overlay and start marker go away. The start marker is
                // nulled so drawStartMarker would create a fresh one, and message 0 starts
                // handleMessage's one-second redraw loop.
                drivingRouteOverlay?.removeFromMap()
                view!!.findViewById<SlidingButton>(R.id.slidingButton)?.setText("开始行程")
                mStartMarker?.remove()
                mStartMarker = null
                handler.sendEmptyMessage(0)
                // The timer starts only when the server has not set waitTimeState to true; a null
                // value also starts it.
                if (order.waitTimeState != true) startWaitTimer()

                drawAllMarker()

            }
            "IN_ITINERARY" -> {
                mStartMarker?.remove()
                drawEndMarker()
                drawAllMarker()
                view!!.findViewById<TextView>(R.id.tv_cancel_order).gone()
                view!!.findViewById<SlidingButton>(R.id.slidingButton)?.setText("装卸完成")
                //初始化轨迹配置
                aMapTrackClient.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy.ordinal)
                // Tracking is set up here with high-accuracy mode passed as an enum ordinal and
                // the listed interval pair. updateAMapTrack then finds or fetches the ids and
                // starts the track.
                aMapTrackClient.setInterval(1, 10)
                updateAMapTrack()
                if (order.waitTimeState != true) startWaitTimer()

            }
            "TO_BE_PAID" -> {
                mStartMarker?.remove()
                drawAllMarker()
                view!!.findViewById<TextView>(R.id.tv_cancel_order).gone()
                view!!.findViewById<SlidingButton>(R.id.slidingButton)?.setText("订单完成")
            }

        }

        //绘制司机图标
        drawDriverMarker()

        // Hands the current order to the host activity and asks it to refresh with `false`.
        if (activity is REOrderDetailActivity) {
            (activity as REOrderDetailActivity).currentOrder = order
            (activity as REOrderDetailActivity).refreshUI(false)
        }
    }

    /**
     * Seconds counted by the timer tasks. Restarting the timer does not reset it, so counts from
     * earlier tasks carry over.
     */
    private var waitingTime = 0L
    /**
     * One Timer thread for the fragment's life. Tasks are cancelled one by one, while the Timer
     * itself is cancelled in onDestroy; scheduling on a cancelled Timer throws
     * IllegalStateException.
     */
    private var waitTimer = Timer()
    private var waitTimerTask: TimerTask? = null


    /**
     * Cancels any earlier task so only one counter ticks. The new task runs on the Timer thread
     * every 1000 ms after a 1000 ms delay and posts the text update to the UI thread.
     */
    private fun startWaitTimer() {
        waitTimerTask?.cancel()
        waitTimerTask = object : TimerTask() {
            @SuppressLint("SetTextI18n")
            override fun run() {
                this@RETripFragment.waitingTime++
                requireActivity().runOnUiThread {
                    // requireActivity above throws if a tick fires after the fragment detaches;
                    // onDestroy cancels the task before that happens. Text changes only while
                    // tv_time_wait exists and is visible.
                    if (view?.findViewById<TextView>(R.id.tv_time_wait) != null && view!!.findViewById<TextView>(R.id.tv_time_wait).visibility == View.VISIBLE) {
                        val timeMilis = order.waitTimeMillis
                        if (!timeMilis.isNullOrEmpty()) {
                            // Minutes are (local seconds + server ms / 1000) / 60. For example,
                            // waitingTime 90 and waitTimeMillis "150000" give (90 + 150) / 60 = 4,
                            // shown as " 4分钟". A non-numeric string makes toLong throw.
                            view!!.findViewById<TextView>(R.id.tv_time_wait).text = String.format("%2d分钟", (this@RETripFragment.waitingTime + timeMilis.toLong() / 1000) / 60)
                        } else {
                            view!!.findViewById<TextView>(R.id.tv_time_wait).text = String.format("%2d分钟", this@RETripFragment.waitingTime / 60)
                        }
                    }
                }
            }
        }
        waitTimer.schedule(waitTimerTask, 1000, 1000)
    }

    /**
     * Cancels only the task and keeps the Timer, so startWaitTimer can schedule again later.
     */
    private fun endTimerTask() {
        waitTimerTask?.cancel()
    }

    /**
     * Creates the start marker once, then resets its icon, text and position from orderPoints[0]
     * on every call; a missing lat or lon becomes 0.0.
     */
    private fun drawStartMarker() {
        if (mStartMarker == null) {
            val markerOptions = MarkerOptions()
            // The anchor puts the point three quarters down the icon, centered across it.
            markerOptions.anchor(0.5f, 0.75f)
            mStartMarker = aMap.addMarker(markerOptions)
        }
        var view = layoutInflater.inflate(R.layout.view_map_driver_marker, null)
        var tvContent = view.findViewById<TextView>(R.id.tv_content)
        val ivAddrIc = view.findViewById<ImageView>(R.id.iv_addr_ic)
        ivAddrIc.setImageResource(R.mipmap.ic_map_start)
        tvContent.text = order.orderPoints!![0].address
        mStartMarker?.setIcon(BitmapDescriptorFactory.fromView(view))
        val start = LatLng(order.orderPoints!![0].lat ?: 0.0, order.orderPoints!![0].lon
            ?: 0.0)
        mStartMarker?.position = start
        mStartMarker?.isClickable = false
    }

    /**
     * Copies the new list into pOrder's existing list in place; nothing is copied if
     * pOrder.orderList is null. `order` itself is not reassigned, so refreshUI redraws the order
     * already shown.
     */
    fun onParentOrderChanged(order: TripOrder) {
        pOrder.orderList?.clear()
        order.orderList?.let {
            pOrder.orderList?.addAll(it)
        }
        refreshUI()
    }

    /**
     * Removes the previous end marker and adds a new, centered one at destLat/destLon each call; a
     * missing coordinate becomes 0.0.
     */
    private fun drawEndMarker() {
        mEndMarker?.remove()
        val markerOptions = MarkerOptions()
        var view = layoutInflater.inflate(R.layout.view_map_pin, null)
        var tvContent = view.findViewById<TextView>(R.id.tv_content)
        tvContent.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.replace_end, 0, 0)
        tvContent.text = order.destAddress
        markerOptions.icon(BitmapDescriptorFactory.fromView(view))
        markerOptions.position(LatLng(order.destLat ?: 0.0, order.destLon
            ?: 0.0))
        markerOptions.anchor(0.5f, 0.5f)
        mEndMarker = aMap.addMarker(markerOptions)
        mEndMarker?.isClickable = false
    }

    /**
     * Markers from the last drawAllMarker call, kept so the next call can remove them before
     * adding new ones.
     */
    private var pointMarkers: List<Marker>? = null

    /**
     * Builds one marker per order point and a bounds box around all of them, then animates the
     * camera to fit the box with 100 dp padding.
     */
    private fun drawAllMarker() {
        //绘制起始点bounders

        val markerList = arrayListOf<MarkerOptions>()
        val bounds = LatLngBounds.Builder()
        order.orderPoints!!.forEachIndexed { index, it ->
            val markerOption = MarkerOptions()
            var view = layoutInflater.inflate(R.layout.view_map_driver_marker, null)
            var tvContent = view.findViewById<TextView>(R.id.tv_content)
            val ivAddrIc = view.findViewById<ImageView>(R.id.iv_addr_ic)
            // Index 0 is tested first, so a single-point order gets the start icon, not the end
            // icon.
            if (index == 0) {
                ivAddrIc.setImageResource(R.mipmap.ic_map_start)
            } else if (index == order.orderPoints!!.size - 1) {
                ivAddrIc.setImageResource(R.mipmap.ic_map_end)
            } else {
                ivAddrIc.setImageResource(R.mipmap.ic_map_ing)
            }
            tvContent.text = it.address
            markerOption.icon(BitmapDescriptorFactory.fromView(view))
            val latlng = LatLng(it.lat ?: 0.0, it.lon ?: 0.0)
            bounds.include(latlng)
            markerOption.position(latlng)
            markerOption.anchor(0.5f, 0.5f)
            markerList.add(markerOption)
        }
        // The point markers of the last refresh give way to the new ones.
        pointMarkers?.forEach { it.remove() }
        val markers = aMap?.addMarkers(markerList, true)
        pointMarkers = markers
        markers?.forEach {
            it.isClickable = false
        }


        val anim = CameraUpdateFactory.newLatLngBounds(bounds.build(), requireActivity().dip(100))
        aMap.animateCamera(anim)

    }

    /**
     * Positions the driver from MApplication's coordinates. Distance and duration default to 0, so
     * callers that don't pass route data show 0.0 km and 0 minutes.
     */
    private fun drawDriverMarker(distance: Float = 0f, duration: Long = 0) {
        var position = LatLng(MApplication.latitude, MApplication.longitude)
        if (mDriverMarker == null) {
            val markerOptions = MarkerOptions()
            markerOptions.anchor(0.5f, 0.75f)
            mDriverMarker = aMap.addMarker(markerOptions)
        }
        val view = layoutInflater.inflate(R.layout.view_map_driver_marker, null)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)


        when (order.state?.code) {
            "TO_DEP_ADDRESS", "TO_BE_SET_OFF" -> {
                // Distance is converted from meters to km with one decimal, so 2350 shows as 2.4.
                // The line is drawn straight from the first order point to the driver.
                tvContent.text = String.format("距预约点约%.1f公里", (distance / 1000))
                if (polyLine != null) {
                    polyLine?.remove()
                }
                val list = arrayListOf<LatLng>()
                list.add(LatLng(order.orderPoints!![0].lat
                        ?: 0.0, order.orderPoints!![0].lon
                        ?: 0.0))
                list.add(position)
                polyLine = aMap.addPolyline(PolylineOptions().addAll(list).setDottedLine(false).width(10f).color(Color.BLUE))
            }
            "ARRIVE_DEP_ADDRESS" -> {
                drawWaitTime()
                polyLine?.remove()
                val list = arrayListOf<LatLng>()
                order.orderPoints?.forEach {
                    // The line passes through all order points in list order. Each lat and lon
                    // must be non-null because of `!!`.
                    list.add(LatLng(it.lat!!, it.lon!!))
                }
                polyLine = aMap.addPolyline(PolylineOptions().addAll(list).setDottedLine(false).width(10f).color(Color.BLUE))
            }
            "IN_ITINERARY" -> {
                drawWaitTime()
                // The minute figure is duration / 60, truncated, so 1500 gives 25 and 59 gives 0.
                tvContent.text = String.format("剩余约%.1f公里，预计还需%d分钟", (distance / 1000), duration / 60)
                polyLine?.remove()
                val list = arrayListOf<LatLng>()
                order.orderPoints?.forEach {
                    list.add(LatLng(it.lat!!, it.lon!!))
                }
                polyLine = aMap.addPolyline(PolylineOptions().addAll(list).setDottedLine(false).width(10f).color(Color.BLUE))
            }
            "CONFIRM_ON_CAR" -> {
                drawWaitTime()
                tvContent.text = "已接到乘客，待出发"
            }
            "TO_BE_PAID" -> {
                //绘制订单所有的路径
                if (polyLine != null) {
                    polyLine?.remove()
                }
                val list = arrayListOf<LatLng>()
                order.orderPoints?.forEach {
                    list.add(LatLng(it.lat!!, it.lon!!))
                }
                polyLine = aMap.addPolyline(PolylineOptions().addAll(list).setDottedLine(false).width(10f).color(Color.BLUE))
            }
        }
        mDriverMarker?.setIcon(BitmapDescriptorFactory.fromView(view))
        mDriverMarker?.position = position
        mDriverMarker?.isClickable = false
        // Keeps the driver marker drawn above the point markers and the end marker.
        mDriverMarker?.setToTop()
    }


    /**
     * Runs the same minute formula as the timer tick, but at once on the calling thread, and only
     * while ll_end_wait is visible.
     */
    private fun drawWaitTime() {
        if (view!!.findViewById<LinearLayout>(R.id.ll_end_wait).visibility == View.VISIBLE && view!!.findViewById<TextView>(R.id.tv_time_wait) != null) {
            val timeMillis = order.waitTimeMillis
            if (!timeMillis.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.tv_time_wait).text = String.format("%2d分钟", (this.waitingTime + timeMillis.toLong() / 1000) / 60)
            } else {
                view!!.findViewById<TextView>(R.id.tv_time_wait).text = String.format("%2d分钟", this.waitingTime / 60)

            }
        }
    }

    /**
     * Padding is given in dp and converted to pixels with Anko's dip.
     */
    private fun changeMapBounds(start: LatLng, end: LatLng, padding: Int = 100) {
        val bounds = LatLngBounds.Builder()
        bounds.include(start)
        bounds.include(end)

        val anim = CameraUpdateFactory.newLatLngBounds(bounds.build(), requireActivity().dip(padding))
        aMap.animateCamera(anim)
    }

    /**
     * 绘制开车路线
     */
    private fun drawDriveOverlay(path: DrivePath, start: LatLonPoint, end: LatLonPoint) {
        // The new route is added before the old one is removed; drivingRouteOverlay then holds
        // only the newest route. Node icons are hidden and the line is one color.
        val overlay = DrivingRouteOverlay(context, aMap, path, start, end)
        overlay.setNodeIconVisibility(false)
        overlay.setIsColorfulline(false)
        overlay.addToMap()
        drivingRouteOverlay?.removeFromMap()
        drivingRouteOverlay = overlay
    }

    /**
     * Hands start, end and end name to NavigationDialog as arguments; the dialog does the actual
     * navigation.
     */
    private fun startNavi(start: LatLng, end: LatLng, endName: String) {
        val dialog = NavigationDialog()
        dialog.withArguments("start" to start, "end" to end, "endName" to endName)
        dialog.show(childFragmentManager, "navi")
    }

    /**
     * 前往装货点
     */
    private fun toDepAddress() {
        // Shows a non-cancelable loading dialog. On success, a non-null returned Order replaces
        // `order` and refreshUI redraws for the new state. On error, onOrderCanceled only reacts
        // to the cancelled message.
        showLoading(cancelable = false)
        val id = order.orderId ?: ""
        ApiClient.service.postBody("api/freight/open/driver/toDepAddressByDriver",
                toRequestBody(mapOf("orderId" to id)))
            .defaultScheduler()
            .request<Order>(this, onSuccess = { _, data ->
                data?.let { order = it }
                refreshUI()
            }, onError = { _, msg ->
                onOrderCanceled(msg)
            })
    }

    /**
     * 到达装货点
     */
    private fun arriveDepAddress() {
        // Same request pattern as toDepAddress, against the arrival endpoint.
        showLoading(cancelable = false)
        val id = order.orderId ?: ""
        ApiClient.service.postBody("api/freight/open/driver/arriveDepAddressByDriver",
                toRequestBody(mapOf("orderId" to id)))
            .defaultScheduler()
            .request<Order>(this, onSuccess = { _, data ->
                data?.let { order = it }
                refreshUI()
            }, onError = { _, msg ->
                onOrderCanceled(msg)
            })
    }

    /**
     * 确认上车
     */
    private fun confirmOnCar() {
        // Same request pattern again, against the confirm-on-car endpoint.
        showLoading(cancelable = false)
        val id = order.orderId ?: ""
        ApiClient.service.postBody("api/freight/open/driver/confirmOnCar",
                toRequestBody(mapOf("orderId" to id)))
            .defaultScheduler()
            .request<Order>(this, onSuccess = { _, data ->
                data?.let { order = it }
                refreshUI()
            }, onError = { _, msg ->
                onOrderCanceled(msg)
            })
    }

    /**
     * 开始行程
     */
    private fun startTrip() {
        showLoading(cancelable = false)
        // The id comes from pOrder.id, the TripOrder, not from order.orderId, and the body is
        // built by toRequestBodyRaw.
        val id = pOrder.id ?: ""
        ApiClient.service.postBody("api/freight/open/driver/startTrip",
                toRequestBodyRaw(mapOf("orderId" to id)))
            .defaultScheduler()
            .request<Order>(this, onSuccess = { _, data ->
                data?.let { order = it }
                refreshUI()
            }, onError = { _, msg ->
                onOrderCanceled(msg)
            })
    }

    /**
     * 结束行程
     */
    private fun endTrip() {
        // Sends carCode with the order id. On success, the reply body is ignored: tracking stops
        // and onFinishTrip moves to the finished screen.
        showLoading(cancelable = false)
        val id = order.orderId ?: ""
        ApiClient.service.postBody("api/freight/open/driver/completedTrip",
                toRequestBody(mapOf("orderId" to id, "code" to carCode)))
            .defaultScheduler()
            .request<Order>(this, onSuccess = { _, _ ->
                stopTrack()
                onFinishTrip()
            }, onError = { _, msg ->
                onOrderCanceled(msg)
            })
    }

    /**
     * Passes the whole Order as "data" to the finished-detail screen, then finishes the host
     * activity.
     */
    private fun orderComplete() {
        startActivityForResult(requireActivity().intentFor<REOrderFinishedDetailActivity>("data" to order), 1)
        activity?.finish()
    }

    /**
     * Only a message containing "订单已取消" closes the host with RESULT_OK. A null message or any
     * other error is ignored here.
     */
    private fun onOrderCanceled(msg: String?) {
        if (msg != null && msg.contains("订单已取消")) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    /**
     * The MapView gets resume and pause from the fragment; it does not follow the fragment
     * lifecycle on its own.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<MapView>(R.id.mapView).onResume()

    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<MapView>(R.id.mapView).onPause()
    }

    /**
     * Request 0 comes from the cancel screen that predictCancelPenalty opens. Its TripOrder falls
     * back to pOrder and its type defaults to 1, and both go to the host's batchArrived.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                val order = data?.getSerializableExtra("data") as? TripOrder ?: pOrder
                val type = data?.getIntExtra("type", 1) ?: 1
                if (activity is REOrderDetailActivity) {
                    (activity as REOrderDetailActivity).batchArrived(order, type)
                }
            } else if (requestCode == 1) {
                // Request 1 comes from the finished-detail screen.
                onFinishTrip()
            }
        }
    }

    /**
     * Opens the finished-detail screen with only the order id, then finishes the host activity.
     */
    fun onFinishTrip() {
        startActivityForResult(requireActivity().intentFor<REOrderFinishedDetailActivity>("id" to order.orderId), 1)
        activity?.finish()

    }

    /**
     * The current route-search subscription of each kind. A new search disposes the previous one
     * if it is still running, so a late result can't redraw over a newer one.
     */
    private var mDriveDisposable: DisposableSubscriber<DriveRouteResult>? = null
    private var mRideDisposable: DisposableSubscriber<RideRouteResult>? = null

    /**
     * 起点为司机当前坐标
     * TO_BE_SET_OFF或TO_DEP_ADDRESS的情况下终点是装货点，按骑行规划
     * 否则终点是目的地，按驾车规划
     */
    private fun routePath() {
        val start = LatLonPoint(MApplication.latitude, MApplication.longitude)
        // The end point and the query type both depend on the state, tested twice with the same
        // two codes, so ride and drive searches never mix.
        val search = RouteSearch(context)
        val end = if (order.state?.code == "TO_BE_SET_OFF"
                || order.state?.code == "TO_DEP_ADDRESS") {
            LatLonPoint(order.orderPoints!![0].lat ?: 0.0,
                    order.orderPoints!![0].lon ?: 0.0)
        } else {
            LatLonPoint(order.destLat ?: 0.0, order.destLon
                    ?: 0.0)
        }
        val fromAndTo = RouteSearch.FromAndTo(start, end)
        if (order.state?.code == "TO_BE_SET_OFF" || order.state?.code == "TO_DEP_ADDRESS") {
            val query = RouteSearch.RideRouteQuery(fromAndTo)
            // Disposing stops an earlier search's result from reaching the map after this newer
            // one starts.
            if (mRideDisposable != null && !mRideDisposable!!.isDisposed) {
                mRideDisposable?.dispose()
            }

            mRideDisposable = object : DisposableSubscriber<RideRouteResult>() {
                override fun onNext(data: RideRouteResult?) {
                    onRouteResult(data)
                }

                private fun onRouteResult(result: RideRouteResult?) {
                    val ridePath = result?.paths
                    // Only the first path is drawn. A null or empty result leaves the map and
                    // driver label unchanged.
                    if (!ridePath.isNullOrEmpty()) {
                        val path = result!!.paths[0]
                        val distance = path.distance
                        val duration = path.duration
                        drawRideOverlay(path, start, end)
                        drawDriverMarker(distance, duration)
                    }
                }

                // An exception from the route search ends here and is only printed.
                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }

                override fun onComplete() {

                }
            }
            // The blocking calculateRideRoute runs on the IO scheduler and the result comes back
            // on the default scheduler. autoDispose ties the subscription to this fragment.
            Flowable.just(query)
                .ioScheduler()
                .flatMap { Flowable.just(search.calculateRideRoute(query)) }
                .defaultScheduler()
                .subscribe(mRideDisposable!!)
            mRideDisposable?.autoDispose(this)
        } else {
            // Drive query with mode 0, no pass-through points, no avoid areas and an empty
            // avoid-road string.
            val query = RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
                    null, "")
            if (mDriveDisposable != null && !mDriveDisposable!!.isDisposed) {
                mDriveDisposable?.dispose()
            }

            mDriveDisposable = object : DisposableSubscriber<DriveRouteResult>() {
                override fun onNext(data: DriveRouteResult?) {
                    onRouteResult(data)
                }

                private fun onRouteResult(result: DriveRouteResult?) {
                    val drivePath = result?.paths
                    if (!drivePath.isNullOrEmpty()) {
                        val path = result!!.paths[0]
                        val distance = path.distance
                        val duration = path.duration
                        drawDriveOverlay(path, start, end)
                        drawDriverMarker(distance, duration)
                    }
                }

                override fun onError(t: Throwable?) {
                    t?.printStackTrace()
                }

                override fun onComplete() {

                }
            }
            Flowable.just(query)
                .ioScheduler()
                .flatMap { Flowable.just(search.calculateDriveRoute(query)) }
                .defaultScheduler()
                .subscribe(mDriveDisposable!!)
            mDriveDisposable?.autoDispose(this)
        }

    }

    /**
     * 绘制骑行路线
     */
    private fun drawRideOverlay(path: RidePath, start: LatLonPoint, end: LatLonPoint) {
        // Like drawDriveOverlay: the new ride route is added first, then the previous one is
        // removed and replaced.
        val overlay = RidingRouteOverlay(context, aMap, path, start, end)
        overlay.setNodeIconVisibility(false)
        overlay.setIsColorfulline(false)
        overlay.addToMap()
        ridingRouteOverlay?.removeFromMap()
        ridingRouteOverlay = overlay
    }


    /**
     * The MapView is destroyed before super, while `view` still returns the fragment's view.
     */
    override fun onDestroyView() {
        view!!.findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroyView()

    }

    /**
     * Forwards low-memory notices to the map.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        view!!.findViewById<MapView>(R.id.mapView).onLowMemory()
    }


    /**
     * The map writes its state into the same bundle that onCreate later gets back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view!!.findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    /**
     * Last fix uploaded during IN_ITINERARY; the first fix there is always sent, later ones only
     * when accurate.
     */
    private var lastLocation: AMapLocation? = null
    /**
     * First filters the fix into latitude and longitude, then decides by state whether to redraw
     * the driver marker and whether to upload.
     */
    override fun onLocationChanged(locationChangedEvent: AMapLocation?) {
        if (locationChangedEvent == null) {
            return
        }
        // A fix of type 6 replaces the stored position only if none is stored or its accuracy is
        // at most 200. A rejected fix still leads to an upload of the previous stored position
        // below.
        if (locationChangedEvent.locationType == 6) {
            // latitude.toInt() is 0 when nothing is stored, and also for any stored latitude
            // strictly between -1 and 1.
            if (latitude.toInt() == 0 || locationChangedEvent.accuracy <= 200) {
                latitude = locationChangedEvent.latitude
                longitude = locationChangedEvent.longitude

            }
        } else {
            latitude = locationChangedEvent.latitude
            longitude = locationChangedEvent.longitude
        }
        // In these four states the driver marker is not redrawn here. Every other state redraws it
        // with zero distance and then uploads.
        if (order.state?.code == "TO_BE_SET_OFF" || order.state?.code == "TO_DEP_ADDRESS" || order.state?.code == "CONFIRM_ON_CAR" || order.state?.code == "IN_ITINERARY") {
            if (order.state?.code == "IN_ITINERARY") {
                // In IN_ITINERARY the first fix is always uploaded; later fixes go only with
                // accuracy at most 30, so a fix of accuracy 45 sends nothing.
                if (lastLocation == null) {
                    lastLocation = locationChangedEvent
                    val location = LatLng(latitude, longitude)
                    uploadLocation(location, locationChangedEvent.address)
                } else if (locationChangedEvent.accuracy <= 30) {
                    lastLocation = locationChangedEvent
                    val location = LatLng(latitude, longitude)
                    uploadLocation(location, locationChangedEvent.address)
                }

            } else {
                val location = LatLng(latitude, longitude)
                uploadLocation(location, locationChangedEvent.address)
            }
        } else {
            drawDriverMarker()
            val location = LatLng(latitude, longitude)
            uploadLocation(location, locationChangedEvent.address)
        }
    }

    /**
     * Coordinates are turned into strings by concatenation, wrapped by NotifyUtils and sent on the
     * socket singleton.
     */
    private fun uploadLocation(location: LatLng, address: String) {
        SocketManager.getInstance().send(utils.buildLocationMessage("" +
                location.latitude,
                "" + location.longitude,
                address))
    }

    /**
     * 缓存格式：订单号;serviceId;terminalId;trackId，与当前订单不符时重新获取
     */
    private fun updateAMapTrack() {
        // The cached value is read from MMKV's default instance under "aMapTrack".
        val track = MMKV.defaultMMKV().decodeString("aMapTrack")
        if (track.isNullOrEmpty()) {
            getTrackInfo()
        } else {
            val list = track.split(";")
            // A value with fewer than four fields can't give all three ids, so the ids are fetched
            // again.
            if (list.size > 3) {
                val orderId = list[0]
                // A stale or empty order id clears the key and recurses once; the second pass
                // finds no value and calls getTrackInfo.
                if (orderId == order.orderId.toString() && orderId.isNotEmpty()) {
                    initTrackInfo(list[1], list[2], list[3])
                } else {
                    MMKV.defaultMMKV().removeValueForKey("aMapTrack")
                    updateAMapTrack()
                }
            } else {
                getTrackInfo()
            }
        }
    }

    /**
     * Fetches track ids for this driver and order. On success, they are cached in the
     * "order;service;terminal;track" format that updateAMapTrack parses, then tracking starts.
     */
    private fun getTrackInfo() {
        val driverId = MMKV.defaultMMKV().decodeString("userId")
        val orderId = order.orderId ?: ""
        ApiClient.service.postBody("api/freight/open/driver/getOrderTrack",
                toRequestBody(mapOf("driverId" to driverId, "orderId" to orderId)))
            .defaultScheduler()
            .request<HashMap<String, String>>(this, onSuccess = { _, data ->
                val serviceId = data?.get("serviceId") ?: ""
                val terminalId = data?.get("terminalId") ?: ""
                val trackId = data?.get("trackId") ?: ""
                MMKV.defaultMMKV().encode("aMapTrack", "$orderId;$serviceId;$terminalId;$trackId")
                initTrackInfo(serviceId, terminalId, trackId)
            })
    }

    /**
     * Parameters of the running track, kept so stopTrack can stop it; null when no track is
     * running.
     */
    private var mTrackParam: TrackParam? = null
    /**
     * Any id that isn't a number makes toLong throw. The empty catch drops it, and no track
     * starts.
     */
    private fun initTrackInfo(serviceId: String, terminalId: String, trackId: String) {
        try {
            val sid = serviceId.toLong()
            val tid = terminalId.toLong()
            val mTrackParam = TrackParam(sid, tid)
            mTrackParam.setTrackId(trackId.toLong())
            this.mTrackParam = mTrackParam
            aMapTrackClient.startTrack(mTrackParam, onTrackLifecycleListener)
        } catch (e: Exception) {
        }
    }

    /**
     * Message 0 redraws the driver marker and queues itself again in 1000 ms while the state stays
     * ARRIVE_DEP_ADDRESS; the first tick after the state changes ends the chain.
     */
    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            0 -> {
                if (order.state?.code == "ARRIVE_DEP_ADDRESS") {
                    drawDriverMarker()
                    handler.sendEmptyMessageDelayed(0, 1000)
                }
            }
        }
        return true
    }

    /**
     * Stops gathering first, then the track if one was started; clearing mTrackParam makes a
     * second call skip stopTrack.
     */
    private fun stopTrack() {
        try {
            aMapTrackClient.stopGather(onTrackLifecycleListener)
            if (mTrackParam != null) {
                aMapTrackClient.stopTrack(mTrackParam, onTrackLifecycleListener)
                mTrackParam = null
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Clears the redraw messages, unregisters the location listener, stops tracking and stops the
     * timer. Exceptions are ignored so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            handler.removeMessages(0)
            if (activity?.application is MApplication) {
                (activity?.application as MApplication).removeLocationListener(this)
            }
            stopTrack()
            endTimerTask()
            // Cancelling the Timer ends its thread; this fragment can't schedule wait tasks after
            // this.
            waitTimer.cancel()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * 预估取消费用
     */
    private fun predictCancelPenalty() {
        // Asks the server for the predicted penalty; the reply is ignored. Only a successful reply
        // opens the cancel screen with request code 0, whose result onActivityResult handles.
        showLoading(cancelable = false)
        var orderId = order.orderId ?: ""
        ApiClient.service.postBody("api/freight/open/driver/predictOrderCancelPenalize",
                toRequestBody(mapOf("id" to orderId, "calculatePredictCost" to true)))
            .defaultScheduler()
            .request<Any>(this, onSuccess = { _, _ ->
                startActivityForResult(requireActivity().intentFor<RECancelOrderActivity>("id" to orderId), 0)
            })
    }

    /**
     * The "准备导航" toast is shown before the coordinate check, so a bad point shows both toasts.
     */
    override fun onItemClick(data: OrderPoints) {
        Toast.makeText(requireActivity(), "准备导航", Toast.LENGTH_SHORT).show()

        // Either coordinate equal to 0.0 stops navigation. A null coordinate passes this test and
        // then becomes 0.0 below.
        if (data.lat == 0.0 || data.lon == 0.0) {
            Toast.makeText(requireActivity(), "目的地坐标异常，无法导航", Toast.LENGTH_SHORT).show()
            return
        }
        startNavi(LatLng(MApplication.latitude, MApplication.longitude),
                LatLng(data.lat ?: 0.0, data.lon ?: 0.0), data.address ?: "终点")
    }

    /**
     * Dials the stop's contact phone.
     */
    override fun onCallPhone(data: OrderPoints) {
        callPhone(data.linkPhone)
    }

    /**
     * A callback value of 1 stores the entered code and ends the trip. The code must be non-null
     * because of `!!`.
     */
    private fun showCodeDialog() {
        var codeDialog = VerifyCodeDialogFragment()
        codeDialog.setCallback { which, code ->
            if (which == 1) {
                carCode = code!!
                endTrip()
            }
        }
        // Shown on fragmentManager rather than childFragmentManager, unlike the other dialogs
        // here.
        codeDialog.show(fragmentManager, "cc")
    }
}
