/*
 * Registers a ContentObserver on external images. On each change it queries the newest image path
 * by DATE_ADDED and passes it to the listener when the lowercased path contains a screenshot
 * keyword. startListen and stopListen must alternate, because observer holds only the latest
 * registration. newInstance stores the application context, so the manager keeps no activity
 * alive.
 */
package com.elvotix.yhb.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches the media store and reports each new image whose path names a screenshot.
 */
class ScreenShotListenManager private constructor(private val context: Context) {
    private var listener: ((String) -> Unit)? = null
    private var observer: ContentObserver? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun startListen() {
        // Callbacks arrive on the main looper, and the media-store query below runs there too.
        val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // Any change, including an edit or a deletion, triggers a check of the newest
                // image, so the same path can be reported more than once.
                val path = latestImagePath() ?: return
                // Example: a path ending in Screenshots/Screenshot_1.png contains "screenshot"
                // once lowercased, so it is reported.
                if (KEYWORDS.any { path.lowercase().contains(it) }) listener?.invoke(path)
            }
        }
        observer = contentObserver
        // Passing true also watches descendant URIs, such as single image rows.
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver)
    }

    fun stopListen() {
        observer?.let { context.contentResolver.unregisterContentObserver(it) }
        observer = null
    }

    // Reading the media store needs the storage permission; without it nothing is reported.
    private fun latestImagePath(): String? = runCatching {
        // Sorted newest first, so the first row is the latest image added. An empty result gives
        // null.
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.ImageColumns.DATA),
            null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
        )?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull()

    companion object {
        // All keywords are lowercase because they are matched against the lowercased path.
        private val KEYWORDS = arrayOf("screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screencap")

        fun newInstance(context: Context) = ScreenShotListenManager(context.applicationContext)
    }
}
