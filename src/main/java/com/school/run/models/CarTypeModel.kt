package com.school.run.models

/** A car type to register with, and the load lengths it offers; isCheck (check) marks the chosen one. */
class CarTypeModel {
    val id: String? = null
    val name: String? = null
    val lengths: List<String>? = null
    var isCheck: Boolean = false
    var check: Boolean
        @JvmName("getCheckValue") get() = isCheck
        @JvmName("setCheckValue") set(value) {
            isCheck = value
        }
}
