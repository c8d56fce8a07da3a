// Stand-in for Megvii's FmpColorfulActivity (colour-flash liveness screen): runs its intro and colour animations with its IntroEndListener and ColourEndListener and returns the colours it showed; no camera, no detection.
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.megvii.meglive_sdk.util.TextResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmpColorfulActivity extends Activity {
    public static final String EXTRA_RESULT = "result";
    private static final int[] COLORS = {Color.RED, Color.BLUE};
    int animationEndCount;
    private FrameLayout screen;
    private TextView prompt;
    private int colorIndex;
    private final JSONArray shown = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new FrameLayout(this);
        prompt = new TextView(this);
        prompt.setText(TextResolver.resolveText(0));
        screen.addView(prompt);
        setContentView(screen);
        ObjectAnimator intro = ObjectAnimator.ofFloat(prompt, "alpha", 0f, 1f).setDuration(300);
        intro.addListener(new IntroEndListener(this));
        intro.start();
    }

    private void flash() {
        ObjectAnimator colour = ObjectAnimator.ofArgb(screen, "backgroundColor", Color.WHITE, COLORS[colorIndex]).setDuration(500);
        colour.addListener(new ColourEndListener(this));
        colour.start();
    }

    /** The intro has ended: the first colour flashes. */
    static void access$11700(FmpColorfulActivity activity) {
        activity.flash();
    }

    /** A colour has ended: it is recorded and the next one, if any, flashes. */
    static void access$11900(FmpColorfulActivity activity) {
        activity.shown.put(String.format("#%06X", COLORS[activity.colorIndex] & 0xFFFFFF));
        activity.colorIndex++;
        if (activity.colorIndex < COLORS.length) {
            activity.flash();
        }
    }

    static void access$7700(FmpColorfulActivity activity, String text) {
        activity.prompt.setText(text);
    }

    /** Every colour has been shown: the screen returns them. */
    static void access$12400(FmpColorfulActivity activity) {
        try {
            JSONObject result = new JSONObject().put("colors", activity.shown);
            activity.setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result.toString()));
        } catch (JSONException e) {
            activity.setResult(RESULT_CANCELED);
        }
        activity.finish();
    }

    /**
     * Listener that runs access$11700 on the activity once the animation it is attached to has ended.
     */
    static final class IntroEndListener extends AnimatorListenerAdapter {
        final FmpColorfulActivity activity;

        IntroEndListener(FmpColorfulActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            FmpColorfulActivity.access$11700(activity);
        }
    }

    /**
     * Listener for an animation on the activity; it counts how many times that animation has ended and
     * switches the prompt text on the first two ends.
     */
    static final class ColourEndListener extends AnimatorListenerAdapter {
        final FmpColorfulActivity activity;

        ColourEndListener(FmpColorfulActivity activity) {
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
}
