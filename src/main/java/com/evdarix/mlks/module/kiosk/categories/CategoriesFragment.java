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

import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.kiosk.CategoryTitlesFragment;

import io.realm.RealmResults;

/**
 * The list of the catalog's categories, under the kiosk's carousel when it has one; a tap opens
 * the titles of the category.
 */
public class CategoriesFragment extends CoreFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            return null;
        }
        AppConfig config = activity.getConfig();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        if (config.hasCategoryCarousel()) {
            View carousel = config.createCarouselView(activity);
            if (carousel != null) {
                list.addView(carousel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, config.getCarouselHeight(activity)));
            }
        }
        RealmResults<KCCategory> categories = NetworkUtils.getRealm().where(KCCategory.class).findAllSorted("position");
        for (int i = 0; i < categories.size(); i++) {
            final KCCategory category = categories.get(i);
            View cell = config.createCategoryView(category);
            if (cell == null) {
                TextView name = new TextView(activity);
                name.setText(config.getCategoryName(category));
                name.setTextSize(config.getCategoryTextSize());
                name.setTextColor(config.getCategoryTint(activity, category));
                name.setGravity(Gravity.CENTER_VERTICAL);
                int padding = config.getDoubleSpacing(activity);
                name.setPadding(padding, 0, padding, 0);
                cell = name;
            }
            cell.setBackgroundColor(config.getCategoryBackgroundColor(i, category));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.pushFragment(CategoryTitlesFragment.newInstance(category, null));
                    }
                }
            });
            list.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, config.getCategoryHeight(activity)));
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        return scrollView;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_kiosk_title);
    }
}
