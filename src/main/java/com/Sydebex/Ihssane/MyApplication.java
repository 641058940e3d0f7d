package com.Sydebex.Ihssane;

import android.app.Application;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

/**
 * The application: forces the action bar's overflow menu at start where the platform lets it.
 */
public class MyApplication extends Application {

    /**
     * True once the overflow menu of the action bar has been forced, even on devices with a
     * hardware menu key; false when the platform refused it.
     */
    public static boolean actionbarOverflowForced = false;

    @Override
    public void onCreate() {
        super.onCreate();
        forceActionBarOverflow();
    }

    /**
     * Make the action bar show its overflow menu by telling the {@link ViewConfiguration} that
     * the device has no permanent menu key (through reflection on its private field
     * {@code sHasPermanentMenuKey}). Sets {@link #actionbarOverflowForced} when that worked.
     */
    private void forceActionBarOverflow() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            // The field is static on some platform versions and per instance on others;
            // passing the instance works for both.
            menuKeyField.setBoolean(config, false);
            actionbarOverflowForced = true;
        } catch (Exception e) {
            actionbarOverflowForced = false;
        }
    }
}
