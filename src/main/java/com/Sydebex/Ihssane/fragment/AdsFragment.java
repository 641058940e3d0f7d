/*
 * Shows a banner ad as the fragment's whole view. The view is built in code rather than inflated,
 * so the container argument is not used.
 */
package com.Sydebex.Ihssane.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Sydebex.Ihssane.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Fragment showing the banner ad.
 */
public class AdsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AdView adView = new AdView(getActivity());
        // The unit id comes from string resources and is set before loadAd, which needs it.
        adView.setAdUnitId(getString(R.string.ads_admob_banner_id));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
