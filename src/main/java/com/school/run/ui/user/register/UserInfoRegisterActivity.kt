package com.school.run.ui.user.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.isPhoneNumber
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import com.school.run.ui.user.uploadPhotos
import com.school.run.utils.IdCardChecker
import kotlinx.android.synthetic.main.activity_register_user_info.*
import org.jetbrains.anko.startActivityForResult

/** The driver's identity (with both sides of the ID card) and an emergency contact; the licence is next. */
class UserInfoRegisterActivity : TitleActivity() {

    private val registerBody by lazy { intent.getSerializableExtra("data") as RegisterBody }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user_info)
        setTitle("个人信息")
        iv_idcard_front.setOnClickListener { startActivityForResult<SelectPhotoDialog>(14) }
        iv_idcard_back.setOnClickListener { startActivityForResult<SelectPhotoDialog>(15) }
        tv_next.setOnClickListener { next() }
    }

    private fun next() {
        val name = et_name.text.toString().trim()
        val idCard = et_id_card.text.toString().trim().toUpperCase()
        val contact = et_contact.text.toString().trim()
        val phone = et_contact_phone.text.toString().trim()
        val error = when {
            name.isEmpty() -> "姓名不能为空"
            IdCardChecker.check(idCard).isNotEmpty() -> IdCardChecker.check(idCard)
            contact.isEmpty() -> "紧急联系人不能为空"
            !isPhoneNumber(phone) -> "请输入正确的紧急联系人电话"
            registerBody.idCardFront.isEmpty() -> "请上传身份证人像面"
            registerBody.idCardBack.isEmpty() -> "请上传身份证国徽面"
            else -> null
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }
        registerBody.driverName = name
        registerBody.idCard = idCard
        registerBody.emergencyContact = contact
        registerBody.emergencyContactPhone = phone
        uploadPhotos(registerBody.idCardFront, registerBody.idCardBack) { ids ->
            registerBody.idCardFront = ids[0]
            registerBody.idCardBack = ids[1]
            startActivityForResult<DriverCarInfoRegisterActivity>(100, "data" to registerBody)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        val path = data?.getStringExtra(SelectPhotoDialog.PATH)
        when {
            requestCode == 14 && path != null -> {
                registerBody.idCardFront = path
                iv_idcard_front.setImageURI("file://$path")
            }
            requestCode == 15 && path != null -> {
                registerBody.idCardBack = path
                iv_idcard_back.setImageURI("file://$path")
            }
            requestCode == 100 -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
