/*
 * Runs a callback on every animation frame whose animated value equals the target.
 */
package xw.fin.imageutil

import android.animation.ValueAnimator

class FloatEndListener(val targetValue: Float, val onReached: () -> Unit) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue
        // Uses boxed equals, so only a Float-valued animator can ever match.
        if (value == targetValue) {
            onReached()
        }
    }
}
