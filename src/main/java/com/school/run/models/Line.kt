/*
 * A route between a departure city and a destination city, with its service state and its costs by
 * service type.
 */
package com.school.run.models

class Line {
    val name: String? = null
    val depCity: String? = null
    val destCity: String? = null
    val serviceState: Int? = null
    val costList: ArrayList<Cost>? = null
}
