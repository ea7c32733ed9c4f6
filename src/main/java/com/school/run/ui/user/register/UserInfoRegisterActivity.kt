package com.school.run.ui.user.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.SelectPhotoDialog
import com.logistics.hs.R
import com.school.run.ui.user.RegisterStepActivity
import kotlinx.android.synthetic.main.activity_register_user_info.*
import org.jetbrains.anko.startActivityForResult

/** The driver's identity (with both sides of the ID card) and an emergency contact; the licence is next. */
class UserInfoRegisterActivity : RegisterStepActivity() {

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
        if (!passes(identityError(name, idCard) ?: contactError(contact, phone) ?: when {
                    registerBody.idCardFront.isEmpty() -> "请上传身份证人像面"
                    registerBody.idCardBack.isEmpty() -> "请上传身份证国徽面"
                    else -> null
                })) return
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
        val path = data?.getStringExtra(SelectPhotoDialog.PATH)
        if (resultCode != Activity.RESULT_OK || path == null) return
        if (requestCode == 14) {
            registerBody.idCardFront = path
            iv_idcard_front.setImageURI("file://$path")
        } else if (requestCode == 15) {
            registerBody.idCardBack = path
            iv_idcard_back.setImageURI("file://$path")
        }
    }
}
