/*
 * Holds a context plus pname, suid, step, flowid, payCID and tm, all fixed at construction. On
 * run, it passes them in that same order to MivinexAgent.uploadPayStep. tm is passed as given, not
 * read from the clock.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

/**
 * Uploads one pay step.
 */
class PayStepTask implements Runnable {
    private final Context context;
    private final String pname;
    private final String suid;
    private final int step;
    private final String flowid;
    private final String payCID;
    private final long tm;

    PayStepTask(Context context, String pname, String suid, int step, String flowid, String payCID, long tm) {
        this.context = context;
        this.pname = pname;
        this.suid = suid;
        this.step = step;
        this.flowid = flowid;
        this.payCID = payCID;
        this.tm = tm;
    }

    public void run() {
        MivinexAgent.uploadPayStep(context, pname, suid, step, flowid, payCID, tm);
    }
}
