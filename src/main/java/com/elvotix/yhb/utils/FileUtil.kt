package com.elvotix.yhb.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException

object FileUtil {
    /**
     * The file behind uri; content is copied into the cache directory first.
     */
    fun from(context: Context, uri: Uri): File {
        // A file uri needs no copy. A content uri is copied because it may have no path.
        if (uri.scheme == ContentResolver.SCHEME_FILE) return File(uri.path!!)
        // Names look like yhb_<nanos>_photo.jpg, and nanoTime keeps repeated picks apart.
        val file = File(context.cacheDir, "yhb_" + System.nanoTime() + "_" + (uri.lastPathSegment ?: "file").substringAfterLast('/'))
        // A null stream is reported like a missing file.
        val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        input.use { file.outputStream().use { out -> it.copyTo(out) } }
        return file
    }

    /** Writes the bitmap as a JPEG into the cache directory. */
    fun saveBitmap(context: Context, bitmap: Bitmap): File {
        val file = File(context.cacheDir, "yhb_" + System.nanoTime() + ".jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    /**
     * Returns false for null or when nothing was deleted.
     */
    fun deleteFile(path: String?): Boolean = path != null && File(path).delete()
}
