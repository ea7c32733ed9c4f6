/*
 * Collects the plate and three photo paths. Each photo view requests SelectPhotoDialog with its
 * own index as the request code. Once everything is filled, the photos are uploaded, and the form,
 * now holding their server ids, goes to the next step for request 100.
 */
package com.school.run.ui.user.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.SelectPhotoDialog
import com.facebook.drawee.view.SimpleDraweeView
import com.logistics.hs.R
import com.school.run.ui.user.RegisterStepActivity
import kotlinx.android.synthetic.main.activity_register_car_info.*
import org.jetbrains.anko.startActivityForResult

/** The vehicle: its plate and photos from the front, back and side; the face photo is next. */
class CarInfoRegisterActivity : RegisterStepActivity() {

    /**
     * Local file paths in the order front, back, side. An empty string marks a photo not yet
     * chosen.
     */
    private val photos = arrayOf("", "", "")
    private val photoViews by lazy { arrayOf<SimpleDraweeView>(iv_car, iv_car_after, iv_car_side) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_car_info)
        setTitle("车辆信息")
        photoViews.forEachIndexed { i, view -> view.setOnClickListener { startActivityForResult<SelectPhotoDialog>(i) } }
        tv_next.setOnClickListener { next() }
    }

    private fun next() {
        val vehicleNo = et_vehicle_no.text.toString().trim()
        if (!passes(when {
                    vehicleNo.isEmpty() -> "请输入车牌号"
                    photos.any { it.isEmpty() } -> "请上传车辆照片"
                    else -> null
                })) return
        registerBody.varVehicleNo = vehicleNo
        // The ids come back in the same order as photos, so index 0 is the front, 1 the back and 2
        // the side.
        uploadPhotos(*photos) { ids ->
            registerBody.carImg = ids[0]
            registerBody.carAfterImg = ids[1]
            registerBody.carSideImg = ids[2]
            startActivityForResult<FaceUpRegisterActivity>(100, "data" to registerBody)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra(SelectPhotoDialog.PATH)
        // Request codes 0 to 2 are photo slots. 100, the next step's code, falls outside the
        // indices, so its result is left to the parent class, whose handler runs first.
        if (resultCode == Activity.RESULT_OK && requestCode in photos.indices && path != null) {
            photos[requestCode] = path
            photoViews[requestCode].setImageURI("file://$path")
        }
    }
}
