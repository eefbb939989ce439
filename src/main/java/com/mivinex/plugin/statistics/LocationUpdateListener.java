package com.mivinex.plugin.statistics;

import android.location.Location;
import android.location.LocationListener;

/**
 * Posts each new location of the automatic location updates.
 */
class LocationUpdateListener implements LocationListener {

    public void onLocationChanged(Location location) {
        // Scaled to millionths and truncated toward zero: 12.5 becomes 12500000, -0.0000015
        // becomes -1.
        MivinexAgent.postLocationData(MivinexAgent.appContext,
                (int) (location.getLatitude() * 1000000), (int) (location.getLongitude() * 1000000));
    }
}
