/*
 * Binds each Task into an order card showing the vehicle name, a time, riding and transport
 * summary, the first and last route addresses, the remark, the total price and the ordering
 * member. The type field, set by setType, chooses between a single take button (type 0) and cancel
 * plus confirm buttons (any other value), and also restyles the vehicle label. Button clicks go to
 * the OrderClickListener set by setOrderClickListener, and a click does nothing while it is null.
 * setType redraws nothing by itself, so rows already bound keep their old layout until they are
 * bound again.
 */
package com.school.run.ui.task

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.logistics.hs.R
import com.school.run.models.Task
import java.util.ArrayList

class TaskAdapter(mData: ArrayList<Task>) : HFRecyclerAdapter<Task>(mData, R.layout.item_list_task) {

    /**
     * 0 means the list shows orders awaiting acceptance, and every other value uses the accepted
     * layout.
     */
    private var type = 0
    private var listener: OrderClickListener? = null

    override fun onBind(holder: ViewHolder, position: Int, data: Task) {
        val vehicleModelSub = data.vehicleModelSub
        holder.setText(R.id.tv_car_l, vehicleModelSub?.name)
        // Only a ridingNum of exactly the string "0" leaves out the riding-along part; with "2"
        // the text becomes the time, then 用车 - 2人跟车.
        var content = if (data.ridingNum == "0") {
            "${data.parseTime()}用车"
        } else {
            "${data.parseTime()}用车 - ${data.ridingNum}人跟车"
        }
        if (data.hasTransport) {
            content = "$content - 需要${data.transportType?.desc}"
        }
        holder.setText(R.id.tv_content, content)
        holder.setText(R.id.tv_order_id, data.orderNo)
        val points = data.orderPoints
        // Start is the first point and end is the last, so a single-point order shows the same
        // address twice.
        val start = points?.get(0)?.address
        holder.setText(R.id.tv_start_address, start)
        val end = points?.get(points.size - 1)?.address
        holder.setText(R.id.tv_end_address, end)
        holder.setText(R.id.tv_remark, if (data.mark.isNullOrEmpty()) "暂无备注" else data.mark)
        val orderMoney = data.orderMoney
        // SELF_PRICE orders use price and all others use money; redPayMoney is then added and
        // couponMoney subtracted, so price 50, red pay 5 and coupon 3 gives 52.
        val price = (if (orderMoney?.callPriceType?.code == "SELF_PRICE") orderMoney?.price else orderMoney?.money)!! + (orderMoney?.redPayMoney!! - orderMoney?.couponMoney!!)
        // Text size 12 is applied to the character range 0 to 1, which is the ￥ sign.
        holder.setText(R.id.tv_money, SpanStringBuilder("￥${price.format()}").setTextSize(0, 1, 12).build())
        val member = data.memberInfoVO
        holder.setImageURI(R.id.car_headView, member?.avatar)
        holder.setText(R.id.tv_user_name, member?.nickName)
        holder.setText(R.id.tv_phone,"${member?.orderCount}单")
        val cancel = holder.getView(R.id.tv_take_cancel) as TextView
        val sure = holder.getView(R.id.tv_sure_order) as TextView
        val take = holder.getView(R.id.tv_take_order) as TextView
        val tips = holder.getView(R.id.tv_add_money_tips) as TextView
        val carType = holder.getView(R.id.tv_car_l) as TextView
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onItemCancelClick(data?.memberInfoVO?.phone!!)
            }
        })
        sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Confirm and take both report the same orderId, so the listener cannot tell which
                // of the two was tapped.
                listener?.onItemClick(data?.orderMoney?.orderId!!)
            }
        })
        take.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onItemClick(data?.orderMoney?.orderId!!)
            }
        })
        if (orderMoney?.redPayMoney == 0.0) {
            tips.gone()
        } else {
            tips.visible()
        }
        if (type == 0) { //待接单
            cancel.gone()
            sure.gone()
            take.visible()
            carType.setBackgroundResource(R.drawable.btn_take_bg)
            carType.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
        } else {
            cancel.visible()
            sure.visible()
            take.gone()
            carType.setBackgroundResource(R.drawable.btn_take_bg_b)
            carType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_527))
        }
    }

    fun setType(types: Int) {
        type = types
    }

    interface OrderClickListener {
        fun onItemClick(orderId: String)
        fun onItemCancelClick(phone: String)
    }

    fun setOrderClickListener(listener: OrderClickListener?) {
        this.listener = listener
    }
}
