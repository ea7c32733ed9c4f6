/*
 * Holds a ride order's departure and destination points, booking choice, coupon and contact data,
 * and turns them into a map of string parameters. toMap always sends a fixed set of base fields
 * and adds optional ones only when they are set. It fills ridingTime from the booking flag and
 * derives payMoney by taking couponMoney off money when a coupon id is present.
 */
package com.school.run.models

import cn.kt.baselib.utils.getMillis2StringDefault
import java.io.Serializable

/**
 * userId is nullable, and toMap sends it through toString(), so a null goes out as the text
 * "null".
 */
data class CallOrderBody(var userId: String? = ""): Serializable{
    var appointmentServiceFee = 0.0
    var bookingTimeSetting = 0 // 可预约时间设置
    var couponMoney = 0.0// 优惠券面值
    var depLat = 0.0// 纬度
    var depLon = 0.0// 经度
    var destLat = 0.0// 纬度
    var destLon = 0.0// 经度
    var isBooking = 0// 是否预约订单 1是 0 否
    var money = 0.0// 订单金额,用户打车花费的金额(若使用了优惠券则要减去优惠券的钱)

    var redPackage = 0// 是否是红包订单(1:红包订单 0:非红包订单)
    var serviceTypeId = "" // 车种
    var moduleId = ""
    var ridingTime = "" // 上车时间
    var ridingTimeShow = "" // 上车时间show
    var ridingNum= "1" // 乘车人数
    var mark = "" // 备注
    var linkphone = ""// 联系电话
    var linkman = ""// 联系人
    var isDestPoint = ""// 是否目的地位置
    var isDepPoint = ""// 是否出发点位置
    var destAddress = ""// 下车的地址
    var destCityId = ""
    var depAddress = ""
    var depCityId = ""// 出发点的城市id
    var couponId = ""// 优惠券id
    var driverId = ""
    var vehicleNoImg = ""



    // 内部使用，不传递
    var name = ""
    var phone = ""
    var areaNo = ""

    /**
     * depCityId is sent twice, as depCityId and cityId, and isBooking and redPackage are sent
     * under the keys isAppointmentOrder and redPacketFee.
     */
    fun toMap(): Map<String, String> {
        val map: MutableMap<String, String> = mutableMapOf (
            "depAddress" to depAddress,
            "depLat" to depLat.toString(),
            "depLon" to depLon.toString(),
            "depCityId" to depCityId,
            "cityId" to depCityId,
            "destAddress" to destAddress,
            "destLat" to destLat.toString(),
            "destLon" to destLon.toString(),
            "destCityId" to destCityId,
            "mark" to mark,
            "ridingNum" to ridingNum,
            "serviceTypeId" to serviceTypeId,
            "isAppointmentOrder" to isBooking.toString(),
            "redPacketFee" to redPackage.toString(),
            "userId" to userId.toString(),
            "money" to money.toString(),
            "vehicleNoImg" to vehicleNoImg,
        )
        if (moduleId.isNotEmpty()) {
            map["moduleId"] = moduleId
        }
        if (isBooking == 1) {
            map["ridingTime"] = ridingTime
        } else {
            // For a non-booking order, the current time formatted by getMillis2StringDefault is
            // sent, and any value in ridingTime is ignored.
            map["ridingTime"] = System.currentTimeMillis().getMillis2StringDefault()
        }
        // For example, money 30.0 with a couponId and couponMoney 5.0 gives payMoney 25.0. The
        // "money" entry still holds 30.0.
        var payMoney = money
        if (couponId.isNotEmpty()) {
            map["couponId"] = couponId
            payMoney -= couponMoney
        }
        // Contact details are sent only as a pair, so if either one is empty, neither is included.
        if (linkman.isNotEmpty() && linkphone.isNotEmpty()) {
            map["linkman"] = linkman
            map["linkphone"] = linkphone
        }

        // A zero or negative fee is left out of the map.
        if (appointmentServiceFee > 0) {
            map["appointmentServiceFee"] = appointmentServiceFee.toString()
        }
        if (driverId.isNotEmpty()) {
            map["driverId"] = driverId
        }

        map["payMoney"] = payMoney.toString()
        return map
    }

}
