/*
 * Opens the about screen from the drawer. It checks the version label and that each button starts
 * a chooser wrapping the intent it builds. click presses a button, asserts that the next started
 * activity is a chooser, and returns the inner intent for the caller to check. main must be set
 * before click is called.
 */
package com.Sydebex.Ihssane.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest extends AppRun {

    private MainActivity main;

    private Intent click(int button) {
        main.findViewById(button).performClick();
        // Takes the next unread started activity, so each click is paired in order with the
        // chooser it started.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent travels as the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aboutShowsTheVersionAndEachButtonOpensAChooserWithItsIntent() throws Exception {
        main = launch();
        main.onNavigationDrawerItemSelected(3);
        idle(10);
        // The label is the app_version string with 3.0 appended; the feedback subject below ends
        // with the same number.
        assertEquals(main.getString(R.string.app_version) + "3.0",
                ((TextView) main.findViewById(R.id.app_version)).getText().toString());

        Intent share = click(R.id.btn_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the store link for this package, and the rate button opens that
        // same link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.Sydebex.Ihssane"));
        assertEquals("market://details?id=com.Sydebex.Ihssane", click(R.id.btn_rate).getDataString());
        assertTrue(click(R.id.btn_other_apps).getDataString().startsWith("market://search?q=pub:"));
        Intent feedback = click(R.id.btn_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // Feedback is a SENDTO on a mailto URI.
        assertTrue(feedback.getDataString().startsWith("mailto:"));
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v3.0"));
        // The social buttons open the URLs kept as string resources.
        assertEquals(main.getString(R.string.facebook_url), click(R.id.btn_facebook).getDataString());
        assertEquals(main.getString(R.string.rootdev_url), click(R.id.btn_rootdev).getDataString());
        assertEquals(main.getString(R.string.twitter_url), click(R.id.btn_twitter).getDataString());
    }
}
