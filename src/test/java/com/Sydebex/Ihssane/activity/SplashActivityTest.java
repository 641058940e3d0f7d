/*
 * Robolectric tests of the splash screen. They cover the database copy and install record on a
 * first start, the delay before MainActivity, and the cancel of that start when the splash is
 * destroyed. They also cover a failed copy, and the location flow: a fix choosing the nearest
 * city, a denied permission, a timeout without a fix, and no enabled provider. The helpers read
 * the alert on screen and press its buttons, idling the looper after each press.
 */
package com.Sydebex.Ihssane.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.content.DialogInterface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppRun {

    @Test
    public void firstStartCopiesDatabaseMarksItAndOpensMainAfterTheDelay() throws Exception {
        Setting setting;
        SplashActivity splash = startSplash();
        setting = setting();
        assertTrue(setting.isDataInitialized());
        long installDate = setting.getInstallDate();
        assertTrue(installDate > 0);
        // The first run is expected to broadcast this action.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "hisnalmuslim.ACTION_APP_FIRST_RUN".equals(i.getAction())));

        // Recorded starts are cleared here, so the request from the first splash cannot satisfy
        // the checks below.
        shadowOf(splash).clearNextStartedActivities(); // the location permission request
        // A second start with automatic change off: no new install date, MainActivity after the delay.
        setting.setCityAutoChange(false);
        saveSetting(setting);
        SplashActivity again = startSplash();
        // Nothing has opened at 1000 ms and MainActivity has by 1600 ms, so the delay falls
        // between the two.
        idle(1000);
        assertNull(shadowOf(again).peekNextStartedActivity());
        idle(600);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals(installDate, setting().getInstallDate());
        // Left during the delay: MainActivity doesn't open.
        SplashActivity left = startSplash();
        new Instrumentation().callActivityOnDestroy(left);
        idle(2000);
        assertNull(shadowOf(left).peekNextStartedActivity());
    }

    @Test
    public void databaseThatCannotBeCopiedToastsAndFinishes() throws Exception {
        // A file where the database folder should be makes the copy fail.
        File dir = app().getDatabasePath("x").getParentFile();
        dir.getParentFile().mkdirs();
        // delete works only on an empty or absent folder. createNewFile then puts a plain file at
        // that path.
        dir.delete();
        dir.createNewFile();
        SplashActivity splash = startSplash();
        idle(2000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals("An error occurred, please try again later.", ShadowToast.getTextOfLatestToast());
    }

    private static final String[] LOC = {Manifest.permission.ACCESS_COARSE_LOCATION};

    private static void opensMain(Activity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static String message() {
        return ((TextView) shownAlert().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        shownAlert().getButton(button).performClick();
        idle(100);
    }

    @Test
    public void grantedFixSavesTheNearestCityAndNamesIt() throws Exception {
        shadowOf(app()).grantPermissions(LOC);
        SplashActivity splash = startSplash();
        idle(100);
        // These coordinates lie nearest city row 2, so the test expects that row stored and its
        // name quoted in the dialog.
        feedFix(33.6, -7.6);
        idle(100);
        assertEquals(2, setting().getCity().getId());
        assertTrue(message().contains("\" الدار البيضاء \""));
        press(BUTTON_POSITIVE);
        opensMain(splash);
    }

    @Test
    public void deniedExplainsThenGrantedWithoutFixOffersChooseACityOrLater() throws Exception {
        SplashActivity splash = startSplash();
        // The result codes follow PackageManager: -1 means denied and 0 means granted.
        answer(splash, -1); // denied
        assertFalse(setting().isCityAutoChange());
        assertEquals(app().getString(R.string.location_permission_denied_message), message());
        press(BUTTON_POSITIVE); // ask again
        answer(splash, 0); // granted
        assertTrue(setting().isCityAutoChange());
        // No fix is fed, so the wait times out between 9900 and 10200 ms after the grant, counting
        // the idle in answer(). The location-disabled dialog follows.
        idle(9800);
        assertNull(shownAlert());
        idle(300); // no fix before the timeout
        assertEquals(app().getString(R.string.location_disabled_message), message());
        // Deciding later is expected to open MainActivity with automatic city change off.
        press(BUTTON_NEUTRAL); // decide later
        opensMain(splash);
        assertFalse(setting().isCityAutoChange());
    }

    @Test
    public void noProviderOffersChooseACityAndDeniedCancelOpensMain() throws Exception {
        shadowOf(app()).grantPermissions(LOC);
        // With GPS off and the network provider off by default, no provider is on. The dialog
        // therefore appears at once, without waiting for a fix.
        gps(false);
        SplashActivity splash = startSplash();
        assertEquals(app().getString(R.string.location_disabled_message), message());
        press(BUTTON_NEUTRAL);
        opensMain(splash);

        Setting s = setting();
        s.setCityAutoChange(true);
        saveSetting(s);
        // A later start with automatic change on but the permission now refused asks again. Cancel
        // on the explanation must open MainActivity and turn automatic change off.
        shadowOf(app()).denyPermissions(LOC);
        splash = startSplash();
        answer(splash, -1);
        press(BUTTON_NEUTRAL); // cancel
        opensMain(splash);
        assertFalse(setting().isCityAutoChange());
    }
}
