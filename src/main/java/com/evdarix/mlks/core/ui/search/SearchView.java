/*
 * Search panel that pairs a SearchEditText with a list of matching catalog titles. Every edit or
 * submission runs a new Realm query and swaps it into the adapter. Tapping a result opens that
 * title's first category on the attached activity and closes the search.
 */
package com.evdarix.mlks.core.ui.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.kiosk.CategoryTitlesFragment;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;

public class SearchView extends LinearLayout implements TitleClickListener, SearchListener {
  private SearchEditText searchEditText;
  private RecyclerView recyclerView;
  private Context appContext;
  private WeakReference<BaseKioskActivity> activityRef;

  private SearchResultsAdapter adapter;

  public SearchView(Context context) {
    super(context);
    init(context);
  }

  public SearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @TargetApi(21)
  public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    setGravity(Gravity.CENTER_VERTICAL);
    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_search, this, true);
    appContext = context.getApplicationContext();

    searchEditText = findViewById(AppResources.IdRes.searchEditText);
    searchEditText.setListener(this);

    recyclerView = findViewById(AppResources.IdRes.recyclerView);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(appContext);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // The adapter starts with no data. The next line fills it with every eligible title, because
    // an empty query applies no name filter.
    adapter = new SearchResultsAdapter(null, true);
    adapter.setClickListener(this);
    recyclerView.setAdapter(adapter);
    adapter.updateData(buildTitleQuery(null));
  }

  /**
   * Must be called before any title tap, since onTitleClick reads activityRef. The weak reference
   * keeps this view from holding the activity alive.
   */
  public void setActivity(BaseKioskActivity activity){
    adapter.setEventSubject(activity.getEventSubject());
    activityRef = new WeakReference<>(activity);
  }

  /**
   * Builds the query on the catalog titles, narrowed by name when a search text is given.
   */
  private RealmResults<KCTitle> buildTitleQuery(String title) {
    // Only catalog titles with at least one category are listed, which guarantees that
    // getCategories().first() in onTitleClick has an element.
    RealmQuery<KCTitle> query = NetworkUtils.getRealm().where(KCTitle.class)
        .equalTo("inCatalog", true)
        .isNotEmpty("categories");
    if (!TextUtils.isEmpty(title)) {
      // Case-insensitive substring match: "le" matches both "Le Journal" and "Hello".
      query = query.contains("name", title, Case.INSENSITIVE);
    }
    // Sorted by name. The results are live Realm results, so the auto-updating adapter refreshes
    // when the stored titles change.
    return query.findAllSorted("name");
  }

  public void setListBackground(Drawable drawable) {
    recyclerView.setBackground(drawable);
  }

  @Override public void onQueryChanged(String query) {
    adapter.updateData(buildTitleQuery(query));
  }

  @Override public void onQuerySubmitted(String query) {
    adapter.updateData(buildTitleQuery(query));
  }

  /**
   * If the activity has already been collected, the tap does nothing.
   */
  @Override public void onTitleClick(KCTitle title) {
    BaseKioskActivity activity = activityRef.get();
    if (activity != null) {
      activity.pushFragment(
          CategoryTitlesFragment.newInstance(
              title.getCategories().first(),
              title),
          "SEARCH_FRAGMENT_TAG");
      // The fragment is pushed before the search panel is closed.
      activity.closeSearch();
    }
  }
}
