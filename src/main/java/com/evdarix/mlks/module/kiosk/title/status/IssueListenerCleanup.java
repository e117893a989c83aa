/*
 * Disposable that unregisters one issue's status, download and release listeners from an
 * IssueContextManager when a subscription ends. dispose() removes all three listeners, then marks
 * itself disposed and drops every reference so the issue, manager and listeners can be collected.
 * isDisposed() reports that flag.
 */
package com.evdarix.mlks.module.kiosk.title.status;

import com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.mlks.core.helpers.issue.IssueContextManager;

public class IssueListenerCleanup implements io.reactivex.disposables.Disposable {
    private KCIssue issue;
    private IssueContextManager manager;
    private KCIssue.ContextListener statusListener;
    private IssueDownloadListener.Callback downloadListener;
    private KCIssueRelease.ContextListener releaseListener;
    private boolean released;

    public IssueListenerCleanup(KCIssue issue, IssueContextManager manager, KCIssue.ContextListener statusListener, IssueDownloadListener.Callback downloadListener, KCIssueRelease.ContextListener releaseListener, boolean released) {
        this.issue = issue;
        this.manager = manager;
        this.statusListener = statusListener;
        this.downloadListener = downloadListener;
        this.releaseListener = releaseListener;
        // The status factory passes false, so a new instance reports itself as not yet disposed.
        this.released = released;
    }

    @Override
    public void dispose() {
        manager.removeListener(issue, statusListener);
        manager.removeListener(issue, downloadListener);
        manager.removeListener(issue, releaseListener);

        // Set after the removals, so isDisposed() turns true only once the listeners are gone.
        released = true;
        issue = null;
        manager = null;
        statusListener = null;
        downloadListener = null;
        releaseListener = null;
    }

    @Override
    public boolean isDisposed() {
        return released;
    }
}
