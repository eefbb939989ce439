/*
 * Saves one event on a background thread by calling the agent's saveEvent with the stored channel,
 * id, label and count.
 */
package com.mivinex.plugin.statistics.common;

import android.content.Context;

import com.mivinex.plugin.statistics.MivinexAgent;

public class EventSaveThread extends Thread{
	/**
	 * Static, so saveEvent calls from all instances of this thread run one at a time.
	 */
	private final static Object lock = new Object();
	private Context context = null;
	private String eventId = null;
	private String label = null;
	private String channel = null;
	private int count;
	public EventSaveThread(Context context, String channel, String eventId, String label, int count){
		super();
		this.context = context;
		this.eventId = eventId;
		this.label = label;
		this.channel = channel;
		this.count = count;
	}

	@Override
	public void run(){
		try {
			synchronized (lock) {
				MivinexAgent.saveEvent(context, this.channel, this.eventId, this.label, this.count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
