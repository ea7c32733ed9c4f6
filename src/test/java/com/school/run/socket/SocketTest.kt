/*
 * Runs the driver's socket session end to end against StubServers. signedIn resets the servers,
 * signs in the seed driver, and stores a nick, a password and a fixed position that the login and
 * heartbeat frames are later checked against. The main test opens MainActivity and follows pushed
 * frames through acknowledgements, started activities, a photo upload and a forced logout. The
 * second test feeds idle events straight into a HeartbeatHandler on an EmbeddedChannel. Frames are
 * matched by the two numbers given to awaitFrame and pushFrame, and the connection is closed after
 * each test so the next one starts disconnected.
 */
package com.school.run.socket

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.application.MApplication
import com.school.run.proto.ChatProto
import com.school.run.proto.HeartProto
import com.school.run.proto.HeartbeatProto
import com.school.run.proto.RunProto
import com.school.run.ui.HomeTaskActivity
import com.school.run.ui.MainActivity
import com.school.run.ui.Trips
import com.school.run.ui.replace_car.dialog.AppearanceCheckDialog
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.ui.user.LoginActivity
import com.tencent.mmkv.MMKV
import io.netty.channel.embedded.EmbeddedChannel
import io.netty.handler.timeout.IdleStateEvent
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocketTest {
    /**
     * Evaluated for each test instance; signedIn's reset clears the running servers' state.
     */
    private val servers = stubserver.StubServers.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() = SocketClient.disconnect()

    /** The seed driver signed in as the login screen leaves it, with a known position. */
    private fun signedIn(): String {
        // Disconnecting first keeps a session still open from before from sending frames under the
        // new sign-in.
        SocketClient.disconnect()
        servers.reset()
        val driverId = TestSupport.signIn(Trips.DRIVER, Trips.PASSWORD)
        MMKV.defaultMMKV().encode("userNick", "张师傅")
        MMKV.defaultMMKV().encode("userPwd", Trips.PASSWORD)
        // This is the position the heartbeat is expected to carry as "30.27".
        MApplication.latitude = 30.27
        MApplication.longitude = 120.15
        return driverId
    }

    @Test
    fun theHomePageLogsInBeatsTakesPushedOrdersAndIsPutOffline() {
        val driverId = signedIn()
        val home = Robolectric.setupActivity(MainActivity::class.java)
        // Waits up to 5 s for the first frame with these numbers and parses its body as UserLogin.
        // Its name and token must match what signedIn and signIn stored.
        val login = RunProto.UserLogin.parseFrom(servers.awaitFrame(1, 0x0103, 5000)!!.body)
        assertEquals("张师傅", login.uname)
        assertEquals(MMKV.defaultMMKV().decodeString("user_token"), login.utoken)

        // The server's answer to a heartbeat brings the next one, with the driver's position, after a pause:
        // the server answers that one at once, and no heartbeat follows right away.
        servers.pushFrame(7, 0x0701, HeartbeatProto.HeartbeatResponse.getDefaultInstance().toByteArray())
        assertEquals("30.27", HeartProto.Heartbeat.parseFrom(servers.awaitFrame(7, 0x0701, 8000)!!.body).lat)
        // A null after one more second shows that no heartbeat followed at once after the answered
        // one.
        assertNull(servers.awaitFrame(7, 0x0701, 1000))

        // A new order: acknowledged, and the task hall opens.
        servers.pushFrame(2, 0x0223, ChatProto.Notify.newBuilder().setUserToken(7).build().toByteArray())
        // The acknowledgement's id is 7, the value the push carried as userToken.
        assertEquals(7L, ChatProto.Notify.parseFrom(servers.awaitFrame(2, 0x0224, 5000)!!.body).id)
        TestSupport.idleUntil { shadowOf(app).nextStartedActivity?.component?.className == HomeTaskActivity::class.java.name }

        // An order given to the driver: acknowledged, and its trip screen opens by the order's id.
        val orderId = Trips.newOrder(driverId)
        // Only the arrival of this acknowledgement frame is checked; its body is not read.
        servers.awaitFrame(2, 0x0208, 5000)!!
        // peek leaves the intent queued, so the next line can take it with nextStartedActivity.
        TestSupport.idleUntil { shadowOf(app).peekNextStartedActivity()?.getStringExtra("orderId") == orderId }
        assertEquals(REOrderDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The appearance check: a photo through the app's FileProvider, uploaded and checked.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(servers.requestAppearanceCheck(driverId))
        TestSupport.idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == AppearanceCheckDialog::class.java.name }
        // The dialog is built from the intent the app started, so it gets the same extras a real
        // launch would.
        val check = Robolectric.buildActivity(AppearanceCheckDialog::class.java, shadowOf(app).nextStartedActivity).setup()
        check.get().findViewById<View>(R.id.sd_photo).performClick()
        TestSupport.idleUntil { shadowOf(check.get()).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(check.get()).nextStartedActivityForResult.intent
        // The camera writes the photo where the app's FileProvider maps the uri (photos: the external cache).
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.logistics.hs.fileprovider", output.authority)
        // Plays the camera's part: 64 bytes are written at the file named by the uri's last
        // segment under externalCacheDir.
        File(app.externalCacheDir, output.lastPathSegment!!).writeBytes(ByteArray(64) { 1 })
        // The result comes back as RESULT_OK with no data intent, so the dialog must find the
        // photo through the uri it passed, not from the result.
        shadowOf(check.get()).receiveResult(camera, Activity.RESULT_OK, null)
        check.get().findViewById<View>(R.id.tv_next).performClick()
        TestSupport.idleUntil { check.get().isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        check.pause().stop().destroy()

        // Put offline by an administrator: the driver is told, then sent to the login screen.
        assertTrue(servers.putOffline(driverId))
        // The wait ends once the fragment tagged "cd" has a view, that is, after the dialog has
        // been shown.
        TestSupport.idleUntil { home.supportFragmentManager.findFragmentByTag("cd")?.view != null }
        val dialog = home.supportFragmentManager.findFragmentByTag("cd")!!.view!!
        assertEquals("您的账号存在问题，已被管理员强制下线，请联系管理员", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        dialog.findViewById<View>(R.id.tv_right).performClick()
        // Confirming the dialog starts LoginActivity and clears the stored userId, so decodeString
        // returns null.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(MMKV.defaultMMKV().decodeString("userId"))
    }

    @Test
    fun anIdleConnectionReportsThePositionOnlyWhileADriverIsSignedIn() {
        val driverId = signedIn()
        // The connection is opened and logged in first, because the heartbeat that follows the
        // idle event is awaited at the servers, not on the embedded channel.
        SocketClient.getInstance().connect()
        servers.awaitFrame(1, 0x0103, 5000)!!
        val idle = EmbeddedChannel(HeartbeatHandler(object : ConnectionListener {
            override fun onMessage(message: Any?) {}
            override fun onStatusChanged(status: Int) {}
        }))
        // With userId removed, the first writer-idle event must send nothing. Only the frame from
        // the second event, after userId is restored and latitude set to 30.28, is expected; a
        // heartbeat from the first event would carry 30.27 and fail the check.
        MMKV.defaultMMKV().removeValueForKey("userId")
        idle.pipeline().fireUserEventTriggered(IdleStateEvent.WRITER_IDLE_STATE_EVENT)
        MMKV.defaultMMKV().encode("userId", driverId)
        MApplication.latitude = 30.28
        idle.pipeline().fireUserEventTriggered(IdleStateEvent.WRITER_IDLE_STATE_EVENT)
        assertEquals("30.28", HeartProto.Heartbeat.parseFrom(servers.awaitFrame(7, 0x0701, 5000)!!.body).lat)
    }
}
