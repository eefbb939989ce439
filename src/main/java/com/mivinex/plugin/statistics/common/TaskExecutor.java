/*
 * Runs submitted tasks on one shared ThreadPoolExecutor, created when the class is initialised.
 * Because the LinkedBlockingQueue is unbounded, the pool never grows past its single core thread.
 * Tasks therefore run one at a time in submission order, and null tasks are ignored.
 */
package com.mivinex.plugin.statistics.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

    private static TaskExecutor instance = null;
    private static ThreadPoolExecutor executor;
    static {
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
    }

    private TaskExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 2, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    public static final void execute(final Runnable runnable) {
        if (runnable != null) {
            // submit wraps the task in a Future that is discarded here, so an exception thrown by
            // the task is held in that Future and never reported.
            executor.submit(runnable);
        }
    }

}
