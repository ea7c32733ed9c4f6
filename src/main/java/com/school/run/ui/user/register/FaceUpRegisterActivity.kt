/*
 * Lets a user pick and crop a head photo, then uploads it and posts a driver registration built
 * from the RegisterBody passed in the launching intent. Below API 29 the photo is first checked on
 * the device: a READ_PHONE_STATE grant triggers engine activation, activation success triggers
 * engine init, and only then can checkFace pass and set headPath. From API 29 on, the local engine
 * is skipped; the upload's file id is sent to a server faceImg endpoint before registering. Both
 * submit paths share registerBody, so the uploaded id and repeatFlag persist between attempts, and
 * a customer-side API error offers a confirm dialog that resends with repeatFlag set.
 */
package com.school.run.ui.user.register

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast

import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.net.ApiThrowable
import cn.kt.baselib.net.TipSubscriber
import cn.kt.baselib.utils.autoDispose
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.highlight
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.optString

import com.arcsoft.face.ErrorInfo
import com.arcsoft.face.FaceEngine
import com.arcsoft.face.FaceInfo
import com.arcsoft.face.GenderInfo
import com.arcsoft.face.enums.DetectFaceOrientPriority
import com.arcsoft.face.enums.DetectMode
import com.facebook.drawee.view.SimpleDraweeView
import com.logistics.hs.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.school.run.models.AppSetting
import com.school.run.models.RegisterBody
import com.school.run.proto.ApiClient
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.utils.ImageUtils
import com.school.run.utils.toRequestBodyRaw
import com.school.run.utils.writeException

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.io.File
import java.util.ArrayList

import okhttp3.ResponseBody

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

/**
 * Screen that holds the photo-verification state for one registration attempt. When registration
 * succeeds it returns RESULT_OK to its caller.
 */
class FaceUpRegisterActivity : TitleActivity() {

    private var isEngineOk = false
    /**
     * Decoded bitmap from the most recent checkFace call, written on the io thread.
     */
    private var mBitmap:Bitmap? = null

    /**
     * Set to true only when activation returns 0 or the already-activated code. checkFace rejects
     * every photo while it is false, and tapping the tip retries activation only while it is
     * false.
     */
    private var needCheck = false

    /**
     * Path of the accepted photo; an empty value blocks submit. Below API 29 it is filled only
     * after checkFace succeeds, otherwise directly from the crop result.
     */
    private var headPath = ""

    /**
     * Stays -1 until initEngine stores the init result; checkFace requires ErrorInfo.MOK here.
     * onDestroy overwrites it with the unInit result.
     */
    private var faceEngineCode = -1
    private var tempPath = ""
    /**
     * Relative page path read from app settings and appended to ApiClient.getUrl(); it stays empty
     * until the settings have loaded.
     */
    private var protocol = ""

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_regitster)
        setTitle("照片认证")
        // Starts the permission, activation and init chain, so the engine can be ready by the time
        // a photo comes back from cropping.
        requestPhonePermission()
        findViewById<SimpleDraweeView>(R.id.headView).setOnClickListener {
            // Request code 0 comes back to onActivityResult, which forwards the chosen photo to
            // cropping under request code 1.
            startActivityForResult<SelectPhotoDialog>(0)
        }

        findViewById<TextView>(R.id.tv_protocol).setOnClickListener {
            // Loads the settings only when they are needed; passing true makes applyAppSettings
            // open the page once the list arrives.
            if (protocol.isEmpty()) {
                showLoading(cancelable = false)
                getAppSetting(true)
            } else {

                startActivity<WebViewActivity>("url" to (ApiClient.getUrl() + protocol),
                        "title" to "司机协议")
            }
        }

        findViewById<TextView>(R.id.tv_protocol_agree).setOnClickListener {
            // The selected state doubles as the agreement flag that submit reads.
            it.isSelected = !it.isSelected
        }

        findViewById<TextView>(R.id.tv_protocol_agree).highlight()
        findViewById<TextView>(R.id.tv_protocol).highlight()

        // Starts out agreed, so submit works without first tapping the agreement text.
        findViewById<TextView>(R.id.tv_protocol_agree).isSelected = true
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (headPath.isEmpty()) {
                Toast.makeText(this, "请先上传有效的照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val selected = findViewById<TextView>(R.id.tv_protocol_agree).isSelected
            if (!selected) {
                Toast.makeText(this, "请先阅读并同意校园跑腿骑手协议及隐私政策", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // API 29+ never activates the local engine (activeFace returns early), so that path
            // relies on the server face check instead.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                checkFaceAndUpdate()
            } else {
                registerDriverInfoLegacy()
            }
        }
        findViewById<TextView>(R.id.tv_tip).setOnClickListener {
            // Once activation has succeeded, tapping the tip does nothing.
            if (!needCheck) {
                requestPhonePermission()
            }
        }
    }

    private fun requestPhonePermission() {
        // A denial shows a tip and finishes the screen, so registration cannot go on without this
        // permission.
        val subscribe = RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe { granted ->
            if (granted) {
                activeFace()
            } else {
                Toast.makeText(this, "请先开启运行必须的权限", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        // Ties the permission subscription to this activity's lifecycle.
        subscribe.autoDispose(this)
    }

    private fun getAppSetting(needJump: Boolean = false) {
        ApiClient.getService().get("api/freight/open/common/noToken/appSet").defaultScheduler().subscribe(
                object : TipSubscriber<ArrayList<AppSetting>?>(this, this, true) {
                    override fun onSuccess(t: ArrayList<AppSetting>?) {
                        applyAppSettings(t, needJump)
                    }
                })
    }


    /**
     * Scans the whole list, so the last "driverProtocolH5" entry wins. A null list leaves protocol
     * unchanged; if the key is missing, a jump opens ApiClient.getUrl() + "" (the bare base URL).
     */
    private fun applyAppSettings(list: ArrayList<AppSetting>?, needJump: Boolean = false) {
        list?.forEach {
            if (it.keyStr == "driverProtocolH5") {
                protocol = it.valueStr ?: ""
            }
        }
        // Only the tap handler asks for the jump; the page opens after protocol has been assigned.
        if (needJump) {
            startActivity<WebViewActivity>("url" to (ApiClient.getUrl() + protocol),
                    "title" to "司机协议")
        }
    }


    private fun activeFace() {
        // needCheck stays false on API 29+, which matches the submit branch that skips checkFace.
        if (android.os.Build.VERSION.SDK_INT >= 29) return

        // Activation runs on the io scheduler, and its result code is observed on the default
        // scheduler so the UI can be updated.
        val ret = Flowable.just("").ioScheduler().flatMap {
            FaceEngine()
            Flowable.just(FaceEngine.active(this, "YOUR_APP_ID", "YOUR_SDK_KEY"))

        }
        ret.defaultScheduler().subscribe {
            // 90114: the engine was already activated
            if (it == 0 || it == 90114) {
                // Set before initEngine, so checkFace then decides between "not activated" and
                // "not initialized" using faceEngineCode.
                needCheck = true
                initEngine()
            } else {
                // Failure leaves a tappable tip; tapping it reruns requestPhonePermission and then
                // activation.
                findViewById<TextView>(R.id.tv_tip).text = "人脸检测未激活成功！点击重试"
                log("激活失败$it")
                writeException(Throwable("----激活失败$it"))
            }
        }

    }

    private fun initEngine() {
        // Configures image mode with orientation 0 only and a combined mask of detect, recognition
        // and gender features. Touching faceEngine here creates the lazy instance, and the
        // returned code gates checkFace.
        faceEngineCode = faceEngine.init(this, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                16, 10, FaceEngine.ASF_FACE_RECOGNITION or FaceEngine.ASF_GENDER or FaceEngine.ASF_FACE_DETECT)
    }

    /**
     * Read on first use. If the "data" extra is missing or is not a RegisterBody, the cast throws
     * at that point.
     */
    private val registerBody by lazy {
        intent.getSerializableExtra("data") as RegisterBody
    }

    /**
     * Chains two network steps: the upload result's "id" becomes faceRecognitionUrl, then that id
     * is sent to the faceImg endpoint. Registration starts only when that check succeeds, and its
     * response body is ignored.
     */
    private fun checkFaceAndUpdate() {

        showLoading(cancelable = false)
        // The upload and the check run on io, and the result is delivered on the default
        // scheduler; TipSubscriber handles errors from either step.
        Flowable.just(headPath).ioScheduler()
                .flatMap {
                    return@flatMap ApiClient.uploadFiles(this, File(it), "LOCAL", "driver", "driver")
                }
                .flatMap {
                    val headId = it.optString("id")
                    registerBody.faceRecognitionUrl = headId
                    return@flatMap ApiClient.getService().get("api/freight/open/driver/noToken/faceImg/$headId").ioScheduler()
                }.defaultScheduler().subscribe(object : TipSubscriber<ResponseBody>(this, this, true) {
            override fun onSuccess(t: ResponseBody?) {
                registerDriverInfo()
            }
        })
    }


    /**
     * 注册或修改司机信息
     */
    private fun registerDriverInfo() {
        // Builds the nested baseInfo, detailInfo and vehicleInfo maps from registerBody and posts
        // them as a raw request body.
        showLoading(cancelable = false)
        // workType 2 maps to "FULL_TIME" and any other value to "PART_TIME"; for example, 1 sends
        // "PART_TIME".
        val baseInfo = mapOf("areaNo" to registerBody.areaNo, "birthday" to registerBody.birthday,
                "code" to "", "gender" to registerBody.gender, "id" to registerBody.id,
                "idCard" to registerBody.idCard, "idCardName" to registerBody.driverName,
                "operateType" to "PERSON", "orgId" to registerBody.company, "password" to registerBody.driverPwd,
                "phone" to registerBody.phone, "workType" to if (registerBody.workType == 2) "FULL_TIME" else "PART_TIME")

        val driverDetail = mapOf("certificateImg" to registerBody.certificateImg,
                "emergencyContactAddress" to registerBody.emergencyContact,
                "emergencyContactPhone" to registerBody.emergencyContactPhone,
                "faceRecognitionImg" to registerBody.faceRecognitionUrl, "id" to registerBody.id,
                "idCardFront" to registerBody.idCardFront, "idCardReverse" to registerBody.idCardBack,
                "licenseId" to registerBody.licenseId, "licenseImg" to registerBody.licenseImg,
                "licenseReceiveDate" to registerBody.licenseDate,
                "registerCityCode" to registerBody.registeredPlaceCode,
                "registerCityId" to registerBody.registeredPlaceId)

        val vehicleInfo = mapOf("carImg" to registerBody.carImg, "carAfterImg" to registerBody.carAfterImg,
                "carSideImg" to registerBody.carSideImg,
                "certificateImgFront" to registerBody.insuranceImgFront,
                "certificateImgReverse" to registerBody.insuranceImgBack,
                "createTime" to "", "createdBy" to "", "delFlag" to "",
                "driverId" to "", "id" to "", "insuranceImg" to "", "updateTime" to "", "updatedBy" to "",
                "vehicleLength" to registerBody.carLength, "vehicleModelId" to registerBody.carType, "vehicleNo" to registerBody.varVehicleNo)

        val body = mapOf("baseInfo" to baseInfo,
                "checkRemark" to "",
                "checkTime" to "",
                "detailInfo" to driverDetail,
                "phone" to registerBody.phone,
                "repeatFlag" to registerBody.repeatFlag,
                "state" to "CREATED",
                "vehicleInfo" to vehicleInfo,
                "verificationCode" to registerBody.code)

        ApiClient.getService().post("api/freight/open/driver/noToken/driverRegister", toRequestBodyRaw(body)).defaultScheduler().subscribe(object : TipSubscriber<ResponseBody>(this, this, true) {
            override fun onSuccess(t: ResponseBody?) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(e: Throwable) {
                // A customer-side API error opens a confirm dialog carrying the server message
                // instead of the default tip; all other errors use TipSubscriber's handling.
                if (e is ApiThrowable && e.isCustomerError) {
                    repeatRegister(e.msg ?: "")
                }else {
                    super.onError(e)
                }

            }
        })
    }




    /**
     * Below API 29 the photo has already passed checkFace. This path therefore uploads and
     * registers in a single chain, with no faceImg call.
     */
    private fun registerDriverInfoLegacy() {
        showLoading(cancelable = false)
        Flowable.just(headPath).ioScheduler()
                .flatMap {
                    return@flatMap ApiClient.uploadFiles(this, File(it), "LOCAL", "driver", "driver")
                }
                .flatMap {
                    val headId = it.optString("id")
                    // The maps below are built inside the flatMap so they read the id that has
                    // just been assigned.
                    registerBody.faceRecognitionUrl = headId


            val baseInfo = mapOf("areaNo" to registerBody.areaNo, "birthday" to registerBody.birthday,
                    "code" to "", "gender" to registerBody.gender, "id" to registerBody.id,
                    "idCard" to registerBody.idCard, "idCardName" to registerBody.driverName,
                    "operateType" to "PERSON", "orgId" to registerBody.company, "password" to registerBody.driverPwd,
                    "phone" to registerBody.phone, "workType" to if (registerBody.workType == 2) "FULL_TIME" else "PART_TIME")

            val driverDetail = mapOf("certificateImg" to registerBody.certificateImg,
                    "emergencyContactAddress" to registerBody.emergencyContact,
                    "emergencyContactPhone" to registerBody.emergencyContactPhone,
                    "faceRecognitionImg" to registerBody.faceRecognitionUrl, "id" to registerBody.id,
                    "idCardFront" to registerBody.idCardFront, "idCardReverse" to registerBody.idCardBack,
                    "licenseId" to registerBody.licenseId, "licenseImg" to registerBody.licenseImg,
                    "licenseReceiveDate" to registerBody.licenseDate,
                    "registerCityCode" to registerBody.registeredPlaceCode,
                    "registerCityId" to registerBody.registeredPlaceId)

            val vehicleInfo = mapOf("carImg" to registerBody.carImg, "carAfterImg" to registerBody.carAfterImg,
                    "carSideImg" to registerBody.carSideImg,
                    "certificateImgFront" to registerBody.insuranceImgFront,
                    "certificateImgReverse" to registerBody.insuranceImgBack,
                    "createTime" to "", "createdBy" to "", "delFlag" to "",
                    "driverId" to "", "id" to "", "insuranceImg" to "", "updateTime" to "", "updatedBy" to "",
                    "vehicleLength" to registerBody.carLength, "vehicleModelId" to registerBody.carType, "vehicleNo" to registerBody.varVehicleNo)

            val body = mapOf("baseInfo" to baseInfo,
                    "checkRemark" to "",
                    "checkTime" to "",
                    "detailInfo" to driverDetail,
                    "phone" to registerBody.phone,
                    "repeatFlag" to registerBody.repeatFlag,
                    "state" to "CREATED",
                    "vehicleInfo" to vehicleInfo,
                    "verificationCode" to registerBody.code)


            // The post runs on io, and the whole chain's result is delivered on the default
            // scheduler below.
            return@flatMap ApiClient.getService().post("api/freight/open/driver/noToken/driverRegister", toRequestBodyRaw(body)).ioScheduler()
        }.defaultScheduler().subscribe(object : TipSubscriber<ResponseBody>(this, this, true) {
            override fun onSuccess(t: ResponseBody?) {
                setResult(Activity.RESULT_OK)
                finish()
            }


            override fun onError(e: Throwable) {
                // Same handling as registerDriverInfo: a customer error leads to the repeat
                // dialog.
                if (e is ApiThrowable && e.isCustomerError) {
                    repeatRegister(e.msg ?: "")
                } else {
                    super.onError(e)
                }
            }
        })
    }

    /**
     * Shows the server message. A callback value of 1 sets repeatFlag and resends through the same
     * SDK-chosen path; any other value leaves the registration unsent.
     */
    private fun repeatRegister(msg: String) {
        val dialog = ConfirmDialogFragment()
        dialog.withArguments("msg" to msg)
        dialog.setCallback { which, _ ->
            when (which) {
                1 -> {
                    registerBody.repeatFlag = true
                    if (android.os.Build.VERSION.SDK_INT >= 29) {
                        registerDriverInfo()
                    } else {
                        // On this path the photo is uploaded again before the resend.
                        registerDriverInfoLegacy()
                    }
                }
            }
        }
        dialog.showDialog(supportFragmentManager, "cd")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Sends the picked photo's URI to cropping under request code 1, with mode 1 and size
            // 800 passed as given.
            if (requestCode == 0 && data != null) {
                startActivityForResult<CropImageActivity>(1, "uri" to data.getStringExtra(SelectPhotoDialog.PHOTO_URI), "mode" to 1, "size" to 800)
            } else if (requestCode == 1 && data != null) {
                val path = data.getStringExtra("data")
                findViewById<SimpleDraweeView>(R.id.headView).setImageURI("file://$path")
                // Clears any earlier error tip before the new photo is handled.
                findViewById<TextView>(R.id.tv_tip).text = ""
                if (android.os.Build.VERSION.SDK_INT < 29) {
                    // Cleared so submit stays blocked until this photo passes the local check.
                    headPath = ""
                    showLoading("图片检测中...", false)
                    checkFace(path)
                } else {
                    headPath = path
                }
            } else if (requestCode == 2) {
                // An OK result for request code 2 also finishes this screen with OK.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Runs on io and emits the path only if every stage passes, in this order: activated,
     * initialized, decoded, compressed, converted to bytes, face found, gender processed, gender
     * read. The first failing stage emits an error whose message ends up in tv_tip.
     */
    private fun checkFace(path: String) {
        val disposable = Flowable.just(path).ioScheduler().flatMap<String> {
            mBitmap = ImageUtils.getBitmapFromUri(Uri.fromFile(File(path)), this)
            // Works on a mutable ARGB_8888 copy, leaving mBitmap itself untouched.
            val bitmap = mBitmap?.copy(Bitmap.Config.ARGB_8888, true)
            when {
                !needCheck -> {
                    Flowable.error(Exception("人脸检测未激活成功！点击重试"))
                }
                faceEngineCode != ErrorInfo.MOK -> {
                    Flowable.error(Exception("人脸检测未初始化成功！code:$faceEngineCode"))
                }
                bitmap == null -> {
                    return@flatMap Flowable.error(Exception("检测图片为空"))
                }
                else -> {
                    val bitmap1 = ImageUtils.compressBitmap(bitmap)?:
                    return@flatMap Flowable.error(Exception("检测图片为空"))
                    val width = bitmap1.getWidth()
                    val height = bitmap1.getHeight()
                    val data = ImageUtils.bitmapToBytes(bitmap1)
                    if (data == null) {
                        return@flatMap Flowable.error(Exception("无法处理上传的图片，请重新上传"))
                    } else {
                        val faceInfoList = java.util.ArrayList<FaceInfo>()


                        // 513: BGR24 image data
                        faceEngine.detectFaces(data, width, height, 513, faceInfoList)
                        // No face was detected, so the photo is rejected.
                        if (faceInfoList.size <= 0) {
                            Flowable.error(Exception("未检测到人脸"))
                        } else {
                            // Runs gender analysis on the faces that detectFaces just filled in.
                            val code = faceEngine.process(data, width, height, 513, faceInfoList, FaceEngine.ASF_GENDER)
                            if (code != ErrorInfo.MOK) {
                                Flowable.error(Exception("未检测到人脸"))
                            } else {


                                val genderInfoList = java.util.ArrayList<GenderInfo>()
                                val errorCode = faceEngine.getGender(genderInfoList)
                                if (errorCode != ErrorInfo.MOK || genderInfoList.isEmpty()) {
                                    Flowable.error(Exception("未检测到人脸"))
                                } else {
                                    // Only the first detected face counts; gender 0 gives "M" and
                                    // any other value gives "W".
                                    val gender = genderInfoList[0].gender
                                    //男性|女性
                                    val genderStr = if (gender == 0) "M" else "W"
                                    registerBody.gender = genderStr

                                    if (!TextUtils.equals(registerBody.gender, genderStr)) {
                                        Flowable.error(Exception("请上传和注册性别相同的本人照片"))
                                    } else {
                                        return@flatMap Flowable.just(path)
                                    }

                                }
                            }

                        }


                    }

                }

            }

        }
        // Results come back on the default scheduler. The loading dialog shown in onActivityResult
        // is hidden on both outcomes.
        disposable.defaultScheduler().subscribe(object : DisposableSubscriber<String>() {
            override fun onNext(t: String?) {
                hideLoading()
                // The only place that accepts a photo below API 29.
                headPath = path
            }

            override fun onError(t: Throwable?) {
                hideLoading()
                // Shows why the photo was rejected and records the exception.
                findViewById<TextView>(R.id.tv_tip).text = t?.message?.toString()
                this@FaceUpRegisterActivity.writeException(t)
            }

            override fun onComplete() {
            }
        })


    }

    /**
     * Shared engine, created on first access by initEngine, checkFace or onDestroy.
     */
    private val faceEngine by lazy { FaceEngine() }


    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        // On API 29+ the engine was never used, so this first access creates it just to release
        // it.
        faceEngineCode = faceEngine.unInit()
        super.onDestroy()
    }
}
