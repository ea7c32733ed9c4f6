package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.school.run.TestSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServers
import java.io.File

/** What the user-screen tests share: fresh servers, opening screens, typing and tapping. */
internal object Users {
    const val PHONE = "13800000001"
    const val PASSWORD = "123456"

    fun servers(): StubServers = StubServers.start().also { it.reset() }

    fun <A : Activity> open(type: Class<A>, intent: Intent? = null): A = Robolectric.buildActivity(type, intent).setup().get()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The next screen this one opened, waiting for the replies that open it. */
    fun Activity.next(): Intent {
        var intent: Intent? = null
        TestSupport.idleUntil { shadowOf(this).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Answers the screen this one opened last (a photo picker, the cropper ...) with [data]. */
    fun Activity.answer(data: Intent) = shadowOf(this).receiveResult(next(), Activity.RESULT_OK, data)

    /** A picture file, as the photo picker leaves one. */
    fun photo(name: String): String = File(RuntimeEnvironment.getApplication().cacheDir, "$name.jpg").apply {
        outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.absolutePath
}
