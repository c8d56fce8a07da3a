/*
 * On a frame whose animated value equals the target, sets the view GONE, then runs the callback.
 */
package xw.fin.imageutil

import android.animation.ValueAnimator
import android.view.View

class HideViewListener(val view: View, val targetValue: Float, val onHidden: () -> Unit) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue
        if (value == targetValue) {
            // Visibility changes before onHidden runs, so the callback sees the view already
            // hidden.
            view.visibility = View.GONE
            onHidden()
        }
    }
}
