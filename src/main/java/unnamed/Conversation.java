/*
 * Keeps one feedback conversation as a map of replies keyed by reply id, and saves the whole
 * conversation through ConversationStore after each change. Replies come from addReply or from
 * JSON. sendPending hands the conversation to a SendRepliesTask on a shared background thread, and
 * a SendHandler merges the results back into replyMap.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.UserReply;
import com.umeng.fb.model.UserTitleReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {

    private static final String TAG = Conversation.class.getName();

    Context context;

    String appkey;
    String conversationId;
    private String deviceIdMd5;
    /**
     * A ConcurrentHashMap because SendRepliesTask iterates it on the executor thread while
     * addReply or the handler may write to it.
     */
    Map replyMap;
    /**
     * A reused buffer that getReplies refills on each call, so every caller gets the same list
     * instance.
     */
    List replies = new ArrayList();

    /**
     * Static and single-threaded, so sends from every Conversation run one at a time in the order
     * they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public Conversation(Context context) {
        this.context = context;
        appkey = DeviceConfig.getAppkey(this.context);
        // A new conversation gets a fresh id built from appkey, deviceIdMd5, the current time and
        // a random suffix, and nothing is saved until addReply runs.
        conversationId = FeedbackUtils.createUserId(this.context);
        deviceIdMd5 = DeviceConfig.getDeviceIdMd5(this.context);
        replyMap = new ConcurrentHashMap();
    }

    /**
     * Rebuilds a Conversation from replies in JSON form.
     *
     * @param conversationId the ID to identify the Conversation
     * @param jsonReplies    the replies in JSONArray format
     * @param context        the context used for device info and storage
     */
    Conversation(String conversationId, JSONArray jsonReplies, Context context) throws JSONException {
        this.context = context;
        appkey = DeviceConfig.getAppkey(this.context);
        this.conversationId = conversationId;
        deviceIdMd5 = DeviceConfig.getDeviceIdMd5(this.context);
        // Concurrent for the same reason as in the other constructor.
        replyMap = new ConcurrentHashMap();
        // A null or empty array leaves the map empty and skips save.
        if (jsonReplies != null && jsonReplies.length() >= 1) {
            for (int i = 0; i < jsonReplies.length(); i++) {
                JSONObject jsonObj = jsonReplies.getJSONObject(i);
                Reply r;
                // getString throws JSONException when an element has no type field.
                String replyType = jsonObj.getString("type");
                if (ReplyType.NEW_FEEDBACK.toString().equals(replyType)) {
                    r = new UserTitleReply(jsonObj);
                } else if (ReplyType.USER_REPLY.toString().equals(replyType)) {
                    r = new UserReply(jsonObj);
                } else if (ReplyType.DEV_REPLY.toString().equals(replyType)) {
                    r = new DevReply(jsonObj);
                } else {
                    r = null;
                }
                // An unrecognised type aborts the whole rebuild instead of skipping that element.
                if (r == null) {
                    throw new JSONException("Failed to create Conversation using given JSONArray: " + jsonReplies + " at element " + i + ": " + jsonObj);
                } else {
                    // When reply ids repeat, the first element wins.
                    if (!replyMap.containsKey(r.replyId)) {
                        replyMap.put(r.replyId, r);
                    }
                }
            }
            this.save();
        }
    }

    final void save() {
        ConversationStore.getInstance(context).saveConversation(this);
    }

    /**
     * Synchronized because all callers share the replies buffer. Collections.sort throws
     * ClassCastException unless the replies are mutually comparable.
     */
    public synchronized List getReplies() {
        replies.clear();
        replies.addAll(this.replyMap.values());
        // Sort replies by their natural order
        Collections.sort(this.replies);
        return replies;
    }

    /**
     * The no-argument Handler constructor binds SendHandler to the calling thread's Looper, so
     * call this on a thread that has one. The listener callbacks then run on that thread.
     */
    public void sendPending(SyncListener callback) {
        Handler handler = new SendHandler(this, callback);
        Runnable r = new SendRepliesTask(this, handler);
        executor.execute(r);
    }

    public void addReply(String replyContent) {
        Reply r;
        // The first reply in an empty conversation becomes the title reply, and each later one is
        // a plain user reply.
        if (this.replyMap.size() < 1) {
            r = new UserTitleReply(replyContent, this.appkey, this.deviceIdMd5, this.conversationId);
        } else {
            r = new UserReply(replyContent, this.appkey, this.deviceIdMd5, this.conversationId);
        }
        if (!this.replyMap.containsKey(r.replyId))
            this.replyMap.put(r.replyId, r);
        this.save();
    }

    JSONArray toJsonArray() {
        JSONArray jsonReplies = new JSONArray();
        // Output follows the map's iteration order, not the sorted order of getReplies.
        for (Object o : replyMap.entrySet()) {
            Reply r = (Reply) ((Map.Entry) o).getValue();
            JSONObject j = r.toJson();
            jsonReplies.put(j);
        }
        return jsonReplies;
    }

    public String getConversationId() {
        return this.conversationId;
    }

}
