/*
 * Gives the title screens their issues as a Single that first refreshes a version's issues from
 * the backend when that is due and possible, then queries Realm. A fetch is skipped when no
 * version is given or found, when the device is offline, or when the last fetch is newer than the
 * configured refresh interval. A failed fetch still answers from Realm, so subscribers get the
 * stored issues and never an error from the fetch.
 */
package com.evdarix.mlks.data;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.network.tasks.FetchIssuesTask;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.config.AppConfig;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The title screens' source of issues: a version's issues are fetched from the backend, then
 * read from Realm, where they are kept (also when the fetch fails, offline).
 */
public class ApiService {

    private final AppConfig config;
    private final AppClient client;

    private ApiService(AppConfig config, AppClient client) {
        this.config = config;
        this.client = client;
    }

    public static ApiService create(AppConfig config, AppClient client) {
        return new ApiService(config, client);
    }

    public Single<RealmResults<KCIssue>> getIssues(final IssueQueries.IssuesQuery query) {
        // sectionId is the version objectId, so this query can trigger a fetch of that version.
        return fetch(query.sectionId, new Query() {
            @Override
            public RealmResults<KCIssue> run() {
                // a version's issues, or the add-ins of the issue the filter names
                RealmQuery<KCIssue> issues = query.filter == null || query.filter.isEmpty()
                        ? NetworkUtils.getRealm().where(KCIssue.class).equalTo("parentVersion.objectId", query.sectionId)
                        : NetworkUtils.getRealm().where(KCIssue.class).equalTo("addInParentIssue.objectId", query.filter);
                if (query.inCatalogOnly) {
                    issues = issues.equalTo("inCatalog", true);
                }
                // Sorted by the query's own field and direction.
                return issues.findAllSorted(query.sortField, query.sort);
            }
        });
    }

    public Single<RealmResults<KCIssue>> getIssues(final IssueQueries.IssueDownloadQuery query) {
        // No version id, so this query never fetches and reads Realm directly: the version's
        // catalog issues except the one in filter, newest first.
        return fetch(null, new Query() {
            @Override
            public RealmResults<KCIssue> run() {
                return NetworkUtils.getRealm().where(KCIssue.class)
                        .equalTo("parentVersion.objectId", query.sectionId)
                        .equalTo("inCatalog", true)
                        .notEqualTo("objectId", query.filter)
                        .findAllSorted("date", Sort.DESCENDING);
            }
        });
    }

    private interface Query {
        RealmResults<KCIssue> run();
    }

    /** Fetches the version's issues first (when a version is given), then answers from Realm. */
    private Single<RealmResults<KCIssue>> fetch(final String versionObjectId, final Query query) {
        return Single.create(new SingleOnSubscribe<RealmResults<KCIssue>>() {
            @Override
            public void subscribe(final SingleEmitter<RealmResults<KCIssue>> emitter) {
                // Null when no id is given or the version is not yet in Realm; both skip the
                // fetch.
                KCVersion version = versionObjectId == null ? null
                        : NetworkUtils.getRealm().where(KCVersion.class).equalTo("objectId", versionObjectId).findFirst();
                // With a 600000 ms interval and a last fetch 120000 ms ago, 120000 < 600000, so
                // the issues are read from Realm without fetching.
                if (version == null || !NetworkUtils.isOnline(client.getContext())
                        || System.currentTimeMillis() - KCVersion.getLastFetchTime(client, version) < config.getRefreshIntervalMillis()) {
                    // Query.run is called in the subscribe path here and in the fetch callbacks
                    // below, so its Realm query runs on whichever thread calls it.
                    emitter.onSuccess(query.run());
                    return;
                }
                KCVersion.fetchIssues(client, version, new Task.TaskCallback<FetchIssuesTask, FetchIssuesTask.Result>() {
                    @Override
                    public void onSuccess(FetchIssuesTask task, FetchIssuesTask.Result result) {
                        emitter.onSuccess(query.run());
                    }

                    @Override
                    public void onFailure(FetchIssuesTask task, Task.TaskError error) {
                        // Failure still emits what Realm holds, so a subscriber offline or after
                        // an error sees the stored issues.
                        emitter.onSuccess(query.run());
                    }
                });
            }
        });
    }
}
