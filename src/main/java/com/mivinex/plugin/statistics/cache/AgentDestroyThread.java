package com.mivinex.plugin.statistics.cache;

import android.content.Context;

/**
 * Uploads what the log cache holds when the app closes, so nothing stays behind.
 */
public class AgentDestroyThread extends Thread {
    private final Context context;

    public AgentDestroyThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // run, not start, so the upload happens on this thread rather than a further one.
        new CacheUploader(context).run();
    }
}
