package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Initialises the agent, then starts a session with the given name.
 */
class NamedAgentInitTask implements Runnable {
    private final Context context;
    private final String name;

    NamedAgentInitTask(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void run() {
        MivinexAgent.initAgent(context);
        // Same order as AgentInitTask, but the session takes the given name instead of null.
        MivinexAgent.startSession(context, name);
    }
}
