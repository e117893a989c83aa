/*
 * Stores an issue row and works out, from the shared Realm, what the issue means to the member.
 * Its status comes from the free and right flags, then a running purchase, then its own product or
 * any term of its parent version. Releases, add-ins and the preview are not held in lists here;
 * they are found by querying other rows that link back to this issue's objectId. Every static
 * helper reads through NetworkUtils.getRealm().
 */
package com.evdarix.lib.mlkc.model;

import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-persisted issue of a title version. Previews and add-ins are issues too, linked to the
 * issue they belong to.
 */
public class KCIssue extends RealmObject {

    /**
     * Never stored: getStatus derives it each time, and the order of the checks there decides
     * which value wins.
     */
    public enum Status {
        NONE,
        PURCHASABLE,
        PURCHASING,
        OWNED
    }

    /**
     * Told when the status of an issue changes.
     */
    public interface ContextListener extends AppListener {
        void contextDidChangeStatusOfIssue(KCIssue issue, Status status);
    }

    @PrimaryKey
    private String objectId;
    private String mid;
    private String name;
    private String productIdentifier;
    private Date date;
    private Integer position;
    private Integer numberOfArticles;
    /**
     * The flags start false, so a new row has none of them set; getStatus still uses
     * Boolean.TRUE.equals, so a null read from storage counts as false.
     */
    private Boolean isPreview = false;
    private Boolean isAddIn = false;
    private Boolean inCatalog = false;
    private Boolean inLibrary = false;
    private Boolean hasRight = false;
    private Boolean isFree = false;
    /**
     * Has no getter and is read only by getStatus, where it yields PURCHASING unless the issue is
     * already free or has a right.
     */
    private Boolean isPurchasing = false;
    /**
     * KCTerm.getTermsForScopedIssue reads this link's objectId to find the terms that can sell the
     * issue.
     */
    private KCVersion parentVersion;
    /**
     * Set on preview rows; getPreview finds the preview of an issue by matching this link's
     * objectId.
     */
    private KCIssue previewParentIssue;
    /**
     * Set on add-in rows; getAddIns matches this link's objectId together with isAddIn.
     */
    private KCIssue addInParentIssue;
    private String coverUrl;
    private String coverLargeUrl;
    private String coverThumbnailUrl;

    public static String cover(KCIssue issue) {
        // No fallback here: the result is null when no cover URL was set.
        return issue.coverUrl;
    }

    /** The large cover, or the cover when the issue has none. */
    public static String coverLarge(KCIssue issue) {
        // Example: with only coverUrl set, cover, coverLarge and coverThumbnail all return that
        // same URL.
        return issue.coverLargeUrl != null ? issue.coverLargeUrl : issue.coverUrl;
    }

    /** The thumbnail, or the cover when the issue has none. */
    public static String coverThumbnail(KCIssue issue) {
        return issue.coverThumbnailUrl != null ? issue.coverThumbnailUrl : issue.coverUrl;
    }

    /**
     * Owned when free or when the member has a right to it; purchasing while a purchase runs;
     * purchasable when sold by a product or a term; none otherwise.
     */
    public static Status getStatus(KCIssue issue) {
        // Ownership is checked first, so a free issue reports OWNED even while isPurchasing is
        // true.
        if (Boolean.TRUE.equals(issue.isFree) || Boolean.TRUE.equals(issue.hasRight)) {
            return Status.OWNED;
        }
        if (Boolean.TRUE.equals(issue.isPurchasing)) {
            return Status.PURCHASING;
        }
        // The product lookup runs first, and the term query runs only when no product matches. A
        // term counts even if its own product is missing, since only whether the list is empty is
        // checked.
        if (getProduct(issue) != null || !KCTerm.getTermsForScopedIssue(issue).isEmpty()) {
            return Status.PURCHASABLE;
        }
        return Status.NONE;
    }

    /** The issue's release in the best state (an installed one first), or null when it has none. */
    public static KCIssueRelease getDefaultRelease(AppClient client, KCIssue issue) {
        // Keeps the release with the highest Status ordinal. On a tie the one met first stays, so
        // between two DOWNLOADABLE releases the query's first result wins. Example: DOWNLOADABLE
        // (1) and AVAILABLE (6) gives the AVAILABLE one.
        KCIssueRelease best = null;
        for (KCIssueRelease release : NetworkUtils.getRealm().where(KCIssueRelease.class)
                .equalTo("parentIssue.objectId", issue.getObjectId()).findAll()) {
            if (best == null || KCIssueRelease.getStatus(release).toInt() > KCIssueRelease.getStatus(best).toInt()) {
                best = release;
            }
        }
        // Null when no release links to this issue.
        return best;
    }

    /**
     * The release to open (installed) or to install (the issue is owned), or null. The format
     * asked for, when given, must match.
     */
    public static KCIssueRelease getIssueReleaseToOpenOrInstall(AppClient client, KCIssue issue, String format) {
        KCIssueRelease release = getDefaultRelease(client, issue);
        // The format filter looks only at the best release. If an installed release in one format
        // outranks a downloadable one in the format asked for, the result is null rather than the
        // other release.
        if (release == null || (format != null && !format.equals(release.getFormat()))) {
            return null;
        }
        // An installed release is returned whatever the ownership; any other release is returned
        // only when the issue is OWNED, so a purchasable issue gets null.
        if (KCIssueRelease.getStatus(release) == KCIssueRelease.Status.AVAILABLE || getStatus(issue) == Status.OWNED) {
            return release;
        }
        return null;
    }

    public static RealmResults<KCIssue> getAddIns(KCIssue issue) {
        // Ordered by position; the results are empty when no add-in links to this issue.
        return NetworkUtils.getRealm().where(KCIssue.class)
                .equalTo("isAddIn", true)
                .equalTo("addInParentIssue.objectId", issue.getObjectId())
                .findAllSorted("position");
    }

    /** The preview of the issue, or null. */
    public static KCIssue getPreview(KCIssue issue) {
        // If several previews link here, findFirst gives whichever the query meets first.
        return NetworkUtils.getRealm().where(KCIssue.class)
                .equalTo("isPreview", true)
                .equalTo("previewParentIssue.objectId", issue.getObjectId())
                .findFirst();
    }

    /** The product that sells the issue on its own, or null. */
    public static KCProduct getProduct(KCIssue issue) {
        // Without an identifier no query runs. An identifier with no matching product also gives
        // null, and getStatus then falls back to the terms.
        if (issue.productIdentifier == null) {
            return null;
        }
        return NetworkUtils.getRealm().where(KCProduct.class).equalTo("identifier", issue.productIdentifier).findFirst();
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getNumberOfArticles() {
        return numberOfArticles;
    }

    public void setNumberOfArticles(Integer numberOfArticles) {
        this.numberOfArticles = numberOfArticles;
    }

    public Boolean getIsPreview() {
        return isPreview;
    }

    public void setIsPreview(Boolean isPreview) {
        this.isPreview = isPreview;
    }

    public Boolean getIsAddIn() {
        return isAddIn;
    }

    public void setIsAddIn(Boolean isAddIn) {
        this.isAddIn = isAddIn;
    }

    public Boolean getInCatalog() {
        return inCatalog;
    }

    public void setInCatalog(Boolean inCatalog) {
        this.inCatalog = inCatalog;
    }

    public Boolean getInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(Boolean inLibrary) {
        this.inLibrary = inLibrary;
    }

    public Boolean getHasRight() {
        return hasRight;
    }

    public void setHasRight(Boolean hasRight) {
        this.hasRight = hasRight;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    /**
     * Changing this alone moves getStatus between PURCHASING and the other states, unless the
     * issue is free or has a right.
     */
    public void setIsPurchasing(Boolean isPurchasing) {
        this.isPurchasing = isPurchasing;
    }

    public KCVersion getParentVersion() {
        return parentVersion;
    }

    public void setParentVersion(KCVersion parentVersion) {
        this.parentVersion = parentVersion;
    }

    public KCIssue getPreviewParentIssue() {
        return previewParentIssue;
    }

    public void setPreviewParentIssue(KCIssue previewParentIssue) {
        this.previewParentIssue = previewParentIssue;
    }

    public KCIssue getAddInParentIssue() {
        return addInParentIssue;
    }

    public void setAddInParentIssue(KCIssue addInParentIssue) {
        this.addInParentIssue = addInParentIssue;
    }

    /**
     * All three URLs are set together, so passing null for the large or thumbnail URL makes the
     * matching helper fall back to coverUrl.
     */
    public void setCoverUrls(String coverUrl, String coverLargeUrl, String coverThumbnailUrl) {
        this.coverUrl = coverUrl;
        this.coverLargeUrl = coverLargeUrl;
        this.coverThumbnailUrl = coverThumbnailUrl;
    }
}
