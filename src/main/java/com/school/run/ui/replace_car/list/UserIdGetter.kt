/*
 * Returns the id saved under "userId" in MMKV's default instance, or null.
 */
package com.school.run.ui.replace_car.list

import com.tencent.mmkv.MMKV

internal object UserIdGetter : () -> String? {
    override fun invoke(): String? {
        return MMKV.defaultMMKV().decodeString("userId")
    }
}
