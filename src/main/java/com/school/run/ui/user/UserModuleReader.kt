/*
 * Reads the "userModule" string from the default MMKV store, either directly or by calling the
 * object as a function.
 */
package com.school.run.ui.user

import com.tencent.mmkv.MMKV

object UserModuleReader : () -> String? {
    override fun invoke(): String? {
        return readUserModule()
    }

    fun readUserModule(): String? {
        return MMKV.defaultMMKV().decodeString("userModule")
    }
}
