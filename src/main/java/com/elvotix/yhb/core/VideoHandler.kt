/*
 * Plays a video for a JS request. The request's JSON gives the URL. The video panel slides in,
 * then the status bar turns black, the VideoView gets the URL and a linked MediaController, and
 * listeners are set before playback starts. When the player is prepared the loading spinner is
 * hidden. A playback error shows a toast and sends an error reply. A successful start sends no
 * reply.
 */
package com.elvotix.yhb.core

import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView
import com.google.gson.Gson
import com.elvotix.yhb.R
import com.elvotix.yhb.model.MediaOption
import app.jsbridge.JsErrorHelper
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler
import xw.fin.xw.util.bottomIn
import xw.fin.xw.util.showToast

class VideoHandler(
    private val activity: YhbWebActivity
) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        try {
            // Null or empty data makes Gson return null, and then nothing happens and no reply is
            // sent.
            val option = Gson().fromJson(data, MediaOption::class.java)
            if (option != null) {
                val flVideo = activity.findViewById<FrameLayout>(R.id.fl_video)
                // All player setup runs inside the block passed to bottomIn, together with the
                // panel's slide-in.
                flVideo.bottomIn {
                    activity.blackStatus()
                    activity.findViewById<VideoView>(R.id.xwft_video_view)
                        .setVideoURI(Uri.parse(option.url))
                    // The controller is linked both ways: the view shows it and the controller
                    // drives the view.
                    val mediaController = MediaController(activity)

                    activity.findViewById<VideoView>(R.id.xwft_video_view)
                        .setMediaController(mediaController)
                    mediaController
                        .setMediaPlayer(activity.findViewById<VideoView>(R.id.xwft_video_view))
                    activity.findViewById<VideoView>(R.id.xwft_video_view)
                        .setOnPreparedListener(
                            object : MediaPlayer.OnPreparedListener {

                                // The spinner stays visible from the start of setup until the
                                // media is prepared, then is hidden.
                                override fun onPrepared(mp: MediaPlayer?) {
                                    activity.findViewById<ProgressBar>(R.id.xwft_iv_loading)
                                        .visibility = View.INVISIBLE
                                }

                            }
                        )
                    activity.findViewById<VideoView>(R.id.xwft_video_view)
                        .setOnErrorListener(object : MediaPlayer.OnErrorListener {
                            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                                activity.showToast("视频播放失败")
                                callback?.let {
                                    JsErrorHelper.callbackWithError(
                                        "播放视频失败",
                                        it
                                    )
                                }
                                // Returning false marks the error as not handled, so VideoView
                                // still applies its own error handling after the toast and the JS
                                // reply.
                                return false
                            }

                        })
                    // start may be called before preparation ends; VideoView begins playback once
                    // the media is ready.
                    activity.findViewById<VideoView>(R.id.xwft_video_view).start()
                    activity.findViewById<VideoView>(R.id.xwft_video_view).requestFocus()
                }
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while handling the request, such as malformed JSON.
            callback?.let {
                JsErrorHelper.callbackWithError(
                    "播放视频失败",
                    it
                )
            }

        }
    }

}
