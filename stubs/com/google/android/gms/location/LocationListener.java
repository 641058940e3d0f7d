/*
 * Stand-in for Google Play services' location LocationListener: told of new locations by the
 * stand-in's FusedLocationApi.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location updates.
 */
public interface LocationListener {
    /**
     * @param location the new location
     */
    void onLocationChanged(Location location);
}
