/*
 * Stand-in for Google Mobile Ads' AdListener: told when the stand-in InterstitialAd has "loaded".
 */
package com.google.android.gms.ads;

/**
 * Receives ad events; does nothing unless overridden.
 */
public class AdListener {

    /**
     * Called when an ad has loaded.
     */
    public void onAdLoaded() {
    }
}
