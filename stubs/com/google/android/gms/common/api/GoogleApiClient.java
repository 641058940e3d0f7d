/*
 * Stand-in for Google Play services' GoogleApiClient: no Play services app is involved. connect()
 * reports onConnected on the main looper, and disconnect() stops the location updates that the
 * stand-in's FusedLocationApi registered with Android's LocationManager through this client.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Client that connects at once and hands location requests to Android's LocationManager.
 */
public class GoogleApiClient {

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    /** Listeners registered with LocationManager through this client, removed on disconnect. */
    private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();
    private boolean connected;
    /** Counts connect() calls, so that only the latest one reports onConnected. */
    private int connections;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    /**
     * Marks the client connected and posts onConnected(null) to the main looper for each
     * registered callback. On a connected client it first drops the location requests made
     * through it, so that the callbacks renew them (PlaceChangeReceiver.resetListener).
     */
    public void connect() {
        disconnect();
        connected = true;
        final int connection = ++connections;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Callbacks unregistered, or a disconnect or newer connect before this runs,
                // get nothing from it.
                if (!connected || connection != connections) {
                    return;
                }
                for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    /**
     * Marks the client disconnected and removes from LocationManager every location listener
     * registered through this client.
     */
    public void disconnect() {
        connected = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : locationListeners) {
            lm.removeUpdates(l);
        }
        locationListeners.clear();
    }

    /**
     * @return <code>true</code> between connect() and disconnect()
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Removes a callback, so that it is no longer told of connections.
     *
     * @param listener the callback to remove
     */
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    /**
     * Used by the stand-in's location part (FusedLocationApi).
     *
     * @return the application context the client was built with
     */
    public Context getContext() {
        return context;
    }

    /**
     * Used by the stand-in's location part (FusedLocationApi): records a listener it registered
     * with LocationManager, so that disconnect() removes it.
     *
     * @param listener the listener registered with LocationManager
     */
    public void addLocationListener(LocationListener listener) {
        locationListeners.add(listener);
    }

    /**
     * Builds a {@link GoogleApiClient}.
     */
    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        /**
         * @param context any context; the client keeps its application context
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * @param api the API to use; accepted and otherwise ignored
         * @return this builder
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * @param listener told when the client connects
         * @return this builder
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * @param listener ignored: the stand-in never fails
         * @return this builder
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * @return a new, unconnected client
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    /**
     * Told of the client's connection state.
     */
    public interface ConnectionCallbacks {
        /**
         * @param connectionHint always <code>null</code> in the stand-in
         */
        void onConnected(Bundle connectionHint);

        /**
         * @param cause why the connection was suspended
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Told when connecting fails.
     */
    public interface OnConnectionFailedListener {
        /**
         * @param result the failure
         */
        void onConnectionFailed(ConnectionResult result);
    }
}
