/*
 * Models an order record whose id is bound to the JSON key "id" and whose other properties are
 * read-only values with defaults. name() picks a service label from the "userModule" string in the
 * default MMKV store. parseTime() formats createTime relative to the current day.
 */
package com.school.run.models

import cn.kt.baselib.utils.DateUtils
import com.google.gson.annotations.SerializedName
import com.school.run.ui.common.ServiceModule
import com.tencent.mmkv.MMKV
import java.io.Serializable
import java.util.Calendar

data class Order(
    @SerializedName("id") val id: String? = ""
) : Serializable, ServiceModule {
    /**
     * Only id is a constructor parameter, so these body properties keep their defaults unless they
     * are set reflectively, for example by Gson.
     */
    val depLon: Double? = 0.0
    val depLat: Double? = 0.0
    val destLon: Double? = 0.0
    val destLat: Double? = 0.0
    val depAddress: String? = ""
    val state: State? = null
    val orderMoney: OrderMoney? = null
    val destAddress: String? = ""
    val orderPoints: ArrayList<OrderPoints>? = ArrayList()
    val orderTime: OrderTime? = null
    val cancelReason: String? = ""
    val vehicleModelSubId: String = ""
    val evaluate: Boolean? = false
    val memberInfo: MemberInfo? = null
    val reasonMark: String? = ""
    val overImages: ArrayList<String>? = ArrayList()
    val mark: String? = ""
    val memberInfoState: Boolean? = false
    val openPayType: String? = ""
    val secretPhone: String? = ""
    val orderId: String? = ""
    val memberId: String? = ""
    val createdType: CreatedType? = null
    val vehicleModelSub: VehicleModelSub? = null
    val driverId: String? = ""
    val hasTransport: Boolean? = false
    val transportType: CreatedType? = null
    val orderEvaluation: String? = ""
    val ridingNum: String? = ""
    val createTime: String? = ""
    val waitTimeState: Boolean? = false
    val waitTimeMillis: String? = ""
    val serviceType: String? = ""
    val appointmentOrder: Boolean = false
    val orderNo: String? = ""

    override fun name(): String {
        // A missing key decodes to the empty default, so any value other than "2", including an
        // absent one, gives the second label.
        return when (MMKV.defaultMMKV().decodeString("userModule", "")) {
            "2" -> "快车"
            else -> "出租车"
        }
    }

    // Formats createTime, prefixing today, tomorrow and the day after with a label
    fun parseTime(): String {
        val time = DateUtils.parseDate(createTime, "yyyy-MM-dd HH:mm")
        // The calendar starts at the current instant. Only the yyyy-MM-dd part of each derived
        // instant is compared, so the time of day never matters.
        val calendar = Calendar.getInstance()

        val todayTime = calendar.timeInMillis
        // Calendar is lenient by default, so day 32 of a 31-day month rolls over to the 1st of the
        // next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
        val tomorrow = calendar.timeInMillis
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
        val afterTomorrow = calendar.timeInMillis

        val createdDay = DateUtils.formatDate(time, "yyyy-MM-dd")

        // Past days, and days after the day after tomorrow, fall through to the full-year format
        // instead of getting a relative label.
        return when (createdDay) {
            DateUtils.formatDate(todayTime, "yyyy-MM-dd") -> "今天 ${DateUtils.formatDate(time, "MM月dd日 HH:mm")}"
            DateUtils.formatDate(tomorrow, "yyyy-MM-dd") -> "明天 ${DateUtils.formatDate(time, "MM月dd日 HH:mm")}"
            DateUtils.formatDate(afterTomorrow, "yyyy-MM-dd") -> "后天 ${DateUtils.formatDate(time, "MM月dd日 HH:mm")}"
            else -> DateUtils.formatDate(time, "yyyy-MM-dd HH:mm")
        }
    }
}
