/*
 * A TextView fixed to a single line with marquee ellipsizing and a repeat limit taken from
 * marqueeNum. isFocused always reports true, so the marquee scrolls without the view holding real
 * focus.
 */
package com.elvotix.yhb.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * 跑马灯TextView
 */
class MarqueeTextView : TextView {
    constructor(context: Context?) : super(context) {
        setMarquee()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setMarquee()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setMarquee()
    }

    /**
     * The init block sets this to -1, and Kotlin runs that block before each constructor body, so
     * setMarquee reads -1, which makes TextView repeat the marquee indefinitely.
     */
    var marqueeNum: Int

    fun setMarquee() {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = marqueeNum
        isSingleLine = true
    }

    init{
        marqueeNum = -1
    }

    override fun isFocused(): Boolean {
        return true
    }
}
