package com.school.run.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class DateUtilsTest {

    /** The order list shows createTime through these two; an afternoon time keeps its hour. */
    @Test
    fun orderTimesReadAndShowTheTwentyFourHourClock() {
        assertEquals("2020年05月06日 13:05:09", DateUtils.formatChineseDateTime(DateUtils.parseDateTime("2020-05-06 13:05:09")))
        assertEquals("2020年05月06日 00:30:00", DateUtils.formatChineseDateTime(DateUtils.parseDateTime("2020-05-06 00:30:00")))
    }
}
