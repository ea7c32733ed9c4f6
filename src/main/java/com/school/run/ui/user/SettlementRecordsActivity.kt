package com.school.run.ui.user

import android.os.Bundle
import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.models.SettlementRecord
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.ui.user.adapter.SettlementRecordAdapter
import com.school.run.utils.toRequestBody

/** The driver's withdrawal applications and how each went. */
class SettlementRecordsActivity : PageListActivity() {

    private val records = ArrayList<SettlementRecord>()
    private val recordAdapter by lazy { SettlementRecordAdapter(records) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refresh_list)
        initList("提现记录", recordAdapter)
    }

    override fun getData() {
        ApiClient.instance.service.request("driver/wallet/withdrawList", pageParams().toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<ArrayList<SettlementRecord>>(this) {
                    override fun onSuccess(resp: ArrayList<SettlementRecord>?, msg: String?) = showPage(records, resp, recordAdapter)
                })
    }
}
