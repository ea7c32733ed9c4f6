package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.getString
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.isPhoneNumber
import cn.kt.baselib.utils.observeOnMain
import com.school.run.models.RegisterBody
import com.school.run.proto.ApiClient
import com.school.run.proto.ViewSubscriber
import com.school.run.utils.IdCardChecker
import io.reactivex.Flowable
import java.io.File

/**
 * A step of the registration: it fills in the form handed to it under "data" and starts the next
 * step for request 100; when the last step is done, every step closes with RESULT_OK.
 */
abstract class RegisterStepActivity : TitleActivity() {

    protected val registerBody by lazy { intent.getSerializableExtra("data") as RegisterBody }

    /** Shows [error] and answers false, or answers true when there is none. */
    protected fun passes(error: String?): Boolean {
        if (error != null) Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        return error == null
    }

    /** What is wrong with the driver's name and ID number, or null. */
    protected fun identityError(name: String, idCard: String): String? = when {
        name.isEmpty() -> "姓名不能为空"
        idCard.isEmpty() -> "请输入身份证号"
        else -> IdCardChecker.check(idCard).takeIf { it.isNotEmpty() }
    }

    /** What is wrong with the emergency contact, or null. */
    protected fun contactError(contact: String, phone: String): String? = when {
        contact.isEmpty() -> "紧急联系人不能为空"
        !isPhoneNumber(phone) -> "请输入正确的紧急联系人电话"
        else -> null
    }

    /**
     * Uploads the photos one after another, then hands [next] their file ids in the same order;
     * says so when one fails.
     */
    protected fun uploadPhotos(vararg paths: String, next: (List<String>) -> Unit) {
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
                        Toast.makeText(this@RegisterStepActivity, "文件上传失败", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
