package com.school.run.ui.user

import cn.kt.baselib.utils.ioScheduler
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBodyRaw
import io.reactivex.Flowable
import io.reactivex.functions.Function
import okhttp3.ResponseBody

/** Has the server check the code sent to the card's phone; it answers true when it matches. */
internal class BankCardCodeMapper(
    private val listener: SubmitClickListener,
    private val bankPhone: String,
    private val bankCode: String
) : Function<String, Flowable<ResponseBody>> {
    override fun apply(fileId: String): Flowable<ResponseBody> =
            ApiClient.instance.service.post("api/freight/open/driver/noToken/driverRegister",
                    mapOf("mobile" to bankPhone, "code" to bankCode, "type" to "TI_SMS_CODE").toRequestBodyRaw())
                    .ioScheduler()
}
