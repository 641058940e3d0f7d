/*
 * Stand-in for Google Mobile Ads' InterstitialAd: no ad server is asked. loadAd reports
 * onAdLoaded on the main looper, and show() only shows a short "Ad" toast as a placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A full-screen ad, here a placeholder toast.
 */
public class InterstitialAd {

    private final Context context;
    private AdListener adListener;

    /**
     * @param context the context the placeholder is shown with
     */
    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * @param adUnitId the ad unit id; ignored
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * @param adListener told of ad events
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts to the main looper a report of onAdLoaded to the listener set at the time the post
     * runs.
     *
     * @param adRequest the request; unused
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Shows the placeholder: a short toast reading "Ad".
     */
    public void show() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }
}
