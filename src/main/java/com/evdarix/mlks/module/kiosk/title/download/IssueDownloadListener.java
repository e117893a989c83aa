/*
 * Relays download and release events for a kiosk title to its view by setting the picker state,
 * and opens the reader when asked. It implements two callback interfaces. Each handler takes the
 * view from the weak reference and does nothing if the view has been collected, so events that
 * arrive after the view is gone are dropped. The first flag is always true. The second flag is
 * true for download started, progress and release selected, and false for failed, paused,
 * finished, release missing and open reader. Only openPdfReader uses the activity.
 */
package com.evdarix.mlks.module.kiosk.title.download;

import com.evdarix.lib.mlkc.core.tasks.IssueReleaseListener;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.module.kiosk.title.KioskTitleContract;

import java.lang.ref.WeakReference;

public class IssueDownloadListener implements com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener.Callback, IssueReleaseListener.Callback {
    /**
     * Held strongly, unlike the view, and used only to open an issue in openPdfReader.
     */
    private final BaseKioskActivity activity;
    /**
     * Weak so this listener, once registered for callbacks, does not keep the view alive.
     */
    private final WeakReference<KioskTitleContract.View> viewRef;

    public IssueDownloadListener(BaseKioskActivity activity, WeakReference<KioskTitleContract.View> viewRef) {
        this.activity = activity;
        this.viewRef = viewRef;
    }

        /*
         * IssueDownloadListener callbacks
         */

    @Override
    public void onDownloadStarted(com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener listener, final KCIssue issue, KCIssueRelease release, IssueSource source) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            view.setPickerState(true, true);
        }
    }

    @Override
    public void onDownloadProgress(com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, long downloadedSize, long fileSize, IssueSource source) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            // Runs on every progress tick and keeps setting the same state that onDownloadStarted
            // set.
            view.setPickerState(true, true);
        }
    }

    @Override
    public void onDownloadFailed(com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            view.setPickerState(true, false);
        }
    }

    @Override
    public void onDownloadPaused(com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            view.setPickerState(true, false);
        }
    }

    @Override
    public void onDownloadFinished(com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            view.setPickerState(true, false);
        }
    }

        /*
         * IssueReleaseListener callbacks
         */

    @Override
    public void onReleaseSelected(IssueReleaseListener releaseListener, KCIssue issue, KCIssueRelease release) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            view.setPickerState(true, true);
        }
    }

    @Override
    public void onReleaseMissing(IssueReleaseListener releaseListener, KCIssue issue, KCIssueRelease release) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            view.setPickerState(true, false);
        }
    }

    @Override
    public void openPdfReader(IssueReleaseListener releaseListener, KCIssue issue, KCIssueRelease release) {
        KioskTitleContract.View view = viewRef.get();
        if (view != null) {
            view.setPickerState(true, false);
        }

        // A null issue still resets the picker and only skips the reader launch. The issue opens
        // with the default source, since this callback receives no source.
        if (issue != null) {
            AccountUtils.openIssue(activity, issue, IssueSource.getDefault());
        }
    }
}
