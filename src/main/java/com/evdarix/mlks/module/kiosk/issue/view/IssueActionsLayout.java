/*
 * Builds the row of up to two chip buttons shown under an issue: a summary button that opens the
 * article list, and a preview button that opens the issue's preview and shades itself with
 * download progress. The constructor decides which buttons exist from the app config and from
 * whether a preview issue exists, then wires their clicks and listeners. The download callbacks
 * write progressValue and progressMax and invalidate the preview button, whose onDraw reads them
 * back. onMeasure sizes and places both buttons side by side by hand before FrameLayout's own
 * measuring runs.
 */
package com.evdarix.mlks.module.kiosk.issue.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener;
import com.evdarix.lib.mlkc.session.operations.IssueDownloadRequest;
import com.evdarix.lib.mlkc.core.tasks.IssueReleaseListener;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.helpers.issue.IssueContextManager;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.ui.widget.ChipTextView;

import io.realm.RealmChangeListener;

@SuppressLint("ViewConstructor")
public final class IssueActionsLayout extends FrameLayout {
    /**
     * Joins the download and release callback interfaces into one type so a single anonymous
     * object can serve as both kinds of listener.
     */
    private static abstract class IssueListenerAdapter implements IssueDownloadListener.Callback, IssueReleaseListener.Callback {}

    private static final String TAG = IssueActionsLayout.class.getSimpleName();

    private final BaseKioskActivity activity;
    private final KCIssue issue;
    /**
     * Null when the config does not allow showing the issue, so every use checks for null first.
     * It starts GONE and is shown only once the issue reports a nonzero article count.
     */
    private final ChipTextView summaryButton;
    /**
     * Null unless the issue can be selected and a preview issue exists.
     */
    private final ChipTextView previewButton;
    /**
     * One Paint reused by every preview onDraw call rather than a new one per frame.
     */
    private final Paint paint = new Paint();
    /**
     * Result of KCIssue.getPreview; when null, no preview button is made and openPdfReader does
     * nothing.
     */
    private final KCIssue previewIssue;
    /**
     * Progress done and total for the preview download, written by the download callbacks and read
     * by the preview button's onDraw; a total of zero means no overlay is drawn.
     */
    private long progressValue = 0;
    private long progressMax = 0;
    private final IssueListenerAdapter downloadListener = new IssueListenerAdapter() {


        @Override
        public void onDownloadStarted(IssueDownloadListener downloadListener, KCIssue downloadedIssue, KCIssueRelease issueRelease, IssueSource source) {
            // Raises a zero total to 1 so the overlay starts drawing at once, before any progress
            // report; with progressValue still at its initial zero, it covers the whole button.
            progressMax = Math.max(progressMax, 1);

            if (previewButton != null) {
                previewButton.invalidate();
            }
        }

        @Override
        public void onDownloadProgress(IssueDownloadListener downloadListener, KCIssue downloadedIssue, KCIssueRelease issueRelease, long progress, long max, IssueSource source) {
            // Stores the reported pair, then invalidates so onDraw recomputes the shaded width
            // from it.
            progressValue = progress;
            progressMax = max;

            if (previewButton != null) {
                previewButton.invalidate();
            }
        }

        @Override
        public void onDownloadFinished(IssueDownloadListener downloadListener, KCIssue downloadedIssue, KCIssueRelease issueRelease, IssueSource source) {

        }

        @Override
        public void onDownloadFailed(IssueDownloadListener downloadListener, KCIssue downloadedIssue, KCIssueRelease issueRelease, IssueSource source) {

        }

        @Override
        public void onDownloadPaused(IssueDownloadListener downloadListener, KCIssue downloadedIssue, KCIssueRelease issueRelease, IssueSource source) {

        }

        @Override
        public void onReleaseSelected(final IssueReleaseListener releaseListener, final KCIssue fetchedIssue, final KCIssueRelease issueRelease) {
        }

        @Override
        public void onReleaseMissing(final IssueReleaseListener releaseListener, final KCIssue fetchedIssue, final KCIssueRelease issueRelease) {
        }

        @Override
        public void openPdfReader(final IssueReleaseListener releaseListener, final KCIssue fetchedIssue, final KCIssueRelease issueRelease) {
            // Opens the preview through the same action handler that a tap on the preview button
            // uses.
            if (previewIssue != null) {
                AccountUtils.handleIssueAction(activity, previewIssue, IssueSource.getDefault());
            }
        }
    };

    public IssueActionsLayout(final BaseKioskActivity activity, final KCIssue issue) {
        super(activity);

        this.activity = activity;
        this.issue = issue;
        // Runs on later changes to the stored issue and reveals the summary button once the
        // article count is nonzero; the null check covers configs where no summary button is made.
        this.issue.addChangeListener(new RealmChangeListener<KCIssue>() {
            @Override
            public void onChange(final KCIssue element) {
                if (summaryButton != null && element.getNumberOfArticles().intValue() != 0) {
                    summaryButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final AppConfig theme = this.activity.getConfig();
        final Context context = activity.getApplicationContext();

        if (theme.canShowIssue(issue)) {
            this.summaryButton = new ChipTextView(activity);
            this.summaryButton.setText(AppResources.StringRes.ks_kiosk_front_issue_view_summary_button_title);
            this.summaryButton.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.getTintedDrawable(activity, AppResources.DrawableRes.ic_list_24dp, theme.getIconTint(context)), null, null, null);
            // Kept hidden until the article count is known to be nonzero, either just below or
            // later in the change listener.
            this.summaryButton.setVisibility(View.GONE);
            this.summaryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.pushFragment(IssueSummaryFragment.newInstance(issue.getMid(), null));
                    activity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.TITLE_ON_CLICK_SUMMARY, null));
                }
            });
            this.addView(this.summaryButton);

            // With no articles yet, a download request for the issue's object id is queued on the
            // kiosk session and the button stays hidden; otherwise the button is shown at once.
            if (this.issue.getNumberOfArticles().intValue() == 0) {
                final IssueDownloadRequest request = new IssueDownloadRequest(activity.getKioskSession());
                request.setObjectId(this.issue.getObjectId());
                this.activity.getKioskSession().enqueue(request);
            } else {
                this.summaryButton.setVisibility(View.VISIBLE);
            }
        } else {
            this.summaryButton = null;
        }

        this.previewIssue = KCIssue.getPreview(issue);

        if (theme.canSelectIssue(issue) && this.previewIssue != null) {
            final AppClient appClient = this.activity.getKioskSession();

            this.previewButton = new ChipTextView(activity) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);

                    // Tinted overlay over the part of the button not yet downloaded
                    if (progressMax != 0) {
                        paint.setColor(theme.getIconTint(context));
                        paint.setAlpha(90);
                        // The shaded rectangle starts at progressValue * width / progressMax, in
                        // long arithmetic. For example, 30 of 120 on a 400-pixel button gives 100,
                        // so pixels 100 to 400 get the tint at alpha 90 of 255.
                        canvas.drawRect(Math.round(progressValue * canvas.getWidth() / progressMax), 0, canvas.getWidth(), canvas.getHeight(), paint);
                    }
                }
            };
            this.previewButton.setText(AppResources.StringRes.ks_kiosk_front_issue_view_preview_button_title);
            this.previewButton.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.getTintedDrawable(activity, AppResources.DrawableRes.ic_visibility_24dp, theme.getIconTint(context)), null, null, null);
            this.previewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview's default release is looked up on each tap. While that release
                    // is downloading, the issue action is skipped and only the click event is
                    // sent.
                    final KCIssueRelease release = KCIssue.getDefaultRelease(appClient, previewIssue);

                    if (release == null || KCIssueRelease.getStatus(release) != KCIssueRelease.Status.DOWNLOADING) {
                        AccountUtils.handleIssueAction(activity, previewIssue, IssueSource.getDefault());
                    }

                    activity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.TITLE_ON_CLICK_PREVIEW, null));
                }
            });
            this.addView(this.previewButton);

            // Registers this layout's listener for the preview's default release. Its progress
            // callbacks drive the overlay, and openPdfReader opens the preview.
            IssueContextManager.getInstance(appClient).addListener(this.previewIssue, this.downloadListener);
        } else {
            this.previewButton = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the parent's spec unless both buttons are shown; then each gets an exact width of
        // half the space left after the spacing, e.g. 1000 wide with 20 spacing gives 490 each,
        // and the preview starts at x 510.
        int newWidthSpec = widthMeasureSpec;
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int intermediateSpacing = this.activity.getConfig().getDefaultSpacing(this.getContext());

        if (this.summaryButton != null && this.summaryButton.getVisibility() != View.GONE && this.previewButton != null) {
            newWidthSpec = MeasureSpec.makeMeasureSpec(Math.round((width - intermediateSpacing) / 2.0f), MeasureSpec.EXACTLY);
        }

        if (this.summaryButton != null && this.summaryButton.getVisibility() != View.GONE) {
            this.summaryButton.measure(newWidthSpec, MeasureSpec.UNSPECIFIED);
            // Copying the measured size into the layout params makes the FrameLayout measuring at
            // the end reuse these exact sizes.
            this.summaryButton.getLayoutParams().width = this.summaryButton.getMeasuredWidth();
            this.summaryButton.getLayoutParams().height = this.summaryButton.getMeasuredHeight();
            this.summaryButton.setX(0.0f);
            this.summaryButton.setY(0.0f);
        }

        if (this.previewButton != null) {
            this.previewButton.measure(newWidthSpec, MeasureSpec.UNSPECIFIED);
            this.previewButton.getLayoutParams().width = this.previewButton.getMeasuredWidth();
            this.previewButton.getLayoutParams().height = this.previewButton.getMeasuredHeight();

            if (this.summaryButton != null && this.summaryButton.getVisibility() != View.GONE) {
                // Placed right of the summary button plus the spacing; with no visible summary it
                // starts at the left edge.
                this.previewButton.setX(intermediateSpacing + this.summaryButton.getMeasuredWidth());
            } else {
                this.previewButton.setX(0.0f);
            }

            this.previewButton.setY(0.0f);
        }

        // Runs last so the layout's own size comes from the children as sized above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
