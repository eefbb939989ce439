package com.umeng.fb.a;

import org.json.JSONObject;

import unnamed.FeedbackBase;

/**
 * Feedback entry whose constructor passes f to FeedbackBase and also keeps it in its own field.
 */
public class c extends FeedbackBase {
	public String a;
	public JSONObject e;
	public String f;

	public c(String a, JSONObject e, String f) {
		super(f);
		this.a = a;
		this.e = e;
		this.f = f;
	}

	@Override
	public JSONObject a() {
		return e;
	}

	@Override
	public String b() {
		return f;
	}

	/**
	 * Returns the inherited id, not the field a.
	 */
	@Override
	public String c() {
		return id;
	}

}
