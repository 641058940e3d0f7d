/*
 * Despite the name, shows a time picker for one notification. The notification id comes from the
 * "notificationId" argument, and the picker starts at that row's stored hour and minute. The
 * chosen time goes back to the target fragment through onActivityResult. The hour and minute are
 * sent as extras on the activity's own intent. The caller must set a target fragment and request
 * code before showing the dialog.
 */
package com.Sydebex.Ihssane.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String EXTRA_DATE_HOUR_OF_DAY = "EXTRA_DATE_HOUR_OF_DAY";
    public static final String EXTRA_DATE_MINUTE = "EXTRA_DATE_MINUTE";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dao<NotificationItem, Integer> notificationDao = DatabaseHelper.getHelper(getActivity()).getNotificationDao();
        // Bundle.getInt returns 0 when the key is absent.
        int notificationId = getArguments().getInt("notificationId");
        int hour;
        int minute;
        try {
            NotificationItem item = notificationDao.queryForId(notificationId);
            hour = item.getHourOfDay();
            minute = item.getMinute();
        } catch (SQLException e) {
            e.printStackTrace();
            final Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        // The false argument selects the 12-hour AM/PM view.
        return new TimePickerDialog(getActivity(), this, hour, minute, false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Reuses the activity's intent as the result carrier, so these extras stay on that intent
        // afterwards.
        Intent intent = getActivity().getIntent();
        intent.putExtra(DatePickerFragment.EXTRA_DATE_HOUR_OF_DAY, hourOfDay);
        intent.putExtra(DatePickerFragment.EXTRA_DATE_MINUTE, minute);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        // Hides the dialog instead of dismissing it, so the fragment stays attached to its
        // manager.
        getDialog().hide();
    }
}
