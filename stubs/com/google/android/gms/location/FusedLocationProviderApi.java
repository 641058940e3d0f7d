/*
 * Stand-in for Google Play services' FusedLocationProviderApi: requests are handed to Android's
 * LocationManager (see LocationServices).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Requests location updates through a {@link GoogleApiClient}.
 */
public interface FusedLocationProviderApi {

    /**
     * Requests updates delivered to a listener on the main looper.
     *
     * @param client   the client; disconnecting it stops the updates
     * @param request  the request parameters
     * @param listener told of each new location
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                LocationListener listener);

    /**
     * Requests updates delivered by sending a PendingIntent whose fill-in intent carries the
     * Location under the extra "com.google.android.location.LOCATION".
     *
     * @param client   the client; disconnecting it stops the updates
     * @param request  the request parameters
     * @param callbackIntent sent on each new location
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                PendingIntent callbackIntent);
}
