/*
 * Binds a live Realm list of issues to cover rows in a RecyclerView and passes clicks and per-row
 * download tracking to an IssueClickListener. Each bind sets the date title, loads the cover under
 * a tag, and replaces the row's download subscription with a fresh one from the listener.
 * onViewRecycled undoes each of these steps. After detach(), binds skip cover loading and download
 * tracking, and clicks do nothing because the listener field is read at click time.
 */
package com.evdarix.mlks.module.kiosk.title.list;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.ImageLoader;
import com.evdarix.mlks.auth.ViewUtils;
import com.evdarix.mlks.core.common.DateFormatter;
import com.evdarix.mlks.core.ui.issue.KSDotView;
import com.evdarix.mlks.module.kiosk.title.views.DownloadButtonView;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.RealmRecyclerViewAdapter;

public class IssueListAdapter extends RealmRecyclerViewAdapter<KCIssue, IssueListAdapter.IssueViewHolder> {

    public static class IssueViewHolder extends RecyclerView.ViewHolder {
        public KSDotView dotView;
        public ImageView coverView;
        public TextView titleView;
        public DownloadButtonView downloadButton;

        /**
         * Keeps the row's download button in step with its issue. It is cleared on every rebind
         * and every recycle.
         */
        public CompositeDisposable downloadDisposable;

        public IssueViewHolder(View v) {
            super(v);

            dotView = v.findViewById(AppResources.IdRes.item_issue_dot);
            coverView = v.findViewById(AppResources.IdRes.image);
            titleView = v.findViewById(AppResources.IdRes.textTitle);
            downloadButton = v.findViewById(AppResources.IdRes.buttonDownload);
        }
    }

    /**
     * The adapter stores attachDownload's result in the holder and clears it itself, so
     * implementations need not track it.
     */
    public interface IssueClickListener {
        void onIssueClick(KCIssue issue, IssueViewHolder holder);
        CompositeDisposable attachDownload(KCIssue issue, IssueViewHolder holder);
    }

    private Typeface typeface;

    private Context context;
    private IssueClickListener listener;

    public IssueListAdapter(Context context, Typeface typeface) {
        // Starts with no collection. In Realm's adapter the second argument turns on automatic
        // updates when the data changes.
        super(null, true);
        // Keeps the application context, so the adapter holds no reference to the activity that
        // was passed in.
        this.context = context.getApplicationContext();
        this.typeface = typeface;
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.item_issue, parent, false);
        return new IssueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final IssueViewHolder holder, int position) {
        final KCIssue issue = getItem(position);
        String coverUrl = KCIssue.coverThumbnail(issue);

        holder.titleView.setText(DateFormatter.getInstance().format(issue.getDate()));
        if (context != null) {
            // The tag is the cover view's hash code, the same key onViewRecycled cancels with, so
            // a recycled view's pending load can be dropped.
            ImageLoader.loadImage(context, coverUrl, holder.coverView, String.valueOf(holder.coverView.hashCode()));
        }
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIssueClick(issue, holder);
                }
            }
        });

        // Holders are reused, so the previous issue's subscription must be cleared before a new
        // one is attached. Otherwise the old issue's events would keep updating this row.
        cancelDownload(holder);

        if (listener != null) {
            holder.downloadDisposable = listener.attachDownload(issue, holder);
        }
    }

    private void cancelDownload(IssueViewHolder holder) {
        if (holder.downloadDisposable != null) {
            holder.downloadDisposable.clear();
            holder.downloadDisposable = null;
        }
    }

    @Override
    public void onViewRecycled(IssueViewHolder holder) {
        ViewUtils.setVisibility(holder.downloadButton, View.GONE);

        ImageLoader.cancelRequests(String.valueOf(holder.coverView.hashCode()));
        Glide.clear(holder.coverView);
        holder.coverView.setOnClickListener(null);
        cancelDownload(holder);

        super.onViewRecycled(holder);
    }

    public void detach() {
        listener = null;
        context = null;
    }

    public void setListener(IssueClickListener listener) {
        this.listener = listener;
    }

}
