/*
 * Returns the value saved under "userModule" in MMKV's default instance, or null.
 */
package com.school.run.ui.replace_car.list

import com.tencent.mmkv.MMKV

internal object UserModuleGetter : () -> String? {
    override fun invoke(): String? {
        return MMKV.defaultMMKV().decodeString("userModule")
    }
}
