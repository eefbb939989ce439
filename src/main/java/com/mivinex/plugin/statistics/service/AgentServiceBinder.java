package com.mivinex.plugin.statistics.service;

import android.os.Binder;

/**
 * What MivinexService hands to the agent that binds it.
 */
public class AgentServiceBinder extends Binder {
}
