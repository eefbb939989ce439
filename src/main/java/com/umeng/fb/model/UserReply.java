/*
 * Makes a Reply always tagged ReplyType.USER_REPLY. It is built either from content, appkey,
 * deviceIdMd5 and conversationId, or from a JSON object whose parse errors reach the caller.
 */
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Reply;
import unnamed.ReplyType;

/**
 * A later reply of the user's.
 */
public class UserReply extends Reply {

    public UserReply(String content, String appkey, String deviceIdMd5, String conversationId) {
        super(content, appkey, deviceIdMd5, conversationId, ReplyType.USER_REPLY);
    }

    public UserReply(JSONObject json) throws JSONException {
        super(json, ReplyType.USER_REPLY);
    }
}
