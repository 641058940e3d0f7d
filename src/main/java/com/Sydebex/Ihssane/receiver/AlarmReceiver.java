package com.Sydebex.Ihssane.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.City;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.Sydebex.Ihssane.model.Setting;
import com.j256.ormlite.dao.Dao;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Broadcast receiver to receive system boot, notification alarms broadcast.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private Dao<NotificationItem, Integer> notificationDao;
    private Dao<Setting, Integer> settingDao;
    private Setting setting;
    private Context mContext;

    public static final int NOTIFICATION_REQUEST_CODE = 509026;
    public static final int NOTIFICATION_ID = 647936;

    private static final String ACTION_NEXT_NOTIFICATION_ITEM_ID
            = "ACTION_NEXT_NOTIFICATION_ITEM_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        settingDao = DatabaseHelper.getHelper(mContext).getSettingDao();
        notificationDao = DatabaseHelper.getHelper(mContext).getNotificationDao();
        setting = getSetting();
        boolean forceUpdate = false;

        if(!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if("hisnalmuslim.ACTION_SCHEDULE_ALARMS".equals(intent.getAction())) {
                forceUpdate = true;
            } else {
                int nextNotificationId = intent.getExtras().getInt(ACTION_NEXT_NOTIFICATION_ITEM_ID);
                NotificationItem notification = getNotificationItem(nextNotificationId);

                // only show the notification if the item is enabled
                if (notification.getEnabled()) {
                    showNotification(notification);
                }
            }
        }

        scheduleNextNotification(forceUpdate);
    }

    /**
     * re-schedule the notification times all over again
     * @param c the used context
     */
    public static void reScheduleNotificationsTime(final Context c) {
        Intent intent = new Intent(c, AlarmReceiver.class);
        intent.setAction("hisnalmuslim.ACTION_SCHEDULE_ALARMS");
        c.sendBroadcast(intent);
    }

    /**
     * sets up and shows the notification to the user
     * @param notification notification to show
     */
    private void showNotification(NotificationItem notification) {
        String title = mContext.getString(R.string.app_name);
        String body  = mContext.getString(R.string.morning_night_notification_body) + " "
                + notification.getCategory().getNameAbstract();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);

        // Creates an intent to show the user when he clicks the notification
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.putExtra("categoryId", notification.getCategory().getId());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext, MainActivity.REQUEST_CODE_OPEN_AZKAR_FROM_NOTIFICATION, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationOptions = 0;
        if (notification.getVibrationEnabled()) {
            notificationOptions = notificationOptions | Notification.DEFAULT_VIBRATE;
        }

        if (notification.getSoundEnabled()) {
            if (notification.getSoundUrl() != null) {
                mBuilder.setSound(Uri.parse(notification.getSoundUrl()));
            } else {
                notificationOptions = notificationOptions | Notification.DEFAULT_SOUND;
            }
        }

        mBuilder.setDefaults(notificationOptions);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * schedules the next notification alarm to fire in its right time
     */
    private void scheduleNextNotification(boolean forceUpdate) {

        if (setting.getCity() != null) updateNextMorningAndNightNotificationTime(forceUpdate);
        NotificationItem notification = getNextNotification();

        Calendar time = notification.getNextNotificationTime();
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra(ACTION_NEXT_NOTIFICATION_ITEM_ID, notification.getId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
    }

    /**
     * Updates the notification time of the morning and night ones
     */
    private void updateNextMorningAndNightNotificationTime(boolean forceUpdate) {
        // ids of the morning and the evening notification items
        int[] idCodes = { 2, 3 };

        for(int id : idCodes) {
            NotificationItem item = getNotificationItem(id);
            Calendar now = Calendar.getInstance();
            Calendar lastSavedUpdate = item.getLastUpdated();

            if (forceUpdate || lastSavedUpdate == null
                    || now.get(Calendar.YEAR) > lastSavedUpdate.get(Calendar.YEAR)
                    || now.get(Calendar.DAY_OF_YEAR)
                    > lastSavedUpdate.get(Calendar.DAY_OF_YEAR)) {

                Calendar newUpdateDate = calculateMorningAndNightNotificationTime(item, now);
                Calendar updateDate = Calendar.getInstance();

                if (newUpdateDate.get(Calendar.DAY_OF_YEAR)
                        > now.get(Calendar.DAY_OF_YEAR)) {
                    updateDate = newUpdateDate;
                    updateDate.set(Calendar.HOUR_OF_DAY, 0);
                    updateDate.set(Calendar.MINUTE, 0);
                }
                item.setLastUpdated(updateDate);
                item.setMinute(newUpdateDate.get(Calendar.MINUTE));
                item.setHourOfDay(newUpdateDate.get(Calendar.HOUR_OF_DAY));

                updateNotificationItem(item);
            }
        }
    }

    /**
     * calculate the next morning or evening notification time given the city, date.
     * And it subtracts the pre-notification minutes set by the user
     *
     * @param item notification item to get morning or evening notification
     * @param forDate date to generate the next notification time
     * @return the next notification time (morning or night) of the nearest following date we
     * had given as a parameter.
     */
    private Calendar calculateMorningAndNightNotificationTime(NotificationItem item,
                                                              Calendar forDate) {
        Calendar now = Calendar.getInstance();

        City selectedCity = setting.getCity();
        Location location = new Location(selectedCity.getLatitude(), selectedCity.getLongitude());
        SunriseSunsetCalculator calculator
                = new SunriseSunsetCalculator(location, TimeZone.getDefault());
        Calendar date = null;

        if (item.getId() == 2) {
            date = calculator.getOfficialSunriseCalendarForDate(forDate);
        } else if (item.getId() == 3) {
            date = calculator.getOfficialSunsetCalendarForDate(forDate);
        }

        date.add(Calendar.MINUTE, - item.getPreMinutes());

        if (setting.getDaylightSavingTimeEnabled()) {
            date.add(Calendar.HOUR_OF_DAY, 1);
        }

        if (!now.after(date)) {
            return date;
        } else { //if the today morning notification has been passed
            forDate.add(Calendar.DAY_OF_YEAR, 1);
            return calculateMorningAndNightNotificationTime(item, forDate);
        }
    }

    /**
     * Gets the next notification at a given time
     *
     * @return next notification item that will fire
     */
    public NotificationItem getNextNotification() {
        List<NotificationItem> notifications;
        NotificationItem curr = null;
        try {
            notifications = notificationDao.queryForAll();
            for (int i = 0; i < notifications.size(); ++i) {
                NotificationItem loop = notifications.get(i);
                if (setting.getCity() == null
                        && (loop.getId() == 2
                        || loop.getId() == 3)) continue;
                if (curr == null) {
                    curr = notifications.get(i);
                } else {
                    if (curr.getNextNotificationTime().after(loop.getNextNotificationTime())) {
                        curr = loop;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return curr;
    }

    /**
     * Queries the database for the current settings of the application
     * @return the settings of the application from the database
     */
    private Setting getSetting() {
        Setting setting = null;
        try {
            setting = settingDao.queryForId(1);
        } catch (SQLException e) {
            Log.e("SampleTeam-HisnAlmuslim-New", e.getMessage(), e);
        }
        return setting;
    }

    /**
     * returns a notification given its id
     * @param notificationId the id of the notification item in the notification dao
     * @return the notification item in the database associated with the given id
     */
    public NotificationItem getNotificationItem(int notificationId) {
        NotificationItem notification = null;
        try {
            notification = notificationDao.queryForId(notificationId);
        } catch (SQLException e) {
            Log.e("SampleTeam-HisnAlmuslim-New", e.getMessage(), e);
        }
        return notification;
    }

    /**
     * updates a notification item in the database
     * @param n the notification item to update in the database
     * @return {@code true} if the notification item has been updated successfully. Else
     * {@code false}
     */
    public boolean updateNotificationItem(NotificationItem n) {
        try {
            notificationDao.update(n);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
