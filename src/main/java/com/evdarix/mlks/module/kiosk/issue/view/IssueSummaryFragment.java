/*
 * Shows an issue's table of contents as rubric headings with their articles, followed by one
 * action button for the issue. On first creation it reads the issue's articles from Realm, sorted
 * by position, and flattens them into RubricItem and ArticleItem entries. On re-creation it
 * restores that list from saved state instead. The RecyclerView shows those entries plus one extra
 * last row; the span lookup and the view types both tell that row apart by the same position ==
 * items.size() test. The action row follows the issue's status through a subscription that lives
 * only as long as the holder stays bound.
 */
package com.evdarix.mlks.module.kiosk.issue.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueArticle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.consumable.ConsumableQueries;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.auth.ViewUtils;
import com.evdarix.mlks.module.base.ToolbarFragment;
import com.evdarix.mlks.module.kiosk.issue.view.item.ArticleView;
import com.evdarix.mlks.module.kiosk.issue.view.item.RubricView;
import com.evdarix.mlks.module.kiosk.title.KioskTitleContract;
import com.evdarix.mlks.module.kiosk.title.status.IssueStatusFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.realm.RealmResults;

import java.util.ArrayList;

public final class IssueSummaryFragment extends ToolbarFragment {
    /**
     * Parcelable so the built list can go into the saved state and come back without another Realm
     * query.
     */
    private static final class ArticleItem implements Parcelable {
        public static final Creator<ArticleItem> CREATOR = new Creator<ArticleItem>() {
            @Override
            public ArticleItem createFromParcel(Parcel parcel) {
                return new ArticleItem(parcel);
            }

            @Override
            public ArticleItem[] newArray(int i) {
                return new ArticleItem[i];
            }
        };

        private final String title;
        private final String abstractText;

        public ArticleItem(final String title, final String abstractText) {
            this.title = title;
            this.abstractText = abstractText;
        }

        /**
         * Reads fields in the same order writeToParcel writes them; changing one order without the
         * other would swap title and abstract.
         */
        private ArticleItem(final Parcel parcel) {
            this.title = parcel.readString();
            this.abstractText = parcel.readString();
        }

        @Override
        public void writeToParcel(final Parcel parcel, int i) {
            parcel.writeString(this.title);
            parcel.writeString(this.abstractText);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getTitle() {
            return this.title;
        }

        public String getAbstractText() {
            return this.abstractText;
        }
    }

    /**
     * Heading entry, drawn as a row spanning every column.
     */
    private static final class RubricItem implements Parcelable {
        public static final Creator<RubricItem> CREATOR = new Creator<RubricItem>() {
            @Override
            public RubricItem createFromParcel(Parcel parcel) {
                return new RubricItem(parcel);
            }

            @Override
            public RubricItem[] newArray(int i) {
                return new RubricItem[i];
            }
        };

        private final String rubricName;

        public RubricItem(final String rubricName) {
            this.rubricName = rubricName;
        }

        private RubricItem(final Parcel parcel) {
            this.rubricName = parcel.readString();
        }

        @Override
        public void writeToParcel(final Parcel parcel, int i) {
            parcel.writeString(this.rubricName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getRubricName() {
            return this.rubricName;
        }
    }

    private static final String ISSUE_MID_KEY = "ISSUE_MID_KEY";
    private static final String ISSUE_OBJECT_ID_KEY = "ISSUE_OBJECT_ID_KEY";
    private static final String ITEMS_KEY = "ITEMS_KEY";

    private String issueMid;
    private String issueObjectId;
    /**
     * Flat ordered list of RubricItem and ArticleItem entries, each heading placed before its
     * articles; built in onCreate and saved whole in onSaveInstanceState.
     */
    private ArrayList<Parcelable> items;
    private RecyclerView recyclerView;

    /**
     * The mid selects which articles are listed; a null objectId leaves the action row unbound.
     */
    public static IssueSummaryFragment newInstance(final String issueMid, final String objectId) {
        final Bundle args = new Bundle();

        args.putString(ISSUE_MID_KEY, issueMid);
        args.putString(ISSUE_OBJECT_ID_KEY, objectId);

        final IssueSummaryFragment fragment = new IssueSummaryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts empty, so a restore that finds no saved items still leaves a usable list.
     */
    public IssueSummaryFragment() {
        this.items = new ArrayList<>();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            final Bundle arguments = getArguments();
            this.issueMid = arguments.getString(ISSUE_MID_KEY, null);
            this.issueObjectId = arguments.getString(ISSUE_OBJECT_ID_KEY, null);

            // Articles are matched through the mid of the issue they belong to.
            final RealmResults<KCIssueArticle> results = NetworkUtils.getRealm().where(KCIssueArticle.class).equalTo("issue.mid", this.issueMid).findAll();
            String formattedString;

            String previousRubric = null;
            String rubricName;
            // Only articles that belong to a rubric are listed
            for (final KCIssueArticle article : results.sort("position")) {
                // A heading is added only when the decoded rubric differs from the previous one,
                // so consecutive articles share it. For example, Politics, Politics, Sports,
                // Politics yields the headings Politics, Sports, Politics.
                if (article.getRubricName() != null) {
                    formattedString = article.getRubricName().trim();

                    // Before API 24 only the one-argument fromHtml exists; later versions take a
                    // mode flag, and legacy mode keeps the older parsing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        rubricName = Html.fromHtml(formattedString).toString();
                    } else {
                        rubricName = Html.fromHtml(formattedString, Html.FROM_HTML_MODE_LEGACY).toString();
                    }

                    // previousRubric starts null, so the first article with a rubric always opens
                    // a heading.
                    if (!rubricName.equals(previousRubric)) {
                        this.items.add(new RubricItem(rubricName));
                    } else {
                        rubricName = previousRubric;
                    }

                    // The title falls back to empty text when the article has none.
                    formattedString = "";

                    if (article.getTitle() != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            formattedString = Html.fromHtml(article.getTitle().trim()).toString();
                        } else {
                            formattedString = Html.fromHtml(article.getTitle().trim(), Html.FROM_HTML_MODE_LEGACY).toString();
                        }
                    }

                    String description = "";

                    if (article.getAbstractText() != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            // Newlines and carriage returns become spaces before trimming and
                            // decoding.
                            description = Html.fromHtml(article.getAbstractText().replace("\n", " ").replace("\r", " ").trim()).toString();
                        } else {
                            description = Html.fromHtml(article.getAbstractText().replace("\n", " ").replace("\r", " ").trim(), Html.FROM_HTML_MODE_LEGACY).toString();
                        }
                    }

                    // Every article with a rubric gets an entry, even when both title and abstract
                    // end up empty.
                    this.items.add(new ArticleItem(formattedString, description));
                } else {
                    // An article without a rubric keeps the previous rubric as current, so the
                    // same rubric after it gets no second heading: Politics, none, Politics gives
                    // one heading.
                    rubricName = previousRubric;
                }

                previousRubric = rubricName;
            }
        } else {
            // On re-creation the Realm query is skipped entirely.
            this.issueMid = savedInstanceState.getString(ISSUE_MID_KEY, null);
            this.issueObjectId = savedInstanceState.getString(ISSUE_OBJECT_ID_KEY, null);

            // getParcelableArrayList returns null when the key is absent; the empty list from the
            // constructor then stays.
            final ArrayList<Parcelable> items = savedInstanceState.getParcelableArrayList(ITEMS_KEY);

            if (items != null) {
                this.items = items;
            }
        }
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without the hosting activity no view is built.
        if (this.coreActivity == null) {
            return null;
        }

        recyclerView = new RecyclerView(this.coreActivity);
        // Two columns on tablets, one otherwise.
        final GridLayoutManager layoutManager = new GridLayoutManager(this.coreActivity, DeviceUtils.isTablet(this.coreActivity) ? 2 : 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The extra last row spans 2 on tablets and 1 otherwise, matching the isTablet
                // choice of columns above. Rubrics take every column and articles one, so tablets
                // show two articles per row.
                if (position == items.size()) {
                    return DeviceUtils.isTablet(IssueSummaryFragment.this.getContext()) ? 2 : 1;
                } else if (items.get(position) instanceof RubricItem) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            final class ActionViewHolder extends RecyclerView.ViewHolder {
                private final TextView textView;
                public Disposable subscription;

                public ActionViewHolder(final TextView textView) {
                    super(textView);
                    this.textView = textView;
                }

                public TextView getTextView() {
                    return this.textView;
                }
            }

            /* *****************************************************
             * RecyclerView.Adapter<VH>
             * ***************************************************** */

            @Override
            public int getItemCount() {
                // One row after the entries is reserved for the action button, so the list has it
                // even when no article was found.
                return items.size() + 1;
            }

            // View types: 1989 main action button, 1992 rubric, 2016 article
            @Override
            public int getItemViewType(final int position) {
                if (position == items.size()) {
                    return 1989;
                } else if (items.get(position) instanceof RubricItem) {
                    return 1992;
                } else {
                    return 2016;
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                switch (viewType) {
                    case 1992:
                        return new RubricView.RubricViewHolder(new RubricView(coreActivity));
                    case 2016:
                        return new ArticleView.ArticleViewHolder(new ArticleView(coreActivity));
                    case 1989:
                        final TextView inlineMainAction = (TextView) LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.view_button_main_action, parent, false);
                        // 5 dp in pixels, e.g. density 2.0 gives 10. The cast works because
                        // inflating with the RecyclerView as parent yields the grid layout
                        // manager's params type.
                        final int spacing = Math.round(IssueSummaryFragment.this.getResources().getDisplayMetrics().density * 5.0f);
                        ((GridLayoutManager.LayoutParams) inlineMainAction.getLayoutParams()).setMargins(spacing, spacing, spacing, spacing);

                        return new ActionViewHolder(inlineMainAction);
                }

                return new RecyclerView.ViewHolder(new View(coreActivity)) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            public void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
                // The action row's subscription is disposed and is then set to null, so a
                // reused holder never carries one over from an earlier bind.
                if (viewHolder instanceof ActionViewHolder) {
                    final ActionViewHolder actionViewHolder = (ActionViewHolder) viewHolder;

                    if (actionViewHolder.subscription != null) {
                        actionViewHolder.subscription.dispose();
                        actionViewHolder.subscription = null;
                    }
                }

                super.onViewRecycled(viewHolder);
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                // Rubric and article holders only exist for positions below items.size(), so the
                // item casts match the types chosen in getItemViewType.
                if (viewHolder instanceof RubricView.RubricViewHolder) {
                    ((RubricView.RubricViewHolder) viewHolder).getRubricView().setText(((RubricItem) items.get(position)).getRubricName());
                } else if (viewHolder instanceof ActionViewHolder) {
                    // Without an object id the action row is left as inflated, with no status or
                    // click handler.
                    if (issueObjectId != null) {
                        final ActionViewHolder actionViewHolder = (ActionViewHolder) viewHolder;
                        // Hidden until the first status value arrives.
                        ViewUtils.setVisibility(actionViewHolder.getTextView(), View.GONE);

                        final KCIssue issue = NetworkUtils.getRealm().where(KCIssue.class).equalTo("objectId", issueObjectId).findFirst();
                        DeviceUtils.bindIssueView(coreActivity.getConfig(), coreActivity.getKioskSession(), issue, actionViewHolder.getTextView());

                        // Each status kind sets the button text and shows the button; kinds 1 and
                        // 3 share the downloadable text, and any other kind hides it. The returned
                        // Disposable is kept on the holder so onViewRecycled can end it.
                        actionViewHolder.subscription = IssueStatusFactory.observeStatus(coreActivity, coreActivity.getConfig(), issue.getObjectId())
                                .subscribe(new Consumer<KioskTitleContract.Info>() {
                                    @Override
                                    public void accept(final KioskTitleContract.Info info) throws Exception {
                                        switch (info.getKind()) {
                                            case 0: {
                                                // The purchasable text is formatted with the label
                                                // carried by the status info.
                                                actionViewHolder.getTextView().setText(IssueSummaryFragment.this.getString(AppResources.StringRes.ks_core_issue_status_purchasable, info.getLabel()));
                                                ViewUtils.setVisibility(actionViewHolder.getTextView(), View.VISIBLE);
                                                break;
                                            }

                                            case 1: {
                                                actionViewHolder.getTextView().setText(AppResources.StringRes.ks_core_issue_status_downloadable);
                                                ViewUtils.setVisibility(actionViewHolder.getTextView(), View.VISIBLE);
                                                break;
                                            }

                                            case 2: {
                                                actionViewHolder.getTextView().setText(AppResources.StringRes.ks_core_issue_status_downloading);
                                                ViewUtils.setVisibility(actionViewHolder.getTextView(), View.VISIBLE);
                                                break;
                                            }

                                            case 3: {
                                                actionViewHolder.getTextView().setText(AppResources.StringRes.ks_core_issue_status_downloadable);
                                                ViewUtils.setVisibility(actionViewHolder.getTextView(), View.VISIBLE);
                                                break;
                                            }

                                            case 4: {
                                                actionViewHolder.getTextView().setText(AppResources.StringRes.ks_core_issue_status_installing);
                                                ViewUtils.setVisibility(actionViewHolder.getTextView(), View.VISIBLE);
                                                break;
                                            }

                                            case 5: {
                                                actionViewHolder.getTextView().setText(AppResources.StringRes.ks_core_issue_status_read);
                                                ViewUtils.setVisibility(actionViewHolder.getTextView(), View.VISIBLE);
                                                break;
                                            }

                                            default: {
                                                ViewUtils.setVisibility(actionViewHolder.getTextView(), View.GONE);
                                                break;
                                            }
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(final Throwable throwable) throws Exception {

                                    }
                                });

                        ((ActionViewHolder) viewHolder).getTextView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When the config allows a consumable for this issue, the first
                                // unused one is applied; otherwise the general issue action runs.
                                if (DeviceUtils.canUseConsumable(coreActivity.getConfig(), issue)) {
                                    DeviceUtils.useConsumable(coreActivity, issue, (KCConsumable) ConsumableQueries.getUnusedConsumables().get(0));
                                } else {
                                    AccountUtils.handleIssueAction(coreActivity, issue, new IssueSource(1));
                                }
                            }
                        });
                    }
                } else {
                    // Any remaining holder is an article row.
                    final ArticleView articleView = ((ArticleView.ArticleViewHolder) viewHolder).getArticleView();
                    final ArticleItem articleItem = (ArticleItem) items.get(position);

                    articleView.setTitle(articleItem.getTitle());
                    articleView.setText(articleItem.getAbstractText());
                }
            }
        });

        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Taking the adapter away recycles its holders, which disposes the action row's subscription.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Both ids and the built list are saved so that onCreate can rebuild state without reading
        // Realm.
        savedInstanceState.putString(ISSUE_MID_KEY, this.issueMid);
        savedInstanceState.putString(ISSUE_OBJECT_ID_KEY, this.issueObjectId);
        savedInstanceState.putParcelableArrayList(ITEMS_KEY, this.items);
    }

    @Override
    public String getTitle(final Context context) {
        return context.getString(AppResources.StringRes.ks_kiosk_front_issue_view_detail_action_summary);
    }
}
