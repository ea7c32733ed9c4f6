package com.school.run.models

import com.google.gson.Gson
import java.io.Serializable

/** An order as the task hall lists it (the passenger under memberInfoVO). */
class Task : Serializable {
    val orderNo: String? = null
    val createTime: String? = null
    val ridingNum: String? = null
    val hasTransport: Boolean = false
    val transportType: CreatedType? = null
    val vehicleModelSub: VehicleModelSub? = null
    val orderPoints: ArrayList<OrderPoints>? = null
    val mark: String? = null
    val orderMoney: OrderMoney? = null
    val memberInfoVO: MemberInfo? = null

    /** The same text as the order's [Order.parseTime]. */
    fun parseTime(): String = Gson().fromJson(Gson().toJson(this), Order::class.java).parseTime()
}
