/*
 * Shows one carousel slide as a cropped background image with a centered foreground image on top,
 * and opens the slide's action when it is tapped. The image URLs and the action are set first.
 * Images load only from onMeasure, when the measured size changes, so a rotation reloads them with
 * the URLs that fit the new shape. Glide reports both loads back through this class's listener
 * methods, which count them down in pendingLoads and hide the refresh spinner once both are done.
 * CarouselView shifts the background through setBackgroundOffset and calls clearImages when the
 * slide leaves the pager.
 */
package com.evdarix.mlks.core.ui.carousel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evdarix.mlks.auth.DeeplinkParser;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * Carousel slide.
 */
@SuppressLint("ViewConstructor")
public final class CarouselSlideView extends SwipeRefreshLayout implements
        View.OnClickListener, RequestListener<String, Bitmap> {

    private final BaseKioskActivity activity;
    /**
     * Fills the frame and is cropped to fit (CENTER_CROP); it is drawn under foregroundImage
     * because it is added to the frame first.
     */
    private final ImageView backgroundImage;
    /**
     * The whole image is scaled to fit inside the frame (FIT_CENTER), so transparent areas show
     * the background beneath.
     */
    private final ImageView foregroundImage;
    /**
     * The large-screen URLs are used only on a large screen that is not in portrait; see
     * loadImages.
     */
    private String largeScreenForegroundURL;
    private String smallScreenForegroundURL;
    private String largeScreenBackgroundURL;
    private String smallScreenBackgroundURL;
    /**
     * Passed unchanged to DeeplinkParser on a tap; it stays null if setAction is never called.
     */
    private String action;
    /**
     * Size seen at the last onMeasure; starting at 0 makes the first non-empty measure trigger a
     * load.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Number of Glide requests from the latest loadImages call that have not yet reported success
     * or failure.
     */
    private int pendingLoads;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    public CarouselSlideView(final BaseKioskActivity activity) {
        super(activity);

        // Turns off the pull-to-refresh gesture, while setRefreshing still drives the
        // SwipeRefreshLayout spinner as a loading indicator.
        setEnabled(false);

        this.activity = activity;

        FrameLayout background = new FrameLayout(activity);
        // The click listener is on the frame that holds both images, so a tap anywhere on the
        // slide reaches onClick.
        background.setOnClickListener(this);
        addView(background);

        backgroundImage = new ImageView(activity);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.addView(backgroundImage);

        foregroundImage = new ImageView(activity);
        foregroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        background.addView(foregroundImage);
    }

    @Override
    public void onClick(View v) {
        DeeplinkParser.handleDeeplink(activity, action);
    }

    /**
     * Set the large screen (landscape) background image URL.
     *
     * @param url The background image URL.
     */
    public void setLargeScreenBackgroundURL(String url) {
        largeScreenBackgroundURL = url;
    }

    /**
     * Set the small size (portrait) background image URL.
     *
     * @param url The background image URL.
     */
    public void setSmallScreenBackgroundURL(String url) {
        smallScreenBackgroundURL = url;
    }

    /**
     * Set the large screen (landscape) foreground image URL.
     *
     * @param url The foreground image URL.
     */
    public void setLargeScreenForegroundURL(String url) {
        largeScreenForegroundURL = url;
    }

    /**
     * Set the small screen (portrait) foreground image URL.
     *
     * @param url The foreground image URL.
     */
    public void setSmallScreenForegroundURL(String url) {
        smallScreenForegroundURL = url;
    }

    /**
     * Set the action.
     *
     * @param action The action.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Set the background image X (horizontal) offset.
     *
     * @param x The horizontal offset in pixel.
     */
    public void setBackgroundOffset(float x) {
        // Moves the background image by x pixels inside the frame, with positive values moving it
        // right; CarouselView drives this while swiping to give a parallax effect.
        backgroundImage.setX(x);
    }

    private void loadImages() {
        Context context = getContext();
        int orientation = context.getResources().getConfiguration().orientation;

        // The spinner stays on until both requests below reach onLoadFinished, and the counter of
        // 2 matches the two Glide calls.
        setRefreshing(true);
        pendingLoads = 2;

        // Large screens use the large images unless they are in portrait
        Glide.with(context)
                .load((DeviceUtils.isLargeScreen(context)
                        && (!DeviceUtils.isLargeScreen(context) || orientation != Configuration.ORIENTATION_PORTRAIT))
                        ? largeScreenBackgroundURL : smallScreenBackgroundURL)
                .asBitmap()
                .dontTransform()
                .dontAnimate()
                .listener(this)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(backgroundImage);

        // The same screen test picks the foreground URL, so both images come from the same size
        // pair. The test reduces to a large screen not in portrait: a large screen in landscape
        // gets the large URLs, while a large screen in portrait or any small screen gets the small
        // ones.
        Glide.with(context)
                .load((DeviceUtils.isLargeScreen(context)
                        && (!DeviceUtils.isLargeScreen(context) || orientation != Configuration.ORIENTATION_PORTRAIT))
                        ? largeScreenForegroundURL : smallScreenForegroundURL)
                .asBitmap()
                .dontTransform()
                .dontAnimate()
                .listener(this)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(foregroundImage);
    }

    private void onLoadFinished() {
        pendingLoads--;

        // Whichever of the two requests finishes last, whether it succeeded or failed, turns the
        // spinner off.
        if (pendingLoads == 0) {
            setRefreshing(false);
        }
    }

    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        // A failed load still counts as finished, so a broken URL does not leave the spinner
        // running.
        onLoadFinished();

        // Returning false lets Glide go on with its usual handling of the failure on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource,
                                   String model,
                                   Target<Bitmap> target,
                                   boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        onLoadFinished();

        // Returning false lets Glide set the bitmap on the ImageView itself.
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Images reload only when the size changes, for example to 1080x600 from 0x0 on the first
        // layout, or to 600x1080 after a rotation; repeated measures at the same size load
        // nothing.
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();

            loadImages();
        }
    }

    /**
     * Call to release memory and clear glide's references.
     */
    public void clearImages() {
        // Glide.clear cancels any request still running for that view and releases its bitmap.
        Glide.clear(backgroundImage);
        Glide.clear(foregroundImage);
    }

}
