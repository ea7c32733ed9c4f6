package com.school.run.models

import java.io.Serializable

/** A stop of an order: where, and whom to call there. */
class OrderPoints : Serializable {
    val address: String? = null
    val lat: Double = 0.0
    val lon: Double = 0.0
    val linkman: String? = null
    val linkPhone: String? = null
}
