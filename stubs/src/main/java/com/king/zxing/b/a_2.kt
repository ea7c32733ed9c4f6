// Stand-in for the QR code helper the code names com.king.zxing.b.a_2 (a library under a scrambled name).
// zxing core encodes the text; the logo resource is drawn in the middle.
package com.king.zxing.b

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object a_2 {
    /** A [size]×[size] QR code of [content] with the drawable [logoRes] over its centre fifth. */
    @JvmStatic
    fun a(content: String, size: Int, logoRes: Int): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        BitmapFactory.decodeResource(application().resources, logoRes)?.let { logo ->
            val side = size / 5
            val left = (size - side) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, left, left + side, left + side), null)
        }
        return bitmap
    }

    /** The library takes the app's resources from the running application, as it is given none. */
    private fun application(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
