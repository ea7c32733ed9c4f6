/*
 * Runs the face check in three stages. activeFace activates the engine off the main thread and
 * initialises AppManager. registerFace then downloads the account's face photo and registers its
 * feature under the user id. Finally a photo picked through SelectPhotoDialog is compared against
 * it. engineOk gates both buttons, so a photo can be picked only after activation and init
 * succeed; subclasses change what a pass does by overriding onFacePassed.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.observeOnMain
import com.arcsoft.face.FaceEngine
import com.arcsoft.face.FaceFeature
import com.logistics.hs.R
import com.school.run.faceserver.AppManager
import com.school.run.ui.MainActivity
import com.school.run.utils.ImageUtils
import com.school.run.utils.downLoadByFresco
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_face_auth.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

/**
 * The driver's face must match the face registered with the account before the app opens. The
 * check needs the face engine, which works only after its licence is activated.
 */
open class FaceAuthActivity : TitleActivity() {

    /**
     * Set only from activeFace's result. While it is false the submit button does nothing, and a
     * tap on the tip retries activation.
     */
    private var engineOk = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_auth)
        setTitle("人脸验证")
        // Activation is retried only while the engine is not ready, so a tap after success does
        // nothing.
        tv_tip.setOnClickListener { if (!engineOk) activeFace() }
        tv_submit.setOnClickListener { if (engineOk) startActivityForResult<SelectPhotoDialog>(0) }
        activeFace()
    }

    private fun activeFace() {
        Flowable.fromCallable { FaceEngine.active(this, "YOUR_ARCSOFT_APP_ID", "YOUR_ARCSOFT_SDK_KEY") }
                .ioScheduler()
                .observeOnMain()
                .subscribe {
                    // 0: activated, 90114: activated before
                    engineOk = (it == 0 || it == 90114) && AppManager.getInstance().init(this) == 0
                    // Registration of the account face starts only after AppManager's init
                    // returned 0.
                    if (engineOk) {
                        tv_tip.text = ""
                        registerFace()
                    } else {
                        tv_tip.text = "人脸检测未激活成功！点击重试"
                    }
                }
    }

    /** The face the account registered is the one to match. */
    private fun registerFace() {
        // The download is asynchronous. A failed download, a null bitmap or a photo with no face
        // found leaves nothing registered, without any message.
        MMKV.defaultMMKV().decodeString("userFaceUrl").downLoadByFresco { bitmap ->
            val face = bitmap?.let { ImageUtils.compressBitmap(it) }
            val feature = face?.let { AppManager.getInstance().extractFeature(ImageUtils.bitmapToBytes(it)!!, it.width, it.height) }
            // A missing userId registers the feature under an empty string.
            if (feature != null) AppManager.getInstance().register(MMKV.defaultMMKV().decodeString("userId") ?: "", feature)
        }
    }

    private fun featureOf(path: String): FaceFeature? {
        // Returns null when the file cannot be read as a bitmap. The photo is compressed before
        // extraction, in the same way as the registered face.
        val bitmap = ImageUtils.getBitmapFromUri(Uri.fromFile(File(path)), this)?.let { ImageUtils.compressBitmap(it) }
                ?: return null
        return AppManager.getInstance().extractFeature(ImageUtils.bitmapToBytes(bitmap)!!, bitmap.width, bitmap.height)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra(SelectPhotoDialog.PATH)
        // Cancelled picks, other request codes and results without a path are ignored.
        if (resultCode != Activity.RESULT_OK || requestCode != 0 || path == null) return
        tv_tip.text = "人脸验证中..."
        Flowable.just(path)
                .ioScheduler()
                .flatMap { FaceCompareFunction(featureOf(it) ?: return@flatMap Flowable.error(Exception("未检测到人脸"))).apply(it) }
                .observeOnMain()
                .subscribe({
                    // The pass threshold is 0.8: a similarity of 0.79 asks the driver to retry,
                    // while 0.8 or more passes.
                    if (it.similar >= 0.8f) onFacePassed() else tv_tip.text = "与注册的人脸不一致，请重试"
                }, {
                    // Errors without a message get the generic retry text.
                    tv_tip.text = it.message ?: "人脸验证未通过，请重试"
                })
    }

    protected open fun onFacePassed() {
        // By default a pass opens MainActivity and closes this screen.
        startActivity<MainActivity>()
        finish()
    }

    override fun onDestroy() {
        // The AppManager is released whenever this screen is destroyed, whether the check passed
        // or not.
        AppManager.getInstance().release()
        super.onDestroy()
    }
}
