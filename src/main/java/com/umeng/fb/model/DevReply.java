package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Reply;
import unnamed.ReplyType;

/**
 * A reply of the developer's, as the feedback server sends it.
 */
public class DevReply extends Reply {

    public DevReply(JSONObject json) throws JSONException {
        // A malformed json throws JSONException to the caller.
        super(json, ReplyType.DEV_REPLY);
    }
}
