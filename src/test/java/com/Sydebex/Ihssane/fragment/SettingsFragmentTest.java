/*
 * Drives the settings fragment opened from drawer item 2. It checks that the switches, the auto
 * city toggle with its location permission request, the font spinner and the size bar save to
 * Setting and apply at once. Of the changes tried, only daylight saving and city auto change are
 * expected to send the schedule broadcast; the counter and punctuation switches send none. open
 * returns the fragment in the wrapper container, and click toggles a compound button and idles.
 * sent scans broadcasts since the last clear, and assertMono checks that a typeface came from the
 * mono font asset. Tests clear broadcasts before the step whose broadcast they check.
 */
package com.Sydebex.Ihssane.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AppRun {
    /**
     * Action strings of the broadcasts the app sends, compared exactly against recorded intents.
     */
    private static final String SCHEDULE = "hisnalmuslim.ACTION_SCHEDULE_ALARMS", FIRST_RUN = "hisnalmuslim.ACTION_APP_FIRST_RUN";

    @Test
    public void drawerOpensSettingsWhereEachSwitchIsSaved() throws Exception {
        MainActivity a = launch();
        View v = open(a);
        shadowOf(app()).clearBroadcastIntents();
        click(v, R.id.counterVibrationEnabled);
        click(v, R.id.counterSoundEnabled);
        click(v, R.id.fontPunctuationEnabled);
        // With punctuation off, the preview shows the abstract sample text.
        assertEquals(a.getString(R.string.settings_font_sample_abstract),
                ((TextView) v.findViewById(R.id.font_preview)).getText().toString());
        click(v, R.id.counterPagingEnabled);
        // Paging off disables the vibration switch, and paging back on re-enables it.
        assertFalse(v.findViewById(R.id.counterVibrationEnabled).isEnabled());
        Setting s = setting();
        assertFalse(s.getCounterVibrationEnabled() || s.getCounterSoundEnabled()
                || s.getFontPunctuationEnabled() || s.getCounterPagingEnabled());
        // None of these four switches affects reminder timing, so no schedule broadcast is sent.
        assertFalse(sent(SCHEDULE));
        click(v, R.id.counterPagingEnabled);
        assertTrue(v.findViewById(R.id.counterVibrationEnabled).isEnabled());
        // Daylight saving is saved and reschedules the reminders.
        click(v, R.id.daylightSavingTimeEnabled);
        assertTrue(setting().getDaylightSavingTimeEnabled());
        assertTrue(sent(SCHEDULE));
    }

    @Test
    public void autoChangeOnAsksForLocationAndADenialTurnsItOff() throws Exception {
        MainActivity a = launch();
        Setting s = setting();
        s.setCityAutoChange(false);
        saveSetting(s);
        // Denied first, so turning auto change on has to ask for the permission.
        shadowOf(app()).denyPermissions(ACCESS_COARSE_LOCATION);
        View v = open(a), city = v.findViewById(R.id.settings_button_city);
        assertTrue(city.isEnabled());
        shadowOf(app()).clearBroadcastIntents();
        click(v, R.id.settings_city_change_auto);
        // Turning auto change on disables the manual city button and reschedules at once.
        // FIRST_RUN is sent only after the permission answer.
        assertFalse(city.isEnabled());
        assertTrue(setting().isCityAutoChange());
        assertTrue(sent(SCHEDULE));
        assertFalse(sent(FIRST_RUN));
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION);
        // Granting the permission and then answering with PERMISSION_GRANTED is what sends
        // FIRST_RUN.
        answer(a, PackageManager.PERMISSION_GRANTED);
        assertTrue(sent(FIRST_RUN));

        // Turning it off needs no permission. After that, a denied request reverts the setting,
        // unchecks the switch and enables the city button again.
        click(v, R.id.settings_city_change_auto);
        assertFalse(setting().isCityAutoChange());
        shadowOf(app()).denyPermissions(ACCESS_COARSE_LOCATION);
        click(v, R.id.settings_city_change_auto);
        answer(a, PackageManager.PERMISSION_DENIED);
        assertFalse(setting().isCityAutoChange());
        assertFalse(((CompoundButton) v.findViewById(R.id.settings_city_change_auto)).isChecked());
        assertTrue(city.isEnabled());
    }

    @Test
    public void fontSizeAndHintAreSavedAppliedAndKept() throws Exception {
        MainActivity a = launch();
        View v = open(a);
        Spinner fonts = v.findViewById(R.id.fontSpinner);
        // The mono entry is this name plus "Mono"; each spinner item is a map whose "name" key
        // holds the label.
        String font = a.getString(R.string.settings_font_spinner_item_ar) + " DejaVuSans";
        String[] names = {a.getString(R.string.settings_font_spinner_default), font, font + "Mono"};
        assertEquals(3, fonts.getCount());
        for (int i = 0; i < 3; i++) assertEquals(names[i], ((Map<?, ?>) fonts.getItemAtPosition(i)).get("name"));
        TextView preview = v.findViewById(R.id.font_preview);
        // Position 2 is the mono font. It is saved by file name and applied to both the preview
        // and the drawer rows.
        fonts.setSelection(2);
        idle(10);
        assertEquals("DejaVuSansMono.otf", setting().getFontDefault());
        assertMono(preview.getTypeface());
        assertMono(((TextView) ((ListView) a.getNavigationDrawerFragment().getView()).getChildAt(0)).getTypeface());

        float size = preview.getTextSize();
        SeekBar bar = v.findViewById(R.id.font_size);
        // Progress 68 is stored as ratio 1.18, and the preview text grows by the same factor.
        bar.setProgress(68);
        // The stop-tracking callback is called by hand, as a drag would end, because setProgress
        // alone does not call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1.18f, setting().getFontSizeRatio(), 1e-6);
        assertEquals(size * 1.18f, preview.getTextSize(), 0.01);
        // Close hides the hint, and it stays hidden after reopening, so the hidden state is saved.
        v.findViewById(R.id.fragement_close).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.hint).getVisibility());

        // Back leaves settings; reopening rebuilds the fragment from the saved values.
        a.onBackPressed();
        idle(10);
        v = open(a);
        assertEquals(View.GONE, v.findViewById(R.id.hint).getVisibility());
        assertEquals(2, ((Spinner) v.findViewById(R.id.fontSpinner)).getSelectedItemPosition());
        assertEquals(68, ((SeekBar) v.findViewById(R.id.font_size)).getProgress());
        assertMono(((TextView) v.findViewById(R.id.counterPagingEnabled)).getTypeface());
        // The action bar title is a Spanned; its first metric-affecting span applies the chosen
        // font to whatever paint it updates.
        Spanned title = (Spanned) a.getSupportActionBar().getTitle();
        TextPaint paint = new TextPaint();
        title.getSpans(0, title.length(), MetricAffectingSpan.class)[0].updateDrawState(paint);
        assertMono(paint.getTypeface());
        ((Spinner) v.findViewById(R.id.fontSpinner)).setSelection(0); // default
        idle(10);
        // Position 0 restores Typeface.DEFAULT on the preview and in the drawer.
        assertEquals(Typeface.DEFAULT, ((TextView) v.findViewById(R.id.font_preview)).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) ((ListView) a.getNavigationDrawerFragment().getView()).getChildAt(0)).getTypeface());
    }

    private static View open(MainActivity a) {
        a.onNavigationDrawerItemSelected(2);
        idle(10);
        return a.getSupportFragmentManager().findFragmentById(R.id.wrapper).getView();
    }

    private static void click(View v, int id) {
        ((CompoundButton) v.findViewById(id)).performClick();
        idle(10);
    }

    /**
     * Checks every broadcast recorded since the last clear for an exact action match.
     */
    private static boolean sent(String action) {
        for (Intent i : shadowOf(app()).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    private static void assertMono(Typeface typeface) {
        // Robolectric's typeface shadow records the asset path the font was loaded from.
        assertEquals("font/DejaVuSansMono.otf", shadowOf(typeface).getFontDescription().getFamilyName());
    }
}
