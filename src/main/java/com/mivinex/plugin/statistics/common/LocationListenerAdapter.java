/*
 * Relays location callbacks from the system to NetworkLocationTracker. A new fix is stored in the
 * tracker's lastLocation and forwarded to its listener only when isBetterLocation prefers it over
 * the stored one. Provider and status events are forwarded unchanged whenever a listener is set.
 * The adapter reads and writes the tracker's package-private fields directly.
 */
package com.mivinex.plugin.statistics.common;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location listener
 */
class LocationListenerAdapter implements LocationListener {

    LocationListenerAdapter(NetworkLocationTracker o) {
        owner = o;
    }

    final NetworkLocationTracker owner;

    /**
     * Rejected fixes are dropped silently, and the stored fix stays the comparison base for the
     * next one.
     */
    public void onLocationChanged(Location loc) {
        if (owner.isBetterLocation(loc, owner.lastLocation)) {
            owner.lastLocation = loc;
            if (owner.listener != null) {
                owner.listener.onLocationChanged(owner.lastLocation);
            }
        }
    }

    public void onProviderDisabled(String provider) {
        if (owner.listener != null) {
            owner.listener.onProviderDisabled(provider);
        }
    }

    public void onProviderEnabled(String provider) {
        if (owner.listener != null) {
            owner.listener.onProviderEnabled(provider);
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (owner.listener != null) {
            owner.listener.onStatusChanged(provider, status, extras);
        }
    }
}
