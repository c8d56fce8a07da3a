/*
 * Closes the video panel on click. It detaches the media controls, restores the white status bar
 * and slides the panel out.
 */
package com.elvotix.yhb.core

import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import com.elvotix.yhb.R
import xw.fin.xw.util.bottomOut

/**
 *@Description : 点击关闭视频播放
 */
class VideoCloseHandler(private val activity: YhbWebActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<VideoView>(R.id.xwft_video_view).setMediaController(null)
        activity.whiteStatus()
        val flVideo = activity.findViewById<FrameLayout>(R.id.fl_video)
        // stopPlayback is passed to bottomOut as a lambda instead of running at once, so playback
        // is stopped inside the slide-out call.
        flVideo.bottomOut {
            activity.findViewById<VideoView>(R.id.xwft_video_view).stopPlayback()
        }
    }

}
