package com.Sydebex.Ihssane;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.activity.SplashActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.Sydebex.Ihssane.model.Setting;
import com.Sydebex.Ihssane.receiver.PlaceChangeReceiver;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does, for AppHost and the tests: the launcher's start of SplashActivity,
 * the user's and the device's answers on the first start, the main looper, and the reset of the
 * app's static state between tests (each test has a new application and files folder).
 */
public abstract class AppRun {

    /** A fix near Rabat, the first shipped city. */
    public static final double RABAT_LATITUDE = 34.02, RABAT_LONGITUDE = -6.84;

    @After
    public void resetStaticState() throws Exception {
        clearStatic(DatabaseHelper.class, "helper");
        ((java.util.concurrent.atomic.AtomicInteger) staticField(DatabaseHelper.class, "usageCounter").get(null)).set(0);
        clearStatic(PlaceChangeReceiver.class, "mGoogleApiClient");
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        staticField(type, name).set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run for about that many milliseconds of its clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Starts SplashActivity as the launcher does and runs its database task to its end. */
    public static SplashActivity startSplash() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        background.runAll();
        idle(10);
        return splash;
    }

    /** Feeds the device's location fix to the enabled GPS provider. */
    public static void feedFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Turns the GPS provider on or off: with NETWORK off by default, off leaves no provider on. */
    public static void gps(boolean on) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The alert dialog on screen, or null. */
    public static AlertDialog shownAlert() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Runs the splash until it starts another activity, confirming each alert with its positive button. */
    public static Intent runSplash(Activity splash, boolean confirm) throws Exception {
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            feedFix(RABAT_LATITUDE, RABAT_LONGITUDE);
            idle(100);
            if (confirm && shownAlert() != null) {
                shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Answers the location permission request that the activity started, as the system does. */
    public static void answer(Activity activity, int result) {
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtras(ask)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle(100);
    }

    /** Starts the activity that an intent names, to its resumed state. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(10);
        return activity;
    }

    /**
     * A user's first start: the location permission granted, a fix near Rabat, OK on the dialog
     * that names the city; returns the MainActivity that the splash opens.
     */
    public static MainActivity launch() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return start(MainActivity.class, runSplash(startSplash(), true));
    }

    /** Setting row 1 as stored now. */
    public static Setting setting() throws Exception {
        return DatabaseHelper.getHelper(app()).getSettingDao().queryForId(1);
    }

    /** The stored minute of the day of that reminder row. */
    public static int stored(int id) throws Exception {
        NotificationItem item = DatabaseHelper.getHelper(app()).getNotificationDao().queryForId(id);
        return item.getHourOfDay() * 60 + item.getMinute();
    }

    /** Stores a change of setting row 1. */
    public static void saveSetting(Setting setting) throws Exception {
        DatabaseHelper.getHelper(app()).getSettingDao().update(setting);
    }
}
