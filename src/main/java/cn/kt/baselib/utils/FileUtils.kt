/*
 * Holds small file, screen and image helpers. Only ImageCompressor does real work: it decodes a
 * photo at a reduced size and writes a compressed copy beside it.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object FileUtils {
    fun getFile(path: String) = File(path)
    fun toFile(path: String) = File(path)
}

object FileHelper {
    fun getFile(path: String) = File(path)
}

object ScreenUtils {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
}

/** Shrinks a photo for upload: at most 1280 px on its longer side, JPEG quality 80, beside the original. */
object ImageCompressor {
    fun compress(path: String): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // The sample doubles until the longer side fits: 4000 px needs 4, giving 1000 px, since 2
        // still leaves 2000.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        // A file that does not decode is returned unchanged as its own File.
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return File(path)
        // The copy keeps the same directory with a prefixed name, so compressing the same photo
        // again overwrites the earlier copy.
        val out = File(File(path).parentFile, "compressed_" + File(path).name)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return out
    }
}
