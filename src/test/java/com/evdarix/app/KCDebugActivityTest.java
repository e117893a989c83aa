/*
 * Checks that the debug database browser renders the synced titles table into its WebView and
 * re-sorts it when the page's JavaScript bridge asks. The test waits for five titles in Realm,
 * builds the activity, and picks menu entries by their label. It reads the rendered HTML from the
 * shadow WebView's last loadDataWithBaseURL call. It then sends a sort request through the
 * registered bridge object from a separate thread and idles the main looper so the re-render has
 * landed before the HTML is read again.
 */
package com.evdarix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.webkit.WebView;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.debug.ui.KCDebugActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The database browser on the catalog the app synced from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KCDebugActivityTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    @Test
    public void theTitlesTableShowsTheSyncedTitlesAndSortsByName() throws Exception {
        // The browser reads what is stored when it builds its screens, so the sync must have
        // stored all five titles before setup.
        TestServer.idleMainUntil(() -> NetworkUtils.getRealm().where(KCTitle.class).findAll().size() == 5);
        KCDebugActivity activity = Robolectric.buildActivity(KCDebugActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(com.evdarix.lib.mlkc.R.id.nav_view);
        WebView table = activity.findViewById(com.evdarix.lib.mlkc.R.id.webview_kcdebug);
        // the versions (whose user info has no one-argument reader) render, then the titles
        for (String name : new String[]{"Version", "Title"}) {
            // Items are matched by title text rather than position, and the outer loop fixes the
            // order, so the titles table is the last thing loaded into the WebView.
            for (int i = 0; i < navigation.getMenu().size(); i++) {
                MenuItem item = navigation.getMenu().getItem(i);
                if (name.equals(item.getTitle().toString())) {
                    activity.onNavigationItemSelected(item);
                }
            }
        }
        String html = shadowOf(table).getLastLoadDataWithBaseURL().data;
        // Both names must appear, with the first one earlier in the page, which shows the default
        // ascending order before any sort request.
        assertTrue(html.contains("Le Matin Express") && html.indexOf("Le Matin Express") < html.indexOf("Stade Magazine"));

        // The bridge is fetched by its registered name and its trigger method is looked up by
        // reflection; setAccessible lets invoke reach it whatever the access of the bridge's
        // class.
        Object bridge = shadowOf(table).getJavascriptInterface("ml_web_bridge");
        Method trigger = bridge.getClass().getMethod("trigger", String.class, String.class);
        trigger.setAccessible(true);
        // JavaScript interface methods are called off the main thread on Android, so the call runs
        // on its own thread and is joined; any render it posts to the main looper runs only at the
        // idle below.
        Thread javascript = new Thread(() -> {
            try {
                trigger.invoke(bridge, "sort", "{name:'name'}");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        javascript.start();
        javascript.join();
        shadowOf(Looper.getMainLooper()).idle();
        html = shadowOf(table).getLastLoadDataWithBaseURL().data;
        // a column chosen first sorts descending
        assertTrue(html.indexOf("Stade Magazine") < html.indexOf("Le Matin Express"));
    }
}
