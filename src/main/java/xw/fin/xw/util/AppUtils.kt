/*
 * Small Android helpers: toasts and logging, rounding numbers to seven decimals, Gson
 * serialization, translation animations that end in a callback, a camera availability probe, and
 * Uri-to-Base64 conversion as an RxJava Observable.
 */
package xw.fin.xw.util

import android.animation.ObjectAnimator
import android.content.Context
import android.hardware.Camera
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import xw.fin.imageutil.FloatEndListener
import xw.fin.imageutil.HideViewListener
import xw.fin.imageutil.ImageBase64Source
import com.google.gson.Gson
import com.elvotix.yhb.utils.DisplayUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun logDebug(msg: String) {
    Log.d("TAG_YHB", msg)
}

fun logInfo(msg: String?) {
    Log.i("DEVTAG", msg)
}

fun Double.trimDouble(): Double {
    val s = this.toString()
    var dl = this
    if (s.contains(".")) {
        dl = String.format(Locale.US, "%.7f", this).toDouble()
    }
    return dl
}

fun Float.trimFloat(): Float {
    val f = this.toString()
    return if (f.contains(".")) String.format(Locale.US, "%.7f", this).toFloat() else this
}

fun Any.toJson(): String {
    return Gson().toJson(this)
}


/**
 * Animates translationX from start to end over 600 ms and hands end and callback to
 * FloatEndListener.
 */
fun View.slide(start: Float, end: Float, callback: () -> Unit = {}) {

    val animator = ObjectAnimator.ofFloat(this, "translationX", start, end)

    animator.addUpdateListener(FloatEndListener(end, callback))
    animator.duration = 600
    animator.start()
}








/**
 * By default slides the view from 0 down by the screen height from DisplayUtils over 400 ms,
 * giving HideViewListener the view, end and callback.
 */
fun View.bottomOut(
    start: Float = 0F,
    end: Float = DisplayUtils.getHeight(this.context).toFloat(),
    callback: () -> Unit = {}
) {

    val animator = ObjectAnimator.ofFloat(this, "translationY", start, end)

    animator.addUpdateListener(HideViewListener(this, end, callback))

    animator.duration = 400

    animator.start()
}

fun View.bottomIn(
    start: Float = DisplayUtils.getHeight(this.context).toFloat(),
    end: Float = 0F,
    callback: () -> Unit = {}
) {

    val animator = ObjectAnimator.ofFloat(this, "translationY", start, end)

    animator.addUpdateListener(FloatEndListener(end, callback))

    animator.duration = 400

    animator.start()

    // The view is made visible right after the animation starts, so it appears from its offset
    // start position.
    this.visibility = View.VISIBLE

}

/**判断相机是否可用*/
@Synchronized
fun isCameraAvailable(cameraId: Int): Boolean {
    // Opening the camera and writing its parameters back are the test, and any exception yields
    // false. finally releases the camera in every case, and @Synchronized keeps concurrent probes
    // from racing for the device.
    var camera: Camera? = null
    try {
        camera = Camera.open(cameraId)
        val parameters = camera!!.parameters
        camera.parameters = parameters
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        if (camera != null) camera.release()
    }

    return false
}

fun Uri.toBase64(
    context: Context,
    @Suppress("SameParameterValue") quality: String?
): Observable<String> {

    // ImageBase64Source does the work on the io scheduler, and the Base64 result is delivered on
    // the main thread.
    return Observable.create<String>(ImageBase64Source<Uri>(this, context, quality)).subscribeOn(Schedulers.io()).observeOn(
        AndroidSchedulers.mainThread())

}
