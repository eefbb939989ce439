package com.mivinex.plugin.statistics.common;

import android.content.Context;

import com.mivinex.plugin.statistics.MivinexAgent;

public class EventSaveThread extends Thread{
	private final static Object lock = new Object();
	private Context context = null;
	private String eventKey = null;
	private String eventValue = null;
	private String eventId = null;
	private int valueType;
	public EventSaveThread(Context context, String eventId, String eventKey, String eventValue, int valueType){
		super();
		this.context = context;
		this.eventKey = eventKey;
		this.eventValue = eventValue;
		this.eventId = eventId;
		this.valueType = valueType;
	}

	@Override
	public void run(){
		try {
			synchronized (lock) {
				MivinexAgent.saveEvent(context, this.eventId, this.eventKey, this.eventValue, this.valueType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
