package com.mivinex.plugin.statistics;

/**
 * Uploads the SDK's init record for the context that onCreate kept.
 */
class AgentReportTask implements Runnable {

    public void run() {
        // appContext is read when the task runs, not when it is built.
        MivinexAgent.uploadInitInfo(MivinexAgent.appContext);
    }
}
