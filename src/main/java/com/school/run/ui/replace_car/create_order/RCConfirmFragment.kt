/*
 * Shows the fare for a ride described by the CallOrderBody passed in the "data" argument, then
 * places the order and opens its detail page. When first shown, it posts the trip to the cost-list
 * endpoint, and CarTypeSubscriber fills mCarTypes, preselects the first car type and writes its
 * price and coupon fields back into callBody. Tapping confirm serialises that same callBody to
 * create the order, so the cost list should have answered first. A successful create fetches the
 * order detail, and OrderDetailSubscriber then replaces any open detail page and finishes this
 * host.
 */
package com.school.run.ui.replace_car.create_order

import android.content.Intent
import android.graphics.Paint
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.formatNumber
import cn.kt.baselib.utils.optString
import cn.kt.baselib.utils.toDateTime
import cn.kt.baselib.utils.visible
import cn.kt.baselib.callback.ActivityCallback
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.models.CallOrderBody
import com.school.run.models.CarType
import com.school.run.models.Order
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.utils.closeKeybord
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_replace_car_confirm.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.support.v4.startActivity

class RCConfirmFragment : BaseFragment() {
    /**
     * The cast throws if the arguments hold no CallOrderBody under "data"; the subscribers below
     * mutate this shared object before it is sent.
     */
    private val callBody by lazy { arguments?.getSerializable("data") as CallOrderBody }

    private var isRecommendPoint = false

    override fun contentViewId() = R.layout.fragment_replace_car_confirm

    private var carTypeId: String = ""

    private var couponId = ""

    override fun onFirstVisibleToUser() {
        val depPoint = callBody.isDepPoint == "1"
        val destPoint = callBody.isDestPoint == "1"
        // True only when both the departure and destination flags are "1"; it makes pricing use
        // linePointCost instead of cost.
        isRecommendPoint = depPoint && destPoint
        tv_confirm.setOnClickListener {
            activity?.closeKeybord()
            createOrder()
        }
        // Nothing happens until the cost list has loaded; the detail page gets the first car type
        // and the current money.
        ll_future_price.setOnClickListener {
            if (mCarTypes.isNotEmpty()) {
                startActivity<RCOrderPriceDetailActivity>("data" to mCarTypes[0], "money" to callBody.money)
            }
        }
        showDialog()
        getData()
    }

    private fun getData() {
        val map = hashMapOf<String, String>("depLat" to callBody.depLat.toString(),
                "depLon" to callBody.depLon.toString(),
                "destLat" to callBody.destLat.toString(),
                "destLon" to callBody.destLon.toString())
        val userId = MMKV.defaultMMKV().decodeString("userId")
        // userId is sent only when MMKV holds a non-empty value.
        if (!userId.isNullOrEmpty()) {
            map["userId"] = userId
        }
        //预约
        val ridingTime = if (callBody.isBooking == 1) callBody.ridingTime else System.currentTimeMillis().toDateTime()
        map["cityId"] = callBody.depCityId
        map["isAppointmentOrder"] = callBody.isBooking.toString()
        // ridingTime is the booked time when isBooking is 1; otherwise it is the current time
        // formatted by toDateTime.
        map["ridingTime"] = ridingTime
        map["name"] = callBody.name
        map["phone"] = callBody.phone
        val flowable = ApiClient.service.post("od/driverOrder/callCostList",
                map.toRequestBody())
        // The fragment is both the subscriber's callback and its target; passing true lets the
        // subscriber show toast messages.
        flowable.applySchedulers().subscribe(CarTypeSubscriber(true, this, this))
    }

    /**
     * Handles the cost-list response by filling the fragment's car types and pricing the order
     * from the first one.
     */
    private class CarTypeSubscriber(private val showMessage: Boolean,
                                    callback: ActivityCallback,
                                    private val fragment: RCConfirmFragment)
        : RespSubscriber<ArrayList<CarType>?>(callback) {
        override fun showToast(): Boolean {
            return showMessage
        }

        override fun onSuccess(resp: ArrayList<CarType>?, msg: String?) {
            // Clearing first means a later response replaces the list instead of appending to it.
            fragment.mCarTypes.clear()
            resp?.let {
                fragment.mCarTypes.addAll(it)
            }
            if (fragment.mCarTypes.isNotEmpty()) {
                // The first type is always the selected one, and its id becomes the order's
                // serviceTypeId.
                fragment.mCarTypes[0].isSelected = true
                fragment.carTypeId = fragment.mCarTypes[0].id ?: ""
                fragment.callBody.serviceTypeId = fragment.carTypeId
                // The fare is the per-seat cost times the rider count, e.g. ridingNum 2 and cost
                // 15.0 give money 30.0.
                val count = fragment.callBody.ridingNum.toInt()
                fragment.callBody.money = if (fragment.isRecommendPoint){
                    count.times(fragment.mCarTypes[0].linePointCost?:0.0)
                }else{
                    count.times(fragment.mCarTypes[0].cost?:0.0)
                }
                // Missing coupon data falls back to an empty id and a 0.0 discount.
                fragment.callBody.couponId = fragment.mCarTypes[0].couponId ?: ""
                fragment.callBody.couponMoney = fragment.mCarTypes[0].couponMoney ?: 0.0
                fragment.callBody.userId = fragment.mCarTypes[0].userId ?: ""
                val tips = "全程" + fragment.mCarTypes[0].orderKm.formatNumber() + "公里,约行驶" + fragment.mCarTypes[0].destination.formatNumber() + "分钟"
                fragment.refreshMoneyUI(fragment.callBody.money, fragment.callBody.couponMoney)
            }
            // The confirm button is shown even when the list came back empty.
            fragment.tv_confirm.visible()
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }

    private val mCarTypes = arrayListOf<CarType>()

    /**
     * Shows the discounted price next to the struck-through full price, e.g. money 30.0 and
     * discount 5.0 show "25元" and a struck "30".
     */
    private fun refreshMoneyUI(money: Double, discount: Double) {
        val paint = tvPrePrice.paint
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tvPrice.text = String.format("%s元", (money - discount).formatNumber())
        tvPrePrice.text = money.formatNumber()
        tvDiscount.visible()
        val coupon = discount.formatNumber()
        val text = "优惠券减免 $coupon" + "元"
        val spb = SpanStringBuilder(text)
        // The coupon amount starts at index 6, after the five-character label and its space, so
        // only the number is drawn in deep red.
        spb.setForegroundColor(context!!, 6, 6 + coupon.length, R.color.deep_red)
        tvDiscount.text = spb.build()
    }

    /**
     * Recomputes callBody.money from whichever car type is marked selected, with the same
     * seat-count rule as the cost-list handler; it does nothing if none is selected.
     */
    private fun calMoney() {
        val carType = mCarTypes.filter {
            it.isSelected
        }
        if (carType.isNotEmpty()) {
            val type = carType[0]
            val count = callBody.ridingNum.toInt()
            callBody.money = if (isRecommendPoint){
                count.times(type.linePointCost?:0.0)
            }else{
                count.times(type.cost?:0.0)
            }
        }
    }


    private fun createOrder() {
        showDialog()
        // The value stored under the "userId" key is sent as the driver id.
        val driverId = MMKV.defaultMMKV().decodeString("userId")
        callBody.driverId = driverId
        val flowable = ApiClient.service
                .post("od/driverOrder/comfirmCall", callBody.toMap().toRequestBody())
        flowable.applySchedulers()
                .subscribe(OrderCreateSubscriber(true, this, this))
    }

    private class OrderCreateSubscriber(private val showMessage: Boolean,
                                        callback: ActivityCallback,
                                        private val fragment: RCConfirmFragment)
        : RespSubscriber<JsonObject?>(callback) {
        override fun showToast(): Boolean {
            return showMessage
        }

        /**
         * A null body is ignored; only orderId is used to load the new order's detail.
         */
        override fun onSuccess(resp: JsonObject?, msg: String?) {
            val data = resp ?: return
            val orderNo = data.optString("orderNo")
            val orderId = data.optString("orderId")
            fragment.getOrderDetail(orderId)
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }

    private fun getOrderDetail(id: String) {
        // The dialog cannot be dismissed while the detail loads.
        showDialog(cancelable = false)
        val flowable = ApiClient.service.post("api/freight/open/driver/orderDetailByDriver",
                mapOf("orderId" to id).toRequestBody())
        flowable.applySchedulers().subscribe(OrderDetailSubscriber(true, this, this))
    }

    private class OrderDetailSubscriber(private val showMessage: Boolean,
                                        callback: ActivityCallback,
                                        private val fragment: RCConfirmFragment)
        : RespSubscriber<Order?>(callback) {

        override fun showToast() = showMessage

        override fun onSuccess(resp: Order?, msg: String?) {
            val order = resp ?: return
            // Nothing happens unless the application is an MApplication; the loop works on a copy
            // of its activity list.
            if (fragment.activity!!.application is MApplication) {
                val activities = ArrayList(MApplication.activities)

                val intent = fragment.requireActivity().intentFor<REOrderDetailActivity>("data" to order)
                // An order detail page is already open: close it and the pages above it (except the last one, this host) before opening the new one
                val index = activities.indexOfFirst { it is REOrderDetailActivity }
                // When a detail page exists, this finishes it and every page after it except the
                // last. For example, with [A, D, B, C] and D at index 1, D and B finish and C stays.
                if (index != -1) {
                    activities.subList(index, activities.size - 1).forEach {
                        it?.finish()
                    }
                }
                // The detail page is started with request code 1, and then the host activity is
                // finished.
                fragment.startActivityForResult(intent, 1)
                fragment.activity?.finish()
            }
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }

    /**
     * Only calls the superclass; request code 1 gets no special handling here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
