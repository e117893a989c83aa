/*
 * Before the task runs, a caller sets the version's objectId and, optionally, start and end dates.
 * execute resolves that version and sends catalog/getIssues with its mid and the dates. On success
 * it looks the version up again and passes every issue map to saveIssue inside one Realm
 * transaction. saveIssue upserts the issue, its releases and its articles through
 * FetchCatalogTask.find, then calls itself for the preview and each add-in and re-parents the
 * result. The Result counts only the top-level maps of the response.
 */
package com.evdarix.lib.mlkc.network.tasks;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueArticle;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCRight;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.DateUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches the issues of a title version from the backend (catalog/getIssues, optionally between
 * two dates) and saves them, with their previews, add-ins, releases and articles, into Realm.
 */
public class FetchIssuesTask extends Task<FetchIssuesTask, FetchIssuesTask.Result> {

    /**
     * issueCount is the size of the response's "value" list, or 0 when that list is missing;
     * previews and add-ins saved along the way are not counted.
     */
    public static class Result {
        public final int issueCount;

        public Result(int issueCount) {
            this.issueCount = issueCount;
        }
    }

    /**
     * Required: if no stored version has this objectId, the task fails with "Unknown version"
     * before any request is sent.
     */
    private String versionObjectId;
    /**
     * Each bound is optional; a null date leaves its parameter out of the request.
     */
    private Date startDate;
    private Date endDate;

    public FetchIssuesTask(AppClient client) {
        super(client, ThreadMode.MAIN);
    }

    public void setVersionObjectId(String versionObjectId) {
        this.versionObjectId = versionObjectId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    protected void execute() {
        KCVersion version = NetworkUtils.getRealm().where(KCVersion.class).equalTo("objectId", versionObjectId).findFirst();
        if (version == null) {
            failWithMessage("Unknown version " + versionObjectId);
            return;
        }
        // Dates are sent as year-month-day text, and Locale.US keeps that text the same whatever
        // the device's locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ApiRequest request = new ApiRequest(client, "catalog", "getIssues");
        // The backend is asked by the version's mid, while the task itself is keyed by objectId.
        request.putParam("version_mid", version.getMid());
        if (startDate != null) {
            request.putParam("start_date", format.format(startDate));
        }
        if (endDate != null) {
            request.putParam("end_date", format.format(endDate));
        }
        request.setPrimaryCallback(new TaskCallback<ApiRequest, ApiRequest.ApiResponse>() {
            @Override
            public void onSuccess(ApiRequest task, ApiRequest.ApiResponse response) {
                Realm realm = NetworkUtils.getRealm();
                // The version found in execute is not carried into the callback. It is looked up
                // again here, and if it is gone the task fails before any transaction opens.
                KCVersion version = realm.where(KCVersion.class).equalTo("objectId", versionObjectId).findFirst();
                if (version == null) {
                    failWithMessage("Version " + versionObjectId + " left the catalog");
                    return;
                }
                List<Map<String, Object>> issues = JsonPath.getMapList(response.data, "value");
                // All issues are written in one transaction, which is committed before succeed
                // reports the count.
                realm.beginTransaction();
                for (int i = 0; issues != null && i < issues.size(); i++) {
                    saveIssue(realm, version, issues.get(i));
                }
                realm.commitTransaction();
                succeed(new Result(issues == null ? 0 : issues.size()));
            }

            @Override
            public void onFailure(ApiRequest task, TaskError error) {
                failWithError(error);
            }
        });
        request.start();
    }

    /**
     * Creates or updates an issue of a version from its backend map (in a transaction). Its id is
     * the version's mid and its own, since an issue's mid is shared by its versions. Previews and
     * add-ins belong to their parent issue, not to the version.
     */
    public static KCIssue saveIssue(Realm realm, KCVersion version, Map<String, Object> map) {
        // For a version with mid "v1" and an issue with mid "42", the objectId becomes "v1:42".
        String mid = JsonPath.getString(map, "mid");
        KCIssue issue = FetchCatalogTask.find(realm, KCIssue.class, version.getMid() + ":" + mid);
        issue.setMid(mid);
        issue.setName(JsonPath.getString(map, "name"));
        issue.setProductIdentifier(JsonPath.getString(map, "product_id"));
        issue.setDate(DateUtils.parse2(JsonPath.getString(map, "date")));
        issue.setPosition(JsonPath.getInt(map, "position"));
        issue.setNumberOfArticles(JsonPath.getInt(map, "number_of_articles"));
        issue.setIsFree(Boolean.TRUE.equals(JsonPath.getObject(map, "is_free")));
        // Rights are matched on the issue's mid alone, so a right stored for that mid marks the
        // issue in every version that lists it.
        issue.setHasRight(realm.where(KCRight.class).equalTo("mid", mid).findFirst() != null);
        // Nothing in this method sets inCatalog back to false.
        issue.setInCatalog(true);
        issue.setParentVersion(version);
        issue.setCoverUrls(JsonPath.getUrlString(map, "cover"), JsonPath.getUrlString(map, "cover_large"),
                JsonPath.getUrlString(map, "cover_thumbnail"));
        List<Map<String, Object>> releases = JsonPath.getMapList(map, "releases");
        for (int i = 0; releases != null && i < releases.size(); i++) {
            Map<String, Object> releaseMap = releases.get(i);
            // Release ids extend the issue's objectId, e.g. "v1:42:r7". Releases missing from a
            // later response are left stored.
            KCIssueRelease release = FetchCatalogTask.find(realm, KCIssueRelease.class, issue.getObjectId() + ":" + JsonPath.getString(releaseMap, "mid"));
            release.setMid(JsonPath.getString(releaseMap, "mid"));
            release.setFormat(JsonPath.getString(releaseMap, "format"));
            release.setUrl(JsonPath.getUrlString(releaseMap, "url"));
            release.setParentIssue(issue);
            // Only a release still in NONE becomes DOWNLOADABLE, so a refresh keeps the status of
            // a release that is queued, paused or available.
            if (KCIssueRelease.getStatus(release) == KCIssueRelease.Status.NONE) {
                KCIssueRelease.setStatus(release, KCIssueRelease.Status.DOWNLOADABLE);
            }
        }
        List<Map<String, Object>> articles = JsonPath.getMapList(map, "articles");
        for (int i = 0; articles != null && i < articles.size(); i++) {
            Map<String, Object> articleMap = articles.get(i);
            KCIssueArticle article = FetchCatalogTask.find(realm, KCIssueArticle.class, issue.getObjectId() + ":" + JsonPath.getString(articleMap, "mid"));
            article.setMid(JsonPath.getString(articleMap, "mid"));
            article.setIssue(issue);
            // The position is the index in the response's list, not a value read from the map.
            article.setPosition(i);
            article.setTitle(JsonPath.getString(articleMap, "title"));
            article.setAbstractText(JsonPath.getString(articleMap, "abstract"));
            article.setRubricName(JsonPath.getString(articleMap, "rubric"));
        }
        Map<String, Object> preview = JsonPath.getMap(map, "preview");
        if (preview != null) {
            // The recursive call saves the preview under the same version, so its id is the
            // version's mid plus the preview's mid. That call also sets the preview's parent
            // version, so clearing it must come after the call, or the link set inside would
            // remain.
            KCIssue previewIssue = saveIssue(realm, version, preview);
            previewIssue.setIsPreview(true);
            previewIssue.setPreviewParentIssue(issue);
            previewIssue.setParentVersion(null);
        }
        List<Map<String, Object>> addIns = JsonPath.getMapList(map, "addins");
        for (int i = 0; addIns != null && i < addIns.size(); i++) {
            // Handled like the preview: each add-in is saved recursively and its parent version is
            // cleared after the call. An add-in's own preview or add-ins are saved the same way.
            KCIssue addIn = saveIssue(realm, version, addIns.get(i));
            addIn.setIsAddIn(true);
            addIn.setAddInParentIssue(issue);
            addIn.setParentVersion(null);
        }
        // Returned so a recursive caller can flag the saved issue as a preview or an add-in.
        return issue;
    }

    @Override
    protected void onComplete() {
    }
}
