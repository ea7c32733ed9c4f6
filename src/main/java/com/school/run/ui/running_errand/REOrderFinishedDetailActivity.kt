/*
 * Shows one freight order to the driver and lets the driver mark it complete. The order arrives
 * either as a serialized "data" extra, which is drawn at once, or as an "id" that getData fetches
 * before the screen is drawn; refreshUI then fills every view from the shared `order` field. The
 * confirm button branches on hasTransport. Without loading service it posts the completion request
 * directly. With it, the driver must enter a fee, and any photos chosen through request codes 11
 * to 13 are uploaded one after another before the same request is sent with their file ids. Once
 * isOrderChanged is set, finish hands RESULT_OK back to the caller.
 */
package com.school.run.ui.running_errand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.utils.FileUtils
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.composeIoMain
import cn.kt.baselib.utils.formatMoney
import cn.kt.baselib.utils.getString
import cn.kt.baselib.utils.hide
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.show
import cn.kt.baselib.utils.subscribeOnIo

import com.gyf.immersionbar.ImmersionBar
import com.logistics.hs.R
import com.school.run.models.Order
import com.school.run.proto.ApiClient
import cn.kt.baselib.activity.WebViewActivity
import com.school.run.utils.callPhone
import com.school.run.utils.toRequestBodyRaw
import com.school.run.utils.toRequestBodys

import io.reactivex.Flowable

import kotlinx.android.synthetic.main.activity_order_finished_detail.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

// 完成的订单

class REOrderFinishedDetailActivity : BaseActivity() {

    /**
     * Static wrappers that give code outside the class access to the private order, the refresh,
     * the detail fetch and the changed flag, all on a given activity instance.
     */
    companion object {
        fun getOrder(activity: REOrderFinishedDetailActivity) = activity.order
        fun setOrder(activity: REOrderFinishedDetailActivity, order: Order) {
            activity.order = order
        }
        fun refreshUI(activity: REOrderFinishedDetailActivity) = activity.refreshUI()
        fun loadOrderDetail(activity: REOrderFinishedDetailActivity, id: String) = activity.getData(id)
        fun setOrderChanged(activity: REOrderFinishedDetailActivity) {
            activity.isOrderChanged = true
        }
    }

    /**
     * Only ever switched on, never back off. finish reads it to decide whether the caller gets
     * RESULT_OK.
     */
    private var isOrderChanged: Boolean = false // 标记订单是否被修改

    /**
     * A blank Order until the extra is read or the detail request replaces it. Every view in
     * refreshUI and every completion request reads from here.
     */
    private var order: Order =  Order()
    private val type by lazy {
        intent.getIntExtra("type",0)
    }

    private val driverType by lazy {
        DriverTypeProvider.getDriverType()
    }

    /**
     * Local file paths of the chosen loading photos. An empty string means that slot has no photo.
     * onActivityResult fills them and orderUpComplete reads them to choose its upload branch.
     */
    private var upPic1: String = ""
    private var upPic2: String = ""
    private var upPic3: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.colorAccent).fitsSystemWindows(true).init()
        setContentView(R.layout.activity_order_finished_detail)

        // A passed-in order skips the network round trip. Otherwise the progress indicator stays
        // up while getData fetches the order by id.
        if (intent.hasExtra("data")) {
            order = intent.getSerializableExtra("data") as Order
            refreshUI()
        } else {
            val id = intent.getStringExtra("id")
            showProgress()
            getData(id)
        }

        // 返回键 事件监听
        img_top_back.setOnClickListener {
            finish()
        }
        // 打电话
        tv_call_phone.setOnClickListener {
            callPhone(order.memberInfo?.phone)
        }
        // 确定
        tv_sure.setOnClickListener {
            // Assumes hasTransport is non-null, since `!!` throws otherwise.
            if (order.hasTransport!!) { // 有装卸：上传照片并提交装卸费
                orderUpComplete()
            } else{
                // 无装卸：直接完成订单
                orderComplete()
            }
        }
        /**
         * 包含数据输入框的右侧区域点击，让输入框获取焦点
         */
        rl_money_view.setOnClickListener {
            // The field is made focusable before requestFocus, which would otherwise not take
            // focus. The cursor is then moved to the end of any text already entered.
            et_other_money.isFocusable = true
            et_other_money.isFocusableInTouchMode = true
            //请求获得焦点
            et_other_money.requestFocus()
            //调用系统输入法
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(et_other_money, InputMethodManager.SHOW_FORCED)

            et_other_money.setSelection(et_other_money.text.length)
        }
        //上传图片1
        iv_up_pic1.setOnClickListener { startActivityForResult<SelectPhotoDialog>(11) }
        //上传图片2
        iv_up_pic2.setOnClickListener { startActivityForResult<SelectPhotoDialog>(12) }
        //上传图片3
        iv_up_pic3.setOnClickListener { startActivityForResult<SelectPhotoDialog>(13) }

        //计费规则
        tv_moeny_rule.setOnClickListener {  startActivity<WebViewActivity>("url" to ApiClient.carMoneyUrl,"title" to "计费规则") }
    }

    /**
     * 拍照回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed photo pick changes nothing. Request codes 11, 12 and 13 map to
        // photo slots 1, 2 and 3.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 11 && data!=null){
                val path = data.getStringExtra(SelectPhotoDialog.RESULT_PATH)
                // Filling slot 1 reveals slot 2, and filling slot 2 reveals slot 3. Photos can
                // therefore only be added in order, which matches the prefix branches in
                // orderUpComplete.
                iv_up_pic1.setImageURI("file://$path")
                iv_up_pic2.show()
                upPic1 = path
            }else if(requestCode == 12 && data!=null){
                val path = data.getStringExtra(SelectPhotoDialog.RESULT_PATH)
                iv_up_pic2.setImageURI("file://$path")
                iv_up_pic3.show()
                upPic2 = path
            }else if(requestCode == 13 && data!=null){
                val path = data.getStringExtra(SelectPhotoDialog.RESULT_PATH)
                iv_up_pic3.setImageURI("file://$path")
                upPic3 = path
            }
        }
    }

    /**
     * Sends the bare id as a raw request body. The subscriber is handed this activity three times
     * for its different callback roles.
     */
    private fun getData(id: String) {
        ApiClient.service.postData("api/freight/open/driver/orderDetailByDriver", id.toRequestBodyRaw())
                .composeIoMain().subscribe(OrderDetailSubscriber(true, this, this, this))
    }

    /**
     * Rebuilds every view from `order`. It must run after `order` is assigned, either in onCreate
     * or after a fetch.
     */
    private fun refreshUI() = with(order) {
        //订单状态
        when {
            state?.code == "TO_BE_PAID" -> text_order_title.text = "订单确认"
            state?.code == "SUCCESS" -> text_order_title.text = "订单已完成"
            state?.code == "NO_PAY_ADD" -> text_order_title.text = "订单待支付"
            else -> if (driverType == "COMPANY") {
                if (state?.code == "IN_ITINERARY") {
                   text_order_title.text = "等待用户收货"
                } else {
                    text_order_title.text = "订单已取消"
                }
            } else {
                text_order_title.text = "订单已取消"
            }
        }

        //头像 名称
        headView.setImageURI(memberInfo?.avater)
        // An absent or empty nickname shows as an empty label instead of the text "null".
        tv_name?.text = if (memberInfo?.nickName.isNullOrEmpty()) "" else memberInfo?.nickName
        tv_user_info?.text = "${memberInfo?.orderCount}单"

        //出发时间
        var startTimeStr = if (ridingNum == "0") "${parseTime()}出发" else "${parseTime()}出发 - ${ridingNum}人跟车"
        if (hasTransport!!) {
            startTimeStr += " - "+"需要" + transportType?.desc
        }

        tv_content.text = startTimeStr
        //订单编号
        tv_order_id.text = orderNo

        //地址
        tv_start_address?.text = orderPoints?.get(0)?.address
        // The first point is the start and the last is the destination. For three points that is
        // index 0 and index 2, so at least one point is required.
        tv_end_address?.text = orderPoints?.get(orderPoints?.size!! - 1)?.address

        //备注
        if (mark.isNullOrEmpty()) {
            tv_remark?.hide()
        } else {
            tv_remark?.show()
            tv_remark?.text = if (order.mark.isNullOrEmpty()) "" else order.mark
        }

        //费用
        var price = if (orderMoney?.callPriceType?.code == "SELF_PRICE") orderMoney?.price!! else orderMoney?.money!!
        var total = "${(price + (order.orderMoney?.redPayMoney!! - order.orderMoney?.couponMoney!!)).formatMoney()}元"
        // Applies a span with value 14 to the last character, the 元 unit, and to nothing else.
        text_total_price.text = SpanStringBuilder(total).setSpan(total.length - 1, total.length, 14).build()

        //起步价
        text_base_price.text = "${order.orderMoney?.startFee.formatMoney()}元"
        //公里价
        text_weight_price_title.text = "公里数(${orderMoney?.orderMileageKm.formatMoney()}km)"
        text_weight_price.text = "${orderMoney?.orderMileageFee.formatMoney()}元"
        //时长价
        text_time_price_title.text = "时长价(${orderMoney?.orderTimeMinute}min)"
        text_time_price.text = "${orderMoney?.orderTimeFee.formatMoney()}元"
        //优惠
        text_remark.text = if (order.orderMoney?.couponMoney!! <= 0) "0元" else "-${orderMoney?.couponMoney.formatMoney()}元"
        //红包
        if (order.orderMoney?.redPayMoney == 0.0) {
            text_add_money_t.hide()
            text_add_money_m.hide()
        } else {
            text_add_money_t.show()
            text_add_money_m.show()
            text_add_money_m.text = "${order.orderMoney?.redPayMoney.formatMoney()}元"
        }

        // Fixed-price orders hide the mileage and duration rows. They relabel the base row and
        // overwrite the start fee written above with the fixed price.
        if (orderMoney?.callPriceType?.code == "SELF_PRICE") {
            text_weight_price_title.hide()
            text_weight_price.hide()
            text_time_price_title.hide()
            text_time_price.hide()
            text_base_price_title.text = "一口价"
            text_base_price.text ="${order.orderMoney?.price.formatMoney()}元"
        }

        // 状态为待确认
        if (order.state?.code == "TO_BE_PAID") {

            ll_money_result.hide()
            ll_money_submit.hide()
            tv_sure.show()

            // 有装卸时显示装卸费输入和上传图片
            if (order.hasTransport!!) {
                ll_money_submit.show()
                iv_up_pic1.show()
                // Slots 2 and 3 are invisible rather than gone, so they keep their layout space
                // until onActivityResult reveals them.
                iv_up_pic2.invisible()
                iv_up_pic3.invisible()
            }
        } else {
            //其余状态都不可装卸
            ll_money_result.hide()
            ll_money_submit.hide()
            tv_sure.hide()

            // 显示装卸费结果仅可装卸
            if (order.hasTransport!!) {
                ll_money_result.show()
            }
            // 装卸费数据填充
            text_other_price.text ="${order.orderMoney?.upPayMoney.formatMoney()}元"
            // 装卸图片填充
            if (order.overImages?.size == 1) {
                iv_veh_pic1.setImageURI(order.overImages?.get(0))
                iv_veh_pic2.invisible()
                iv_veh_pic3.invisible()
            }
            if (order.overImages?.size == 2) {
                iv_veh_pic1.setImageURI(order.overImages?.get(0))
                iv_veh_pic2.setImageURI(order.overImages?.get(1))
                iv_veh_pic3.invisible()
            }
            if (order.overImages?.size == 3) {
                iv_veh_pic1.setImageURI(order.overImages?.get(0))
                iv_veh_pic2.setImageURI(order.overImages?.get(1))
                iv_veh_pic3.setImageURI(order.overImages?.get(2))
            }
            // 有装卸图片，就显示装卸图片块，没有就不显示
            if(order.overImages?.size!! > 0){
                money_view.show()
            }else{
                money_view.hide()
            }
        }
    }

    /**
     * Overridden so that every way of leaving, including the back arrow, reports RESULT_OK once
     * the order has changed.
     */
    override fun finish() {
        if (isOrderChanged) { // 如果订单状态发生改变，就设置正常返回RESULT_OK
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    // 订单完成-无装卸
    private fun orderComplete() {
        showProgress(cancelable = false)
        val params = mapOf("orderId" to (order.orderId ?: ""), "payType" to "",
                "code" to "", "address" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.address ?: ""),
                "lat" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lat ?: 0.0),
                "lon" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lon ?: 0.0))
        ApiClient.service.postData("api/freight/open/driver/completedOrder",params.toRequestBodys()).composeIoMain().subscribe(OrderIdReloadSubscriber(true, this, this, this))
    }

    // 订单完成-带装卸（上传三张、两张、一张或不上传图片）
    private fun orderUpComplete(){

        val fileIdList = ArrayList<String>()
        val upMoney = et_other_money.text.toString().trim()

        // The fee is checked before showProgress, so a missing fee shows a toast without leaving a
        // non-cancelable progress indicator on screen.
        if(upMoney.isEmpty()){
            toast("请输入装卸费用")
            return
        }
        showProgress(cancelable = false)
        // The branches are chosen by how many leading photo slots are filled. The else branch also
        // covers no photos and any set of photos that is not a prefix, and it sends an empty
        // fileIds list.
        if(upPic1.isNotEmpty() && upPic2.isNotEmpty() && upPic3.isNotEmpty()){
            // The empty seed only starts the chain on the IO scheduler. Each flatMap waits for the
            // previous upload, so the file ids are added to fileIdList in slot order.
            Flowable.just("").subscribeOnIo().flatMap {
                val file = FileUtils.toFile(upPic1)
                ApiClient.uploadFiles(this, file, "LOCAL", "driver", "driver")
            }.flatMap {
                // Reads the "id" field of the upload response. The completion request sends these
                // ids as fileIds.
                fileIdList.add(it.getString("id"))
                val file = FileUtils.toFile(upPic2)
                ApiClient.uploadFiles(this, file, "LOCAL", "driver", "driver")
            }.flatMap {
                fileIdList.add(it.getString("id"))
                val file = FileUtils.toFile(upPic3)
                ApiClient.uploadFiles(this, file, "LOCAL", "driver", "driver")
            }.flatMap {
                fileIdList.add(it.getString("id"))
                val params = mapOf("orderId" to (order.orderId ?: ""), "payType" to "",
                        "code" to "", "address" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.address ?: ""),
                        "lat" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lat ?: 0.0),
                        "lon" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lon ?: 0.0),
                        "upMoney" to upMoney,"fileIds" to fileIdList)
                // The completion request becomes the last stage of the chain. One subscriber
                // therefore receives either the final response or the first upload error.
                ApiClient.service.postData("api/freight/open/driver/completedOrder",params.toRequestBodys()).subscribeOnIo()
            }.composeIoMain().subscribe(OrderIdReloadSubscriber(true, this, this, this))
        }
        else if(upPic1.isNotEmpty() && upPic2.isNotEmpty()&& upPic3.isEmpty()){
            Flowable.just("").subscribeOnIo().flatMap {
                val file = FileUtils.toFile(upPic1)
                ApiClient.uploadFiles(this, file, "LOCAL", "driver", "driver")
            }.flatMap {
                fileIdList.add(it.getString("id"))
                val file = FileUtils.toFile(upPic2)
                ApiClient.uploadFiles(this, file, "LOCAL", "driver", "driver")
            }.flatMap {
                fileIdList.add(it.getString("id"))
                val params = mapOf("orderId" to (order.orderId ?: ""), "payType" to "",
                        "code" to "", "address" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.address ?: ""),
                        "lat" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lat ?: 0.0),
                        "lon" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lon ?: 0.0),
                        "upMoney" to upMoney,"fileIds" to fileIdList)
                ApiClient.service.postData("api/freight/open/driver/completedOrder",params.toRequestBodys()).subscribeOnIo()
            }.composeIoMain().subscribe(OrderIdReloadSubscriber(true, this, this, this))
        }
        else if(upPic1.isNotEmpty()&& upPic2.isEmpty() && upPic3.isEmpty()){
            Flowable.just("").subscribeOnIo().flatMap {
                val file = FileUtils.toFile(upPic1)
                ApiClient.uploadFiles(this, file, "LOCAL", "driver", "driver")
            }.flatMap {
                fileIdList.add(it.getString("id"))
                val params = mapOf("orderId" to (order.orderId ?: ""), "payType" to "",
                        "code" to "", "address" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.address ?: ""),
                        "lat" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lat ?: 0.0),
                        "lon" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lon ?: 0.0),
                        "upMoney" to upMoney,"fileIds" to fileIdList)
                ApiClient.service.postData("api/freight/open/driver/completedOrder",params.toRequestBodys()).subscribeOnIo()
            }.composeIoMain().subscribe(OrderIdReloadSubscriber(true, this, this, this))
        }
        else{
            val params = mapOf("orderId" to (order.orderId ?: ""), "payType" to "",
                    "code" to "", "address" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.address ?: ""),
                    "lat" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lat ?: 0.0),
                    "lon" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lon ?: 0.0),
                    "upMoney" to upMoney,"fileIds" to fileIdList)
            // No upload is needed here, so the completion request is sent right away with whatever
            // fileIdList holds, which is empty here.
            ApiClient.service.postData("api/freight/open/driver/completedOrder",params.toRequestBodys()).composeIoMain().subscribe(OrderIdReloadSubscriber(true, this, this, this))
        }
    }

    /**
     * Posts the same completion request as orderUpComplete, but takes a fee and file ids that the
     * caller has already prepared, and performs no upload itself.
     */
    private fun orderComplated(otherMoney: String, pics: ArrayList<String>) {
        val params = mapOf("orderId" to (order.orderId ?: ""), "payType" to "",
                "code" to "", "address" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.address ?: ""),
                "lat" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lat ?: 0.0),
                "lon" to (order.orderPoints?.get(order.orderPoints?.size!! - 1)?.lon ?: 0.0),
                "upMoney" to otherMoney,"fileIds" to pics)
        ApiClient.service.postData("api/freight/open/driver/completedOrder",params.toRequestBodys()).composeIoMain()
            .subscribe(OrderIdReloadSubscriber(true, this, this, this))
    }

}
