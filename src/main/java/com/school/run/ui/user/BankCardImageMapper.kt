package com.school.run.ui.user

import cn.kt.baselib.utils.optString
import com.school.run.proto.ApiClient
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.io.File

/** Uploads the card photo and keeps its file id for the binding. */
internal class BankCardImageMapper(private val listener: SubmitClickListener) : Function<String, Flowable<String>> {
    override fun apply(path: String): Flowable<String> =
            ApiClient.instance.upload(listener.activity, File(path), "LOCAL", "driver", "driver").map {
                it.optString("id").also { id -> listener.activity.bankCardUrl = id }
            }
}
