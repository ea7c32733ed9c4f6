/*
 * Shows a full-width, bottom-anchored dialog that breaks an order's fare into rows. The data comes
 * from an OrderMoney stored under the "money" argument, plus a name under "carName". onCreate sets
 * a frameless style. onActivityCreated sizes and positions the window, onCreateView inflates the
 * layout, and onViewCreated fills the rows. For a SELF_PRICE order, the metered start-fee row and
 * total are overwritten afterwards.
 */
package com.school.run.ui.user.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.formatMoney
import cn.kt.baselib.utils.hide
import cn.kt.baselib.utils.show
import com.logistics.hs.R
import com.school.run.models.OrderMoney
import kotlinx.android.synthetic.main.dialog_car_detail.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class CarDetailDialog : BaseDialogFragment<String>() {

    private var sex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only after the dialog is created, so its size and gravity are applied
        // here rather than in onCreate.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_car_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A default OrderMoney is used when there are no arguments or no "money" key.
        var orderMoney = OrderMoney()
        val carName = arguments?.getString("carName")
        if (arguments != null) {
            if (arguments?.containsKey("money") == true) {
                orderMoney = arguments?.getSerializable("money") as OrderMoney
            }
        }
        tv_car_name.text = carName
        // serviceFee supplies the distance limit shown in the start-fee label.
        tv_car_m.text = "起步价(${orderMoney.serviceFee}公里以内)"
        tv_car_mm.text = "${formatMoney(orderMoney.startFee)}元"
        tv_car_mile.text = "公里费(${orderMoney.orderMileageKm}公里)"
        tv_car_m_m.text = "${formatMoney(orderMoney.orderMileageFee)}元"

        tv_car_c.text = "优惠券减免" // 优惠券金额
        val couponMoneyPay = orderMoney.couponMoney!!
        // A zero or negative coupon shows 0元. Otherwise the amount is shown as a deduction.
        tv_car_c_m.text = if (couponMoneyPay <= 0) "0元" else "-${formatMoney(orderMoney.couponMoney)}元"
        // 总计
        val total = (orderMoney.money!! + orderMoney.redPayMoney!!)
        // The total is money plus redPayMoney minus couponMoney. For example, 20 + 5 − 3 gives
        // 22元.
        tv_car_t_m.text = "${formatMoney(total - orderMoney.couponMoney!!)}元"

        // This is an exact comparison with 0.0. Any nonzero add-on amount shows the row.
        if (orderMoney.redPayMoney == 0.0) { // 加价金额
            hide(rl_add_money)
        } else {
            show(rl_add_money)
            tv_car_add_m.text = "${formatMoney(orderMoney.redPayMoney)}元"
        }
        // For SELF_PRICE, the per-km row is hidden and the start row shows the fixed price. The
        // total becomes price plus redPayMoney minus couponMoney, replacing the metered total. For
        // example, 30 + 5 − 3 gives 32元.
        if (orderMoney.callPriceType?.code == "SELF_PRICE") { // 是一口价
            hide(rl_item_view)
            tv_car_m.text = "一口价"
            tv_car_mm.text = "${formatMoney(orderMoney.price)}元"
            // 计算总计
            val fixedPriceTotal = (orderMoney.price!! + orderMoney.redPayMoney!!)
            tv_car_t_m.text = "${formatMoney(fixedPriceTotal - orderMoney.couponMoney!!)}元"
        }

    }


}
