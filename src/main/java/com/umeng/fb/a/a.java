package com.umeng.fb.a;

import org.json.JSONObject;

import unnamed.FeedbackBase;

/**
 * Feedback entry with no JSON body; b() returns the public field a and c() returns the inherited
 * title.
 */
public class a extends FeedbackBase{

	public String a;

	@Override
	public JSONObject a() {
		return null;
	}

	@Override
	public String b() {
		return a;
	}

	@Override
	public String c() {
		return title;
	}

	/**
	 * Protected, so only this package or subclasses can build one; it passes null up to
	 * FeedbackBase.
	 */
	protected a() {
		super(null);
	}

}
