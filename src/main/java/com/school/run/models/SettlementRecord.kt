/*
 * A settlement application: the amount applied for, its audit state and when it was made.
 */
package com.school.run.models

class SettlementRecord {
    val applyMoney: Double? = null
    val auditState: Int? = null
    val createTime: String? = null
}
