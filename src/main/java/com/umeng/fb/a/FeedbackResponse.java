package com.umeng.fb.a;

import org.json.JSONObject;

import unnamed.JsonFeedbackBase;

/**
 * Keeps its own reference to the JSONObject it hands to JsonFeedbackBase, so getJson() gives back
 * that same object.
 */
public class FeedbackResponse extends JsonFeedbackBase {

	private JSONObject json;

	public FeedbackResponse(JSONObject json) {
		super(json);
		
		this.json = json;
	}

    public JSONObject getJson(){
        // Not a copy; changes made through it are seen here too.
        return json;
    }
}
