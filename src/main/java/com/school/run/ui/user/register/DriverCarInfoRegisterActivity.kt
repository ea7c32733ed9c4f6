/*
 * Collects the license date and three photos into the RegisterBody passed in as "data", uploads
 * the photos and passes the body on to CarInfoRegisterActivity. The date dialog and the photo
 * pickers write straight into that shared body. next() checks it, then uploads the three files one
 * after another and stores each returned id. When the next screen returns RESULT_OK under request
 * 100, this screen finishes with RESULT_OK too.
 */
package com.school.run.ui.user.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.DateUtils
import cn.kt.baselib.utils.FileHelper
import cn.kt.baselib.utils.JsonUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import com.school.run.proto.ApiClient
import com.school.run.proto.ViewSubscriber
import com.school.run.ui.user.dialogs.DateSelectDialog
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_register_driver_car_info.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class DriverCarInfoRegisterActivity() : TitleActivity() {

    /**
     * The cast throws if the "data" extra is missing or is not a RegisterBody. The same object is
     * mutated by every handler below and then forwarded, so later screens see these fields.
     */
    private val registerBody by lazy { intent.getSerializableExtra("data") as RegisterBody }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_driver_car_info)
        setTitle("")
        et_date.setOnClickListener {
            val dialog = DateSelectDialog()
            // Limits selectable dates to between 1950-01-01 and the current time.
            dialog.withArguments(Pair("max", System.currentTimeMillis()), Pair("min", DateUtils.parseTime("1950-01-01", "yyyy-MM-dd")))
            dialog.show(supportFragmentManager, "std")
            dialog.setOnDateSelected { _, s ->
                et_date.text = s
                // A null selection is stored as an empty string.
                registerBody.licenseDate = s ?: ""
            }
        }
        iv_driver_fronts.setOnClickListener { startActivityForResult<SelectPhotoDialog>(14) }
        iv_driver_backs.setOnClickListener { startActivityForResult<SelectPhotoDialog>(15) }
        iv_driver_licenses.setOnClickListener { startActivityForResult<SelectPhotoDialog>(0) }
        tv_next.setOnClickListener { next() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled photo picks and a cancelled next screen are ignored, so fields keep their
        // earlier values.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 14 && data != null) {
            val path = data.getStringExtra(SelectPhotoDialog.KEY_PATH)
            iv_driver_fronts.setImageURI("file://$path")
            registerBody.imageLicense = path

        } else if (requestCode == 15 && data != null) {
            val path = data.getStringExtra(SelectPhotoDialog.KEY_PATH)
            iv_driver_backs.setImageURI("file://$path")
            registerBody.imageInsuranceF = path
        } else if (requestCode == 0 && data != null) {
            val path = data.getStringExtra(SelectPhotoDialog.KEY_PATH)
            iv_driver_licenses.setImageURI("file://$path")
            registerBody.imageInsuranceB = path
        } else if (requestCode == 100) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun next() {
        // Checks run in order: date, imageLicense, imageInsuranceF, imageInsuranceB. The first
        // failure shows a toast and returns before any upload starts.
        val date = et_date.text.toString()
        if (date.trim().isEmpty()) {
            Toast.makeText(this, "领证日期不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if(registerBody.imageLicense.isNullOrEmpty()){
            Toast.makeText(this, "请上传驾驶证", Toast.LENGTH_SHORT).show()
            return
        }
        if(registerBody.imageInsuranceF.isNullOrEmpty()){
            Toast.makeText(this, "请上传行驶证", Toast.LENGTH_SHORT).show()
            return
        }
        if(registerBody.imageInsuranceB.isNullOrEmpty()){
            Toast.makeText(this, "请上传行驶证", Toast.LENGTH_SHORT).show()
            return
        }

        showDialog(cancelable = false)
        // Uploads the three images one after another, keeping each returned id
        Flowable.just("").ioScheduler().flatMap {
            // The empty string only seeds the chain, and its value is ignored.
            ApiClient.instance.uploadFiles(this, FileHelper.getFile(registerBody.imageLicense), "LOCAL", "driver", "driver")
        }.flatMap { upload ->
            registerBody.licenseImg = JsonUtils.getString(upload, "id")
            ApiClient.instance.uploadFiles(this, FileHelper.getFile(registerBody.imageInsuranceF), "LOCAL", "driver", "driver")
        }.flatMap { upload ->
            registerBody.insuranceImgFront = JsonUtils.getString(upload, "id")
            ApiClient.instance.uploadFiles(this, FileHelper.getFile(registerBody.imageInsuranceB), "LOCAL", "driver", "driver")
        }.defaultScheduler().subscribe(object : ViewSubscriber<JsonObject>(this) {
            override fun onNext(upload: JsonObject) {
                super.onNext(upload)
                // The third upload's id is stored here because no flatMap follows it.
                registerBody.insuranceImgBack = JsonUtils.getString(upload, "id")
                startActivityForResult<CarInfoRegisterActivity>(100, "data" to registerBody)
            }

            // A failure in any of the three uploads ends the chain, so later uploads do not run
            // and the next screen is not opened.
            override fun onError(e: Throwable?) {
                super.onError(e)
                Toast.makeText(this@DriverCarInfoRegisterActivity, "文件上传失败", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
