/*
 * Exercises issue download and deletion, purchase gating, network and settings rules, storage
 * choice and auto-download against the test server. start() mounts shared storage and waits until
 * the title screen shows the free issue's date label. release() reads an issue by mid from Realm
 * and asks KCIssue for its default release, whose status the tests poll to learn whether a
 * download finished or was refused. Each step that posts work is followed by idling the main
 * looper or TestServer.idleMainUntil, so the assertions see the settled state.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.View;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.library.IssueLibrary;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.session.operations.IssueDownloadRequest;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.StorageUtils;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.storage.preferences.Preferences;
import com.evdarix.mlks.module.library.IssueGridFragment;
import com.evdarix.mlks.module.library.LibraryPagerFragment;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Downloading an issue and the library, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp")
public class LibraryTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    /** The app, on shared storage as on a phone, once the title screen lists the free issue. */
    static AppActivity start() throws InterruptedException {
        // Storage is mounted before the activity is built, because StorageUtils picks the shared
        // volume only while it is mounted, as the storage test shows.
        AppLauncher.mountStorage(RuntimeEnvironment.getApplication());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The date label appears only after the catalog sync has filled the title screen, so
        // waiting for it also waits for the sync.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "14 déc. 2026") != null);
        return activity;
    }

    private static KCIssueRelease release(AppActivity activity, String mid) {
        KCIssue issue = NetworkUtils.getRealm().where(KCIssue.class).equalTo("mid", mid).findFirst();
        // The release is looked up again on every call, so each poll reads the current status from
        // Realm.
        return KCIssue.getDefaultRelease(activity.getKioskSession(), issue);
    }

    /** Taps the free issue of 14 December on the title screen and waits for it to be installed. */
    static void downloadFreeIssue(AppActivity activity) throws InterruptedException {
        AppLauncher.tap(AppLauncher.find(activity, "14 déc. 2026"));
        // AVAILABLE means the files are installed; the status is re-read after each idle until it
        // gets there.
        TestServer.idleMainUntil(() -> KCIssueRelease.getStatus(release(activity, "matin-1214")) == KCIssueRelease.Status.AVAILABLE);
    }

    @Test
    public void aFreeIssueDownloadsIntoTheLibraryAndIsDeletedFromIt() throws Exception {
        AppActivity activity = start();
        List<AppEvent.AppEventType> events = new ArrayList<>();
        // Events are collected from subscription onward, so the download start event raised by the
        // tap is caught.
        activity.getEventSubject().subscribe(event -> events.add(event.getType()));

        downloadFreeIssue(activity);
        assertTrue(events.contains(AppEvent.AppEventType.CORE_START_DOWNLOAD));
        // The issue folder is resolved once the issue is installed and kept, so its removal can be
        // checked after the delete.
        File folder = new File(IssueLibrary.getInstance(activity).findIssueByMid("matin-1214").getIssueDirectory(activity));
        assertTrue(new File(folder, "content/document.pdf").isFile());
        assertTrue(new File(folder, "content/articles/matin-1214-a1.html").isFile());

        activity.setRootFragment(new LibraryPagerFragment());
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "14 déc. 2026") != null);
        IssueGridFragment grid = null;
        for (Fragment library : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments inside the library pager are searched; other fragments contribute an
            // empty list, and the first IssueGridFragment found is kept.
            for (Fragment fragment : library instanceof LibraryPagerFragment ? library.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                grid = grid == null && fragment instanceof IssueGridFragment ? (IssueGridFragment) fragment : grid;
            }
        }
        View cover = AppLauncher.find(activity, "14 déc. 2026");
        // The label itself is not long-clickable, so the loop climbs parents to the cover cell
        // that is; it assumes such an ancestor exists.
        while (!cover.isLongClickable()) {
            cover = (View) cover.getParent();
        }
        cover.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // actionMode is a private field of the grid, read by reflection so the test can check that
        // a second long press keeps the same mode.
        Field actionMode = IssueGridFragment.class.getDeclaredField("actionMode");
        actionMode.setAccessible(true);
        ActionMode selecting = (ActionMode) actionMode.get(grid);
        // while selecting, a long press toggles the cover in the running mode, and a tap toggles it back
        cover.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(selecting, actionMode.get(grid));
        cover.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Running menu item id 0 of the selection mode is what deletes the selected cover, as the
        // assertions that follow show.
        selecting.getMenu().performIdentifierAction(0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.contains(AppEvent.AppEventType.LIBRARY_DELETE_ISSUE));
        // The delete must also reach the tracking calls that PushTest records.
        assertTrue(PushTest.tracked().contains("trackEvent delete"));
        assertFalse(folder.exists());
        // After deletion the release goes back to DOWNLOADABLE, so the issue can be fetched again.
        assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(release(activity, "matin-1214")));
        // The library grid drops the cover only once the deletion has reached it, hence the wait.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "14 déc. 2026") == null);
    }

    @Test
    public void anIssueNotOwnedIsNeitherDownloadedNorOpenedFromTheIssueScreen() throws Exception {
        AppActivity activity = start();
        KCIssue issue = release(activity, "matin-1215").getParentIssue();
        io.realm.Realm realm = NetworkUtils.getRealm();
        realm.beginTransaction();
        // The issue is changed inside a Realm transaction, since Realm objects are changed only
        // inside one.
        issue.setNumberOfArticles(0);
        realm.commitTransaction();

        AppLauncher.tap(AppLauncher.find(activity, "15 déc. 2026"));
        // Both conditions are needed: the price button shows the issue is offered for sale, and no
        // queued request for it means no download is still pending when the checks below run.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "Acheter 2,49 €") != null
                && activity.getKioskSession().findRequest(issue.getObjectId()) == null);
        assertNull(IssueLibrary.getInstance(activity).findIssueByMid("matin-1215"));
        assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(release(activity, "matin-1215")));
        // No other activity was started, so the issue was not opened either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadsWaitForAllowedNetworkAndSettings() throws Exception {
        AppActivity activity = start();
        AppClient client = activity.getKioskSession();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network with wifi-only set must make canDownload false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        client.getSettings().setWifiOnly(true);
        assertFalse(NetworkUtils.canDownload(client));

        IssueDownloadRequest request = new IssueDownloadRequest(client);
        request.setObjectId(release(activity, "matin-1214").getParentIssue().getObjectId());
        request.setSource(IssueSource.getDefault());
        // The request is enqueued directly, bypassing the UI; once the client has dropped it, the
        // status is still DOWNLOADABLE, so it was refused rather than run.
        client.enqueue(request);
        TestServer.idleMainUntil(() -> client.findRequest(request.getObjectId()) == null);
        assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(release(activity, "matin-1214")));

        // Offline mode blocks downloads on its own, and downloads are allowed again only when both
        // settings are off.
        client.getSettings().setWifiOnly(false);
        client.getSettings().setOfflineMode(true);
        assertFalse(NetworkUtils.canDownload(client));
        client.getSettings().setOfflineMode(false);
        assertTrue(NetworkUtils.canDownload(client));
    }

    @Test
    public void storageIsTheSharedVolumeFirstAndTheFilesDirWhenItIsNotMounted() {
        Context context = RuntimeEnvironment.getApplication();
        // The first external files dir is the shared volume that StorageUtils should prefer.
        File shared = context.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageState(shared, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageEmulated(shared, true);
        // A mounted, emulated shared volume is returned as is.
        assertEquals(shared, StorageUtils.getStorageDir(context, 0, false));

        ShadowEnvironment.setExternalStorageState(shared, Environment.MEDIA_UNMOUNTED);
        // Once unmounted, the files dir is returned whatever the last argument.
        assertEquals(context.getFilesDir(), StorageUtils.getStorageDir(context, 0, false));
        assertEquals(context.getFilesDir(), StorageUtils.getStorageDir(context, 0, true));
    }
    @Test
    @Config(application = KioskTestApp.class)
    public void theLatestIssueOfAFollowedTitleDownloadsAsTheCatalogSyncs() throws Exception {
        // This test runs under KioskTestApp through @Config, so it resets the options itself, and
        // the finally block clears the flag even if an assertion fails.
        KioskTestApp.reset();
        KioskTestApp.autoDownloadByTitle = true;
        try {
            AppActivity activity = start();
            AppClient client = activity.getKioskSession();
            // Following the title is the preference key formed from the title's mid.
            Preferences.writeBoolean(activity, "auto_download_title_t-hebdo", true);
            com.evdarix.mlks.auth.AccountUtils.login(activity, "claire.martin@example.org", "lecture2026");
            // Login completes asynchronously; the sync below must run with an authenticated member
            // whose owned issues count.
            TestServer.idleMainUntil(() -> com.evdarix.lib.mlkc.model.KCMember.getMainAuthenticatedMember() != null);

            // The sync must download only the latest issue of the followed title; the older owned
            // issue and issues of titles not followed stay DOWNLOADABLE.
            client.syncCatalog();
            TestServer.idleMainUntil(() -> KCIssueRelease.getStatus(release(activity, "hebdo-51")) == KCIssueRelease.Status.AVAILABLE);
            // the older issue, owned too, and the titles not followed stay as they were
            assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(release(activity, "hebdo-50")));
            assertEquals(KCIssueRelease.Status.DOWNLOADABLE, KCIssueRelease.getStatus(release(activity, "matin-1214")));
        } finally {
            KioskTestApp.autoDownloadByTitle = false;
        }
    }
}
