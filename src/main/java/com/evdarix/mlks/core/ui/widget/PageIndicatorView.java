/*
 * Draws one dot per page of a ViewPager and enlarges the dot of the selected page. It registers
 * itself as the pager's page-change listener, and only page selection updates its state. The
 * pager's adapter count drives both the measured size and the drawing, so the pager must have an
 * adapter before the view is measured or drawn.
 */
package com.evdarix.mlks.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

public final class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint();
    private ViewPager pager;
    private int dotSize;
    private int dotSpacing;

    /**
     * Starts at 0, so the first dot is drawn as selected until a different page is selected.
     */
    private int selectedPosition;

    public PageIndicatorView(Context context) {
        super(context);

        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Scroll progress and scroll state are ignored, so the indicator only changes once a page is
     * selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws only when the selection actually changes.
        if (selectedPosition != position) {
            selectedPosition = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Without this call the page count is taken as 0, so the view measures 0 wide and draws
     * nothing.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        this.pager.addOnPageChangeListener(this);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        // Dots are 8dp with 6dp gaps, converted to pixels on every measure pass.
        dotSize = Math.round(8f * density);
        dotSpacing = Math.round(6f * density);

        // Width is n dots plus n-1 gaps. Height is one dot. Both are forced as EXACTLY, whatever
        // the parent offers. At density 2 with 3 pages, the width is 3×16 + 2×12 = 72px and the
        // height is 16px.
        super.onMeasure(MeasureSpec.makeMeasureSpec(dotSize * (pager != null ? pager.getAdapter().getCount() : 0) + dotSpacing * (pager != null ? Math.max(pager.getAdapter().getCount() - 1, 0) : 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each dot is centered in its own dotSize cell, and x moves by one dot plus one gap per
        // page.
        for (int i = 0, count = (pager != null ? pager.getAdapter().getCount() : 0), x = 0; i < count; i++, x += dotSize + dotSpacing) {
            // The selected dot fills its cell, with a radius of dotSize/2. Other dots use a radius
            // of dotSize/3, which is 8px against about 5.3px at 16px cells.
            canvas.drawCircle(x + dotSize / 2f, dotSize / 2f, dotSize / (selectedPosition == i ? 2f : 3f), paint);
        }
    }
}
