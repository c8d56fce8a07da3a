package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.util.TextResolver;

/**
 * Listener for an animation on the activity; it counts how many times that animation has ended and
 * switches the prompt text on the first two ends.
 */
final class FmpColorfulActivity$13 extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    FmpColorfulActivity$13(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        FmpColorfulActivity.access$11900(activity);
        // The prompt text changes on the first and second end of this animation
        activity.animationEndCount = activity.animationEndCount + 1;
        if (activity.animationEndCount == 1) {
            FmpColorfulActivity.access$7700(activity, TextResolver.resolveText(2));
        } else if (activity.animationEndCount == 2) {
            FmpColorfulActivity.access$7700(activity, TextResolver.resolveText(1));
            FmpColorfulActivity.access$12400(activity);
        }
    }
}
