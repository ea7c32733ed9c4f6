package com.school.run.models

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BopomofoSortableTest {

    /** The brand list is sorted by pinyin and indexed by its first letter; other names go last under "#". */
    @Test
    fun brandsSortByPinyinUnderTheirInitial() {
        val json = """[{"brandId":"1","brandName":"别克"},{"brandId":"2","brandName":"3系"},
            {"brandId":"3","brandName":"奥迪"},{"brandId":"4","brandName":"本田"},{"brandId":"5","brandName":"Jeep"}]"""
        val brands = Gson().fromJson(json, Array<CarBrand>::class.java).toMutableList()
        brands.sort()

        assertEquals(listOf("奥迪", "本田", "别克", "Jeep", "3系"), brands.map { it.name })
        assertEquals(listOf("A", "B", "B", "J", "#"), brands.map { it.initial })
    }
}
