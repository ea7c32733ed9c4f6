package com.school.run.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks a mainland resident ID number: "" when it is valid, otherwise the reason to show.
 */
object IdCardChecker {

    private val PROVINCES = setOf(11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44,
            45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91)
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    fun check(idCard: String): String {
        val id = idCard.toUpperCase(Locale.ROOT)
        val body = when (id.length) {
            18 -> id.substring(0, 17)
            15 -> id
            else -> return "身份证号应为15位或18位"
        }
        if (!body.all { it.isDigit() } || (id.length == 18 && !(id[17].isDigit() || id[17] == 'X'))) {
            return "身份证号格式不正确"
        }
        if (body.substring(0, 2).toInt() !in PROVINCES) return "身份证号地区码不正确"
        val birth = if (id.length == 18) body.substring(6, 14) else "19" + body.substring(6, 12)
        val format = SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { isLenient = false }
        val date = try {
            format.parse(birth)
        } catch (e: ParseException) {
            null
        }
        if (date == null || date.after(Date()) || birth < "19000101") return "身份证号出生日期不正确"
        if (id.length == 18) {
            val sum = body.indices.sumOf { (body[it] - '0') * WEIGHTS[it] }
            if (CHECK_CODES[sum % 11] != id[17]) return "身份证号校验码不正确"
        }
        return ""
    }
}
