package com.umeng.fb.a;

import org.json.JSONObject;

import unnamed.JsonFeedbackBase;

/**
 * Keeps its own reference to the JSONObject it hands to JsonFeedbackBase, so a() gives back that
 * same object.
 */
public class d extends JsonFeedbackBase {

	private JSONObject a;

	public d(JSONObject a) {
		super(a);
		
		this.a = a;
	}

    public JSONObject a(){
        return a;
    }
}
