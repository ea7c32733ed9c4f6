/*
 * Returns the user id saved in default MMKV, or null if absent.
 */
package com.school.run.ui.user

import com.tencent.mmkv.MMKV

internal object UserIdProvider : () -> String? {
    override fun invoke(): String? {
        val kv = MMKV.defaultMMKV()
        return kv.decodeString("userId")
    }
}
