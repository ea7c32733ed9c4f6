package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.logistics.hs.R
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_change_phone.*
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
        areaCode = MMKV.defaultMMKV().decodeString("userPhoneCode", "86")
        tv_prefix.text = getString(R.string.str_country_code, areaCode)
        tv_prefix.isEnabled = false
        et_phone.setText(MMKV.defaultMMKV().decodeString("userPhone"))
        et_phone.isEnabled = false
    }

    override fun submit(phone: String, code: String) {
        checkCode(phone, code) {
            if (type == 2) startActivityForResult<ChangeBankCardActivity>(0)
            else startActivityForResult<ResetTradePwdActivity>(0, "code" to code)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
