package com.umeng.fb.a;

import org.json.JSONObject;

import unnamed.FeedbackBase;

/**
 * Feedback entry with no JSON body; getUrl() returns the public field url and getKey() returns the
 * inherited title.
 */
public class NoBodyRequest extends FeedbackBase{

	/**
	 * Public and never set by the constructor, so getUrl answers null until it is assigned.
	 */
	public String url;

	@Override
	public JSONObject getBody() {
		return null;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getKey() {
		return title;
	}

	/**
	 * Protected, so only this package or subclasses can build one; it passes null up to
	 * FeedbackBase.
	 */
	protected NoBodyRequest() {
		super(null);
	}

}
