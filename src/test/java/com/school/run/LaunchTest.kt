/*
 * The app is started the way a launcher starts it, and each screen that opens is followed until
 * one opens nothing else within five seconds. The start helper first starts the stub servers. It
 * then builds the activity named by the package's launch intent and keeps building whatever
 * activity the previous one started. What is stored in MMKV beforehand, such as a userId, decides
 * where that chain stops. The notification test fires the content intent of a shown notification
 * and checks which activity it starts.
 */
package com.school.run

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import com.logistics.hs.R
import com.school.run.ui.LauncherActivity
import com.school.run.ui.user.FaceAuthActivity
import com.school.run.ui.user.LoginActivity
import com.school.run.utils.NotifyUtils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: the app run from its launcher intent, with the stand-in servers up, printing each
 * screen it passes through (the README's start command runs the first test).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Gives the package manager for the launch intent and the shadow that records started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun start(): Activity {
        TestSupport.startServers()
        // A null intent, meaning no launcher activity, skips the loop, and returning the unset
        // lateinit screen then throws.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        lateinit var screen: Activity
        while (intent != null) {
            // asSubclass throws if the class named in the intent is not an Activity.
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            screen = Robolectric.buildActivity(type, intent).setup().get()
            println("screen: " + type.name)
            // Returns null once a screen starts nothing within the wait, which ends the loop with
            // that screen as the result.
            intent = nextStarted()
        }
        return screen
    }

    /** The screen started within 5 s (the splash holds for 3 s), or null. */
    private fun nextStarted(): Intent? {
        var next: Intent? = null
        try {
            // nextStartedActivity removes the intent it returns from the queue, and idleUntil
            // signals a timeout with IllegalStateException, caught here so that a timeout gives
            // null.
            TestSupport.idleUntil(5000) { shadowOf(app).nextStartedActivity.also { next = it } != null }
        } catch (e: IllegalStateException) {
        }
        return next
    }

    @Test
    fun aFreshInstallLandsOnTheLoginScreen() {
        assertEquals(LoginActivity::class.java, start().javaClass)
    }

    @Test
    fun aStoredDriverGoesToTheFaceCheckWhichStopsAtTheRefusedLicence() {
        // A stored userId sends the launch down the signed-in path instead of to login.
        MMKV.defaultMMKV().encode("userId", "1")
        val screen = start()
        assertEquals(FaceAuthActivity::class.java, screen.javaClass)
        assertEquals("人脸检测未激活成功！点击重试", screen.findViewById<TextView>(R.id.tv_tip).text.toString())
    }

    @Test
    fun aTapOnTheNotificationOpensTheAppAgain() {
        NotifyUtils().show("正在运行")
        val manager = app.getSystemService(NotificationManager::class.java)
        // Notification id 2 is the one this show call posts; send fires its PendingIntent, which
        // Robolectric records as a started activity.
        shadowOf(manager).getNotification(2).contentIntent.send()
        assertEquals(LauncherActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
