package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Asks the server for an update, offering downloadUrl when the download fails.
 */
class UpdateRequestTask implements Runnable {
    private final Context context;
    private final String downloadUrl;

    UpdateRequestTask(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
    }

    public void run() {
        // requestUpdate's answer is dropped; UpdateTypeCallable is the form that returns it.
        MivinexAgent.requestUpdate(context, downloadUrl);
    }
}
