/*
 * Collects a departure and a destination address for an order and writes both into one
 * CallOrderBody read from the fragment arguments, handing it back to the hosting
 * CreateOrderActivity. The departure is filled either by the activity's camera callbacks through
 * onAddressChange or by SelectAddressActivity under request code 0. The destination comes only
 * from request code 1. The fragment registers itself as the activity's listener on first
 * visibility and removes itself in onDestroy. The destination picker stays blocked until a
 * departure city id and address are known.
 */
package com.school.run.ui.replace_car.create_order

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewCompat
import android.widget.Toast
import cn.kt.baselib.fragment.BaseFragment
import com.amap.api.maps.model.LatLng
import com.logistics.hs.R
import com.school.run.models.CallOrderBody
import kotlinx.android.synthetic.main.fragment_replace_car_address.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class ReplaceCarAddressFragment : BaseFragment(), CreateOrderActivity.OnAddressChangeListener {
    override fun contentViewId(): Int = R.layout.fragment_replace_car_address

    override fun onFirstVisibleToUser() {
        ViewCompat.setElevation(rl_content, requireActivity().dip(4).toFloat())

        (activity as? CreateOrderActivity)?.addOnCameraChangeListener(this)

        tv_start_address.setOnClickListener {
            // startCityId starts as an empty string, so this picker is refused until a location
            // callback or an earlier pick has supplied a city.
            if (startCityId.isNullOrEmpty()) {
                Toast.makeText(requireActivity(), "定位城市失败", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    SelectAddressActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "endCityId" to startCityId,
                        "endCity" to startCity
                    )
                ), 0
            )
        }
        tv_end_address.setOnClickListener {
            // Besides needing a city id, the departure must not still be one of the two
            // placeholder texts compared here.
            if (startCityId.isNullOrEmpty() || startAddress == "请设置出发地点" || startAddress == "...") {
                Toast.makeText(requireActivity(), "请先选择出发地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Type 1 tells the picker to choose a destination. Both pickers receive the departure
            // city under the endCityId and endCity keys, so a search is scoped to where the trip
            // starts.
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    SelectAddressActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "type" to 1,
                        "endCityId" to startCityId,
                        "endCity" to startCity
                    )
                ), 1
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks leave all state untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                // 选择的目的地
                val address = data.getStringExtra("name")
                val cityId = data.getStringExtra("cityId")
                val latLng = data.getParcelableExtra<LatLng>("latLng")
                // Destination fields go into the same body instance that holds the departure, so
                // the activity always receives one object carrying both ends.
                callOrderBody.destAddress = address
                callOrderBody.destLat = latLng.latitude
                callOrderBody.destLon = latLng.longitude
                callOrderBody.destCityId = cityId

                (activity as? CreateOrderActivity)?.onEndAddressSelected(callOrderBody)
            } else if (requestCode == 0 && data != null) {
                // 选择的出发地
                val latLng = data.getParcelableExtra<LatLng>("latLng")
                // The picked departure overwrites whatever the camera callback last set, until the
                // next onAddressChange overwrites it again.
                startAddress = data.getStringExtra("name")
                startCity = data.getStringExtra("city")
                startCityId = data.getStringExtra("cityId")
                callOrderBody.depLat = latLng.latitude
                callOrderBody.depLon = latLng.longitude
                callOrderBody.depAddress = startAddress ?: ""
                callOrderBody.depCityId = startCityId ?: ""

                tv_start_address.text =
                    startAddress

                (activity as? CreateOrderActivity)?.onStartAddressChange(
                    startCity ?: "",
                    startCityId ?: "",
                    callOrderBody
                )
            }
        }
    }

    override fun onAddressChange(
        address: String,
        latLng: LatLng,
        cityName: String,
        cityId: String
    ) {
        // 地址变化，更新出发地
        startAddress = address
        tv_start_address.text =
            address
        startLatLng = latLng

        startCity = cityName
        startCityId = cityId

        callOrderBody.depAddress = address
        callOrderBody.depLat = latLng.latitude
        callOrderBody.depLon = latLng.longitude
        // This is the non-null cityId assigned just above, so the empty-string fallback never
        // applies here.
        callOrderBody.depCityId = startCityId ?: ""
    }

    override fun onDestroy() {
        // Must run before super.onDestroy so the activity stops calling into a fragment whose
        // views are gone.
        if (activity is CreateOrderActivity) {
            (activity as? CreateOrderActivity)?.removeOnCameraChangeListener(this)
        }
        super.onDestroy()
    }

    /**
     * The arguments must hold a CallOrderBody under "data". If they do not, the cast throws on the
     * first access, not when the fragment is created.
     */
    private val callOrderBody: CallOrderBody by lazy {
        arguments?.getSerializable("data") as CallOrderBody
    }

    private var startAddress: String? = null
    private var startLatLng: LatLng? = null
    private var startCity: String? = ""
    private var startCityId: String? = ""
}
