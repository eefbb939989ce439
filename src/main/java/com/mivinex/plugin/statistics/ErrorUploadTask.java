/*
 * Defers one call to MivinexAgent.uploadErrorInfo, keeping the context and error text until the
 * thread that runs this task calls run.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Uploads one error.
 */
class ErrorUploadTask implements Runnable {
    private final Context context;
    private final String error;

    ErrorUploadTask(Context context, String error) {
        this.context = context;
        this.error = error;
    }

    public void run() {
        MivinexAgent.uploadErrorInfo(context, error);
    }
}
