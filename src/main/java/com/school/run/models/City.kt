/*
 * Holds a city or area record that can be passed between Android components as a Parcel, with a
 * nested code entry type that is also parcelable. The Parcel constructors must read values in
 * exactly the order that writeToParcel writes them. Only id, the nine properties from province to
 * areaName and the cityCodeVos list are parcelled, so every other property comes back with its
 * default. Equality, hashing and the string form use only id.
 */
package com.school.run.models

import android.os.Parcel
import android.os.Parcelable

data class City(val id: String = "") : Parcelable {
    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            return City(parcel)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }

    var province: String? = ""
    var cityRegionId: String? = ""
    var city: String? = ""
        get() = field?.replace("市辖区", "") ?: ""
    var cityCode: String = ""
    var cityId: String? = ""
    var areaId: String? = ""
    var cityName: String? = ""
    var areaName: String? = ""
    var createTime: String? = ""
    var createdBy: String? = ""
    var updateTime: String? = ""
    var updatedBy: String? = ""
    var label: String? = ""
    var cityCodeVos: ArrayList<CityCodeVos>? = null
    var parentId: String = ""
    var sortValue: String? = ""
    var children: String? = ""
    var code: String? = ""
    var fullName: String? = ""
    var longitude: String? = ""
    var latitude: String? = ""
    var level: String? = ""
    var source: String? = ""
    var state: Boolean? = false
    var pcode: String? = ""


    data class CityCodeVos(val id: String? = "") : Parcelable {
        companion object CREATOR : Parcelable.Creator<CityCodeVos> {
            override fun createFromParcel(parcel: Parcel): CityCodeVos {
                return CityCodeVos(parcel)
            }

            override fun newArray(size: Int): Array<CityCodeVos?> {
                return arrayOfNulls(size)
            }
        }

        var code: String = ""
        var name: String = ""

        /**
         * Writes id, code and name in that order, which the Parcel constructor below reads back in
         * the same order.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(this.id)
            dest?.writeString(this.code)
            dest?.writeString(this.name)
        }

        constructor(parcel: Parcel) : this(parcel.readString()) {
            code = parcel.readString()!!
            name = parcel.readString()!!
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(this.id)
        dest?.writeString(this.province)
        dest?.writeString(this.cityRegionId)
        // Writes the getter's value, so a null city comes back as an empty string after a round
        // trip.
        dest?.writeString(this.city)
        dest?.writeString(this.cityCode)
        // Wraps the list in a one-element array; the Parcel constructor takes element 0 back out
        // and casts it to the list type.
        dest?.writeArray(arrayOf(this.cityCodeVos))
        dest?.writeString(this.cityId)
        dest?.writeString(this.areaId)
        dest?.writeString(this.cityName)
        dest?.writeString(this.areaName)
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        province = parcel.readString()
        cityRegionId = parcel.readString()
        city = parcel.readString()
        cityCode = parcel.readString()!!
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        cityCodeVos = parcel.readArray(CityCodeVos::class.java.classLoader)!![0] as ArrayList<CityCodeVos>?
        cityId = parcel.readString()
        areaId = parcel.readString()
        cityName = parcel.readString()
        areaName = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two cities with the same id are equal even if every other field differs, which matches
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is City) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "City(id=$id)"
    }
}
