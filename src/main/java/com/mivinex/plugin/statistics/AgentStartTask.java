package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Fetches the online settings.
 */
class AgentStartTask implements Runnable {
    private final Context context;

    AgentStartTask(Context context) {
        this.context = context;
    }

    public void run() {
        MivinexAgent.fetchOnlineConfig(context);
    }
}
