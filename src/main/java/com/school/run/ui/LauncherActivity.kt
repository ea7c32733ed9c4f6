/*
 * Shows a full-screen launch page for three seconds, then opens login when no userId is stored, or
 * face authentication otherwise, and finishes itself. If the delay ends while the activity is
 * paused, the jump waits for onResume through the shouldGoMain flag. Creating the activity also
 * clears the stored socket reply key.
 */
package com.school.run.ui

import android.os.Bundle
import android.view.WindowManager
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.proto.ViewSubscriber
import com.school.run.ui.user.FaceAuthActivity
import com.school.run.ui.user.LoginActivity
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity

class LauncherActivity : BaseActivity() {

    private var type: Int = 0
    private var url = ""
    /**
     * Set only when the delay ends while the activity is paused, and read in onResume.
     */
    private var shouldGoMain = false
    private var isPause = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Emits one item after 3000 ms. Only the timing matters, not the value.
        val flowable = Flowable.just("").delay(3000, TimeUnit.MILLISECONDS)
        flowable.applySchedulers().subscribe(object : ViewSubscriber<String?>(this@LauncherActivity) {
            override fun onNext(t: String?) {
                super.onNext(t)
                // 页面暂停时延后到 onResume 再跳转
                if (isPause) {
                    shouldGoMain = true
                    return
                }
                goMain()
            }
        })

        clearSocketAnswer()
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        if (shouldGoMain) {
            goMain()
        }

    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    private fun goMain() {
        val userId = MMKV.defaultMMKV().decodeString("userId")
        // A null or an empty stored userId both lead to login.
        if (userId.isNullOrEmpty()) {
            startActivity<LoginActivity>()
        } else {
            startActivity<FaceAuthActivity>()
        }
        // Finishing removes the launcher, so pressing Back from the next screen does not return to
        // it.
        finish()
    }

    private fun clearSocketAnswer() {
        MMKV.defaultMMKV().removeValueForKey("res_netty")
    }

}
