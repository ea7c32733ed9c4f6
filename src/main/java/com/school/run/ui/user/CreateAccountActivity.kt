/*
 * Reuses the forgotten-password form (phone, code, password), but it does not reset the password.
 * It checks the code, then carries phone, area code, code and password in a RegisterBody to
 * ChooseAccountTypeActivity.
 */
package com.school.run.ui.user

import android.os.Bundle
import com.school.run.models.RegisterBody
import org.jetbrains.anko.startActivityForResult

/** The first registration step: the phone, proved by a code, and the login password. */
class CreateAccountActivity : ForgetPwdPhoneActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("注册")
    }

    override fun submit(phone: String, code: String) {
        // An invalid password stops the step before the code is checked.
        val pwd = password() ?: return
        checkCode(phone, code) {
            val body = RegisterBody(phone).apply {
                areaNo = areaCode
                this.code = code
                driverPwd = pwd
            }
            startActivityForResult<ChooseAccountTypeActivity>(0, "data" to body)
        }
    }
}
