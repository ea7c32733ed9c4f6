package com.school.run.ui.user

import android.os.Bundle
import org.jetbrains.anko.startActivityForResult

/**
 * Proves the driver holds the bound phone before a sensitive change: "type" 2 changes the bank
 * card, any other type sets a new trade password.
 */
class ValidPhoneActivity : ChangePhoneActivity() {

    private val type by lazy { intent.getIntExtra("type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("验证手机号")
    }

    override fun submit(phone: String, code: String) {
        checkCode(phone, code) {
            if (type == 2) startActivityForResult<ChangeBankCardActivity>(0)
            else startActivityForResult<ResetTradePwdActivity>(0, "code" to code, "type" to type)
        }
    }
}
