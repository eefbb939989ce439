/*
 * Holds one message of a feedback conversation, made either on the device for sending or read from
 * JSON, and written back by toJson under the keys the JSON constructor reads plus "type". A reply
 * made on the device starts NOT_SENT with a new id; one read from JSON takes its status from the
 * data.
 */
package unnamed;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a feedback conversation; replies sort by their time, oldest first.
 */
public abstract class Reply implements Comparable<Reply> {
    public String content;
    public String replyId;
    public String appkey;
    public String userId;
    public String feedbackId;
    public ReplyType type;
    public ReplyStatus status;
    private Date datetime;

    /**
     * A new reply of the user's: not sent yet, with a fresh id and the current time.
     */
    protected Reply(String content, String appkey, String userId, String feedbackId, ReplyType type) {
        this.content = content;
        this.replyId = FeedbackUtils.createReplyId();
        this.appkey = appkey;
        this.userId = userId;
        this.feedbackId = feedbackId;
        this.type = type;
        this.status = ReplyStatus.NOT_SENT;
        this.datetime = new Date();
    }

    /**
     * content, reply_id, feedback_id and datetime must be present or JSONException is thrown;
     * appkey and user_id may be missing, and the type comes from the caller rather than from the
     * JSON.
     */
    protected Reply(JSONObject json, ReplyType type) throws JSONException {
        this.content = json.getString("content");
        this.replyId = json.getString("reply_id");
        this.appkey = json.optString("appkey");
        this.userId = json.optString("user_id");
        this.feedbackId = json.getString("feedback_id");
        this.type = type;
        this.status = ReplyStatus.fromValue(json.optString("status", ReplyStatus.SENT.toString()));
        // datetime is epoch milliseconds, the same number toJson writes with getTime, so a round
        // trip keeps the exact time.
        this.datetime = new Date(json.getLong("datetime"));
    }

    public Date getDatetime() {
        return datetime;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("reply_id", replyId);
            json.put("appkey", appkey);
            json.put("user_id", userId);
            json.put("feedback_id", feedbackId);
            json.put("type", type.toString());
            json.put("status", status.toString());
            json.put("datetime", datetime.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int compareTo(Reply other) {
        // Only the time counts, so two replies of the same millisecond compare as equal.
        return datetime.compareTo(other.datetime);
    }
}
