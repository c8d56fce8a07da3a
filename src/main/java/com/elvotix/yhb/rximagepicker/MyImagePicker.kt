/*
 * Builds system intents for picking or shooting one image and passes them to RxImagePicker.pick,
 * which returns the Observable of Result. openCamera names the target file first and gives the
 * camera app a content URI to write to, while the Observable reports the plain file URI.
 */
package com.elvotix.yhb.rximagepicker

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import com.elvotix.yhb.rximagepicker.core.RxImagePicker
import com.elvotix.yhb.rximagepicker.entity.Result
import io.reactivex.Observable
import java.io.File

/**
 * One image from the system gallery or camera.
 */
class MyImagePicker {

    fun openGallery(activity: FragmentActivity): Observable<Result> =
        RxImagePicker.pick(activity, Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE))

    /** The camera writes into the cache directory through YhbProvider. */
    fun openCamera(activity: FragmentActivity): Observable<Result> {
        // Example: at 12345 ms the file is yhb_camera_12345.jpg in the cache directory.
        val file = File(activity.cacheDir, "yhb_camera_" + System.currentTimeMillis() + ".jpg")
        val output = FileProvider.getUriForFile(activity, activity.packageName + ".yhbprovider", file)
        // The write grant lets the camera app store into a URI that belongs to this app.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return RxImagePicker.pick(activity, intent, Uri.fromFile(file))
    }
}
