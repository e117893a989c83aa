/*
 * Draws a translucent black disc with a pie slice of progress on top, growing clockwise from the
 * top as the level goes from 0 to 100. onBoundsChange computes the slice's rectangle,
 * onLevelChange turns the level into a sweep angle, and draw paints both shapes.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CircularProgressDrawable extends Drawable {
	private Paint bgPaint, progressPaint;
	private float sweepAngle;
	private final float startAngle = 0, padding = 20f;
	private RectF arcBounds;


	public CircularProgressDrawable() {
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(Color.BLACK);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setAlpha(140); // 0-255 (0 = invisible)

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(Color.RED);
		progressPaint.setStyle(Paint.Style.FILL);
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		// Rotating by -90 around the centre makes angle 0 point up instead of right.
		canvas.rotate(-90, getBounds().centerX(), getBounds().centerY()); // we will begin the circle arc from top
		canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), getBounds().width() / 2, bgPaint);
		canvas.drawArc(arcBounds, startAngle, sweepAngle /* arcAngle */, true /* useCenter */, progressPaint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// The slice is inset 20 pixels on each side, so a ring of the disc stays visible around
		// it.
		arcBounds = new RectF(bounds.left + padding, bounds.top + padding, bounds.right - padding, bounds.bottom - padding);
		// With the FILL style and the default stroke width of 0 this gives (int)(0 + 0.5) = 0, so
		// no extra inset.
		int adjust = (int) (progressPaint.getStrokeWidth() / 2.0f + 0.5f);   // round up to pixel bounds
		arcBounds.inset(adjust, adjust);
	}

	@Override
	protected boolean onLevelChange(int level) {
		// Level 25 gives 360 * 25 / 100 = 90 degrees, a quarter circle; level 100 gives a full
		// circle.
		float newSweep = startAngle + (360f * level / 100f);
		boolean changes = newSweep != sweepAngle;
		sweepAngle = newSweep;
		return changes;
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the slice takes the alpha; the disc keeps its own alpha of 140.
		progressPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		progressPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
