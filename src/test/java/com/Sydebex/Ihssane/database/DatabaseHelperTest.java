/*
 * Builds a version 2 database file by hand, with reminder flags kept in the settings table, then
 * starts the app so DatabaseHelper upgrades that file. The results are checked through the
 * helper's DAOs and through a raw probe of the column list. version2 must run before startSplash,
 * because the helper has to find the file already at its path. The first test closes the file
 * untouched. The second adds a column first, so that the upgrade cannot finish.
 */
package com.Sydebex.Ihssane.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.Sydebex.Ihssane.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest extends AppRun {

    /** A database as version 2 of the app left it, still open. */
    private static SQLiteDatabase version2() {
        // The file name must match the one DatabaseHelper opens; otherwise the start creates a
        // fresh database and no upgrade runs.
        File file = app().getDatabasePath("hisnalmuslim.db");
        // openOrCreateDatabase does not create missing directories, so the databases folder is
        // made first.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT, counter_paging_enabled BOOLEAN,"
                + " font_default VARCHAR, font_punctuation_enabled BOOLEAN, counter_sound_enabled BOOLEAN,"
                + " counter_vibration_enabled BOOLEAN, font_size_ratio FLOAT, city_id INTEGER, data_initialized BOOLEAN,"
                + " city_auto_change BOOLEAN, daylight_saving_time_enabled BOOLEAN, app_install_date BIGINT,"
                + " poll_status INTEGER, notification_enabled BOOLEAN, vibration_enabled BOOLEAN,"
                + " sound_enabled BOOLEAN, sound_url VARCHAR)");
        db.execSQL("INSERT INTO settings VALUES (1, 1, 'DejaVuSansMono.otf', 1, 1, 1, 1.5, NULL, 1, 0, 0, 7, 0,"
                + " 0, 1, 0, 'content://tone/7')");
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER,"
                + " time_hour_of_day INTEGER, time_minute INTEGER, minutes_pre INTEGER, last_updated BIGINT)");
        // These rows have no enabled, vibration, sound or sound_url columns, so the upgrade has to
        // add them.
        db.execSQL("INSERT INTO notification VALUES (1, 3, 22, 0, 0, 0)");
        db.execSQL("INSERT INTO notification VALUES (2, 1, 6, 0, 15, 0)");
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY, name VARCHAR, name_abstract VARCHAR, bookmarked BOOLEAN)");
        // Only ids are filled; they are the category_id values that the two notification rows
        // point at.
        db.execSQL("INSERT INTO category (id) VALUES (1), (3)");
        // Sets SQLite's user_version to 2, so opening through the helper upgrades from 2.
        db.setVersion(2);
        return db;
    }

    /**
     * Returns -1 when the column is missing, which is how the tests see a column dropped by the
     * upgrade.
     */
    private static int settingsColumn(String name) {
        Cursor columns = DatabaseHelper.getHelper(app()).getReadableDatabase()
                .rawQuery("SELECT * FROM settings LIMIT 0", null);
        int index = columns.getColumnIndex(name);
        columns.close();
        return index;
    }

    @Test
    public void startOnAVersion2DatabaseAddsReminderColumnsFromOldSettingsAndKeepsRow1() throws Exception {
        // Closed before the app starts, so the helper is the only connection to the file.
        version2().close();
        startSplash();

        // Each reminder row must take the old global flags from settings row 1: disabled,
        // vibration on, sound off, and the same sound URL.
        for (NotificationItem item : DatabaseHelper.getHelper(app()).getNotificationDao().queryForAll()) {
            assertFalse(item.getEnabled());
            assertTrue(item.getVibrationEnabled());
            assertFalse(item.getSoundEnabled());
            assertEquals("content://tone/7", item.getSoundUrl());
        }
        Setting setting = setting();
        assertEquals("DejaVuSansMono.otf", setting.getFontDefault());
        assertEquals(1.5f, setting.getFontSizeRatio(), 0);
        assertTrue(setting.isDataInitialized());
        // notification_enabled is gone from settings, while the other columns and row 1's values
        // stay.
        assertEquals(-1, settingsColumn("notification_enabled"));
        assertTrue(settingsColumn("counter_paging_enabled") >= 0);
        // Version 3 shows that the upgrade ran to its end.
        assertEquals(3, DatabaseHelper.getHelper(app()).getReadableDatabase().getVersion());
    }

    @Test
    public void anUpgradeThatFailsHalfwayIsUndoneAndTheShippedDatabaseTakesItsPlace() throws Exception {
        SQLiteDatabase db = version2();
        db.execSQL("ALTER TABLE notification ADD COLUMN sound_url TEXT"); // the fourth ALTER fails
        db.close();
        startSplash();
        // The default font and the enabled reminder 1 differ from the version 2 rows, so nothing
        // from the half-done upgrade is left.
        assertEquals("DejaVuSans.otf", setting().getFontDefault());
        assertEquals(-1, settingsColumn("notification_enabled"));
        assertTrue(DatabaseHelper.getHelper(app()).getNotificationDao().queryForId(1).getEnabled());
    }
}
