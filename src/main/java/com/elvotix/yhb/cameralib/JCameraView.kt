/*
 * Drives the older android.hardware.Camera API through a SurfaceView. surfaceCreated sets
 * surfaceReady and opens the camera; surfaceDestroyed clears the flag and releases the camera. The
 * host calls startPreview, stopPreview and releaseCamera from its lifecycle, while takePicture and
 * the startRecord/stopRecord pair send results to CameraListener and failures to ErrorListener.
 * Recording lends the camera to MediaRecorder by unlocking it, and stopRecording locks it again in
 * its finally block. The capturing and previewAfterCapture flags let restartPreview wait for a
 * picture that is still being taken.
 */
package com.elvotix.yhb.cameralib

import android.content.Context
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import app.common.core.base.listener.CameraListener
import sdk.core.lib.camera.CameraPosition
import sdk.core.lib.camera.listener.ErrorListener
import java.io.File

/**
 * Camera preview that takes pictures and records videos; the camera opens once the view has
 * its surface.
 */
@Suppress("DEPRECATION")
class JCameraView(context: Context) : FrameLayout(context), SurfaceHolder.Callback {
    private val surfaceView = SurfaceView(context)
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    private var videoPath: String? = null
    /**
     * Each recording is named yhb_video_<millis>.mp4 under this directory.
     */
    private var saveVideoPath: String = context.cacheDir.absolutePath
    private var position = CameraPosition.FRONT
    private var surfaceReady = false
    private var capturing = false
    private var previewAfterCapture = false
    private var cameraListener: CameraListener? = null
    private var errorListener: ErrorListener? = null

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun setJCameraListener(listener: CameraListener) {
        cameraListener = listener
    }

    fun setErrorListener(listener: ErrorListener) {
        errorListener = listener
    }

    fun setSaveVideoPath(path: String) {
        saveVideoPath = path
    }

    /** Reopens the preview on the camera that faces position. */
    fun setCameraPosition(position: CameraPosition) {
        // Asking for the current position does nothing and does not reopen the camera.
        if (this.position == position) return
        this.position = position
        // If no camera is open, only the field changes, and the next startPreview opens the chosen
        // camera.
        if (camera != null) {
            releaseCamera()
            startPreview()
        }
    }

    /** Opens the camera, or restarts its preview (on resume). */
    fun startPreview() {
        // Before the surface exists there is nowhere to draw. surfaceCreated calls this method
        // again once it does.
        if (!surfaceReady) return
        val current = camera
        // An open camera only restarts its preview, so a resume keeps the same camera and facing.
        if (current != null) {
            current.startPreview()
            return
        }
        try {
            camera = Camera.open(cameraId()).apply {
                // Rotates only the on-screen preview by 90 degrees for a portrait view. Picture
                // data and video are not affected.
                setDisplayOrientation(90)
                setPreviewDisplay(surfaceView.holder)
                startPreview()
            }
        } catch (e: Exception) {
            errorListener?.onError()
        }
    }

    /** Stops recording and the preview (on pause). */
    fun stopPreview() {
        // Stops the recording first, without reporting it, so the camera is locked back before the
        // preview stops.
        stopRecording(false)
        camera?.stopPreview()
    }

    /** Releases the camera. */
    fun releaseCamera() {
        // The recording ends and the camera is locked back to this process before it is released.
        stopRecording(false)
        camera?.release()
        camera = null
    }

    /** Takes a picture for captureSuccess. */
    fun takePicture() {
        val current = camera ?: return
        capturing = true
        // Only the JPEG callback is passed. The camera stops its preview after taking a picture,
        // so a live image needs startPreview or restartPreview afterwards.
        current.takePicture(null, null) { data, _ ->
            capturing = false
            val bitmap = data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            if (bitmap != null) cameraListener?.captureSuccess(bitmap) else errorListener?.onError()
            // A restartPreview call made while the picture was being taken is carried out here,
            // after the capture has finished.
            if (previewAfterCapture) {
                previewAfterCapture = false
                startPreview()
            }
        }
    }

    /** Restarts the preview, after the picture in progress when there is one. */
    fun restartPreview() {
        // Example: a call made between takePicture and its callback only sets the flag, and the
        // callback then restarts the preview.
        if (capturing) previewAfterCapture = true else startPreview()
    }

    /** Starts recording a video into the save path. */
    fun startRecord() {
        val current = camera ?: return
        // Example: at 12345 ms the file is <saveVideoPath>/yhb_video_12345.mp4.
        val path = File(saveVideoPath, "yhb_video_" + System.currentTimeMillis() + ".mp4").absolutePath
        try {
            // unlock lets MediaRecorder take the camera and must come before setCamera; the catch
            // below locks it again.
            current.unlock()
            recorder = MediaRecorder().apply {
                setCamera(current)
                // MediaRecorder needs the sources set before the output format, and the format
                // before the encoders, size and file. Setting them in another order throws
                // IllegalStateException.
                setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
                setVideoSource(MediaRecorder.VideoSource.CAMERA)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                setVideoSize(640, 480)
                // The rotation written into the file is 270 for the front camera and 90 for the
                // back one, to go with the 90-degree portrait preview.
                setOrientationHint(if (position == CameraPosition.FRONT) 270 else 90)
                setOutputFile(path)
                setPreviewDisplay(surfaceView.holder.surface)
                prepare()
                start()
            }
            // The path is set only after start() succeeds, and stopRecording reports it.
            videoPath = path
        } catch (e: Exception) {
            recorder?.release()
            recorder = null
            // Locks the camera back so the preview and later recordings can use it, then reports
            // the failure.
            current.lock()
            errorListener?.onError()
        }
    }

    /** Stops recording; recordSuccess gets the file and its first frame. */
    fun stopRecord() = stopRecording(true)

    /** A recording stopped by closing the camera is not reported. */
    private fun stopRecording(report: Boolean) {
        // Clearing recorder before stopping makes any second call return at once, so stopPreview,
        // releaseCamera and stopRecord can each call this method.
        val current = recorder ?: return
        recorder = null
        try {
            // stop() throws when no valid data was recorded, for example right after start. With
            // report set, that becomes onError.
            current.stop()
            if (report) cameraListener?.recordSuccess(videoPath, firstFrame(videoPath))
        } catch (e: Exception) {
            if (report) errorListener?.onError()
        } finally {
            // Runs on both paths, so the recorder is freed and the camera is locked back whether
            // or not stop succeeded.
            current.release()
            camera?.lock()
        }
    }

    /** Switches between the front and back camera. */
    fun switchCamera() {
        setCameraPosition(if (position == CameraPosition.FRONT) CameraPosition.BACK else CameraPosition.FRONT)
    }

    /**
     * Any failure, such as a missing file or a null path, gives null instead of throwing, so
     * recordSuccess can receive a null frame.
     */
    private fun firstFrame(path: String?) = runCatching {
        MediaMetadataRetriever().run {
            setDataSource(path)
            getFrameAtTime(0).also { release() }
        }
    }.getOrNull()

    private fun cameraId(): Int {
        // Example: with id 0 facing back and id 1 facing front, FRONT returns 1.
        val facing = if (position == CameraPosition.FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == facing) return id
        }
        // Falls back to id 0 when no camera faces the requested way, for example FRONT on a device
        // that only has a back camera.
        return 0
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    /**
     * Size changes need nothing here, because the preview keeps running on the same holder.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // The surface is gone, so the camera is released rather than paused, and surfaceCreated
        // opens it again.
        releaseCamera()
    }
}
