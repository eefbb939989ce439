/*
 * Stand-in for the ad SDK's AdManager (outside code that can't be had here): no ad is fetched or
 * shown.
 */
package com.mivinex.sdk;

import android.content.Context;

public class AdManager {
    private static AdManager instance = null;

    private AdManager(Context context) {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean testMode) {
    }
}
