/*
 * Reads the "driverType" string from default MMKV storage, both when called directly and when
 * invoked.
 */
package com.school.run.ui.running_errand

import com.tencent.mmkv.MMKV

internal object  DriverTypeProvider : Function0<String?> {
    override fun invoke(): String? {
        return getDriverType();
    }

    fun getDriverType():String?{
        return MMKV.defaultMMKV().decodeString("driverType");
    }
}
