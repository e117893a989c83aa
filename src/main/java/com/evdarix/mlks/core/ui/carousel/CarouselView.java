/*
 * Shows the slides of a KCCarousel in a ViewPager that swipes horizontally, with a row of dots at
 * the bottom when there is more than one slide. With two or more slides the adapter reports
 * Integer.MAX_VALUE pages and maps each position back to a slide by modulo. The pager starts near
 * the middle of that range, so the user can swipe either way for a long time. Every live
 * CarouselSlideView is kept in slideViews and tagged with its pager position, which the page
 * listener uses to find the current and next slide for the parallax offset. The same listener
 * moves to the next page after five seconds without scrolling.
 */
package com.evdarix.mlks.core.ui.carousel;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.model.carousel.KCCarouselSlide;
import com.evdarix.mlks.core.BaseKioskActivity;

import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Carousel.
 */
@SuppressLint("ViewConstructor")
public final class CarouselView extends FrameLayout {

    private static final String TAG = CarouselView.class.getSimpleName();

    /**
     * This is the only event sent on scrollSubject, and it ends any pending auto-advance timer.
     */
    private enum CarouselEvent {
        ON_SCROLL
    }

    private final KCCarousel carousel;
    private final ViewPager pager;
    private PageIndicator indicator;
    /**
     * Slides the pager currently holds; instantiateItem adds them and destroyItem removes them.
     */
    private final ArrayList<CarouselSlideView> slideViews = new ArrayList<>();
    private final PublishSubject<CarouselEvent> scrollSubject = PublishSubject.create();

    /**
     * Constructor.
     *
     * @param activity The activity.
     * @param carousel The carousel data.
     */
    public CarouselView(final BaseKioskActivity activity, final KCCarousel carousel) {
        super(activity);

        // Sanity check. If no data in carousel, we will render nothing.
        if (carousel.getSlides() == null || carousel.getSlides().size() < 1) {
            // This only logs, and the view is still built; getCount returns 0 for a null list, so
            // no page is shown.
            Logger.warn(TAG, "Warning. Seems there's no slide in carousel data.");
        }

        this.carousel = carousel;

        final List<KCCarouselSlide> slides = carousel.getSlides();
        pager = new ViewPager(activity);
        addView(pager);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                CarouselSlideView view;

                try {
                    view = (CarouselSlideView) object;
                } catch (ClassCastException e) {
                    return;
                }

                container.removeView(view);
                // Dropping the view keeps findSlideView and getItemPosition from matching a page
                // the pager no longer holds.
                slideViews.remove(view);

                // Releases the slide's Glide requests and bitmaps once it leaves the pager.
                view.clearImages();
            }

            @Override
            public int getCount() {
                if (slides == null) {
                    return 0;
                }
                // One slide gives a single page that does not loop, while two or more give
                // Integer.MAX_VALUE pages so the loop looks endless.
                return (slides.size() > 1) ? Integer.MAX_VALUE : slides.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                // Each page is keyed by its slide view, which instantiateItem returns as the page
                // object.
                return v == o;
            }

            @Override
            public int getItemPosition(Object o) {
                for (CarouselSlideView slideView : slideViews) {
                    if (slideView == o) {
                        // The tag is the Integer position set in instantiateItem, so this returns
                        // the pager position the view was created for.
                        return (int) slideView.getTag();
                    }
                }
                // Views not in slideViews fall back to the PagerAdapter default,
                // POSITION_UNCHANGED.
                return super.getItemPosition(o);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final CarouselSlideView slideView = new CarouselSlideView(activity);

                KCCarouselSlide slide = null;
                if (slides != null && slides.size() > 0) {
                    // Modulo maps the huge position range onto the slide list; with 3 slides,
                    // position 1073741825 shows slide 1073741825 % 3 = 2.
                    slide = slides.get(position % slides.size());
                }

                if (slide != null) {
                    slideView.setSmallScreenBackgroundURL(slide.getSmallScreenBackgroundUrl());
                    slideView.setLargeScreenBackgroundURL(slide.getLargeScreenBackgroundUrl());
                    slideView.setSmallScreenForegroundURL(slide.getSmallScreenForegroundUrl());
                    slideView.setLargeScreenForegroundURL(slide.getLargeScreenForegroundUrl());
                    slideView.setAction(slide.getAction());
                }

                slideView.setTag(position);

                slideViews.add(slideView);

                container.addView(slideView);

                return slideView;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each resting call starts a new 5-second stream, and bindUntilEvent completes
                // every such stream as soon as scrollSubject emits ON_SCROLL, so its accept never
                // runs.
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // If still on this page, this means the user hasn't scroll for 5 seconds on this
                // page - cycle to the next one
                if (positionOffset == 0f) {

                    // We need to subscribe again as user have touched the screen and moved again;
                    // in this case we need to wait 5 secs before auto-scrolling
                    Observable.just(new Object())
                            .delay(5L, TimeUnit.SECONDS)
                            .compose(RxLifecycle.bindUntilEvent(scrollSubject, CarouselEvent.ON_SCROLL))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    // Moves one page with the pager's default smooth scroll; with
                                    // 2 slides, item 1073741824 (slide 0) becomes 1073741825
                                    // (slide 1).
                                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                                }
                            });

                } else {

                    // We have scrolled since last call, trigger the subject
                    scrollSubject.onNext(CarouselEvent.ON_SCROLL);

                }

                CarouselSlideView slideView = findSlideView(position);
                if (slideView != null) {
                    // The current page's background moves right by half of the swipe distance; a
                    // width of 1000 and an offset of 0.4 give 200 pixels.
                    slideView.setBackgroundOffset(0.5f * positionOffset * slideView.getWidth());
                }

                slideView = findSlideView(position + 1);
                if (slideView != null) {
                    // The incoming page's background starts 0.75 of its width to the left and
                    // reaches 0 as the offset nears 1; a width of 1000 and an offset of 0.4 give
                    // -450.
                    slideView.setBackgroundOffset(-0.75f * (1f - positionOffset) * slideView.getWidth());
                }
            }

            private CarouselSlideView findSlideView(int position) {
                final PagerAdapter adapter = pager.getAdapter();
                for (CarouselSlideView v : slideViews) {
                    // Matches by pager position through getItemPosition, and returns null when the
                    // pager does not hold that page.
                    if (adapter.getItemPosition(v) == position) {
                        return v;
                    }
                }
                return null;
            }
        });

        // Passing false jumps to the start page without animation.
        pager.setCurrentItem(getStartPosition(), false);

        if (slides != null && slides.size() > 1) {
            indicator = new PageIndicator(activity);
            // The indicator gets the real slide count and reduces pager positions to it with
            // modulo.
            indicator.attachToPager(pager, slides.size());
            addView(indicator);
        }
    }

    private int getStartPosition() {
        int position = 0;

        if (carousel.getSlides() != null && carousel.getSlides().size() != 0) {
            // Starts in the middle of the MAX_VALUE range and counts up to a multiple of the slide
            // count, so the first page shown is slide 0. With 2 slides, 1073741823 is odd and
            // becomes 1073741824. With one slide, getCount is 1 and the pager clamps the position
            // to 0.
            position = Integer.MAX_VALUE / 2;
            while (((position % carousel.getSlides().size()) > 0)) {
                position++;
            }
        }
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        pager.measure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is copied into the layout params so that the later super.onMeasure
        // gives the pager the same size.
        pager.getLayoutParams().width = pager.getMeasuredWidth();
        pager.getLayoutParams().height = pager.getMeasuredHeight();
        pager.setX(0);
        pager.setY(0);

        if (indicator != null) {
            // Unspecified specs let PageIndicator set its own exact size from the page count.
            indicator.measure(0, 0);
            indicator.getLayoutParams().width = indicator.getMeasuredWidth();
            indicator.getLayoutParams().height = indicator.getMeasuredHeight();
            // Centers the dots horizontally; a pager 1080 wide and an indicator 72 wide give x =
            // 504.
            indicator.setX((pager.getMeasuredWidth() - indicator.getMeasuredWidth()) / 2);
            // Places the dots' bottom edge 4 dp above the pager's bottom edge.
            indicator.setY(pager.getMeasuredHeight() - indicator.getMeasuredHeight() - 4f * getResources().getDisplayMetrics().density);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
