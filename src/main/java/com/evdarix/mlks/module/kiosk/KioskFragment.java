package com.evdarix.mlks.module.kiosk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.kiosk.categories.CategoriesFragment;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * KioskFragment is the fragment that shows, depending on the kiosk mode of the app configuration and on the number of
 * categories, either the titles of a category or the list of categories.
 */

public final class KioskFragment extends CoreFragment implements RealmChangeListener<RealmResults<KCCategory>>
{
    // CONSTANTS

    // Identify the container view of the Fragment
    private static final int containerViewId = View.generateViewId();

    // ATTRIBUTES
    private       FrameLayout             container      = null;
    /**
     * Queried in onCreate, also when the fragment is restored from saved state.
     */
    private       RealmResults<KCCategory> categories     = null;
    private       boolean                 contentShown   = false;
    /**
     * This is the last fragment handed to the container. updateContent compares its type so that a
     * fragment is never replaced by another of the same kind.
     */
    private       Fragment         currentFragment = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // query the categories sorted by position
        this.categories = NetworkUtils.getRealm().where(KCCategory.class).findAllSorted("position");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without an activity there is no config to read, so no view is built.
        if (this.activity == null)
            return null;

        final AppConfig appConfig = activity.getConfig();
        final Context appContext = activity.getApplicationContext();

        // progress bar
        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setIndeterminate(true);
        Drawable.ConstantState drawableConstantState = progressBar.getIndeterminateDrawable().getConstantState();
        if (drawableConstantState != null)
        {
            // The drawable is rebuilt from its constant state and mutated, so the color filter
            // tints only this bar and not other drawables sharing that state.
            Drawable myDrawable = drawableConstantState.newDrawable().mutate();
            myDrawable.setColorFilter(appConfig.getMainTintColor(appContext), PorterDuff.Mode.SRC_IN);
            progressBar.setIndeterminateDrawable(myDrawable);
        }

        // container layout
        this.container = new FrameLayout(getContext())
        {
            @Override
            protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
            {
                final int wSize = MeasureSpec.getSize(widthMeasureSpec);
                final int hSize = MeasureSpec.getSize(heightMeasureSpec);

                // Measured with unspecified specs to get its natural size, then centered by hand.
                // Example: a width of 1080 and a bar of 96 give x = 492.
                progressBar.measure(0, 0);

                progressBar.setX((wSize - progressBar.getMeasuredWidth()) / 2);
                progressBar.setY((hSize - progressBar.getMeasuredHeight()) / 2);

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // The transaction in updateContent targets the container through this id. The id is
        // generated once and shared by every instance.
        this.container.setId(containerViewId);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.container.setBackgroundColor(appConfig.getKioskBackgroundColor());
        this.container.addView(progressBar);
        // The content is chosen only while none has been shown yet. Later changes arrive through
        // the listener method below.
        if (!this.contentShown)
            this.contentShown = this.updateContent();
        return this.container;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChange(final RealmResults<KCCategory> element)
    {
        // Any change of the categories runs the choice again. It returns false when the required
        // fragment type is already shown, so contentShown only records whether this call replaced
        // the content.
        this.contentShown = this.updateContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // set the change listener
        if (this.categories != null)
            this.categories.addChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // remove the change listener
        if (this.categories != null)
            this.categories.removeChangeListener(this);
    }

    /**
     * Configure the right screen depending on the number of categories and the app configuration
     *
     * @return <code>true</code> if the screen got shown, false otherwise
     */
    private boolean updateContent()
    {
        if (this.activity == null)
            return false;

        // the fragment shown
        CoreFragment fragment = null;

        // Any other mode value leaves fragment null, so nothing replaces the progress bar.
        switch (activity.getConfig().getLayoutMode()) {
            // titles of the first category
            case 0:
                // a fragment has already been shown
                if (this.currentFragment instanceof CategoryTitlesFragment)
                    break;

                // Both arguments are null when the categories are null, are not loaded or are empty. The
                // title is also null when that category has no titles.
                fragment = CategoryTitlesFragment.newInstance(this.categories != null && this.categories.isLoaded() && !this.categories.isEmpty()
                                ? this.categories.first() : null,
                        this.categories != null && this.categories.isLoaded() && !this.categories.isEmpty() && !this.categories.first().getTitles().isEmpty()
                                ? this.categories.first().getTitles().first() : null);

                break;

            // list of categories
            case 1:
                // a fragment has already been shown
                if (this.currentFragment instanceof CategoriesFragment)
                    break;

                fragment = new CategoriesFragment();

                break;

            // depends on the number of categories
            case 2:
                // With no categories, or before they are loaded, nothing is created and the progress bar
                // stays until a later change arrives.
                if (this.categories != null && this.categories.isLoaded())
                {
                    if (this.categories.size() > 1)
                    {
                        // a fragment has already been shown
                        if (this.currentFragment instanceof CategoriesFragment)
                            break;

                        fragment = new CategoriesFragment();
                    }
                    else if (this.categories.size() == 1)
                    {
                        // a fragment has already been shown
                        if (this.currentFragment instanceof CategoryTitlesFragment)
                            break;

                        // No category or title is passed here, so the titles fragment uses its
                        // default query.
                        fragment = new CategoryTitlesFragment();
                    }
                }

                break;

            default:
                break;
        }

        // a fragment has been defined
        if (fragment != null && this.container != null)
        {
            // keep track of currently shown fragment
            this.currentFragment = fragment;
            // replace the container layout by a fragment, this implicitly makes the fragment visible
            getChildFragmentManager().beginTransaction().setReorderingAllowed(false).replace(this.container.getId(), this.currentFragment).commitAllowingStateLoss();

            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(final Context context)
    {
        // The title follows the fragment in the container. The instanceof check is needed because
        // currentFragment is declared with the base type Fragment.
        if (this.currentFragment != null && this.currentFragment instanceof CoreFragment)
            return ((CoreFragment) this.currentFragment).getTitle(context);

        return context.getString(AppResources.StringRes.ks_kiosk_title);
    }

}
