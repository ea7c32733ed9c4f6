/*
 * Gathers Kotlin extension helpers used across the app: Rx response subscription, JSON
 * request-body building, phone dialing, contact lookup, Fresco bitmap download, login cleanup, and
 * process, permission and keyboard checks. Request bodies take one of two shapes depending on
 * MApplication.isEncrypted, and the signed shape reads "random_key" from the default MMKV store,
 * which clearLoginInfo removes on logout. Most helpers are independent; the @JvmName wrappers
 * expose some of them to Java as plain static functions with distinct names.
 */
@file:JvmName("AppUtilsKt")

package com.school.run.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.ContactsContract
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import cn.kt.baselib.BaseApplication
import cn.kt.baselib.fragment.RecyclerFragment
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.digest
import cn.kt.baselib.utils.logRequest

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.Gson
import com.school.run.application.MApplication
import com.school.run.proto.ResponseSubscriber
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable

import java.io.File
import java.io.Serializable

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

/** 请求json */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    errorToast: Boolean = true, crossinline success: (msg: String?, data: T?) -> Unit
) {

    // Applies the shared schedulers and maps the parsed body to T through ResponseSubscriber;
    // errorToast only decides whether the subscriber shows the server message, and errors go no
    // further than the base handling.
    this.applySchedulers().subscribe(object : ResponseSubscriber<T>(helper) {
        override fun shouldShowMessage(): Boolean {
            return errorToast
        }

        override fun handleErrorCode(code: Int, message: String) {
            super.handleErrorCode(code, message)

        }

        override fun onSuccess(data: T?, message: String?) {
            success(message, data)
        }
    })
}

/**
 * Same as the overload above, but every error code is also passed to error, after the base class
 * has handled it.
 */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    errorToast: Boolean = true, crossinline success: (msg: String?, data: T?) -> Unit,
    crossinline error: (code: Int, msg: String) -> Unit
) {
    this.applySchedulers().subscribe(object : ResponseSubscriber<T>(helper) {
        override fun shouldShowMessage(): Boolean {
            return errorToast
        }

        override fun handleErrorCode(code: Int, message: String) {
            // The base handling runs first, so any message it shows appears before the caller's
            // error callback.
            super.handleErrorCode(code, message)
            error(code, message)
        }

        override fun onSuccess(data: T?, message: String?) {
            success(message, data)
        }
    })
}


/**
 * Runs next only when the application object is an MApplication, passed already cast; otherwise
 * nothing happens.
 */
inline fun Application.isCApp(next: (app: MApplication) -> Unit) {
    if (this is MApplication)
        next(this)
}

inline fun Application.isMainProcess(next: () -> Unit) {
    // Scans the running processes for this pid; if none matches (or the list is null, hence
    // orEmpty), the name stays empty and never equals packageName, so next is skipped.
    val currentProcName = with(this) {
        val pid = android.os.Process.myPid()
        var processName = ""
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses.orEmpty()) {
            if (process.pid == pid) {
                processName = process.processName
            }
        }

        processName
    }

    // The main process carries the package name itself, so secondary processes such as ":remote"
    // fail this test.
    if (TextUtils.equals(
            currentProcName,
            packageName
        )
    ) {
        next()
    }
}


fun FragmentActivity.callPhone(phone: String?) {
    val rxPermissions = RxPermissions(this)
    // The dial intent starts only after CALL_PHONE is granted; a refusal shows a toast instead.
    rxPermissions
        .request(android.Manifest.permission.CALL_PHONE)
        .subscribe {
            if (it) {
                // A null number becomes an empty one, giving "tel:", which opens the dialer with
                // nothing filled in.
                var phone = phone ?: ""
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$phone")
                startActivity(intent)
            } else {
                Toast.makeText(this, "没有拨号权限", Toast.LENGTH_SHORT)
                    .show()
            }
        }
}

/**
 * Java-facing static form of FragmentActivity.callPhone.
 */
@JvmName("callPhoneOf")
fun callPhone(activity: FragmentActivity, phone: String?) = activity.callPhone(phone)

fun Fragment.callPhone(phone: String?) {
    // Delegates to the activity version; if the fragment is detached, activity is null and nothing
    // happens.
    activity?.callPhone(phone)
}

fun RecyclerFragment.callPhone(phone: String?) {
    activity?.callPhone(phone)
}


fun Map<String, Any?>?.toRequestBody(): RequestBody {
    // Signed shape: the params JSON is Base64-encoded without line breaks into "object", and
    // "sign" is the digest of that Base64 text with the stored "random_key" appended. For example,
    // {"a":1} is sent as {"object":"eyJhIjoxfQ==","sign":digest("eyJhIjoxfQ==" + key)}.
    if (MApplication.isEncrypted) {
        // A null map is sent as an empty JSON object rather than failing.
        val params = this ?: mapOf()

        val signedParams = linkedMapOf<String, String>()

        val originData = JSONObject(params).toString().toByteArray()

        val base64Data = Base64.encodeToString(originData, Base64.NO_WRAP)
        signedParams["object"] = base64Data

        val sign = (digest(
            base64Data + MMKV.defaultMMKV()
                .decodeString("random_key")
        ))
        signedParams["sign"] = sign
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSONObject(signedParams).toString()
        )
    } else {
        // Plain shape: the map is sent as bare JSON with no signature.
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSONObject(this ?: mapOf<String, Any?>()).toString()
        )
    }

}

/**
 * Same output as toRequestBody; the only difference is that the encrypted branch logs the plain
 * params before encoding.
 */
fun Map<String, Any?>?.toLoggedRequestBody(): RequestBody {
    if (MApplication.isEncrypted) {
        val params = this ?: mapOf<String, Any>()

        val signedParams = linkedMapOf<String, String?>()

        logRequest(this, "--http->${params}")
        val jsonStr = JSONObject(params).toString()
        val originData = jsonStr.toByteArray()

        val base64Data = Base64.encodeToString(originData, Base64.NO_WRAP)
        signedParams["object"] = base64Data

        val sign = (digest(
            base64Data + MMKV.defaultMMKV()
                .decodeString("random_key")
        ))
        signedParams["sign"] = sign
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSONObject(signedParams).toString()
        )
    } else {
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            JSONObject(this ?: mapOf<String, Any?>()).toString()
        )
    }
}

/**
 * Java-facing static form of the map extension.
 */
@JvmName("toRequestBodyOf")
fun toRequestBody(params: Map<String, Any?>?) = params.toRequestBody()

/** 只上传数据 不add 加密 */
fun Map<String, Any>?.toRequestBodys(): RequestBody {
    // Always plain JSON, whatever isEncrypted says.
    return RequestBody.create(
        MediaType.parse("application/json; charset=utf-8"),
        JSONObject(this ?: mapOf<String, Any>()).toString()
    )
}

fun Any?.toRequestBodyRaw(): RequestBody {
    // Gson serializes any object, so nested objects work here, which the JSONObject-based builders
    // above do not claim; a null receiver becomes the text "null".
    val jsonText = Gson().toJson(this)
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonText)
}

@JvmName("toRequestBodyRawOf")
fun toRequestBodyRaw(body: Any?) = body.toRequestBodyRaw()

/** A lone value (an id) goes as a JSON string, like toRequestBodyRaw. */
fun String?.toRequestBodys() = toRequestBodyRaw()


/**
 * Returns [name, number] from the first row of the picked contact URI, with missing values as
 * empty strings; returns null when the context or uri is null, when the query gives no cursor, or
 * when the cursor is empty.
 */
fun Context?.getPhoneContacts(uri: Uri?): Array<String>? {
    if (this == null || uri == null)
        return null
    //得到ContentResolver对象
    val cr: ContentResolver = contentResolver
    val phoneInfo = arrayOf("", "")
    //取得电话本中开始一项的光标
    val cursor: Cursor? = cr.query(uri, null, null, null, null)
    if (cursor != null) {
        if (cursor.moveToFirst()) {
            //取得联系人姓名
            val nameFieldColumnIndex: Int = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
            phoneInfo[0] = cursor.getString(nameFieldColumnIndex) ?: ""
            //取得电话号码
            val numberFieldColumnIndex: Int =
                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            phoneInfo[1] = cursor.getString(numberFieldColumnIndex) ?: ""
        } else {
            // The cursor is closed on both the empty path and the success path before returning.
            cursor.close()
            return null
        }
        cursor.close()
        return phoneInfo
    }
    return null
}


inline fun String?.downLoadByFresco(crossinline onFinish: (bitmap: Bitmap?) -> Unit) {
    // A null URL still fires the callback once, with null, so callers always get an answer.
    this ?: run {
        onFinish(null)
        return
    }
    val dataSource = Fresco.getImagePipeline()
        .fetchDecodedImage(
            ImageRequestBuilder
                .newBuilderWithSource(
                    Uri.parse(this)
                )
                .build(),
            null
        )

    // CallerThreadExecutor runs these callbacks on whatever thread delivers the result, not on the
    // main thread; failure is reported as a null bitmap.
    dataSource.subscribe(object : BaseBitmapDataSubscriber() {
        override fun onNewResultImpl(bitmap: Bitmap?) {
            onFinish(bitmap)
        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            onFinish(null)
        }

    }, CallerThreadExecutor.getInstance())
}


/** Forgets the signed-in account and closes every open screen. */
fun Activity.logout() {
    clearLoginInfo()
    // Walks over a copy of the list, so changes to MApplication.activities while the screens
    // finish cannot disturb the loop.
    ArrayList(MApplication.activities).forEach { it?.finish() }
}

/**
 * Removes eleven stored keys; after "random_key" is gone, signed request bodies are built without
 * the stored key until it is saved again.
 */
fun Any.clearLoginInfo() {
    MMKV.defaultMMKV().removeValueForKey("userId")
    MMKV.defaultMMKV().removeValueForKey("random_key")
    MMKV.defaultMMKV().removeValueForKey("user_token")

    MMKV.defaultMMKV().removeValueForKey("tenant")
    MMKV.defaultMMKV().removeValueForKey("userPhone")
    MMKV.defaultMMKV().removeValueForKey("userPhoneCode")
    MMKV.defaultMMKV().removeValueForKey("bankName")
    MMKV.defaultMMKV().removeValueForKey("bankCard")
    MMKV.defaultMMKV().removeValueForKey("bankCardUserName")
    MMKV.defaultMMKV().removeValueForKey("userFaceUrl")
    MMKV.defaultMMKV().removeValueForKey("userType")
}


//检测应用安装状态
fun Context.checkInstallState(packageName: String): Boolean {
    //包管理操作管理类
    var packageManager: PackageManager = this.packageManager
    // Counts as installed only if the package exists and has at least one activity that answers
    // ACTION_MAIN; an unknown package throws NameNotFoundException and yields false.
    var intent: Intent = Intent()
    try {
        //获取指定包名的应用信息
        var packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        //为应用程序的启动的MAIN Activity
        intent.setAction(Intent.ACTION_MAIN)
        //设置并获取应用信息所在的包名
        intent.setPackage(packageInfo.packageName)
        //通过包管理器查询并返回制定Intent的所有Activity
        var resolveInfos: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        // Only whether a first entry exists matters; the ResolveInfo itself is not used further.
        val resolveInfo: ResolveInfo? = if (resolveInfos.iterator().hasNext()) {
            //获取第一个ResolveInfo对象 --就是应用的信息类
            resolveInfos.iterator().next()
        } else {
            null
        }
        //有就是安装 ， 没有就是为安装
        return resolveInfo != null
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        return false
    }
}


fun Context?.writeException(e: Throwable?) {
    // Null context or null throwable returns silently.
    this ?: return
    e ?: return
    // Only reported when the context is an Activity whose application is a BaseApplication; every
    // other context drops the exception.
    if (this is Activity) {
        if (this.application is BaseApplication) {
            (this.application as BaseApplication).reportException(e)
        }

    }
}


@SuppressLint("ObsoleteSdkInt")
@TargetApi(Build.VERSION_CODES.KITKAT)
fun Context.checkPermissionByOps(permission: String): Boolean {
    // From API 23 the app-op mode is compared with MODE_ALLOWED; below 23 the expression is 0,
    // which equals MODE_ALLOWED, so the result is always true there.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val ops: AppOpsManager? = getSystemService(Activity.APP_OPS_SERVICE) as? AppOpsManager
        // If the ops service is missing, the result is null, which is not MODE_ALLOWED, so the
        // check fails.
        ops?.checkOp(
            AppOpsManager.permissionToOp(permission),
            Process.myUid(), packageName
        )
    } else {
        0
    } == AppOpsManager.MODE_ALLOWED
}


fun Context.initFilePath(): String {
    // Prefers the app's external cache directory and otherwise builds the same path under the
    // external storage root; either way the result ends with "/" so file names can be appended
    // directly.
    val path = if (externalCacheDir == null) {
        val sdPath = Environment.getExternalStorageDirectory()
        sdPath.absolutePath + "/Android/data/" + packageName + "/cache/"
    } else {
        externalCacheDir!!.absolutePath + "/"
    }

    // Creates the directory only when it is missing; a failed mkdirs is not reported.
    File(path).takeIf {
        !it.exists()
    }?.mkdirs()
    return path
}

/**
 * Java-facing static form of initFilePath.
 */
@JvmName("initFilePathOf")
fun initFilePath(context: Context) = context.initFilePath()

fun EditText.setEditTextEnable(enable: Boolean) {
    isFocusable = enable
    isFocusableInTouchMode = enable
    isLongClickable = enable
    // TYPE_NULL keeps the soft keyboard from opening, and the focus and long-click flags block
    // typing and the copy/paste menu.
    inputType = if (enable) InputType.TYPE_CLASS_TEXT else InputType.TYPE_NULL
}

//app运行在顶部+——
fun Context.isRunningForeground(): Boolean {

    // True only if a process with foreground importance has this app's process name.
    val am: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningProcesses = am.runningAppProcesses.toList()

    for (processInfo in runningProcesses) {

        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

            if (processInfo.processName == applicationInfo.processName)
                return true

        }
    }
    return false

}

//切换app到前台
fun Context.moveToFront() {
    // Does nothing when the app is already in front.
    if (!isRunningForeground()) {

        val am: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Takes the first of up to 100 running tasks whose top activity belongs to this package;
        // if none matches, it returns without moving anything.
        val runningTasks = am.getRunningTasks(100)
        val appTask = runningTasks.firstOrNull {
            it.topActivity!!.packageName == packageName

        } ?: return

        am.moveTaskToFront(appTask.id, 0)
    }

}


fun Activity.closeKeybord() {
    // The decor view's window token lets the keyboard close no matter which view in the window has
    // focus.
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

/**
 * Java-facing static form of closeKeybord.
 */
@JvmName("closeKeybordOf")
fun closeKeybord(activity: Activity) = activity.closeKeybord()

//打开app的详情设置
fun Context.openSelfSetting() {
    val localIntent = Intent()
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the application.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // The "package" scheme URI tells the settings screen which app's details to show.
    val uri = Uri.fromParts("package", packageName, null)
    localIntent.data = uri
    startActivity(localIntent)
}
