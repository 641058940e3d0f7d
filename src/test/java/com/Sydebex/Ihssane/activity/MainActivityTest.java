/*
 * Robolectric tests of the main screen after a full first start, each beginning from launch().
 * They cover the drawer's four items and which one is checked, and the drawer indicator, which
 * goes off on inner screens. They also cover the back stack, a categoryId intent that opens texts
 * across recreations, and the ad slots.
 */
package com.Sydebex.Ihssane.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.fragment.AboutFragment;
import com.Sydebex.Ihssane.fragment.AdsFragment;
import com.Sydebex.Ihssane.fragment.CategoryFragment;
import com.Sydebex.Ihssane.fragment.SettingsFragment;
import com.Sydebex.Ihssane.fragment.ZekrFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {

    private MainActivity main;

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.wrapper);
    }

    private boolean indicator() {
        // The tests expect the toggle's indicator on for the top-level list and off whenever an
        // inner screen is shown.
        return main.getNavigationDrawerFragment().getmDrawerToggle().isDrawerIndicatorEnabled();
    }

    private void back() {
        main.onBackPressed();
        idle(100);
    }

    /** A tap on the first category: its texts open. */
    private void openTexts() {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(100);
        assertTrue(shown() instanceof ZekrFragment);
    }

    @Test
    public void drawerOpensEachScreenMarksItAndIndicatorIsOffInside() throws Exception {
        main = launch();
        ListView drawer = (ListView) main.getNavigationDrawerFragment().getView();
        assertEquals(4, drawer.getCount());
        assertEquals(0, drawer.getCheckedItemPosition());
        assertTrue(indicator());
        // A null view is enough here, since the drawer's listener uses only the position.
        drawer.performItemClick(null, 2, 2);
        idle(100);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(2, drawer.getCheckedItemPosition());
        assertFalse(indicator());
        back();
        assertTrue(shown() instanceof CategoryFragment);
        assertEquals(0, drawer.getCheckedItemPosition());
        assertTrue(indicator());
        drawer.performItemClick(null, 3, 3);
        idle(100);
        assertTrue(shown() instanceof AboutFragment);
        assertEquals(3, drawer.getCheckedItemPosition());
        // Choosing the list again from the drawer is expected to empty the back stack rather than
        // push another entry.
        drawer.performItemClick(null, 0, 0); // the list again, from the drawer
        idle(100);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        openTexts();
        assertFalse(indicator());
        back();
        assertTrue(shown() instanceof CategoryFragment);
        assertTrue(indicator());
        drawer.performItemClick(null, 1, 1); // bookmarked, then back to all
        idle(100);
        back();
        assertEquals(0, drawer.getCheckedItemPosition());
    }

    @Test
    public void textsOpenedFromAReminderStayOrStayClosedAcrossARotation() throws Exception {
        // The first launch prepares the database and city, so the activity built next starts like
        // a later run that is asked to open category row 1.
        launch().finish();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("categoryId", 1)).setup();
        idle(100);
        // recreate() destroys and rebuilds the activity as a rotation does. The texts must still
        // show, with their single back stack entry.
        main = c.recreate().get();
        idle(100);
        assertTrue(shown() instanceof ZekrFragment);
        assertFalse(indicator());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        back();
        // After back, a second recreation must not reopen the texts from the intent extra.
        main = c.recreate().get();
        idle(100);
        assertTrue(shown() instanceof CategoryFragment);
    }

    @Test
    public void bannerInItsSlotAndAtMostOneInterstitialPerActivity() throws Exception {
        main = launch();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ads) instanceof AdsFragment);
        openTexts();
        back();
        openTexts();
        // Four seconds of looper time let a delayed interstitial appear, which the test expects as
        // one toast reading Ad.
        idle(4000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        back();
        openTexts();
        idle(4000);
        // The count stays at one, because a later visit within the same activity must not show
        // another interstitial.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
