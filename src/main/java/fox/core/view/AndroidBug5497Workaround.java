package fox.core.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * In a full-screen window the system does not shrink the content for the soft keyboard; this
 * shrinks it to the visible part so the page's input stays in view.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private int usableHeightPrevious;

    /**
     * The layout listener holds the instance, so no reference needs to be kept.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        // The first child of the content frame, so this must run after setContentView; with no
        // child, nothing is done.
        content = frame.getChildAt(0);
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
        }
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // bottom minus top is the height the keyboard and the bars leave free.
        int usableHeight = visible.bottom - visible.top;
        // Only a changed height is applied: requestLayout triggers another global layout, and the
        // check ends that cycle.
        if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
            content.getLayoutParams().height = usableHeight;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
