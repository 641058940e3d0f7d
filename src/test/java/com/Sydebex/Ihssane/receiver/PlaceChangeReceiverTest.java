package com.Sydebex.Ihssane.receiver;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.activity.SplashActivity;
import com.Sydebex.Ihssane.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceChangeReceiverTest extends AppRun {

    private int fixes;

    /** Feeds a fix, a minute after the last, and returns the saved city id and the reschedule broadcasts sent. */
    private String fix(double lat, double lng) throws Exception {
        shadowOf(app()).clearBroadcastIntents();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setElapsedRealtimeNanos(++fixes * 61_000_000_000L);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(100);
        return setting().getCity().getId() + " " + shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "hisnalmuslim.ACTION_SCHEDULE_ALARMS".equals(i.getAction())).count();
    }

    private void auto(boolean on, String action) throws Exception {
        Setting s = setting();
        s.setCityAutoChange(on);
        saveSetting(s);
        if (action != null) app().sendBroadcast(new Intent(action));
        idle(100);
    }

    @Test
    public void firstRunListensSavesNewCitiesAndStopsWhenAutoChangeIsOff() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        startSplash(); // sends the first-run broadcast
        idle(10100); // the splash gives up its own detection; the receiver keeps listening
        assertEquals("2 1", fix(33.6, -7.6)); // Casablanca saved, reminders rescheduled
        assertEquals("2 0", fix(33.5, -7.5)); // same city: nothing
        auto(false, Intent.ACTION_BOOT_COMPLETED); // disconnects
        auto(true, null);
        assertEquals("2 0", fix(30, 31.2)); // no update reaches it
        auto(true, "hisnalmuslim.ACTION_APP_FIRST_RUN"); // listens again
        assertEquals("5 1", fix(30, 31.2));
    }

    @Test
    public void permissionGrantedInTheSplashAfterTheFirstRunResetsTheListener() throws Exception {
        SplashActivity splash = startSplash(); // the first-run broadcast comes before the permission
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(splash, 0);
        runSplash(splash, true); // Rabat
        new Instrumentation().callActivityOnDestroy(splash); // the splash stops its own detection
        assertEquals("5 1", fix(30, 31.2));
    }
}
