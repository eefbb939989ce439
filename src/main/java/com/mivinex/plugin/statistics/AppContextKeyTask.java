package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Records one event.
 */
class AppContextKeyTask implements Runnable {
    private final Context context;
    private final String eventId;

    AppContextKeyTask(Context context, String eventId) {
        this.context = context;
        this.eventId = eventId;
    }

    public void run() {
        MivinexAgent.recordEvent(context, eventId);
    }
}
