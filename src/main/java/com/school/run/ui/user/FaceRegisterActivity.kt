/*
 * Registers a user's face photo, then submits the registration built from the intent's
 * RegisterBody. Startup asks for READ_PHONE_STATE; if granted, the ArcSoft engine is activated and
 * then initialized. A photo is picked, cropped and checked for a face and gender, and only a
 * passing check fills headPath. Submit needs headPath and the agreement toggle, then uploads the
 * photo and posts the registration. The engine flags set on the main thread are read by the check
 * on the IO thread, and onDestroy releases the engine.
 */
package com.school.run.ui.user

import android.Manifest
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
import cn.kt.baselib.utils.addDisposable
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.observeOnMain
import com.arcsoft.face.ErrorInfo
import com.arcsoft.face.FaceEngine
import com.arcsoft.face.FaceInfo
import com.arcsoft.face.GenderInfo
import com.arcsoft.face.enums.DetectFaceOrientPriority
import com.arcsoft.face.enums.DetectMode
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.models.AppSetting
import com.school.run.models.RegisterBody
import com.school.run.proto.ApiClient
import com.school.run.utils.ImageUtils
import com.school.run.utils.writeException
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber
import java.io.File
import kotlinx.android.synthetic.main.activity_face_regitster.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class FaceRegisterActivity : TitleActivity() {

    /**
     * Read once from the "data" extra, so the launching intent must carry a RegisterBody.
     * checkFace sets its gender and updateHead sets its faceRecognitionUrl before posting it.
     */
    private val registerBody by lazy {
        intent.getSerializableExtra("data") as RegisterBody
    }

    /**
     * This one engine is initialized by initEngine, used by checkFace and released by
     * unInitEngine.
     */
    private val faceEngine by lazy {
        FaceEngine()
    }

    /**
     * Becomes true only when activation returns 0 or 90114. While it is false, checkFace refuses
     * to run and a tap on tv_tip retries activation.
     */
    private var isEngineOk = false
    private var needCheck = false
    private var mBitmap: Bitmap? = null
    /**
     * Holds the cropped file path only after checkFace has passed. While it is empty, submit is
     * blocked.
     */
    private var headPath = ""

    /**
     * Stays -1 until initEngine stores the init result. checkFace requires exactly 0, and
     * unInitEngine overwrites it.
     */
    private var faceEngineCode = -1
    private var tempPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_regitster)

        setTitle("照片认证")

        // Runs on every launch, because activation and engine init are chained behind the granted
        // permission.
        requestPhonePermission()

        headView.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(0)
        }

        tv_protocol.setOnClickListener {
            // An empty protocol means the settings have not arrived yet. They are fetched with
            // openProtocol = true so refreshData opens the page once the URL is known.
            if (protocol.isEmpty()) {
                showProgress()
                getAppSetting(true)
            } else {
                startActivity<WebViewActivity>(
                    "url" to (ApiClient.baseUrl + protocol),
                    "title" to "司机协议"
                )
            }
        }

        tv_protocol_agree.setOnClickListener {
            // The view's selected state is the agreement flag that submit reads. The text switches
            // between the two icon strings to show it.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                (it as TextView).setText(R.string.cc_ico_choose)
            } else {
                (it as TextView).setText(R.string.cc_ico_normal)
            }
        }
        tv_submit.setOnClickListener {

            // The photo check comes before the agreement check, so the missing photo is reported
            // first.
            if (headPath.isEmpty()) {
                Toast.makeText(this, "请先上传有效的照片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!tv_protocol_agree.isSelected) {
                Toast.makeText(this, "请先阅读并同意校园跑腿骑手协议及隐私政策", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            updateHead()
        }

        // tv_tip also shows check errors, but a tap re-runs permission and activation only while
        // activation has not succeeded.
        tv_tip.setOnClickListener {
            if (!isEngineOk) {
                requestPhonePermission()
            }
        }

        // Settings cached in MApplication are used directly, and the return skips the progress
        // dialog and the network fetch.
        val application = application
        if (application is MApplication) {
            if (application.appSetting.isNotEmpty()) {
                refreshData(application.appSetting)
                return
            }
        }
        showProgress()
        getAppSetting()
    }

    /**
     * Denial closes the screen. The subscription is registered with addDisposable against this
     * activity.
     */
    private fun requestPhonePermission() {
        val disposable = (RxPermissions(this)
            .request(Manifest.permission.READ_PHONE_STATE))
            .subscribe({ granted ->
                if (granted) {
                    activeFace()
                } else {
                    Toast.makeText(this, "请先开启运行必须的权限", Toast.LENGTH_SHORT).show()
                    finish()
                }
            })

        addDisposable(disposable, this)
    }

    /**
     * AppSettingSubscriber gets this activity as its success callback, along with the flag that
     * tells whether to open the protocol page afterwards.
     */
    private fun getAppSetting(openProtocol: Boolean = false) {
        ApiClient.service.request("api/freight/open/common/noToken/appSet")
                .observeOnMain()
                .subscribe(AppSettingSubscriber(onSuccessCallback = this,context = this,openProtocol = openProtocol))
    }

    private fun activeFace() {
        // Activation runs on the IO scheduler, and its result code is handled back on the main
        // thread, where the views are touched.
        val flowable = Flowable.just("")
                .ioScheduler()
                .flatMap {
                    with(FaceEngine()) {

                        Flowable.just(
                                FaceEngine.active(
                                        this@FaceRegisterActivity,
                                        "YOUR_ARCSOFT_APP_ID",
                                        "YOUR_ARCSOFT_SDK_KEY"
                                ))
                    }
                }.observeOnMain().subscribe {
                    // For example, a result of 90114 is handled like 0: isEngineOk becomes true
                    // and initEngine runs. Any other code leaves the flag false, puts a retry hint
                    // in tv_tip and logs the code.
                    when (it) {
                        // 0：激活成功，90114：已激活
                        0, 90114 -> {
                            isEngineOk = true
                            initEngine()
                        }
                        else -> {
                            with(tv_tip) {
                                text = "人脸检测未激活成功！点击重试"
                            }
                            log(this, "激活失败$it")
                            writeException(Throwable("----激活失败$it"))
                        }
                    }
                }
    }

    /**
     * Only the "driverProtocolH5" entry is used, and a later match replaces an earlier one. A null
     * valueStr becomes an empty string, so the next tap on tv_protocol fetches the settings again.
     */
    fun refreshData(settings: ArrayList<AppSetting>?, openProtocol: Boolean = false) {
        settings?.forEach {
            when (it.keyStr) {
                "driverProtocolH5" -> {
                    protocol = it.valueStr ?: ""
                }
            }
        }
        if (openProtocol) {
            startActivity<WebViewActivity>(
                    "url" to (ApiClient.baseUrl + protocol),
                    "title" to "司机协议"
            )
        }
    }


    /**
     * Uses image detect mode with 0-degree orientation only. The return code is kept in
     * faceEngineCode for checkFace to test.
     */
    private fun initEngine() {
        faceEngineCode = faceEngine.init(
            this, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY, 16, 10, 21
        )
    }

    /**
     * This is a relative path, which is always prefixed with ApiClient.baseUrl before it is
     * opened.
     */
    private var protocol = ""

    /**
     * The upload and the registration post run in sequence: the URL returned by uploadMedia is
     * stored in faceRecognitionUrl before the registration parameters are built, so the post
     * carries it.
     */
    private fun updateHead() {
        showProgress()


        Flowable.just(headPath)
                .ioScheduler()
                .flatMap {
                    ApiClient.uploadMedia(this, File(it))

                }
                .flatMap {
                    registerBody.faceRecognitionUrl = it

                    log(this, it)

                    // A driverType of "2" sends the vehicle fields through toMapWithVehicle. Any
                    // other value uses the plain toMap.
                    val params = if (registerBody.driverType == "2") {
                        registerBody.toMapWithVehicle()
                    } else {
                        registerBody.toMap()
                    }

                    ApiClient.service.post(
                            "api/freight/open/driver/noToken/driverRegister"
                            , params
                    ).ioScheduler()

                }

                .observeOnMain()
                .subscribe(FaceRegisterResponseHandler(true, this, this, this))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, which leaves headPath and the preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    if (data != null) {
                        // Request 0 returns the chosen image's URI, which is passed to the cropper
                        // as request 1 with mode 1 and size 800.
                        startActivityForResult<CropImageActivity>(
                            1,
                            "uri" to data.getStringExtra(SelectPhotoDialog.RESULT_DATA),
                            "mode" to 1,
                            "size" to 800
                        )
                    }
                }
                1 -> {
                    if (data != null) {
                        val path = data.getStringExtra("data")

                        // The preview is shown before the check. headPath and the tip are cleared
                        // so a previous photo cannot be submitted while the new one is being
                        // checked.
                        headView.setImageURI("file://$path")

                        showProgress("图片检测中...", false)
                        headPath = ""
                        tv_tip.text = ""
                        checkFace(path!!)
                    }
                }
                // Request code 2 only passes RESULT_OK back to the caller and closes this screen.
                2 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * The guards run in a fixed order: activation, then engine init, then a decoded bitmap. The
     * first one that fails ends the pipeline with its message.
     */
    private fun checkFace(path: String) {


        Flowable.just(path)
            .ioScheduler()
            .flatMap {
                // The decoded bitmap is kept in mBitmap, and a mutable ARGB_8888 copy of it is
                // what gets checked.
                mBitmap = ImageUtils.getBitmapFromUri(Uri.fromFile(File(path)), this)
                val bitmap =  mBitmap?.copy(Bitmap.Config.ARGB_8888, true)

                when {
                    !isEngineOk -> Flowable.error<String>(Exception("人脸检测未激活成功！点击重试"))
                    faceEngineCode != 0 -> Flowable.error<String>(Exception("人脸检测未初始化成功！code:$faceEngineCode"))
                    bitmap == null -> Flowable.error<String>(Exception("检测图片为空"))
                    else -> {
                        //图片导入
                        val compressBitmap = (ImageUtils.compressBitmap(bitmap)) ?: return@flatMap Flowable.error<String>(Exception("检测图片为空"))
                        // The width and height come from the compressed bitmap, so they match the
                        // byte buffer given to the engine.
                        val width = compressBitmap.width
                        val height = compressBitmap.height
                        val tempBuffer = ImageUtils.bitmapToBytes(compressBitmap) ?: return@flatMap Flowable.error<String>(Exception("无法处理上传的图片，请重新上传"))


                        val faceInfoList = ArrayList<FaceInfo>()

                        // 513：图像数据格式
                        faceEngine.detectFaces(tempBuffer, width, height, 513, faceInfoList)

                        // An empty result list means no face was found, so gender processing is
                        // skipped.
                        if (faceInfoList.size <= 0) return@flatMap Flowable.error<String>(Exception("未检测到人脸"))

                        // 已检测到人脸，开始检测性别
                        var code = faceEngine.process(tempBuffer, width, height, 513, faceInfoList, FaceEngine.ASF_GENDER)
                        if (code != ErrorInfo.MOK) {
                            return@flatMap Flowable.error<String>(Exception("未检测到人脸"))
                        }

                        val genderInfoList = ArrayList<GenderInfo>()
                        code = faceEngine.getGender(genderInfoList)

                        // Only the first face's gender is read: 0 maps to "男" and any other value
                        // to "女", and that value is written into registerBody.gender.
                        if (code == ErrorInfo.MOK && genderInfoList.size > 0) {
                            val sex = if (genderInfoList[0].gender == 0) "男" else "女"
                            registerBody.gender = sex
                            if (TextUtils.equals(registerBody.gender, sex)) {
                                return@flatMap Flowable.just(path)
                            } else {
                                return@flatMap Flowable.error<String>(Exception("请上传和注册性别相同的本人照片"))
                            }
                        } else {
                            return@flatMap Flowable.error<String>(Exception("未检测到人脸"))
                        }
                    }

                }
            }.observeOnMain().subscribe(object : DisposableSubscriber<String>() {
                override fun onComplete() {

                }

                // Runs on the main thread, so headPath is set there and the submit click sees it.
                override fun onNext(t: String?) {
                    hideProgress()
                    headPath = path
                }

                // The error message is shown in tv_tip and logged, and headPath stays empty.
                override fun onError(t: Throwable?) {
                    hideProgress()
                    tv_tip.text = t?.message
                    this@FaceRegisterActivity.writeException(t)
                }

            });
    }

    /**
     * The unInit return code replaces faceEngineCode.
     */
    private fun unInitEngine() {
        faceEngineCode = faceEngine.unInit()
    }

    override fun onDestroy() {
        unInitEngine()
        super.onDestroy()
    }
}
