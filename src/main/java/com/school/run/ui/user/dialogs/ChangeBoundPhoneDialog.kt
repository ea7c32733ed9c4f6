/*
 * Runs a dialog where the user replaces their bound phone number. They can pick a country code in
 * SelectCountryCodeActivity, request an SMS code, and then submit the new number with that code.
 * Both actions check the number against the selected areaCode first. A successful send disables
 * tv_get_code and starts the shared 60-second countdownTimer. A successful change saves the phone
 * and area code to MMKV, passes the result to the callback and closes the dialog.
 */
package com.school.run.ui.user.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.ui.user.SelectCountryCodeActivity
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.commonTransformer
import cn.kt.baselib.utils.isPhoneNumber
import kotlinx.android.synthetic.main.dialog_change_bound_phone.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor

class ChangeBoundPhoneDialog: BaseDialogFragment<String>() {
    /**
     * Read from MMKV on first access, which happens when changePhone builds its request, where it
     * is sent as driverId.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    /**
     * Starts at "86" and is replaced by the picker result. Both validations, both requests and
     * PhoneUpdateSubscriber read it.
     */
    private var areaCode = "86"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets a fixed 280×230 dp window, converted to pixels for the screen density by dip, and
        // centres it.
        dialog?.window?.setLayout(requireActivity().dip(280), requireActivity().dip(230))
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_change_bound_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_close.setOnClickListener { dismiss() }
        tv_prefix.setOnClickListener {
            // Request code 1 is the only one onActivityResult acts on.
            startActivityForResult(requireActivity().intentFor<SelectCountryCodeActivity>(), 1)
        }
        tv_get_code.setOnClickListener {
            sendSms()
        }
        tv_change_phone.setOnClickListener {
            changePhone()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker changes nothing, so the previous areaCode and its label stay.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            data?.let {
                areaCode = it.getStringExtra("code")
                tv_prefix.let { tv ->
                    tv.text = getString(R.string.str_country_code, areaCode)
                }
            }
        }
    }

    private fun sendSms() {
        val phone = et_phone.text.toString().trim()
        if (phone.isEmpty()) {
            Toast.makeText(requireActivity(), getString(R.string.error_phone_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // When areaCode equals the str_china_code resource, the number must pass isPhoneNumber.
        // Any other code only needs 8 or more characters, so "1234567" is rejected. changePhone
        // repeats this rule, so both copies must change together.
        if (areaCode == getString(R.string.str_china_code)) {
            if (!isPhoneNumber(phone)) {
                Toast.makeText(requireActivity(), getString(R.string.error_phone_format), Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            if (phone.length < 8) {
                Toast.makeText(requireActivity(), getString(R.string.error_phone_format), Toast.LENGTH_SHORT).show()
                return
            }
        }

        showLoading()

        // Sent as form parameters, using the areaCode selected at the moment of sending.
        val params = mapOf(
                "phone" to phone,
                "codeType" to "14",
                "areaNo" to areaCode
        )
        ApiClient.service.postParams("api/msg/verification/noToken/send", params)
                .commonTransformer()
                .subscribe(SendCodeSubscriber(true, this, this, this))
    }

    private fun changePhone() {
        val phone = et_phone.text.toString().trim()
        if (phone.isEmpty()) {
            Toast.makeText(requireActivity(), getString(R.string.error_phone_empty), Toast.LENGTH_SHORT).show()
            return
        }
        if (areaCode == getString(R.string.str_china_code)) {
            if (!isPhoneNumber(phone)) {
                Toast.makeText(requireActivity(), getString(R.string.error_phone_format), Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            if (phone.length < 8) {
                Toast.makeText(requireActivity(), getString(R.string.error_phone_format), Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Unlike the phone, the code is not trimmed. Only a minimum length of 6 is enforced, so
        // longer input passes.
        val code = et_code.text.toString()
        if (code.isEmpty()) {
            Toast.makeText(requireActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (code.length < 6) {
            Toast.makeText(requireActivity(), "请输入6位验证码", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        // Sent as a JSON body via toRequestBody, not as form parameters.
        val params = mapOf(
                "newPhone" to phone,
                "newAreaNo" to areaCode,
                "driverId" to userId,
                "code" to code
        )
        ApiClient.service.postBody("api/freight/open/driver/changePhone", params.toRequestBody())
                .commonTransformer()
                .subscribe(PhoneUpdateSubscriber(true, this, this, this, phone))
    }

    // Resend countdown: 60 seconds, ticking once per second
    private val countDownTimer = CodeCountDownTimer(60 * 1000, 1000)
    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops the timer so that its callbacks no longer write to tv_get_code once the dialog
            // is destroyed.
            countDownTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Declared inner so its callbacks can reach the dialog's tv_get_code view.
     */
    inner class CodeCountDownTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // After 60 seconds the button shows a retry label and can be pressed again.
            tv_get_code.text = "重新获取"
            tv_get_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 42700 ms remaining shows "42".
            val number = millisUntilFinished / 1000
            tv_get_code.text = String.format("%s", number)
        }
    }

    class SendCodeSubscriber(private val showMessage: Boolean,
                             callback: ActivityCallback,
                             view: ActivityCallback,
                             private val dialog: ChangeBoundPhoneDialog): RespSubscriber<Any>(view) {
        override fun onSuccess(resp: Any?, msg: String?) {
            val response = resp as JsonObject?
            Toast.makeText(dialog.requireActivity(), "发送成功", Toast.LENGTH_SHORT).show()
            // Disabling the button before the timer starts blocks repeated sends during the
            // countdown. onFinish is the only place that re-enables it.
            dialog.tv_get_code.isEnabled = false
            dialog.countDownTimer.start()
        }

        override fun showToast(): Boolean {
            // Returns the flag given at construction, and both subscribers are created with true.
            return showMessage
        }


        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }

    class PhoneUpdateSubscriber(private val showMessage: Boolean,
                             callback: ActivityCallback,
                             view: ActivityCallback,
                             private val dialog: ChangeBoundPhoneDialog,
                                private val phone: String): RespSubscriber<Any>(view) {
        override fun onSuccess(resp: Any?, msg: String?) {
            Toast.makeText(dialog.requireActivity(), "手机号更新成功", Toast.LENGTH_SHORT).show()
            // Saves the area code the dialog holds at success time together with the number.
            MMKV.defaultMMKV().encode("userPhone", phone)
            MMKV.defaultMMKV().encode("userPhoneCode", dialog.areaCode)
            // The callback gets result code 1 and the new phone before dismiss closes the dialog.
            dialog.callback?.onResult(1, phone)
            dialog.dismiss()
        }

        override fun showToast(): Boolean {
            return showMessage
        }


        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }
}
