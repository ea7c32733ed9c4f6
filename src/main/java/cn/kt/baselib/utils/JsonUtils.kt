/*
 * Wraps the JsonObject extensions for Java callers. Missing members give "", 0.0, 0 or an empty
 * array, while getJsonObject returns null.
 */
package cn.kt.baselib.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object JsonUtils {
    fun getString(json: JsonObject, key: String) = json.optString(key)

    fun getDouble(json: JsonObject, key: String) = json.getDouble(key)

    fun getInt(json: JsonObject?, key: String) = json?.optInt(key) ?: 0

    fun getJsonObject(json: JsonObject, key: String): JsonObject? = json.get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    fun getJsonArray(json: JsonObject?, key: String) = json?.optJsonArray(key) ?: JsonArray()
}
