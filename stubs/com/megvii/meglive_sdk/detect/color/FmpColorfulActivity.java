// Stand-in for Megvii's FmpColorfulActivity (colour-flash liveness screen): runs its intro and colour animations with the first commit's $6/$13 listeners and returns the colours it showed; no camera, no detection.
package com.megvii.meglive_sdk.detect.color;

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
        intro.addListener(new FmpColorfulActivity$6(this));
        intro.start();
    }

    private void flash() {
        ObjectAnimator colour = ObjectAnimator.ofArgb(screen, "backgroundColor", Color.WHITE, COLORS[colorIndex]).setDuration(500);
        colour.addListener(new FmpColorfulActivity$13(this));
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
}
