/*
 * Drives the city chooser from two entry points: the splash alert when location is granted but GPS
 * is off, and the settings city button. It checks the filter, the row text and what a pick saves.
 * chooser lets the looper run and then finds the fragment's view. search types into the filter
 * field and returns the list that follows it. row reads a row's two labels through the adapter,
 * and pick clicks position 0. Each test therefore filters until the wanted city is first, and only
 * then picks.
 */
package com.Sydebex.Ihssane.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.activity.SplashActivity;
import com.Sydebex.Ihssane.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityChooserFragmentTest extends AppRun {

    /**
     * Idles first so that a fragment just added by a click is attached. Returns null when no
     * CityChooserFragment is in the manager, which the settings test uses to see that the dialog
     * was dismissed.
     */
    private static View chooser(FragmentActivity a) {
        idle(100);
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof CityChooserFragment) return f.getView();
        return null;
    }

    /** Types a search and returns the list. */
    private static ListView search(View chooser, String text) {
        ((EditText) chooser.findViewById(R.id.city_chooser_filter)).setText(text);
        return chooser.findViewById(R.id.city_list_view);
    }

    /** Row i as "city ( country )". */
    private static String row(ListView list, int i) {
        // With a null convertView the adapter inflates a fresh row, so any position can be read
        // even if the ListView has not laid it out.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.city_chooser_row_city_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.city_chooser_row_country_name)).getText();
    }

    private static void pick(ListView list) {
        // The view passed is null, so the fragment's click handling has to work from the position
        // and id alone.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        idle(100);
    }

    @Test
    public void fromTheSplashListsFiltersAndSavesThePickWithAutoChangeOff() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        gps(false);
        SplashActivity splash = startSplash();
        // The alert's positive button is what opens the chooser.
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // choose a city
        View chooser = chooser(splash);
        ListView list = search(chooser, "");
        // With an empty filter all five cities show; the checks on rows 0 and 4 fix the list
        // order.
        assertEquals(5, list.getCount());
        assertEquals("الرباط ( المغرب )", row(list, 0));
        assertEquals("القاهرة ( مصر )", row(list, 4));
        // The filter matches a Latin name that the rows themselves do not show.
        assertEquals(3, search(chooser, "ca").getCount()); // Casablanca, Mecca, Cairo
        // The empty message is hidden while there are matches and shown when there are none.
        assertEquals(View.GONE, chooser.findViewById(R.id.city_empty_message).getVisibility());
        assertEquals(0, search(chooser, "Paris").getCount());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.city_empty_message).getVisibility());
        list = search(chooser, "Riyadh");
        assertEquals("الرياض ( السعودية )", row(list, 0));
        pick(list);
        Setting s = setting();
        // Riyadh is id 4. A manual pick turns auto change off, and the splash then starts
        // MainActivity.
        assertEquals(4, s.getCity().getId());
        assertFalse(s.isCityAutoChange());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromSettingsSavesThePickAndShowsItsName() throws Exception {
        MainActivity main = launch();
        Setting s = setting();
        // Turned off first, since SettingsFragmentTest shows the city button disabled while auto
        // change is on.
        s.setCityAutoChange(false);
        saveSetting(s);
        main.onNavigationDrawerItemSelected(2);
        idle(100);
        main.findViewById(R.id.settings_button_city).performClick();
        // Read before the pick so that the change the pick causes can be compared.
        int sunrise = stored(2);
        pick(search(chooser(main), "Cairo"));
        // Cairo is id 5.
        assertEquals(5, setting().getCity().getId());
        assertNull(chooser(main)); // dismissed, so it doesn't come back on the next start
        assertNotEquals(sunrise, stored(2)); // the reminder moved to Cairo's sunrise
        assertEquals("القاهرة", ((TextView) main.findViewById(R.id.settings_button_city_saved)).getText().toString());
    }
}
