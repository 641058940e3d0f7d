/*
 * Stand-in for Google Mobile Ads' AdView, the banner: a plain grey strip, 50dp high, with the
 * word "Ad" centred. No ad server is asked.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A banner ad, here a placeholder strip.
 */
public class AdView extends TextView {

    private static final int HEIGHT_DP = 50;

    /**
     * @param context the context the view runs in
     */
    public AdView(Context context) {
        super(context);
        int height = Math.round(HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    /**
     * @param adUnitId the ad unit id; ignored
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing: the placeholder is already showing.
     *
     * @param adRequest the request; unused
     */
    public void loadAd(AdRequest adRequest) {
    }
}
