/*
 * Stand-in for Google Mobile Ads' AdRequest: carries nothing, since no ad server is asked.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static class Builder {
        /**
         * @return a new request
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
