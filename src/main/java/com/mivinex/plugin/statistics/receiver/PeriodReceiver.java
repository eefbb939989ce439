/*
 * Starts a cache upload on every broadcast it receives. The intent's contents are ignored, and
 * work begins through CacheUploader.start.
 */
package com.mivinex.plugin.statistics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinex.plugin.statistics.cache.CacheUploader;

/**
 * On each period broadcast, uploads the cached logs.
 */
public class PeriodReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is handed on because it outlives this single onReceive call.
        new CacheUploader(context.getApplicationContext()).start();
    }
}
