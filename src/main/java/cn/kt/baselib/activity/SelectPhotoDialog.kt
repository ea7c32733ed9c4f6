/*
 * Both sources end in the one file photo. The camera writes into it through a FileProvider uri,
 * while a gallery pick is copied into it in onActivityResult. A result is set only when that file
 * ends up non-empty, and the screen closes after either answer. The companion's several names
 * share two key strings, so callers may read the path and uri under any of them.
 */
package cn.kt.baselib.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.logistics.hs.R
import kotlinx.android.synthetic.main.dialog_select_photo.*
import java.io.File

/**
 * Takes a photo with the camera or picks one from the gallery, and answers with the picture
 * copied to a file of the app: its path under [PATH] and its uri under [EXTRA_URI].
 */
class SelectPhotoDialog : Activity() {

    companion object {
        const val PATH = "path"
        const val KEY_PATH = PATH
        const val RESULT_PATH = PATH
        const val EXTRA_URI = "uri"
        const val RESULT_DATA = EXTRA_URI
        const val PHOTO_URI = EXTRA_URI
    }

    private lateinit var photo: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_photo)
        // The file name is kept in the saved state. A screen recreated while the camera runs still
        // reads the file the camera writes to.
        photo = File(externalCacheDir ?: cacheDir, savedInstanceState?.getString(PATH) ?: "photo_${System.currentTimeMillis()}.jpg")
        tv_camera.setOnClickListener {
            // The authority is the package name plus ".fileprovider", and the manifest must
            // declare a FileProvider under that name. The write grant lets the camera app fill the
            // file.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photo)
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1)
        }
        tv_album.setOnClickListener { startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 2) }
        tv_cancel.setOnClickListener { finish() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(PATH, photo.name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        // Only the gallery request (2) copies data. The camera request (1) is read from the file
        // it already wrote.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && picked != null) {
            contentResolver.openInputStream(picked)?.use { input -> photo.outputStream().use { input.copyTo(it) } }
        }
        // After a cancel or with an empty file no result is set, so the caller sees
        // RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK && photo.length() > 0) {
            setResult(Activity.RESULT_OK, Intent().putExtra(PATH, photo.absolutePath).putExtra(EXTRA_URI, Uri.fromFile(photo).toString()))
        }
        finish()
    }
}
