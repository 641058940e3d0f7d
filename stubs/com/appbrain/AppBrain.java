/*
 * Stand-in for the AppBrain SDK's AppBrain entry point: a plain stand-in that does nothing, since
 * ad services are not rebuilt.
 */
package com.appbrain;

/**
 * Entry point of the AppBrain ads.
 */
public final class AppBrain {

    private AppBrain() {
    }

    /**
     * Does nothing in the stand-in.
     */
    public static void getAds() {
    }
}
