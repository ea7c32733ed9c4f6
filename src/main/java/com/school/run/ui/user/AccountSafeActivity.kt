package com.school.run.ui.user

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_account_safe.*
import org.jetbrains.anko.startActivity

/** The driver's account: profile, bound phone, bank card, trade and login passwords. */
class AccountSafeActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_safe)
        setTitle("账户与安全")
        tv_user_info.setOnClickListener { startActivity<UserInfoActivity>() }
        tv_phone.setOnClickListener { startActivity<MyPhoneActivity>() }
        tv_bank_card.setOnClickListener {
            // a bound card is shown; without one the binding starts with the owner's ID check
            if (MMKV.defaultMMKV().decodeString("bankCard").isNullOrEmpty()) startActivity<BindBankCardValidActivity>()
            else startActivity<MyBankCardActivity>()
        }
        tv_trade_pwd.setOnClickListener { startActivity<ValidPhoneActivity>("type" to 1) }
        tv_login_pwd.setOnClickListener { startActivity<ForgetPwdPhoneActivity>("type" to 0) }
    }
}
