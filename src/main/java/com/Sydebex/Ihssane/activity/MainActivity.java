/*
 * Hosts the main screen: a right-to-left layout with a navigation drawer, a CategoryFragment that
 * stays for the activity's whole life, and other fragments swapped into the R.id.wrapper
 * container. onCreate restores or creates the category fragment by tag. When the activity is
 * started with a non-zero categoryId extra, or a visible ZekrFragment survives recreation,
 * onCreate puts a ZekrFragment on top and turns the drawer indicator off. Drawer selections, back
 * presses and the addFragment overloads all go through the support FragmentManager, finding
 * fragments again by CATEGORY_FRAGMENT_TAG and ZEKR_FRAGMENT_TAG. setTitle styles titles with the
 * font from the setting row with id 1, and showInterstitial shows at most one interstitial ad per
 * activity instance.
 */
package com.Sydebex.Ihssane.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.fragment.AboutFragment;
import com.Sydebex.Ihssane.fragment.AdsFragment;
import com.Sydebex.Ihssane.fragment.CategoryFragment;
import com.Sydebex.Ihssane.fragment.CommonFragment;
import com.Sydebex.Ihssane.fragment.CommonListFragment;
import com.Sydebex.Ihssane.fragment.NavigationDrawerFragment;
import com.Sydebex.Ihssane.fragment.SettingsFragment;
import com.Sydebex.Ihssane.fragment.ZekrFragment;
import com.Sydebex.Ihssane.model.Setting;
import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Delay in milliseconds (3 * 1000 = 3000) between a showInterstitial call and the start of the
     * ad request.
     */
    private static final long TIME_BEFORE_SHOWING_INTERSTITIAL = 3 * 1000;
    /**
     * The addFragment overload without a tag registers category and Zekr fragments under these
     * tags, so onCreate, the drawer handler and onBackPressed can find them with
     * findFragmentByTag.
     */
    public static final String CATEGORY_FRAGMENT_TAG = "CATEGORY_FRAGMENT_TAG";
    public static final String ZEKR_FRAGMENT_TAG = "ZEKR_FRAGMENT_TAG";
    public static final int REQUEST_CODE_OPEN_AZKAR_FROM_NOTIFICATION = 989876;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Stays 0 when the launching intent carries no extras, and 0 means no ZekrFragment is opened
     * at start.
     */
    private int categoryId;
    /**
     * Set only once an ad is actually shown; it is checked before scheduling and again inside
     * onAdLoaded, which limits display to one ad per activity instance.
     */
    private boolean interstitialShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Forces right-to-left layout on the whole window, whatever the device locale.
        ViewCompat.setLayoutDirection(this.getWindow().getDecorView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // setUp has to run before getmDrawerToggle is used below and in changeDrawerIndicator.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        if (getIntent() != null && getIntent().getExtras() != null) {
            // getInt returns 0 when the key is absent, so a bundle without "categoryId" behaves
            // like having no extras.
            categoryId = getIntent().getExtras().getInt("categoryId");
        }

        // After recreation the FragmentManager restores fragments itself, so looking up by tag
        // avoids stacking a second CategoryFragment over the restored one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CATEGORY_FRAGMENT_TAG);
        if (fragment == null) {
            // Add only for the first time if none exists
            fragment = new CategoryFragment();
            // This fragment is kept off the back stack, so a back press never pops it. initAds
            // true also puts an AdsFragment into R.id.ads, and this is the only call that does so.
            addFragment(fragment, false, true);
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }

        Fragment zekrFragment = getSupportFragmentManager().findFragmentByTag(ZEKR_FRAGMENT_TAG);
        // A launch extra such as categoryId 5 opens ZekrFragment for that category on the first
        // creation; a restored ZekrFragment that was still visible only turns the indicator off.
        if ((categoryId != 0 && savedInstanceState == null) || (zekrFragment != null && !zekrFragment.isHidden())) {
            if (zekrFragment == null) {
                // Arguments are set only on a new fragment; a restored one keeps the arguments it
                // was first created with.
                zekrFragment = new ZekrFragment();
                Bundle args = new Bundle();
                args.putInt("categoryId", categoryId);
                zekrFragment.setArguments(args);
            }

            // The same toggle that changeDrawerIndicator switches; it is turned off while
            // ZekrFragment covers the list.
            mNavigationDrawerFragment.getmDrawerToggle().setDrawerIndicatorEnabled(false);
            // Goes on the back stack; onBackPressed pops every entry and hides whatever is in the
            // wrapper. A restored one is already there, with its back stack entry.
            if (savedInstanceState == null) addFragment(zekrFragment, true, false);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Wrapping the title lets a span covering every character carry the chosen font.
        SpannableString s = new SpannableString(title);
        try {
            // Reads setting row 1 on every call. Any failure, including a missing row that leads
            // to a null dereference, is caught and leaves the title unstyled.
            Setting setting = DatabaseHelper.getHelper(MainActivity.this).getSettingDao().queryForId(1);
            final Typeface font = Typeface.createFromAsset(getAssets(), "font/" + setting.getFontDefault());
            s.setSpan(new MetricAffectingSpan() {
                public void updateMeasureState(TextPaint paint) { paint.setTypeface(font); }
                public void updateDrawState(TextPaint paint) { paint.setTypeface(font); }
            }, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getSupportActionBar().setTitle(s);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and goes through setTitle(CharSequence), so resource titles get
        // the same font span.
        String title = getString(titleId);
        setTitle(title);
    }

    public void showInterstitial() {
        if (!interstitialShown) {
            // show interstitial ad
            Handler handler = new Handler();
            // The Handler is bound to the calling thread's looper; the ad is only created and
            // requested after 3000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final InterstitialAd interstitial = new InterstitialAd(getApplicationContext());
                    interstitial.setAdUnitId(getString(R.string.ads_admob_interstitial_mediation_id));

                    AdRequest adRequest = new AdRequest.Builder().build();

                    interstitial.loadAd(adRequest);

                    // Several calls made within the delay can each load an ad, but only the first
                    // one to finish loading is shown, because the flag is rechecked here.
                    interstitial.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            if (!interstitialShown) {
                                interstitial.show();
                                interstitialShown = true;
                            }
                        }
                    });
                }
            }, TIME_BEFORE_SHOWING_INTERSTITIAL);
        }
    }

    // navigation drawer handler
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions 0 and 1 reuse the existing category fragment and return early; positions 2 and
        // 3 create new fragments that go on the back stack.
        Fragment fragment = null;
        boolean addToBackStack = false;

        switch (position) {
            case 0:
            case 1:
                // Popping the back stack puts back the category fragment that a replace removed.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragment = getSupportFragmentManager().findFragmentByTag(CATEGORY_FRAGMENT_TAG);

                // Position 0 reloads with false and position 1 with true; onBackPressed reads this
                // state back through isBookmarkedOnly.
                if (position == 0) {
                    ((CategoryFragment) fragment).reload(false, null);
                } else {
                    ((CategoryFragment) fragment).reload(true, null);
                }
                setTitle(position == 0 ? R.string.app_name : R.string.bookmarked_category_title);

                // show category fragment
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
                // Returns before hideFragmentExcept, so no other fragment is hidden on this path.
                return;
            case 2:
                fragment = new SettingsFragment();
                addToBackStack = true;
                break;
            case 3:
                fragment = new AboutFragment();
                addToBackStack = true;
                break;
        }

        addFragment(fragment, addToBackStack, false);
        // Hides any other CommonFragment or CommonListFragment still attached, so only the new
        // fragment is visible.
        hideFragmentExcept(fragment);
    }

    private void hideFragmentExcept(Fragment fragment) {
        // hide all other fragments except current
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each hide uses its own transaction. The tagged category fragment and fragments of other
        // types are never hidden here.
        for (Fragment f : fragments) {
            if (f != null && !f.equals(fragment) && !CATEGORY_FRAGMENT_TAG.equals(f.getTag())
                    && (f instanceof CommonFragment || f instanceof CommonListFragment)) {
                getSupportFragmentManager().beginTransaction().hide(f).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment that currently occupies R.id.wrapper decides what back does.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.wrapper);

        // With the category list on top, back first leaves the bookmarked-only view; only from the
        // full list does it finish the activity.
        if (CATEGORY_FRAGMENT_TAG.equals(fragment.getTag())) {
            if (((CategoryFragment) fragment).isBookmarkedOnly()) {
                // reload to show all categories
                ((CategoryFragment) fragment).reload(false, null);
                setTitle(R.string.app_name);
                mNavigationDrawerFragment.setItemSelected(0);
            } else {
                finish();
                AppBrain.getAds();
            }
        } else {
            // pop all back stack entries
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }

            // Also hides the fragment found above, so that it no longer shows once the pops
            // complete.
            getSupportFragmentManager()
                         .beginTransaction()
                         .hide(fragment)
                         .commit();
        }
    }

    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, boolean initAds, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes the fragments currently added to R.id.wrapper before adding this one.
        // When the transaction is on the back stack, popping it undoes the removal. A null tag
        // leaves the fragment findable only by container.
        ft.replace(R.id.wrapper, fragment, tag);

        if (initAds) {
            ft.replace(R.id.ads, new AdsFragment());
        }

        if (addToBackStack) {
            ft.addToBackStack(null);
        }

        // commit is asynchronous, so a findFragmentByTag made right after this call may not see
        // the fragment yet.
        ft.commit();
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, boolean initAds) {
        String tag = null;

        // Only CategoryFragment and ZekrFragment get tags; every other fragment is added untagged.
        if (fragment instanceof CategoryFragment) {
            tag = CATEGORY_FRAGMENT_TAG;
        } else if (fragment instanceof ZekrFragment) {
            tag = ZEKR_FRAGMENT_TAG;
        }

        addFragment(fragment, addToBackStack, initAds, tag);
    }

    public void changeDrawerIndicator(boolean enabled) {
        // Turns the hamburger indicator on or off; onCreate turns this same toggle off when it
        // opens ZekrFragment.
        getNavigationDrawerFragment().getmDrawerToggle().setDrawerIndicatorEnabled(enabled);
    }
}
