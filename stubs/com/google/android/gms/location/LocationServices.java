/*
 * Stand-in for Google Play services' LocationServices: FusedLocationApi hands requests to
 * Android's LocationManager, for each of the GPS and network providers that is enabled. The
 * listeners it registers are kept in the client, which removes them on disconnect.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Entry point of the location services.
 */
public final class LocationServices {

    /** The location API, passed to GoogleApiClient.Builder.addApi. */
    public static final Api API = new Api();

    /** Requests location updates. */
    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerApi();

    /** Extra key under which a PendingIntent request receives the location. */
    private static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private LocationServices() {
    }

    private static final class LocationManagerApi implements FusedLocationProviderApi {

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener)
        {
            register(client, request, new AndroidListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            });
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final PendingIntent callbackIntent)
        {
            final Context context = client.getContext();
            register(client, request, new AndroidListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Intent fillIn = new Intent();
                    fillIn.putExtra(KEY_LOCATION_CHANGED, location);
                    try {
                        callbackIntent.send(context, 0, fillIn);
                    } catch (PendingIntent.CanceledException e) {
                        // The receiver is gone; nothing to deliver to.
                    }
                }
            });
        }

        private static void register(GoogleApiClient client, LocationRequest request,
                                     android.location.LocationListener listener)
        {
            LocationManager lm = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, request.getInterval(), 0, listener,
                                              Looper.getMainLooper());
                }
            }
            client.addLocationListener(listener);
        }
    }

    /** Android listener with empty bodies for everything but onLocationChanged. */
    private abstract static class AndroidListener implements android.location.LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
