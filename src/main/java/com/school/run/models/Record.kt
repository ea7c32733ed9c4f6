package com.school.run.models

/** A wallet movement (income, withdrawal, deduction). */
class Record {
    val amount: Double? = null
    val createTime: String? = null
    val remark: String? = null
    val calculationType: State? = null
    val category: Category? = null
}
