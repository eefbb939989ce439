/*
 * Defers MivinexAgent.fetchOnlineConfig, keeping the context until the executing thread calls run.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Fetches the online settings.
 */
class OnlineConfigTask implements Runnable {
    private final Context context;

    OnlineConfigTask(Context context) {
        this.context = context;
    }

    public void run() {
        MivinexAgent.fetchOnlineConfig(context);
    }
}
