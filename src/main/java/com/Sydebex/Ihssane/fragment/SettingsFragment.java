/*
 * Shows and edits the app's single Setting record: onCreate obtains the setting and city DAOs,
 * then onCreateView inflates the layout, runs every init* method to find views and every populate*
 * method to fill them from the setting and attach listeners. Each switch, seek bar, spinner or
 * city choice mutates the shared setting object and writes it back, mostly through updateSetting,
 * which compares against the stored row to decide whether notifications must be rescheduled or
 * location permission requested. Fonts are listed from the "font" assets folder, shown with a
 * localized label and converted back to file names for saving. Dismissal of the hint panel is
 * remembered in the "Settings" shared preferences.
 */
package com.Sydebex.Ihssane.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.activity.SplashActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.dialog.CityChooserFragment;
import com.Sydebex.Ihssane.model.City;
import com.Sydebex.Ihssane.model.Setting;
import com.Sydebex.Ihssane.receiver.AlarmReceiver;
import com.Sydebex.Ihssane.receiver.PlaceChangeReceiver;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends CommonFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /** Setting */
    private Dao<Setting, Integer> settingDao;
    /**
     * The one Setting instance every listener mutates in place; it is fetched at construction,
     * before any lifecycle callback runs.
     */
    private Setting setting;
    /** Views */
    private View mainView;

    private TextView fontPreview;
    private Spinner fontSpinner;
    private SeekBar fontSizeSeekBar;
    /**
     * Each switch mirrors one boolean of setting and shares the single onCheckedChanged handler,
     * which tells them apart by view id.
     */
    private SwitchCompat counterPagingEnabled, fontPunctuationEnabled, daylightSavingTimeEnabled, counterSoundEnabled, counterVibrationEnabled, cityAutoChange;
    private View hintCloseButton;
    private Button cityChooser;

    private TextView currentCity;

    /**
     * Preview text size in pixels as laid out, the base that onProgressChanged multiplies by the
     * chosen ratio.
     */
    private float initialFontSize;

    private Dao<City, Integer> cityDao;

    public SettingsFragment() {
        this.setting = getSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs are needed by updateSetting and the city listener, so they are obtained here,
        // before onCreateView builds the views.
        DatabaseHelper database = DatabaseHelper.getHelper(getActivity());
        settingDao = database.getSettingDao();
        cityDao = database.getCityDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Init the UI
        mainView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The hint is only shown until the user has closed it once; see hideHint and canShowHint.
        if(!canShowHint()){
            mainView.findViewById(R.id.hint).setVisibility(View.GONE);
        }

        // The init calls must come first: each populate method dereferences the view fields they
        // assign.
        initSwitchCompat();
        initButtons();
        initSpinners();
        initFontSeekBar();
        initValuesLabels();

        // Populate the settings accordingly
        populateSwitchCompat();
        populateButtons();
        populateSpinners();
        populateFontSeekBar();
        populateValuesLabels();

        return mainView;
    }

    /**
     * Update one setting
     * @param setting the setting to update
     */
    private boolean updateSetting(Setting setting){
        // Reads the stored row before writing, because after the update the old and new values
        // would be equal and no change could be detected.
        boolean res;
        try {
            Setting originalSetting = settingDao.queryForId(setting.getId());
            // Only a change to daylight saving or automatic city change reschedules notifications;
            // other settings are just saved.
            if(setting.getDaylightSavingTimeEnabled() != originalSetting.getDaylightSavingTimeEnabled()
                    || setting.isCityAutoChange() != originalSetting.isCityAutoChange()) {
                AlarmReceiver.reScheduleNotificationsTime(getActivity());
                // True only when automatic city change has just been switched from off to on, so
                // turning it off never asks for permission.
                if(setting.isCityAutoChange() && setting.isCityAutoChange() != originalSetting.isCityAutoChange()){
                    requestLocationPermission();
                }
            }
            // True when at least one row was updated; any SQLException yields false after printing
            // the stack trace.
            res = settingDao.update(setting) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    private void initValuesLabels(){
        currentCity = (TextView) mainView.findViewById(R.id.settings_button_city_saved);
    }

    private void populateValuesLabels(){
        // A setting without a city shows the localized undefined label instead of a name.
        currentCity.setText(setting.getCity() == null ? getString(R.string.settings_city_undefined) : setting.getCity().getName());
    }

    private void initFontSeekBar(){
        fontSizeSeekBar = (SeekBar) mainView.findViewById(R.id.font_size);
        fontPreview = (TextView) mainView.findViewById(R.id.font_preview);
    }

    private void populateFontSeekBar(){
        // Progress 0 to 100 maps to ratios 0.5 to 1.5 through the two conversion helpers below,
        // with the default ratio 1.0 at the middle position 50.
        fontSizeSeekBar.setMax(100);
        fontSizeSeekBar.setProgress(ratioToSeekbarValue(setting.getFontSizeRatio()));
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        // Set font text
        if(setting.getFontPunctuationEnabled()){
            fontPreview.setText(getString(R.string.settings_font_sample));
        }else{
            fontPreview.setText(getString(R.string.settings_font_sample_abstract));
        }
        // Read before applyFontSize runs, so it is the size from the layout and not an already
        // scaled one.
        initialFontSize = fontPreview.getTextSize();
        applyFontSize(fontPreview);
    }

    /**
     * Inverse of seekbarValueToRatio, rounded to an integer step: ratio 1.25 gives 100 * 1.25 - 50
     * = 75.
     */
    private int ratioToSeekbarValue(float ratio){
        return Math.round(100 * ratio - 50);
    }

    /**
     * Progress 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5.
     */
    private float seekbarValueToRatio(int seekbarValue){
        return (seekbarValue + 50) / 100f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Resizes the preview live on every step; nothing is saved here, so dragging does not
        // write to the database.
        float newValue = initialFontSize * seekbarValueToRatio(progress);
        fontPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, newValue);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The ratio is persisted once, when the user releases the thumb.
        float ratio = seekbarValueToRatio(seekBar.getProgress());
        setting.setFontSizeRatio(ratio);
        updateSetting(setting);
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity) getActivity()).changeDrawerIndicator(false);
        getActivity().setTitle(R.string.settings_title);
    }

    private void initSwitchCompat(){
        counterPagingEnabled = (SwitchCompat) mainView.findViewById(R.id.counterPagingEnabled);
        fontPunctuationEnabled = (SwitchCompat) mainView.findViewById(R.id.fontPunctuationEnabled);
        daylightSavingTimeEnabled = (SwitchCompat) mainView.findViewById(R.id.daylightSavingTimeEnabled);
        counterSoundEnabled = (SwitchCompat) mainView.findViewById(R.id.counterSoundEnabled);
        counterVibrationEnabled = (SwitchCompat) mainView.findViewById(R.id.counterVibrationEnabled);
        cityAutoChange = (SwitchCompat) mainView.findViewById(R.id.settings_city_change_auto);
    }

    /**
     * In each pair below the value is set before the listener is attached, so filling the switches
     * does not fire onCheckedChanged and rewrite the row.
     */
    private void populateSwitchCompat(){
        // Default paging enabled
        counterPagingEnabled.setChecked(setting.getCounterPagingEnabled());
        counterPagingEnabled.setOnCheckedChangeListener(this);
        // Default font punctuation enabled
        fontPunctuationEnabled.setChecked(setting.getFontPunctuationEnabled());
        fontPunctuationEnabled.setOnCheckedChangeListener(this);
        // Summer time enabled
        daylightSavingTimeEnabled.setChecked(setting.getDaylightSavingTimeEnabled());
        daylightSavingTimeEnabled.setOnCheckedChangeListener(this);
        // Counter sound enabled
        counterSoundEnabled.setChecked(setting.getCounterSoundEnabled());
        counterSoundEnabled.setOnCheckedChangeListener(this);
        // Vibration enabled
        counterVibrationEnabled.setChecked(setting.getCounterVibrationEnabled());
        // Vibration can only be toggled while paging is on; onCheckedChanged keeps this in step
        // when paging changes.
        counterVibrationEnabled.setEnabled(setting.getCounterPagingEnabled());
        counterVibrationEnabled.setOnCheckedChangeListener(this);
        // City auto change
        cityAutoChange.setChecked(setting.isCityAutoChange());
        cityAutoChange.setOnCheckedChangeListener(this);
    }

    private void initButtons(){
        cityChooser = (Button) mainView.findViewById(R.id.settings_button_city);
        hintCloseButton = mainView.findViewById(R.id.fragement_close);
    }

    private void populateButtons(){
        // Manual city choice is disabled while the city changes automatically; onCheckedChanged
        // mirrors this rule.
        cityChooser.setEnabled(!setting.isCityAutoChange());
        hintCloseButton.setOnClickListener(this);
        cityChooser.setOnClickListener(this);
    }

    private void initSpinners(){
        fontSpinner = (Spinner) mainView.findViewById(R.id.fontSpinner);
    }

    /**
     * Populate the Spinner and the Spinner adapter
     */
    @SuppressWarnings("unchecked")
    private void populateSpinners(){
        // Assets list
        List<? extends Map<String, ?>> adapterValues = getAssetsFonts();
        // Init adapter
        FontSpinnerAdapter adapter = new FontSpinnerAdapter(
                getActivity(), adapterValues, R.layout.spinner_dropdown_item,
                new String[] {"name"}, new int[] {android.R.id.text1}
        );
        // Set the layout to use on dropdown
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Then must link the adapter to the spinner
        fontSpinner.setAdapter(adapter);
        // Must select the correct choise
        int fontSelectedPosition = adapter.getItemPositionByFontName(formatFontNameForDisplay(setting.getFontDefault()));
        // The saved file name is converted to its display form to find its entry; with no match
        // the selection falls back to position 0, the default entry.
        fontSpinner.setSelection(fontSelectedPosition);
        // The listener keeps the spinner so onItemSelected can check which spinner fired.
        fontSpinner.setOnItemSelectedListener(new OnSpinnerItemSelected(fontSpinner));
    }

    /**
     * Get list of fonts from the assets directory
     * @return list of maps holding the display name under the "name" key, or null if the assets cannot be listed
     */
    private List<? extends Map<String, ?>> getAssetsFonts() {
        // Builds one map per spinner row, each holding its display text under "name", the key the
        // adapter binds to text1.
        AssetManager assets = getActivity().getAssets();
        List list;
        try {
            // Fetch all files
            String[] fonts = assets.list("font");
            // The list is only created after the folder listing succeeds; an IOException leaves it
            // null.
            list = new ArrayList<Map<String, ?>>();
            // We must add the "default" Override choise
            Map<String, Object> hashMap = new HashMap<>();
            // The default choice is always inserted first, at index 0, which
            // getItemPositionByFontName returns when nothing matches.
            hashMap.put("name", getString(R.string.settings_font_spinner_default));
            list.add(hashMap);
            // Then format for display
            for (String font: fonts) {
                Map<String, Object> map = new HashMap<>();
                // A file such as "Sample.otf" becomes the localized label, a space and "Sample".
                map.put("name", formatFontNameForDisplay(font));
                list.add(map);
            }
        } catch (IOException e) {
            list = null;
        }

        return list;
    }

    /**
     * Format a font name for display
     * @param name the name
     * @return localized name
     */
    private String formatFontNameForDisplay(String name){
        // Removes every ".otf" occurrence and prefixes the localized label with one space;
        // unformatFontNameForSave reverses it.
        return getString(R.string.settings_font_spinner_item_ar) + " " + name.replace(".otf", "");
    }

    /**
     * Unformat a font name fot save
     * @param name the formatted name
     * @return unformatted name
     */
    private String unformatFontNameForSave(String name){
        // Strips the label, appends ".otf" and trims the leftover leading space: label + " Sample"
        // becomes "Sample.otf". The default entry carries no label, so it yields its own text plus
        // ".otf".
        return (name.replace(getString(R.string.settings_font_spinner_item_ar), "") + ".otf").trim();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; other ids are ignored.
        switch (view.getId()) {
            case R.id.fragement_close:
                hideHint();
                break;
            case R.id.settings_button_city:
                showCitySelectPopup();
                break;
        }
    }

    private void hideHint(){
        mainView.findViewById(R.id.hint).setVisibility(View.GONE);
        // Hides the panel now and stores "hintClosed" so canShowHint returns false on later
        // visits; apply writes the preference asynchronously.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("hintClosed", true);
        editor.apply();
    }

    private boolean canShowHint(){
        SharedPreferences sharedPref = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing key defaults to false, so the hint is shown until it has been closed once.
        return !sharedPref.getBoolean("hintClosed", false);
    }

    private void showCitySelectPopup(){
        // The chosen city comes back through CityChosenDialogListener, which saves it and
        // refreshes the label.
        CityChooserFragment popup = new CityChooserFragment();
        popup.setCityChosenListener(new CityChosenDialogListener());
        popup.show(getActivity().getSupportFragmentManager(), "CityChooserFragment");
    }

    @SuppressWarnings("unchecked")
    protected void applyFontTo(TextView tv, String fontName) {
        // A null name falls back to the saved default font; if that is null too, the view's
        // typeface is left unchanged.
        if(fontName == null) {
            fontName = getSetting().getFontDefault();
        }
        if(fontName != null) {
            try {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/" + fontName);
                tv.setTypeface(tf);
            } catch(Exception e) {
                // Any failure to load the asset, such as a missing file, logs a warning and resets
                // the view to the system default typeface.
                Log.w("Font-apply", "Cannot prepare font face: " + fontName);
                tv.setTypeface(Typeface.DEFAULT);
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case copies the new state into setting and updates dependent views; every toggle,
        // including unknown ids, then ends in the single save below.
        switch (buttonView.getId()) {
            case R.id.settings_city_change_auto:
                setting.setCityAutoChange(isChecked);
                // Keeps the city button disabled whenever automatic change is on.
                cityChooser.setEnabled(!isChecked);
                break;
            case R.id.daylightSavingTimeEnabled:
                setting.setDaylightSavingTimeEnabled(isChecked);
                break;
            case R.id.fontPunctuationEnabled:
                setting.setFontPunctuationEnabled(isChecked);
                // Let's change the preview text
                if(isChecked) {
                    // The preview sample follows the punctuation switch, matching
                    // populateFontSeekBar.
                    fontPreview.setText(R.string.settings_font_sample);
                }else{
                    fontPreview.setText(R.string.settings_font_sample_abstract);
                }
                break;
            case R.id.counterPagingEnabled:
                setting.setCounterPagingEnabled(isChecked);
                // Enables or disables the vibration switch together with paging.
                counterVibrationEnabled.setEnabled(isChecked);
                break;
            case R.id.counterVibrationEnabled:
                setting.setCounterVibrationEnabled(isChecked);
                break;
            case R.id.counterSoundEnabled:
                setting.setCounterSoundEnabled(isChecked);
                break;
        }
        // updateSetting decides from the stored row whether notifications or permissions need
        // attention.
        updateSetting(setting);
    }

    /**
     * Do the right stuffs for asking the permission for accessing to location services
     */
    private void requestLocationPermission(){
        // When coarse location is not yet granted, asks for it with the request code checked in
        // onRequestPermissionsResult; both rationale branches make the same request.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // Both branches request the permission the same way
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        SplashActivity.REQUEST_ACCESS_COARSE_LOCATION);
            } else {

                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        SplashActivity.REQUEST_ACCESS_COARSE_LOCATION);
            }
        } else {
            // With the permission already held, the place listener is reset at once instead of
            // waiting for a result.
            PlaceChangeReceiver.resetListener(getActivity());
            // Permission has already been granted
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Empty grant results mean the request was cancelled and are handled like a denial.
            case SplashActivity.REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    PlaceChangeReceiver.resetListener(getActivity());

                } else {
                    // Unchecking fires onCheckedChanged, which turns automatic change off in
                    // setting, re-enables the city button and saves.
                    cityAutoChange.setChecked(false);
                    // Permission denied: disable the automatic city change
                }
                return;
            }
        }
    }

    /**
     * Handles the city dialog result: the dialog is dismissed first, then the city is loaded by id
     * and stored on setting.
     */
    public class CityChosenDialogListener implements CityChooserFragment.CityChosenDialogListener{
        @Override
        public void onCityChosen(int cityId, DialogFragment dialogFragment) {
            dialogFragment.dismiss();
            try {
                City city = cityDao.queryForId(cityId);
                setting.setCity(city);
                // Writes through the DAO directly, not updateSetting, and always reschedules
                // notifications because the city itself changed.
                settingDao.update(setting);
                AlarmReceiver.reScheduleNotificationsTime(getActivity());
                populateValuesLabels();
            } catch (SQLException e) {
                // On a database error the stack trace is printed and the label is left unchanged.
                e.printStackTrace();
            }
        }

        @Override public void onCancel(DialogFragment dialogFragment) {}
    }

    /**
     * Adapter for the select field for fonts
     */
    private class FontSpinnerAdapter extends SimpleAdapter {
        /**
         * Kept so getView and getDropDownView can read each row's display name by position.
         */
        private List<? extends Map<String, ?>> data;
        public FontSpinnerAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = data;
        }

        /**
         * Fetch item position from its name
         * @param name the name
         * @return position (index) or otherwise = 0
         */
        public int getItemPositionByFontName(String name){
            // Linear scan comparing each row's "name" value with the given display name; the first
            // match wins and a missing name gives 0.
            int i = 0; // Return this if not found
            final int len = this.getCount();
            while(i < len) {
                Map<?, ?> font = (Map<?, ?>) this.getItem(i);
                if(font != null && name.equals(font.get("name"))) {
                    return i;
                }
                i++;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Each row is drawn in its own font by converting its display name back to a file name
            // for applyFontTo.
            View rowView = super.getView(position, convertView, parent);
            Map<String, ?> datum = this.data.get(position);
            String fontName = unformatFontNameForSave(datum.get("name").toString());
            applyFontTo((TextView) rowView, fontName);
            return rowView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Same font rendering as getView, applied to the open dropdown list.
            View rowView = super.getDropDownView(position, convertView, parent);
            Map<String, ?> datum = this.data.get(position);
            String fontName = unformatFontNameForSave(datum.get("name").toString());
            applyFontTo((TextView) rowView, fontName);
            return rowView;
        }
    }

    /**
     * Handler for the onItemSelected event of a Spinner
     */
    private class OnSpinnerItemSelected implements AdapterView.OnItemSelectedListener {
        private Spinner spinner;
        public OnSpinnerItemSelected(Spinner spinner){
            this.spinner = spinner;
        }

        @SuppressWarnings("unchecked") @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Only the font spinner changes setting here; updateSetting runs for any spinner.
            if(spinner.equals(fontSpinner)) {
                // Set the font
                Map<?, ?> item = (Map<?, ?>) spinner.getItemAtPosition(i);
                String font = unformatFontNameForSave(item.get("name").toString());
                // Saves the file name, applies it to the preview and reloads the navigation drawer
                // so it picks up the new font.
                setting.setFontDefault(font);
                applyFontTo(fontPreview, font);
                ((MainActivity) getActivity()).getNavigationDrawerFragment().reload();
            }
            // Persists the selection, including the initial one the spinner reports when it is
            // laid out.
            updateSetting(setting);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    }

}
