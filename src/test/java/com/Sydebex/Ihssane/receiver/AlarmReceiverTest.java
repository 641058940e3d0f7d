/*
 * Runs the app under Robolectric with the default zone fixed to Africa/Casablanca and checks how
 * AlarmReceiver schedules reminders. Rows 2 and 3 are expected to hold the sunrise and sunset
 * reminder times, and the next scheduled alarm must target the earliest reminder and carry that
 * row's id. Firing the alarm should post a notification shaped by the row's settings. Helpers edit
 * rows through the notification DAO, read the next alarm from the AlarmManager shadow and fire it
 * by sending its PendingIntent.
 */
package com.Sydebex.Ihssane.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.Sydebex.Ihssane.model.Setting;
import com.j256.ormlite.dao.Dao;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest extends AppRun {
    /**
     * Captured when the test object is built, before fixZone runs, so that restoreZone can put
     * back the zone that was in force before.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * A fixed zone makes the local sunrise and sunset times and the minute-of-day comparisons
     * independent of the machine's zone.
     */
    @Before
    public void fixZone() { TimeZone.setDefault(TimeZone.getTimeZone("Africa/Casablanca")); }

    @After
    public void restoreZone() { TimeZone.setDefault(zone); }

    @Test
    public void bootSetsSunRemindersAndAlarmThatShowsTheNotification() throws Exception {
        launch();
        // Rows 2 and 3 are set to 00:02 and 00:03 with no last update, so the later checks show
        // that the boot broadcast replaced these with sun times.
        setTime(2, 0);
        setTime(3, 0);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app(), AlarmReceiver.class));
        idle(10);
        // Index 0 is row 1's own time and indexes 1 and 2 are the expected sunrise and sunset, so
        // index i matches row i+1.
        Calendar[] times = {row(1).getNextNotificationTime(), sun(true, 0), sun(false, 0)};
        assertEquals(minuteOfDay(times[1]), stored(2));
        assertEquals(minuteOfDay(times[2]), stored(3));
        int next = 0;
        // Picks the earliest of the three times; on a tie the lower index is kept, because before
        // is strict.
        for (int i = 1; i < 3; i++) if (times[i].before(times[next])) next = i;
        ScheduledAlarm alarm = alarm();
        assertEquals(times[next].getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
        NotificationItem item = row(next + 1);
        assertEquals(next + 1, itemId(alarm));

        // Sending the alarm's PendingIntent should post a notification whose text names the
        // category of the row it was set for.
        Notification n = fire().getNotification(AlarmReceiver.NOTIFICATION_ID);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains(item.getCategory().getNameAbstract()));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        // Tapping the notification must open MainActivity with that row's category id.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals((int) item.getCategory().getId(), open.getIntExtra("categoryId", 0));
    }

    @Test
    public void firstStartSetsTheFoundCitysReminders() throws Exception {
        launch();
        assertEquals(minuteOfDay(sun(true, 0)), stored(2));
        assertEquals(minuteOfDay(sun(false, 0)), stored(3));
        assertNotNull(alarm());
    }

    @Test
    public void daylightSavingAddsAnHourAndNoCitySkipsSunReminders() throws Exception {
        launch();
        Setting s = setting();
        // With daylight saving on, the expected sunrise and sunset reminders move one hour later.
        s.setDaylightSavingTimeEnabled(true);
        saveSetting(s);
        AlarmReceiver.reScheduleNotificationsTime(app());
        idle(10);
        assertEquals(minuteOfDay(sun(true, 1)), stored(2));
        assertEquals(minuteOfDay(sun(false, 1)), stored(3));

        s.setCity(null);
        saveSetting(s);
        // Row 2 is set two minutes ahead, which would make it the next alarm; the alarm still
        // carries row 1, so without a city the sun reminders are left out.
        setTime(2, minuteOfDay(Calendar.getInstance()) + 2);
        AlarmReceiver.reScheduleNotificationsTime(app());
        idle(10);
        assertEquals(1, itemId(alarm()));
    }

    @Test
    public void firedReminderFollowsItsRow() throws Exception {
        startSplash();
        AlarmReceiver.reScheduleNotificationsTime(app());
        idle(10);
        String url = "content://media/7";
        // When a disabled row's alarm fires, no notification is posted.
        setRow1(false, true, true, null);
        assertTrue(fire().getAllNotifications().isEmpty());
        // Turning vibration off and giving a sound URL leaves defaults at 0 and uses the URL as
        // the sound.
        setRow1(true, false, true, url);
        Notification n = fire().getNotification(AlarmReceiver.NOTIFICATION_ID);
        assertEquals(0, n.defaults);
        assertEquals(url, String.valueOf(n.sound));
        // With sound off, the URL is ignored and no sound is set.
        setRow1(true, false, false, url);
        n = fire().getNotification(AlarmReceiver.NOTIFICATION_ID);
        assertEquals(0, n.defaults);
        assertNull(n.sound);
    }

    /** The next sunrise or sunset in Rabat, less 15 minutes, plus hours. */
    private static Calendar sun(boolean rise, int hours) {
        SunriseSunsetCalculator c = new SunriseSunsetCalculator(new Location(34.0209, -6.8416), TimeZone.getDefault());
        Calendar day = Calendar.getInstance(), time;
        // Starts from today and moves on a day at a time until the shifted time is not before now,
        // so a sunrise already past today yields tomorrow's.
        do {
            time = rise ? c.getOfficialSunriseCalendarForDate(day) : c.getOfficialSunsetCalendarForDate(day);
            // One shift covers both the hour offset and the 15-minute lead; for example, hours = 1
            // gives +45 minutes.
            time.add(Calendar.MINUTE, hours * 60 - 15);
            day.add(Calendar.DAY_OF_YEAR, 1);
        } while (time.before(Calendar.getInstance()));
        return time;
    }

    /**
     * Only the hour and minute count, so calendars on different days can give the same value; for
     * example, 05:30 gives 330.
     */
    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static Dao<NotificationItem, Integer> dao() { return DatabaseHelper.getHelper(app()).getNotificationDao(); }

    private static NotificationItem row(int id) throws Exception { return dao().queryForId(id); }

    /**
     * Splits a minute of day into an hour and a minute (125 gives 2:05) and clears lastUpdated
     * before saving.
     */
    private static void setTime(int id, int minuteOfDay) throws Exception {
        NotificationItem item = row(id);
        item.setHourOfDay(minuteOfDay / 60);
        item.setMinute(minuteOfDay % 60);
        item.setLastUpdated(null);
        dao().update(item);
    }

    private static void setRow1(boolean enabled, boolean vibration, boolean sound, String url) throws Exception {
        NotificationItem item = row(1);
        item.setEnabled(enabled);
        item.setVibrationEnabled(vibration);
        item.setSoundEnabled(sound);
        item.setSoundUrl(url);
        dao().update(item);
    }

    private static ScheduledAlarm alarm() {
        // Returns the next scheduled alarm without removing it, so alarm() and fire() both see the
        // same alarm.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private static int itemId(ScheduledAlarm alarm) {
        // The row id travels as an int extra on the alarm's intent; a value of 0 means the extra
        // is absent.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("ACTION_NEXT_NOTIFICATION_ITEM_ID", 0);
    }

    /** Fires the alarm; returns the notifications. */
    private static ShadowNotificationManager fire() throws Exception {
        alarm().operation.send();
        idle(10);
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
