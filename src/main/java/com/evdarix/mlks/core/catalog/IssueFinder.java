/*
 * Looks up stored issues in the local Realm database. pickBestReleaseIssue swaps a given issue for
 * the stored issue with the same mid whose default release has the highest status. findLatestIssue
 * resolves a title's current version through VersionFinder and returns that version's newest
 * regular issue. Neither method keeps state between calls.
 */
package com.evdarix.mlks.core.catalog;

import android.content.Context;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import io.realm.RealmResults;
import io.realm.Sort;

public final class IssueFinder {

    /**
     * Returns lastIssue unchanged when no stored issue shares its mid; otherwise it always returns
     * one of the stored matches.
     */
    public static KCIssue pickBestReleaseIssue(AppClient appClient, KCIssue lastIssue) {

        RealmResults<KCIssue> foundIssues = NetworkUtils.getRealm()
                .where(KCIssue.class)
                .equalTo("mid", lastIssue.getMid())
                .findAllSorted("position", Sort.DESCENDING);
        if (foundIssues.size() == 0)
            return lastIssue;

        // searches for the last issue having the highest status
        lastIssue = foundIssues.first();
        int highestStatus = -1;
        for (KCIssue issue : foundIssues) {
            KCIssueRelease candidateRelease = KCIssue.getDefaultRelease(appClient, issue);
            if (candidateRelease != null) {
                int status = KCIssueRelease.getStatus(candidateRelease).toInt();
                // Because the comparison is strict, a tie keeps the issue seen first, which is the
                // one at the higher position. For example, positions 3, 2 and 1 with statuses 1, 2
                // and 2 give position 2.
                if (status > highestStatus) {
                    highestStatus = status;
                    lastIssue = issue;
                }
            }
        }
        return lastIssue;
    }

    /**
     * Returns null when the title has no current version or when that version has no issue that is
     * neither a preview nor an add-in.
     */
    public static KCIssue findLatestIssue(Context context, KCTitle title) {
        KCVersion version = VersionFinder.findCurrentVersion(context, title);
        if (version != null) {
            // Sorting by date descending puts the newest issue first.
            RealmResults<KCIssue> foundIssues = NetworkUtils.getRealm()
                    .where(KCIssue.class)
                    .equalTo("isPreview", false)
                    .equalTo("isAddIn", false)
                    .equalTo("parentVersion.objectId", version.getObjectId())
                    .findAll()
                    .sort("date", Sort.DESCENDING);

            if (foundIssues.size() > 0)
                return foundIssues.first();
        }
        return null;
    }

}
