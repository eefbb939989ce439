/*
 * Makes a Reply always tagged ReplyType.NEW_FEEDBACK, from either the four text values or a JSON
 * object. A JSONException from the JSON path is passed on to the caller.
 */
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Reply;
import unnamed.ReplyType;

/**
 * The first reply of a conversation, which titles it.
 */
public class UserTitleReply extends Reply {

    public UserTitleReply(String content, String appkey, String deviceIdMd5, String conversationId) {
        super(content, appkey, deviceIdMd5, conversationId, ReplyType.NEW_FEEDBACK);
    }

    public UserTitleReply(JSONObject json) throws JSONException {
        super(json, ReplyType.NEW_FEEDBACK);
    }
}
