package com.Sydebex.Ihssane.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.City;
import com.Sydebex.Ihssane.model.Setting;
import com.Sydebex.Ihssane.utils.LocationConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * Broadcast receiver to receive all location changes broadcasts.
 */
public class PlaceChangeReceiver extends BroadcastReceiver {
    private Setting setting;
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 1;
    public static final int LOCATION_DETECTION_REQUEST_CODE = 2;

    private static GoogleApiClient mGoogleApiClient;
    private static LocationConnectionCallbacks callbacks;
    private Dao<Setting, Integer> settingDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Bundle extras = intent.getExtras();
        settingDao = DatabaseHelper.getHelper(context).getSettingDao();
        setting = getSetting();
        if (setting.isCityAutoChange() == false) {
            if(mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
                if (callbacks != null) mGoogleApiClient.unregisterConnectionCallbacks(callbacks);
                mGoogleApiClient = null;
            }
            return;
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "hisnalmuslim.ACTION_APP_FIRST_RUN".equals(action)) {
            if (mGoogleApiClient == null) {
                Intent detectionIntent = new Intent(context, PlaceChangeReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        LOCATION_DETECTION_REQUEST_CODE,
                        detectionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                callbacks = new LocationConnectionCallbacks(context, pendingIntent);
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(callbacks)
                        .build();
                callbacks.setClient(mGoogleApiClient);
            }
            mGoogleApiClient.connect();
            return;
        }

        if (extras != null) {
            Location location = (Location) extras.get("com.google.android.location.LOCATION");
            if (location != null) {
                City nearbyCity = getNearbyCity(context, location.getLatitude(), location.getLongitude());
                if (checkIfCityChanged(nearbyCity)) {
                    setting.setCity(nearbyCity);
                    updateSetting(setting);
                    AlarmReceiver.reScheduleNotificationsTime(context);
                }
            }
        }
    }

    /**
     * resets the location changes listeners
     * @param c the used context
     */
    public static void resetListener(final Context c) {
        Intent intent = new Intent(c, PlaceChangeReceiver.class);
        intent.setAction("hisnalmuslim.ACTION_APP_FIRST_RUN");
        c.sendBroadcast(intent);
    }

    /**
     * updates the setting in the database
     * @param s settings to update (already loaded from the database and changed)
     * @return {@code true} if the update transaction has been finished successfully.
     * Else {@code false}
     */
    public boolean updateSetting(Setting s) {
        try {
            settingDao.update(s);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * load the settings from the database into a model {@code Setting} object
     * @return {@code Setting} object representing the settings saved in the database
     */
    public Setting getSetting() {
        Setting setting = null;
        try {
            setting = settingDao.queryForId(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return setting;
    }

    /**
     * check if the detected city is the same as the already selected city by the user
     * @param passedCity detected city to check against the saved city in the database
     * @return {@code true} if the city changed, else {@code false}
     */
    public boolean checkIfCityChanged(City passedCity) {
        City savedCity = setting.getCity();
        if (savedCity != null && passedCity.getId() == savedCity.getId()) {
            Log.i("SampleTeam-HisnAlmuslim-New", "The city detected is the same as the one in the database.");
            return false;
        }
        Log.i("SampleTeam-HisnAlmuslim-New", "City changed to \"" + passedCity.getName() + "\"");
        return true;
    }

    /**
     * finds the city in the database nearest to the given coordinates
     * @param context used context
     * @param detectedLatitude latitude of the detected place
     * @param detectedLongitude longitude of the detected place
     * @return A city object with the nearest coordinates to the given latitude and longitude
     */
    public static City getNearbyCity(Context context, double detectedLatitude,
                                     double detectedLongitude) {
        Dao<City, Integer> cityDao = DatabaseHelper.getHelper(context).getCityDao();
        City nearbyCity = null;
        QueryBuilder<City, Integer> qb = cityDao.queryBuilder();
        qb.orderByRaw("(" + detectedLatitude + " - "
                    + "latitude) * (" + detectedLatitude + " - "
                    + "latitude) + (" + detectedLongitude + " - "
                    + "longitude) * (" + detectedLongitude + " - "
                    + "longitude"
                + ")");

        try {
            nearbyCity = qb.queryForFirst();
            Log.i("SampleTeam-HisnAlmuslim-New", "Found a nearby city \"" + nearbyCity.getName() + "\"");
        } catch (SQLException e) {
            Log.e("SampleTeam-HisnAlmuslim-New", "Couldn't find city near place: "
                    + detectedLatitude + "," + detectedLongitude, e);
        }
        return nearbyCity;
    }
}
