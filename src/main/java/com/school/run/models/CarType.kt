/*
 * Describes a car type with its fare and coupon figures, read from JSON under the typeId key and
 * Serializable so it can be passed whole.
 */
package com.school.run.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarType(
    @SerializedName("typeId")
    val id: String? = ""
): Serializable {
    /**
     * This is the only mutable field, so a selection flag can be toggled without building a new
     * object.
     */
    var isSelected: Boolean = false
    val cost: Double? = 0.0
    val linePointCost: Double? = 0.0
    val couponId: String? = ""
    val couponMoney: Double? = 0.0
    val orderKm: Double? = 0.0
    val destination: Double? = 0.0
    val longFee: Double? = 0.0
    val nightKmFee: Double? = 0.0
    val nightTimeFee: Double? = 0.0
    val appointmentServiceFee: Double? = 0.0
    val appointmentServiceKm: Double? = 0.0
    val appointmentServiceFeeDiscount: Double? = 0.0
    val appointmentServiceDiscountFee: Double? = 0.0
    val serviceName: String? = ""
    val serviceImg: String? = ""
    val startFee: Double? = 0.0
    val orderFee: Double? = 0.0
    val orderTimeFee: Double? = 0.0
    /**
     * Unlike the other numeric figures, this is a String, defaulting to "0".
     */
    val orderTimeMin: String? = "0"
    val userId: String? = ""

    /**
     * Only id counts, so toggling isSelected or changed fees never alter equality or the hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CarType) {
            if (id == other.id) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

}
