/*
 * Wraps one DownloadTask from DownloadManager in a Task that runs on the main thread. execute
 * checks the release URL, reports the start and observes the download task. update moves each
 * status change onto the main handler and turns it into a callback; status 2 makes folder/fileName
 * the task's result. pause and resume act on the same DownloadTask, and onComplete stops observing
 * it.
 */
package com.evdarix.lib.mlkc.core.tasks;

import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.download.DownloadManager;
import com.evdarix.lib.mlkc.utilities.download.DownloadTask;

import java.io.File;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

/**
 * Downloads the package of an issue release into a file of a folder, and reports its start,
 * progress, pause, failure and end to a callback on the main thread. The download can be paused
 * and resumed; it resumes from the bytes already on disk.
 */
public class IssueDownloadListener extends Task<IssueDownloadListener, File> implements Observer {

    public interface Callback extends AppListener {
        void onDownloadStarted(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source);

        void onDownloadProgress(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, long downloadedSize, long fileSize, IssueSource source);

        void onDownloadFailed(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source);

        void onDownloadPaused(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source);

        void onDownloadFinished(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source);
    }

    private final KCIssue issue;
    private final KCIssueRelease release;
    private final IssueSource source;
    private final String folder;
    private final String fileName;
    private final Callback callback;
    /**
     * Null until execute gets a valid URL; until then pause and resume do nothing.
     */
    private DownloadTask download;

    public IssueDownloadListener(AppClient client, KCIssue issue, KCIssueRelease release, IssueSource source,
                                 String folder, String fileName, Callback callback) {
        super(client, ThreadMode.MAIN);
        this.issue = issue;
        this.release = release;
        this.source = source;
        this.folder = folder;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    protected void execute() {
        URL url = DownloadManager.parseUrl(release.getUrl());
        // A URL that can't be parsed ends the task before any download starts: the callback hears
        // of the failure first, then the task fails with the URL in its message.
        if (url == null) {
            callback.onDownloadFailed(this, issue, release, source);
            failWithMessage("Invalid release url " + release.getUrl());
            return;
        }
        // Reported before the download is added, so the callback knows of the start before any
        // progress update can follow.
        callback.onDownloadStarted(this, issue, release, source);
        download = DownloadManager.getInstance().addTask(client, url, folder, fileName);
        download.addObserver(this);
    }

    public void pause() {
        if (download != null) {
            download.pause();
        }
    }

    /** Starts the paused download again, from the bytes on disk. */
    public void resume() {
        // Acts only on a paused download, so calling it while running or after the end has no
        // effect. The start is reported again so the callback can show the download as running.
        if (download != null && download.getStatus() == 3) {
            callback.onDownloadStarted(this, issue, release, source);
            download.resume();
        }
    }

    /** Download statuses: 0 running, 2 finished, 3 paused, 4 and 5 error, 6 cancelled. */
    @Override
    public void update(Observable observable, Object data) {
        final DownloadTask task = (DownloadTask) observable;
        // The status is read when the notice arrives, which may be on the download's own thread;
        // only the callback work is posted to the main handler.
        final int status = task.getStatus();
        client.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Drops posted updates from a download this task no longer holds, and any that
                // arrive after the task has succeeded or failed, such as a late progress update.
                if (task != download || isFinished()) {
                    return;
                }
                switch (status) {
                    case 0:
                        callback.onDownloadProgress(IssueDownloadListener.this, issue, release, task.getDownloadedBytes(), task.getTotalSize(), source);
                        break;
                    case 2:
                        // The result is set before onDownloadFinished runs, and it is the path
                        // built from folder and fileName, not a path read from the download task.
                        succeed(new File(folder, fileName));
                        callback.onDownloadFinished(IssueDownloadListener.this, issue, release, source);
                        break;
                    case 3:
                        callback.onDownloadPaused(IssueDownloadListener.this, issue, release, source);
                        break;
                    // Every status other than 0, 2 and 3 ends the task as a failure, after the
                    // callback has heard of it.
                    default:
                        callback.onDownloadFailed(IssueDownloadListener.this, issue, release, source);
                        failWithMessage("Download failed with status " + status);
                        break;
                }
            }
        });
    }

    @Override
    protected void onComplete() {
        if (download != null) {
            // Stops this finished task from receiving further notices from the download.
            download.deleteObserver(this);
        }
    }
}
