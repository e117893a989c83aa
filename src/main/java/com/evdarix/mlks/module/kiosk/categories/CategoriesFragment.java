/*
 * Places a vertical list in a ScrollView and fills it in refresh(). refresh clears the list, then
 * re-adds an optional carousel, a favourites cell when any title is a favourite, and one cell per
 * category in position order. onStart registers for catalog callbacks and refreshes; onStop
 * unregisters, so catalog changes reach the list only while the fragment is started. Only a
 * changed item triggers a rebuild; additions and removals are ignored. addCell prefers a
 * config-supplied view for a category and falls back to a plain label.
 */
package com.evdarix.mlks.module.kiosk.categories;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdarix.lib.mlkc.catalog.items.CatalogItem;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.kiosk.CategoryTitlesFragment;

import io.realm.RealmResults;

/**
 * The list of the catalog's categories, under the kiosk's carousel when it has one, and the
 * favourite titles first when there are some; a tap opens the titles of the category (or the
 * favourites). The list follows the catalog as the client syncs it.
 */
public class CategoriesFragment extends CoreFragment implements CatalogItem.CatalogListener {

    /**
     * Set in onCreateView and rebuilt wholesale by refresh. It stays null when onCreateView
     * returned early.
     */
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            return null;
        }
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        return scrollView;
    }

    /**
     * Requires both activity and list to be set. Each call discards every cell and rebuilds the
     * list from the database.
     */
    private void refresh() {
        AppConfig config = activity.getConfig();
        list.removeAllViews();
        // A carousel appears only when it is enabled and createCarouselView returns a view. It
        // always goes at the top with the configured height.
        View carousel = config.isCarouselEnabled() ? config.createCarouselView(activity) : null;
        if (carousel != null) {
            list.addView(carousel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, config.getCarouselHeight(activity)));
        }
        // Only whether a favourite exists matters for showing the cell. The first title found is
        // the one handed to newFavoriteInstance.
        final KCTitle favorite = NetworkUtils.getRealm().where(KCTitle.class).equalTo("mIsFavorite", true).findFirst();
        if (favorite != null) {
            addCell(config, null, 0, activity.getString(AppResources.StringRes.fragment_catalog_favorite_title), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.pushFragment(CategoryTitlesFragment.newFavoriteInstance(favorite));
                }
            });
        }
        RealmResults<KCCategory> categories = NetworkUtils.getRealm().where(KCCategory.class).findAllSorted("position");
        for (int i = 0; i < categories.size(); i++) {
            final KCCategory category = categories.get(i);
            // The index shifts by one when the favourites cell takes index 0, so the background
            // sequence continues. For example, with favourites present, the first category gets
            // index 1.
            addCell(config, category, favorite != null ? i + 1 : i, config.getCategoryName(category), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.pushFragment(CategoryTitlesFragment.newInstance(category, null));
                }
            });
        }
    }

    private void addCell(AppConfig config, KCCategory category, int index, String label, View.OnClickListener onClick) {
        // The favourites cell has a null category, so it is always the fallback TextView, and
        // getCategoryTint receives null.
        View cell = category != null ? config.createCategoryView(category) : null;
        if (cell == null) {
            TextView name = new TextView(activity);
            name.setText(label);
            name.setTextSize(config.getCategoryTextSize());
            name.setTextColor(config.getCategoryTint(activity, category));
            name.setGravity(Gravity.CENTER_VERTICAL);
            int padding = config.getDoubleSpacing(activity);
            name.setPadding(padding, 0, padding, 0);
            cell = name;
        }
        // Applied to custom and fallback cells alike, replacing any background the custom view
        // had.
        cell.setBackgroundColor(config.getCategoryBackgroundColor(index, category));
        cell.setOnClickListener(onClick);
        list.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, config.getCategoryHeight(activity)));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity != null) {
            // Registers before the first refresh, so a change arriving right after start still
            // rebuilds the list.
            activity.getCatalog().addListener(this);
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activity != null) {
            activity.getCatalog().removeListener(this);
        }
    }

    @Override
    public void onCatalogItemAdded(CatalogItem catalogItem) {
    }

    @Override
    public void onCatalogItemRemoved(CatalogItem catalogItem) {
    }

    @Override
    public void onCatalogItemChanged(CatalogItem catalogItem) {
        // Guards against callbacks that arrive before the view is built or after it returned null.
        if (activity != null && list != null) {
            refresh();
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_kiosk_title);
    }
}
