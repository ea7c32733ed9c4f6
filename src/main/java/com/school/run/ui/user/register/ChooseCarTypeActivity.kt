/*
 * Lets a driver pick a vehicle type and one of its lengths during registration, then passes both
 * on to the next registration step. On creation it wires two lists and fetches the types once. The
 * left list shows carTypes and the right list shows carLengths; tapping a type rebuilds carLengths
 * from that type's length names. currentCar and currentLength hold the picks, and next() needs
 * both before it copies them into the incoming RegisterBody. When the next screen returns
 * RESULT_OK, this screen returns RESULT_OK to its caller and closes.
 */
package com.school.run.ui.user.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.CommonUtils

import com.logistics.hs.R
import com.school.run.models.CarLength
import com.school.run.models.CarTypeModel
import com.school.run.models.RegisterBody
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber

import kotlinx.android.synthetic.main.activity_choose_car_type.*

import org.jetbrains.anko.startActivityForResult

class ChooseCarTypeActivity : TitleActivity() {
    /**
     * Read lazily, so the "data" extra is first touched in next(); the cast throws if that extra
     * is missing or of another type.
     */
    private val registerBody by lazy {
        intent.getSerializableExtra("data") as RegisterBody
    }
    var carTypes: ArrayList<CarTypeModel> = arrayListOf()
    var carLengths: ArrayList<CarLength> = arrayListOf()
    /**
     * The adapters keep these same list objects, so carTypes and carLengths are always changed in
     * place and never reassigned.
     */
    private val leftAdpter by lazy { CarTypeLeftAdapter(carTypes) }
    private val rightAdpter by lazy { CarTypeRightAdapter(carLengths) }
    /**
     * An empty string means nothing is picked yet; next() blocks on either empty value.
     */
    private var currentCar = ""
    private var currentLength = ""

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_car_type)
        setTitle("车型选择")
        tv_next.setOnClickListener {
            next()
        }
        rv_left.setHasFixedSize(true)
        rv_left.isNestedScrollingEnabled = false
        rv_left.layoutManager = LinearLayoutManager(this)
        rv_left.adapter = leftAdpter
        rv_right.setHasFixedSize(true)
        rv_right.isNestedScrollingEnabled = false
        rv_right.layoutManager = LinearLayoutManager(this)
        rv_right.adapter = rightAdpter
        // Clears every type's check, marks only the tapped one and replaces the length rows with
        // that type's names. A type whose lengths is null leaves the right list empty. Both
        // adapters are then refreshed.
        leftAdpter.setOnItemClick { _, position ->
            for (model in carTypes) {
                model.check = false
            }
            currentCar = carTypes[position].id!!
            carTypes[position].check = true
            carLengths.clear()
            carTypes[position].lengths?.let {
                val lengths = arrayListOf<CarLength>()
                for (name in it) {
                    val length = CarLength()
                    length.name = name
                    lengths.add(length)
                }
                carLengths.addAll(
                    lengths
                )
            }
            leftAdpter.notifyDataSetChanged()
            rightAdpter.notifyDataSetChanged()

        }
        // Single choice: with three lengths, tapping position 1 unchecks 0 and 2 and checks 1.
        rightAdpter.setOnItemClick { _, position ->
            for (length in carLengths) {
                length.check = false
            }
            // The length is kept by its display name, which is what gets sent on.
            currentLength = carLengths[position].name!!
            carLengths[position].check = true
            rightAdpter.notifyDataSetChanged()
        }
        getData()
    }


    private fun getData() {
        // Posts an empty body. The subscriber fills the shared lists, and toasts are enabled by
        // the true flag.
        CommonUtils.applyScheduler(
            ApiClient.service
                .post(
                    "api/freight/open/driver/noToken/vehicleModelRegister",
                    emptyMap()
                )
        ).subscribe(CarTypeLoadSubscriber(true, this, this))
    }

    // Fills the type list and preselects the first type with its lengths.
    private inner class CarTypeLoadSubscriber(
        private val showMessage: Boolean,
        private val callback: ActivityCallback,
        private val activity: ChooseCarTypeActivity
    ) : RespSubscriber<ArrayList<CarTypeModel>>(callback) {
        override fun showToast(): Boolean = showMessage

        /**
         * Appends rather than replaces, so it relies on getData() running once per creation. The
         * first type is preselected, which sets currentCar but leaves currentLength empty.
         */
        override fun onSuccess(data: ArrayList<CarTypeModel>?, message: String?) {
            if (data != null && !data.isEmpty()) {
                carTypes.addAll(data)
                currentCar = carTypes[0].id!!
                carTypes[0].check = true
                this@ChooseCarTypeActivity.carTypes[0].lengths?.let {
                    val lengths = arrayListOf<CarLength>()
                    for (name in it) {
                        val length = CarLength()
                        length.name = name
                        lengths.add(length)
                    }
                    activity.carLengths.addAll(
                        lengths
                    )
                }
            }
            // Refreshes both lists even when no data arrived.
            leftAdpter.notifyDataSetChanged()
            rightAdpter.notifyDataSetChanged()
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100, which is used by next(), passes the success result back.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Checks the type first, then the length, and stops at the first one that is missing.
     */
    private fun next() {
        if (currentCar.isEmpty()) {
            Toast.makeText(this, "车辆类型不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        if (currentLength.isEmpty()) {
            Toast.makeText(this, "车辆尺寸不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // Writes the picks into the received body and forwards that same object under the "data"
        // key.
        registerBody.carType = currentCar
        registerBody.carLength = currentLength
        startActivityForResult<UserInfoRegisterActivity>(
            100, "data" to registerBody
        )
    }
}
