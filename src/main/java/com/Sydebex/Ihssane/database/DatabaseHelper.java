/*
 * Shares one ORMLite helper over an SQLite file that is copied from the app assets rather than
 * created from a schema. getHelper hands out a single static instance and counts its users, and
 * close only really closes it once that count falls back to zero. initDatabase copies the file on
 * a background task, then sets the data-initialized flag in settings row 1 and reports the outcome
 * through a DataInitializeHandler on the main thread. The database version is the app's
 * versionCode, so installing a build with a higher code runs onUpgrade. Settings row 1 holds both
 * the app settings and the flag that databaseInitialized checks.
 */
package com.Sydebex.Ihssane.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.Sydebex.Ihssane.model.Category;
import com.Sydebex.Ihssane.model.City;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.Sydebex.Ihssane.model.Setting;
import com.Sydebex.Ihssane.model.Zekr;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The same file name is used for the asset under "database/" and for the copy in the app's
     * database directory.
     */
    private static final String DATABASE_NAME = "hisnalmuslim.db";
    private static final String LOG_TAG = "SampleDev-HisnAlmuslim-New";
    /**
     * Every getHelper call increments this and every close decrements it; teardown happens only
     * when it reaches zero.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Set back to null by the final close, so the next getHelper builds a fresh instance.
     */
    private static DatabaseHelper helper = null;

    /**
     * The DAO fields below are filled lazily by their getters and cleared by the final close.
     */
    private Dao<City, Integer> cityDao = null;
    private Dao<NotificationItem, Integer> notificationDao = null;
    private Dao<Category, Integer> categoryDao = null;
    private Dao<Zekr, Integer> zekrDao = null;
    private Dao<Setting, Integer> settingDao = null;

    private DatabaseHelper(Context context) {
        // Passing the versionCode as the schema version means any higher app versionCode makes the
        // open call onUpgrade with the old and new codes.
        super(context, DATABASE_NAME, null, getAppVersion(context));
    }

    /**
     * Copy the prebuilt database/hisnalmuslim.db from app directory to app data directory
     * to allow usage by the application
     *
     * @param context
     *  the context of the application/activity
     * @param handler
     *  the {@link DataInitializeHandler} to allow for
     *  initialization status updates
     */
    public static void initDatabase(Context context, DataInitializeHandler handler) {
        // The copy runs off the main thread; the handler is called from onPostExecute on the main
        // thread.
        new DataInitializeAsyncTask(context, handler).execute();
    }

    private static String getDatabaseDir(Context context) {
        // Takes the parent of the database path and adds a trailing slash, so appending
        // DATABASE_NAME gives the full file path.
        return context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * True only when the file exists and settings row 1 has its initialized flag set. A missing
     * row or any SQLException gives false. Opening the helper here can run onUpgrade on an older
     * file.
     */
    public static boolean databaseInitialized(Context context) {
        boolean dbInitialized = false;
        File dbFile = new File(getDatabaseDir(context) + DATABASE_NAME);
        if(dbFile.exists()) {
            try {
                DatabaseHelper helper = DatabaseHelper.getHelper(context);
                Setting set = helper.getSettingDao().queryForId(1);
                if(set != null) {
                    dbInitialized = set.isDataInitialized();
                }
            } catch (SQLException sqle) { }
        }
        return dbInitialized;
    }

    /**
     * Synchronized so two threads cannot each create an instance while helper is still null.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        // the schema comes from the prebuilt database/hisnalmuslim.db
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Runs for any old version below 3, for example 2 but not 3. The four notification columns
        // are added and filled from the settings table before that table is dropped, because the
        // drop removes the source columns. Settings row 1 is then read, the table is recreated
        // from the Setting class and the row is written back.
        if(oldVersion < 3) {
            try {

                getNotificationDao().executeRaw("ALTER TABLE `notification` ADD COLUMN `enabled` NUMERIC;");
                getNotificationDao().executeRaw("ALTER TABLE `notification` ADD COLUMN `vibration_enabled` NUMERIC;");
                getNotificationDao().executeRaw("ALTER TABLE `notification` ADD COLUMN `sound_enabled` NUMERIC;");
                getNotificationDao().executeRaw("ALTER TABLE `notification` ADD COLUMN `sound_url` TEXT;");

                getNotificationDao().executeRaw("UPDATE `notification` SET `enabled` = (SELECT `notification_enabled` FROM `settings`);");
                getNotificationDao().executeRaw("UPDATE `notification` SET `vibration_enabled` = (SELECT `vibration_enabled` FROM `settings`);");
                getNotificationDao().executeRaw("UPDATE `notification` SET `sound_enabled` = (SELECT `sound_enabled` FROM `settings`);");
                getNotificationDao().executeRaw("UPDATE `notification` SET `sound_url` = (SELECT `sound_url` FROM `settings`);");

                // Backup settings row before dropping the table
                Setting settings = getSettingDao().queryForId(1);
                // The false argument makes a failed drop throw rather than be ignored, which sends
                // control to the catch below.
                TableUtils.dropTable(connectionSource, Setting.class, false);
                TableUtils.createTable(connectionSource, Setting.class);
                settingDao.create(settings);

            } catch (SQLException e) {
                // Thrown on, so that the open rolls the whole upgrade back and keeps the old version.
                throw new android.database.SQLException("Upgrade from version " + oldVersion + " failed", e);
            }
        }

        // onCreate has an empty body, so this call changes nothing.
        this.onCreate(sqliteDatabase, connectionSource);
    }

    /**
     * On SQLException the getter logs and returns null, leaving the field null so the next call
     * tries again. The other DAO getters below work the same way.
     */
    public Dao<City, Integer> getCityDao() {
        if (cityDao == null) {
            try {
                cityDao = getDao(City.class);
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.getStackTrace().toString());
            }
        }
        return cityDao;
    }

    public Dao<Category, Integer> getCategoryDao() {
        if (categoryDao == null) {
            try {
                categoryDao = getDao(Category.class);
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.getStackTrace().toString());
            }
        }
        return categoryDao;
    }

    public Dao<Zekr, Integer> getZekrDao() {
        if (zekrDao == null) {
            try {
                zekrDao = getDao(Zekr.class);
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.getStackTrace().toString());
            }
        }
        return zekrDao;
    }

    public Dao<NotificationItem, Integer> getNotificationDao() {
        if (notificationDao == null) {
            try {
                notificationDao = getDao(NotificationItem.class);
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.getStackTrace().toString());
            }
        }
        return notificationDao;
    }

    public Dao<Setting, Integer> getSettingDao() {
        if (settingDao == null) {
            try {
                settingDao = getDao(Setting.class);
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.getStackTrace().toString());
            }
        }
        return settingDao;
    }

    @Override
    public void close() {
        // Earlier closes only decrement the counter. The close that brings it to zero closes the
        // connection, drops every cached DAO and clears the static instance.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            cityDao = null;
            notificationDao = null;
            categoryDao = null;
            zekrDao = null;
            settingDao = null;
            helper = null;
        }
    }

    /**
     * Copy the prebuilt database/hisnalmuslim.db from app directory to app data directory
     * to allow usage by the application
     *
     * @param context
     *  the context of the application/activity
     * @param targetPath
     *  the directory where the db need to be copied to
     * @return boolean
     *   whether the copy succeed or not
     */
    private static boolean copyDBToDataDir(Context context, String targetPath) {
        // Returns true only when the whole asset has been written. An IOException at any step is
        // logged and gives false. mkdir's result is ignored, so an existing directory does not
        // stop the copy.
        boolean result = false;
        try {
            new File(targetPath).mkdir();

            InputStream fin = context.getAssets().open("database/" + DATABASE_NAME);
            FileOutputStream fout = new FileOutputStream(targetPath + DATABASE_NAME);

            // Copies in chunks of up to 1024 bytes and writes only the len bytes each read
            // returns, so the last partial chunk is not padded.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fin.read(buffer)) != -1) {
                fout.write(buffer, 0, len);
            }
            fout.close();
            fin.close();
            result = true;
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return result;
    }

    public static int getAppVersion(Context context) {
        // Falls back to 1 when the package lookup fails.
        int versionCode = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The two flags are set in doInBackground on a worker thread and read in onPostExecute on the
     * main thread.
     */
    private static class DataInitializeAsyncTask extends AsyncTask {

        private Context mContext;
        private DataInitializeHandler mInitializeHandler;
        private boolean initialized;
        private boolean alreadyExists;

        public DataInitializeAsyncTask(Context context, DataInitializeHandler handler) {
            mContext = context;
            mInitializeHandler = handler;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // An already initialized database is never copied over, so existing data in it is
            // kept.
            alreadyExists = databaseInitialized(mContext);
            if(!alreadyExists) {
                initialized = copyDBToDataDir(mContext, getDatabaseDir(mContext));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if(mInitializeHandler != null) {
                // There are three outcomes. A missing database whose copy failed gives onError
                // only, with no onFinish. A fresh copy sets the flag and calls onInitialized then
                // onFinish, or onError then onFinish if the update throws. An existing database
                // gives only onFinish.
                if(!alreadyExists && !initialized) {
                    mInitializeHandler.onError();
                } else {
                    if(initialized) {
                        try {
                            // Writes the flag into the freshly copied file so later
                            // databaseInitialized calls return true.
                            Setting settings = DatabaseHelper.getHelper(mContext).getSettingDao().queryForId(1);
                            settings.setDataInitialized(true);
                            DatabaseHelper.getHelper(mContext).getSettingDao().update(settings);
                            mInitializeHandler.onInitialized();
                        } catch (SQLException e) {
                            mInitializeHandler.onError();
                        }
                    }
                    mInitializeHandler.onFinish();
                }
            }
        }

    }

    /**
     * Callbacks from DataInitializeAsyncTask, all delivered on the main thread.
     */
    public static abstract class DataInitializeHandler {

            public abstract void onInitialized();
            public abstract void onFinish();
            public abstract void onError();

    }

}
