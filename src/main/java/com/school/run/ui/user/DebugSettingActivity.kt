/*
 * Lets a tester change the HTTP base URL and socket host and port. Save checks that all three
 * fields are filled, builds a Config, serializes it with Gson and stores it in MMKV under
 * "config". Reset deletes that key. The toasts say both take effect only after a restart. On open,
 * if a stored config exists, the fields show the values currently held by ApiClient.instance, not
 * the parsed JSON.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import com.google.gson.Gson
import com.logistics.hs.R
import com.school.run.models.Config
import com.school.run.proto.ApiClient
import com.tencent.mmkv.MMKV

class DebugSettingActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_setting_activty)
        setTitle("设置请求地址")
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val url = findViewById<EditText>(R.id.et_content).text.toString().trim()
            val socketIp = findViewById<EditText>(R.id.et_content1).text.toString().trim()
            val socketPort = findViewById<EditText>(R.id.et_content2).text.toString().trim()
            // Checks run in field order, and only the first empty field is reported before the
            // click is abandoned.
            if (url.isEmpty()) {
                Toast.makeText(this, "接口地址不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (socketIp.isEmpty()) {
                Toast.makeText(this, "socket地址不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (socketPort.isEmpty()) {
                Toast.makeText(this, "socket端口不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val config = Config(socketIp).apply {
                baseUrl = url
                // toInt throws NumberFormatException for text that isn't a plain integer in Int
                // range, such as "80a".
                port = socketPort.toInt()
            }
            val json = Gson().toJson(config)
            // Replaces any earlier value under the same key.
            MMKV.defaultMMKV().encode("config", json)
            Toast.makeText(this, "保存成功，重启生效", Toast.LENGTH_SHORT).show()
        }

        findViewById<TextView>(R.id.tv_reset_default).setOnClickListener {
            MMKV.defaultMMKV().removeValueForKey("config")
            Toast.makeText(this, "重置成功，重启生效", Toast.LENGTH_SHORT).show()
        }

        val json: String? = MMKV.defaultMMKV().decodeString("config")
        // An empty stored string is treated the same as no stored value, so the fields keep their
        // layout defaults.
        if (!json.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_content).setText(ApiClient.instance.baseIp)
            findViewById<EditText>(R.id.et_content1).setText(ApiClient.instance.socketServer)
            findViewById<EditText>(R.id.et_content2).setText(ApiClient.instance.socketPort.toString())
        }
    }

}
