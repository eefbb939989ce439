package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Uploads one error.
 */
class KeyedContextTask implements Runnable {
    private final Context context;
    private final String error;

    KeyedContextTask(Context context, String error) {
        this.context = context;
        this.error = error;
    }

    public void run() {
        MivinexAgent.uploadErrorInfo(context, error);
    }
}
