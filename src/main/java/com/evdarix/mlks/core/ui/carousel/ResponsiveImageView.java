package com.evdarix.mlks.core.ui.carousel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdarix.foundation.log.Logger;
import com.evdarix.mlks.auth.ImageLoader;

/**
 * This responsive image view supports two image URL.
 * Depending on the orientation, it will load the correct one.
 */
public final class ResponsiveImageView extends ImageView {

    private static final String TAG = ResponsiveImageView.class.getSimpleName();

    private String portraitImageURL;
    private String landscapeImageURL;

    private int lastWidth = 0;
    private int lastHeight = 0;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public ResponsiveImageView(final Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Set the portrait image URL.
     *
     * @param url The URL.
     */
    public void setPortraitImageURL(String url) {
        portraitImageURL = url;
    }

    /**
     * Set the landscape image URL.
     *
     * @param url The URL.
     */
    public void setLandscapeImageURL(String url) {
        landscapeImageURL = url;
    }

    private void loadImage() {
        String url = null;
        // Any orientation other than portrait, including undefined, uses the landscape URL.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            url = portraitImageURL;
        } else {
            url = landscapeImageURL;
        }
        // With no URL for the current orientation, the existing image is left as is.
        if (url != null) {
            ImageLoader.loadImage(getContext(), url, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = -1;
        int desiredWidth = -1;
        float ratioHW = 1f;

        Drawable drawable = getDrawable();
        // Height is derived from the image's aspect ratio only when the height is wrap_content and
        // a drawable is present. For a 1200x600 drawable and width 1080, the ratio is 2 and the
        // height is 540.
        if (drawable != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ratioHW = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            desiredHeight = Math.round((float) desiredWidth / ratioHW);

            // Never allow height to be more than 2/3 of his rootView
            final int rootViewHeight = getRootView().getMeasuredHeight();

            // Caps the height at 2/3 of the root view, e.g. 1200 for a root of 1800. A root not
            // measured yet (height 0) caps nothing.
            if (rootViewHeight <= 0 || ((2.0f * rootViewHeight) / 3.0f) > desiredHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
            } else {
                Logger.debug(TAG, "Maximum marketingViewHeight reached. Limit it to 2/3 of his rootView");

                int maxHeight = Math.round((2.0f * rootViewHeight) / 3.0f);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reloads only when the measured size changes. This also starts the first load and picks
        // the URL for the new orientation after rotation.
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();

            loadImage();
        }
    }

}
