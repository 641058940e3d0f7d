/*
 * Stand-in for Google Play services' LocationRequest: holds the priority and the update
 * interval. The stand-in's FusedLocationApi uses only the interval.
 */
package com.google.android.gms.location;

/**
 * Parameters of a location request.
 */
public class LocationRequest {

    /** Block-level accuracy with moderate power use. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval;

    private LocationRequest() {
    }

    /**
     * @return a new request
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * @param priority one of the PRIORITY_ constants
     * @return this request
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * @param millis the wanted time between updates, in milliseconds
     * @return this request
     */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    long getInterval() {
        return interval;
    }
}
