/*
 * Persists one version of a title as a Realm record and keeps per-version fetch bookkeeping in a
 * single JSON string, rawUserInfo. getUserInfo decodes that string into a map and setUserInfo
 * encodes a map back. The fetching-state and last-fetch setters change one key of that map inside
 * a Realm transaction posted to the client's handler. fetchIssuesWithDates marks the version
 * FETCHING and starts a FetchIssuesTask. On success it posts FINISHED plus the fetch time, on
 * failure it posts NONE, and either way it then forwards to an optional listener.
 */
package com.evdarix.lib.mlkc.model;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.network.tasks.FetchIssuesTask;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KCVersion extends RealmObject {

    private static final String TAG = KCVersion.class.getSimpleName();

    @PrimaryKey
    private String objectId;
    private KCTitle parentTitle;
    private String mid;
    private String name;
    private Integer position;
    private Boolean inCatalog, isMainVersion;
    /**
     * JSON object text holding the fetchingState int and lastFetchDate epoch milliseconds; null is
     * read as an empty map.
     */
    private String rawUserInfo;

    /**
     * The stored int goes through fromInt, so any value other than 0, 1 or 2 comes back as NONE.
     */
    public static FetchingState getFetchingState(final AppClient client, final KCVersion version) {
        return FetchingState.fromInt(JsonPath.getInt(getUserInfo(client, version), "fetchingState"));
    }

    public static void setFetchingState(final AppClient client, final KCVersion version, final FetchingState state) {
        // Only the id crosses into the posted runnable; the record is looked up again there
        // because a Realm object is tied to the thread and Realm instance that loaded it.
        final String versionObjectId = version.getObjectId();
        client.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Realm r = NetworkUtils.getRealm();
                // The read-modify-write of rawUserInfo runs inside one transaction, since a
                // managed Realm object can only be changed during a write.
                r.beginTransaction();
                KCVersion v = r.where(KCVersion.class).equalTo("objectId",versionObjectId).findFirst();
                // Copied into a HashMap because getUserInfo can return the immutable
                // Collections.emptyMap(), which would throw on put.
                Map<String,Object> userInfo = new HashMap<>(getUserInfo(client,v));
                // The enum's int, not its label, is stored: FINISHED is written as 2.
                userInfo.put("fetchingState",state.getValue());
                setUserInfo(v,userInfo);
                r.commitTransaction();
            }
        });
    }

    public static long getLastFetchTime(final AppClient client, final KCVersion version) {
        return JsonPath.getLong(getUserInfo(client,version) ,"lastFetchDate");
    }

    /**
     * Same posted, transactional read-modify-write as setFetchingState, but for lastFetchDate,
     * stored as the Date's getTime() milliseconds.
     */
    public static void setLastFetchDate(final AppClient client, final KCVersion version, final Date lastFetchDate) {
        final String versionObjectId = version.getObjectId();
        client.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Realm r = NetworkUtils.getRealm();
                r.beginTransaction();
                KCVersion v = r.where(KCVersion.class).equalTo("objectId", versionObjectId).findFirst();
                Map<String,Object> userInfo = new HashMap<>(getUserInfo(client,v));
                userInfo.put("lastFetchDate", lastFetchDate.getTime());
                setUserInfo(v,userInfo);
                r.commitTransaction();
            }
        });
    }

    public static void fetchIssues(AppClient client, KCVersion version) {
        fetchIssuesWithDates(client,version,null,null,null);
    }

    public static void fetchIssues(AppClient client, KCVersion version, Task.TaskCallback<FetchIssuesTask,FetchIssuesTask.Result> callback) {
        fetchIssuesWithDates(client,version,null,null,callback);
    }

    /**
     * startDate and endDate may be null, as both overloads above pass, and go to the task
     * unchanged.
     */
    public static void fetchIssuesWithDates(final AppClient client, final KCVersion version, Date startDate, Date endDate, final Task.TaskCallback<FetchIssuesTask, FetchIssuesTask.Result> listener) {

        Logger.debug("KCersion","fetching issues:"+version.getName()+"("+version.getMid()+")");

        final String versionObjectId = version.getObjectId();

        FetchIssuesTask task = new FetchIssuesTask(client);
        task.setVersionObjectId(versionObjectId);
        task.setStartDate(startDate);
        task.setEndDate(endDate);

        // Queued before start so the record moves to FETCHING while the task is in flight.
        setFetchingState(client,version,FetchingState.FETCHING);

        task.setPrimaryCallback(new Task.TaskCallback<FetchIssuesTask, FetchIssuesTask.Result>() {
            @Override
            public void onSuccess(final FetchIssuesTask task, FetchIssuesTask.Result result) {

                // The state update is only posted, so the listener call below can run before
                // FINISHED and the fetch time are written; each setter then posts its own
                // transaction, queuing two more runnables.
                client.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        KCVersion v = NetworkUtils.getRealm().where(KCVersion.class).equalTo("objectId",versionObjectId).findFirst();
                        setFetchingState(client, v, FetchingState.FINISHED);
                        setLastFetchDate(client, v, new Date());
                    }
                });

                if(listener!=null) {
                    listener.onSuccess(task, result);
                }
            }

            @Override
            public void onFailure(final FetchIssuesTask task, Task.TaskError error) {

                // A failed fetch returns the state to NONE rather than FINISHED and leaves
                // lastFetchDate untouched.
                client.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        KCVersion v = NetworkUtils.getRealm().where(KCVersion.class).equalTo("objectId",versionObjectId).findFirst();
                        setFetchingState(client, v, FetchingState.NONE);
                    }
                });

                if(listener!=null) {
                    listener.onFailure(task, error);
                }
            }
        });
        task.start();
    }

    /**
     * Never returns null: a null raw string, a parse that yields null, or malformed JSON (logged)
     * all give the immutable empty map.
     */
    public static Map<String, Object> getUserInfo(AppClient client, KCVersion version) {
        if(version.getRawUserInfo()==null) {
            return Collections.emptyMap();
        }
        Map<String,Object> map;
        try {
            map = JsonUtils.fromJson(version.getRawUserInfo());
            if (map == null) {
                map = Collections.emptyMap();
            }
        }
        catch(MalformedJsonException | JsonSyntaxException e) {
            Logger.error(TAG,e.getMessage());
            map = Collections.emptyMap();
        }
        return map;
    }

    /**
     * Replaces rawUserInfo wholesale; a null map clears it, which getUserInfo then reads as empty.
     * On a managed record this must run inside a Realm write transaction.
     */
    public static void setUserInfo(KCVersion version, Map<String,Object> map) {
        if(map==null) {
            version.setRawUserInfo(null);
        }
        else {
            String json = JsonUtils.toJson(map);
            version.setRawUserInfo(json);
        }
    }

    /**
     * name, position, rawUserInfo and parentTitle start null; the rest get empty or false
     * defaults.
     */
    public KCVersion() {
        objectId = "";
        inCatalog = false;
        isMainVersion = false;
        mid = "";
    }

    /**
     * Each constant carries the int stored in rawUserInfo and a lower-case label that toString
     * returns.
     */
    public enum FetchingState {

        NONE(0,"none"),
        FETCHING(1,"fetching"),
        FINISHED(2,"finished");

        private final int value;
        private final String description;

        FetchingState(int value, String description) {
            this.value = value;
            this.description = description;
        }

        /**
         * Unmatched ints fall back to NONE, e.g. fromInt(7) gives NONE.
         */
        public static FetchingState fromInt(int i) {
            switch (i) {
                case 0:
                    return NONE;
                case 1:
                    return FETCHING;
                case 2:
                    return FINISHED;
                default:
                    return NONE;
            }
        }

        public String toString() {
            return description;
        }
        public int getValue() {
            return value;
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public Boolean getInCatalog() {
        return inCatalog;
    }

    public void setInCatalog(Boolean inCatalog) {
        this.inCatalog = inCatalog;
    }

    public Boolean isMainVersion() {
        return isMainVersion;
    }

    public void setIsMainVersion(Boolean isMainVersion) {
        this.isMainVersion = isMainVersion;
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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getRawUserInfo() {
        return rawUserInfo;
    }

    public void setRawUserInfo(String rawUserInfo) {
        this.rawUserInfo = rawUserInfo;
    }

    public KCTitle getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(KCTitle parentTitle) {
        this.parentTitle = parentTitle;
    }

}
