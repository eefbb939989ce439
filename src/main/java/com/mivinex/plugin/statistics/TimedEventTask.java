/*
 * Holds a keyword, a start time and a length in milliseconds. On run, it forwards them with its
 * context to MivinexAgent.recordEventDuration. The duration is supplied by the caller, not
 * measured here.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Records how long something lasted.
 */
class TimedEventTask implements Runnable {
    private final Context context;
    private final String keyword;
    private final long startTime;
    private final long milliseconds;

    TimedEventTask(Context context, String keyword, long startTime, long milliseconds) {
        this.context = context;
        this.keyword = keyword;
        this.startTime = startTime;
        this.milliseconds = milliseconds;
    }

    public void run() {
        MivinexAgent.recordEventDuration(context, keyword, startTime, milliseconds);
    }
}
