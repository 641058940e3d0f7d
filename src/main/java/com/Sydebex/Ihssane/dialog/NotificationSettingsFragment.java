/*
 * Shows a dialog for editing one stored notification record. onAttach loads the record by the
 * "notificationId" argument, onCreateView binds the views, and populateView fills them from that
 * shared NotificationItem field. Each user change (switch toggles, spinner choice, picked
 * ringtone, time returned by the picker dialog) changes that same object and then calls
 * updateNotification to persist it. Ringtone and time results arrive in onActivityResult, told
 * apart by the request codes PICK_FILE_RESULT_CODE and NOTIFICATION_NOTIFICATION_TIME.
 */
package com.Sydebex.Ihssane.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.Sydebex.Ihssane.receiver.AlarmReceiver;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;

public class NotificationSettingsFragment extends DialogFragment implements
		OnClickListener, OnCheckedChangeListener {

	/**
	 * Request code sent with the ringtone picker intent and matched in onActivityResult; it must
	 * stay different from NOTIFICATION_NOTIFICATION_TIME.
	 */
	private static final int PICK_FILE_RESULT_CODE = 0;
	private SwitchCompat notificationEnabled , soundEnabled, vibrationEnabled;
	private Spinner pretimeSpinner;
	private Button notificationTimeButton, changeRingtone;
	private TextView notificationTime;
	/**
	 * The record being edited, loaded in onAttach and read or changed by every listener; it stays
	 * null if the query throws.
	 */
	private NotificationItem notification;
	private View notificationTimeRow, notificationPretimeRow, closeButton;
	private DatabaseHelper helper;
	private Dao<NotificationItem, Integer> notificationDao;
	/**
	 * Request code handed to the time picker through setTargetFragment and dispatched on in
	 * onActivityResult.
	 */
	public final static int NOTIFICATION_NOTIFICATION_TIME = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Expects an int argument under "notificationId"; Bundle.getInt returns 0 when the key is
		// absent.
		int notificationId = getArguments().getInt("notificationId");
		helper = DatabaseHelper.getHelper(getActivity());
		notificationDao = helper.getNotificationDao();
		try {
			notification = notificationDao.queryForId(notificationId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_notification_settings,
				container, false);

		// Window features must be requested before the dialog's content is set, which is why this
		// happens here rather than after the view is shown; the transparent background leaves only
		// the inflated layout visible.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		notificationEnabled = (SwitchCompat) view.findViewById(R.id.notificationEnabled);
		soundEnabled = (SwitchCompat) view.findViewById(R.id.soundEnabled);
		vibrationEnabled = (SwitchCompat) view.findViewById(R.id.vibrationEnabled);
		pretimeSpinner = (Spinner) view.findViewById(R.id.notification_pretime);
		notificationTime = (TextView) view.findViewById(R.id.settings_button_sleep_time_saved);
		notificationTimeButton = (Button) view.findViewById(R.id.notification_time_button);
		changeRingtone = (Button) view.findViewById(R.id.notification_ringtone_button);
		notificationTimeRow = view.findViewById(R.id.notification_time_row);
		notificationPretimeRow = view.findViewById(R.id.notification_pretime_row);
		closeButton = view.findViewById(R.id.fragement_close);
		
		// populateView reads both the loaded notification and the views looked up above, so it
		// must come after onAttach and after these findViewById calls.
		populateView();

		return view;
	}

	/**
	 * Re-reads the stored row to compare with the edited in-memory object, so the comparison has
	 * to happen before the update is written, when the two still differ. A change in next
	 * notification time or pre-minutes triggers rescheduling. Returns true only when update
	 * reports at least one changed row, and false after an SQLException.
	 */
	private boolean updateNotification(NotificationItem notification) {

		boolean notificationUpdated = false;
		NotificationItem oldNotification = null;
		try {
			oldNotification = notificationDao.queryForId(notification.getId());
			if (!notification.getNextNotificationTime().equals(
					oldNotification.getNextNotificationTime())
					|| notification.getPreMinutes() != oldNotification
							.getPreMinutes()) {
				AlarmReceiver.reScheduleNotificationsTime(getActivity());
			}

			// Stamped on every save, even when no field actually changed.
			notification.setLastUpdated(Calendar.getInstance());
			if (notificationDao.update(notification) > 0) {
				notificationUpdated = true;
			} else {
				notificationUpdated = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return notificationUpdated;
	}

	private void pickFile() {
		// When no sound URL is stored, null is passed as the existing URI, so the picker opens
		// with no current selection.
		Uri currentRingtone = notification.getSoundUrl() == null ? null
				: Uri.parse(notification.getSoundUrl());
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				currentRingtone);
		// Hides the picker's default-ringtone entry.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		startActivityForResult(intent, PICK_FILE_RESULT_CODE);
	}

	private void populateView() {

		closeButton.setOnClickListener(this);
		// A positive pre-minutes value shows the pre-time spinner row and hides the fixed-time
		// row; zero or less does the reverse, so exactly one of the two rows is visible.
		if (notification.getPreMinutes() > 0) {
			notificationTimeRow.setVisibility(View.GONE);
		} else {
			notificationPretimeRow.setVisibility(View.GONE);
		}
		// Listeners are attached only after setChecked, so filling in the initial state does not
		// fire onCheckedChanged and cause a save.
		notificationEnabled.setChecked(notification.getEnabled());
		notificationEnabled.setOnCheckedChangeListener(this);

		// Dependent controls start disabled while the notification itself is off; onCheckedChanged
		// keeps them in step afterwards.
		soundEnabled.setEnabled(notification.getEnabled());
		soundEnabled.setChecked(notification.getSoundEnabled());
		soundEnabled.setOnCheckedChangeListener(this);

		vibrationEnabled.setEnabled(notification.getEnabled());
		vibrationEnabled.setChecked(notification.getVibrationEnabled());
		vibrationEnabled.setOnCheckedChangeListener(this);
		
		notificationTime.setText(formatAmPmTime(
				notification.getHourOfDay(), notification.getMinute()));
		changeRingtone.setEnabled(notification.getEnabled());
		changeRingtone.setOnClickListener(this);
		
		notificationTimeButton.setEnabled(notification.getEnabled());
		notificationTimeButton.setOnClickListener(this);
		
		int[] preTimeArray = getResources().getIntArray(
				R.array.settings_notification_pretime);

		NotificationPreTimeSpinnerAdapter arrayAdapter = new NotificationPreTimeSpinnerAdapter(
				getActivity(), preTimeArray, R.layout.spinner_dropdown_item);
		arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// Index of the stored minutes in the resource array, or 0 when the value is not in it.
		int selectedPosition = arrayAdapter.getItemPositionByNumber(notification
				.getPreMinutes());

		pretimeSpinner.setAdapter(arrayAdapter);
		pretimeSpinner.setSelection(selectedPosition);
		pretimeSpinner.setEnabled(notification.getEnabled());
		pretimeSpinner
				.setOnItemSelectedListener(new OnSpinnerItemSelected(
						pretimeSpinner));
	}

	/**
	 * Turns the chosen spinner item into the pre-minutes value and saves it right away.
	 */
	private class OnSpinnerItemSelected implements OnItemSelectedListener {

		private Spinner spinner;

		public OnSpinnerItemSelected(Spinner spinner) {
			this.spinner = spinner;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The adapter's items are Integers, so toString gives only the number, for example
			// "15".
			String spinnerChoice = spinner.getItemAtPosition(position)
					.toString();
			notification.setPreMinutes(excludeMinutes(spinnerChoice));
			updateNotification(notification);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		/**
		 * Parses the text before the first space: "15" gives 15, and "15 min" also gives 15.
		 * Non-numeric text throws NumberFormatException.
		 */
		private int excludeMinutes(String string) {
			return Integer.parseInt(string.split(" ")[0]);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICK_FILE_RESULT_CODE:
			// A missing result intent or a missing picked URI leaves the stored sound unchanged.
			if (data != null) {
				Uri ringtone = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringtone != null) {
					String ringTonePath = ringtone.toString();
					notification.setSoundUrl(ringTonePath);

					updateNotification(notification);
				}
			}
			break;
		case NOTIFICATION_NOTIFICATION_TIME:
			// Hour and minute default to 0 when the extras are missing, which is read as midnight.
			int hourOfDay = data.getIntExtra(DatePickerFragment.EXTRA_DATE_HOUR_OF_DAY, 0);
			int minute = data.getIntExtra(DatePickerFragment.EXTRA_DATE_MINUTE, 0);
			notification.setHourOfDay(hourOfDay);
			notification.setMinute(minute);
			updateNotification(notification);
			// The label is rebuilt from the values just saved.
			notificationTime.setText(formatAmPmTime(
					notification.getHourOfDay(), notification.getMinute()));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The master switch enables or disables every dependent control, while the sound switch
		// only affects the ringtone button. All branches then fall through to a single save.
		switch (buttonView.getId()) {
		case R.id.notificationEnabled:
			notification.setEnabled(isChecked);
			soundEnabled.setEnabled(isChecked);
			vibrationEnabled.setEnabled(isChecked);
			pretimeSpinner.setEnabled(isChecked);
			changeRingtone.setEnabled(isChecked);
			notificationTimeButton.setEnabled(isChecked);
			break;
		case R.id.soundEnabled:
			notification.setSoundEnabled(isChecked);
			changeRingtone.setEnabled(isChecked);
			break;
		case R.id.vibrationEnabled:
			notification.setVibrationEnabled(isChecked);
			break;
		}
		updateNotification(notification);
	}

	/**
	 * Converts a 24-hour time to zero-padded 12-hour text: 0:05 becomes "12:05" with the am
	 * string, 12:30 becomes "12:30" with the pm string, 13:07 becomes "01:07" with the pm string,
	 * and 9:45 becomes "09:45" with the am string.
	 */
	private String formatAmPmTime(int hour, int minute) {
		boolean pm = false;
		if (hour == 0) {
			hour += 12;
		} else if (hour == 12) {
			pm = true;
		} else if (hour > 12) {
			hour -= 12;
			pm = true;
		}

		String hourString, minuteString;
		if (hour < 10) {
			hourString = "0" + hour;
		} else {
			hourString = String.valueOf(hour);
		}
		if (minute < 10) {
			minuteString = "0" + minute;
		} else {
			minuteString = String.valueOf(minute);
		}

		return hourString + ":" + minuteString + " "
				+ ((pm) ? getString(R.string.pm) : getString((R.string.am)));
	}

	/**
	 * Adapter over a raw int array. getCount and getItem are overridden to read mDataArray, so the
	 * list held by ArrayAdapter itself stays empty. Each value is shown followed by a minute
	 * label.
	 */
	private class NotificationPreTimeSpinnerAdapter extends ArrayAdapter {

		private int mResource;
		private Context mContext;
		private int[] mDataArray;

		public NotificationPreTimeSpinnerAdapter(Context context,
				int[] dataArray, int textViewResourceId) {
			// No objects are given to the superclass; all data comes from mDataArray through the
			// overridden accessors.
			super(context, textViewResourceId);
			this.mResource = textViewResourceId;
			this.mContext = context;
			this.mDataArray = dataArray;
		}

		@Override
		public int getCount() {
			return mDataArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mDataArray[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates the resource otherwise.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(mResource, null);
			}

			TextView item = (TextView) convertView
					.findViewById(android.R.id.text1);
			// getItem returns an Integer, so the string round trip yields the same int.
			item.setText(formatPreTimeForSpinner(Integer
					.parseInt(getItem(position).toString())));
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			// The superclass builds the row from the drop-down resource, and its text1 is then
			// overwritten with the labelled value.
			View row = super.getDropDownView(position, convertView, parent);
			TextView item = (TextView) row.findViewById(android.R.id.text1);
			item.setText(formatPreTimeForSpinner(Integer
					.parseInt(getItem(position).toString())));

			return row;
		}

		/**
		 * Linear search that returns the first match, or 0 when nothing matches. With an array of
		 * {5, 10, 15}, 10 gives 1 and 7 gives 0, so an unknown stored value shows the first entry.
		 */
		public int getItemPositionByNumber(int number) {
			for (int i = 0; i < getCount(); i++) {
				if (number == ((Integer) getItem(i)).intValue()) {
					return i;
				}
			}
			return 0;
		}

		/**
		 * For example, 15 becomes "15 " followed by the minute label string.
		 */
		private String formatPreTimeForSpinner(int pretimeNumber) {
			String pretimeString = pretimeNumber + " "
					+ getActivity().getString(R.string.settings_pretime_minute);
			return pretimeString;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fragement_close:
			dismiss();
			break;
		case R.id.notification_time_button:
			showDatePicker();
			break;
		case R.id.notification_ringtone_button:
			pickFile();
			break;
		}
		
	}
	
	private void showDatePicker() {
		DialogFragment newFragment = new DatePickerFragment();
		// Sets this fragment as the target with NOTIFICATION_NOTIFICATION_TIME, so the picker's
		// result can come back to onActivityResult under that code.
		newFragment.setTargetFragment(this, NOTIFICATION_NOTIFICATION_TIME);
		Bundle bundle = new Bundle();
		// The picker receives the same record id that this dialog was opened with.
		bundle.putInt("notificationId", notification.getId());
		newFragment.setArguments(bundle);
		newFragment.show(getActivity().getSupportFragmentManager(),
				"DatePickerFragment");
	}
}
