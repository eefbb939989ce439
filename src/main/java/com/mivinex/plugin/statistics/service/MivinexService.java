/*
 * Repeats a broadcast with a self-rescheduling Handler timer. onCreate posts the first run
 * Config.sendIntervalMs later, and each run sends the period action and posts itself again.
 * onDestroy removes the pending run. Every bind returns a new AgentServiceBinder.
 */
package com.mivinex.plugin.statistics.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.plugin.statistics.common.Config;

/**
 * While it runs, sends the agent's period broadcast every Config.sendIntervalMs, so the cached logs
 * are uploaded.
 */
public class MivinexService extends Service {
    /**
     * The no-argument Handler binds to the looper of the thread creating the service, which for a
     * Service is the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable period = new Runnable() {
        public void run() {
            sendBroadcast(new Intent(MivinexAgent.getPeriodActionName(MivinexService.this)));
            handler.postDelayed(this, Config.sendIntervalMs);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(period, Config.sendIntervalMs);
    }

    @Override
    public void onDestroy() {
        // Without this removal the runnable would keep posting itself after the service is gone.
        handler.removeCallbacks(period);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AgentServiceBinder();
    }
}
