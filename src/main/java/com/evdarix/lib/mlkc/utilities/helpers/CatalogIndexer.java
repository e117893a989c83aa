/*
 * Reads every KCTitle, KCVersion, KCIssue, KCIssueRelease and KCRight row from a Realm, using one
 * findAll query per method. It folds those rows into HashMaps keyed by mid, by the objectId of a
 * linked parent object, or by release format. The methods that take a Realm do the querying. The
 * methods that take a map filter it down to entries whose getInCatalog is true: inCatalogVersions
 * takes the result of versionsByMid, inCatalogIssueMaps takes the result of
 * issueMapsByParentVersion, and groupInCatalogAddIns fits the result of addInIssuesByParent. No
 * state is kept between calls, and the map values are live Realm objects tied to the Realm they
 * were read from.
 */
package com.evdarix.lib.mlkc.utilities.helpers;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCRight;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds lookup maps of catalog RealmObjects from the database.
 */
public final class CatalogIndexer {

    /**
     * Map of mid => Title from all the {@link com.evdarix.lib.mlkc.model.KCTitle} in the database.
     */
    public static Map<String, KCTitle> titlesByMid(Realm realm) {
        // findAll is unfiltered, so every title in the table is read.
        final RealmResults<KCTitle> titles = realm.where(KCTitle.class).findAll();
        final Map<String, KCTitle> titlesByMid = new HashMap<String, KCTitle>();
        for (KCTitle title : titles) {
            // When two titles share a mid, the one iterated later overwrites the earlier one, so
            // the map holds a single title per mid.
            titlesByMid.put(title.getMid(), title);
        }
        return titlesByMid;
    }

    /**
     * Map of mid => (pid => Version) from all the {@link com.evdarix.lib.mlkc.model.KCVersion} in the database.
     */
    public static Map<String, Map<String, KCVersion>> versionsByMid(Realm realm) {
        final RealmResults<KCVersion> versions = realm.where(KCVersion.class).findAll();
        final Map<String, Map<String, KCVersion>> versionsByMid = new HashMap<String, Map<String, KCVersion>>();
        for (KCVersion version : versions) {
            final String mid = version.getMid();
            // The inner map for a mid is created when that mid is first seen, before the parent
            // check, so a mid whose versions all lack a parent title still appears with an empty
            // map.
            Map<String, KCVersion> versionsByPid = versionsByMid.get(mid);
            if (versionsByPid == null) {
                versionsByPid = new HashMap<String, KCVersion>();
                versionsByMid.put(mid, versionsByPid);
            }
            final KCTitle title = version.getParentTitle();
            if (title != null) {
                // The inner key is the parent title's objectId, and versions with no parent title
                // are skipped; a second version with the same mid and parent title replaces the
                // first.
                versionsByPid.put(title.getObjectId(), version);
            }
        }
        return versionsByMid;
    }

    /**
     * Maps pid => list of {@link com.evdarix.lib.mlkc.model.KCVersion} when the version is marked as in the catalog.
     */
    public static Map<String, List<KCVersion>> inCatalogVersions(Map<String, Map<String, KCVersion>> versionsByMidAndPid) {
        final Map<String, List<KCVersion>> inCatalogVersions = new HashMap<String, List<KCVersion>>();
        // The outer mid keys are dropped here: versions from different mids that share an inner
        // key go into one list, e.g. A→{p1:v1} and B→{p1:v2}, both in catalog, give p1→[v1, v2].
        for (Map<String, KCVersion> versionsByPid : versionsByMidAndPid.values()) {
            for (String pid : versionsByPid.keySet()) {
                final KCVersion version = versionsByPid.get(pid);
                if (version.getInCatalog()) {
                    List<KCVersion> versions = inCatalogVersions.get(pid);
                    if (versions == null) {
                        versions = new ArrayList<KCVersion>();
                        inCatalogVersions.put(pid, versions);
                    }
                    versions.add(version);
                }
            }
        }
        return inCatalogVersions;
    }

    /**
     * Map of pid => Issues of version with the given pid in the whole database, even when outside the catalog.
     */
    public static Map<String, List<KCIssue>> issuesByParentVersion(Realm realm) {
        final RealmResults<KCIssue> issues = realm.where(KCIssue.class).isNotNull("parentVersion").findAll();
        final Map<String, List<KCIssue>> issuesByParentVersion = new HashMap<String, List<KCIssue>>();
        for (KCIssue issue : issues) {
            // Lists are keyed by the objectId of the issue's parentVersion, and issues are
            // appended in the order the results are iterated.
            List<KCIssue> issuesInVersion = (issue.getParentVersion() != null) ? issuesByParentVersion.get(issue.getParentVersion().getObjectId()) : null;
            if (issuesInVersion == null) {
                issuesInVersion = new ArrayList<KCIssue>();
                if (issue.getParentVersion() != null) {
                    issuesByParentVersion.put(issue.getParentVersion().getObjectId(), issuesInVersion);
                }
            }
            issuesInVersion.add(issue);
        }
        return issuesByParentVersion;
    }

    /**
     * Map of pid => (mid => Issue) of version with the given pid in the whole database, even when outside the catalog.
     */
    public static Map<String, Map<String, KCIssue>> issueMapsByParentVersion(Realm realm) {
        final RealmResults<KCIssue> issues = realm.where(KCIssue.class).isNotNull("parentVersion").findAll();
        final Map<String, Map<String, KCIssue>> issuesMapByParentVersion = new HashMap<String, Map<String, KCIssue>>();
        for (KCIssue issue : issues) {
            Map<String, KCIssue> issuesInVersion = (issue.getParentVersion() != null) ? issuesMapByParentVersion.get(issue.getParentVersion().getObjectId()) : null;
            if (issuesInVersion == null) {
                issuesInVersion = new HashMap<String, KCIssue>();
                if (issue.getParentVersion() != null) {
                    issuesMapByParentVersion.put(issue.getParentVersion().getObjectId(), issuesInVersion);
                }
            }
            // Within one version, issues sharing a mid collapse to the one iterated last.
            issuesInVersion.put(issue.getMid(), issue);
        }
        return issuesMapByParentVersion;
    }

    /**
     * Map of pid => (mid => InCatalogIssue), from the issues of a version with the given pid, and only when marked as in the catalog.
     */
    public static Map<String, Map<String, KCIssue>> inCatalogIssueMaps(Map<String, Map<String, KCIssue>> issuesMapByParentVersion) {
        final Map<String, Map<String, KCIssue>> inCatalogIssueMaps = new HashMap<String, Map<String, KCIssue>>();
        // A version with no in-catalog issue gets no entry at all rather than an empty map,
        // because its inner map is created lazily on the first match.
        for (String pid : issuesMapByParentVersion.keySet()) {
            Map<String, KCIssue> inCatalogIssuesMap = null;
            for (KCIssue issue : issuesMapByParentVersion.get(pid).values()) {
                if (issue.getInCatalog()) {
                    if (inCatalogIssuesMap == null) {
                        inCatalogIssuesMap = new HashMap<String, KCIssue>();
                        inCatalogIssueMaps.put(pid, inCatalogIssuesMap);
                    }
                    inCatalogIssuesMap.put(issue.getMid(), issue);
                }
            }
        }
        return inCatalogIssueMaps;
    }

    /**
     * Map of parent issue id => (mid => PreviewIssue), from the issues in the whole database marked as isPreview.
     */
    public static Map<String, Map<String, KCIssue>> previewIssuesByParent(Realm realm) {
        // Both conditions are part of the query, so only preview issues linked to a
        // previewParentIssue are read; the outer key is that parent's objectId.
        final RealmResults<KCIssue> issues = realm.where(KCIssue.class).equalTo("isPreview", true).isNotNull("previewParentIssue").findAll();
        final Map<String, Map<String, KCIssue>> previewIssuesByParent = new HashMap<String, Map<String, KCIssue>>();
        for (KCIssue issue : issues) {
            Map<String, KCIssue> previewWithSameParent = (issue.getPreviewParentIssue() != null) ? previewIssuesByParent.get(issue.getPreviewParentIssue().getObjectId()) : null;
            if (previewWithSameParent == null) {
                previewWithSameParent = new HashMap<String, KCIssue>();
                if (issue.getPreviewParentIssue() != null) {
                    previewIssuesByParent.put(issue.getPreviewParentIssue().getObjectId(), previewWithSameParent);
                }
            }
            previewWithSameParent.put(issue.getMid(), issue);
        }
        return previewIssuesByParent;
    }

    /**
     * Map of mid => list of InCatalogIssue of issues from all the versions when marked as in the catalog.
     */
    public static Map<String, List<KCIssue>> groupInCatalogIssuesByMid(Map<String, Map<String, KCIssue>> issuesByVersion) {
        final Map<String, List<KCIssue>> inCatalogIssues = new HashMap<String, List<KCIssue>>();
        for (Map<String, KCIssue> versionIssues : issuesByVersion.values()) {
            // As in inCatalogVersions, the outer key is discarded: in-catalog issues with the same
            // mid under different versions share a list, e.g. v1→{m:i1} and v2→{m:i2} give m→[i1,
            // i2].
            for (String mid : versionIssues.keySet()) {
                final KCIssue issue = versionIssues.get(mid);
                if (issue.getInCatalog()) {
                    List<KCIssue> issues = inCatalogIssues.get(mid);
                    if (issues == null) {
                        issues = new ArrayList<KCIssue>();
                        inCatalogIssues.put(mid, issues);
                    }
                    issues.add(issue);
                }
            }
        }
        return inCatalogIssues;
    }


    /**
     * Map of parent issue id => (mid => AddInIssue), from the issues in the whole database marked as isAddIn.
     */
    public static Map<String, Map<String, KCIssue>> addInIssuesByParent(Realm realm) {
        // Only add-in issues linked to an addInParentIssue are read, grouped under that parent's
        // objectId and then by their own mid.
        final RealmResults<KCIssue> issues = realm.where(KCIssue.class).equalTo("isAddIn", true).isNotNull("addInParentIssue").findAll();
        final Map<String, Map<String, KCIssue>> addInIssuesByParent = new HashMap<String, Map<String, KCIssue>>();
        for (KCIssue issue : issues) {
            Map<String, KCIssue> addInWithSameParent = (issue.getAddInParentIssue() != null) ? addInIssuesByParent.get(issue.getAddInParentIssue().getObjectId()) : null;
            if (addInWithSameParent == null) {
                addInWithSameParent = new HashMap<String, KCIssue>();
                if (issue.getAddInParentIssue() != null) {
                    addInIssuesByParent.put(issue.getAddInParentIssue().getObjectId(), addInWithSameParent);
                }
            }
            addInWithSameParent.put(issue.getMid(), issue);
        }
        return addInIssuesByParent;
    }

    /**
     * Groups the in-catalog add-ins of every parent issue by mid and discards the parent key, so
     * add-ins with the same mid under different parents share one list; parents with no in-catalog
     * add-in contribute nothing.
     */
    public static Map<String, List<KCIssue>> groupInCatalogAddIns(Map<String, Map<String, KCIssue>> addInsByIssue) {
        final Map<String, List<KCIssue>> inCatalogAddIns = new HashMap<String, List<KCIssue>>();
        for (Map<String, KCIssue> issueAddIns : addInsByIssue.values()) {
            for (String mid : issueAddIns.keySet()) {
                final KCIssue addIn = issueAddIns.get(mid);
                if (addIn.getInCatalog()) {
                    List<KCIssue> addIns = inCatalogAddIns.get(mid);
                    if (addIns == null) {
                        addIns = new ArrayList<KCIssue>();
                        inCatalogAddIns.put(mid, addIns);
                    }
                    addIns.add(addIn);
                }
            }
        }
        return inCatalogAddIns;
    }


    /**
     * All the IssueReleases in the database, grouped by parent Issue and release format
     */
    public static Map<String, Map<String, KCIssueRelease>> releasesByParentIssue(Realm realm) {
        // Only releases linked to a parent issue are read; each is filed under that issue's
        // objectId and then under its format string.
        final RealmResults<KCIssueRelease> releases = realm.where(KCIssueRelease.class).isNotNull("parentIssue").findAll();
        final Map<String, Map<String, KCIssueRelease>> releasesByParentIssue = new HashMap<String, Map<String, KCIssueRelease>>();
        for (KCIssueRelease release : releases) {
            final KCIssue parentIssue = release.getParentIssue();
            Map<String, KCIssueRelease> issueReleases = parentIssue != null ? releasesByParentIssue.get(parentIssue.getObjectId()) : null;
            if (issueReleases == null) {
                issueReleases = new HashMap<String, KCIssueRelease>();
                if (parentIssue != null) {
                    releasesByParentIssue.put(parentIssue.getObjectId(), issueReleases);
                }
            }
            // One release per format per issue is kept, because a later release of the same format
            // for the same issue replaces the earlier one.
            issueReleases.put(release.getFormat(), release);
        }
        return releasesByParentIssue;
    }

    /**
     * Map of mid => Right from all the {@link KCRight} in the database.
     */
    public static Map<String, KCRight> rightsByMid(Realm realm) {
        final RealmResults<KCRight> rights = realm.where(KCRight.class).findAll();
        final Map<String, KCRight> rightsByMid = new HashMap<String, KCRight>();
        for (KCRight right : rights) {
            // Same rule as titlesByMid: a repeated mid keeps only the right iterated last.
            rightsByMid.put(right.getMid(), right);
        }
        return rightsByMid;
    }

}
