/*
 * Requires a non-empty company name, stores it in the registration form and starts the car type
 * step for request 100. When that step succeeds, the parent class closes this one.
 */
package com.school.run.ui.user.register

import android.os.Bundle
import com.logistics.hs.R
import com.school.run.ui.user.RegisterStepActivity
import kotlinx.android.synthetic.main.activity_register_company.*
import org.jetbrains.anko.startActivityForResult

/** A driver of a company names the company; the car type comes next. */
class CompanyRegisterActivity : RegisterStepActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_company)
        setTitle("公司信息")
        tv_next.setOnClickListener {
            val name = et_company_name.text.toString().trim()
            // return@setOnClickListener leaves only the click handler, not onCreate.
            if (!passes(if (name.isEmpty()) "请填写公司名称" else null)) return@setOnClickListener
            registerBody.company = name
            startActivityForResult<ChooseCarTypeActivity>(100, "data" to registerBody)
        }
    }
}
