/*
 * Tests the zekr pager that opens when a category row is tapped. It covers page contents, the tap
 * counter with its sound, vibration and auto paging, the toolbar actions, and the return to the
 * list. open saves four Setting flags before the tap and hooks MediaPlayer creation so that each
 * new player raises players. The field a persists across opens within one test. For a three-text
 * category, text n sits at pager item 3 - n, so advancing lowers the current item. Pages are found
 * by the number in their paging text, and page returns null for a page the pager is not holding.
 */
package com.Sydebex.Ihssane.fragment;

import android.app.ActionBar;
import android.content.*;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.Sydebex.Ihssane.*;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.*;
import com.jalraro.holocircularprogressbar.HoloCircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZekrFragmentTest extends AppRun {

    MainActivity a;
    /**
     * Counts MediaPlayer instances created, which the tests read as the number of sounds played.
     * It is never reset, so it sums over every open in one test.
     */
    int players;

    /** Opens the category of that list row with punctuation, paging, sound, vibration set so. */
    void open(int row, boolean... on) throws Exception {
        if (a == null) a = launch();
        Setting s = setting();
        s.setFontPunctuationEnabled(on[0]);
        s.setCounterPagingEnabled(on[1]);
        s.setCounterSoundEnabled(on[2]);
        s.setCounterVibrationEnabled(on[3]);
        saveSetting(s);
        // Gives every data source empty media info, so the shadow player can prepare without a
        // real file.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((p, sp) -> players++);
        ((ListView) a.findViewById(android.R.id.list)).performItemClick(null, row, 0);
        idle(100);
    }

    ViewPager pager() {
        return a.findViewById(R.id.pager);
    }

    /** The page of text n ("n from M"), or null. */
    View page(int n) {
        for (int i = 0; i < pager().getChildCount(); i++) {
            // The number stands between spaces in the paging text, so " 1 " does not match inside
            // 13.
            if (text(pager().getChildAt(i), R.id.zekr_paging_text).contains(" " + n + " ")) return pager().getChildAt(i);
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void tap(int n, int id) {
        page(n).findViewById(id).performClick();
        idle(50);
    }

    float progress(int n) {
        // Progress is count over target: 1 for a single-count text, 2/3 after two taps on a text
        // of three.
        return ((HoloCircularProgressBar) page(n).findViewById(R.id.zekr_counter_pw)).getProgress();
    }

    boolean vibrating() {
        return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    Menu menu() {
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
    }

    static Zekr zekr(int id) throws Exception {
        return DatabaseHelper.getHelper(app()).getZekrDao().queryForId(id);
    }

    void assertList() {
        idle(100);
        // pager() returns null once the zekr screen is gone.
        assertNull(pager());
        assertTrue(a.findViewById(android.R.id.list).isShown());
        assertEquals(a.getString(R.string.app_name), a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void tapOnCategoryShowsItsFirstTextAndUpOrBackReturnsToTheList() throws Exception {
        open(0, true, true, true, true);
        assertTrue(MyApplication.actionbarOverflowForced); // so the title is in the action bar
        assertEquals("أذكار الصباح", a.getSupportActionBar().getTitle().toString());
        // Three texts, with text 1 at item 2.
        assertEquals(2, pager().getCurrentItem());
        View p = page(1);
        // With the title in the action bar, the in-page title is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.zekr_title).getVisibility());
        assertEquals(zekr(1).getDescription(), text(p, R.id.zekr_description));
        assertEquals("يقال عند الصباح", text(p, R.id.zekr_hint));
        assertEquals(a.getString(R.string.once), text(p, R.id.zekr_counter_text));
        assertEquals("الذكر 1 من 3", text(p, R.id.zekr_paging_text));
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertList();
        open(0, true, true, true, true);
        a.onBackPressed();
        assertList();
    }

    @Test
    public void withoutPunctuationAndOverflowTheTitleIsInThePageAndTextsAreAbstract() throws Exception {
        // Set before open launches the activity. Without overflow the title moves into the page,
        // and DISPLAY_SHOW_TITLE is cleared.
        MyApplication.actionbarOverflowForced = false;
        open(2, false, true, true, true);
        View p = page(1);
        assertEquals("أذكار النوم", text(p, R.id.zekr_title));
        assertTrue(p.findViewById(R.id.zekr_title).isShown());
        assertEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        // With punctuation off, the page shows the abstract description.
        assertEquals(zekr(7).getDescriptionAbstract(), text(p, R.id.zekr_description));
        assertEquals(a.getString(R.string.once), text(p, R.id.zekr_counter_text)); // counter ''
        assertEquals("ثلاثا وثلاثين مرة", text(page(2), R.id.zekr_counter_text));
    }

    @Test
    public void tapsCountToTheNumberWithSoundThenVibrateAndPageAndCountsSurvivePaging() throws Exception {
        open(0, true, true, true, true);
        for (int i = 0; i < 2; i++) { // the second tap goes no further than 1
            // The first tap completes text 1, whose target is 1: count 1, full progress, one
            // sound, vibration, and paging to item 1. The second tap adds no count and no player.
            tap(1, R.id.zekr_content_wrapper);
            assertEquals("1", text(page(1), R.id.zekr_counter_pw_text));
            assertEquals(1f, progress(1), 0);
            assertEquals(1, players);
            assertTrue(vibrating());
            assertEquals(1, pager().getCurrentItem());
        }
        // Lets the earlier vibration end, so the false at the next check shows that taps below the
        // target do not vibrate.
        idle(500);
        tap(2, R.id.zekr_counter_pw);
        tap(2, R.id.zekr_counter_pw);
        assertEquals("2", text(page(2), R.id.zekr_counter_pw_text));
        // Text 2 has a target of 3. Two taps give 2/3 and two more players (1 to 3), with no
        // vibration and no page change.
        assertEquals(2f / 3, progress(2), 1e-6);
        assertEquals(3, players);
        assertFalse(vibrating());
        assertEquals(1, pager().getCurrentItem());
        // The third tap reaches 3, vibrates and pages to item 0. Text 1 at item 2 then drops out
        // of the pager, so page(1) is null.
        tap(2, R.id.zekr_content_wrapper);
        assertTrue(vibrating());
        assertEquals(0, pager().getCurrentItem());
        assertNull(page(1));
        // Back at item 2, text 1 is rebuilt showing count 1 and text 2 shows 3, so the counts live
        // outside the page views.
        pager().setCurrentItem(2);
        idle(100);
        assertEquals("1", text(page(1), R.id.zekr_counter_pw_text));
        assertEquals(1f, progress(1), 0);
        assertEquals("3", text(page(2), R.id.zekr_counter_pw_text));
        pager().setCurrentItem(0);
        idle(100);
        // Fifty-three taps on text 3 are counted. Moving to item 2 drops its page, and returning
        // shows 53 again.
        for (int i = 0; i < 53; i++) tap(3, R.id.zekr_counter_pw);
        pager().setCurrentItem(2);
        idle(100);
        assertNull(page(3));
        pager().setCurrentItem(0);
        idle(100);
        assertEquals("53", text(page(3), R.id.zekr_counter_pw_text));
    }

    @Test
    public void pagingOffKeepsThePageAtTheLastCountAndSoundOrVibrationOffStaySilent() throws Exception {
        // Paging off, sound off, vibration on: the tap vibrates and plays nothing, and 500 ms
        // later the pager is still on item 2.
        open(0, true, false, false, true);
        tap(1, R.id.zekr_content_wrapper);
        assertTrue(vibrating());
        assertEquals(0, players);
        idle(500);
        assertEquals(2, pager().getCurrentItem());
        a.onBackPressed();
        idle(100);
        // Reopened with vibration off: the tap plays one sound, does not vibrate, and pages to
        // item 1.
        open(0, true, true, true, false);
        tap(1, R.id.zekr_content_wrapper);
        assertFalse(vibrating());
        assertEquals(1, players);
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void menuCopiesAndSharesTheShownTextAndTogglesTheBookmark() throws Exception {
        open(0, true, true, true, true);
        // Copy and share both append a blank line, the app name and the store link to the shown
        // text.
        String tail = "\n\n" + a.getString(R.string.app_name) + " market://details?id=com.Sydebex.Ihssane";
        menu().performIdentifierAction(R.id.action_copy, 0);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the current text, zekr 1, on the clipboard and shows a confirming toast.
        assertEquals(zekr(1).getDescription() + tail, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.zekr_action_copy_result), ShadowToast.getTextOfLatestToast());
        // Item 1 holds text 2, so share sends zekr 2 inside a chooser.
        pager().setCurrentItem(1);
        idle(100);
        menu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(zekr(2).getDescription() + tail, send.getStringExtra(Intent.EXTRA_TEXT));
        // The first press bookmarks category 1, the item title switches to unbookmark and a toast
        // confirms it; the second press reverses all three.
        for (boolean on : new boolean[] {true, false}) {
            menu().performIdentifierAction(R.id.action_bookmark, 0);
            assertEquals(on, DatabaseHelper.getHelper(app()).getCategoryDao().queryForId(1).getBookmarked());
            assertEquals(a.getString(on ? R.string.category_unbookmark : R.string.category_bookmark),
                    menu().findItem(R.id.action_bookmark).getTitle().toString());
            assertEquals(a.getString(on ? R.string.zekr_action_bookmark_result : R.string.zekr_action_unbookmark_result),
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
