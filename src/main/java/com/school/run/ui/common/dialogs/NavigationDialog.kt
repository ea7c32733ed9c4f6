package com.school.run.ui.common.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import cn.map.amaplib.GPSNaviActivity
import com.amap.api.maps.model.LatLng
import org.jetbrains.anko.support.v4.startActivity

/**
 * Asks before turn-by-turn navigation from "start" to "end" (LatLng arguments) and names the
 * destination ("endName"); confirming opens the navigation screen.
 */
class NavigationDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        val start = args.getParcelable<LatLng>("start")
        val end = args.getParcelable<LatLng>("end")
        return AlertDialog.Builder(requireActivity())
                .setTitle("导航")
                .setMessage("前往：${args.getString("endName") ?: ""}")
                .setPositiveButton("开始导航") { _, _ -> startActivity<GPSNaviActivity>("start" to start, "end" to end) }
                .setNegativeButton("取消", null)
                .create()
    }
}
