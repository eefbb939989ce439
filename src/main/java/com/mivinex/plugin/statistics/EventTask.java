/*
 * Defers MivinexAgent.recordEvent by holding the context and event id, which are passed on only
 * when some thread calls run.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Records one event.
 */
class EventTask implements Runnable {
    private final Context context;
    private final String eventId;

    EventTask(Context context, String eventId) {
        this.context = context;
        this.eventId = eventId;
    }

    public void run() {
        MivinexAgent.recordEvent(context, eventId);
    }
}
