/*
 * Holds the bank-card form and its state: the chosen photo path, the uploaded photo id and the
 * binding type. The code button checks the phone and asks for an SMS, while the next button is
 * handled by a SubmitClickListener that reads this activity. Results return here: code 10 brings
 * the picked photo, and code 0 the finished trade-password step, which closes this screen with
 * RESULT_OK. The countdown timer is cancelled in onDestroy, so its ticks do not reach the views
 * afterwards.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.isPhone
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_change_bank_card.*
import org.jetbrains.anko.startActivityForResult

/**
 * The card form of the first binding, for the owner checked just before ("name", "idCard"); the
 * trade password is set next.
 */
class BindBankCardActivity : TitleActivity() {

    /**
     * Local path of the picked card photo; it stays empty until a photo is chosen.
     */
    var bankCardImg = ""
    /**
     * BankCardImageMapper fills this with the uploaded file id, and BankCardSubscriber sends it on
     * as "bankFront".
     */
    var bankCardUrl = ""
    /**
     * Binding type from the intent, 0 when absent; it is passed through to the trade password
     * screen.
     */
    val type by lazy { intent.getIntExtra("type", 0) }

    /**
     * Counts 60 s in 1 s steps. The button shows whole seconds left, so 45 500 ms remaining shows
     * 45. At the end it shows 重新获取 and is enabled again.
     */
    val countDownTimer = object : CountDownTimer(60 * 1000L, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_get_code.text = (millisUntilFinished / 1000).toString()
        }

        override fun onFinish() {
            tv_get_code.text = "重新获取"
            tv_get_code.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_bank_card)
        setTitle(getString(R.string.str_user_bind_bank_card))
        et_name.setText(intent.getStringExtra("name"))
        et_id_card.setText(intent.getStringExtra("idCard"))
        iv_driver_card.setOnClickListener { startActivityForResult<SelectPhotoDialog>(10) }
        tv_get_code.setOnClickListener { sendSms() }
        tv_next.setOnClickListener(SubmitClickListener(this))
    }

    private fun sendSms() {
        val phone = et_bank_phone.text.toString().trim()
        if (!phone.isPhone()) {
            // An empty phone and a badly formed one get different messages.
            Toast.makeText(this, getString(if (phone.isEmpty()) R.string.error_phone_empty else R.string.error_phone_format), Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        ApiClient.instance.service.post("api/msg/verification/send", mapOf("mobile" to phone, "type" to "TI_SMS_CODE").toRequestBody())
                .applySchedulers()
                .subscribe(SendCodeSubscriber(true, this, this, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, a cancel included, is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 10 && data != null) {
            bankCardImg = data.getStringExtra(SelectPhotoDialog.PATH)
            iv_driver_card.setImageURI("file://$bankCardImg")
        } else if (requestCode == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }
}
