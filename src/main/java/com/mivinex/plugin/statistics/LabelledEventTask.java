/*
 * Captures a context, an event id and a label. When run, it passes all three to
 * MivinexAgent.recordEventOnce on whichever thread executes the task.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Records one event with its label.
 */
class LabelledEventTask implements Runnable {
    private final Context context;
    private final String eventId;
    private final String label;

    LabelledEventTask(Context context, String eventId, String label) {
        this.context = context;
        this.eventId = eventId;
        this.label = label;
    }

    public void run() {
        MivinexAgent.recordEventOnce(context, eventId, label);
    }
}
