/*
 * Checks how the app deals with push and analytics: registering the device token after startup,
 * turning incoming push messages into a notification and a dialog, and the analytics events logged
 * while downloading and reading an issue. Registration is driven by hand: the test advances the
 * main looper's clock, takes the service intent the activity started, and runs the service's
 * handler on a separate thread while the main looper is polled. The static tracked helper joins
 * everything logged under the analytics tag, so tests here and in PurchaseTest can search it with
 * contains.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evdarix.lib.mlkc.TestServer;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.stream.Collectors;

/** Push registration, push messages and analytics, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class PushTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    @Test
    public void tenSecondsAfterStartTheDeviceRegistersItsToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Advances the paused main looper ten seconds so the registration work scheduled after
        // startup runs and starts its service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // getNextStartedService would return null if nothing had been started, and the component
        // lookup below would then throw.
        Intent registration = shadowOf(activity).getNextStartedService();
        assertEquals(AppRegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        AppRegistrationIntentService service = Robolectric.buildIntentService(AppRegistrationIntentService.class, registration).create().get();
        // onHandleIntent runs off the main thread, as it would inside an IntentService, while
        // idleMainUntil keeps the main looper processing anything it posts there.
        new Thread(() -> service.onHandleIntent(registration)).start();
        // Registration counts as done once the default preferences record the token as sent.
        TestServer.idleMainUntil(() -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));
        // At least one key starting with "topics|" in the Google Play services GCM preferences
        // shows that a topic subscription was stored.
        assertTrue(context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE).getAll().keySet().stream()
                .anyMatch(key -> key.startsWith("topics|")));
    }

    @Test
    public void aMessageIsNotifiedAndItsTapShowsTheLastText() throws Exception {
        AppGcmListenerService service = Robolectric.buildService(AppGcmListenerService.class).create().get();
        // Two messages are delivered in turn; the first notification in the list then carries the
        // second message's text.
        for (String text : new String[]{"Le numéro du jour est arrivé", "Édition spéciale ce soir"}) {
            Intent message = new Intent().putExtra("from", "kiosque").putExtra("message", text);
            // The service is driven directly through onStartCommand rather than by the system.
            service.onStartCommand(message, 0, 1);
        }
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Édition spéciale ce soir", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Kiosque", notification.extras.getString(Notification.EXTRA_TITLE));

        // The tap is replayed by taking the intent saved in the PendingIntent and starting
        // AppActivity with it.
        PendingIntent tap = notification.contentIntent;
        Intent opened = shadowOf(tap).getSavedIntent();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Édition spéciale ce soir", shadowOf(shown).getMessage().toString());
        // closed, then recreated as after a rotation: the message is not shown again
        shown.dismiss();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Still the same, dismissed dialog: recreating the activity with the same intent built no
        // new dialog.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadingAndReadingGoToAnalytics() throws Exception {
        // Reuses LibraryTest's startup and free-issue download helpers.
        AppActivity activity = LibraryTest.start();
        LibraryTest.downloadFreeIssue(activity);
        assertTrue(tracked().contains("trackEvent download"));
        // The download also logs date_last_download besides the download event.
        assertTrue(tracked().contains("date_last_download"));
        AppLauncher.tap(AppLauncher.find(activity, "14 déc. 2026"));
        TestServer.idleMainUntil(() -> tracked().contains("trackEvent read"));
        // Closes the reader opened by the tap so it is not left as the current reader for later
        // tests, as the @After hook in ReaderAppTest does.
        if (com.evdarix.lib.pdfreader.PdfReader.getCurrentReader() != null) {
            com.evdarix.lib.pdfreader.PdfReader.getCurrentReader().close();
        }
    }

    /** What the app sent to WonderPush in this test. */
    static String tracked() {
        // Messages are joined in logging order with newlines; callers only test for substrings, so
        // order and repeats don't matter.
        return ShadowLog.getLogsForTag("WonderPush").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }
}
