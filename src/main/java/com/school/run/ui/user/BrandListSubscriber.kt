/*
 * Fills the vehicle type screen's brand list from a network response: on success the activity's
 * brands are replaced, sorted and the adapter refreshed, while a constructor flag decides whether
 * toasts show.
 */
package com.school.run.ui.user

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.CarBrand
import com.school.run.net.RespSubscriber

class BrandListSubscriber(private val showMessage: Boolean, private val callback: ActivityCallback, viewCallback: ActivityCallback, private val activity: VehicleTypeActivity) : RespSubscriber<ArrayList<CarBrand>>(viewCallback) {

    override fun onSuccess(resp: ArrayList<CarBrand>?, msg: String?) {
        // A null body leaves the current list untouched.
        if (resp != null) {
            activity.carBrands.clear()
            activity.carBrands.addAll(resp)
            activity.carBrands.sort()
            activity.brandAdapter.notifyDataSetChanged()
        }
    }

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
