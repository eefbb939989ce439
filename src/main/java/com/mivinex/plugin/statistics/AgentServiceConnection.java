/*
 * Mirrors the binding into MivinexAgent.remoteService. On connect the binder is stored in that
 * static field. On disconnect the field is cleared, so code that reads it sees null.
 */
package com.mivinex.plugin.statistics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivinex.plugin.statistics.service.AgentServiceBinder;

/**
 * Keeps the bound MivinexService's binder while the connection lasts.
 */
class AgentServiceConnection implements ServiceConnection {

    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast throws ClassCastException if the bound service hands back any other kind of
        // binder.
        MivinexAgent.remoteService = (AgentServiceBinder) service;
    }

    public void onServiceDisconnected(ComponentName name) {
        MivinexAgent.remoteService = null;
    }
}
