/*
 * Builds AppActivity without the backend rule and checks that, after letting it run, the first
 * fragment is the kiosk and its title is the only text on screen.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.mlks.module.kiosk.KioskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** With the backend out of reach (the default root of the tests), the app stays up on its empty kiosk. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void staysUpOnAnEmptyKioskWhenTheBackendIsUnreachable() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The condition depends only on real time, so the wait lasts about two seconds whatever
        // the app does meanwhile.
        long until = System.currentTimeMillis() + 2000;
        TestServer.idleMainUntil(() -> System.currentTimeMillis() > until);

        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof KioskFragment);
        assertEquals(java.util.Collections.singletonList("Kiosque"), AppLauncher.texts(activity));
    }
}
