/*
 * Returns the stored userId from default MMKV, usable as lazy initializer.
 */
package com.school.run.ui.user

import com.tencent.mmkv.MMKV

object UserIdReader : () -> String? {
    override fun invoke(): String? = readUserId()

    fun readUserId(): String? = MMKV.defaultMMKV().decodeString("userId")
}
