/*
 * Checks under Robolectric that MApplication turns each GPS fix from the shadowed LocationManager
 * into its static latitude and longitude. It also checks that the fix reaches the
 * AMapLocationListener objects registered with it, and stops reaching one once it is removed. A
 * last test checks that the static activities list follows activity creation and destruction. The
 * fix helper feeds one location and then advances the main looper, so each assertion on the static
 * fields depends on that looper step having run.
 */
package com.school.run.application

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MApplicationTest {
    /**
     * The Robolectric application is cast to MApplication, so these tests run only when the
     * manifest's application class is MApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as MApplication

    private fun fix(lat: Double, lng: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        // simulateLocation only queues the fix. Nothing reaches the listeners until the main
        // looper runs, which the next step does for six seconds, one more than the interval noted
        // there.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // a fix every 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }

    @Test
    fun eachFixBecomesTheDriversPlaceAndReachesTheScreensStillListening() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val heard = ArrayList<AMapLocation>()
        val screen = AMapLocationListener { heard += it }
        app.addLocationListener(screen)
        app.startLocation()

        fix(39.9, 116.4)
        assertEquals(39.9, MApplication.latitude, 1e-9)
        assertEquals(116.4, MApplication.longitude, 1e-9)
        assertEquals(1, heard.size)

        // After removal the next fix still moves latitude to 39.95 while heard stays at 1, so the
        // static fields update apart from the listener list.
        app.removeLocationListener(screen)
        fix(39.95, 116.41)
        assertEquals(39.95, MApplication.latitude, 1e-9)
        assertEquals(1, heard.size)
    }

    @Test
    fun theOpenScreensAreKeptInOrder() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // takeLast(2) is used because activities is static and may still hold screens from earlier
        // tests in the same process. The two just created must be its last entries, in creation
        // order.
        assertEquals(listOf(first.get(), second.get()), MApplication.activities.takeLast(2))

        // Destroying one activity removes only that one; the other stays listed.
        first.destroy()
        assertFalse(first.get() in MApplication.activities)
        assertTrue(second.get() in MApplication.activities)
    }
}
