/*
 * Collects a card holder's name, ID number and two cropped ID-card photos, then validates them
 * when next is tapped, uploads both photos in sequence and posts the returned file ids with the
 * Base64-encoded name and ID number. Photos arrive through a two-step result chain: picking a
 * photo launches a cropper, and the cropped file path is stored in frontPath or backPath.
 * Submission needs both paths to be set, so the photo flow must finish before the upload chain can
 * run. Once the server accepts, the next screen is started for result, and its OK result closes
 * this screen with OK too.
 */
package com.school.run.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.utils.ImageCompressor
import cn.kt.baselib.utils.getString
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.mainUi
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.utils.IdCardChecker
import com.school.run.utils.toRequestBodyRaw
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_bind_bank_card_valid.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.io.File

class BindBankCardValidActivity : TitleActivity() {

    /**
     * Read once from the launching intent, 0 if absent, and only forwarded to the next screen.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Cropped file paths; an empty path means no photo yet, which blocks submission.
     */
    private var frontPath = ""
    private var backPath = ""

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bank_card_valid)
        setTitle(getString(R.string.str_user_bind_bank_card))
        // Request codes 14 and 15 tell onActivityResult which side of the card the picked photo
        // belongs to.
        iv_idcard_front.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(14)
        }
        iv_idcard_back.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(15)
        }
        tv_next.setOnClickListener {
            val name = et_name.text.toString().trim()
            if (name.isEmpty()) {
                toast("持卡人姓名不能为空")
                return@setOnClickListener
            }
            val idCard = et_id_card.text.toString().trim()
            if (idCard.isEmpty()) {
                toast("身份证号不能为空")
                return@setOnClickListener
            }
            // A length check before IdCardChecker runs; a 17-character input stops here.
            if (idCard.length != 15 && idCard.length != 18) {
                toast("身份证格式不正确")
                return@setOnClickListener
            }
            // IdCardChecker returns an empty string for a valid number, otherwise the message to
            // show.
            val result: String = IdCardChecker.check(idCard)
            if (result.isNotEmpty()) {
                toast(result)
                return@setOnClickListener
            }
            if (frontPath.isEmpty()) {
                toast("请上传身份证正面照")
                return@setOnClickListener
            }
            if (backPath.isEmpty()) {
                toast("请上传身份证反面照")
                return@setOnClickListener
            }
            var frontId = ""
            var backId = ""
            // Not cancelable, so the user cannot tap next again while the uploads and the
            // submission run.
            showLoading(cancelable = false)
            // Upload the front photo, then the compressed back photo, then submit the card owner's data
            Flowable.just(frontPath)
                    .ioScheduler()
                    .flatMap {
                        // Each flatMap starts only after the previous request emits, so frontId is
                        // set before backId and both are set before the submit.
                        ApiClient.uploadFiles(this@BindBankCardValidActivity, File(it), "LOCAL", "driver", "driver")
                    }
                    .flatMap {
                        // The upload response's "id" field identifies the stored file; the submit
                        // sends ids, not images.
                        frontId = it.getString("id")
                        val backFile = ImageCompressor.compress(backPath)
                        ApiClient.uploadFiles(this@BindBankCardValidActivity, backFile, "LOCAL", "driver", "driver")
                    }
                    .flatMap {
                        backId = it.getString("id")
                        // NO_WRAP keeps the encoded value on one line with no trailing newline;
                        // toByteArray uses UTF-8.
                        val idCardB64 = Base64.encodeToString(idCard.toByteArray(), Base64.NO_WRAP)
                        val nameB64 = Base64.encodeToString(name.toByteArray(), Base64.NO_WRAP)
                        val params = mapOf(
                                "idCardFront" to frontId,
                                "idCardReverse" to backId,
                                "idCard" to idCardB64,
                                "ownerName" to nameB64
                        )
                        ApiClient.service.bindCardInfo("api/freight/open/driver/bindCardInfo",
                                params.toRequestBodyRaw()).ioScheduler()
                    }.mainUi()
                    .subscribe(object : RespSubscriber<JsonObject>(this) {
                        override fun onSuccess(resp: JsonObject?, msg: String?) {
                            // Request code 0 routes the next screen's result to the branch in
                            // onActivityResult that finishes this screen.
                            startActivityForResult<BindBankCardActivity>(0,
                                    "name" to name,
                                    "idCard" to idCard,
                                    "type" to type
                            )
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            // Code 80001 gets an extra message after the default error handling in
                            // super.onError.
                            if (code == 80001) {
                                toast("申请已提交，请勿重复提交！")
                            }
                        }

                        // Tells RespSubscriber to display messages itself.
                        override fun showToast(): Boolean = true
                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 14/15: photo picked for front/back, 1/2: cropped front/back, 0: bank card bound
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 14 && data != null) {
                // "mode" 0 and "size" 800 are passed as given to the cropper; its result comes
                // back under request code 1.
                startActivityForResult<CropImageActivity>(1,
                        "uri" to data.getStringExtra(SelectPhotoDialog.EXTRA_URI),
                        "mode" to 0,
                        "size" to 800)
            } else if (requestCode == 15 && data != null) {
                startActivityForResult<CropImageActivity>(2,
                        "uri" to data.getStringExtra(SelectPhotoDialog.EXTRA_URI),
                        "mode" to 0,
                        "size" to 800)
            } else if (requestCode == 1 && data != null) {
                val path = data.getStringExtra("data")
                iv_idcard_front.setImageURI("file://$path")
                frontPath = path
            } else if (requestCode == 2 && data != null) {
                val path = data.getStringExtra("data")
                iv_idcard_back.setImageURI("file://$path")
                backPath = path
            } else if (requestCode == 0) {
                // Reached only when the next screen reports OK, so the caller sees OK only after
                // the card is bound.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
