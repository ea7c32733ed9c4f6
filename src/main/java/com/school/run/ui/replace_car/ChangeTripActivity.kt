/*
 * Lets a driver change an order's destination. The departure address and order id come from intent
 * extras. Tapping the end address opens SelectAddressActivity for a result, and onActivityResult
 * stores the chosen place. The title bar's right button then posts the new destination to the
 * server.
 */
package com.school.run.ui.replace_car

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.applySchedulers
import com.amap.api.maps.model.LatLng
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.ui.replace_car.create_order.SelectAddressActivity
import com.school.run.utils.toRequestBody
import org.jetbrains.anko.startActivityForResult

/**
 * 修改行程页面
 */
class ChangeTripActivity : TitleActivity() {

    /**
     * Lazy, so each extra is read on first use rather than at construction.
     */
    private val depAddress by lazy { intent.getStringExtra("depAddress") }
    private val orderId by lazy { intent.getStringExtra("orderId") }

    /**
     * Zero coordinates and an empty address mean no destination has been picked yet, and next()
     * refuses to submit in that state.
     */
    private var destLat = 0.0
    private var destLon = 0.0
    private var destCityId = ""
    private var destAddress = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_trip)
        setTitle("修改行程")
        getRightView().text = "确定"
        getRightView().setTextColor(ContextCompat.getColor(this, R.color.color_437))

        findViewById<TextView>(R.id.tv_start_address).text = depAddress
        findViewById<TextView>(R.id.tv_end_address).setOnClickListener {
            // Request code 1 must match the check in onActivityResult; the picker also receives
            // type 1 and the current city from MApplication.
            startActivityForResult<SelectAddressActivity>(
                1,
                "type" to 1,
                "endCityId" to MApplication.cityId,
                "endCity" to MApplication.cityName
            )
        }

        getRightView().setOnClickListener {
            next()
        }
    }

    private fun next() {
        if (destAddress.isEmpty() || destLat == 0.0 || destLon == 0.0) {
            Toast.makeText(this, "请选择目的地", Toast.LENGTH_SHORT).show()
            return
        }
        showProgress()
        // The coordinates are sent as strings, together with the order id, city id and address set
        // by the picker.
        val params = mapOf(
            "orderId" to orderId,
            "destLat" to destLat.toString(),
            "destLon" to destLon.toString(),
            "cityId" to destCityId,
            "destAddress" to destAddress
        )
        ApiClient.service.post("od/driverOrder/changeOrder", params.toRequestBody())
            .applySchedulers()
            .subscribe(object :
                RespSubscriber<ArrayList<Any>>(this) {
                // The response list is ignored; the caller only receives RESULT_OK before this
                // screen closes.
                override fun onSuccess(resp: ArrayList<Any>?, msg: String?) {
                    setResult(RESULT_OK)
                    finish()
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) =
                    super.onError(code, msg)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the address picker updates the destination; a null intent
        // changes nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                // The picker's name, cityId and latLng become the destination fields, and the
                // end-address view is refreshed to match.
                val name = data.getStringExtra("name")
                val cityId = data.getStringExtra("cityId")
                val latLng = data.getParcelableExtra<LatLng>("latLng")
                destAddress = name
                destLat = latLng.latitude
                destLon = latLng.longitude
                destCityId = cityId
                findViewById<TextView>(R.id.tv_end_address).text = destAddress
            }

        }
    }

}
