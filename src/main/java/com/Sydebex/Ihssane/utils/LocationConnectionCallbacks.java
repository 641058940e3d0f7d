package com.Sydebex.Ihssane.utils;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Connection callbacks of the location client: once the client connects, location updates are
 * requested, delivered either to a listener or by sending a pending intent.
 */
public class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    /** Time between location updates, in milliseconds. */
    private static final long UPDATE_INTERVAL = 60 * 1000;

    private final Context context;
    private LocationListener listener;
    private PendingIntent pendingIntent;
    private GoogleApiClient client;

    /**
     * @param context used context, to check the location permission
     * @param listener told of each detected location
     */
    public LocationConnectionCallbacks(Context context, LocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param context used context, to check the location permission
     * @param pendingIntent sent with each detected location
     */
    public LocationConnectionCallbacks(Context context, PendingIntent pendingIntent) {
        this.context = context;
        this.pendingIntent = pendingIntent;
    }

    /**
     * sets the client the updates are requested through; must be set before it connects
     * @param client the location client these callbacks are registered with
     */
    public void setClient(GoogleApiClient client) {
        this.client = client;
    }

    /**
     * requests location updates if the coarse location permission is granted
     * @param bundle connection hint, unused
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(UPDATE_INTERVAL);
            if (listener != null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, pendingIntent);
            }
        }
    }

    /**
     * does nothing; updates resume when the client connects again
     * @param i cause of the suspension
     */
    @Override
    public void onConnectionSuspended(int i) {
    }
}
