/*
 * Model for one wallet order: a constructor id plus nullable status, amount, customer, card and
 * timestamp fields, defaulting to null or empty strings.
 */
package com.school.run.models

/**
 * 钱包订单记录（只有 id 参与 equals/hashCode/copy）
 */
data class WalletOrderRecord(
        val id: String? = ""
) {
    /**
     * These are body properties, not constructor parameters, so Kotlin code can only set them
     * through their initializers.
     */
    val category: Category? = null
    val echoMap: Any? = null
    //订单状态
    val state: Category? = null
    val bankName: String? = ""
    val cardNo: String? = ""
    val createTime: String? = ""
    val createdBy: String? = ""
    val custMobile: String? = ""
    val custName: String? = ""
    val describe: String? = ""
    val driverId: String? = ""
    val endTime: String? = ""
    val failMsg: String? = ""
    val idCard: String? = ""
    //金额
    val orderAmt: String? = ""
    val orderId: String? = ""
    val orderNo: String? = ""
    val tradeNo: String? = ""
    val updateTime: String? = ""
    val updatedBy: String? = ""
}
