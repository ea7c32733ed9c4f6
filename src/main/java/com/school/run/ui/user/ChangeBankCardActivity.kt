/*
 * Lets a user replace the bank card tied to their account. On open it fetches wallet data to fill
 * in and lock the holder name and ID number. Submitting runs in a fixed order: local field checks,
 * then the photo upload, then the SMS code check, then the bind request. Each network step has its
 * own nested subscriber, which holds the activity and calls back into its fields and methods. A
 * successful bind stores the card fields in MMKV and finishes with RESULT_OK.
 */
package com.school.run.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.widget.Toast
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showDialog
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.isPhone
import cn.kt.baselib.utils.optString
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.utils.toRequestBody
import com.school.run.utils.toRequestBodyRaw
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import java.io.File
import kotlinx.android.synthetic.main.activity_change_bank_card.*
import org.jetbrains.anko.startActivityForResult

class ChangeBankCardActivity : TitleActivity() {
    /**
     * Read lazily from MMKV under "userId" and sent both to the wallet request and as driverId in
     * the bind map.
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }

    /**
     * Local path of the chosen card photo, set in onActivityResult. While it stays empty,
     * validateAndSubmit refuses to submit.
     */
    private var bankCardImg = ""

    /**
     * Server id of the uploaded photo, written inside the upload chain before the code check.
     * VerifyCodeSubscriber later reads it as bankFront.
     */
    private var bankCardUrl = ""

    /**
     * Runs 60,000 ms with a 1,000 ms interval, so the button counts down roughly from 59 to 0
     * before re-enabling.
     */
    private val countDownTimer = SmsCountDownTimer(this, 1000L * 60, 1000)


    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_bank_card)
        setTitle("更换银行卡")

        tv_next.setOnClickListener { validateAndSubmit() }

        tv_get_code.setOnClickListener {
            sendSms()
        }

        iv_driver_card.setOnClickListener {
            // Request code 10 is the one onActivityResult matches to read the selected photo path.
            startActivityForResult<SelectPhotoDialog>(10)
        }

        // Starts the prefill as soon as the layout is ready, so the name and ID fields may lock a
        // moment after the screen appears.
        loadWalletHome()
    }

    private fun loadWalletHome() {
        // Shows the progress dialog before the request starts. The result goes to
        // OwnerInfoSubscriber with toasts turned on.
        showDialog()
        val param = mapOf("id" to userId)
        ApiClient.instance.service.post("api/freight/open/driver/walletHome", param.toRequestBody())
                .defaultScheduler()
                .subscribe(OwnerInfoSubscriber(true, this, this, this))
    }

    /**
     * Handles the wallet response. Each decoded field is written into its input, and the input is
     * disabled so identity already on file can't be edited. A missing or empty field leaves its
     * input editable.
     */
    private class OwnerInfoSubscriber(
            private val shouldShow: Boolean,
            callback: ActivityCallback,
            private val activity: ChangeBankCardActivity,
            view: ActivityCallback
    ) : RespSubscriber<JsonObject?>(view) {

        override fun showToast(): Boolean = this.shouldShow

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }

        override fun onSuccess(resp: JsonObject?, msg: String?) {

            resp?.let {
                // Name and ID number arrive Base64-encoded
                val ownerName = it.optString("ownerName")
                if (!ownerName.isNullOrEmpty()) {
                    // NO_WRAP matches the encoding validateAndSubmit uses for these same fields.
                    val decodeName = Base64.decode(ownerName.toByteArray(), Base64.NO_WRAP)

                    activity.et_name.setText(String(decodeName))
                    activity.et_name.isEnabled = false
                }

                val idCard = it.optString("idCard")
                if (!idCard.isNullOrEmpty()) {
                    val decodeIdCard = Base64.decode(idCard.toByteArray(), Base64.NO_WRAP)

                    activity.et_id_card.setText(String(decodeIdCard))
                    activity.et_id_card.isEnabled = false
                }
            }
        }

    }

    /**
     * Checks run in a fixed order. The first failure shows a toast and returns, so at most one
     * message appears per tap. Nothing is encoded or sent until every check passes.
     */
    private fun validateAndSubmit() {
        val name = et_name.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "持卡人姓名不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        val idCard = et_id_card.text.toString().trim()
        if (idCard.isEmpty()) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        // Only the length is checked. For example, 15 or 18 characters pass and 17 fails, whatever
        // the characters are.
        if (idCard.length != 15 && idCard.length != 18) {
            Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show()
            return
        }

        val bankCard = et_bank_card.text.toString().trim()
        if (bankCard.isEmpty()) {
            Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        // Only a lower bound applies: 16 or more characters pass, and digits aren't enforced.
        if (bankCard.length < 16) {
            Toast.makeText(this, "请输入正确银行卡号", Toast.LENGTH_SHORT).show()
            return
        }

        val bankName = et_bank_name.text.toString().trim()
        if (bankName.isEmpty()) {
            Toast.makeText(this, "银行名称不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        val bankOpen = et_bank_open.text.toString().trim()
        if (bankOpen.isEmpty()) {
            Toast.makeText(this, "开户行不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        val bankPhone = et_bank_phone.text.toString().trim()
        if (bankPhone.isEmpty()) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        val bankCode = et_bank_code.text.toString().trim()
        if (bankCode.isEmpty()) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        // This is the last check, so the photo prompt appears only once every text field is valid.
        if (bankCardImg.isEmpty()) {
            Toast.makeText(this, "请上传银行卡照片", Toast.LENGTH_SHORT).show()
            return
        }

        // Card number, ID number and name are sent Base64-encoded. Bank name, branch and phone go
        // as plain text.
        val bankCardB64 = Base64.encodeToString(bankCard.toByteArray(), Base64.NO_WRAP)

        val idCardB64 = Base64.encodeToString(idCard.toByteArray(), Base64.NO_WRAP)

        val nameB64 = Base64.encodeToString(name.toByteArray(), Base64.NO_WRAP)

        showDialog()

        // Upload the card photo, then check the SMS code before binding
        Flowable.just(bankCardImg).ioScheduler()
                .flatMap { ApiClient.instance.upload(this, File(it), "LOCAL", "driver", "driver") }
                .flatMap {
                    // Stored here as a side effect so the field is set before VerifyCodeSubscriber
                    // builds the bind map. Then the same phone and code are posted with the same
                    // type that sendSms used.
                    bankCardUrl = it.optString("id")
                    ApiClient.instance.service
                            .post("api/freight/open/driver/noToken/driverRegister",
                                    mapOf("mobile" to bankPhone, "code" to bankCode, "type" to "TI_SMS_CODE").toRequestBodyRaw())
                            .ioScheduler()
                }.defaultScheduler()
                .subscribe(
                        VerifyCodeSubscriber(true, this, this, this, bankName,
                                bankCardB64, bankOpen, bankPhone, idCardB64, nameB64)
                )
    }


    /**
     * Carries the already encoded card, ID and name values along with the plain ones. This lets
     * the bind map be built only after the SMS code is accepted.
     */
    private class VerifyCodeSubscriber(private val shouldShow: Boolean,
                                       callback: ActivityCallback,
                                       private val activity: ChangeBankCardActivity,
                                       view: ActivityCallback,
                                       private val bankName: String,
                                       private val bankCard: String,
                                       private val bankOpen: String,
                                       private val bankPhone: String,
                                       private val idCard: String,
                                       private val name: String
    ) : RespSubscriber<Any?>(view) {

        override fun showToast(): Boolean = this.shouldShow

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }

        override fun onSuccess(resp: Any?, msg: String?) {

            // A true response starts the bind request. Any other Boolean shows the wrong-code
            // toast, and the photo stays uploaded.
            if (resp as Boolean) {
                // The keys are the field names bindBank expects. cardNo, idCard and ownerName hold
                // the Base64 forms.
                val map = mapOf(
                        "driverId" to activity.userId,
                        "bankName" to bankName,
                        "cardNo" to bankCard,
                        "bankFront" to activity.bankCardUrl,
                        "bankNameAddress" to bankOpen,
                        "mobile" to bankPhone,
                        "idCard" to idCard,
                        "ownerName" to name
                )

                activity.requestBindBank(map)
            } else {
                Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * The same map goes to BindBankSubscriber so it can cache the fields once the server accepts
     * them.
     */
    private fun requestBindBank(map: Map<String, String>) {
        ApiClient.instance.service.post("api/freight/open/driver/bindBank", map.toRequestBody())
                .defaultScheduler()
                .subscribe(BindBankSubscriber(true, this, this, this, map))
    }

    private class BindBankSubscriber(private val shouldShow: Boolean,
                                     callback: ActivityCallback,
                                     private val activity: ChangeBankCardActivity,
                                     view: ActivityCallback,
                                     private val map: Map<String, String>
    ) : RespSubscriber<Any?>(view) {

        override fun showToast(): Boolean = this.shouldShow

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }

        override fun onSuccess(resp: Any?, msg: String?) {

            // The cached bankCard and bankCardUserName values are the Base64 strings from the map,
            // not the text the user typed.
            MMKV.defaultMMKV().encode("bankCard", map["cardNo"])
            MMKV.defaultMMKV().encode("bankName", map["bankName"])
            MMKV.defaultMMKV().encode("bankCardUserName", map["ownerName"])
            // Tells the caller the card changed before closing this screen.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }

    }

    /**
     * Checks that the phone is present and passes isPhone before sending. The request uses type
     * TI_SMS_CODE, which the verify step repeats so the code matches.
     */
    private fun sendSms() {
        val phone = et_bank_phone.text.toString().trim()

        if (phone.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_phone_empty), Toast.LENGTH_SHORT).show()
            return
        }

        if (!phone.isPhone()) {
            Toast.makeText(this, getString(R.string.error_phone_format), Toast.LENGTH_SHORT).show()
            return
        }

        showDialog()
        val param = mapOf("mobile" to phone, "type" to "TI_SMS_CODE")
        ApiClient.instance.service.post("api/msg/verification/send", param.toRequestBody())
                .defaultScheduler()
                .subscribe(SendSmsSubscriber(true, this, this, this))
    }

    private class SendSmsSubscriber(
            private val shouldShow: Boolean,
            callback: ActivityCallback,
            private val activity: ChangeBankCardActivity,
            view: ActivityCallback
    ) : RespSubscriber<Any?>(view) {

        override fun showToast(): Boolean = this.shouldShow

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }

        override fun onSuccess(resp: Any?, msg: String?) {
            // Only a true response starts the countdown. Other results leave the button enabled so
            // the user can try again.
            if (resp as Boolean) {
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show()
                // Disabled here and re-enabled only in SmsCountDownTimer.onFinish, which blocks
                // repeat sends during the 60 seconds.
                activity.tv_get_code.isEnabled = false
                activity.countDownTimer.start()
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // Request code 0 finishes with RESULT_OK. Request code 10 with data carries the chosen
            // photo path.
            if (requestCode == 0) {
                this.setResult(RESULT_OK)
                finish()
            } else if (requestCode == 10 && data != null) {
                val filePath = data.getStringExtra(SelectPhotoDialog.PATH)

                iv_driver_card.setImageURI("file://$filePath")

                // Setting this clears the photo check in validateAndSubmit.
                this.bankCardImg = filePath
            }
        }
    }

    override fun onDestroy() {
        // Cancels the countdown so no tick or finish callback touches this activity's views after
        // it is destroyed.
        countDownTimer.cancel()
        super.onDestroy()
    }

    private class SmsCountDownTimer(private val activity: ChangeBankCardActivity, millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            activity.tv_get_code.text = "重新获取"
            activity.tv_get_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so 59,400 ms shows "59" and 900 ms shows "0".
            activity.tv_get_code.text = String.format("%s", millisUntilFinished / 1000)
        }

    }
}
