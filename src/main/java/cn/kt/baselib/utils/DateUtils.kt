package cn.kt.baselib.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Times as milliseconds: parsed from and formatted to text with a SimpleDateFormat pattern. */
object DateUtils {
    /** The milliseconds of [text] read with [pattern]; null for no or unreadable text. */
    fun parseDate(text: String?, pattern: String = "yyyy-MM-dd HH:mm:ss"): Long? =
        text?.let {
            try {
                SimpleDateFormat(pattern, Locale.CHINA).parse(it)?.time
            } catch (e: ParseException) {
                null
            }
        }

    fun parseTime(text: String, pattern: String): Long = parseDate(text, pattern) ?: 0

    /** [millis] as text after [pattern]; "" for null. */
    fun formatDate(millis: Long?, pattern: String): String =
        millis?.let { SimpleDateFormat(pattern, Locale.CHINA).format(Date(it)) } ?: ""

    fun format(millis: Long?, pattern: String) = formatDate(millis, pattern)
}
