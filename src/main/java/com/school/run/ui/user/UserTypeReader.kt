/*
 * Reads the "userType" string from the default MMKV store, either directly or by calling the
 * object as a function.
 */
package com.school.run.ui.user

import com.tencent.mmkv.MMKV

object UserTypeReader : () -> String? {
    override fun invoke(): String? {
        return readUserType()
    }

    fun readUserType(): String? {
        return MMKV.defaultMMKV().decodeString("userType")
    }
}
