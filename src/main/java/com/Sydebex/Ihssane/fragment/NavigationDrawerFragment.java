package com.Sydebex.Ihssane.fragment;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.model.Setting;

/**
 * Fragment of the navigation drawer: lists the main screens of the app (all categories,
 * bookmarked categories, settings, about) and reports a tapped item to the activity, which must
 * implement {@link NavigationDrawerCallbacks}.
 */
public class NavigationDrawerFragment extends Fragment {

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar's home button opens and closes the drawer
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView = (ListView) view.findViewById(R.id.navigation_drawer_list);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Same order as MainActivity.onNavigationDrawerItemSelected
        String[] items = new String[]{
                getString(R.string.navigation_drawer_all),
                getString(R.string.navigation_drawer_bookmarked),
                getString(R.string.navigation_drawer_settings),
                getString(R.string.navigation_drawer_about)
        };
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.navigation_drawer_row,
                android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                applyFont(row);
                return row;
            }
        };
        mDrawerListView.setAdapter(mAdapter);

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        return view;
    }

    /**
     * Set up the drawer: the action bar's home button and the toggle that opens and closes it.
     *
     * @param fragmentId the id of this fragment in the activity's layout
     * @param drawerLayout the {@link DrawerLayout} holding this fragment
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Sync the toggle's indicator once the layout is ready
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * @return the toggle of the drawer, e.g. to enable or disable its indicator
     */
    public ActionBarDrawerToggle getmDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * Mark the item at the given position as the selected one, without reporting it.
     *
     * @param position the position of the item
     */
    public void setItemSelected(int position) {
        mDrawerListView.setItemChecked(position, true);
    }

    /**
     * Redraw the items, e.g. to apply the font after it changed in the settings.
     */
    public void reload() {
        mAdapter.notifyDataSetChanged();
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    private void applyFont(TextView tv) {
        String fontName = null;
        try {
            Setting setting = DatabaseHelper.getHelper(getActivity()).getSettingDao().queryForId(1);
            fontName = setting.getFontDefault();
            if (fontName != null) {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/" + fontName);
                tv.setTypeface(tf);
            }
        } catch (Exception e) {
            Log.w("Font-apply", "Cannot prepare font face: " + fontName);
            tv.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // False for home when the drawer indicator is disabled, so inner fragments handle it
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks that the activity holding this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item of the drawer is tapped.
         *
         * @param position the position of the item
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
