/*
 * Builds a data:image/jpg Base64 string from an image URI for an RxJava Observable. On subscribe
 * it resolves the URI to a File, picks a maximum size from the quality label, and queues the
 * compressor's file tasks on AsyncTask's serial executor. The nested callback encodes each
 * compressed result and emits it, or forwards the error.
 */
package xw.fin.imageutil

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.util.Base64

import com.elvotix.yhb.utils.FileUtil

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.File

import core.compress.FileInputTask
import core.compress.ImageCompressor
import core.compress.LoadRunnable
import core.compress.ResultCallback

class ImageBase64Source<T>(val uri: Uri, val context: Context, val quality: String?) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        val file = FileUtil.from(context, uri)
        // For example, "mid" gives 500; null or any unlisted label gives 150.
        val maxSize = when (quality) {
            "high" -> 1024
            "mid" -> 500
            else -> 150
        }
        val builder = ImageCompressor.with(context)
        builder.providers.add(FileInputTask(builder, file))
        builder.maxSize = maxSize
        builder.callback = Base64ResultCallback(emitter)
        val compressor = ImageCompressor(builder, null)
        if (compressor.tasks == null || compressor.tasks.size == 0 && compressor.callback != null) {
            compressor.callback.onError(NullPointerException("image file cannot be null"))
        }
        // Each task is compressed on the serial executor and removed once queued
        val iterator = compressor.tasks.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            AsyncTask.SERIAL_EXECUTOR.execute(LoadRunnable(compressor, builder.context, task))
            // Removing each task after queueing empties the compressor's task list.
            iterator.remove()
        }
    }

    class Base64ResultCallback(private val emitter: ObservableEmitter<String>) : ResultCallback {
        override fun onSuccess(file: File) {
            // Reads the whole compressed file into memory; NO_WRAP keeps the Base64 text on one
            // line.
            val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            val head = "data:image/jpg;base64,"
            // Only onNext is called here, so the emitter is never completed by this callback.
            emitter.onNext(head + base64)
        }

        override fun onError(error: Throwable?) {
            // A null error is dropped and the stream gets no terminal event.
            if (error != null) {
                emitter.onError(error)
            }
        }
    }
}
