/*
 * Shows a set of titles from Realm as swipeable pages, one per title: the favorite titles, the
 * in-catalog titles of one category sorted by position, or, failing both, every in-catalog title
 * sorted by position. onCreate runs the query and copies the results into a plain list, which the
 * pager adapter, the tabs and the published events all index. It also finds the starting page.
 * onCreateView stacks a header carousel and optional tabs above the pager, and a vertical drag
 * slides them up until the header is hidden. Realm changes only set a flag, and a five-second
 * timer that runs between onStart and onStop copies the results again and rebuilds the pages.
 * onDestroyView stores the current page so that a new view opens on it.
 */
package com.evdarix.mlks.module.kiosk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evdarix.lib.mlkc.catalog.items.CatalogItem;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.ui.loading.LoadingOverlay;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.base.ModuleListener;
import com.evdarix.mlks.module.kiosk.title.TitleFragment;
import com.evdarix.mlks.module.kiosk.title.TitleIssuesFragment;
import com.evdarix.mlks.module.kiosk.title.views.AdHolderPool;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.Subject;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * CategoryTitlesFragment is the fragment that handle all the titles inside a category, or the favorite titles, and shows
 * them in a view pager.
 */

public final class CategoryTitlesFragment extends CoreFragment implements CatalogItem.CatalogListener, ModuleListener, RealmChangeListener<RealmResults<KCTitle>>
{
    /**
     * Identify the view pager id
     */
    private static final int pagerId = View.generateViewId();
    // arguments bundle key
    private final static String ARGUMENT_CATEGORY_OBJECTID = "CATEGORY_OBJECTID";
    /**
     * These key values are repeated as literals in onSaveInstanceState. onCreate reads saved state with
     * these constants, so both must stay equal.
     */
    private final static String ARGUMENT_TITLE_OBJECTID = "TITLE_OBJECTID";
    /**
     * onSaveInstanceState writes this key, and onCreate reads it from saved state ahead of the
     * arguments, so the chosen query survives recreation.
     */
    private final static String ARGUMENT_IS_FAVORITE = "IS_FAVORITE";
    // ATTRIBUTES
    private RealmResults<KCTitle> titles = null;
    /**
     * When true, the favorites query is used and any category is ignored.
     */
    private boolean favorite = false;
    /**
     * The adapter, the tab callback and the events all index this list. It is reassigned only in
     * onCreate and in the periodic refresh.
     */
    private List<KCTitle> titleList = Collections.emptyList();
    /**
     * Page to open when the view is built. Zero leaves the pager on its first page, and -1 marks
     * the index as already applied. onDestroyView overwrites it with the page that was showing.
     */
    private int restoredIndex = 0;
    /**
     * Page whose title onStart publishes. Swipes update it only when tabs exist, because the page
     * listener is attached together with the tabs.
     */
    private int selectedPosition = 0;

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;

    /**
     * Created only when the list is empty at view creation. Afterwards it is only ever hidden,
     * never shown again.
     */
    private LoadingOverlay emptyView = null;

    private KCCategory category;

    /**
     * Holds the width passed to the frame's onMeasure. Both measure helpers use it as the exact
     * width when measuring the header and content.
     */
    private int viewportHeight = 0;
    /**
     * Vertical shift of the header block, kept between minus the header height and 0. It resets to
     * 0 whenever the measured width changes.
     */
    private int scrollOffset = 0;
    private LinearLayout headerContainer = null;
    private LinearLayout contentLayout = null;
    private View headerView = null;

    private String titleObjectId = null;

    /**
     * Set by onChange and cleared by the periodic refresh after it copies the titles again.
     */
    private boolean needsRefresh = false;

    /**
     * Create a fragment showing the titles of the given category, starting on the given title.
     */
    public static CategoryTitlesFragment newInstance(final KCCategory category, final KCTitle title)
    {
        final CategoryTitlesFragment instance = new CategoryTitlesFragment();

        final Bundle arguments = new Bundle();

        // set arguments of the fragment
        if (category != null)
            arguments.putString(ARGUMENT_CATEGORY_OBJECTID, category.getObjectId());

        // Without a title, the key is absent and the restored index stays 0.
        if (title != null)
            arguments.putString(ARGUMENT_TITLE_OBJECTID, title.getObjectId());

        // Written even though false is the default read, so the saved state and the arguments
        // always carry the flag.
        arguments.putBoolean(ARGUMENT_IS_FAVORITE, false);
        instance.setArguments(arguments);

        return instance;
    }

    /**
     * Create a fragment showing the favorite titles, starting on the given title.
     */
    public static CategoryTitlesFragment newFavoriteInstance(final KCTitle currentTitle)
    {
        final CategoryTitlesFragment instance = new CategoryTitlesFragment();

        final Bundle arguments = new Bundle();

        // set arguments of the fragment
        arguments.putBoolean(ARGUMENT_IS_FAVORITE, true);
        // currentTitle must be non-null here, or the call throws.
        arguments.putString(ARGUMENT_TITLE_OBJECTID, currentTitle.getObjectId());

        instance.setArguments(arguments);

        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        final Bundle arguments;

        super.onCreate(savedInstanceState);

        // The listeners added here are removed in onDestroy.
        if (this.activity != null)
        {
            // Both listeners are added only while an activity is attached, and onDestroy removes
            // them under the same check.
            this.activity.getCatalog().addListener(this);
            // register as module listener
            this.activity.addModuleListener((ModuleListener) this);
        }

        final Realm realm = NetworkUtils.getRealm();

        // get the arguments
        if (savedInstanceState != null)
            arguments = savedInstanceState;
        else
            arguments = getArguments();

        KCTitle currentTitle = null;

        // A non-null saved state replaces the arguments entirely, so the keys written in
        // onSaveInstanceState must match the ones read below.
        if (arguments != null)
        {
            // get the category that we want to show titles of
            this.category = realm.where(KCCategory.class).equalTo("objectId", arguments.getString(ARGUMENT_CATEGORY_OBJECTID, null)).findFirst();
            // Keeps the starting title's id for onSaveInstanceState. It does not follow later
            // swipes.
            this.titleObjectId = arguments.getString(ARGUMENT_TITLE_OBJECTID, null);
            // get the title that will be shown on the screen
            currentTitle = realm.where(KCTitle.class).equalTo("objectId", this.titleObjectId).findFirst();

            this.favorite = arguments.getBoolean(ARGUMENT_IS_FAVORITE, false);
            // The favorites query is not sorted, unlike the two catalog queries.
            if (this.favorite)
                this.titles = realm.where(KCTitle.class).equalTo("mIsFavorite", true).findAll();
            else if (this.category != null)
                this.titles = realm.where(KCTitle.class).equalTo("categories.mid", this.category.getMid())
                        .equalTo("inCatalog", true).findAll().sort("position");
        }
        // get the titles that are in catalog
        if (this.titles == null)
            this.titles = realm.where(KCTitle.class).equalTo("inCatalog", true).findAll().sort("position");

        // copyFromRealm yields unmanaged objects, so the pages keep stable indices while the live
        // results change. The list only changes when the periodic refresh copies it again.
        this.titleList = realm.copyFromRealm(this.titles);

        // get title position if defined
        if (currentTitle != null)
            for (int pos = 0; pos < this.titleList.size(); pos++)
                if (this.titleList.get(pos).getObjectId().equals(currentTitle.getObjectId()))
                {
                    // Matching is by objectId. If the title sits at index 3, the pager opens on
                    // page 3.
                    this.restoredIndex = pos;
                    break;
                }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final Context context = this.getContext();

        // No view is built without a context and an activity, so every view field stays null and
        // the later null checks skip their work.
        if ((context == null) || this.activity == null)
            return null;

        final AppConfig appConfig = this.activity.getConfig();
        final Context appContext = this.activity.getApplicationContext();

        final GestureDetector headerGestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(final MotionEvent event)
            {
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
            {
                // Any scroll locks clicks in the title pages. The next ACTION_DOWN in the frame
                // unlocks them, so a drag is not taken as a tap.
                TitleIssuesFragment.setClickLocked(true);

                // Only drags that are more vertical than horizontal move the header, which leaves
                // horizontal swipes to the pager.
                if (Math.abs(distanceX) < Math.abs(distanceY))
                {
                    // GestureDetector reports distanceY as previous minus current, so an upward
                    // drag is positive and moves the block up. Example: offset 0, distanceY 30,
                    // header 200 gives -30. Offset -190 with distanceY 30 gives -220, which is
                    // clamped to -200.
                    int y = CategoryTitlesFragment.this.scrollOffset - Math.round(distanceY);

                    final int minY = -CategoryTitlesFragment.this.measureHeaderHeight();

                    if (y < minY)
                        y = minY;

                    else if (y > 0)
                        y = 0;

                    CategoryTitlesFragment.this.scrollOffset = y;

                    if (CategoryTitlesFragment.this.contentLayout != null)
                        CategoryTitlesFragment.this.contentLayout.setY(y);

                    if (CategoryTitlesFragment.this.viewPager != null)
                        CategoryTitlesFragment.this.viewPager.setY(y + CategoryTitlesFragment.this.measureContentHeight());
                }

                return true;
            }
        });

        // Touch events go to the gesture detector before the children receive them, so the header
        // drag works over the pages too.
        final FrameLayout frameLayout = new FrameLayout(this.activity)
        {
            @Override
            public boolean dispatchTouchEvent(final MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        TitleIssuesFragment.setClickLocked(false);
                }

                headerGestureDetector.onTouchEvent(event);
                return super.dispatchTouchEvent(event);
            }

            @Override
            protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
            {
                final int hSize = MeasureSpec.getSize(heightMeasureSpec);
                final int wSize = MeasureSpec.getSize(widthMeasureSpec);

                // A new width invalidates the clamped offset, because the header height can change
                // with it.
                if (wSize != CategoryTitlesFragment.this.viewportHeight)
                {
                    CategoryTitlesFragment.this.scrollOffset = 0;
                    CategoryTitlesFragment.this.viewportHeight = wSize;
                }

                if (CategoryTitlesFragment.this.contentLayout != null)
                    CategoryTitlesFragment.this.contentLayout.setY(CategoryTitlesFragment.this.scrollOffset);

                if (CategoryTitlesFragment.this.viewPager != null)
                {
                    CategoryTitlesFragment.this.viewPager.setY(CategoryTitlesFragment.this.scrollOffset + CategoryTitlesFragment.this.measureContentHeight());
                    // The pager is made taller than the visible area by the header height, so it
                    // reaches the bottom once the header is hidden. Example: frame 1000, content
                    // 300 (header 200, tabs 100) gives a pager of 900. At offset -200 it spans y
                    // 100 to 1000.
                    CategoryTitlesFragment.this.viewPager.getLayoutParams().height = hSize - CategoryTitlesFragment.this.measureContentHeight() + CategoryTitlesFragment.this.measureHeaderHeight();
                }

                // super is called after the layout params change, so this measure pass already
                // uses the new pager height.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(appConfig.getKioskBackgroundColor());

        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(this.contentLayout);

        this.headerContainer = new LinearLayout(context);
        this.headerContainer.setOrientation(LinearLayout.VERTICAL);
        this.headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentLayout.addView(this.headerContainer);

        // headerContainer must exist before updateHeader runs, otherwise the header is silently
        // skipped.
        this.updateHeader();

        // The alternate title layout has no tabs, so the tab-visibility logic and the
        // page-selected events below do not apply to it.
        if (!appConfig.isAlternateTitleLayout())
        {
            this.tabLayout = new TabLayout(context);
            // scrollable tabs
            this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // tabs fill the available width
            this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            this.tabLayout.setSelectedTabIndicatorColor(appConfig.getFontColor());
            this.tabLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.tabLayout.setBackgroundColor(appConfig.getTabBackgroundColor(appContext));
            this.tabLayout.setTabTextColors(appConfig.getTabTextColor(), appConfig.getTabTextColor());

            this.contentLayout.addView(this.tabLayout);
        }

        this.viewPager = new ViewPager(context);
        this.viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.viewPager.setBackgroundColor(Color.WHITE);
        // FragmentStatePagerAdapter places its child fragments in the pager by its view id. The
        // static id is generated once and shared by every instance.
        this.viewPager.setId(pagerId);

        // set the adapter used by the viewPager
        this.viewPager.setAdapter(new FragmentStatePagerAdapter(this.getChildFragmentManager())
        {
            @Override
            public Fragment getItem(final int position)
            {
                // Each page receives the copied title at its index. The alternate layout uses
                // TitleFragment, otherwise TitleIssuesFragment is used.
                final CoreFragment fragment = appConfig.isAlternateTitleLayout() ?
                        TitleFragment.newInstance(CategoryTitlesFragment.this.titleList.get(position)) :
                        TitleIssuesFragment.newInstance(CategoryTitlesFragment.this.titleList.get(position));

                if (appConfig.isAlternateTitleLayout()) {}

                return fragment;
            }

            @Override
            public int getItemPosition(final Object object)
            {
                // Pages are made again when the titles change, so that each shows its own title.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(final int position)
            {
                return CategoryTitlesFragment.this.titleList.get(position).getName();
            }

            @Override
            public int getCount()
            {
                // The count reads the field live. Every replacement of titleList must therefore be
                // followed by notifyDataSetChanged, or ViewPager rejects the changed count.
                return CategoryTitlesFragment.this.titleList.size();
            }

        });
        // The pager is a direct child of the frame, not of contentLayout, so its position is set
        // only by the setY calls in the frame.
        frameLayout.addView(this.viewPager);

        // listen to changes
        if (this.titles != null)
            this.titles.addChangeListener(this);

        // Only a positive index is applied. Setting -1 marks it used, so a later view creation
        // does not jump again unless onDestroyView stores a new position.
        if (this.restoredIndex > 0)
        {
            // The jump is made without animation. selectedPosition is set as well, so onStart
            // publishes this title even before any swipe.
            this.viewPager.setCurrentItem(this.restoredIndex, false);
            this.selectedPosition = this.restoredIndex;
            this.restoredIndex = -1;
        }

        if (this.tabLayout != null)
        {
            // Passing true makes the tabs rebuild from the adapter's page titles whenever the
            // adapter reports a change.
            this.tabLayout.setupWithViewPager(this.viewPager, true);

            this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout)
            {
                @Override
                public void onPageSelected(final int position)
                {
                    // The super call keeps the tab indicator in step with the pager.
                    super.onPageSelected(position);

                    // Kept so that onStart can publish the visible title again.
                    CategoryTitlesFragment.this.selectedPosition = position;

                    if (CategoryTitlesFragment.this.activity != null)
                    {
                        final Map<String, Object> data = new HashMap<>(1);

                        // The selected page's title is published, as onStart does for the stored
                        // position.
                        data.put("title", CategoryTitlesFragment.this.titleList.get(position));

                        CategoryTitlesFragment.this.activity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.KIOSK_PRESENT_TITLE, data));
                    }
                }
            });
        }

        this.updateTabVisibility();

        // The overlay is added last, so it covers the header and the pager until hideEmptyView
        // runs after a refresh that found titles.
        if (this.titleList.size() == 0)
        {
            this.emptyView = new LoadingOverlay(this.activity);
            this.emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            frameLayout.addView(this.emptyView);
        }
        return frameLayout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // The first tick comes after five seconds, then one every five seconds, handled on the
        // main thread and stopped at onStop. Ticks that pile up are dropped. A change flagged
        // while the fragment is stopped is applied about five seconds after the next start.
        Flowable.interval(5000L, 5000L, TimeUnit.MILLISECONDS).onBackpressureDrop().compose(this.<Long>bindUntilEvent(FragmentEvent.STOP)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>()
        {
            @Override
            public void accept(final Object tick) throws Exception
            {
                if (CategoryTitlesFragment.this.needsRefresh)
                {
                    // refresh tabs
                    CategoryTitlesFragment.this.titleList = NetworkUtils.getRealm().copyFromRealm(CategoryTitlesFragment.this.titles);


                    if (CategoryTitlesFragment.this.viewPager != null)
                        CategoryTitlesFragment.this.viewPager.getAdapter().notifyDataSetChanged();

                    // update tab visibility
                    CategoryTitlesFragment.this.updateTabVisibility();

                    // hide empty view
                    CategoryTitlesFragment.this.hideEmptyView();

                    // The flag is cleared last, after the list, the pages, the tabs and the
                    // overlay have been updated.
                    CategoryTitlesFragment.this.needsRefresh = false;
                }
            }
        });

        final Context context = this.getContext();

        if (context != null)
            this.getActivity().setTitle(this.getTitle(context));

        // publish which category and title are shown
        if (this.activity != null)
        {
            final Subject<AppEvent> appEventPublisher = this.activity.getEventSubject();

            if (this.category != null)
            {
                final Map<String, Object> data = new HashMap<>(1);

                data.put("category", this.category);

                appEventPublisher.onNext(new AppEvent(AppEvent.AppEventType.KIOSK_PRESENT_CATEGORY, data));
            }

            // The index is checked against the list size. With an empty list and position 0, no
            // title event is sent.
            if (this.selectedPosition < this.titleList.size())
            {
                final Map<String, Object> data = new HashMap<>(1);

                data.put("title", this.titleList.get(this.selectedPosition));

                appEventPublisher.onNext(new AppEvent(AppEvent.AppEventType.KIOSK_PRESENT_TITLE, data));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // remove callback
        if (this.titles != null)
            this.titles.removeChangeListener(this);

        if (this.viewPager != null)
            this.restoredIndex = this.viewPager.getCurrentItem();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // This runs whether or not an activity is attached.
        AdHolderPool.getInstance(this.activity).destroyAll();

        if (this.activity != null)
        {
            this.activity.getCatalog().removeListener(this);
            this.activity.removeModuleListener((ModuleListener) this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        // titleObjectId is the starting title, not the current page. After recreation the pager
        // therefore reopens on the title the fragment was created with.
        bundle.putString("TITLE_OBJECTID", this.titleObjectId);
        bundle.putBoolean(ARGUMENT_IS_FAVORITE, this.favorite);

        // For the favorites and all-catalog lists no category is stored, so onCreate finds none
        // and keeps the same query.
        if (this.category != null)
            bundle.putString("CATEGORY_OBJECTID", this.category.getObjectId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCatalogItemAdded(final CatalogItem catalogItem)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCatalogItemRemoved(final CatalogItem catalogItem)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCatalogItemChanged(final CatalogItem catalogItem)
    {
        // Any catalog item change rebuilds the header, because the carousel is created from the
        // configuration and the category.
        this.refreshHeader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChange(final RealmResults<KCTitle> element)
    {
        // This only flags the change. The periodic refresh started in onStart applies it.
        this.needsRefresh = true;
    }

    /**
     * measure the content layout (header and tabs) and returns its height
     *
     * @return the measured content layout height
     */
    private int measureContentHeight()
    {
        int height = 0;

        if (this.contentLayout != null)
        {
            // The height spec 0 is UNSPECIFIED, so this returns the natural height of the header
            // and tabs at the current width.
            this.contentLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(this.viewportHeight, View.MeasureSpec.EXACTLY),
                    0);

            height = this.contentLayout.getMeasuredHeight();
        }
        return height;
    }

    /**
     * render header and returns it's height
     *
     * @return the measured header's view height
     */
    private int measureHeaderHeight()
    {
        int height = 0;

        if (this.headerView != null && this.activity != null)
        {
            final AppConfig appConfig = this.activity.getConfig();

            // The configured carousel height is used as an exact height, except for WRAP_CONTENT.
            // In that case the header is measured unconstrained and keeps its natural height.
            height = appConfig.getCategoryCarouselHeight(this.activity.getApplicationContext(), this.category);

            this.headerView.measure(
                    View.MeasureSpec.makeMeasureSpec(this.viewportHeight, View.MeasureSpec.EXACTLY),
                    height != ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : 0);

            height = this.headerView.getMeasuredHeight();
        }
        // Returns 0 when no header exists, so the drag range is empty and the offset stays 0.
        return height;
    }

    /**
     * Update visibility of tab layout, visible if more than one title.
     */
    private void updateTabVisibility()
    {
        if (this.tabLayout != null)
        {

            // A single title, or none, hides the tabs. GONE also removes their height from
            // measureContentHeight.
            if (this.titleList.size() > 1)
                this.tabLayout.setVisibility(View.VISIBLE);
            else
                this.tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hide empty view if title list is not empty
     */
    private void hideEmptyView()
    {
        // An empty list after a refresh leaves the overlay as it was.
        if ((this.titleList.size() > 0) && (this.emptyView != null))
            this.emptyView.setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(final Context context)
    {
        // Without a category, as for favorites and all-catalog lists, the generic kiosk title
        // string is returned.
        return this.category != null && this.activity != null ? this.activity.getConfig().getCategoryName(this.category) : context.getString(AppResources.StringRes.ks_kiosk_title);
    }

    /**
     * Rebuilds the header inside headerContainer. It does nothing before onCreateView has created
     * the container, or without an activity.
     */
    private void updateHeader()
    {
        if (this.headerContainer != null && this.activity != null)
        {
            if (this.headerContainer.getChildCount() > 0)
                this.headerContainer.removeAllViews();

            final AppConfig appConfig = this.activity.getConfig();

            // The carousel is left out only when the configuration hides it for members and a
            // member is signed in.
            if (!appConfig.hidesHeaderForMembers() || KCMember.getMainAuthenticatedMember() == null)
                this.headerView = appConfig.createCategoryCarouselView(this.activity, this.category);
            else
                this.headerView = null;

            if (this.headerView != null)
            {
                // The configuration may return a view that already has a parent, and addView would
                // throw for it, so the view is detached first.
                if (this.headerView.getParent() != null)
                {
                    final ViewParent viewParent = this.headerView.getParent();

                    if (viewParent instanceof ViewGroup)
                        ((ViewGroup) viewParent).removeView(this.headerView);
                }

                // consume clicks on the header
                if (!this.headerView.hasOnClickListeners())
                    this.headerView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View view)
                        {
                        }
                    });

                // The header height comes from the same configuration call that
                // measureHeaderHeight uses, so the layout and the drag range agree.
                this.headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appConfig.getCategoryCarouselHeight(this.activity, this.category)));
                this.headerContainer.addView(this.headerView);
            }
        }
    }

    /**
     * Public entry used by onCatalogItemChanged. It rebuilds the header but does not reset the
     * scroll offset.
     */
    public void refreshHeader()
    {
        this.updateHeader();
    }
}
