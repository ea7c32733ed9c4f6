package cn.kt.baselib.utils

import android.util.Base64
import android.util.Log
import java.security.MessageDigest

private const val TAG = "baselib"

fun log(msg: String) {
    Log.d(TAG, msg)
}

fun log(tag: Any, msg: String) {
    Log.d(tag.javaClass.simpleName, msg)
}

/** Logs a request's parameters ([params]) with [msg]. */
fun logRequest(params: Map<String, Any?>?, msg: String) {
    Log.d(TAG, "$msg $params")
}

/** The MD5 digest of [text] (UTF-8), as 32 lower-case hex digits: request signs and passwords. */
fun digest(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

fun String.encodeBase64(): String = Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

/** A mainland mobile number: 11 digits starting with 1. */
fun isPhoneNumber(phone: String): Boolean = phone.matches(Regex("1\\d{10}"))

fun String.isPhone() = isPhoneNumber(this)
