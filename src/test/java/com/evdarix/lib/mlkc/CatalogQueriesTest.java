/*
 * Fills the default Realm with small fixtures and checks three things: the unused credits and
 * their count, the grouping of issues by parent version, and how an issue's releases and rights
 * decide its default release, its status and the release to open or install. Every write happens
 * inside a transaction, as Realm's createObject requires.
 */
package com.evdarix.lib.mlkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.consumable.ConsumableQueries;
import com.evdarix.lib.mlkc.utilities.helpers.CatalogIndexer;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** The Realm queries that credits, the catalog and the issue statuses rest on. */
@RunWith(RobolectricTestRunner.class)
public class CatalogQueriesTest {
    private Realm realm;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        realm = NetworkUtils.getRealm();
    }

    /**
     * Must be called inside an open transaction. The id is the object's primary key.
     */
    private KCConsumable consumable(String id, Boolean used, Date expires) {
        KCConsumable consumable = realm.createObject(KCConsumable.class, id);
        consumable.setIsUsed(used);
        consumable.setExpiresDate(expires);
        return consumable;
    }

    @Test
    public void unusedConsumablesAreTheValidOnesSoonestExpiringFirst() {
        long now = System.currentTimeMillis();
        realm.beginTransaction();
        consumable("late", false, new Date(now + 200_000));
        consumable("soon", false, new Date(now + 100_000));
        // Only late and soon are both unused and still in date. Expired is past, used is spent,
        // and undated has no expiry, so it is left out rather than treated as never expiring.
        consumable("expired", false, new Date(now - 1_000));
        consumable("used", true, new Date(now + 100_000));
        consumable("undated", false, null);
        realm.commitTransaction();

        List<KCConsumable> unused = ConsumableQueries.getUnusedConsumables();
        assertEquals(2, unused.size());
        // Ordered by expiry, earliest first: soon at now plus 100 s comes before late at now plus
        // 200 s.
        assertEquals("soon", unused.get(0).getObjectId());
        assertEquals("late", unused.get(1).getObjectId());
        assertEquals(2, ConsumableQueries.countUnusedConsumables());
    }

    @Test
    public void issuesAreIndexedByVersionAndTheirBestReleaseIsTheDefault() {
        realm.beginTransaction();
        KCVersion version = realm.createObject(KCVersion.class, "v1");
        version.setMid("V1");
        KCIssue issue = realm.createObject(KCIssue.class, "V1:100");
        issue.setMid("100");
        issue.setParentVersion(version);
        KCIssue orphan = realm.createObject(KCIssue.class, "orphan");
        orphan.setMid("200");
        KCIssueRelease pdf = realm.createObject(KCIssueRelease.class, "r1");
        pdf.setParentIssue(issue);
        KCIssueRelease.setStatus(pdf, KCIssueRelease.Status.DOWNLOADABLE);
        KCIssueRelease installed = realm.createObject(KCIssueRelease.class, "r2");
        installed.setParentIssue(issue);
        KCIssueRelease.setStatus(installed, KCIssueRelease.Status.AVAILABLE);
        realm.commitTransaction();

        Map<String, List<KCIssue>> byVersion = CatalogIndexer.issuesByParentVersion(realm);
        // The orphan has no parent version, so the index holds only one list.
        assertEquals(1, byVersion.size());
        assertSame(issue, byVersion.values().iterator().next().get(0));
        // Of the two releases, the AVAILABLE one is preferred over the DOWNLOADABLE one as the
        // default. The orphan has no releases, so it gives null.
        assertSame(installed, KCIssue.getDefaultRelease(null, issue));
        assertNull(KCIssue.getDefaultRelease(null, orphan));
        // Having a release does not make the issue owned: without a right its status is NONE.
        assertEquals(KCIssue.Status.NONE, KCIssue.getStatus(issue));

        realm.beginTransaction();
        issue.setHasRight(true);
        installed.deleteFromRealm();
        realm.commitTransaction();
        // Once the right is set, the status becomes OWNED. With the AVAILABLE release deleted, the
        // DOWNLOADABLE one is the release to open or install.
        assertEquals(KCIssue.Status.OWNED, KCIssue.getStatus(issue));
        assertSame(pdf, KCIssue.getIssueReleaseToOpenOrInstall(null, issue, null));
    }
}
