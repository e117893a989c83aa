/*
 * Stores a release row whose download status is kept as the name of a Status constant. getStatus
 * and setStatus convert between that string and the enum, and KCIssue compares the Status ordinals
 * of an issue's releases to pick the one to show.
 */
package com.evdarix.lib.mlkc.model;

import com.evdarix.lib.mlkc.app.AppListener;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted release of an issue: one downloadable package of it in a format, and where its
 * download stands.
 */
public class KCIssueRelease extends RealmObject {

    /**
     * The order is the rank: a release further on is in a better state.
     */
    public enum Status {
        NONE,
        DOWNLOADABLE,
        QUEUED,
        PAUSED,
        DOWNLOADING,
        INSTALLING,
        /**
         * Adding or reordering constants changes the ranking in KCIssue.getDefaultRelease, since
         * toInt returns the ordinal.
         */
        AVAILABLE;

        public int toInt() {
            return ordinal();
        }
    }

    /**
     * Told when the status of a release changes.
     */
    public interface ContextListener extends AppListener {
        void contextDidChangeStatusOfIssueRelease(KCIssue issue, KCIssueRelease release, Status status);
    }

    @PrimaryKey
    private String objectId;
    private String mid;
    private KCIssue parentIssue;
    private String format;
    private String url;
    /**
     * Kept as a plain string column; a new row starts at NONE.
     */
    private String status = Status.NONE.name();

    /** The stored status; NONE when it holds no known value. */
    public static Status getStatus(KCIssueRelease release) {
        for (Status status : Status.values()) {
            // A null or unknown string matches no constant. Example: a stored "DONE" reads as
            // NONE, which ranks lowest.
            if (status.name().equals(release.status)) {
                return status;
            }
        }
        return Status.NONE;
    }

    public static void setStatus(KCIssueRelease release, Status status) {
        // For a managed release this must run inside a Realm write transaction, as any change to a
        // managed field must.
        release.status = status.name();
    }

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public KCIssue getParentIssue() {
        return parentIssue;
    }

    public void setParentIssue(KCIssue parentIssue) {
        this.parentIssue = parentIssue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
