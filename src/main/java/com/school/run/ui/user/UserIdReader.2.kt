package com.school.run.ui.user

import com.tencent.mmkv.MMKV

object UserIdReader : () -> String? {
    override fun invoke(): String? {
        return readUserId()
    }

    /**
     * Null when nothing is stored under this key; read afresh each call.
     */
    fun readUserId(): String? {
        return MMKV.defaultMMKV().decodeString("userId")
    }
}
