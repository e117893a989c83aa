/*
 * Builds a white bar of square icon buttons over the reader: a close button, a summary menu button
 * on tablets, smaller and larger font buttons, a share button when the configuration enables
 * article sharing, and a summary show/hide toggle on phones, plus thin grey dividers. Each
 * button's click handler looks up the activity or the current article web view through the reader
 * at the moment of the tap. Apart from its child views, the bar keeps no state. onMeasure makes
 * every button a square as tall as the bar and places it with setX. Close and the tablet menu sit
 * on the left, and the font, share and toggle buttons are packed from the right edge.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.model.summary.ArticleSummary;
import com.evdarix.lib.pdfreader.res.IconResources;
import com.evdarix.lib.pdfreader.util.device.DeviceUtils;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;

public class ArticleToolbar extends FrameLayout {
    /**
     * Gives access to the activity, configuration, reader view and material. These are fetched at
     * click and measure time rather than cached, so every handler acts on whatever is current.
     */
    private final PdfReader reader;
    private final ImageView closeButton;
    /**
     * The optional children are null when they are not built. menuButton and rightDivider are
     * built only when DeviceUtils.isTablet returned true, expandButton and leftDivider only when
     * it returned false, and shareButton only when sharing is enabled. onMeasure checks each one
     * for null before touching it.
     */
    private final ImageView menuButton;
    private final ImageView decreaseFontButton;
    private final ImageView increaseFontButton;
    private final ImageView shareButton;
    private final ImageView expandButton;
    private final View leftDivider;
    private final View rightDivider;
    private final View bottomDivider;

    public ArticleToolbar(Context context, PdfReader reader) {
        super(context);

        this.reader = reader;
        this.setBackgroundColor(Color.WHITE);

        // Children are added without layout params, so FrameLayout gives each one its default
        // params. That object is what onMeasure later resizes through getLayoutParams().
        closeButton = new ImageView(getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), IconResources.icon_pdf_reader_close, null));
        // While the button is pressed it is shaded with the translucent black 0x19000000, and the
        // shade is cleared on release or cancel. Returning false leaves the event unconsumed, so
        // the click listener still fires. Every button repeats this pattern.
        closeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeButton.setBackgroundColor(0x19000000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    closeButton.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the reader has no activity, the tap does nothing.
                PdfReaderActivity activity = ArticleToolbar.this.reader.getActivity();
                if (activity != null) {
                    activity.close();
                }
            }
        });
        addView(closeButton);

        // isTablet is queried again for the toggle and for the dividers, and each of those choices
        // follows the result of its own call.
        if (DeviceUtils.isTablet(context)) {
            menuButton = new ImageView(getContext());
            menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            menuButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), IconResources.icon_pdf_reader_menu, null));
            menuButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        menuButton.setBackgroundColor(0x19000000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        menuButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PdfReaderActivity activity = ArticleToolbar.this.reader.getActivity();
                    if (activity != null) {
                        // On tablets this button only shows the summary; it has no hide path.
                        activity.showSummary();
                    }
                }
            });
            addView(menuButton);
        } else {
            menuButton = null;
        }

        decreaseFontButton = new ImageView(getContext());
        decreaseFontButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // This uses the same capital A icon as the increase button; the smaller look comes only
        // from the extra padding set in onMeasure.
        decreaseFontButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), IconResources.icon_pdf_reader_capital_a, null));
        decreaseFontButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    decreaseFontButton.setBackgroundColor(0x19000000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    decreaseFontButton.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        decreaseFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walks from the reader view to the pager, then to the web view of the page on
                // screen. A null at any step makes the tap a no-op, and that includes an ad page,
                // for which getCurrentArticleWebView returns null.
                ReaderView readerView = ArticleToolbar.this.reader.getReaderView();
                if (readerView != null) {
                    ArticlesViewPager articlesViewPager = readerView.getArticlesViewPager();
                    if (articlesViewPager != null) {
                        ArticleWebView articleWebView = articlesViewPager.getCurrentArticleWebView();
                        if (articleWebView != null) {
                            articleWebView.decreaseFontSize();
                        }
                    }
                }
            }
        });
        addView(decreaseFontButton);

        increaseFontButton = new ImageView(getContext());
        increaseFontButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        increaseFontButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), IconResources.icon_pdf_reader_capital_a, null));
        increaseFontButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    increaseFontButton.setBackgroundColor(0x19000000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    increaseFontButton.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        increaseFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ReaderView readerView = ArticleToolbar.this.reader.getReaderView();
                if (readerView != null) {
                    ArticlesViewPager articlesViewPager = readerView.getArticlesViewPager();
                    if (articlesViewPager != null) {
                        ArticleWebView articleWebView = articlesViewPager.getCurrentArticleWebView();
                        if (articleWebView != null) {
                            articleWebView.increaseFontSize();
                        }
                    }
                }
            }
        });
        addView(increaseFontButton);

        // When sharing is disabled no button is created, and the right-hand layout in onMeasure
        // then leaves no slot for it.
        if (this.reader.getConfiguration().isArticlesSharingEnabled()) {
            shareButton = new ImageView(getContext());
            shareButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            shareButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), IconResources.icon_pdf_reader_share_article, null));
            shareButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        shareButton.setBackgroundColor(0x19000000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        shareButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the mid, URI and title of the activity's current article into a new
                    // PdfReader.Article. Without an activity or a current article, nothing is
                    // shared.
                    if (reader.getActivity() != null && reader.getActivity().getCurrentArticle() != null) {
                        ArticleSummary summary = reader.getActivity().getCurrentArticle();
                        PdfReader.Article article = new PdfReader.Article();
                        article.mid = summary.getMid();
                        article.uri = summary.getUri();
                        article.title = summary.getTitle();

                        // The edition title and subtitle are filled only when the reader has
                        // material; otherwise they keep the Article's defaults.
                        if (reader.getMaterial() != null) {
                            article.editionTitle = reader.getMaterial().getTitle();
                            article.editionSubtitle = reader.getMaterial().getSubtitle();
                        }

                        // The configuration carries out the sharing itself, given the article and
                        // the activity.
                        reader.getConfiguration().shareArticleContent(article, reader.getActivity());
                    }
                }
            });
            addView(shareButton);
        } else {
            shareButton = null;
        }

        if (!DeviceUtils.isTablet(context)) {
            expandButton = new ImageView(getContext());
            expandButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Without an activity the button starts with no image. Its click handler also returns
            // early in that case, so the image is never set later.
            if (this.reader.getActivity() != null) {
                // A hidden summary shows the collapse icon and a visible summary shows the expand
                // icon.
                expandButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), this.reader.getActivity().isSummaryHidden() ?
                        IconResources.icon_pdf_reader_collapse :
                        IconResources.icon_pdf_reader_expand, null));
            }
            expandButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        expandButton.setBackgroundColor(0x19000000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        expandButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
            expandButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without an activity there is no summary to show or hide.
                    if (ArticleToolbar.this.reader.getActivity() == null) {
                        return;
                    }
                    if (ArticleToolbar.this.reader.getActivity().isSummaryHidden()) {
                        ArticleToolbar.this.reader.getActivity().showSummary();
                    } else {
                        ArticleToolbar.this.reader.getActivity().hideSummary();
                    }
                    // Reads the state again after the toggle, so the icon matches what the
                    // activity now reports rather than what it reported before the tap.
                    expandButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), ArticleToolbar.this.reader.getActivity().isSummaryHidden() ?
                            IconResources.icon_pdf_reader_collapse :
                            IconResources.icon_pdf_reader_expand, null));
                }
            });
            addView(expandButton);
        } else {
            expandButton = null;
        }

        // Each divider is a 1 px wide, full-height light grey line. Tablets get one on the right
        // and phones one on the left, and its x position is set in onMeasure.
        if (DeviceUtils.isTablet(context)) {
            leftDivider = null;
            rightDivider = new View(getContext());
            rightDivider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            rightDivider.setBackgroundColor(0xFFDDDDDD);
            addView(rightDivider);
        } else {
            rightDivider = null;
            leftDivider = new View(getContext());
            leftDivider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            leftDivider.setBackgroundColor(0xFFDDDDDD);
            addView(leftDivider);
        }

        bottomDivider = new View(getContext());
        // A 1 px tall line across the full width, moved to the bar's last pixel row in onMeasure.
        bottomDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomDivider.setBackgroundColor(0xFFDDDDDD);
        addView(bottomDivider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While the reader is closed, nothing is resized or moved. The children keep whatever
        // params and positions they had, and only the frame itself is measured.
        if (reader.isClosed()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The spec sizes are used directly, whatever the measure mode, so the bar relies on
            // being given its height. Each button is a height-by-height square with a
            // quarter-height padding around its icon.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int buttonsPadding = height / 4;

            // Close has no setX call, so it stays at x 0 on the left edge.
            closeButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
            closeButton.getLayoutParams().width = height;
            closeButton.getLayoutParams().height = height;

            if (menuButton != null) {
                menuButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
                menuButton.getLayoutParams().width = height;
                menuButton.getLayoutParams().height = height;
                // The menu sits in the second slot, immediately right of close.
                menuButton.setX(height);
            }

            // Room taken on the right by the share and expand buttons
            int compensation = 0;
            // Example: on a phone with sharing, width 1080 and height 120 give a compensation of
            // 240. Expand then sits at 960, share at 840, increase at 720 and decrease at 600.
            // With neither optional button, increase takes the last slot at 960.
            if (expandButton != null) {
                compensation += height;
            }
            if (shareButton != null) {
                compensation += height;
            }

            increaseFontButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
            increaseFontButton.getLayoutParams().width = height;
            increaseFontButton.getLayoutParams().height = height;
            increaseFontButton.setX(width - height - compensation);

            // The larger top padding (1.77 times the base) and bottom padding (1.13 times) give
            // the FIT_CENTER image a shorter box placed lower, so this A draws smaller near the
            // baseline. At height 120 the base of 30 becomes top 53 and bottom 34, leaving a 33 px
            // tall box instead of 60.
            decreaseFontButton.setPadding(buttonsPadding,
                    Math.round(buttonsPadding * 1.77f),
                    buttonsPadding,
                    Math.round(buttonsPadding * 1.13f));
            decreaseFontButton.getLayoutParams().width = height;
            decreaseFontButton.getLayoutParams().height = height;
            decreaseFontButton.setX(width - (height * 2) - compensation);

            if (shareButton != null) {
                shareButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
                shareButton.getLayoutParams().width = height;
                shareButton.getLayoutParams().height = height;
                // Share sits just left of expand when expand exists; otherwise it takes the
                // rightmost slot.
                shareButton.setX(width - height - (expandButton != null ? height : 0));
            }

            if (expandButton != null) {
                expandButton.setPadding(buttonsPadding, buttonsPadding, buttonsPadding, buttonsPadding);
                expandButton.getLayoutParams().width = height;
                expandButton.getLayoutParams().height = height;
                expandButton.setX(width - height);
            }

            if (leftDivider != null) {
                // On phones the line marks the right edge of the close button.
                leftDivider.setX(height);
            }

            if (rightDivider != null) {
                // On tablets the line marks the left edge of the rightmost slot.
                rightDivider.setX(width - height);
            }

            bottomDivider.setY(height - 1);
            // Children are measured here using the width and height just written into their layout
            // params, so those assignments must come before this call.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
