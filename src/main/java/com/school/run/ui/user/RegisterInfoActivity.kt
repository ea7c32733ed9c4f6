package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.logistics.hs.R
import kotlinx.android.synthetic.main.activity_register_info.*
import org.jetbrains.anko.startActivityForResult

/**
 * A taxi driver registers with the car as well as the person: name, ID number, model, plate and
 * colour; the identity photos follow.
 */
class RegisterInfoActivity : RegisterStepActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)
        setTitle("司机信息")
        tv_car_model.setOnClickListener {
            startActivityForResult<VehicleTypeActivity>(1, "moduleId" to registerBody.serviceModuleIds)
        }
        tv_next.setOnClickListener { next() }
    }

    private fun next() {
        val name = et_name.text.toString().trim()
        val idCard = et_id_card.text.toString().trim().toUpperCase()
        val vehicleNo = et_vehicle_no.text.toString().trim()
        val color = et_vehicle_color.text.toString().trim()
        if (!passes(identityError(name, idCard) ?: when {
                    registerBody.modelId.isEmpty() -> "请选择车型"
                    vehicleNo.isEmpty() -> "请输入车牌号"
                    color.isEmpty() -> "请输入车辆颜色"
                    else -> null
                })) return
        registerBody.driverName = name
        registerBody.idCard = idCard
        registerBody.vehicleNo = vehicleNo
        registerBody.vehicleColor = color
        registerBody.driverType = "2"
        startActivityForResult<RcStep2RegisterActivity>(100, "data" to registerBody)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            registerBody.modelId = data.getStringExtra("id2")
            tv_car_model.text = data.getStringExtra("name")
        }
    }
}
