package com.school.run.ui.user

import com.tencent.mmkv.MMKV

/**
 * A function type so it can be passed straight to lazy(); each call reads MMKV again.
 */
internal object UserIdReader : () -> String? {
    override fun invoke(): String? = readUserId()

    private fun readUserId(): String? = MMKV.defaultMMKV().decodeString("userId")
}
