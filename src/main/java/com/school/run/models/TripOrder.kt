/*
 * Holds a trip order read from JSON by Gson, with its states, seat counts, money and list of child
 * orders. Being Serializable lets a whole TripOrder, orderList included, be passed as one object.
 */
package com.school.run.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key parentOrderId fills id, so id holds the parent order's identifier.
 */
data class TripOrder(@SerializedName("parentOrderId") val id : String? = "") : Serializable{

    val parentOrderNo : String? = ""

    /**拼单状态*/
    var parentOrderState : Int? = 0

    /**
     * 订单状态, 文字见 getStateStr
     * */
    var state : Int? = 0
    val money : Double? = 0.0
    val totalSeatNum : Int? = 0
    val seatNum : Int? = 0
    val isShopOrder : Int? = 0

    /**拼单列表*/
    var orderList : ArrayList<Order>? = ArrayList()
    val depAddress : String? = ""
    val orderTime : String? = "" //预计出发时间

    @SerializedName("endTravelTime")
    val finishTime : String? = "" //各种完成时间

    val depCity :String? = ""
    val destCity :String? = ""
    val orderType :String? = ""
    fun getStateStr() : String{
        // A null or unlisted state gives an empty string; for example, state 21 gives 已取消 and
        // state 3 gives "".
        when(state){
            0,10 -> return "待服务"
            1 -> return "服务中"
            2 -> return "已完成"
            20,21,22 -> return "已取消"
            else -> return ""
        }
    }

    /** 遍历子订单,结果不参与返回值,始终返回 0 */
    fun childState() : Int{
        orderList?.maxByOrNull { it.state?.code ?: "" }
        return 0
    }
}
