/*
 * Draws a square focus frame plus four short tick marks at the midpoints of the view's edges, in a
 * semi-transparent green 4px stroke. The constructor fixes size at a third of the display width,
 * onMeasure forces the view to size by size and derives centerX, centerY and halfSide from it, and
 * onDraw reads those fields. Drawing therefore relies on a measure pass having set the geometry
 * first.
 */
package com.elvotix.yhb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvotix.yhb.utils.DisplayUtils;

public class FocusView extends View {

    public int size;
    public int centerX;
    public int centerY;
    public int halfSide;

    public Paint paint;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        size = DisplayUtils.INSTANCE.getWidth(context)/3;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xee16ae16);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(centerX - halfSide, centerY - halfSide, centerX + halfSide, centerY + halfSide, paint);
        // Each tick starts 2px in from its edge and runs size/10 pixels long, measured against the
        // actual view width and height rather than size.
        canvas.drawLine(2, getHeight() / 2, size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() - 2, getHeight() / 2, getWidth() - size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, 2, getWidth() / 2, size / 10, paint);
        canvas.drawLine(getWidth() / 2, getHeight() - 2, getWidth() / 2, getHeight() - size / 10, paint);


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a 1080px-wide display, size is 360, so both centers are 180 and halfSide is 178. The
        // square then spans 2..358, which keeps the 4px stroke (2px either side of the line)
        // inside the view.
        centerX = centerY = (int) (size / 2.0);
        halfSide = centerX - 2;
        // Overrides whatever the parent's measure specs asked for, so the view is always a
        // size-by-size square.
        setMeasuredDimension(size, size);
    }
}
