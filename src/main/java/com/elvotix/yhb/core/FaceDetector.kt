package com.elvotix.yhb.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.elvotix.yhb.rximagepicker.MyImagePicker
import com.elvotix.yhb.rximagepicker.core.RxImagePicker
import com.elvotix.yhb.utils.FileUtil
import io.reactivex.Observable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import android.media.FaceDetector as SystemFaceDetector

/**
 * Takes a picture with the camera and finds a face in it; the face's confidence is its live score.
 */
class FaceDetector {

    /**
     * bitmap is the picture as taken, not the converted copy used for detection.
     */
    class Face(val liveScore: Float, val bitmap: Bitmap)

    fun bmp2InputStream(bitmap: Bitmap): InputStream {
        val out = ByteArrayOutputStream()
        /**
         * The JPEG is written at quality 90.
         */
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return ByteArrayInputStream(out.toByteArray())
    }

    companion object {
        /** Front or back camera, whichever the user takes the picture with. */
        const val BOTH = 0

        /**
         * Emits one Face per picture. A failed picture or no face ends the stream with an error,
         * and a cancelled camera completes it empty.
         */
        @Suppress("UNUSED_PARAMETER")
        fun startCapture(activity: YhbWebActivity, facing: Int): Observable<Face> =
            RxImagePicker.create(MyImagePicker::class.java).openCamera(activity)
                .map { detect(BitmapFactory.decodeFile(FileUtil.from(activity, it.uri).path)) }

        private fun detect(picture: Bitmap?): Face {
            // picture is null when the file could not be decoded.
            requireNotNull(picture) { "拍照失败" }
            // The system detector takes RGB_565 bitmaps of even width.
            val bitmap = picture.copy(Bitmap.Config.RGB_565, false).let {
                // An odd width loses its last column, so 1081 pixels wide becomes 1080.
                if (it.width % 2 == 0) it else Bitmap.createBitmap(it, 0, 0, it.width - 1, it.height)
            }
            // The detector is asked for at most one face.
            val faces = arrayOfNulls<SystemFaceDetector.Face>(1)
            if (SystemFaceDetector(bitmap.width, bitmap.height, 1).findFaces(bitmap, faces) == 0) {
                throw IllegalStateException("未检测到人脸")
            }
            // faces[0] is filled whenever findFaces found a face.
            return Face(faces[0]!!.confidence(), picture)
        }
    }
}
