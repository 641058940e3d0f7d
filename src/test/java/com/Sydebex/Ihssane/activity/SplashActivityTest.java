package com.Sydebex.Ihssane.activity;

import android.content.Intent;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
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
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "hisnalmuslim.ACTION_APP_FIRST_RUN".equals(i.getAction())));

        shadowOf(splash).clearNextStartedActivities(); // the location permission request
        // A second start with automatic change off: no new install date, MainActivity after the delay.
        setting.setCityAutoChange(false);
        saveSetting(setting);
        SplashActivity again = startSplash();
        idle(1000);
        assertNull(shadowOf(again).peekNextStartedActivity());
        idle(600);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals(installDate, setting().getInstallDate());
    }

    @Test
    public void databaseThatCannotBeCopiedToastsAndFinishes() throws Exception {
        // A file where the database folder should be makes the copy fail.
        File dir = app().getDatabasePath("x").getParentFile();
        dir.getParentFile().mkdirs();
        dir.delete();
        dir.createNewFile();
        SplashActivity splash = startSplash();
        idle(2000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals("An error occurred, please try again later.", ShadowToast.getTextOfLatestToast());
    }
}
