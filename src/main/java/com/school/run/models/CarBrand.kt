/*
 * Holds a car brand read from JSON, with its model list, and sorts it through BopomofoSortable by
 * name. Equality and hashing use only id, so brands sharing an id match even when their other
 * fields differ.
 */
package com.school.run.models

import com.google.gson.annotations.SerializedName

data class CarBrand(
    @SerializedName("brandId")
    val id: String? = ""
): BopomofoSortable() {
    @SerializedName("brandName")
    val name: String? = ""
    @SerializedName("brandImg")
    val icon: String? = ""
    val modelList: ArrayList<CarModel>? = ArrayList()

    override fun getSortableString(): String {
        // A null name becomes an empty string, so sorting never receives null.
        return name ?: ""
    }

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other is CarBrand) {
            if (id == other.id) return true
        }
        return false
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

}
