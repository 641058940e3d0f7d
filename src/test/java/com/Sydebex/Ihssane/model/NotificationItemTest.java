/*
 * Checks that a reminder's next time falls later today while its hour is still ahead, and tomorrow
 * once that hour has passed.
 */
package com.Sydebex.Ihssane.model;

import com.Sydebex.Ihssane.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationItemTest extends AppRun {

    @Test
    public void nextTimeIsTodayBeforeTheHourAndTomorrowAfterIt() {
        assertNext(60, 0);
        // An hour ago has already passed, so the expected time is one day on.
        assertNext(-60, 1);
    }

    private static void assertNext(int minutes, int days) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        NotificationItem item = new NotificationItem();
        item.setHourOfDay(at.get(Calendar.HOUR_OF_DAY));
        item.setMinute(at.get(Calendar.MINUTE));
        at.add(Calendar.DAY_OF_YEAR, days);
        // Dividing by 60000 compares whole minutes, so the seconds and milliseconds of the two
        // calendars don't matter.
        assertEquals(at.getTimeInMillis() / 60000, item.getNextNotificationTime().getTimeInMillis() / 60000);
    }
}
