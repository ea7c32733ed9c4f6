/*
 * Builds the settlement list pages. createFragment turns a tab position into a WalletOrderFragment
 * whose "state" argument is one of three fixed server states. Each fragment posts the base paging
 * parameters plus that state, then passes the answer to the base showPage with its own list and
 * adapter.
 */
package com.school.run.ui.user

import android.support.v4.app.Fragment
import cn.kt.baselib.utils.applySchedulers
import com.school.run.models.WalletOrderRecord
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.ui.user.adapter.WalletOrderRecordAdapter
import com.school.run.ui.user.fragment.PageListFragment
import com.school.run.utils.toRequestBody
import org.jetbrains.anko.support.v4.withArguments

/** The pages of the driver's settlement orders: unsettled, settled, failed. */
class OrderFragmentFactory {

    companion object {
        /**
         * One shared instance, reachable without creating a factory.
         */
        val factory = OrderFragmentFactory()
        private val STATES = arrayOf("PAYMENTS", "SUCCESS", "ERROR")
    }

    /**
     * Positions 0, 1 and 2 map to PAYMENTS, SUCCESS and ERROR; any other position throws
     * ArrayIndexOutOfBoundsException.
     */
    fun createFragment(position: Int): Fragment = WalletOrderFragment().withArguments("state" to STATES[position])

    class WalletOrderFragment : PageListFragment() {

        private val records = ArrayList<WalletOrderRecord>()
        private val recordAdapter by lazy { WalletOrderRecordAdapter(records) }

        override fun setAdapter(): WalletOrderRecordAdapter = recordAdapter

        override fun getData() {
            // A fragment without arguments sends a null state.
            ApiClient.instance.service.post("api/freight/open/driver/walletOrderList",
                    (pageParams() + ("state" to arguments?.getString("state"))).toRequestBody())
                    .applySchedulers()
                    .subscribe(object : RespSubscriber<ArrayList<WalletOrderRecord>>(this) {
                        override fun onSuccess(resp: ArrayList<WalletOrderRecord>?, msg: String?) = showPage(records, resp, recordAdapter)
                    })
        }
    }
}
