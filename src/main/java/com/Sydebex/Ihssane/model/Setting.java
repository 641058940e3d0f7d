/*
 * Maps the ORMLite "settings" table: counter paging, sound and vibration flags, font choice,
 * punctuation and size ratio, a linked City, automatic city change, daylight saving, install date
 * and poll status. Every field has a plain getter and setter with no checks or conversion. The
 * four int constants give the meanings of the stored poll status value.
 */
package com.Sydebex.Ihssane.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model class of the table {@code settings}
 */
@DatabaseTable(tableName = "settings")
public class Setting {
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * The Boolean wrapper columns here and below can hold null, unlike the primitive boolean,
     * float, long and int columns, which default to false or 0.
     */
    @DatabaseField(columnName = "counter_paging_enabled")
    private Boolean counterPagingEnabled;

    @DatabaseField(columnName = "font_default")
    private String fontDefault;

    @DatabaseField(columnName = "font_punctuation_enabled")
    private Boolean fontPunctuationEnabled;

    @DatabaseField(columnName = "counter_sound_enabled")
    private Boolean counterSoundEnabled;

    @DatabaseField(columnName = "counter_vibration_enabled")
    private Boolean counterVibrationEnabled;

    /**
     * Stored as a float with no range check, so a new object reads 0 until it is set.
     */
    @DatabaseField(columnName = "font_size_ratio")
    private float fontSizeRatio;

    /**
     * The City row is loaded with the setting through foreignAutoRefresh. When the column is
     * empty, the field stays null.
     */
    @DatabaseField(columnName = "city_id", foreign = true, foreignAutoRefresh = true)
    private City city;

    /**
     * A primitive, so it reads false until explicitly set and saved.
     */
    @DatabaseField(columnName = "data_initialized")
    private boolean dataInitialized;

    @DatabaseField(columnName = "city_auto_change")
    private boolean cityAutoChange;

    @DatabaseField(columnName = "daylight_saving_time_enabled")
    private Boolean daylightSavingTimeEnabled;

    /**
     * Kept as a raw long, and no Calendar conversion is done here, unlike NotificationItem's
     * lastUpdated.
     */
    @DatabaseField(columnName = "app_install_date")
    private long installDate;

    /**
     * Meant to hold one of the POLL_STATUS_* values. Because it is a primitive int, an unset row
     * reads 0, which equals POLL_STATUS_NOT_SHOWED.
     */
    @DatabaseField(columnName = "poll_status")
    private int pollStatus;

    /**
     * Positive values mark an outcome after the poll was shown, 0 means not yet shown, and -1
     * means cancelled.
     */
    public static final int POLL_STATUS_COMPLETED = 1;
    public static final int POLL_STATUS_NOT_SHOWED = 0;
    public static final int POLL_STATUS_FAILED_TO_SEND = 2;
    public static final int POLL_STATUS_CANCELLED = -1;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getCounterPagingEnabled() {
        return counterPagingEnabled;
    }

    public void setCounterPagingEnabled(Boolean counterPagingEnabled) {
        this.counterPagingEnabled = counterPagingEnabled;
    }

    public String getFontDefault() {
        return fontDefault;
    }

    public void setFontDefault(String fontDefault) {
        this.fontDefault = fontDefault;
    }

    public Boolean getFontPunctuationEnabled() {
        return fontPunctuationEnabled;
    }

    public void setFontPunctuationEnabled(Boolean fontPunctuationEnabled) {
        this.fontPunctuationEnabled = fontPunctuationEnabled;
    }

    public Boolean getDaylightSavingTimeEnabled() {
        return daylightSavingTimeEnabled;
    }

    public void setDaylightSavingTimeEnabled(Boolean daylightSavingTimeEnabled) {
        this.daylightSavingTimeEnabled = daylightSavingTimeEnabled;
    }

    public Boolean getCounterSoundEnabled() {
        return counterSoundEnabled;
    }

    public void setCounterSoundEnabled(Boolean counterSoundEnabled) {
        this.counterSoundEnabled = counterSoundEnabled;
    }

    public Boolean getCounterVibrationEnabled() {
        return counterVibrationEnabled;
    }

    public void setCounterVibrationEnabled(Boolean counterVibrationEnabled) {
        this.counterVibrationEnabled = counterVibrationEnabled;
    }

    public float getFontSizeRatio() {
        return fontSizeRatio;
    }

    public void setFontSizeRatio(float ratio) {
        this.fontSizeRatio = ratio;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public boolean isDataInitialized() {
        return dataInitialized;
    }

    public void setDataInitialized(boolean dataInitialized) {
        this.dataInitialized = dataInitialized;
    }

    public boolean isCityAutoChange() {
        return cityAutoChange;
    }

    public void setCityAutoChange(boolean cityAutoChange) {
        this.cityAutoChange = cityAutoChange;
    }

    public long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public int getPollStatus() {
        return pollStatus;
    }

    /**
     * Any int is accepted, so values outside the POLL_STATUS_* constants are stored unchanged.
     */
    public void setPollStatus(int pollStatus) {
        this.pollStatus = pollStatus;
    }
}
