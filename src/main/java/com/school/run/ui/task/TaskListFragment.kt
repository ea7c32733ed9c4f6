/*
 * Shows a list of freight tasks for a driver, loaded from the job-pool endpoint when the "type"
 * argument is 0 and from the assigned-pool endpoint otherwise. Both loaders write into the shared
 * mOrders list and read page, and they tell the adapter which pool it is showing. Tapping a row
 * opens TaskDetailActivity with request code 10, and an OK result fetches that task's order
 * detail. The adapter's grab button calls takeOrder, which on success also calls getOrderDetail.
 * That call opens the company or errand detail screen according to the stored driverType.
 */
package com.school.run.ui.task

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import cn.kt.baselib.fragment.RecyclerFragment
import cn.kt.baselib.utils.CommonUtils
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.models.Order
import com.school.run.models.Task
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.ui.order.CompanyOrderActivity
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.utils.toRequestBody
import com.school.run.utils.toRequestBodys
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class TaskListFragment : RecyclerFragment(), TaskAdapter.OrderClickListener {

    companion object {
        /**
         * The type is kept in the fragment arguments under "type", and the lazy type property
         * reads it back on first use.
         */
        fun newInstance(type: Int): TaskListFragment {
            val fragment = TaskListFragment()
            fragment.withArguments("type" to type)
            return fragment
        }
    }

    private val mOrders = ArrayList<Task>()
    /**
     * The adapter holds the same mOrders instance, so the loaders change that list in place and
     * then call notifyDataSetChanged to redraw it.
     */
    private val orderAdapter by lazy { TaskAdapter(mOrders) }
    private val driverId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    /**
     * This is nullable because arguments may be absent, and every branch below treats null the
     * same as a non-zero type.
     */
    private val type by lazy { arguments?.getInt("type", 0) }
    /**
     * Page is reset to 1 only by pullDownRefresh, and the onSuccess handlers decrement it when a
     * later page comes back empty.
     */
    private var page: Int = 1
    /**
     * This remembers the last tapped task so that onActivityResult for request code 10 can take
     * its orderMoney.orderId.
     */
    private var currentOrder: Task = Task()

    override fun onFirstVisibleToUser() {
        // The row listener is attached on first visibility, and it records the task before opening
        // the detail screen with request code 10.
        orderAdapter.onItemClickListener = { _, position ->
            val task = mOrders[position]
            currentOrder = task
            startActivityForResult<TaskDetailActivity>(10, "data" to task)
        }
        orderAdapter.setOrderClickListener(this)
        showLoading()
        setEmptyView(tip = "无数据", drawId = R.mipmap.home_empty)

        // type 0 shows the open job pool, any other value the assigned pool
        if (type == null || type != 0) {
            getAssignData()
        } else {
            getData()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        super.onResume()
        // The current pool is re-fetched on every resume without resetting page, so with page
        // still 1 the list is replaced rather than appended.
        if (type == null || type != 0) {
            getAssignData()
        } else {
            getData()
        }
    }

    override fun setAdapter(): TaskAdapter = orderAdapter

    private fun getData() {
        val map = mapOf("cityCode" to MApplication.cityCode)
        val flowable = ApiClient.instance
            .service
            .post("api/freight/open/driver/jobPoolByDriver", map.toRequestBody())
        CommonUtils.schedule(flowable)
            .subscribe(object : RespSubscriber<ArrayList<Task>>(this@TaskListFragment) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(resp: ArrayList<Task>?, msg: String?) {
                // When page is 1 the list is cleared first, so the new response replaces the old
                // rows. For example, if page were 2 and the response were empty, page would drop
                // back to 1 and the load-more text would change.
                if (page == 1) mOrders.clear()
                if (resp != null && resp.isNotEmpty()) mOrders += resp else if (page != 1) {
                    page--
                    refreshLayout().setLoadMoreText("没有更多了")
                }
                // This loader sets type 0 for the job pool, while getAssignData sets 1, so the
                // adapter knows which pool it is drawing.
                orderAdapter.setType(0)
                orderAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
            }
        })
    }

    private fun getAssignData() {
        val map = mapOf("cityCode" to MApplication.cityCode)
        val flowable = ApiClient.instance
            .service
            .post("api/freight/open/driver/assignPoolByDriver", map.toRequestBody())
        CommonUtils.schedule(flowable).subscribe(object : RespSubscriber<ArrayList<Task>>(this@TaskListFragment) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(resp: ArrayList<Task>?, msg: String?) {
                if (page == 1) mOrders.clear()
                if (resp != null && resp.isNotEmpty()) mOrders += resp else if (page != 1) {
                    page--
                    refreshLayout().setLoadMoreText("没有更多了")
                }
                orderAdapter.setType(1)
                orderAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
            }
        })
    }

    private fun takeOrder(id: String) {
        showLoading()
        val flowable = ApiClient.instance
            .service
            .post("api/freight/open/driver/grabOrderByDriver",
                mapOf("driverId" to driverId,
                    "orderId" to id).toRequestBody())
        CommonUtils.schedule(flowable).subscribe(object : RespSubscriber<Any>(this@TaskListFragment) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(resp: Any?, msg: String?) {
                // The grab endpoint's body is cast to Boolean. On true the order detail is fetched
                // right away, which moves the driver to the order screen.
                if (resp as Boolean) {
                    Toast.makeText(requireActivity(), "抢单成功", Toast.LENGTH_SHORT).show()
                    getOrderDetail(id)

                } else {
                    Toast.makeText(requireActivity(), "抢单失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // After the base handler has reported the error, a message containing either of
                // these markers closes the host activity.
                if (msg.contains("已接单"))
                    activity?.finish()
                else if (msg.contains("已取消"))
                    activity?.finish()
            }

        })
    }

    /**
     * 获取订单详情
     */
    private fun getOrderDetail(id: String) {
        // The loading dialog cannot be cancelled here, because success may finish activities and
        // start a new one.
        showLoading(cancelable = false)
        val flowable = ApiClient.instance
            .service
            .post("api/freight/open/driver/orderDetailByDriver", id.toRequestBodys())
        CommonUtils.schedule(flowable).subscribe(object : RespSubscriber<Order>(this@TaskListFragment) {
            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(resp: Order?, msg: String?) {
                resp?.let {
                    val application = (activity!!.application)
                    if (application is MApplication) {
                        // The code works on a copy of the application's activity list. If a
                        // REOrderDetailActivity is already open, the activities from it up to the
                        // last entry are finished, with the last entry excluded. Otherwise a
                        // detail screen is started according to the MMKV driverType, and the host
                        // activity is finished.
                        val acts = ArrayList(MApplication.activities)
                        val idx = acts.indexOfFirst { it is REOrderDetailActivity }
                        if (idx != -1) {
                            acts.subList(idx, acts.size - 1).forEach { it?.finish() }
                        } else {
                            if (MMKV.defaultMMKV().decodeString("driverType") == "COMPANY") {
                                startActivityForResult<CompanyOrderActivity>(1, "data" to it)
                            } else {
                                startActivityForResult<REOrderDetailActivity>(1, "data" to it)

                            }
                            activity?.finish()
                        }
                        // This return exits onSuccess once the MApplication branch has run.
                        return
                    }
                }
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 comes back from the order detail screens and triggers a reload.
            // Request code 10 comes back from TaskDetailActivity.
            if (requestCode == 1) {
                pullDownRefresh()
            } else if (requestCode == 10) {
                // This step relies on the task tapped last carrying orderMoney with a non-null
                // orderId.
                val orderId = currentOrder.orderMoney?.orderId!!
                getOrderDetail(orderId)
            }
        }
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // The swipe-refresh indicator is stopped once each request has finished.
        refreshLayout().isRefreshing = false
    }

    override fun pullDownRefresh() {
        page = 1
        if (type == null || type != 0) {
            getAssignData()
        } else {
            getData()
        }
    }

    /**
     * Load-more only ends the request state here, and page is never incremented.
     */
    override fun loadMore() {
        onRequestFinish()
    }


    override fun onItemClick(orderId: String) {
        takeOrder(orderId)
    }

    /**
     * The phone number supplied by the adapter row is passed to CommonUtils.callPhone.
     */
    override fun onItemCancelClick(phone: String) {
        CommonUtils.callPhone(this, phone)
    }
}
