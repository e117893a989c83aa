/*
 * Chooses what to do with an issue when the task runs on the main thread. It reloads the issue
 * from Realm by objectId and asks KCIssue for its default release. Then it opens an installed
 * release in the reader, hands any other release on for download, or reports the release missing
 * and fails. The chosen release becomes the task's result.
 */
package com.evdarix.lib.mlkc.core.tasks;

import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

/**
 * Picks the release of an issue to work on: an installed release is opened, another one is
 * selected for download, and an issue with no release is reported missing. The callback runs on
 * the main thread.
 */
public class IssueReleaseListener extends Task<IssueReleaseListener, KCIssueRelease> {

    public interface Callback extends AppListener {
        void onReleaseSelected(IssueReleaseListener listener, KCIssue issue, KCIssueRelease release);

        void onReleaseMissing(IssueReleaseListener listener, KCIssue issue, KCIssueRelease release);

        void openPdfReader(IssueReleaseListener listener, KCIssue issue, KCIssueRelease release);
    }

    private final String issueObjectId;
    private final Callback callback;

    public IssueReleaseListener(AppClient client, KCIssue issue, Callback callback) {
        super(client, ThreadMode.MAIN);
        // Only the objectId is kept; the issue is looked up again when the task runs.
        this.issueObjectId = issue.getObjectId();
        this.callback = callback;
    }

    @Override
    protected void execute() {
        // An issue deleted since construction reads back as null and is reported as a missing
        // release.
        KCIssue issue = NetworkUtils.getRealm().where(KCIssue.class).equalTo("objectId", issueObjectId).findFirst();
        KCIssueRelease release = issue == null ? null : KCIssue.getDefaultRelease(client, issue);
        if (release == null) {
            // Also reached when the issue exists but has no default release, so the callback may
            // get a null issue as well as a null release.
            callback.onReleaseMissing(this, issue, null);
            failWithMessage("No release for issue " + issueObjectId);
        } else {
            // Only the AVAILABLE status opens the reader; every other status selects the release,
            // and both paths succeed with it.
            if (KCIssueRelease.getStatus(release) == KCIssueRelease.Status.AVAILABLE) {
                callback.openPdfReader(this, issue, release);
            } else {
                callback.onReleaseSelected(this, issue, release);
            }
            succeed(release);
        }
    }

    /**
     * Nothing to release: this task holds no observer or other resource.
     */
    @Override
    protected void onComplete() {
    }
}
