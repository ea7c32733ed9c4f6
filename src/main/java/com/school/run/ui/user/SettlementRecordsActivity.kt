/*
 * Pages through the withdrawal list endpoint via PageListActivity, which owns recordList. Each
 * page the server returns, null included, goes to showPage.
 */
package com.school.run.ui.user

import com.school.run.models.SettlementRecord
import com.school.run.net.RespSubscriber
import com.school.run.ui.user.adapter.SettlementRecordAdapter

/** The driver's withdrawal applications and how each went. */
class SettlementRecordsActivity : PageListActivity<SettlementRecord>("提现记录", "driver/wallet/withdrawList") {

    override val adapter by lazy { SettlementRecordAdapter(recordList) }

    override fun pageSubscriber() = object : RespSubscriber<ArrayList<SettlementRecord>>(this) {
        override fun onSuccess(resp: ArrayList<SettlementRecord>?, msg: String?) = showPage(resp)
    }
}
