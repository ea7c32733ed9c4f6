/*
 * A settings screen that sends each row tap to another screen and loads text settings from the
 * server by type code. Each text is kept in its own field after the first load. On creation it
 * loads only the contact number, which fills the phone row and its call action. The about,
 * protocol and privacy rows load their text on the first tap and open the viewer from the
 * response. Later taps open the viewer straight from the stored text. Logout runs behind a confirm
 * dialog that clears the session and returns to login.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showProgressDialog
import cn.kt.baselib.utils.CommonUtils
import com.logistics.hs.R
import com.school.run.app.AppManager
import com.school.run.models.AppSetting
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.socket.SocketClient
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.ui.user.dialogs.ShareDialogFragment
import com.school.run.utils.clearLoginInfo
import com.school.run.utils.toRequestBodyRaw
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

class SetttingActivity : TitleActivity() {
    /**
     * These two fields keep the hidden title-tap gesture going between clicks, and a lastClickTime
     * of 0 means no tap has been seen yet.
     */
    private var clickCount: Int = 0
    private var lastClickTime: Long = 0
    /**
     * An empty string means the text has not been loaded. The row then loads it first and opens
     * the viewer from the response; later taps open it at once.
     */
    private var aboutUs = ""
    private var platformPhone = ""
    private var protocol = ""
    private var privacyPolicy = ""
    /**
     * Each text row sets this before it loads, and refreshData reads it when the response arrives,
     * so the viewer title comes from the row tapped most recently.
     */
    private var pageTitle = ""
    /**
     * These are read from the default MMKV store on first access, not at construction.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    private val moduleId by lazy {
        MMKV.defaultMMKV().decodeString("userModule")
    }
    private val userType by lazy {
        MMKV.defaultMMKV().decodeString("userType")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle("设置")
        // Tapping the title 15 times in quick succession opens the debug settings
        getTitleView().setOnClickListener {
            val continClickMillis = 500
            val needClickCounts = 15
            val current = System.currentTimeMillis()
            // On the first tap this sets the gap to 0, which is under the limit, so that tap
            // counts as 1.
            if (lastClickTime == 0L) {
                lastClickTime = current
            }
            // Example: taps 300 ms apart keep counting up. A 600 ms gap resets the count to 0
            // without counting that tap, so 15 more quick taps are needed.
            if (current - lastClickTime < continClickMillis) {
                ++clickCount
            } else {
                clickCount = 0
            }
            lastClickTime = current
            // The count is reset before launching, so going back here starts a new sequence.
            if (clickCount >= needClickCounts) {
                clickCount = 0
                startActivity<DebugSettingActivity>()
            }
        }
        tv_my_wallet.setOnClickListener {
            startActivity<MyWallet2Activity>()
        }
        tv_my_evaluate.setOnClickListener {
            startActivity<MyEvaluateActivity>()
        }
        tv_account_safe.setOnClickListener {

                startActivity<AccountSafeActivity>()

        }
        tv_feed_back.setOnClickListener {
            startActivity<FeedBackActivity>()
        }
        tv_share.setOnClickListener {
            ShareDialogFragment().showDialog(
                supportFragmentManager, "sd"
            )
        }
        tv_logout_account.setOnClickListener {
            Toast.makeText(this, "如需注销账户请联系客服", Toast.LENGTH_SHORT)
                .show()
        }
        tv_about_us.setOnClickListener {
            pageTitle = "关于我们"
            if (aboutUs.isEmpty()) {
                showProgressDialog(cancelable = false)
                // Passing true makes the response open the viewer once it is stored.
                fetchAppSetting("ABOUT_US_DRIVER", true)
            } else {
                startActivity<CommonViewActivity>(
                    "content" to aboutUs,
                    "title" to pageTitle
                )
            }
        }
        tv_user_protocol.setOnClickListener {
            pageTitle = "司机协议"
            if (protocol.isEmpty()) {
                showProgressDialog(cancelable = false)
                fetchAppSetting("DRIVER_PROTOCOL", true)
            } else {
                startActivity<CommonViewActivity>(
                    "content" to protocol,
                    "title" to pageTitle
                )
            }
        }
        tv_privacy_protocol.setOnClickListener {
            pageTitle = "隐私政策"
            if (privacyPolicy.isEmpty()) {
                showProgressDialog(cancelable = false)
                fetchAppSetting("DRIVER_PRIVACY_POLICY", true)
            } else {
                startActivity<CommonViewActivity>(
                    "content" to privacyPolicy,
                    "title" to pageTitle
                )
            }
        }
        tv_platform_phone.setOnClickListener {
            // This stays empty until the contact number response arrives.
            CommonUtils.callPhone(this, platformPhone)
        }
        tv_logout.setOnClickListener {
            val dialog = ConfirmDialogFragment()
            dialog.withArguments(
                "msg" to "确定要退出当前登录账户么？",
                "right" to "确定",
                "left" to "取消"
            )
            // Only which == 1 logs out; any other value leaves the session as it is.
            dialog.setCallback { which, _ ->
                if (which == 1) {
                    clearLoginInfo()
                    // clearLoginInfo has already run. Exceptions from disconnecting or clearing
                    // activities are swallowed, so the page still closes and login still opens.
                    try {
                        SocketClient.disconnect()
                        AppManager.getInstance().clearActivities(this)
                    } catch (e: Exception) {
                    }
                    closePage()
                    startActivity<LoginActivity>()
                }
            }
            dialog.showDialog(
                supportFragmentManager, "cd"
            )
        }
        // Only the contact number is loaded here, with no jump, which fills platformPhone and the
        // phone row text.
        showProgressDialog(cancelable = false)
        fetchAppSetting("CONTACT_NUMBER_DRIVER")
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the front, so the version label is rewritten each time.
        tv_version1.text =
            "V" + CommonUtils.getAppVersion(this)
    }

    /**
     * This posts the type code to a no-token endpoint as a raw body built from a one-entry map. On
     * success it hands the parsed setting and the jump flag to refreshData.
     */
    private fun fetchAppSetting(appSetType: String, needJump: Boolean = false) {
        CommonUtils.schedule(ApiClient.service.post(
            "api/freight/open/common/noToken/appSet",
            mapOf("appSetType" to appSetType).toRequestBodyRaw()
        ))
            .subscribe(object : RespSubscriber<AppSetting>(this) {
                override fun showToast() = true
                override fun onSuccess(resp: AppSetting?, msg: String?) {
                    refreshData(resp, needJump)
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                }
            })
    }

    private fun refreshData(data: AppSetting?, needJump: Boolean = false) {
        // A null response changes nothing and opens nothing.
        data?.let {
            // The type code picks one of four stored texts. An unknown or null code stores
            // nothing. A null valueStr is stored as empty, so the next tap loads it again.
            if (data.setType?.code == "ABOUT_US_DRIVER") {
                aboutUs = data.valueStr ?: ""
            } else
                if (data.setType?.code == "CONTACT_NUMBER_DRIVER") {
                    platformPhone = data.valueStr ?: ""
                } else
                    if (data.setType?.code == "DRIVER_PROTOCOL") {
                        protocol = data.valueStr ?: ""
                    } else
                        if (data.setType?.code == "DRIVER_PRIVACY_POLICY") {
                            privacyPolicy = data.valueStr ?: ""
                        }
            // The contact number is also written to the row text, not only stored.
            if (data.setType?.code == "CONTACT_NUMBER_DRIVER") {
                tv_platform_phone.text = data.valueStr ?: ""
            }
            // The viewer gets valueStr as it came, which may be null, with the current pageTitle.
            // It opens for whatever type was returned.
            if (needJump) {
                startActivity<CommonViewActivity>(
                    "content" to data.valueStr,
                    "title" to pageTitle
                )
            }
        }
    }

}
