/*
 * Robolectric tests for the navigation screen, the speech controller and the driving-route
 * overlay. The first test launches GPSNaviActivity with start and end extras and checks three
 * results: the route's length and time are spoken, the camera is centred between the two points,
 * and markers are placed at both ends. The second test queues speech before the TextToSpeech
 * engine has initialised. The third test adds a hidden overlay to a bare map and then removes it.
 * The first test replaces the global Rx io scheduler, so tearDown resets it after every test.
 */
package cn.map.amaplib

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.ViewGroup
import cn.map.amaplib.overlay.DrivingRouteOverlay
import cn.map.amaplib.util.TTSController
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class GPSNaviActivityTest {

    /**
     * RxJavaPlugins is global, so without this reset the trampoline handler set in the first test
     * would keep running io work inline in later tests.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Completes initialisation of the most recently created TextToSpeech with SUCCESS, so speech
     * queued while the engine was not ready gets spoken, then returns its shadow for reading what
     * was said.
     */
    private fun engineReady(): ShadowTextToSpeech {
        val shadow = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        shadow.onInitListener.onInit(TextToSpeech.SUCCESS)
        return shadow
    }

    @Test
    fun navigationShowsTheDrivingRouteAndSpeaksItsLengthAndTime() {
        // The trampoline scheduler runs io work on the calling thread at once, so the route search
        // is finished by the time setup and idle return.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val start = LatLng(39.9, 116.4)
        val end = LatLng(39.99, 116.4)
        val intent = Intent(RuntimeEnvironment.getApplication(), GPSNaviActivity::class.java)
                .putExtra("start", start).putExtra("end", end)
        val activity = Robolectric.buildActivity(GPSNaviActivity::class.java, intent).setup().get()
        // Delivers work that was posted back to the main thread, such as the route result.
        shadowOf(Looper.getMainLooper()).idle()

        // The MapView must be the first child of the content view; any other first child makes
        // this cast throw.
        val map = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as MapView).map
        // 0.09° of latitude is about 10 km, 15 minutes at the route's 40 km/h
        assertEquals("全程约10.0公里，预计需要15分钟", engineReady().lastSpokenText)
        val target = map.cameraPosition.target
        // 39.945 is the midpoint of 39.9 and 39.99; both points share longitude 116.4, so the
        // target's longitude is that value too.
        assertEquals(39.945, target.latitude, 1e-6)
        assertEquals(116.4, target.longitude, 1e-6)
        // Markers come back in order, start first, then end.
        assertEquals(listOf(start, end), map.mapScreenMarkers.map { it.position })
    }

    @Test
    fun speechAskedForBeforeTheEngineIsReadyIsSpokenInOrderOnceItIs() {
        val tts = TTSController.getInstance(RuntimeEnvironment.getApplication())
        tts.speak("来新订单啦，请及时查看")
        tts.speak("平台已完成订单！行程已结束")
        val shadow = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Nothing is spoken before onInit, because the engine has not reported that it is ready.
        assertTrue(shadow.spokenTextList.isEmpty())
        shadow.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Both queued lines are spoken once SUCCESS arrives, in the order they were requested.
        assertEquals(listOf("来新订单啦，请及时查看", "平台已完成订单！行程已结束"), shadow.spokenTextList)
    }

    @Test
    fun aRouteAddedHiddenStaysHiddenAndLeavesTheMapWhenRemoved() {
        val map: AMap = MapView(RuntimeEnvironment.getApplication()).map
        val from = LatLonPoint(39.9, 116.4)
        val to = LatLonPoint(39.95, 116.45)
        // A synchronous drive-route search between the two points; only its first path is used.
        val path = RouteSearch(RuntimeEnvironment.getApplication())
                .calculateDriveRoute(RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(from, to), 0, null, null, ""))
                .paths[0]
        val overlay = DrivingRouteOverlay(null, map, path, from, to, listOf(LatLonPoint(39.92, 116.42)))
        // Visibility is set before addToMap, so the markers created by the add must already be
        // hidden.
        overlay.setVisible(false)
        overlay.addToMap()
        assertEquals(3, map.mapScreenMarkers.size)
        assertFalse(map.mapScreenMarkers.any { it.isVisible })
        overlay.removeFromMap()
        // removeFromMap takes every marker the overlay added back off the map, leaving none.
        assertTrue(map.mapScreenMarkers.isEmpty())
    }
}
