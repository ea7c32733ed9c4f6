/*
 * Lets the user choose between ChooseCarTypeActivity and CompanyRegisterActivity, forwarding the
 * same RegisterBody under "data" with request code 0. When either returns RESULT_OK, this screen
 * also finishes with RESULT_OK, passing success back down the chain.
 */
package com.school.run.ui.user.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import kotlinx.android.synthetic.main.activity_register_car_type.*
import org.jetbrains.anko.startActivityForResult

class RegisterCarTypeActivity : TitleActivity() {
    private val registerBody by lazy { intent.getSerializableExtra("data") as RegisterBody }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_car_type)
        setTitle("车型选择")
        tv_personal.setOnClickListener {
            startActivityForResult<ChooseCarTypeActivity>(0, "data" to registerBody)
        }
        tv_company.setOnClickListener {
            startActivityForResult<CompanyRegisterActivity>(0, "data" to registerBody)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both choices share request code 0, so either one returning RESULT_OK closes this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
