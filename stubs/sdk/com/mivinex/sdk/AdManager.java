/*
 * Stand-in for the ad SDK's AdManager (outside code that can't be had here). It only keeps what
 * init is given; no ad is fetched or shown.
 */
package com.mivinex.sdk;

import android.content.Context;

public class AdManager {
    private static AdManager instance = null;
    private String appId;
    private String appSecret;

    private AdManager(Context context) {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean testMode) {
        this.appId = appId;
        this.appSecret = appSecret;
    }
}
