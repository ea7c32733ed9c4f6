/*
 * Shows a driver's trip, which holds one or more orders, as a sheet of details over a trip
 * fragment. The activity keeps a working list of pending orders and treats the first one as
 * current. The trip comes either from an Order serialized into the intent or from a server request
 * by orderId. getData copies the trip's orders into mOrders, picks the current order and installs
 * an RETripFragment tagged "trip", and refreshUI fills the header and passes the current order to
 * that fragment. Cancel and complete callbacks remove orders, speak a prompt and then move to the
 * next order or close the screen with RESULT_OK.
 */
package com.school.run.ui.running_errand

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toMoneyText
import cn.kt.baselib.utils.visible
import cn.map.amaplib.util.TTSController
import com.logistics.hs.R
import com.school.run.behavior.SheetBehavior
import com.school.run.models.AppSetting
import com.school.run.models.Order
import com.school.run.models.TripOrder
import com.school.run.proto.ApiClient
import com.school.run.ui.running_errand.subscribers.RETripFragment
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.utils.callPhone
import com.school.run.utils.toRequestBodyRaw
import com.school.run.utils.toRequestBodys
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.base_title_activity.tv_right
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.textColorResource

class REOrderDetailActivity : TitleActivity() {

    /**
     * Created on first use. That use must come after setContentView so that fl_top resolves to the
     * inflated view.
     */
    private val sheetBehavior by lazy { SheetBehavior.from(fl_top) }

    val ttsController by lazy {
        TTSController.getInstance(this)
    }

    /**
     * Holds the whole trip. onCreate and batchArrived replace it, and getData rebuilds mOrders
     * from its orderList.
     */
    var order = TripOrder()
    /**
     * Stays empty until refreshData runs, so a tap on the service button before then passes "" to
     * callPhone.
     */
    private var platformPhone = ""

    /**
     * Holds the pending orders. Index 0 is always the current one, and orders leave the list when
     * they are cancelled or completed.
     */
    private val mOrders = arrayListOf<Order>()
    /**
     * Stays a blank placeholder until getFirstUnFinishOrder assigns mOrders[0]. After that,
     * remove(currentOrder) drops that same entry from mOrders.
     */
    var currentOrder = Order()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Expanding waits for the first layout so the sheet has a measured size. The listener
        // removes itself so that later layouts do not expand the sheet again.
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
        sheetBehavior.isHideable = true

        tv_chat.setOnClickListener { }
        tv_call_phone.setOnClickListener {
            // Uses secretPhone when it is non-empty, then the member's phone, and otherwise an
            // empty string.
            val number = if (!currentOrder.secretPhone.isNullOrEmpty()) {
                currentOrder.secretPhone ?: ""
            } else {
                currentOrder.memberInfo?.phone ?: ""
            }
            callPhone(number)
        }
        fl_top.setOnClickListener { }
        // Only toggles between expanded and collapsed. Any other sheet state ignores the tap.
        tv_panel.setOnClickListener {
            when {
                sheetBehavior.state == SheetBehavior.STATE_EXPANDED -> {
                    sheetBehavior.collapsed()
                }
                sheetBehavior.state == SheetBehavior.STATE_COLLAPSED -> {
                    sheetBehavior.expand()
                }
            }
        }

        tv_right.text = "联系客服"
        tv_right.textColorResource = R.color.menu_bottom_bg
        tv_right.setOnClickListener {
            callPhone(platformPhone)
        }

        // There are two entry paths: a full Order extra, or only an "orderId" string that has to
        // be fetched.
        if (intent.getSerializableExtra("data") != null) {
            val order = intent.getSerializableExtra("data") as Order
            // Wraps the single order in a TripOrder that carries the same id. Because add goes
            // through ?., a null orderList drops the order, and getData then finds nothing to make
            // current.
            this.order = TripOrder("${order.orderId}")
            this.order.orderList?.add(order)
            // The text-to-speech controller is initialised on this path only.
            ttsController.init()
            getData()
        } else {
            val id = intent.getStringExtra("orderId")
            getOrder(id)
        }
        // The support number is requested on both entry paths.
        getSetting("CONTACT_NUMBER_DRIVER")
    }

    private fun getOrder(id: String) {
        ApiClient.service.post("api/freight/open/driver/orderDetailByDriver", id.toRequestBodys())
            .defaultScheduler()
            .subscribe(OrderDetailReloadSubscriber(true, this@REOrderDetailActivity, this@REOrderDetailActivity, this@REOrderDetailActivity, id))
    }

    /**
     * Rebuilds the working list from scratch, so calling it again after batchArrived discards any
     * earlier removals. The replace call swaps out any fragment that is already under "trip".
     */
    fun getData() {
        mOrders.clear()
        order.orderList?.forEach {
            mOrders.add(it)
        }

        getFirstUnFinishOrder()

        val fragment = RETripFragment.instance(order)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fl_container, fragment, "trip")
            .commit()
    }

    fun onOrderCanceled(orderId: String, code: Int) {
        // 29: canceled by the passenger, otherwise by the platform
        val side = if (code == 29) {
            "乘客"
        } else {
            "平台"
        }

        // When the cancelled order is the current one, it is removed and the screen either ends or
        // advances, and return skips the lookup below. For any other order, index is its position
        // in mOrders. It is -1 when the order is absent, for example after a repeated notice, and
        // then nothing happens.
        val index = if (currentOrder.orderId.toString() == orderId) {
            mOrders.remove(currentOrder)
            if (mOrders.isEmpty()) {
                ttsController.speak("${side}已取消订单！行程已结束")
                val dialog = ConfirmDialogFragment()
                dialog.withArguments("showLeft" to false, "msg" to "${side}已取消订单！行程已结束!")
                // Only index 1 sets RESULT_OK and finishes the activity. Because showLeft is
                // false, the dialog offers a single button.
                dialog.setCallback { idx, _ ->
                    if (idx == 1) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                dialog.show(supportFragmentManager, "cd")
            } else {
                ttsController.speak("当前${side}已取消订单，请前往接送下一个乘客")
                getFirstUnFinishOrder()
            }
            return
        } else {
            mOrders.indexOfFirst {
                it.orderId.toString() == orderId
            }
        }

        if (index != -1) {
            mOrders.removeAt(index)
            ttsController.speak("有${side}取消订单了，请留意行程情况！")
        }
    }

    /**
     * Acts only when the completed order is the current one. The activity finishes with RESULT_OK
     * only after the last order completes and the dialog is confirmed; otherwise the next order
     * becomes current.
     */
    fun onOrderComplete(orderId: String) {
        if (currentOrder.orderId.toString() == orderId) {
            mOrders.remove(currentOrder)
            if (mOrders.isEmpty()) {
                ttsController.speak("平台已完成订单！行程已结束")
                val dialog = ConfirmDialogFragment()
                dialog.withArguments("showLeft" to false, "msg" to "平台已完成订单！行程已结束!")
                dialog.setCallback { idx, _ ->
                    if (idx == 1) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                dialog.show(supportFragmentManager, "cd")
            } else {
                getFirstUnFinishOrder()
            }
        }
    }

    /**
     * Sends the same detail request as getOrder, but the subscriber gets no id, and a loading
     * indicator that cannot be cancelled is shown first.
     */
    private fun getOrderDetail(id: String) {
        refreshLoading(cancelable = false)
        ApiClient.service.post("api/freight/open/driver/orderDetailByDriver", id.toRequestBodys())
            .defaultScheduler()
            .subscribe(OrderDetailReloadSubscriber(true, this@REOrderDetailActivity, this@REOrderDetailActivity, this@REOrderDetailActivity))
    }

    /**
     * Makes the same request as the one-argument overload.
     */
    private fun getOrderDetail(id: String, newOrderId: String?) {
        refreshLoading(cancelable = false)
        ApiClient.service.post("api/freight/open/driver/orderDetailByDriver", id.toRequestBodys())
            .defaultScheduler()
            .subscribe(OrderDetailReloadSubscriber(true, this@REOrderDetailActivity, this@REOrderDetailActivity, this@REOrderDetailActivity))
    }

    /**
     * With an empty list, currentOrder and the screen keep their last values.
     */
    private fun getFirstUnFinishOrder() {
        if (mOrders.isNotEmpty()) {
            currentOrder = mOrders[0]
            refreshUI()
        }
    }

    /**
     * Type 1 ends the screen. Any other type adopts the returned trip and rebuilds the order list
     * and the fragment.
     */
    fun batchArrived(trip: TripOrder, type: Int) {
        if (type == 1) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            order = trip
            getData()
        }
    }

    /**
     * Opens the finished-order screen for the current order with type 1, then closes this screen
     * with RESULT_OK.
     */
    fun onFinishTrip() {
        startActivity<REOrderFinishedDetailActivity>(
            "id" to currentOrder.orderId,
            "type" to 1
        )
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * When refreshAll is false, only the title changes. A state code that is not listed leaves the
     * title as it was.
     */
    fun refreshUI(refreshAll: Boolean = true) {
        when (currentOrder.state?.code) {
            "TO_BE_SET_OFF" -> setTitle("前往装货地点")
            "TO_DEP_ADDRESS" -> setTitle("正在前往装货地点")
            "ARRIVE_DEP_ADDRESS" -> setTitle("已到达装货地点")
            "IN_ITINERARY" -> setTitle("行程中")
            "TO_BE_PAID" -> setTitle("订单完成")
        }

        if (!refreshAll) return

        tv_name.text = currentOrder.memberInfo?.nickName
        tv_name.isSelected = currentOrder.memberInfo?.gender == "女"
        val phone = currentOrder.memberInfo?.phone ?: ""
        // For example, "13800001234" gives "1234". A number shorter than four digits is shown
        // whole.
        val phoneTail = if (phone.length >= 4) {
            phone.substring(phone.length - 4, phone.length)
        } else {
            phone
        }

        tv_user_info?.text = "尾号${phoneTail}   ${currentOrder.memberInfo?.orderCount ?: 0}次乘车"

        tv_time.text = currentOrder.parseTime()
        // The first order point is used as the start address and the last one as the end address.
        tv_start_address.text = currentOrder.orderPoints?.get(0)?.address
        tv_end_address.text = currentOrder.orderPoints?.get(currentOrder.orderPoints?.size!! - 1)?.address

        // If toMoneyText gives "12.50", the text becomes "12.50元". The span covers only the final
        // unit character, from length-1 to length, which gets the colour and size 14.
        val price = currentOrder.orderMoney?.money.toMoneyText() + "元"
        tv_price.text = SpanStringBuilder(price)
            .foregroundColor(this, price.length - 1, price.length, R.color.color_33)
            .textSize(price.length - 1, price.length, 14)
            .build()

        if (currentOrder.mark.isNullOrEmpty()) {
            tv_remark.gone()
        } else {
            tv_remark.visible()
            tv_remark.text = currentOrder.mark
        }

        // getData calls this before its new fragment is committed, so the lookup may find the
        // previous fragment or none at all. The new fragment is built from the trip instead.
        val fragment = supportFragmentManager.findFragmentByTag("trip")
        if (fragment != null && fragment is RETripFragment) {
            fragment.refresh(currentOrder)
        }
    }

    /**
     * Acts only on RESULT_OK. Request 1 ends the trip, and request 100 reloads the current order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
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
     * Promotes orders in the CONFIRM_ON_CAR state to IN_ITINERARY. mOrders holds the same Order
     * objects as orderList, so the second loop still reaches orders that were already removed from
     * mOrders.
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
     * Sends the setting type as a raw body, and AppSettingSubscriber handles the response.
     */
    private fun getSetting(appSetType: String) {
        ApiClient.service.post("api/freight/open/common/noToken/appSet", mapOf("appSetType" to appSetType).toRequestBodyRaw())
            .defaultScheduler()
            .subscribe(AppSettingSubscriber(true, this@REOrderDetailActivity, this@REOrderDetailActivity, this@REOrderDetailActivity))
    }

    /**
     * A null setting or a missing valueStr leaves the support number empty.
     */
    fun refreshData(data: AppSetting?) {
        platformPhone = data?.valueStr ?: ""
    }
}
