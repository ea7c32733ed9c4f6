package cn.kt.baselib.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The member [key] as text ("" when missing or null). */
fun JsonObject.optString(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

fun JsonObject.getString(key: String) = optString(key)
fun JsonObject.jsonString(key: String) = optString(key)

fun JsonObject.getDouble(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

fun JsonObject.optInt(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

/** The object member [key] (an empty one when missing). */
fun JsonObject.jsonObject(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

fun JsonObject.optJsonArray(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray
