package com.mivinex.plugin.statistics;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Asks the server for an update and answers its type (see MivinexAgent.requestUpdate).
 */
class UpdateTypeCallable implements Callable<Integer> {
    private final Context context;

    UpdateTypeCallable(Context context) {
        this.context = context;
    }

    public Integer call() {
        // Passes no fallback address, unlike UpdateRequestTask, and answers what requestUpdate
        // returns.
        return MivinexAgent.requestUpdate(context, null);
    }
}
