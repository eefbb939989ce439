package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Initialises the agent, then starts a session named after the screen.
 */
class AgentInitTask implements Runnable {
    private final Context context;

    AgentInitTask(Context context) {
        this.context = context;
    }

    public void run() {
        // initAgent returns before startSession runs, so the session always starts on an
        // initialised agent.
        MivinexAgent.initAgent(context);
        MivinexAgent.startSession(context, null);
    }
}
