/*
 * Hosts the library as a ViewPager of IssueGridFragment pages, adding a second purchases page and
 * a tab strip only when the configuration enables the purchases tab. Each page index becomes the
 * grid's argument, so page 0 is the local library and page 1 shows purchases. Selecting a page and
 * starting the fragment both publish a LIBRARY_PRESENT_LOCAL or LIBRARY_PRESENT_REMOTE event on
 * the activity's event subject. The "SCREEN_SELECTED" argument picks the initial page when it is
 * in range.
 */
package com.evdarix.mlks.module.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.module.base.CoreFragment;

public final class LibraryPagerFragment extends CoreFragment {

    /**
     * FragmentPagerAdapter needs the pager to have an id, since it uses the container id to tag
     * child fragments; the static id stays the same when the view is recreated.
     */
    private static final int TAB_VIEW_ID = View.generateViewId();

    /**
     * Current tab (0 = local, else = remote).
     */
    private int currentTab = 0;

    /**
     * The index is the page to open first; indexes the adapter does not have are ignored in
     * onCreateView.
     */
    public static LibraryPagerFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("SCREEN_SELECTED", index);
        LibraryPagerFragment libraryPagerFragment = new LibraryPagerFragment();
        libraryPagerFragment.setArguments(bundle);
        return libraryPagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            return null;
        }
        // The application context is used only to resolve the tab background color.
        final Context context = this.activity.getApplicationContext();
        final AppConfig config = this.activity.getConfig();

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(layoutParams);

        TabLayout tabLayout = null;
        // When the purchases tab is disabled there is no tab strip and the pager holds just the
        // local page.
        if (config.isPurchasesTabEnabled()) {
            tabLayout = new TabLayout(getContext());
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setSelectedTabIndicatorColor(config.getFontColor());
            tabLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tabLayout.setBackgroundColor(config.getTabBackgroundColor(context));
            tabLayout.setTabTextColors(config.getTabTextColor(), config.getTabTextColor());
            layout.addView(tabLayout);
        }

        ViewPager pager = new ViewPager(getContext());
        // A weight of 1 lets the pager fill the vertical space left below the tab strip, whatever
        // its height.
        LinearLayout.LayoutParams pagerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        );
        pager.setLayoutParams(pagerLayoutParams);
        pager.setBackgroundColor(Color.WHITE);
        pager.setId(TAB_VIEW_ID);
        layout.addView(pager);

        // Child fragments are owned by this fragment's child manager, so they live and die with
        // the pager host.
        pager.setAdapter(new FragmentPagerAdapter(this.getChildFragmentManager()) {

            @Override
            public int getCount() {
                // Must match whether tabs exist, because the tab strip builds one tab per page.
                return config.isPurchasesTabEnabled() ? 2 : 1;
            }

            @Override
            public Fragment getItem(int index) {
                // Page 0 becomes a local grid and page 1 a purchases grid, following
                // IssueGridFragment.newInstance.
                return IssueGridFragment.newInstance(index);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return LibraryPagerFragment.this.getString(AppResources.StringRes.ks_library_navigation_filter_local);
                } else {
                    return LibraryPagerFragment.this.getString(AppResources.StringRes.ks_library_navigation_filter_purchases);
                }
            }

        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                // No-op.
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No-op.
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so that onStart can report the same tab again later.
                currentTab = position;
                if (activity != null) {
                    activity.getEventSubject().onNext(new AppEvent(
                            currentTab == 0 ? AppEvent.AppEventType.LIBRARY_PRESENT_LOCAL : AppEvent.AppEventType.LIBRARY_PRESENT_REMOTE,
                            null
                    ));
                }
            }
        });

        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
            // Tapping a tab moves the pager to the matching page.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        }

        if (this.getArguments() != null) {
            // The default of 0 applies when the key is missing. For example, a value of 1 with the
            // purchases tab disabled fails the check against a count of 1, so the pager stays on
            // page 0.
            int screenSelected = this.getArguments().getInt("SCREEN_SELECTED");
            if (screenSelected < pager.getAdapter().getCount()) {
                // Passing false jumps to the page without a scroll animation.
                pager.setCurrentItem(screenSelected, false);
            }
        }

        return layout;
    }

    /**
     * Reports the currently shown library tab.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (activity != null) {
            // currentTab keeps its value of 0 until a page is selected, so the first start reports
            // the local tab.
            activity.getEventSubject().onNext(new AppEvent(
                    currentTab == 0 ? AppEvent.AppEventType.LIBRARY_PRESENT_LOCAL : AppEvent.AppEventType.LIBRARY_PRESENT_REMOTE,
                    null
            ));
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_library_title);
    }

}
