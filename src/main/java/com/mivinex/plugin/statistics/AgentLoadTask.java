/*
 * Defers MivinexAgent.uploadInitInfo: the context is stored at construction and used when
 * whichever thread runs this task calls run.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Uploads the SDK's init record.
 */
class AgentLoadTask implements Runnable {
    private final Context context;

    AgentLoadTask(Context context) {
        this.context = context;
    }

    public void run() {
        MivinexAgent.uploadInitInfo(context);
    }
}
