/*
 * Opens the system picker filtered to the configured MIME types, and allows multiple selection
 * only when more than one image may be chosen.
 */
package com.elvotix.yhb.rximagepicker.rximagepicker_extension_wechat

import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.elvotix.yhb.rximagepicker.core.RxImagePicker
import com.elvotix.yhb.rximagepicker.entity.Result
import io.reactivex.Observable

/**
 * Several images from the system picker, at most configuration.maxSelectable.
 */
class WechatImagePicker {

    fun openGallery(activity: FragmentActivity, configuration: WechatConfigrationBuilder.Configuration): Observable<Result> {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, configuration.mimeTypes)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, configuration.maxSelectable > 1)
        // Example: with maxSelectable 3 and five images chosen, take delivers the first three and
        // completes.
        return RxImagePicker.pick(activity, intent).take(configuration.maxSelectable.toLong())
    }
}
