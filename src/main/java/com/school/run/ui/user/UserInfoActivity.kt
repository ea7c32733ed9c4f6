/*
 * Fires two separate requests on creation. The driver detail is handled by UserDetailSubscriber.
 * The public app settings go to a subscriber that stores them and calls showProtocol to show or
 * hide the agreement link.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.view.View
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.models.AppSetting
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.startActivity

/** The driver's profile as the platform holds it, and the driver agreement signed at registration. */
class UserInfoActivity : TitleActivity() {

    companion object {
        /** Offers the driver agreement when the platform's settings hold its page. */
        fun showProtocol(activity: UserInfoActivity, list: ArrayList<*>?) {
            // Takes the first AppSetting whose key is driverProtocolH5 and skips items of any
            // other type. A null list or a missing key leaves page null, which hides the link.
            val page = list?.filterIsInstance<AppSetting>()?.firstOrNull { it.keyStr == "driverProtocolH5" }?.valueStr
            activity.tv_protocol.visibility = if (page.isNullOrEmpty()) View.GONE else View.VISIBLE
            activity.tv_protocol.setOnClickListener {
                // The setting's value is a path added to the end of the API base URL.
                activity.startActivity<WebViewActivity>("url" to ApiClient.baseUrl + page, "title" to "司机协议")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setTitle("个人信息")
        showLoading()
        ApiClient.service.post("api/freight/open/driver/driverDetail", mapOf("driverId" to UserIdReader()).toRequestBody())
                .applySchedulers()
                .subscribe(UserDetailSubscriber(true, this, this, this))
        ApiClient.service.request("api/freight/open/common/noToken/appSet")
                .applySchedulers()
                .subscribe(UserInfoSettingSubscriber(true, this, this, this))
    }
}
