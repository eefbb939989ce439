package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Reports the end of the session.
 */
class ContextTask implements Runnable {
    private final Context context;

    ContextTask(Context context) {
        this.context = context;
    }

    public void run() {
        MivinexAgent.reportSessionEnd(context);
    }
}
