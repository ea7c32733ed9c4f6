/*
 * Shows an invite screen whose QR code carries the share URL for the stored user. onCreate sets
 * the status bar, title bar, title text and back icon to the accent color and white. It also wires
 * the info link to a web page built from the base URL plus inviteUrl, and opens a ShareDialog from
 * the next button. showQrCode then reads userId from the default MMKV store and renders the code.
 */
package com.school.run.ui.user

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import com.gyf.immersionbar.ImmersionBar
import com.king.zxing.util.CodeUtils
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.ui.user.dialogs.ShareDialog
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivity

class RecommendFriendsActivity : TitleActivity() {
	private var inviteUrl: String = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_recommend_friends)
		ImmersionBar.with(this).statusBarColor(R.color.colorAccent).init()
		setTitle(getString(R.string.str_recommend_friends))
		this.titleView.setTextColor(ContextCompat.getColor(this, R.color.white))
		this.backView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
		this.titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
		findViewById<TextView>(R.id.tv_recommend_info).setOnClickListener {
			startActivity<WebViewActivity>(
					"url" to "${ApiClient.getBaseUrl()}${inviteUrl}",
					"title" to "推荐说明")
		}
		findViewById<TextView>(R.id.tv_next).setOnClickListener {
			ShareDialog().show(supportFragmentManager,"sd") }
		showQrCode()
	}

	private fun showQrCode() {
		val userId = MMKV.defaultMMKV().decodeString("userId")
		// The content is the share-user URL with the user id appended directly; 600 is the pixel
		// size passed to the generator, and the launcher icon is embedded as the logo.
		val qrCode = CodeUtils.createQRCode(ApiClient.getShareUserUrl() + userId, 600,
				BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
		findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCode)
	}

}
