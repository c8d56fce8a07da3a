package xw.fin.imageutil

import android.animation.ValueAnimator

/**
 * Calls onReached when an animation frame's value exactly equals targetValue.
 */
class FloatReachedListener(val targetValue: Float, val onReached: () -> Unit) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue
        if (value == targetValue) {
            onReached()
        }
    }
}
