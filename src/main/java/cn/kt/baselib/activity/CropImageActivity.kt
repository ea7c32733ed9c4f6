/*
 * The picture is read once in onCreate and reduced there. The result is kept in cropped until save
 * writes it as a JPEG in the cache and returns its path. A missing or unreadable picture closes
 * the screen with no result.
 */
package cn.kt.baselib.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.logistics.hs.R
import com.school.run.utils.ImageUtils
import kotlinx.android.synthetic.main.activity_crop_image.*
import java.io.File

/**
 * Prepares a picture ("uri") for upload: "mode" 1 cuts the middle square (a head photo), 0 keeps
 * the whole picture; it is scaled to at most "size" pixels a side. Answers with the file's path
 * under "data".
 */
class CropImageActivity : TitleActivity() {

    private var cropped: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        setTitle("图片预览")
        val picture = intent.getStringExtra("uri")?.let { ImageUtils.getBitmapFromUri(Uri.parse(it), this) }
        if (picture == null) {
            finish()
            return
        }
        // Callers that leave out the extras get mode 0 and at most 800 pixels a side.
        cropped = crop(picture, intent.getIntExtra("mode", 0), intent.getIntExtra("size", 800))
        iv_image.setImageBitmap(cropped)
        tv_sure.setOnClickListener { save() }
    }

    private fun crop(picture: Bitmap, mode: Int, size: Int): Bitmap {
        val side = minOf(picture.width, picture.height)
        // Mode 1 centres a square as wide as the shorter side: a 1200×800 picture gives an 800×800
        // cut starting at x 200, y 0.
        val part = if (mode == 1) Bitmap.createBitmap(picture, (picture.width - side) / 2, (picture.height - side) / 2, side, side)
        else picture
        // The scale is capped at 1, so small pictures are never enlarged: 1600×1200 with size 800
        // gets 0.5, giving 800×600.
        val scale = minOf(1f, size.toFloat() / maxOf(part.width, part.height))
        // Each side stays at least 1 pixel, because createScaledBitmap rejects a zero width or
        // height.
        return Bitmap.createScaledBitmap(part, maxOf(1, (part.width * scale).toInt()), maxOf(1, (part.height * scale).toInt()), true)
    }

    private fun save() {
        // The timestamp gives each save its own file name.
        val file = File(externalCacheDir ?: cacheDir, "crop_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { cropped?.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(Activity.RESULT_OK, Intent().putExtra("data", file.absolutePath))
        finish()
    }
}
