/*
 * Drives the driver home screen: it shows the driver's profile, hosts a single-tab pager with an
 * order list, and toggles the on-duty state on the server. Location updates arrive through
 * MApplication's listener list; each one sets the city title and, while there is a matching order
 * in mOrders, sends the position over SocketClient. Every resume and every pull-to-refresh reloads
 * the driver index, and the result is handled by subscriber objects that get this fragment as
 * callback. workState decides both which request startOffWork sends and which controls
 * refreshWorkStateUI shows. Listeners are wired in onFirstVisibleToUser, and onDestroy tears down
 * the location listener, AppManager and socket.
 */
package com.school.run.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Toast
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.addDisposable
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.formatPhone
import cn.kt.baselib.utils.hide
import cn.kt.baselib.utils.show
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.faceserver.AppManager
import com.school.run.models.Order
import com.school.run.proto.ApiClient
import com.school.run.socket.SocketClient
import com.school.run.ui.HomeTaskActivity
import com.school.run.ui.MainActivity
import com.school.run.ui.MessageCenterActivity
import com.school.run.ui.replace_car.create_order.CreateOrderActivity
import com.school.run.ui.replace_car.list.ReplaceCarFragment
import com.school.run.ui.task.FaceAuthOnActivity
import com.school.run.utils.NotifyUtils
import com.school.run.utils.JsonUtils.parseJsonArray
import com.school.run.utils.toRequestBody
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_main.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.support.v4.intentFor
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONObject

class MainFragment : BaseFragment(), AMapLocationListener, OnRefreshListener {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Set false on every resume; while true, location updates skip the position upload.
     */
    private var isGoDetail = false
    private var mLocCity = ""
    /**
     * Only read in this class: a non-empty list blocks the two go-off-duty buttons and is searched
     * for an order to report position for.
     */
    val mOrders = ArrayList<Order>()
    override fun contentViewId(): Int {
        return R.layout.fragment_main
    }

    /**
     * One title, so the pager has one page and an offscreen limit of 1.
     */
    private val titles = arrayOf("当前订单")
    /**
     * Registers for location first so updates after the permission grant reach onLocationChanged;
     * the permission subscription is added via addDisposable with this fragment.
     */
    override fun onFirstVisibleToUser() {
        val application = activity?.application

        (application as? MApplication)?.addLocationListener(this)
        mViewPager.offscreenPageLimit = titles.size
        mViewPager.adapter = pageAdapter
        mTabLayout.setViewPager(mViewPager)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        tv_name.text = userNick
        tv_phone.text = formatPhone(userPhone)
        headView.setImageURI(userHead)
        val disposable = RxPermissions(activity!!).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe {
                if (it) {
                    resetLocationService()
                }
            }
        addDisposable(disposable, this)
        tv_home_me.setOnClickListener { (activity as MainActivity).openMine() }
        tv_home_msg.setOnClickListener { startActivity<MessageCenterActivity>() }
        tv_create_order.setOnClickListener {
            // hasBalance is not assigned in this class, so the check uses whatever value it holds
            // when tapped, false by default.
            if (hasBalance) {
                startActivity<CreateOrderActivity>("type" to 0)
            } else {
                Toast.makeText(requireActivity(), "余额不足，请充值", Toast.LENGTH_SHORT).show()
            }
        }
        tv_nearby_driver.setOnClickListener { startActivity<CreateOrderActivity>("type" to 1) }
        tv_start_work.setOnClickListener {
            // Recording permission must be granted before toggling from this button; a denial only
            // shows a toast.
            RxPermissions(activity!!).request(Manifest.permission.RECORD_AUDIO).subscribe {
                    if (it) {
                        startOffWork()
                    } else {
                        Toast.makeText(requireActivity(), "没有录音权限", Toast.LENGTH_SHORT).show()
                    }
                }
        }
        tv_work_on.setOnClickListener {
            if (mOrders.size > 0) {
                Toast.makeText(requireActivity(), "您有服务中的订单，服务完成后才能下班休息！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startOffWork()
        }
        tv_work_off.setOnClickListener {
            // COMPANY users toggle directly; anyone else first goes through face auth, and request
            // code 101 in onActivityResult then calls startOffWork.
            if(userType == "COMPANY") startOffWork()
            else {
                showLoading()
                startActivityForResult(intentFor<FaceAuthOnActivity>(), 101)
            }
        }
        tv_task.setOnClickListener { startActivity<HomeTaskActivity>() }
        tv_off_work.setOnClickListener {
            if (mOrders.size > 0) {
                Toast.makeText(requireActivity(), "您有服务中的订单，服务完成后才能下班！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startOffWork()
        }
        ll1.setOnClickListener { }
    }

    private val pageAdapter by lazy {
        // getItem makes a new ReplaceCarFragment with type -1; FragmentPagerAdapter keeps the
        // fragment it gets for a position, so this normally runs once per page.
        object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val replaceCarFragment = ReplaceCarFragment()
                replaceCarFragment.arguments = Bundle().apply {
                    putInt("type", -1)
                }
                replaceCarFragment.userVisibleHint = true
                return replaceCarFragment
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
    }

    /**
     * Pulses the view: opacity 1 to 0.6 and size 1 to 0.76 around its centre, 1500 ms per pass,
     * looping forever with reverse repeat mode set on the set.
     */
    private fun startBreatheAnim(view: View) {
        val alpha = AlphaAnimation(1f, 0.6f)
        alpha.repeatCount = Animation.INFINITE
        alpha.duration = 1500L
        val scale = ScaleAnimation(1f, 0.76f, 1f, 0.76f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scale.repeatCount = Animation.INFINITE
        scale.duration = 1500L

        val animaSet = AnimationSet(true)
        animaSet.addAnimation(alpha)
        animaSet.addAnimation(scale)
        animaSet.repeatMode = Animation.REVERSE
        view.animation = animaSet
        animaSet.start()
    }

    override fun onResume() {
        super.onResume()
        // Coming back from another screen re-enables location uploads and refreshes the unread
        // count and driver data.
        isGoDetail = false;
        requestUnreadMsg()
        loadDriverIndex()
    }

    private fun requestUnreadMsg() {
        // Reads MMKV directly rather than the lazy userId, and sends nothing when the id is null
        // or empty.
        val userId = MMKV.defaultMMKV().decodeString("userId")
        if (userId == null || userId.isEmpty()) {
            return
        }
        val apiService = ApiClient.instance.service
        val post = apiService.post("api/freight/open/driver/msgUnRead", toRequestBody(mapOf("driverId" to userId)))
        applySchedulers(post).subscribe(UnreadMsgSubscriber(false, this, this, this))
    }

    private fun loadExamList() {
        val service = ApiClient.instance.service
        val post = service.get("driverExam/getExamList", mapOf("driverId" to userId))
        applySchedulers(post).subscribe(ExamListSubscriber(true, this, this, this))
    }

    /**
     * answers must be a JSON array whose elements are all objects, or the cast fails. Each gets
     * the driver id, so [{"q":1}] is sent as [{"q":1,"driverId":...}].
     */
    private fun checkExam(answers: String) {
        showLoading()
        val jsonArray = parseJsonArray(answers)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray[i] as JSONObject
            jsonObject.put("driverId", userId)
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString())
        val service = ApiClient.instance.service
        val post = service.post("driverExam/check", requestBody)
        applySchedulers(post).subscribe(CheckExamSubscriber(true, this, this, this))
    }

    private fun loadDriverIndex() {
        val apiService = ApiClient.instance.service
        // Uses the lazy userId, which is read from MMKV on first use and not again, so it may be
        // null here.
        val post = apiService.post("api/freight/open/driver/driverIndex", toRequestBody(mapOf("id" to userId)))
        applySchedulers(post).subscribe(DriverIndexSubscriber(true, this, this, this))
    }

    var workState = 0
    var hasBalance = false
    var userType = ""
    /**
     * Refuses to send while MApplication.city is empty, meaning no city has been located yet.
     */
    private fun startOffWork() {
        if (MApplication.city.length == 0) {
            Toast.makeText(requireActivity(), "未定位到城市", Toast.LENGTH_SHORT).show()
            return
        }
        // Toggle: workState 0 gives state 1 and "LISTENING"; workState 2 gives state 0 and
        // "UN_LISTED". state is passed on to StartOffWorkSubscriber along with the request.
        val state = if (workState > 0) 0 else 1
        val newWorkState = if (workState > 0) "UN_LISTED" else "LISTENING"
        showLoading()
        val apiService = ApiClient.instance.service
        val post = apiService.post(
                "api/freight/open/driver/startOffWork",
                toRequestBody(mapOf("driverId" to userId, "workState" to newWorkState, "cityCode" to MApplication.cityCode))
        )
        applySchedulers(post).subscribe(StartOffWorkSubscriber(true, this, this, this, state, this))
    }

    /**
     * Results count only with RESULT_OK: code 1 reloads the index, code 2 sends exam answers from
     * the "data" extra, code 101 follows face auth.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> when {
                requestCode == 1 -> {
                    onRefresh()
                }
                requestCode==2 -> {
                    val result = data?.getStringExtra("data")
                    // Throws if a RESULT_OK result for code 2 carries no "data" extra.
                    checkExam(result!!)

                }
                requestCode == 101 -> {
                    startOffWork()
                }
            }
        }
    }

    /**
     * Any positive workState counts as on duty and shows the on-duty controls with the pulsing
     * state view. Otherwise the pulse is cleared before the view is hidden.
     */
    fun refreshWorkStateUI() {
        if (workState > 0) {
            tv_start_work.hide()
            tv_off_work.show()
            rl_home_state.show()
            tv_work_on.show()
            tv_work_off.hide()
            startBreatheAnim(rl_home_state)
            tv_home_state.show()
        } else {
            tv_start_work.show()
            tv_off_work.hide()
            rl_home_state.clearAnimation()
            rl_home_state.hide()
            tv_home_state.hide()
            tv_work_on.hide()
            tv_work_off.show()
        }
    }

    private fun resetLocationService() {
        (activity?.application as? MApplication)?.startLocation()
    }


    override fun onRefresh() {
        loadDriverIndex();
    }

    /**
     * Stops the pull-to-refresh spinner once the base class reports a request finished, whichever
     * request it was.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * A null location changes nothing. Otherwise the title always shows the city, and an empty
     * city name shows as blank.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            mLocCity = location.city ?: ""
            tv_title.text = mLocCity
        } else return
        if (mOrders.isEmpty()) return
        if (isGoDetail) return
        // Only appointment orders still heading to the pickup point report their position
        val pickupOrder: Order? = mOrders.firstOrNull {
            // firstOrNull means only the first matching order is used, even if several match.
            it.appointmentOrder &&
                    (it.state?.code == "TO_DEP_ADDRESS" || it.state?.code == "TO_BE_SET_OFF")
        }
        if (pickupOrder != null) {
            uploadLocation(LatLng(location.latitude, location.longitude), pickupOrder, location.address)
        }
    }

    private fun uploadLocation(
        latLng: LatLng,
        order: Order,
        address: String
    ) {
        // order is not used in the message; only latitude, longitude and address go into the
        // heartbeat built by NotifyUtils.
        SocketClient.getInstance().send(utils.sendHeart(latLng.latitude.toString(), latLng.longitude.toString(), address))
    }

    /**
     * Removing the listener first stops late location callbacks into a dead fragment. Exceptions
     * from the release and disconnect are swallowed so super.onDestroy still runs.
     */
    override fun onDestroy() {
        (activity?.application as? MApplication)?.removeLocationListener(this)
        try {
            AppManager.getInstance().release()
            SocketClient.disconnect()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * The MMKV values below are read once on first access, so later changes to the stored user are
     * not seen by this fragment instance.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    private val userNick by lazy {
        MMKV.defaultMMKV().decodeString("userNick")
    }

    private val userPhone by lazy {
        MMKV.defaultMMKV().decodeString("userPhone")
    }

    private val userHead by lazy {
        MMKV.defaultMMKV().decodeString("userHead")
    }

    private val utils: NotifyUtils by lazy {
        NotifyUtils()
    }
}
