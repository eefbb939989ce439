/*
 * Both public calls wrap an id, a JSON body and a path under serverUrl in a FeedbackRequest and
 * pass it to post. post writes the body as UTF-8 JSON, reads the whole answer and parses it into a
 * FeedbackResponse. On a non-200 status or any exception it logs and gives null, which sendReply
 * turns into false and fetchDevReplies into an empty list.
 */
package unnamed;

import android.content.Context;

import com.umeng.fb.a.FeedbackRequest;
import com.umeng.fb.a.FeedbackResponse;
import com.umeng.fb.model.DevReply;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Speaks JSON to the feedback server: sends the user's replies and fetches the developer's.
 */
public class ReplyClient {
    private static final String TAG = ReplyClient.class.getName();
    // the feedback server's address
    public static String serverUrl = "http://feedback.example";

    public ReplyClient(Context context) {
    }

    /**
     * Whether the server took the reply.
     */
    public boolean sendReply(Reply reply) {
        FeedbackResponse answer = post(new FeedbackRequest(reply.replyId, reply.toJson(), serverUrl + "/feedback/reply"));
        // Only a "state" of exactly "ok" counts; a missing answer, another state or no state gives
        // false.
        return answer != null && "ok".equals(answer.getJson().optString("state"));
    }

    /**
     * The developer replies of those conversations newer than lastDevReplyId; empty when there are
     * none or the server can't be had.
     */
    public List fetchDevReplies(List conversationIds, String lastDevReplyId, String appkey) {
        // Filled in place, so replies parsed before a failure are still returned.
        List replies = new ArrayList();
        try {
            JSONObject body = new JSONObject();
            body.put("feedback_id", new JSONArray(conversationIds));
            body.put("last_reply_id", lastDevReplyId);
            body.put("appkey", appkey);
            FeedbackResponse answer = post(new FeedbackRequest(appkey, body, serverUrl + "/feedback/fetch"));
            // No answer or no "replies" array leaves devReplies null, and the loop then adds
            // nothing.
            JSONArray devReplies = answer == null ? null : answer.getJson().optJSONArray("replies");
            for (int i = 0; devReplies != null && i < devReplies.length(); i++) {
                replies.add(new DevReply(devReplies.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "fetchDevReplies: " + e.getMessage());
        }
        return replies;
    }

    private FeedbackResponse post(FeedbackBase request) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Connecting and reading get 5 seconds each; a timeout lands in the catch and gives
            // null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(request.getBody().toString().getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // All bytes are gathered before one UTF-8 decode, so a character split across two
            // 1024-byte reads is still decoded whole.
            while ((len = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            is.close();
            return new FeedbackResponse(new JSONObject(bytes.toString("UTF-8")));
        } catch (Exception e) {
            AppLog.error(TAG, "post: " + e.getMessage());
            return null;
        }
    }
}
