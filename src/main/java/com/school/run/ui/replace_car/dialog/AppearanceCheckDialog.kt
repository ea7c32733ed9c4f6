/*
 * Runs a centered dialog-style activity in which the user photographs something with the camera,
 * uploads the photo and then submits the returned URL for an appearance check. Tapping the photo
 * view calls takePhoto, which asks for permissions and starts the camera writing into tempFile.
 * onActivityResult then copies that file's path into path and shows a preview. Tapping next
 * uploads the file and passes the result to checkAppearance, whose GroomingUploadSubscriber closes
 * the activity on success. The upload is only allowed once path has been set.
 */
package com.school.run.ui.replace_car.dialog

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.widget.Toast

import cn.kt.baselib.activity.DialogActivity
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.FileUtils
import cn.kt.baselib.utils.ScreenUtils

import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.proto.ViewSubscriber
import com.school.run.utils.initFilePath
import com.school.run.utils.toRequestBody
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV

import io.reactivex.Flowable

import java.io.File

import kotlinx.android.synthetic.main.dialog_appearance_check.*

import org.jetbrains.anko.wrapContent

class AppearanceCheckDialog : DialogActivity() {
    /**
     * Stays empty until the camera returns RESULT_OK and the file exists, and next() refuses to
     * upload while it is empty.
     */
    private var path = ""
    /**
     * takePhoto sets this before it starts the camera, and onActivityResult reads it back, so each
     * capture gets a new timestamp-named file.
     */
    private var tempFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_appearance_check)
        window.setGravity(Gravity.CENTER)
        // The width is 85% of the screen, so a 1080px screen gives 918px, and the height wraps the
        // content.
        window.setLayout((ScreenUtils.getScreenWidth(this) * 0.85).toInt(), wrapContent)
        // Together with the empty onBackPressed, this means the activity is only finished by a
        // successful check.
        setFinishOnTouchOutside(false)
        sd_photo.setOnClickListener {
            takePhoto()
        }

        tv_next.setOnClickListener {
            next()
        }
    }

    private fun next() {
        if (path.isEmpty()) {
            Toast.makeText(this, "请拍摄照片", Toast.LENGTH_SHORT).show()
        } else {
            showDialog("图片上传中...", false)
            // Flowable.just("") only starts the chain, so the file lookup and the upload run
            // inside flatMap on the io scheduler before the result goes through
            // CommonUtils.defaultScheduler.
            CommonUtils.ioScheduler(Flowable.just("")).flatMap {
                val photo = FileUtils.getFile(path)
                ApiClient.uploadMedia(this, photo)
            }.let {
                CommonUtils.defaultScheduler(it)
            }
                    .subscribe(object : ViewSubscriber<String?>(this) {
                        override fun onNext(t: String?) {
                            super.onNext(t)
                            checkAppearance(t.toString())
                        }

                        override fun onError(t: Throwable?) {
                            super.onError(t)
                            // The activity stays open after a failure, so the user can tap next
                            // again to retry.
                            Toast.makeText(this@AppearanceCheckDialog, "图片上传失败", Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    private fun checkAppearance(url: String) {
        val mmkv = MMKV.defaultMMKV()
        val userId = mmkv.decodeString("userId")
        val bodyMap = mapOf("driverId" to userId, "groomingImg" to url)
        val body = toRequestBody(bodyMap)
        // The activity is passed as both callbacks and as the dialog, so the subscriber can show
        // its toast and finish this screen.
        ApiClient.service.post("od/driver/checkGrooming", body)
                .let { f ->
                    CommonUtils.defaultScheduler(f)
                }
                .subscribe(GroomingUploadSubscriber(true, this, this, this))
    }

    private fun takePhoto() {
        // RxPermissions emits one boolean for the request, and it is true only when every listed
        // permission is granted.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        val dir = initFilePath(this)
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        tempFile = File(dir, "${System.currentTimeMillis()}.jpg")

                        // This file URI is used only below API 24.
                        val uriForFile = Uri.fromFile(tempFile)
                        intent.run {
                            putExtra("orientation", 0)
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                putExtra(MediaStore.EXTRA_OUTPUT, uriForFile)
                            } else {
                                // From API 24 on, the camera gets the app's FileProvider content URI instead of a file URI
                                val uri = FileProvider.getUriForFile(this@AppearanceCheckDialog, "$packageName.fileprovider", tempFile!!)
                                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                // Lets the camera app write into the content URI it receives.
                                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            }
                        }
                        // Request code 0 is the one that onActivityResult checks.
                        startActivityForResult(intent, 0)
                    } else {
                        Toast.makeText(this, "没有访问设备相机权限", Toast.LENGTH_SHORT).show()
                    }
                }.let { CommonUtils.bindToActivity(it, this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                tempFile?.let {
                    // A missing file leaves path unchanged, so an earlier photo stays selected.
                    if (it.exists()) {
                        path = it.absolutePath
                        sd_photo.setImageURI("file://$path")
                    }
                }
            }
        }
    }

    /**
     * The empty body ignores the back key, so the user cannot leave before the upload succeeds.
     */
    override fun onBackPressed() {
    }
}
