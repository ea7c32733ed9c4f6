/*
 * Shows a driver's freight trip, which can hold several orders, and tracks which one the driver is
 * serving now. The trip comes either from an Order passed in the intent or from a fetch by order
 * id. getData copies the trip's orders into a working list and installs a CompanyOrderFragment
 * under the tag "trip". The first remaining order becomes current, and refreshUI draws it into the
 * header views and passes it to that fragment. Public methods for cancel, complete, start and
 * batch arrival change the list, and a collapsible top sheet and a customer-service phone number
 * fetched from an app setting complete the screen.
 */
package com.school.run.ui.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.RelativeLayout

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.net.DataSubscriber
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.formatMoney
import cn.kt.baselib.utils.hide
import cn.kt.baselib.utils.schedule
import cn.kt.baselib.utils.show
import cn.map.amaplib.util.TTSController

import com.logistics.hs.R
import com.school.run.behavior.SheetBehavior
import com.school.run.models.AppSetting
import com.school.run.models.Order
import com.school.run.models.TripOrder
import com.school.run.proto.ApiClient
import com.school.run.ui.running_errand.REOrderFinishedDetailActivity
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.utils.callPhone
import com.school.run.utils.toRequestBodyRaw
import com.school.run.utils.toRequestBodys

import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.base_title_activity.tv_right

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.textColorResource

class CompanyOrderActivity : TitleActivity() {
    /**
     * Lazy because fl_top exists only after setContentView, and the first access in onCreate comes
     * after that call.
     */
    private val sheetBehavior: SheetBehavior<RelativeLayout> by lazy {
        SheetBehavior.from(fl_top)
    }

    /**
     * The whole trip, replaced by getOrder and batchArrived; removals made on mOrders are not
     * applied to its orderList.
     */
    private var order = TripOrder()
    private var platformPhone = ""

    /**
     * Working copy of the trip's orders, rebuilt by getData; finished or cancelled orders are
     * removed here, and index 0 is what getFirstUnFinishOrder makes current.
     */
    private val mOrders: ArrayList<Order> = arrayListOf()
    /**
     * An empty Order until data arrives, so the header and the call button read blank fields
     * before loading.
     */
    var currentOrder: Order = Order()

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Expands the sheet once fl_top has been laid out; the listener removes itself so later
        // layout passes do not expand it again.
        fl_top.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                sheetBehavior.expand()
                fl_top.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        sheetBehavior.setBottomSheetCallback(object : SheetBehavior.SheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == SheetBehavior.STATE_EXPANDED) {
                    tv_panel.setImageResource(R.mipmap.arrow_up_black)
                } else if (newState == SheetBehavior.STATE_COLLAPSED) {
                    tv_panel.setImageResource(R.mipmap.arrow_down_black)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        with(sheetBehavior) {
            isHideable = true
        }
        tv_chat.setOnClickListener { }
        tv_call_phone.setOnClickListener {
            // Prefers secretPhone when it is non-empty, then the member's phone, then "".
            val phone = if (currentOrder.secretPhone.isNullOrEmpty()) {
                currentOrder.memberInfo?.phone ?: ""
            } else {
                currentOrder.secretPhone ?: ""
            }
            callPhone(this@CompanyOrderActivity, phone)
        }
        fl_top.setOnClickListener { }
        tv_panel.setOnClickListener {
            if (sheetBehavior.state == SheetBehavior.STATE_EXPANDED) {
                sheetBehavior.collapsed()
            } else if (sheetBehavior.state == SheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.expand()
            }
        }
        // The right title button dials platformPhone, which stays "" until the
        // CONTACT_NUMBER_DRIVER setting arrives.
        tv_right.text = "联系客服"
        tv_right.textColorResource = R.color.menu_bottom_bg
        tv_right.setOnClickListener {
            callPhone(this@CompanyOrderActivity, platformPhone)
        }

        // With a "data" extra, a trip holding just that order is built locally with no network
        // call; otherwise the trip is fetched by the "orderId" extra. Each path initialises speech
        // before getData.
        if (intent.getSerializableExtra("data") != null) {
            val order = intent.getSerializableExtra("data") as Order
            this.order = TripOrder(order.orderId.toString())
            this.order.orderList?.add(order)
            ttsController.init()
            getData()
        } else {
            val id = intent.getStringExtra("orderId")
            getOrder(id)
        }
        getSetting("CONTACT_NUMBER_DRIVER")
    }


    /**
     * Loads the trip by id; when the response carries no data, an empty TripOrder with that id is
     * used, so getData finds no orders.
     */
    private fun getOrder(id: String) {
//        订单详情
        ApiClient.service.post("api/freight/open/driver/orderDetailByDriver", id.toRequestBodys())
                .schedule()
                .subscribe(object : DataSubscriber<TripOrder>(true, this, this) {
                    override fun onSuccess(msg: String?, data: TripOrder?) {
                        order = data ?: TripOrder(id)
                        ttsController.init()
                        getData()
                    }
                })
    }

    /**
     * getFirstUnFinishOrder runs before the new fragment's commit, so refreshUI's tag lookup can
     * only reach a fragment already attached; the new fragment gets the whole trip through
     * newInstance.
     */
    private fun getData() {
        mOrders.clear()
        order.orderList?.forEach {
            mOrders.add(it)
        }
        getFirstUnFinishOrder()
        val companyOrderFragment = CompanyOrderFragment.newInstance(order)
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, companyOrderFragment, "trip").commit()
    }

    /**
     * Code 29 names the passenger as the cancelling side; any other code names the platform. If
     * the cancelled order is current, it is removed and either the trip ends, when none remain, or
     * the next order becomes current. Otherwise a matching order is dropped with a spoken notice,
     * and an unknown id changes nothing.
     */
    fun onOrderCanceled(orderId: String, code: Int) {
        val side = if (code == 29) {
            "乘客"
        } else {
            "平台"
        }
        if (currentOrder.orderId.toString() == orderId) {
            mOrders.remove(currentOrder)
            if (mOrders.isEmpty()) {
                ttsController.speak("$side" + "已取消订单！行程已结束")
                val confirm = ConfirmDialogFragment()
                confirm.withArguments("showLeft" to false, "msg" to "$side" + "已取消订单！行程已结束!")
                // The dialog has no left button; only which == 1 returns RESULT_OK and closes the
                // screen.
                confirm.setCallback { which, bundle ->
                    if (which == 1) {
                        setResult(Activity.RESULT_OK)
                        this@CompanyOrderActivity.finish()
                    }
                }
                confirm.show(supportFragmentManager, "cd")
            } else {
                ttsController.speak("当前$side" + "已取消订单，请前往接送下一个乘客")
                getFirstUnFinishOrder()
            }
        } else {
            val index = mOrders.indexOfFirst { it.orderId.toString() == orderId }
            if (index != -1) {
                mOrders.removeAt(index)
                ttsController.speak("有$side" + "取消订单了，请留意行程情况！")
            }
        }
    }

    fun onOrderComplete(orderId: String) {
        // Only the current order counts; the end dialog appears only when it was the last one,
        // otherwise the next order becomes current.
        if (currentOrder.orderId.toString() == orderId) {
            mOrders.remove(currentOrder)
            if (mOrders.isEmpty()) {
                ttsController.speak("平台已完成订单！行程已结束")
                val confirm = ConfirmDialogFragment()
                confirm.withArguments("showLeft" to false, "msg" to "平台已完成订单！行程已结束!")
                confirm.setCallback { which, bundle ->
                    if (which == 1) {
                        setResult(Activity.RESULT_OK)
                        this@CompanyOrderActivity.finish()
                    }
                }
                confirm.show(supportFragmentManager, "cd")
            } else {
                getFirstUnFinishOrder()
            }
        }
    }

    /**
     * Refetches the trip and replaces currentOrder with the entry whose orderId matches, then
     * redraws; if there is no match, nothing changes. Called after request 100 returns OK.
     */
    private fun getOrderDetail(id: String) {
        showLoading(cancelable = false)
        ApiClient.service.post("api/freight/open/driver/orderDetailByDriver", id.toRequestBodys())
                .schedule()
                .subscribe(object : DataSubscriber<TripOrder>(true, this, this) {
                    override fun onSuccess(msg: String?, data: TripOrder?) {
                        data?.orderList?.firstOrNull { it.orderId == currentOrder.orderId }?.let {
                            currentOrder = it
                            refreshUI()
                        }
                    }
                })
    }

    /**
     * Does nothing on an empty list, so currentOrder and the screen keep their last values.
     */
    private fun getFirstUnFinishOrder() {
        if (mOrders.isNotEmpty()) {
            currentOrder = mOrders[0]
            refreshUI()
        }
    }

    /**
     * Opens the finished-order detail for the current order with type 1, then closes this screen
     * with RESULT_OK.
     */
    fun onFinishTrip() {
        startActivity<REOrderFinishedDetailActivity>("id" to currentOrder.orderId, "type" to 1)
        this@CompanyOrderActivity.setResult(Activity.RESULT_OK)
        this@CompanyOrderActivity.finish()
    }

    /**
     * Type 1 ends the screen; any other type reloads everything from the given trip.
     */
    fun batchArrived(trip: TripOrder, type: Int) {
        if (type == 1) {
            this@CompanyOrderActivity.setResult(Activity.RESULT_OK)
            this@CompanyOrderActivity.finish()
        } else {
            order = trip
            getData()
        }
    }

    /**
     * The title follows the state code, and unlisted codes leave the previous title in place. With
     * refreshAll false, only the title is updated.
     */
    fun refreshUI(refreshAll: Boolean = true) {
        when (currentOrder.state?.code) {
            "TO_BE_SET_OFF" -> {
                setTitle("请分配货运司机")
            }
            "TO_DEP_ADDRESS" -> {
                setTitle("正在前往装货地点")
            }
            "ARRIVE_DEP_ADDRESS" -> {
                setTitle("已到达装货地点")
            }
            "IN_ITINERARY" -> {
                setTitle("服务中")
            }
            "TO_BE_PAID" -> {
                setTitle("订单完成")
            }
        }

        if (!refreshAll) return
        tv_name.text = currentOrder.memberInfo?.nickName
        tv_name.isSelected = currentOrder.memberInfo?.gender == "女"

        // Keeps the last four digits, for example "13800001234" gives "1234"; shorter numbers are
        // shown whole.
        val phoneTail = (currentOrder.memberInfo?.phone ?: "").let {
            if (it.length >= 4) {
                it.substring(it.length - 4, it.length)
            } else {
                it
            }
        }

        tv_user_info?.text = "尾号" + phoneTail + "   " + (currentOrder.memberInfo?.orderCount ?: 0) + "次乘车"
        tv_time.text = currentOrder.parseTime()
        // The start address comes from the first order point and the end address from the last, so
        // a single point shows the same address twice.
        tv_start_address.text = currentOrder.orderPoints?.get(0)?.address
        tv_end_address.text = currentOrder.orderPoints?.let {
            it.get(currentOrder.orderPoints?.size!! - 1)?.address
        }
        // Only the trailing 元 is styled: for "12.50元" (length 6), the colour and the size-14 spans
        // cover range 5 to 6.
        val price = formatMoney(currentOrder.orderMoney?.money) + '元'
        tv_price.text = SpanStringBuilder(price).foregroundColor(this, price.length - 1, price.length, R.color.color_33).textSize(price.length - 1, price.length, 14).build()
        // A null or empty remark hides the view rather than showing a blank line.
        if (currentOrder.mark.isNullOrEmpty()) {
            hide(tv_remark)
        } else {
            show(tv_remark)
            tv_remark.text = currentOrder.mark
        }

        (supportFragmentManager.findFragmentByTag("trip") as? CompanyOrderFragment)?.setOrder(currentOrder)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes act only on RESULT_OK: 1 finishes the trip and 100 reloads the
        // current order.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                onFinishTrip()
            }
            if (requestCode == 100) {
                getOrderDetail(currentOrder.orderId.toString())
            }
        }
    }

    /**
     * Moves orders marked CONFIRM_ON_CAR to IN_ITINERARY in both the working list and the trip.
     * When both hold the same objects, the second pass finds nothing left to change. No redraw
     * happens here.
     */
    fun onStartTrip() {
        mOrders.forEach {
            if (it.state?.code == "CONFIRM_ON_CAR") {
                it.state?.code = "IN_ITINERARY"
                it.state?.desc = "行程中"
            }
        }
        order.orderList?.forEach {
            if (it.state?.code == "CONFIRM_ON_CAR") {
                it.state?.code = "IN_ITINERARY"
                it.state?.desc = "行程中"
            }
        }
    }

    /**
     * Lazy; both load paths call init before getData, so speech is initialised before any cancel
     * or complete message is spoken.
     */
    private val ttsController by lazy { TTSController.getInstance(this) }


    /**
     * Sends the setting type as a raw map body, without a token path; the result goes through
     * refreshData.
     */
    private fun getSetting(appSetType: String) {
        ApiClient.service.post("api/freight/open/common/noToken/appSet", mapOf("appSetType" to appSetType).toRequestBodyRaw())
                .schedule()
                .subscribe(object : DataSubscriber<AppSetting>(true, this, this) {
                    override fun onSuccess(msg: String?, data: AppSetting?) {
                        refreshData(data)
                    }
                })
    }

    private fun refreshData(data: AppSetting?) {
        // A missing setting or value leaves the customer-service number empty.
        platformPhone = data?.valueStr ?: ""
    }
}
