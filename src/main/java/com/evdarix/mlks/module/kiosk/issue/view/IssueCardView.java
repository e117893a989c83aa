/*
 * Shows a card with a header line above a grid of issues, each cell an IssueView bound to the best
 * release found for that entry of the Realm results. Tapping a cell hands that resolved issue to
 * the account action handler. onMeasure stacks the header over the grid by hand and derives the
 * grid's column count from its measured width. The layout manager therefore starts with one column
 * and is corrected on each measure.
 */
package com.evdarix.mlks.module.kiosk.issue.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.catalog.IssueFinder;
import com.evdarix.mlks.core.ui.issue.IssueView;

import io.realm.RealmResults;

@SuppressLint("ViewConstructor")
public final class IssueCardView extends CardView {
    private final TextView summaryView;
    /**
     * Kept as a field so onMeasure can change the column count.
     */
    private final GridLayoutManager layoutManager;
    private final RecyclerView recyclerView;
    /**
     * Config read once in the constructor and reused by binding and measuring.
     */
    private final AppConfig theme;

    public IssueCardView(final BaseKioskActivity activity, final RealmResults<KCIssue> issues) {
        super(activity);

        this.theme = activity.getConfig();
        final int spacing = this.theme.getDoubleSpacing(activity);
        // Half the double spacing, rounded: 32 gives 16 and 15 gives 8. It is used as the header's
        // vertical padding.
        final int smallSpacing = Math.round(((float) spacing) / 2.0f);

        this.setCardElevation(10.0f);

        this.summaryView = new TextView(activity);
        this.summaryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.summaryView.setPadding(spacing, smallSpacing, spacing, smallSpacing);
        this.summaryView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.summaryView.setText(AppResources.StringRes.ks_kiosk_front_issue_view_detail_action_addins);
        this.summaryView.setTextSize(this.theme.getTextSize());
        this.summaryView.setTextColor(this.theme.getPrimaryTextColor());
        this.summaryView.setTypeface(this.theme.getMediumTypeface(activity));
        this.addView(this.summaryView);

        this.layoutManager = new GridLayoutManager(activity, 1);
        this.recyclerView = new RecyclerView(activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
                final IssueView issueView = new IssueView(activity);
                // Cells are 80 percent of the configured cover height; the column count in
                // onMeasure assumes the same 80 percent of cover width.
                issueView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(theme.getCoverHeight(activity) * 0.8f)));
                return new IssueView.IssueViewHolder(issueView);
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                final IssueView issueView = ((IssueView.IssueViewHolder) viewHolder).getIssueView();
                // Resolved at bind time, so a rebind after the results change uses the current
                // best release.
                final KCIssue issue = IssueFinder.pickBestReleaseIssue(activity.getKioskSession(), issues.get(position));
                issueView.setIssue(issue);
                issueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountUtils.handleIssueAction(activity, issue, new IssueSource(4));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return issues.size();
            }

            @Override
            public void onViewRecycled(final RecyclerView.ViewHolder holder) {
                // The recycled IssueView has release called on it before the holder is reused for
                // another position.
                super.onViewRecycled(holder);
                ((IssueView.IssueViewHolder) holder).getIssueView().release();
            }
        });
        this.addView(this.recyclerView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Context context = this.getContext();
        final int doubleSpacing = this.theme.getDoubleSpacing(context);

        // The header is measured first because its height becomes the grid's top offset.
        this.summaryView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);

        this.summaryView.getLayoutParams().width = this.summaryView.getMeasuredWidth();
        this.summaryView.getLayoutParams().height = this.summaryView.getMeasuredHeight();
        this.summaryView.setX(0.0f);
        this.summaryView.setY(0);
        final int topY = this.summaryView.getMeasuredHeight();

        this.recyclerView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
        this.recyclerView.getLayoutParams().width = this.recyclerView.getMeasuredWidth();
        this.recyclerView.getLayoutParams().height = this.recyclerView.getMeasuredHeight();
        this.recyclerView.setX(0.0f);
        this.recyclerView.setY(topY);
        // Columns = grid width / (0.8 × cover width + 2 × double spacing), rounded, and at least
        // 1. For example, 1080 wide with cover 300 and spacing 16 gives 1080 / 272 ≈ 3.97, so 4
        // columns.
        final int spanCount = Math.round(((float) this.recyclerView.getMeasuredWidth()) / ((theme.getCoverWidth(context) * 0.8f) + (doubleSpacing * 2)));
        this.layoutManager.setSpanCount(spanCount < 1 ? 1 : spanCount);

        // Card height is forced to header plus grid plus one double spacing, while the width keeps
        // the parent's spec.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(topY + this.recyclerView.getMeasuredHeight() + this.theme.getDoubleSpacing(context), View.MeasureSpec.EXACTLY));
    }
}
