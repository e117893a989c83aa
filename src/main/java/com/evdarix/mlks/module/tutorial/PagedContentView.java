/*
 * Builds, in its constructor, a vertical white column: a header showing the kiosk title in the
 * config's colors, a ViewPager over the subclass's page list, and a dot indicator bound to that
 * pager. Subclasses supply the pages through getPages and can drop the header or the footer by
 * overriding showsHeader or showsFooter. All three hooks run from this superclass constructor,
 * before the subclass's own fields are assigned, so they must rely only on their argument.
 */
package com.evdarix.mlks.module.tutorial;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.ui.widget.PageIndicatorView;

import java.util.List;

/**
 * Pages to swipe through (a tutorial): an optional header with the kiosk's title, the pages, and
 * an optional footer with a dot per page.
 */
public abstract class PagedContentView extends LinearLayout {

    public PagedContentView(final BaseKioskActivity activity) {
        super(activity);
        AppConfig config = activity.getConfig();
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Fetched once and captured by the adapter, so the pager shows exactly these views and
        // never builds new ones.
        final List<View> pages = getPages(activity);
        if (showsHeader()) {
            TextView header = new TextView(activity);
            header.setText(config.getKioskTitle(activity));
            header.setGravity(Gravity.CENTER);
            header.setTextColor(config.getFontColor());
            header.setBackgroundColor(config.getDefaultTintColor(activity));
            int padding = config.getDefaultSpacing(activity);
            header.setPadding(padding, padding, padding, padding);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Each page is one fixed view, so it is both added to the container and returned as
            // the key that isViewFromObject compares by identity; destroyItem removes it, which
            // lets the same view be added again when swiped back.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Height 0 with weight 1 gives the pager all the height left after the header and the
        // footer.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (showsFooter()) {
            PageIndicatorView indicator = new PageIndicatorView(activity);
            indicator.setIndicatorColor(config.getMainTintColor(activity));
            indicator.setViewPager(pager);
            // 24dp in pixels: at density 2.0 that is 48px.
            addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(24 * getResources().getDisplayMetrics().density)));
        }
    }

    /** The pages, built once for the activity. */
    public abstract List<View> getPages(BaseKioskActivity activity);

    public boolean showsHeader() {
        return true;
    }

    public boolean showsFooter() {
        return true;
    }
}
