package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Initialises the agent, then starts a session with the given name.
 */
class ContextKeyTask implements Runnable {
    private final Context context;
    private final String name;

    ContextKeyTask(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void run() {
        MivinexAgent.initAgent(context);
        MivinexAgent.startSession(context, name);
    }
}
