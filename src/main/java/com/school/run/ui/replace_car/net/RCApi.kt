/*
 * Uploads a trip recording and records it against an order, alongside the endpoint path constants
 * for driver requests. uploadRecord starts an IO-thread chain: the file goes through
 * ApiClient.uploadMedia, and the returned string is posted with the order id to TRIP_TAPE. Success
 * clears the pending-record entry in MMKV. retryUploadRecord reads that entry back and reruns the
 * same chain.
 */
package com.school.run.ui.replace_car.net

import android.content.Context
import android.util.Log
import cn.kt.baselib.utils.onIoThread
import cn.kt.baselib.utils.runApi
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import okhttp3.ResponseBody

object RCApi {

    const val HOME = "od/driver/index"

    const val RESPONSE_ORDER = "api/freight/open/driver/grabOrderByDriver"
    const val TO_DEP_ADDRESS = "api/freight/open/driver/toDepAddressByDriver"
    const val ARRIVE_DEP_ADDRESS = "api/freight/open/driver/arriveDepAddressByDriver"
    const val CONFIRM_ON_CAR = "api/freight/open/driver/confirmOnCar"
    const val BEGAN_TO_TRAVEL = "api/freight/open/driver/startTrip"

    const val GET_SERVICE_ORDER_INFO = "od/driver/getServiceOrderList"
    const val BIND_AMAP_TRACK = "od/driverOrder/bindAmapTrack"
    const val ORDER_TRACK = "od/driverOrder/orderTrack"
    const val NEAR_DRIVERS = "od/driverOrder/nearDrivers"

    const val CALL_COST_LIST = "od/driverOrder/callCostList"
    const val CONFIRM_CALL = "od/driverOrder/comfirmCall"
    const val CHANGE_ORDER = "od/driverOrder/changeOrder"
    const val CHECK_GROOMING = "od/driver/checkGrooming"

    const val TRIP_TAPE = "od/driverOrder/tape"

    const val STATISTICS = "od/driver/statistics"

    const val DRIVER_EXAM = "driverExam/getExamList"
    const val DRIVER_EXAM_CHECK = "driverExam/check"

    /**
     * Failures are only printed; nothing is retried here.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    private object ResponseConsumer : Consumer<ResponseBody> {
        override fun accept(t: ResponseBody) {
            // The body can be read only once, so it is copied to a string before being logged.
            val string = t.string()
            // The pending-record key is cleared only here, after the tape request returns. On any
            // error ErrorConsumer just logs, so the key stays and retryUploadRecord can send it
            // again.
            MMKV.defaultMMKV().removeValueForKey("recent_record_file")
            Log.w("RCApi", "uploadRecord: $string")
        }
    }

    /**
     * The incoming seed string is ignored; the emitted value is whatever uploadMedia returns for
     * the file, which TapeFunction then uses as the tape URL.
     */
    private class UploadFunction(private val context: Context, private val file: File) : Function<String, Flowable<String>> {
        override fun apply(t: String): Flowable<String> {
            return uploadFile(t)
        }

        private fun uploadFile(t: String): Flowable<String> {
            return ApiClient.instance.uploadMedia(context, file, 1)
        }
    }

    /**
     * Receives the upload result as tapeUrl and posts it with the captured orderId in a body built
     * from the map.
     */
    private class TapeFunction(private val orderId: String) : Function<String, Flowable<ResponseBody>> {
        override fun apply(t: String): Flowable<ResponseBody> {
            return uploadTape(t)
        }

        private fun uploadTape(tapeUrl: String): Flowable<ResponseBody> {
            return ApiClient.instance.service.post(TRIP_TAPE, toRequestBody(mapOf("orderId" to orderId, "tapeUrl" to tapeUrl)))
        }
    }

    fun uploadRecord(context: Context, orderId: String, file: File) {
        // The seed value only starts the chain, and the IO scheduler applies to the upload and
        // post after it.
        val flat = Flowable.just("")
            .onIoThread()
            .flatMap(UploadFunction(context, file))
            .flatMap(TapeFunction(orderId))
        // The subscription is not kept, so the request cannot be cancelled and outlives the
        // caller.
        flat.runApi().subscribe(ResponseConsumer, ErrorConsumer)
    }

    fun retryUploadRecord(context: Context) {
        try {
            val lastRecord = MMKV.defaultMMKV().decodeString("recent_record_file")
            if (lastRecord.isNullOrEmpty()) {
                return
            }
            // stored value holds the order id and the file path, separated by the key itself
            val split = lastRecord.split("recent_record_file")
            uploadRecord(context, split[0], File(split[1]))
        } catch (e: Exception) {
            MMKV.defaultMMKV().removeValueForKey("recent_record_file")
            e.printStackTrace()
        }
    }

}
