/*
 * Stand-in for Google Play services' Api: the token passed to GoogleApiClient.Builder.addApi. It
 * carries nothing; the stand-in client offers location only.
 */
package com.google.android.gms.common.api;

/**
 * An API that a {@link GoogleApiClient} can be built with.
 */
public class Api {

    /**
     * Creates an API token.
     */
    public Api() {
    }
}
