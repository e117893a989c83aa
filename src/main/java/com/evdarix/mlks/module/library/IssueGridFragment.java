/*
 * Shows a grid of issues from Realm in one of two modes, chosen by the "POSITION_KEY" argument.
 * Local mode lists library issues that are not previews and allows selecting several issues to
 * delete them. Purchases mode lists issues the user has rights to that are not free, and a tap
 * only opens them. onCreate builds the sorted query once. onCreateView wraps it in a RecyclerView
 * whose column count follows the measured width, plus an empty-state text that the change
 * listener, registered between onStart and onStop, switches on and off. In local mode an
 * IssueSelection tracks selected positions, and the action mode reads them to delete issues.
 */
package com.evdarix.mlks.module.library;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.selection.IssueSelection;
import com.evdarix.mlks.core.ui.issue.IssueView;
import com.evdarix.mlks.core.ui.selectable.SelectableItemView;
import com.evdarix.mlks.module.base.CoreFragment;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class IssueGridFragment extends CoreFragment implements RealmChangeListener<RealmResults<KCIssue>> {

    /**
     * Issues
     */
    private RealmResults<KCIssue> issues;

    /**
     * Selection manager.
     */
    private IssueSelection selectionManager;

    /**
     * View.
     */
    private RecyclerView recyclerView;

    /**
     * Shown in place of recyclerView whenever updateEmptyState finds no rows to display.
     */
    private TextView emptyView;

    /**
     * Editing menu.
     */
    private MenuItem deleteItem, selectAllItem;

    /**
     * Action mode.
     */
    private ActionMode actionMode;

    /**
     * Last width.
     */
    private int lastWidth = -1;

    /**
     * Scroll position.
     */
    private int scrollPosition = 0;

    /**
     * Decides the query, the options menu, the selectable wrapper and the click behaviour; it is
     * fixed in onCreate and never changed afterwards.
     */
    private boolean isLocalMode = false;

    /**
     * Index 0 produces the local library grid and any other index produces the purchases grid;
     * LibraryPagerFragment passes its page index here.
     */
    public static IssueGridFragment newInstance(int index) {
        IssueGridFragment issueGridFragment = new IssueGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION_KEY", index);
        issueGridFragment.setArguments(bundle);
        return issueGridFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // A bundle without the key defaults to 0 and so gives local mode, while null arguments
            // leave the field false and give purchases mode.
            isLocalMode = this.getArguments().getInt("POSITION_KEY", 0) == 0;
        }
        final Realm realm = NetworkUtils.getRealm();

        if (isLocalMode) {
            // Only local mode offers the options item that opens the delete action mode.
            this.setHasOptionsMenu(true);
            // Local mode keeps issues flagged inLibrary and excludes previews, newest date first.
            this.issues =
                    realm
                            .where(KCIssue.class)
                            .equalTo("inLibrary", true)
                            .equalTo("isPreview", false)
                            .findAll()
                            .sort("date", Sort.DESCENDING);
        } else {
            // Purchases mode keeps issues with hasRight set that are not free, also newest date
            // first.
            this.issues =
                    realm
                            .where(KCIssue.class)
                            .equalTo("hasRight", true)
                            .equalTo("isFree", false)
                            .findAll()
                            .sort("date", Sort.DESCENDING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = null;

        // With no activity no view is built, so recyclerView and emptyView stay null and
        // updateEmptyState does nothing.
        if (activity == null) {
            return view;
        }

        // No measured width equals -1, so the first onMeasure of each new RecyclerView recomputes
        // the columns and restores scrollPosition.
        lastWidth = -1;

        view = new FrameLayout(this.activity);
        view.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        emptyView = new TextView(this.activity);
        emptyView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(AppResources.StringRes.ks_library_empty_text);
        view.addView(emptyView);

        final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 1);

        recyclerView = new RecyclerView(this.activity) {

            @Override
            public void onMeasure(int widthSpec, int heightSpec) {
                // Recompute the column count whenever the available width changes.
                final int width = MeasureSpec.getSize(widthSpec);
                if (width != lastWidth) {
                    lastWidth = width;
                    // For example, a width of 1080 with a cover width of 300 gives floor(3.6) = 3
                    // columns, while a width of 200 gives 0, which the next line raises to 1.
                    final int columns = (int) Math.floor(1.f * lastWidth / activity.getConfig().getCoverWidth(activity));
                    layoutManager.setSpanCount(columns >= 1 ? columns : 1);
                    // scrollPosition, stored when the view is destroyed, is passed on each time the column
                    // count changes.
                    layoutManager.scrollToPosition(scrollPosition);
                }

                // Runs on every pass, including passes where the width is unchanged and no columns
                // are recomputed.
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The true argument makes the Realm adapter refresh itself when the results change, so the
        // listener below only needs to handle the empty state.
        recyclerView.setAdapter(new RealmRecyclerViewAdapter(issues, true) {

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Routed to the one-argument bindHolder, which calls the adapter's own
                // onViewRecycled and then releases the issue view.
                bindHolder((IssueView.IssueViewHolder) holder);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindHolder((IssueView.IssueViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                // The int passed here is the view type the adapter reports, and createHolder does
                // not use it.
                return createHolder(parent, position);
            }

            public IssueView.IssueViewHolder createHolder(ViewGroup parent, int position) {
                final IssueView issueView = new IssueView(activity);

                // Each cell fills its column's width and takes the configured cover height.
                issueView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        activity.getConfig().getCoverHeight(activity)
                ));

                if (isLocalMode) {
                    // The selectable wrapper shares selectionManager, so toggles made on any cell
                    // update the one selection set.
                    final SelectableItemView<IssueView> selectableView = new SelectableItemView<>(activity, issueView, selectionManager);
                    selectableView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // While selecting, a long press only toggles the item in the running mode.
                            if (activity != null && actionMode == null) {
                                // A long press outside selection starts the action mode and then
                                // selects the pressed item in the same gesture.
                                actionMode = activity.startSupportActionMode(new SelectionCallback());
                            }
                            ((SelectableItemView) view).toggleSelection();
                            return true;
                        }
                    });
                    selectableView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // While selecting, a tap toggles the item; otherwise it opens the
                            // issue shown in the wrapped IssueView.
                            if (((SelectableItemView) view).isSelectionMode()) {
                                ((SelectableItemView) view).toggleSelection();
                            } else {
                                KCIssue issue = ((IssueView) ((SelectableItemView) view).getContentView()).getIssue();
                                if (issue != null) {
                                    AccountUtils.openIssue(activity, issue, IssueSource.getDefault());
                                }
                            }
                        }
                    });
                    return new IssueView.IssueViewHolder(selectableView);
                } else {
                    issueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KCIssue issue = issueView.getIssue();
                            if (issue != null) {
                                AccountUtils.openIssue(activity, issue, IssueSource.getDefault());
                            }
                        }
                    });
                    return new IssueView.IssueViewHolder(issueView);
                }
            }

            // Passes the adapter position to the selectable wrapper so selection can be tracked by
            // position; it runs only in local mode because only there a wrapper exists.
            public void bindHolder(IssueView.IssueViewHolder holder, int position) {
                if (isLocalMode) {
                    holder.getSelectableView().setItemPosition(position);
                }
                // When the results are no longer valid the holder keeps its previous content
                // rather than reading a row.
                if (issues != null && issues.isValid()) {
                    holder.getIssueView().setIssue(issues.get(position));
                }
            }

            public void bindHolder(IssueView.IssueViewHolder holder) {
                // The adapter's override of onViewRecycled forwards here, so the superclass method
                // is called explicitly.
                super.onViewRecycled(holder);
                holder.getIssueView().release();
            }

        });

        // Purchases mode never creates a selection manager, so every selectionManager check in the
        // action-mode callback fails there.
        if (isLocalMode) {
            selectionManager = new IssueSelection(recyclerView);
            selectionManager.setSelectionListener(new IssueSelection.SelectionListener() {
                @Override
                public void onSelectionChanged(IssueSelection issueSelection) {
                    // deleteItem exists only after onCreateActionMode, so selection changes made
                    // before then do not update any title.
                    if (deleteItem != null) {
                        deleteItem.setTitle(String.format(
                                IssueGridFragment.this.getString(AppResources.StringRes.ks_library_delete_button_delete_with_count),
                                issueSelection.getSelectionCount()
                        ));
                    }
                }
            });
        }

        view.addView(recyclerView);

        // Sets the initial visibility, because the change listener is registered only later, in
        // onStart.
        updateEmptyState();

        return view;
    }

    /**
     * Starts listening to changes of the issues.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (issues != null) {
            // Because of this pairing, the empty state follows data changes only while the
            // fragment is started.
            issues.addChangeListener(this);
        }
    }

    /**
     * Stops listening to changes of the issues and closes the action mode.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (issues != null)
            issues.removeChangeListener(this);

        // Finishing the mode calls onDestroyActionMode, which leaves selection mode and clears the
        // selection.
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Remembers the first visible position.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The position saved here is applied by onMeasure the next time a view is created,
            // when lastWidth is reset to -1.
            scrollPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onChange(RealmResults<KCIssue> element) {
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (recyclerView != null && emptyView != null) {
            // The empty text shows when issues is null, is not valid, or holds no rows.
            if (issues == null || !issues.isValid() || issues.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called only in local mode, the only mode that calls setHasOptionsMenu; it adds one untitled
     * item that shows just the delete icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem modifyItem = menu.add("");
        modifyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        Context context = this.getContext();
        if (context != null) {
            Drawable modifyDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.ic_delete_black);
            if (this.activity != null) {
                // The icon is tinted with the configured font color so that it matches the toolbar
                // text.
                modifyDrawable.setColorFilter(this.activity.getConfig().getFontColor(), PorterDuff.Mode.SRC_IN);
            }
            modifyItem.setIcon(modifyDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.activity != null) {
            // Any options item starts a new action mode and stores it, so that onStop can finish
            // it.
            actionMode = this.activity.startSupportActionMode(new SelectionCallback());
        }
        return true;
    }

    private class SelectionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Item ids are 0 for delete, 1 for select all and 2 for deselect all; the delete title
            // starts with a count of 0 and onSelectionChanged rewrites it.
            deleteItem = menu.add(0, 0, 0, String.format(
                    IssueGridFragment.this.getString(AppResources.StringRes.ks_library_delete_button_delete_with_count),
                    0
            ));
            selectAllItem = menu.add(0, 1, 0, AppResources.StringRes.ks_library_delete_button_select_all);
            menu.add(0, 2, 0, AppResources.StringRes.ks_library_delete_button_deselect_all);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (selectionManager != null) {
                // Returning false tells the framework the menu itself was not changed; only
                // selection mode is switched on.
                selectionManager.setSelectionMode(true);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (selectionManager != null) {
                if (issues != null && issues.isValid() && deleteItem != null && item.getItemId() == deleteItem.getItemId()) {

                    // Every selected position is first turned into an object id, so the events and
                    // deletions that follow do not depend on positions. A set drops duplicates,
                    // and positions past the end of the results are skipped.
                    Set<String> issueIdSet = new HashSet<>();
                    for (Integer position : selectionManager.getSelectedPositions()) {
                        if (issues.size() > position) {
                            issueIdSet.add(issues.get(position).getObjectId());
                        }
                    }

                    for (String issueId : issueIdSet) {
                        if (activity != null) {
                            // Each issue is looked up again by objectId, and the event carries
                            // that object.
                            final KCIssue issue = NetworkUtils.getRealm()
                                    .where(KCIssue.class)
                                    .equalTo("objectId", issueId)
                                    .findFirst();
                            Map<String, Object> map = new HashMap<>(1);
                            map.put("issue", issue);
                            activity.getEventSubject().onNext(new AppEvent(
                                    AppEvent.AppEventType.LIBRARY_DELETE_ISSUE,
                                    map
                            ));
                            // The LIBRARY_DELETE_ISSUE event is emitted before this delete call
                            // for each issue.
                            AccountUtils.deleteIssue(activity.getKioskSession(), issue);
                        }
                    }

                    // Clears the selection after the deletions, but the action mode stays open.
                    selectionManager.deselectAll();

                } else if (selectAllItem != null && item.getItemId() == selectAllItem.getItemId()) {
                    selectionManager.selectAll();
                } else {
                    // Reached for id 2, deselect all, and for any other item that is neither
                    // delete nor select all.
                    selectionManager.deselectAll();
                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (selectionManager != null) {
                // Selection mode is switched off before deselecting, so the grid leaves selection
                // whichever way the mode ended.
                selectionManager.setSelectionMode(false);
                selectionManager.deselectAll();
            }
            // Cleared so that onStop does not end an action mode that is already finished.
            actionMode = null;
        }

    }
}
