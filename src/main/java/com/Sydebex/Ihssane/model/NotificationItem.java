/*
 * Maps one row of the ORMLite "notification" table as a daily alarm, with a category link, an hour
 * and minute, a pre-notification offset in minutes, sound and vibration choices, an enabled flag
 * and a last-update stamp. getNextNotificationTime turns the stored hour and minute into the next
 * future Calendar, and the lastUpdated accessors convert between a Calendar and the stored epoch
 * milliseconds. The remaining accessors read and write the column fields directly.
 */
package com.Sydebex.Ihssane.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

/**
 * Model class of the table {@code notification}
 */
@DatabaseTable(tableName = "notification")
public class NotificationItem {
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Because foreignAutoRefresh is set, loading an item also loads its Category row, so
     * getCategory returns filled fields rather than just an id.
     */
    @DatabaseField(columnName = "category_id", foreign = true, foreignAutoRefresh = true)
    private Category category;

    @DatabaseField(columnName = "time_hour_of_day")
    private int hourOfDay;

    @DatabaseField(columnName = "time_minute")
    private int minute;

    /**
     * Kept as a plain number here; nothing in this class subtracts it from the hour and minute.
     */
    @DatabaseField(columnName = "minutes_pre")
    private int preMinutes;

    @DatabaseField(columnName = "vibration_enabled")
    private Boolean vibrationEnabled;

    @DatabaseField(columnName = "sound_enabled")
    private Boolean soundEnabled;

    @DatabaseField(columnName = "sound_url")
    private String soundUrl;

    /**
     * Epoch milliseconds, where 0 means "never updated". Only the Calendar accessors below
     * interpret it.
     */
    @DatabaseField(columnName = "last_updated")
    private long lastUpdated;

    @DatabaseField(columnName = "enabled")
    private Boolean enabled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Starts from the current date and clock, replaces the hour and minute, and zeroes the
     * seconds. If that moment has already passed today, it moves one day ahead. For example, at
     * 14:30 a stored 06:15 gives tomorrow 06:15, while a stored 18:00 gives today 18:00.
     */
    public Calendar getNextNotificationTime() {
        Calendar nextAlarm = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        nextAlarm.set(Calendar.HOUR_OF_DAY, getHourOfDay());
        nextAlarm.set(Calendar.MINUTE, getMinute());
        nextAlarm.set(Calendar.SECOND, 0);

        if (nextAlarm.before(now)) {
            nextAlarm.add(Calendar.DAY_OF_YEAR, 1);
        }

        return nextAlarm;
    }

    public Calendar getLastUpdated() {
        Calendar update;
        // The 0 sentinel maps to null, so an item that was never stamped returns null rather than
        // a 1970 date.
        if (lastUpdated == 0) {
            update = null;
        } else {
            update = Calendar.getInstance();
            update.setTimeInMillis(lastUpdated);
        }
        return update;
    }

    /**
     * Null is stored as 0, so reading it back gives null again. A Calendar at exactly epoch 0
     * would also read back as null.
     */
    public void setLastUpdated(Calendar update) {
        if (update == null) {
            lastUpdated = 0;
        } else {
            lastUpdated = update.getTimeInMillis();
        }
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getPreMinutes() {
        return preMinutes;
    }

    public void setPreMinutes(int preMinutes) {
        this.preMinutes = preMinutes;
    }

    public Boolean getVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(Boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public Boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
