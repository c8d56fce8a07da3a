/*
 * A floating audio control that the user can drag, built from an inflated layout with a play icon,
 * a slide handle and an info line, around one MediaPlayer. Touches move the view inside its
 * parent's bounds, and on release the view snaps to the nearer side edge. Taps on the play icon
 * toggle pause, and taps on the slide handle move the content by slideWidth. play prepares a URL
 * synchronously, starts it and slides the view in. playState holds 0 for nothing loaded, 1 for
 * playing and 2 for paused, and rewindAndPause, stopPlayback, resumePlayback and pausePlayback
 * return early in state 0.
 */
package com.elvotix.yhb.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.elvotix.yhb.R
import xw.fin.xw.util.slide
import java.io.IOException
import kotlin.math.sqrt

class DragFloatMediaButton : FrameLayout {
    /**
     * Raw screen coordinates of the last handled touch, reset on each MOVE so the next offset is
     * measured from the previous event rather than from the DOWN.
     */
    private var touchStartX = 0
    private var touchStartY = 0

    private var parentWidth = 0 //Parent控件的宽
    private var parentHeight = 0 //Parent控件的高

    private var playState = 0
    /**
     * True after the slide handle has moved the content by slideWidth; stopPlayback reads it to
     * pick its starting offset.
     */
    private var slideOpen = false

    private val mediaPlayer by lazy { MediaPlayer() }
    /**
     * Computed once, on first access, from the sizes measured at that moment, so later size
     * changes are not reflected.
     */
    private val slideWidth by lazy {
        measuredWidth.toFloat() - findViewById<ImageView>(R.id.iv_slide).measuredWidth -
                (20 / context.resources.displayMetrics.density + 0.5f).toInt()
    }

    private var currentUrl: String? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                dragging = false
                //防止父容器拦截子View的事件
                parent.requestDisallowInterceptTouchEvent(true)
                touchStartX = rawX
                touchStartY = rawY

                // The parent size is captured on each DOWN and then used by the MOVE clamps and
                // the UP snap.
                if (parent != null) {
                    with(parent as ViewGroup) {
                        parentHeight = height
                        parentWidth = width
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Until a parent size is known, no drag is done.
                if (parentHeight <= 0.2 || parentWidth <= 0.2) {
                    dragging = false
                    return isInMiddle() || super.onTouchEvent(event)
                }
                dragging = true
                val offsetX = rawX - touchStartX
                val offsetY = rawY - touchStartY
                val distance = sqrt((offsetX * offsetX).toDouble() + offsetY.toDouble() * offsetY).toInt()
                // A zero-length move leaves the position untouched and clears dragging, so a
                // finger held still does not count as a drag.
                if (distance == 0) {
                    dragging = false
                    return isInMiddle() || super.onTouchEvent(event)
                }
                // Example: with parent width 1000, view width 200, x 750 and offsetX 100, targetX
                // is 850, which is clamped to 800 so the right edge stays inside the parent.
                var targetX = x + offsetX
                var targetY = y + offsetY
                //边界移动左右,上下(只要targetX,targetY布局不超出parent的边界)
                if (targetX < 0) {
                    targetX = 0f
                } else if (targetX > parentWidth - width) {
                    targetX = (parentWidth - width).toFloat()
                }
                if (targetY < 0) {
                    targetY = 0f
                } else if (targetY + height > parentHeight) {
                    targetY = (parentHeight - height).toFloat()
                }
                x = targetX
                y = targetY
                touchStartX = rawX
                touchStartY = rawY
            }

            MotionEvent.ACTION_UP -> {
                // dragging is cleared only on DOWN or on a zero-distance MOVE, so after any real
                // move the view snaps here.
                if (isInMiddle()) {
                    isPressed = false
                    // Example: with parent width 1000 and view width 200, released on the right
                    // half at x 500, xBy(300) ends at x 800, flush with the right edge.
                    if (rawX >= parentWidth / 2) {
                        //靠右吸附
                        animate().setInterpolator(DecelerateInterpolator()).setDuration(500)
                            .xBy(parentWidth - width - x)
                            .start()
                    } else {
                        //靠左吸附
                        val animator = ObjectAnimator.ofFloat(this, "x", x, 0f)
                        animator.interpolator = DecelerateInterpolator()
                        animator.duration = 500
                        animator.start()
                    }
                }
            }
        }
        // Consumes the event while dragging or while away from an edge; once the view rests at an
        // edge and is not dragging, the default handling decides.
        return isInMiddle() || super.onTouchEvent(event)
    }

    private var dragging = false

    /**
     * Serves as the completion handler for non-looping playback, leaving the track at its start in
     * state 2 so that resume plays it again.
     */
    fun rewindAndPause() {
        if (playState == 0) return
        mediaPlayer.seekTo(0)
        mediaPlayer.pause()
        playState = 2
        updatePlayIcon()
    }

    /**
     * Clearing currentUrl makes the next play of the same URL prepare again instead of resuming.
     * The slide starts from the current handle offset and ends at the full measured width.
     */
    fun stopPlayback() {
        if (playState == 0) return
        mediaPlayer.reset()
        playState = 0
        currentUrl = null
        slide(start = if (slideOpen) slideWidth else 0f,
            end = measuredWidth.toFloat(),
            callback = { slideOpen = false })
    }

    /**
     * The player is created lazily only once, so after release no later call gets a new one.
     */
    fun release() {
        if (mediaPlayer.isPlaying) mediaPlayer.stop()
        mediaPlayer.release()
    }

    fun updatePlayIcon() {
        // Only state 2 selects xwft_pause; states 0 and 1 both select xwft_resume.
        findViewById<ImageView>(R.id.iv_play).setImageResource(
            when (playState) {
                2 -> R.drawable.xwft_pause
                else -> R.drawable.xwft_resume
            }
        )
    }

    fun resumePlayback() {
        if (playState == 0) return
        mediaPlayer.start()
        playState = 1
        updatePlayIcon()
    }

    /**
     * 暂停播放
     */
    fun pausePlayback() {
        if (playState == 0) return
        playState = 2
        mediaPlayer.pause()
        updatePlayIcon()
    }

    private fun initView() {
        inflate(context, R.layout.xwft_layout_float_button, this).also {
            // Toggles only between states 1 and 2; in state 0 nothing changes, but the icon is
            // still refreshed.
            it.findViewById<ImageView>(R.id.iv_play).setOnClickListener {
                when (playState) {
                    1 -> {
                        playState = 2
                        mediaPlayer.pause()
                    }
                    2 -> {
                        playState = 1
                        mediaPlayer.start()
                    }
                }
                updatePlayIcon()
            }
            it.findViewById<ImageView>(R.id.iv_slide).setOnClickListener {
                if (slideOpen) {
                    slide(
                        start = slideWidth,
                        end = 0f
                    )
                } else {
                    slide(
                        start = 0f,
                        end = slideWidth
                    )
                }
                // The flag flips right after the slide call, so it describes the target position.
                slideOpen = !slideOpen
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * True while dragging, or when x sits at neither the left edge (0) nor the right edge (parent
     * width minus own width).
     */
    fun isInMiddle(): Boolean {
        return dragging || ((x != 0f) && (x != parentWidth.toFloat() - width))
    }

    interface ActionStateListener

    private var actionStateListener: ActionStateListener? = null

    fun setOnActionStateChangeListener(listener: ActionStateListener) {
    }

    @Throws(IOException::class)
    fun play(
        url: String,
        info: String? = null,
        isReplay: Boolean? = false,
        loop: Boolean? = false,
    ) {
        // Only an explicit true for isReplay forces a restart; otherwise the same URL just
        // resumes.
        if ((isReplay != true) && (url == currentUrl)) resumePlayback()
        else {
            mediaPlayer.reset()
            // Keeping state 0 during preparation means that, if prepare fails, the pause and
            // resume calls do nothing.
            playState = 0
            if (info != null) findViewById<MarqueeTextView>(R.id.tv_info).apply {
                text = info
                visibility = VISIBLE
            } else findViewById<MarqueeTextView>(R.id.tv_info).apply { visibility = GONE }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setDataSource(context, Uri.parse(url))
            mediaPlayer.isLooping = loop == true
            // Only an explicit true enables looping; otherwise completion rewinds and pauses.
            mediaPlayer.setOnCompletionListener { if (loop != true) rewindAndPause() }
            // Synchronous: blocks until the source is ready and throws IOException on failure,
            // before the url is kept.
            mediaPlayer.prepare()
            currentUrl = url
            mediaPlayer.start()
            playState = 1
            updatePlayIcon()
            visibility = VISIBLE
            // Slides in from the full measured width to offset 0 and marks the handle closed.
            slide(
                start = measuredWidth.toFloat(),
                end = 0f,
                callback = { slideOpen = false })
        }
    }
}
