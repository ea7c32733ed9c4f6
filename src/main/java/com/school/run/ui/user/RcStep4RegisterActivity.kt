package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.getString
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.isPhoneNumber
import cn.kt.baselib.utils.observeOnMain
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import com.school.run.proto.ApiClient
import com.school.run.proto.ViewSubscriber
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_register_contact.*
import org.jetbrains.anko.startActivityForResult
import java.io.File

/**
 * Uploads the photos one after another, then hands [next] their file ids in the same order; says
 * so when one fails.
 */
internal fun TitleActivity.uploadPhotos(vararg paths: String, next: (List<String>) -> Unit) {
    showLoading()
    Flowable.fromArray(*paths)
            .concatMap { ApiClient.uploadFiles(this, File(it), "LOCAL", "driver", "driver") }
            .map { it.getString("id") }
            .toList()
            .toFlowable()
            .ioScheduler()
            .observeOnMain()
            .subscribe(object : ViewSubscriber<List<String>>(this) {
                override fun onNext(ids: List<String>) {
                    super.onNext(ids)
                    next(ids)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    Toast.makeText(this@uploadPhotos, "文件上传失败", Toast.LENGTH_SHORT).show()
                }
            })
}

/**
 * After the identity steps: an emergency contact. The ID photos go up to the server here, and the
 * face photo is next.
 */
class RcStep4RegisterActivity : TitleActivity() {

    private val registerBody by lazy { intent.getSerializableExtra("data") as RegisterBody }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_contact)
        setTitle("紧急联系人")
        tv_next.setOnClickListener { next() }
    }

    private fun next() {
        val contact = et_contact.text.toString().trim()
        val phone = et_contact_phone.text.toString().trim()
        if (contact.isEmpty()) {
            Toast.makeText(this, "紧急联系人不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (!isPhoneNumber(phone)) {
            Toast.makeText(this, "请输入正确的紧急联系人电话", Toast.LENGTH_SHORT).show()
            return
        }
        registerBody.emergencyContact = contact
        registerBody.emergencyContactPhone = phone
        uploadPhotos(registerBody.idCardFront, registerBody.idCardBack, registerBody.drivingCertificateImg) { ids ->
            registerBody.idCardFront = ids[0]
            registerBody.idCardBack = ids[1]
            registerBody.drivingCertificateImg = ids[2]
            startActivityForResult<FaceRegisterActivity>(100, "data" to registerBody)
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
