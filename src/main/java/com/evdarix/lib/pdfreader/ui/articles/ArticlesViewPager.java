/*
 * Shows the reader summary's articles as swipeable pages, each a web view loading the article URI.
 * Ad pages can be inserted at positions computed once in the constructor. The adapter's page count
 * is articles plus ads. toArticleIndex and toPagerPosition translate between pager positions and
 * article indices by skipping the positions listed in adPositions. Each page's content view is
 * tagged "item:" plus its position, and getCurrentArticleWebView uses that tag to find the web
 * view of the current page.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.model.summary.ArticleSummary;
import com.evdarix.lib.pdfreader.util.device.DeviceUtils;
import com.evdarix.lib.pdfreader.ui.pdf.PdfAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticlesViewPager extends ViewPager {
    private final PdfReader reader;
    /**
     * Filled once from the summary and left empty when there is none.
     */
    private List<ArticleSummary> articles = new ArrayList<>();
    /**
     * Holds the pager positions of ad pages, added in ascending order.
     */
    private List<Integer> adPositions = new ArrayList<>();

    public ArticlesViewPager(Context context, PdfReader reader) {
        super(context);
        this.reader = reader;
        if (this.reader.getSummary() != null) {
            articles.addAll(Arrays.asList(this.reader.getSummary().getArticles()));
        }
        if (this.reader.getConfiguration().isSwipeAdsArticlesEnabled()) {
            // Insert an ad page each time the configured interval is exceeded
            int counter = 0;
            // Example with an interval of 3: the counter reaches 4 at i 3, so 3 is added and the
            // counter resets to 0. The next hit is at i 7, then 11, so ads fall every interval
            // plus one positions. The loop stops at articles.size() minus 3, so fewer than three
            // articles produce no ads.
            for (int i = 0; i < articles.size() - 2; i++) {
                counter++;
                if (counter > this.reader.getConfiguration().getSwipeAdsArticlesInterval()) {
                    counter = 0;
                    adPositions.add(i);
                }
            }
        }
        this.setBackgroundColor(0xFFFAFAFA);
        // Leaves a gap of 5 density-independent pixels between pages.
        this.setPageMargin(Math.round(5 * DeviceUtils.getDisplayMetrics().density));
        this.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return articles.size() + adPositions.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                // An ad page's object is its PdfAdView, whose view is the one added.
                return view == obj || (obj instanceof PdfAdView && ((PdfAdView) obj).getView() == view);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Object result = null;
                PdfAdView adView = null;

                // If the configuration returns no ad view, result stays null and this position is
                // filled with an article page instead.
                if (adPositions.contains(position)) {
                    adView = reader.getConfiguration().createSwipeArticleAdView(getContext());
                    result = adView;
                }

                if (result != null) {
                    adView.load("titre=" + reader.getMaterial().getTitle());
                    adView.getView().setTag("item:" + position);
                    container.addView(adView.getView());
                } else {
                    // The web view is wrapped in a FrameLayout, which becomes the page object. The
                    // tag goes on the web view itself, so findViewWithTag returns the web view
                    // directly.
                    String articleUrl = articles.get(toArticleIndex(position)).getUri().toString();
                    ArticleWebView webView = reader.getConfiguration().createArticleWebView(context, reader.getContentPath());
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    result = frameLayout;
                    frameLayout.addView(webView);
                    webView.setTag("item:" + position);
                    container.addView(frameLayout);
                    webView.loadUrl(articleUrl);
                }
                return result;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Ad pages are recognised by position here, the same way instantiateItem chose
                // them.
                if (adPositions.contains(position)) {
                    PdfAdView adView = (PdfAdView) object;
                    container.removeView(adView.getView());
                    adView.destroy();
                } else {
                    FrameLayout frameLayout = (FrameLayout) object;
                    // Each ArticleWebView inside the frame is detached and destroyed before the
                    // frame itself is removed from the pager.
                    for (int i = 0; i < frameLayout.getChildCount(); i++) {
                        if (frameLayout.getChildAt(i) instanceof ArticleWebView) {
                            ArticleWebView webView = (ArticleWebView) frameLayout.getChildAt(i);
                            frameLayout.removeView(webView);
                            webView.destroy();
                        }
                    }
                    container.removeView(frameLayout);
                }
            }
        });
    }

    public void onArticleSelected(ArticleSummary article) {
    }

    // Maps a pager position to the index of its article, skipping ad pages
    public int toArticleIndex(int pagerPosition) {
        // Counts article positions up to and including pagerPosition. Example with adPositions
        // {3}: position 4 gives 3. An ad position gives the index of the article before it, and a
        // position past the end gives 0.
        int result = 0;

        int counter = -1;
        for (int i = 0; i < articles.size() + adPositions.size(); i++) {
            if (isArticlePosition(i)) {
                counter++;
            }
            if (i == pagerPosition) {
                result = counter;
                break;
            }
        }

        return result;
    }

    // Maps an article index to its pager position, counting ad pages
    public int toPagerPosition(int articlePosition) {
        // Example with adPositions {3}: article 3 maps to position 4. An index that is never
        // reached gives 0.
        int result = 0;

        int counter = -1;
        for (int i = 0; i < articles.size() + adPositions.size(); i++) {
            if (isArticlePosition(i)) {
                counter++;
            }
            if (counter == articlePosition) {
                result = i;
                break;
            }
        }

        return result;
    }

    public boolean isArticlePosition(int pagerPosition) {
        return !adPositions.contains(pagerPosition);
    }

    @Override
    public void setCurrentItem(int position) {
        super.setCurrentItem(position);
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        super.setCurrentItem(position, smoothScroll);
    }

    public int findArticlePosition(ArticleSummary pdfArticle) {
        // Matches by mid using equals and returns the pager position of the first match. It
        // returns -1 when there is no summary or no article matches.
        int selectedPosition = -1;
        if (reader.getSummary() != null) {
            int counter = 0;
            for (ArticleSummary article : articles) {
                if (article.getMid().equals(pdfArticle.getMid())) {
                    selectedPosition = toPagerPosition(counter);
                    break;
                }
                counter++;
            }
        }
        return selectedPosition;
    }

    public ArticleWebView getCurrentArticleWebView() {
        // Returns null for ad pages and for pages whose view has not been created.
        View result = findViewWithTag("item:" + getCurrentItem());
        return result instanceof ArticleWebView ? (ArticleWebView) result : null;
    }
}
