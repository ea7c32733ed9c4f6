package cn.kt.baselib.utils

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Money with two decimals ("12.50"); null is 0. */
fun formatMoney(money: Number?): String = DecimalFormat("0.00").format(money ?: 0)

fun Double?.formatMoney() = formatMoney(this)
fun Double?.toMoneyText() = formatMoney(this)
fun Double?.asWanYuan() = formatMoney(this)
fun Double.toMoneyStr() = formatMoney(this)
fun Double.format() = formatMoney(this)
fun formatDecimal(money: Double?) = formatMoney(money)

/** A number after [pattern] (by default at most two decimals, "12.5"); null is 0. */
fun formatNumber(number: Number?, pattern: String = "#.##"): String = DecimalFormat(pattern).format(number ?: 0)

fun Double?.formatNumber() = formatNumber(this)

/** The number without exponent or trailing zeros ("1.0E7" is "10000000"). */
fun Double.toPlainString(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

/** A phone number with its middle four digits hidden ("138****8000"). */
fun String?.hidePhone(): String =
    if (this != null && length >= 11) replaceRange(3, 7, "****") else this ?: ""

fun formatPhone(phone: String?) = phone.hidePhone()

/** A name showing only its first character ("张**"). */
fun String.maskName(): String = if (isEmpty()) this else take(1) + "*".repeat(length - 1)

/** A card number showing only its last four digits. */
fun String.maskCardNo(): String = "**** **** **** " + takeLast(4)

private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"

/** These milliseconds as "yyyy-MM-dd HH:mm:ss". */
fun Long.toDateTime(): String = SimpleDateFormat(DATE_TIME, Locale.CHINA).format(Date(this))

fun Long.getMillis2StringDefault() = toDateTime()

/** A "yyyy-MM-dd HH:mm:ss" time shown to the minute; other text stays as it is. */
fun String?.formatTime(): String =
    DateUtils.parseDate(this, DATE_TIME)?.let { DateUtils.formatDate(it, "yyyy-MM-dd HH:mm") } ?: this ?: ""
