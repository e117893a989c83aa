/*
 * A view that fills its bounds with an anti-aliased circle in one colour, grey until setColor is
 * called.
 */
package com.evdarix.mlks.core.ui.issue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round dot whose colour tells a state (read or not).
 */
public class KSDotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KSDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // invalidate makes the new colour show at the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side, so a 40 by 24 view draws a circle of radius 12 at
        // its centre.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
