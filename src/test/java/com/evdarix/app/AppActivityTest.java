package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarix.mlks.module.kiosk.KioskFragment;
import com.evdarix.mlks.module.library.LibraryPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts on the kiosk, under its toolbar, with the configuration's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsOnTheKioskWithTheConfiguredDrawer() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Kiosque", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof KioskFragment);

        DrawerLayout drawer = (DrawerLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = (ListView) drawer.getChildAt(1);
        // kiosk, library, separator, account, restore purchases, settings, about
        assertEquals(7, entries.getAdapter().getCount());
        assertEquals("Bibliothèque", ((TextView) entries.getAdapter().getView(1, null, entries)).getText().toString());
        entries.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(0));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof LibraryPagerFragment);
        assertEquals("Bibliothèque", String.valueOf(activity.getSupportActionBar().getTitle()));
    }
}
