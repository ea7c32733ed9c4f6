package com.school.run.ui.user.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import kotlinx.android.synthetic.main.activity_register_company.*
import org.jetbrains.anko.startActivityForResult

/** A driver of a company names the company; the car type comes next. */
class CompanyRegisterActivity : TitleActivity() {

    private val registerBody by lazy { intent.getSerializableExtra("data") as RegisterBody }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_company)
        setTitle("公司信息")
        tv_next.setOnClickListener {
            val name = et_company_name.text.toString().trim()
            val addr = et_company_addr.text.toString().trim()
            if (name.isEmpty() || addr.isEmpty()) {
                Toast.makeText(this, "请填写公司名称和地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            registerBody.companyName = name
            registerBody.company = name
            registerBody.companyAddr = addr
            startActivityForResult<ChooseCarTypeActivity>(100, "data" to registerBody)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
