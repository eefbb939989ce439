/*
 * Defers MivinexAgent.reportSessionEnd for the context stored at construction until some thread
 * calls run.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Reports the end of the session.
 */
class SessionEndTask implements Runnable {
    private final Context context;

    SessionEndTask(Context context) {
        this.context = context;
    }

    public void run() {
        MivinexAgent.reportSessionEnd(context);
    }
}
