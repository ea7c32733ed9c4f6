/*
 * Reuses the confirm layout with its own message and button text. The right button builds the
 * invite link from the share base URL plus the stored userId. It then opens the system chooser
 * with a plain-text send intent.
 */
package com.school.run.ui.user.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.dialog_confirm.*

/** Offers to share the driver's invitation link through the apps on the phone. */
class ShareDialogFragment : ConfirmDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_msg.text = "邀请好友加入${getString(R.string.app_name)}"
        tv_right.text = "分享"
    }

    override fun choose(which: Int) {
        dismiss()
        // The dialog closes on either button, but only the right one shares.
        if (which != 1) return
        val link = ApiClient.getShareUserUrl() + MMKV.defaultMMKV().decodeString("userId")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "${getString(R.string.app_name)}邀请你加入：$link")
        startActivity(Intent.createChooser(send, "分享到"))
    }
}
