package app.common.core.base.listener

import android.graphics.Bitmap

/** Results of the camera view: a picture, or a recorded video file with its first frame. */
interface CameraListener {
    fun captureSuccess(bitmap: Bitmap)

    /**
     * firstFrame is null when no frame could be read from the recorded file.
     */
    fun recordSuccess(filePath: String?, firstFrame: Bitmap?)
}
