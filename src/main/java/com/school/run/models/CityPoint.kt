/*
 * Holds a service point with coordinates, distance and address, keyed by servicePointid in JSON.
 * Points are equal when their ids match, including both null, and a null id hashes to 0.
 */
package com.school.run.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CityPoint(
    @SerializedName("servicePointid")
    val id: String? = ""
): Serializable {
    val lat: Double? = 0.0
    val lon: Double? = 0.0
    val distances: Double? = 0.0
    val pointName: String? = ""
    val address: String? = ""
    val serviceLineId: String? = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CityPoint) {
            if (id == other.id) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
