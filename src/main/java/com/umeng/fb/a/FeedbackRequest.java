package com.umeng.fb.a;

import org.json.JSONObject;

import unnamed.FeedbackBase;

/**
 * Feedback entry whose constructor passes url to FeedbackBase and also keeps it in its own field.
 */
public class FeedbackRequest extends FeedbackBase {
	public String requestId;
	public JSONObject body;
	public String url;

	public FeedbackRequest(String requestId, JSONObject body, String url) {
		super(url);
		this.requestId = requestId;
		this.body = body;
		// Kept here as well, so getUrl always answers this field.
		this.url = url;
	}

	@Override
	public JSONObject getBody() {
		// Returns the body as given, not a copy; changes to it show through.
		return body;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the inherited id, not the field requestId.
	 */
	@Override
	public String getKey() {
		return id;
	}

}
