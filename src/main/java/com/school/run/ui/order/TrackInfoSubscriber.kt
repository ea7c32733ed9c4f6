package com.school.run.ui.order

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber
import com.tencent.mmkv.MMKV

/**
 * The map track ids the server gives an order: kept under "aMapTrack" as
 * "orderId;serviceId;terminalId;trackId" for the next start, then the track starts.
 */
class TrackInfoSubscriber(
        private val showMessage: Boolean,
        baseCallback: ActivityCallback,
        callback: ActivityCallback,
        private val fragment: CompanyOrderFragment,
        private val orderId: String
) : RespSubscriber<HashMap<String, String>?>(callback) {
    override fun showToast() = showMessage

    override fun onSuccess(resp: HashMap<String, String>?, msg: String?) {
        val serviceId = resp?.get("serviceId") ?: ""
        val terminalId = resp?.get("terminalId") ?: ""
        val trackId = resp?.get("trackId") ?: ""
        MMKV.defaultMMKV().encode("aMapTrack", "$orderId;$serviceId;$terminalId;$trackId")
        fragment.initTrackInfo(serviceId, terminalId, trackId)
    }
}
