/*
 * Round-trips a fully filled City, with one nested CityCodeVos entry, through an Android Parcel
 * and checks that every field comes back. A mismatch between the order in which writeToParcel
 * writes and CREATOR reads would fail here.
 */
package com.school.run.models

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CityTest {

    @Test
    fun aCityComesBackFromAParcelAsItWent() {
        val city = City("110100").apply {
            province = "北京"
            city = "北京市辖区"
            cityCode = "010"
            cityId = "2"
            cityName = "北京市"
            cityCodeVos = arrayListOf(City.CityCodeVos("5").apply { code = "010"; name = "北京" })
        }
        val parcel = Parcel.obtain()
        city.writeToParcel(parcel, 0)
        // Rewinding to 0 is needed before reading; otherwise createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0)
        val back = City.CREATOR.createFromParcel(parcel)

        assertEquals("110100", back.id)
        assertEquals("北京", back.province)
        assertEquals("北京", back.city)
        assertEquals("010", back.cityCode)
        assertEquals("2", back.cityId)
        assertEquals("北京市", back.cityName)
        val vos = back.cityCodeVos!!.single()
        assertEquals(listOf("5", "010", "北京"), listOf(vos.id, vos.code, vos.name))
    }
}
