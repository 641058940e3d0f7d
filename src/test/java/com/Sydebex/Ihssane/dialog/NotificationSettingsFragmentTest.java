/*
 * Opens a category from the main list and then its reminder settings dialog from the toolbar menu.
 * It checks that each control writes straight to the notification row, and that timing changes
 * broadcast the schedule action. The fields a and v hold the activity and the dialog view between
 * helpers, so settings must run before any lookup on v. open launches the activity only on first
 * use, which lets one test open several rows.
 */
package com.Sydebex.Ihssane.dialog;

import android.app.*;
import android.content.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.Sydebex.Ihssane.*;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest extends AppRun {

    /**
     * Launched once by open and reused for later rows in the same test.
     */
    MainActivity a;
    /**
     * Root view of the reminder dialog, set by settings.
     */
    View v;

    Menu open(int row) throws Exception {
        if (a == null) a = launch();
        ((ListView) a.findViewById(android.R.id.list)).performItemClick(null, row, 0);
        idle(100);
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
    }

    /** Opens the reminder settings from the zekr menu of that row's category. */
    void settings(int row) throws Exception {
        Menu menu = open(row);
        // The action is visible only for categories that have a reminder; the sleep test checks
        // that row 3 has none.
        assertTrue(menu.findItem(R.id.action_notification).isVisible());
        menu.performIdentifierAction(R.id.action_notification, 0);
        idle(100);
        v = dialog("NotificationSettingsFragment").getView();
        // Clears what opening sent, so rescheduled reports only broadcasts caused by the test's
        // own changes.
        shadowOf(app()).clearBroadcastIntents();
    }

    DialogFragment dialog(String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static NotificationItem row(int id) throws Exception {
        return DatabaseHelper.getHelper(app()).getNotificationDao().queryForId(id);
    }

    static boolean rescheduled() {
        // True if any broadcast since the last clear carries exactly this action.
        return shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "hisnalmuslim.ACTION_SCHEDULE_ALARMS".equals(i.getAction()));
    }

    @Test
    public void morningReminderFromTheMenuSavesMinutesBeforeRingtoneAndSwitches() throws Exception {
        settings(0);
        // Row 0's reminder is notification 2, a minutes-before reminder starting at 15, so it
        // shows the minutes-before row and hides the time row.
        assertTrue(v.findViewById(R.id.notification_pretime_row).isShown());
        assertFalse(v.findViewById(R.id.notification_time_row).isShown());
        Spinner minutes = v.findViewById(R.id.notification_pretime);
        assertEquals(15, minutes.getSelectedItem());
        // Position 4 is 30 minutes; the save happens in the selection listener, which runs when
        // the looper idles.
        minutes.setSelection(4);
        idle(100);
        assertEquals(30, row(2).getPreMinutes());
        assertTrue(rescheduled());

        v.findViewById(R.id.notification_ringtone_button).performClick();
        // The button starts the system ringtone picker for a result; receiveResult hands back a
        // URI the way the picker would.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://r/7")));
        assertEquals("content://r/7", row(2).getSoundUrl());

        // All three switches start on, so one click each turns them off.
        for (int id : new int[] {R.id.soundEnabled, R.id.vibrationEnabled, R.id.notificationEnabled}) {
            v.findViewById(id).performClick();
        }
        NotificationItem n = row(2);
        assertFalse(n.getSoundEnabled() || n.getVibrationEnabled() || n.getEnabled());
        // With the reminder off, the minutes spinner and the sound switch are disabled as well.
        assertFalse(minutes.isEnabled() || v.findViewById(R.id.soundEnabled).isEnabled());
    }

    @Test
    public void sleepReminderPicksATimeThatIsSavedShownAsAmPmAndReschedules() throws Exception {
        // Row 3 has no reminder, so its menu hides the action. Back returns to the list before row
        // 2 is opened.
        assertFalse(open(3).findItem(R.id.action_notification).isVisible());
        a.onBackPressed();
        idle(100);
        settings(2);
        assertTrue(v.findViewById(R.id.notification_time_row).isShown());
        assertFalse(v.findViewById(R.id.notification_pretime_row).isShown());
        TextView time = v.findViewById(R.id.settings_button_sleep_time_saved);
        // The stored 22:00 is shown in 12-hour form.
        assertEquals("10:00 م", time.getText().toString());
        // Index 0 holds the starting time and indexes 1 to 3 the picks. Each loop checks that the
        // picker opens at the previous hour: 22, then 0, then 12.
        int[] h = {22, 0, 12, 13}, m = {0, 5, 30, 7};
        // The shown times follow the 12-hour rule: both 00:05 and 12:30 show hour 12, 13:07 shows
        // 01, and hours and minutes keep two digits. Index 0 is never read.
        String[] shown = {"", "12:05 ص", "12:30 م", "01:07 م"};
        for (int i = 1; i < 4; i++) {
            shadowOf(app()).clearBroadcastIntents();
            v.findViewById(R.id.notification_time_button).performClick();
            idle(100);
            // The time picker is registered under the tag "DatePickerFragment".
            TimePickerDialog picker = (TimePickerDialog) dialog("DatePickerFragment").getDialog();
            assertEquals(h[i - 1], shadowOf(picker).getHourOfDay());
            picker.updateTime(h[i], m[i]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            NotificationItem n = row(1);
            // Hour and minute match the pick and minutes-before stays 0. The string compares
            // unpadded numbers, e.g. "0:5 0" for 00:05.
            assertEquals(h[i] + ":" + m[i] + " 0", n.getHourOfDay() + ":" + n.getMinute() + " " + n.getPreMinutes());
            assertEquals(shown[i], time.getText().toString());
            assertTrue(rescheduled());
        }
    }
}
