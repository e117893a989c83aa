/*
 * Draws one white dot for each carousel slide and draws the dot of the selected slide larger.
 * attachToPager must be called first: it registers the indicator with the pager and sets the page
 * count that onMeasure and onDraw use. onPageSelected reduces the pager position modulo that count
 * and redraws only when the slide changes.
 */
package com.evdarix.mlks.core.ui.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The Carousel page indicator.
 */
public final class PageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint dotPaint;
    private int pageCount;
    private int currentPage;
    /**
     * Size in pixels of each dot's cell, set in onMeasure; the selected dot's diameter equals it
     * and the other dots are two thirds of it.
     */
    private int dotRadius;
    private int dotSpacing;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public PageIndicator(final Context context) {
        super(context);

        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Attach this indicator to the given view pager.
     *
     * @param pager The view pager.
     * @param pageCount The number of page.
     */
    public void attachToPager(ViewPager pager, int pageCount) {
        pager.addOnPageChangeListener(this);
        this.pageCount = pageCount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the looping pager position back to a slide; position 1073741825 with 3 slides gives
        // page 2.
        int newPage = position % pageCount;

        if (currentPage != newPage) {
            currentPage = newPage;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Cells are 8 dp and gaps are 6 dp, which is 16 and 12 pixels at density 2.
        this.dotRadius = Math.round(0.5f * 16f * metrics.density);
        this.dotSpacing = Math.round(0.5f * 12f * metrics.density);

        // Three pages at density 2 give 3 * 16 + 2 * 12 = 72 by 16 pixels, and both sizes are
        // forced as EXACTLY.
        int width = (pageCount * dotRadius) + (pageCount - 1) * dotSpacing;
        int height = dotRadius;

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Dot centers are one cell plus one gap apart; at density 2 they fall at 8, 36 and 64,
        // with a radius of 8 for the current page and about 5.3 for the others.
        int offset = dotRadius + dotSpacing;
        for (int page = 0; page < pageCount; page++) {
            canvas.drawCircle(
                    offset * page + (float) dotRadius / 2f,
                    (float) dotRadius / 2f,
                    (float) dotRadius / ((currentPage == page) ? 2f : 3f),
                    dotPaint
            );
        }
    }

}
