/*
 * Walks a passenger through phone verification before adding them to an order: the phone field is
 * checked locally, an SMS code is requested, and the entered code is checked by the server.
 * Sending and checking are wired to the two buttons and run through ApiClient, with the nested
 * subscribers handling the responses. Only a successful check calls next(), which fills the shared
 * CallOrderBody and passes it to the hosting CreateOrderActivity. A successful send starts a
 * 60-second countdown that keeps the send button disabled.
 */
package com.school.run.ui.replace_car.create_order

import android.os.CountDownTimer
import android.widget.Toast
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.CommonUtils.applySchedulers
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.models.CallOrderBody
import com.school.run.proto.ApiClient
import com.school.run.proto.ResponseSubscriber
import com.school.run.utils.closeKeybord
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_add_passenger.*

class AddPassengerFragment : BaseFragment() {
    // One lazily created instance for the fragment's life; each accepted check overwrites its
    // phone, name and areaNo and hands the same object to the activity again.
    private val callOrderBody: CallOrderBody by lazy { CallOrderBody() }
    private var phone = ""
    private var name = ""
    private var areaNo = ""
    override fun contentViewId() = R.layout.fragment_add_passenger
    override fun onFirstVisibleToUser() {
        // Both requests send areaNo, and the buttons that trigger them are only wired after this
        // assignment, so it is always set by then.
        areaNo = getString(R.string.str_china_code)

        tv_get_code.setOnClickListener {
            sendSms()
        }
        tv_next.setOnClickListener {
            checkSms()
        }
    }

    // Runs only after the server accepts the code, and checkSms never validates the phone format,
    // so the phone rules are applied again here before the number is put into the order.
    private fun next() {
        phone =  et_phone.text.toString()
        if (phone.isEmpty()) {
            Toast.makeText(requireActivity(),"联系人手机号不能为空", Toast.LENGTH_SHORT).show()
            return
        } else if (CommonUtils.isPhone(phone).not()) {
            Toast.makeText(requireActivity(), "联系人手机号格式不正确", Toast.LENGTH_SHORT).show()
            return
        } else if (phone == MMKV.defaultMMKV().decodeString("userPhone")) {//判断是否是自己的手机号
            Toast.makeText(requireActivity(),"不可以添加自己的手机号" , Toast.LENGTH_SHORT).show()
            return
        }
        callOrderBody.name = name
        callOrderBody.phone = phone
        callOrderBody.areaNo =  areaNo
        val activity = this.activity
        // When the host is any other activity, the filled body is not passed on.
        if(activity is CreateOrderActivity){
            activity.onConfirmCall(callOrderBody)
        }
    }

    // Both requests default to the same codeType, so the check asks about the same kind of code
    // that was sent.
    private fun sendSms(codeType: String = "8") {
        phone = et_phone.text.toString()
        if (phone.isEmpty()) {
            Toast.makeText(requireActivity(),"联系人手机号不能为空", Toast.LENGTH_SHORT).show()
            return
        } else if (CommonUtils.isPhone(phone).not()) {
            Toast.makeText(requireActivity(), "联系人手机号格式不正确", Toast.LENGTH_SHORT).show()
            return
        } else if (phone == MMKV.defaultMMKV().decodeString("userPhone")) {//判断是否是自己的手机号
            Toast.makeText(requireActivity(),"不可以添加自己的手机号" , Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        ApiClient.instance.getService()
                .post( "api/msg/verification/noToken/send"  , mapOf(
                        Pair("phone" , phone),
                        Pair("areaNo" ,areaNo),
                        Pair("codeType" , codeType)
                ))
                .applySchedulers()
                .subscribe(SendSmsSubscriber(true,this ,this , this))
    }

    // Sends the current field text, the number that next() puts into the order, so a number
    // edited after its code was sent is checked as it now stands.
    private fun checkSms(codeType: String = "8") {
        activity?.let { closeKeybord(it) }
        phone = et_phone.text.toString()
        val code = et_code.text.toString()
        if (code.isEmpty()) {
            Toast.makeText(requireActivity(),"验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        } else if (code.length < 6) {
            Toast.makeText(requireActivity(), "请输入6位验证码", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        ApiClient.instance.getService()
                .post("api/msg/verification/noToken/check" , mapOf(
                        Pair("phone" , phone),
                        Pair("areaNo" ,areaNo),
                        Pair("code" , code),
                        Pair("codeType" ,codeType)
                ))
                .applySchedulers()
                .subscribe(CheckSmsSubscriber(true,this ,this , this))
    }

    private class SendSmsSubscriber(private val shouldShow: Boolean , private val activityCallback: ActivityCallback, callback: ActivityCallback  ,private val fragment:AddPassengerFragment) : ResponseSubscriber<JsonObject>(callback) {
        override fun onSuccess(resp: JsonObject?, msg: String?) {
            Toast.makeText(fragment.requireActivity(),"发送成功", Toast.LENGTH_SHORT).show()
            // Disabling the button before the timer starts blocks repeat requests until onFinish
            // enables it again.
            fragment.tv_get_code.isEnabled = false
            fragment.countDownTimer.start()
        }

        override fun shouldShowMessage(): Boolean {
            return this.shouldShow
        }

        override fun handleErrorCode(code: Int, msg: String) {
            super.handleErrorCode(code, msg)
        }
    }

    private  class CheckSmsSubscriber(private val shouldShow: Boolean , private val activityCallback: ActivityCallback, callback: ActivityCallback  ,private val fragment:AddPassengerFragment) : ResponseSubscriber<JsonObject>(callback) {
        override fun onSuccess(resp: JsonObject?, msg: String?) {
            // Only a success response continues to next(); error codes fall through to the default
            // ResponseSubscriber handling.
            fragment.next()
        }

        override fun shouldShowMessage(): Boolean {
            return this.shouldShow
        }

        override fun handleErrorCode(code: Int, msg: String) {
            super.handleErrorCode(code, msg)
        }
    }


    // Ticks about once a second for 60 seconds and shows whole seconds left, so 59500 ms remaining
    // becomes "59".
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_get_code.text = String.format("%s", millisUntilFinished / 1000)
        }

        override fun onFinish() {
            tv_get_code.text = "重新获取"
            tv_get_code.isEnabled = true
        }
    }

    override fun onDestroyView() {
        try {
            // Cancelling stops later ticks or onFinish from writing to the button after the view
            // is destroyed.
            countDownTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }


}
