/*
 * Returns the user id stored under key userId in the default MMKV instance, reading it again on
 * every call.
 */
package com.school.run.ui.replace_car.dialog

import com.tencent.mmkv.MMKV

internal object UserIdSupplier : () -> String? {

    private fun readUserId() = MMKV.defaultMMKV().decodeString("userId")
    override fun invoke(): String? {
        return readUserId()
    }

}
