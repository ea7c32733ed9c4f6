/*
 * Builds the home screen. onCreate inflates activity_main and puts MainFragment into fl_container
 * on a fresh start. It then wires each drawer entry to the screen it opens and starts the socket
 * connection. openMine opens the drawer on demand.
 */
package com.school.run.ui

import android.os.Bundle
import android.view.Gravity
import cn.kt.baselib.activity.BaseActivity
import com.logistics.hs.R
import com.school.run.home.MainFragment
import com.school.run.socket.SocketClient
import com.school.run.ui.running_errand.REOrderListActivity
import com.school.run.ui.user.FeedBackActivity
import com.school.run.ui.user.MyBankCardActivity
import com.school.run.ui.user.MyPhoneActivity
import com.school.run.ui.user.MyWalletActivity
import com.school.run.ui.user.RecommendFriendsActivity
import com.school.run.ui.user.SetttingActivity
import com.school.run.ui.user.StatisticalActivity
import com.school.run.ui.user.VehicleTypeActivity
import com.school.run.ui.user.WalletOrderListActivity
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

/**
 * The home screen: MainFragment, with the driver's own menu in a drawer beside it.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After recreation the fragment manager restores the existing MainFragment, so replacing
        // it again would throw away that restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, MainFragment()).commit()
        }
        // Each drawer entry opens its screen without extras; the vehicle-type entry is the only
        // one that passes a value.
        tv_mine_wallet.setOnClickListener { startActivity<MyWalletActivity>() }
        tv_mine_bank_card.setOnClickListener { startActivity<MyBankCardActivity>() }
        tv_mine_phone.setOnClickListener { startActivity<MyPhoneActivity>() }
        tv_mine_statistics.setOnClickListener { startActivity<StatisticalActivity>() }
        tv_mine_records.setOnClickListener { startActivity<WalletOrderListActivity>() }
        tv_mine_orders.setOnClickListener { startActivity<REOrderListActivity>() }
        tv_mine_vehicle_type.setOnClickListener {
            // The driver's stored "userModule" goes along as "moduleId", and it is null when
            // nothing has been stored under that key.
            startActivity<VehicleTypeActivity>("moduleId" to MMKV.defaultMMKV().decodeString("userModule"))
        }
        tv_mine_recommend.setOnClickListener { startActivity<RecommendFriendsActivity>() }
        tv_mine_msg.setOnClickListener { startActivity<MessageCenterActivity>() }
        tv_mine_feedback.setOnClickListener { startActivity<FeedBackActivity>() }
        tv_mine_setting.setOnClickListener { startActivity<SetttingActivity>() }
        // The socket lives with the home page: it logs in once connected, and MainFragment's
        // onDestroy (or logout) disconnects it.
        SocketClient.getInstance().connect()
    }

    fun openMine() {
        // The drawer is opened from the START edge, which is the left side in left-to-right
        // layouts, so the drawer view in activity_main must sit on that edge.
        drawer_layout.openDrawer(Gravity.START)
    }
}
