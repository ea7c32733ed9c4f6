package com.school.run.models

data class NearbyDriver(val id: String? = "") {//在线司机id
    val lat: Double? = 0.0//纬度
    val lon: Double? = 0.0//经度
    val distances: Double? = 0.0//司机到自己的距离
    val onlineState: String? = ""//司机状态 出车,收车
    val driverName: String? = ""
    val phone: String? = ""
    val avatar: String? = ""//头像地址
    val workState: Int? = 0
    val serviceState: Int? = 0

    // estimated minutes: distance / 20 per hour, plus 3
    val time: Int
        get() {
            // Throws if distances is null. For example, 10 gives 10 / 20 * 60 + 3 = 33, with any
            // fraction truncated.
            return ((distances!! / 20 * 60) + 3).toInt()
        }
}
