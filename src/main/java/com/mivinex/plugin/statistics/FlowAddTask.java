/*
 * Captures a context, a URL and two labels at construction. When run, it forwards them unchanged
 * and in that order to MivinexAgent.uploadFlowAdd on the executing thread.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Uploads one page-flow record.
 */
class FlowAddTask implements Runnable {
    private final Context context;
    private final String url;
    private final String label1;
    private final String label2;

    FlowAddTask(Context context, String url, String label1, String label2) {
        this.context = context;
        this.url = url;
        this.label1 = label1;
        this.label2 = label2;
    }

    public void run() {
        MivinexAgent.uploadFlowAdd(context, url, label1, label2);
    }
}
