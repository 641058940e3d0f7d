/*
 * Checks the category list in MainActivity: how names render under the punctuation and font size
 * settings, filtering from the toolbar search, and bookmarks with the bookmarked view in the
 * drawer. The helpers read the list's child views, so rows are addressed by on-screen position and
 * the list must already be laid out. drawer selects an item again, so the list is rebuilt with the
 * current settings. Each test sets main before calling any helper.
 */
package com.Sydebex.Ihssane.fragment;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Sydebex.Ihssane.AppRun;
import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest extends AppRun {

    private MainActivity main;

    private ListView list() {
        return (ListView) main.findViewById(android.R.id.list);
    }

    private TextView name(int row) {
        // getChildAt indexes laid-out children, not adapter positions; all four categories fit on
        // screen.
        return (TextView) list().getChildAt(row).findViewById(R.id.category_name);
    }

    private String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    private int icon(int row) {
        ImageView icon = (ImageView) list().getChildAt(row).findViewById(R.id.bookmark);
        // Compares the resource id the drawable was created from, which tells the bookmark icon
        // from the unbookmark icon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** A tap on a drawer item, then the looper. */
    private void drawer(int item) {
        ((ListView) main.getNavigationDrawerFragment().getView()).performItemClick(null, item, item);
        idle(100);
    }

    @Test
    public void listsEveryCategoryPerPunctuationAndFontSizeUnderAppName() throws Exception {
        main = launch();
        assertEquals(4, list().getChildCount());
        assertEquals("أَذْكَارُ الصَّبَاحِ", name(0).getText().toString());
        assertEquals(main.getString(R.string.app_name), title());
        // Size at launch; the later check at twice this value means launch used ratio 1.
        float size = name(3).getTextSize();
        Setting setting = setting();
        setting.setFontPunctuationEnabled(false);
        setting.setFontSizeRatio(2f);
        saveSetting(setting);
        // Saved settings take effect when the list is rebuilt. Item 0 rebuilds it, and row 3's
        // name then shows without punctuation at double size.
        drawer(0);
        assertEquals(4, list().getChildCount());
        assertEquals("الأذكار بعد السلام من الصلاة", name(3).getText().toString());
        assertEquals(2 * size, name(3).getTextSize(), 0.01);
    }

    @Test
    public void searchFieldFiltersTheListAsTheUserTypes() throws Exception {
        main = launch();
        Toolbar bar = (Toolbar) main.findViewById(R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        // Expanded through MenuItemCompat rather than by setting the query alone.
        MenuItemCompat.expandActionView(item); // as a tap: the field gets focus, the list follows it
        idle(100);
        // false leaves the query unsubmitted; the list filters as the text changes.
        search.setQuery("المساء", false);
        idle(100);
        assertEquals(1, list().getChildCount());
        assertEquals("أَذْكَارُ الْمَسَاءِ", name(0).getText().toString());
        // Collapsing clears the filter, and all four rows return.
        MenuItemCompat.collapseActionView(item);
        idle(100);
        assertEquals(4, list().getChildCount());
    }

    @Test
    public void bookmarkIconIsSavedAndBookmarkedItemListsOnlyThoseUntilBack() throws Exception {
        main = launch();
        // Row 0 is clicked twice and row 2 once, so category 1 ends unbookmarked and category 3
        // bookmarked; rows 0 and 2 are ids 1 and 3.
        for (int row : new int[]{0, 2, 0}) {
            list().getChildAt(row).findViewById(R.id.bookmark).performClick();
        }
        idle(100);
        DatabaseHelper db = DatabaseHelper.getHelper(app());
        assertFalse(db.getCategoryDao().queryForId(1).getBookmarked());
        assertTrue(db.getCategoryDao().queryForId(3).getBookmarked());
        assertEquals(R.drawable.unbookmark, icon(0));
        assertEquals(R.drawable.bookmark, icon(2));
        // Drawer item 1 lists only the bookmarked categories, under their own title.
        drawer(1);
        assertEquals(1, list().getChildCount());
        assertEquals("أَذْكَارُ النَّوْمِ", name(0).getText().toString());
        assertEquals(main.getString(R.string.bookmarked_category_title), title());
        // The first back returns from the bookmarked list to the full list without finishing; only
        // a second back finishes the activity.
        main.onBackPressed();
        idle(100);
        assertEquals(4, list().getChildCount());
        assertEquals(main.getString(R.string.app_name), title());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
