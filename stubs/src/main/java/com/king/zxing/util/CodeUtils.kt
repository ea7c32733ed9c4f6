// Stand-in for ZXingLite's QR code helper (its served builds need AndroidX; this app is on the support library).
// zxing core encodes the text; the logo is drawn in the middle.
package com.king.zxing.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object CodeUtils {
    /** A [heightPix]×[heightPix] QR code of [content] with [logo] over its centre fifth. */
    @JvmStatic
    fun createQRCode(content: String, heightPix: Int, logo: Bitmap?): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "utf-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, heightPix, heightPix, hints)
        val pixels = IntArray(heightPix * heightPix) { if (matrix[it % heightPix, it / heightPix]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, heightPix, heightPix, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        logo?.let {
            val side = heightPix / 5
            val left = (heightPix - side) / 2
            Canvas(bitmap).drawBitmap(it, null, Rect(left, left, left + side, left + side), null)
        }
        return bitmap
    }
}
