/*
 * Opens the detail screen that fits a fetched order. On success, the order's state code and the
 * driver type saved in MMKV together pick one of three activities. The fragment starts the chosen
 * activity with request code 1 and passes the order as the "data" extra. A null order starts
 * nothing. The constructor flag is only handed on through showToast.
 */
package com.school.run.ui.replace_car.list

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.Order
import com.school.run.net.RespSubscriber
import com.school.run.ui.order.CompanyOrderActivity
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.ui.running_errand.REOrderFinishedDetailActivity
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.internals.AnkoInternals

internal class OrderDetailSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: ReplaceCarFragment,
) : RespSubscriber<Order?>(activityCallback) {

    override fun onSuccess(resp: Order?, msg: String?) {
        resp?.let {
            // A null state code matches none of these labels, so it falls through to the else
            // branch.
            when (it.state?.code) {
                "TO_BE_PAID", "SUCCESS", "CANCEL_MEMBER", "CANCEL_DRIVER",
                "CANCEL_ADMIN", "NO_PAY_ADD",
                -> {
                    // States that end an order open the finished-detail screen for every driver
                    // type. Every branch uses request code 1, so the fragment's result handler
                    // cannot tell which screen returned.
                    fragment.startActivityForResult(
                        AnkoInternals.createIntent(
                            fragment.requireActivity(), REOrderFinishedDetailActivity::class.java,
                            arrayOf("data" to it)
                        ), 1
                    )
                }
                "IN_ITINERARY" -> {
                    // An unset "driverType" decodes as null, which is not "COMPANY", so it gets
                    // the non-company screen.
                    if (MMKV.defaultMMKV().decodeString("driverType") == "COMPANY") {
                        fragment.startActivityForResult(
                            AnkoInternals.createIntent(
                                fragment.requireActivity(), REOrderFinishedDetailActivity::class.java,
                                arrayOf("data" to it)
                            ), 1
                        )
                    } else {
                        fragment.startActivityForResult(
                            AnkoInternals.createIntent(
                                fragment.requireActivity(), REOrderDetailActivity::class.java,
                                arrayOf("data" to it)
                            ), 1
                        )
                    }
                }
                else -> {
                    // All other states, including a null one, go to the company order screen for
                    // company drivers and to the live detail screen for everyone else.
                    if (MMKV.defaultMMKV().decodeString("driverType") == "COMPANY") {
                        fragment.startActivityForResult(
                            AnkoInternals.createIntent(
                                fragment.requireActivity(), CompanyOrderActivity::class.java,
                                arrayOf("data" to it)
                            ), 1
                        )
                    } else {
                        fragment.startActivityForResult(
                            AnkoInternals.createIntent(
                                fragment.requireActivity(), REOrderDetailActivity::class.java,
                                arrayOf("data" to it)
                            ), 1
                        )
                    }
                }
            }

        }
    }

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

}
