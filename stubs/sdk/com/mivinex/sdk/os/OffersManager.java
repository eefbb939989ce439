/*
 * Stand-in for the ad SDK's offers wall (outside code that can't be had here). showOffersWall
 * opens no wall; it only counts how often it was asked, so a run can see the wall was requested.
 */
package com.mivinex.sdk.os;

import android.content.Context;

public class OffersManager {
    private static OffersManager instance = null;
    private int wallShown = 0;

    private OffersManager(Context context) {
    }

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager(context);
        }
        return instance;
    }

    public void onAppLaunch() {
    }

    public void onAppExit() {
    }

    public void showOffersWall() {
        wallShown++;
    }

    public int getWallShownCount() {
        return wallShown;
    }
}
