/*
 * run checks that the issue exists and is OWNED, then hands this object to an IssueReleaseListener
 * as its callback. The chosen release arrives in onReleaseSelected, which checks that a download
 * is allowed, sets the release to QUEUED and starts an IssueDownloadListener that writes a zip
 * file, again with this object as callback. Through setStatus, the download callbacks move the
 * release through DOWNLOADING, PAUSED, INSTALLING and AVAILABLE, or back to DOWNLOADABLE. Each
 * event is also forwarded to the client's listeners that implement the matching callback.
 * onDownloadFinished records the issue in IssueLibrary, unpacks the archive with install and opens
 * the reader. Every ending path calls client.onRequestDone(this); a pause does not end the
 * request.
 */
package com.evdarix.lib.mlkc.session.operations;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener;
import com.evdarix.lib.mlkc.core.tasks.IssueReleaseListener;
import com.evdarix.lib.mlkc.library.Issue;
import com.evdarix.lib.mlkc.library.IssueLibrary;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.StorageUtils;
import com.evdarix.lib.mlkc.utilities.helpers.CacheCleaner;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to get an issue onto the device, queued with AppClient.enqueue: the issue's release
 * is picked, its package downloaded (resumable), unpacked where the reader opens it and recorded
 * in the library. The release's status and the download's progress reach the client's listeners.
 */
public class IssueDownloadRequest implements IssueReleaseListener.Callback, IssueDownloadListener.Callback {

    private static final String TAG = IssueDownloadRequest.class.getSimpleName();

    private final AppClient client;
    private String objectId;
    /**
     * Passed to the download and to every download callback; it is read when a release is
     * selected, so setSource only has effect before then.
     */
    private IssueSource source = IssueSource.getDefault();
    /**
     * Null until a release is selected, so getDownload returns null before then or when the
     * request ended early.
     */
    private IssueDownloadListener download;

    public IssueDownloadRequest(AppClient client) {
        this.client = client;
    }

    public String getObjectId() {
        return objectId;
    }

    /** The objectId of the issue to download. */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSource(IssueSource source) {
        this.source = source;
    }

    public IssueDownloadListener getDownload() {
        return download;
    }

    /** Runs the request; the client calls it when the request's turn comes. Only an owned issue is downloaded. */
    public void run() {
        // If no issue has this objectId, or the issue is not OWNED, the request ends at once
        // without touching any release.
        KCIssue issue = NetworkUtils.getRealm().where(KCIssue.class).equalTo("objectId", objectId).findFirst();
        if (issue == null || KCIssue.getStatus(issue) != KCIssue.Status.OWNED) {
            client.onRequestDone(this);
            return;
        }
        new IssueReleaseListener(client, issue, this).start();
    }

    /**
     * Opens its own transaction, so it must not be called while one is already open on this Realm.
     * Listeners are told only after the commit, so they read the new status. Reaching AVAILABLE
     * also marks the issue as in the library.
     */
    private void setStatus(KCIssue issue, KCIssueRelease release, KCIssueRelease.Status status) {
        Realm realm = NetworkUtils.getRealm();
        realm.beginTransaction();
        KCIssueRelease.setStatus(release, status);
        if (status == KCIssueRelease.Status.AVAILABLE) {
            issue.setInLibrary(true);
        }
        realm.commitTransaction();
        for (AppListener listener : client.getListeners()) {
            if (listener instanceof KCIssueRelease.ContextListener) {
                ((KCIssueRelease.ContextListener) listener).contextDidChangeStatusOfIssueRelease(issue, release, status);
            }
        }
    }

    // region release

    @Override
    public void onReleaseSelected(IssueReleaseListener listener, KCIssue issue, KCIssueRelease release) {
        // Listeners hear about the selection before the download check, so they may get
        // onReleaseSelected followed at once by onDownloadFailed.
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueReleaseListener.Callback) {
                ((IssueReleaseListener.Callback) appListener).onReleaseSelected(listener, issue, release);
            }
        }
        if (!NetworkUtils.canDownload(client)) {
            Logger.warn(TAG, "Download of " + issue.getMid() + " not allowed now");
            // A refused download takes the failure path: the release goes back to DOWNLOADABLE,
            // listeners get onDownloadFailed with a null listener, and the request ends.
            onDownloadFailed(null, issue, release, source);
            return;
        }
        setStatus(issue, release, KCIssueRelease.Status.QUEUED);
        File folder = StorageUtils.getStorageDir(client.getContext(), 0, client.getSettings().useExternalStorage());
        // The file name is the release's objectId with every non-word character replaced by an
        // underscore, e.g. "v1:42:r7" becomes "v1_42_r7.zip". So one release always maps to one
        // file in the downloads folder.
        download = new IssueDownloadListener(client, issue, release, source,
                new File(folder, "downloads").getPath(), release.getObjectId().replaceAll("\\W", "_") + ".zip", this);
        download.start();
    }

    @Override
    public void onReleaseMissing(IssueReleaseListener listener, KCIssue issue, KCIssueRelease release) {
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueReleaseListener.Callback) {
                ((IssueReleaseListener.Callback) appListener).onReleaseMissing(listener, issue, release);
            }
        }
        // No status is written; the request just ends.
        client.onRequestDone(this);
    }

    @Override
    public void openPdfReader(IssueReleaseListener listener, KCIssue issue, KCIssueRelease release) {
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueReleaseListener.Callback) {
                ((IssueReleaseListener.Callback) appListener).openPdfReader(listener, issue, release);
            }
        }
        // Also reached, with a null listener, after a finished install; either way the request
        // ends here.
        client.onRequestDone(this);
    }

    // endregion

    // region download

    @Override
    public void onDownloadStarted(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source) {
        // The status is written before forwarding, so listeners already see DOWNLOADING when they
        // are told.
        setStatus(issue, release, KCIssueRelease.Status.DOWNLOADING);
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueDownloadListener.Callback) {
                ((IssueDownloadListener.Callback) appListener).onDownloadStarted(listener, issue, release, source);
            }
        }
    }

    @Override
    public void onDownloadProgress(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, long downloadedSize, long fileSize, IssueSource source) {
        // Progress is only forwarded; nothing is written to Realm.
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueDownloadListener.Callback) {
                ((IssueDownloadListener.Callback) appListener).onDownloadProgress(listener, issue, release, downloadedSize, fileSize, source);
            }
        }
    }

    @Override
    public void onDownloadFailed(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source) {
        // Back to DOWNLOADABLE, so a later request can queue the release again.
        setStatus(issue, release, KCIssueRelease.Status.DOWNLOADABLE);
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueDownloadListener.Callback) {
                ((IssueDownloadListener.Callback) appListener).onDownloadFailed(listener, issue, release, source);
            }
        }
        client.onRequestDone(this);
    }

    @Override
    public void onDownloadPaused(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source) {
        // A pause does not call onRequestDone, so the request stays open.
        setStatus(issue, release, KCIssueRelease.Status.PAUSED);
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueDownloadListener.Callback) {
                ((IssueDownloadListener.Callback) appListener).onDownloadPaused(listener, issue, release, source);
            }
        }
    }

    @Override
    public void onDownloadFinished(IssueDownloadListener listener, KCIssue issue, KCIssueRelease release, IssueSource source) {
        setStatus(issue, release, KCIssueRelease.Status.INSTALLING);
        for (AppListener appListener : client.getListeners()) {
            if (appListener instanceof IssueDownloadListener.Callback) {
                ((IssueDownloadListener.Callback) appListener).onDownloadFinished(listener, issue, release, source);
            }
        }
        // The downloaded zip, as reported by the download listener.
        File archive = listener.getResult();
        try {
            // String.valueOf turns a null product identifier into the text "null", and
            // Boolean.TRUE.equals treats a null preview flag as false.
            JSONObject record = new JSONObject().put("mid", issue.getMid()).put("product_id", String.valueOf(issue.getProductIdentifier()))
                    .put("status", "installing").put("progress", 1).put("is_preview", Boolean.TRUE.equals(issue.getIsPreview()));
            // The issue is recorded as installing first because its folder comes from the returned
            // entry. If unpacking then fails, that entry stays at installing while the release
            // returns to DOWNLOADABLE.
            Issue entry = IssueLibrary.record(client.getContext(), record);
            install(archive, new File(entry.getIssueDirectory(client.getContext())));
            // put changes the same JSONObject and returns it, so this re-records the entry with
            // only its status changed.
            IssueLibrary.record(client.getContext(), record.put("status", "available"));
            // The archive is deleted only after a successful install; on failure it is left on
            // disk.
            CacheCleaner.deleteFile(client, archive);
            setStatus(issue, release, KCIssueRelease.Status.AVAILABLE);
            openPdfReader(null, issue, release);
        } catch (IOException | JSONException e) {
            Logger.error(TAG, "Could not install " + archive, e);
            // An IOException from unpacking and a JSONException from building the record both end
            // as a failed download.
            onDownloadFailed(listener, issue, release, source);
        }
    }

    // endregion

    /** Unpacks a downloaded package into the issue's folder. */
    static void install(File archive, File directory) throws IOException {
        // The folder is emptied first, so files from an earlier install do not remain beside the
        // new ones.
        CacheCleaner.deleteFile(null, directory);
        // The trailing separator keeps a sibling folder that shares the prefix, such as issue10
        // beside issue1, from passing the check below.
        String root = directory.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(directory, entry.getName());
                // Each entry's resolved path must lie inside the folder. Otherwise an IOException
                // stops unpacking, with the earlier entries already written.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // CloseShieldInputStream keeps copyToFile from closing the zip stream, so the
                    // loop can still read the next entry.
                    FileUtils.copyToFile(new org.apache.commons.io.input.CloseShieldInputStream(zip), file);
                }
            }
        }
    }
}
