/*
 * An order's charges: the amounts, the start and service fees, mileage in kilometres and time in
 * minutes with their fees, and the pricing type as a State; each field may be null.
 */
package com.school.run.models

import java.io.Serializable

class OrderMoney : Serializable {
    val orderId: String? = null
    val money: Double? = null
    val price: Double? = null
    val couponMoney: Double? = null
    val redPayMoney: Double? = null
    val upPayMoney: Double? = null
    val startFee: Double? = null
    val serviceFee: Double? = null
    val orderMileageKm: Double? = null
    val orderMileageFee: Double? = null
    val orderTimeMinute: Int? = null
    val orderTimeFee: Double? = null
    val callPriceType: State? = null
}
