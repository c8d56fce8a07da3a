/*
 * Maps a captured bitmap to a compressed image file as an RxJava step, with the compressed output
 * capped by the given size.
 */
package com.elvotix.yhb.core

import android.graphics.Bitmap
import com.elvotix.yhb.utils.FileUtil
import io.reactivex.functions.Function
import java.io.File
import core.compress.ImageCompressor

class CaptureSuccessFunction(
    private val activity: YhbWebActivity,
    private val bitmap: Bitmap,
    private val size: Int
) : Function<Bitmap, File> {
    /**
     * Saves the constructor's bitmap to a file, compresses that one file with size as maxSize, and
     * returns the only result.
     */
    override fun apply(it: Bitmap): File {
        return ImageCompressor.with(activity).load(
            listOf(FileUtil.saveBitmap(activity, bitmap))
        ).also { builder -> builder.maxSize = size }
            .compress()[0]
    }

}
