package com.school.run.proto

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.school.run.models.Config
import com.school.run.models.Resp
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The backend: base URL and socket host/port from the "config" that DebugSettingActivity stores
 * (read once, when this is first used), else this machine. Requests carry the signed-in driver's
 * MMKV "user_token" (header "token") and "tenant"; they run on the io scheduler.
 */
object ApiClient {
    private val config: Config? =
        MMKV.defaultMMKV().decodeString("config")?.takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, Config::class.java) }

    @JvmField
    val baseIp: String = config?.baseUrl?.takeIf { it.isNotEmpty() }?.let { if (it.endsWith("/")) it else "$it/" }
        ?: "http://127.0.0.1:18080/"

    @JvmField
    val baseUrl: String = baseIp

    @JvmField
    val socketServer: String = config?.socketIp ?: "127.0.0.1"

    @JvmField
    val socketPort: Int = config?.port ?: 18081

    /** The billing rules (a picture the rule screens show). */
    @JvmField
    val carMoneyUrl: String = baseUrl + "h5/carMoney.png"

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            listOf("user_token" to "token", "tenant" to "tenant").forEach { (key, header) ->
                MMKV.defaultMMKV().decodeString(key)?.takeIf { it.isNotEmpty() }?.let { request.header(header, it) }
            }
            chain.proceed(request.build())
        }
        .build()

    @JvmField
    val service: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()
        .create(ApiService::class.java)

    @JvmField
    val apiService: ApiService = service

    val instance: ApiClient
        get() = this

    fun getService(): ApiService = service

    fun pureApiService(): ApiService = service

    fun getBaseUrl(): String = baseUrl

    fun getUrl(): String = baseUrl

    fun getCarMoneyUrl(): String = carMoneyUrl

    /** The page a QR code sends a recommended friend to; the caller appends the driver's id. */
    fun getShareUserUrl(): String = baseUrl + "h5/share?inviter="

    /**
     * Uploads [file] to "api/file/upload" (multipart: "file", "storageType", "bizType", "folder");
     * emits the envelope's data, `{"id": <file id>, "url": <file URL>}`.
     */
    fun uploadFiles(context: Context, file: File, storageType: String, bizType: String, folder: String): Flowable<JsonObject> =
        service.post("api/file/upload", multipart(file, "storageType" to storageType, "bizType" to bizType, "folder" to folder))
            .map { data<JsonObject>(it) }

    fun upload(context: Context, file: File, storageType: String, bizType: String, folder: String) =
        uploadFiles(context, file, storageType, bizType, folder)

    /**
     * Uploads a photo (type 0) or a recording (type 1) to "api/file/uploadMedia" (multipart: "file",
     * "type"); emits the file's URL (the envelope's data).
     */
    fun uploadMedia(context: Context, file: File, type: Int = 0): Flowable<String> =
        service.post("api/file/uploadMedia", multipart(file, "type" to type.toString()))
            .map { data<String>(it) }

    /** The driving route from [start] to [end], searched off the main thread, delivered on it. */
    fun searchDriveRoute(context: Context, start: LatLonPoint, end: LatLonPoint): Flowable<DriveRouteResult> =
        Flowable.fromCallable {
            RouteSearch(context).calculateDriveRoute(
                RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(start, end), RouteSearch.DrivingDefault, null, null, "")
            )
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun multipart(file: File, vararg fields: Pair<String, String>): RequestBody =
        MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
            .apply { fields.forEach { (name, value) -> addFormDataPart(name, value) } }
            .build()

    /** The envelope's data, or an ApiException with the server's code and message. */
    private inline fun <reified T> data(body: ResponseBody): T {
        val resp: Resp<T>? = Gson().fromJson(body.charStream(), object : TypeToken<Resp<T>>() {}.type)
        if (resp == null || resp.code != 0) {
            throw ApiException(resp?.code ?: -1, resp?.msg ?: ErrorMessages.requestErrorMsg)
        }
        return resp.data as T
    }
}
