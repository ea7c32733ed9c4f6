/*
 * Runs a driver top-up screen that turns a chosen or typed amount into a WeChat app payment.
 * Tapping pay calls createOrder. Its OrderCallback receives the server's order number and calls
 * getWeChatPayInfo. That method's PayInfoCallback copies the signed fields from the response's
 * data object into a PayInfo and hands it to WeChatPay.pay. The activity registers itself as the
 * pay-success listener, so onPaySuccess later shows a toast, returns RESULT_OK and closes the
 * screen.
 */
package com.school.run.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.bindLifecycle
import cn.kt.baselib.utils.jsonObject
import cn.kt.baselib.utils.jsonString
import cn.kt.baselib.utils.schedule
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.logistics.hs.R
import com.school.pay.PaySuccessListener
import com.school.run.models.PayInfo
import com.school.run.proto.ApiClient
import com.school.run.proto.ResponseSubscriber
import com.school.run.utils.WeChatPay
import com.school.run.utils.toRequestBody
import com.school.run.utils.toRequestBodyRaw
import java.util.concurrent.TimeUnit

class RechargeActivity : TitleActivity(), PaySuccessListener {

	@SuppressLint("MissingSuperCall")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_recharge)
		setTitle("充值")
		findViewById<TextView>(R.id.tv_wechat).isSelected = true
		WeChatPay.register(this, "YOUR_WX_APP_ID")
		// Hooks this activity's onPaySuccess to WeChatPay, so a finished payment closes the screen
		// with RESULT_OK.
		WeChatPay.setPaySuccessListener(this)
		findViewById<TextView>(R.id.tv_pay).setOnClickListener {
			createOrder()
		}
		// Reacts only after typing has paused for 500 ms, so the preset group is cleared once per
		// burst of typing rather than on every keystroke.
		val disp = findViewById<EditText>(R.id.et_money).textChangeEvents()
				.debounce(500, TimeUnit.MILLISECONDS)
				.schedule()
				.subscribe {
			// a typed amount replaces the preset choice
			if (!it.text.isNullOrEmpty()) {
				findViewById<RadioGroup>(R.id.rg).clearCheck()
			}
		}
		disp.bindLifecycle(this)
	}

	/**
	 * Second request of the flow, reached only from OrderCallback with the order number the server
	 * just created; the body is sent raw and names the WeChat app channel and the driver-money
	 * business type.
	 */
	private fun getWeChatPayInfo(orderNo: String, money: String) {
		val title = "${getString(R.string.app_name)}充值"
		showLoading(cancelable = false)
		ApiClient.getService()
				.post("api/pay/pay/miniAppPay", mapOf(
						"outTradeNo" to orderNo,
						"body" to title,
						"appId" to "",
						"payBizType" to "DRIVER_MONEY_ORDER",
						"payChannel" to "WX_APP_PAY"
				).toRequestBodyRaw())
				.schedule()
				.subscribe(PayInfoCallback(true, this))
	}

	/**
	 * A non-blank typed amount wins over the radio buttons, and text that fails to parse becomes
	 * 0.0. For example, an empty field with rb_200 checked yields 200.0, which is sent as buyMoney
	 * "200.0" because the Double is string-templated.
	 */
	private fun createOrder() {
		showLoading(cancelable = false)
		val etMoney: EditText = findViewById(R.id.et_money)
		val customMoney = etMoney.text.toString().trim()
		val isCustomMoney = customMoney.isNotEmpty()
		var payMoney: Double
		if (isCustomMoney) {
			val money = customMoney.format()
			payMoney = try {
				money.toDouble()
			} catch (e: Exception) {
				0.toDouble()
			}
		} else {
			payMoney = getFixedMoney().format().toDouble()
		}
		ApiClient.getService()
				.post("api/freight/open/driver/createRechargeOrder", mapOf(
						"buyMoney" to "${payMoney}"
				).toRequestBody())
				.schedule()
				.subscribe(OrderCallback(true, this, this, this))
	}

	/**
	 * rb_300 is checked before rb_200. Anything else, including no selection after the text
	 * watcher cleared the group, falls back to 100.
	 */
	private fun getFixedMoney() : String {
		return when {
			findViewById<RadioButton>(R.id.rb_300).isChecked -> "300"
			findViewById<RadioButton>(R.id.rb_200).isChecked -> "200"
			else -> "100"
		}
	}

	class OrderCallback(
			private val showMessage: Boolean,
			private val callback: ActivityCallback,
			superCallback: ActivityCallback,
			private val activity: RechargeActivity
	) : ResponseSubscriber<JsonObject>(superCallback) {
		/**
		 * A null response ends the flow without a payment; otherwise the server-reported orderNo
		 * drives the payment request.
		 */
		override fun onSuccess(resp: JsonObject?, msg: String?) {
			resp?.let {
				val money = it.jsonString("buyMoney")
				val orderNo = it.jsonString("orderNo")
				activity.getWeChatPayInfo(orderNo, money)
			}
		}

		override fun shouldShowMessage(): Boolean = showMessage

		override fun handleErrorCode(code: Int, msg: String) {
			super.handleErrorCode(code, msg)
		}
	}

	class PayInfoCallback(
			private val showMessage: Boolean,
			private val callback: ActivityCallback
	) : ResponseSubscriber<JsonObject>(callback) {
		/**
		 * Every field is read from the nested data object of the response, with outTradeNo stored
		 * as orderInfo; a null response skips the payment.
		 */
		override fun onSuccess(resp: JsonObject?, msg: String?) {
			resp?.let {
				val result = PayInfo().apply {
					appId = it.jsonObject("data").jsonString("appid")
					nonceStr = it.jsonObject("data").jsonString("noncestr")
					sign = it.jsonObject("data").jsonString("sign")
					packageString = it.jsonObject("data").jsonString("package")
					partnerId = it.jsonObject("data").jsonString("partnerid")
					prepayId = it.jsonObject("data").jsonString("prepayid")
					timeStamp = it.jsonObject("data").jsonString("timestamp")
					orderInfo = it.jsonObject("data").jsonString("outTradeNo")
				}
				WeChatPay.pay(result)
			}
		}

		override fun shouldShowMessage(): Boolean = showMessage

		override fun handleErrorCode(code: Int, msg: String) {
			super.handleErrorCode(code, msg)
		}
	}

	override fun onPaySuccess() {
		Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show()
		// RESULT_OK tells the caller that the top-up succeeded before this screen finishes.
		setResult(Activity.RESULT_OK)
		finish()
	}
}
