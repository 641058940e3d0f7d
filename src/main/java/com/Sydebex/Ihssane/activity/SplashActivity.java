/*
 * Decides at launch whether the city has to be detected before MainActivity opens. onCreate
 * initialises the database through DatabaseHelper. On initialisation it stores the install date
 * and broadcasts a first-run action. When initialisation finishes, it either schedules
 * MainActivity after the splash delay (a city is already set, or automatic city change is off) or
 * starts the location-permission flow. That flow runs through the runtime permission request, a
 * Google Play services location client and a chain of dialog fragments whose listeners either save
 * a city or call goToMainActivity with no delay. All paths share the cached setting row with id 1,
 * saved through settingDao, and all end in run(), which starts MainActivity and finishes this
 * activity.
 */
package com.Sydebex.Ihssane.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.dialog.CityChooserFragment;
import com.Sydebex.Ihssane.dialog.CityConfirmationFragment;
import com.Sydebex.Ihssane.dialog.LocationPermissionDeniedFragment;
import com.Sydebex.Ihssane.dialog.LocationSettingsFragment;
import com.Sydebex.Ihssane.model.City;
import com.Sydebex.Ihssane.model.Setting;
import com.Sydebex.Ihssane.receiver.AlarmReceiver;
import com.Sydebex.Ihssane.receiver.PlaceChangeReceiver;
import com.Sydebex.Ihssane.utils.LocationConnectionCallbacks;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * SplashActivity of the Application
 *
 */
public class SplashActivity extends FragmentActivity implements
                                                     DialogInterface.OnCancelListener,
                                                     GoogleApiClient.OnConnectionFailedListener,
                                                     LocationListener,
                                                     Runnable
{
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 100;

    // CONSTANTS
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 0;
    /** splash waiting time */
    private static final long SPLASH_WAITING_MILLIS = 1500;
    /** waiting time to fetch device location */
    private static final long LOCATION_DETECTION_TIMEOUT = 10000;

    /**
     * Posts this activity's own run(), since the activity is the Runnable, and also posts the
     * detection timeout.
     */
    private Handler              handler;
    private GoogleApiClient      mGoogleApiClient;
    /**
     * Kept so that disconnectGoogleClient can unregister the same instance before disconnecting.
     */
    private LocationConnectionCallbacks callbacks;
    /**
     * Setting row 1, loaded in onFinish and saveInstallDate. Listeners change it in place and then
     * save it, so it must be loaded before any dialog or location callback runs.
     */
    private Setting              setting;
    private Dao<Setting, Integer> settingDao;
    private Dao<City, Integer>    cityDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        handler = new Handler();

        // initialization of splash loading spinner
        ProgressBar spinner = (ProgressBar) findViewById(R.id.splash_loading_progress_bar);

        // customize spinner color
        spinner.getIndeterminateDrawable().setColorFilter(
            getResources().getColor(R.color.common_text_color),
            PorterDuff.Mode.MULTIPLY);

        // load or initialize settings and local database
        // and other common settings

        settingDao = DatabaseHelper.getHelper(this).getSettingDao();
        cityDao = DatabaseHelper.getHelper(this).getCityDao();

        // init database and set handler
        DatabaseHelper.initDatabase(this, new DatabaseHelper.DataInitializeHandler() {
            public void onInitialized() {
                // Only writes when the stored date is still 0, so the first recorded value is
                // kept.
                saveInstallDate();
                Intent intent = new Intent();
                // Broadcast with an app-defined action, so receivers registered for it can do
                // first-run work.
                intent.setAction("hisnalmuslim.ACTION_APP_FIRST_RUN");
                sendBroadcast(intent);
            }

            public void onFinish() {
                setting = getSetting();
                // A saved city, or auto change turned off, leads to MainActivity after 1500 ms. No
                // city with auto change on leads to the permission flow.
                if (cityDetected() || !setting.isCityAutoChange()) {
                    showLoading();
                    goToMainActivity();
                } else {
                    requestLocationPermission();
                }
            }

            public void onError() {
                // Finishes without opening MainActivity; the toast uses the application context,
                // so it can still show after the activity ends.
                finish();
                Toast.makeText(getApplicationContext(), "An error occurred, please try again later.", Toast.LENGTH_LONG)
                    .show();
            }
        });
    }

    private void saveInstallDate() {
        setting = getSetting();
        // 0 marks a date not yet recorded; getTimeInMillis gives milliseconds since the epoch.
        if (setting.getInstallDate() == 0) {
            long installDate = Calendar.getInstance().getTimeInMillis();
            setting.setInstallDate(installDate);

            try {
                // A failed save is only logged, and the splash goes on as usual.
                settingDao.update(setting);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void showCityChooserDialog() {
        CityChooserFragment cityChooserFragment = new CityChooserFragment();
        cityChooserFragment.setCityChosenListener(new CityChosenDialogListener());

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Added with no container as a dialog fragment. commitAllowingStateLoss lets the commit go
        // through even if a callback fires after the activity's state was saved.
        ft.add(cityChooserFragment, null);
        ft.commitAllowingStateLoss();
    }

    private Setting getSetting() {
        Setting setting = null;
        try {
            // Returns null when the query throws; cityDetected treats null as no city.
            setting = settingDao.queryForId(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return setting;
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String text) {
        // Shows the loading overlay; a null text hides the caption instead of showing it empty.
        findViewById(R.id.splash_loading).setVisibility(View.VISIBLE);
        TextView tv = ((TextView) findViewById(R.id.splash_loading_text));

        if (text != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        findViewById(R.id.splash_loading).setVisibility(View.GONE);
    }

    private boolean cityDetected() {
        // True only when the setting row loaded and has a city.
        return setting != null && setting.getCity() != null;
    }

    @Override
    protected void onDestroy() {
        // Releases the location client and its callbacks, and drops the posted run() and detection
        // timeout, when the activity is destroyed.
        disconnectGoogleClient();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goToMainActivity() {
        goToMainActivity(SPLASH_WAITING_MILLIS);
    }

    private void disconnectGoogleClient() {
        if (mGoogleApiClient != null) {
            // Unregisters callbacks before disconnecting. Setting the field to null makes
            // startLocationDetection build a new client on its next call.
            mGoogleApiClient.unregisterConnectionCallbacks(callbacks);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    private void goToMainActivity(long millis) {
        // A delay of 0 still defers run() until the current callback has returned.
        handler.postDelayed(this, millis);
    }

    /**
     * @return <code>true</code> if any of the location providers are enabled and <code>false</code>
     * otherwise
     */
    public boolean isLocationDetectionEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Each provider is checked in its own try, so an exception from one leaves only that flag
        // false.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // At least one of the GPS and network providers has to be on.
        if (gps_enabled || network_enabled) {
            return true;
        } else {
            return false;
        }
    }

    private void showLocationSettingsDialog() {
        FragmentManager fm = getSupportFragmentManager();
        LocationSettingsFragment dialogFragment = new LocationSettingsFragment();
        dialogFragment.setLocationSettingsDialogListener(new LocationSettingsDialogListener());
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialogFragment, null);
        ft.commitAllowingStateLoss();
    }

    private void showLocationPermissionDeniedDialog() {
        FragmentManager fm = getSupportFragmentManager();
        LocationPermissionDeniedFragment dialogFragment = new LocationPermissionDeniedFragment();
        dialogFragment.setLocationPermissionDeniedDialogListener(new LocationPermissionDeniedDialogListener());
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialogFragment, null);
        ft.commitAllowingStateLoss();
    }

    private void showCityConfirmationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        CityConfirmationFragment dialogFragment = new CityConfirmationFragment();
        dialogFragment.setCityConfirmationDialogListener(new CityConfirmationDialogListener());
        Bundle args = new Bundle();
        // Needs setting's city to be set; onLocationChanged sets it just before calling here.
        args.putString(CityConfirmationFragment.EXTRA_CITY_NAME, setting.getCity().getName());
        dialogFragment.setArguments(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialogFragment, null);
        ft.commitAllowingStateLoss();
    }

    public class CityChosenDialogListener implements CityChooserFragment.CityChosenDialogListener {
        @Override
        public void onCityChosen(int cityId, DialogFragment dialogFragment) {
            // Hides the dialog window before the database work and the navigation.
            dialogFragment.getDialog().hide();

            try {
                City city = cityDao.queryForId(cityId);
                // Choosing by hand turns auto change off, which saves the setting once. The chosen
                // city is then set and saved with a second update.
                changeAutoLocationUpdate(false);
                setting.setCity(city);
                settingDao.update(setting);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Navigation happens even if the lookup or save failed, leaving the city as it was.
            goToMainActivity(0);
        }

        @Override
        public void onCancel(DialogFragment dialog) {
            // The posted run() executes only after this method returns, so auto change is saved
            // off before MainActivity starts.
            goToMainActivity(0);
            changeAutoLocationUpdate(false);
        }
    }

    public class LocationSettingsDialogListener implements LocationSettingsFragment.LocationSettingsDialogListener {

        @Override
        public void onCityButton(DialogFragment dialog) {
            // Offers a manual city choice instead of detection.
            showCityChooserDialog();
        }

        @Override
        public void onDecideLaterButton(DialogFragment dialog) {
            goToMainActivity(0);
            changeAutoLocationUpdate(false);
        }
    }

    public class LocationPermissionDeniedDialogListener implements LocationPermissionDeniedFragment.LocationPermissionDeniedDialogListener {

        @Override
        public void onPositiveButton(DialogFragment dialog) {
            // Asks again; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
        }

        @Override
        public void onNegativeButton(DialogFragment dialog) {
            showCityChooserDialog();
        }

        @Override
        public void onNeutralButton(DialogFragment dialog) {
            goToMainActivity(0);
            changeAutoLocationUpdate(false);
        }

    }

    private class CityConfirmationDialogListener implements CityConfirmationFragment.CityConfirmationDialogListener {
        @Override
        public void onDismissed(DialogFragment dialog) {
            // The detected city was already saved in onLocationChanged, so dismissing the dialog
            // only moves on.
            goToMainActivity(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void run() {
        // Finishing removes the splash, so pressing back in MainActivity does not return here.
        AlarmReceiver.reScheduleNotificationsTime(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // CALL BACKS
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onLocationChanged(Location location) {
        // Saves the nearest city for this fix's latitude and longitude, then asks the user to
        // confirm it. Once a city is saved, the detection timeout does nothing; a null location is
        // ignored.
        if (location != null) {
            City nearbyCity = PlaceChangeReceiver.getNearbyCity(this,
                                                                 location.getLatitude(),
                                                                 location.getLongitude());
            try {
                setting.setCity(nearbyCity);
                settingDao.update(setting);
                showCityConfirmationDialog();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        // Only LOCATION_SETTINGS_REQUEST_CODE is handled: if every provider is still off, the
        // settings dialog is shown again; else detection starts.
        switch (requestCode) {
        case LOCATION_SETTINGS_REQUEST_CODE:
            if (!isLocationDetectionEnabled()) {
                showLocationSettingsDialog();
            } else {
                startLocationDetection();
            }
            break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This activity is the cancel listener of the Play services error dialog, so cancelling
        // that dialog moves on to MainActivity.
        goToMainActivity(0);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Built with request code 1, with this activity as its cancel listener. There is none for
        // an error that the user can't resolve; the detection timeout then moves on.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(),
                                                                   this,
                                                                   PlaceChangeReceiver.CONNECTION_FAILURE_RESOLUTION_REQUEST,
                                                                   this);
        if (errorDialog != null) errorDialog.show();
    }

    private void requestLocationPermission() {
        // If permission is granted, detection starts. If a rationale should be shown, the
        // explanation dialog appears. Otherwise the system prompt is shown.
        int hasAccessCoarseLocationPermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (hasAccessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showLocationPermissionDeniedDialog();
            } else {
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
            }
        } else {

            // show dialog and start detection
            startLocationDetection();

        }
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, enable location detection
                    changeAutoLocationUpdate(true);
                    PlaceChangeReceiver.resetListener(this);
                    // Starts right after the grant; the auto-change flag was saved as on just
                    // before.
                    startLocationDetection();
                } else {
                    // permission denied, disable location detection
                    changeAutoLocationUpdate(false);
                    showLocationPermissionDeniedDialog();
                }
                return;
            }

        }
    }

    private void startLocationDetection() {
        // The loading text appears first; when providers are off, the settings dialog appears on
        // top of it.
        showLoading(getString(R.string.searching_for_place));

        // start location detection
        if (!isLocationDetectionEnabled()) {
            showLocationSettingsDialog();
        } else {
            // The client is built once and reused; disconnectGoogleClient sets it to null so the
            // next call rebuilds it.
            if (mGoogleApiClient == null) {
                callbacks = new LocationConnectionCallbacks(getApplicationContext(), this);
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(callbacks)
                    .addOnConnectionFailedListener(this)
                    .build();
                // The callbacks get the client only after build, because the builder needs the
                // callbacks first.
                callbacks.setClient(mGoogleApiClient);
            }

            mGoogleApiClient.connect();

            // wait for location updates after some time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (setting.getCity() == null) {
                        disconnectGoogleClient();
                        hideLoading();
                        showLocationSettingsDialog();
                    }
                }
            }, LOCATION_DETECTION_TIMEOUT);
        }
    }

    /**
     * Sets the cityAutoChange flag and saves it; returns false only when the update throws.
     */
    private boolean changeAutoLocationUpdate(boolean enable) {
        setting.setCityAutoChange(enable);
        try {
            settingDao.update(setting);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
