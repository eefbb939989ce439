/*
 * Persists conversations in a private SharedPreferences file called
 * "umeng_feedback_conversations". Each conversation id maps to one string holding the replies as a
 * JSON array. A single instance serves all callers; it is built lazily under the class lock from
 * the application context. Saving overwrites any entry with the same id, and loading rebuilds a
 * Conversation from the stored array.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps each conversation's replies on the device, under the conversation's id.
 */
public class ConversationStore {
    private static final String TAG = ConversationStore.class.getName();
    private static ConversationStore instance = null;
    private final Context context;
    private final SharedPreferences prefs;

    private ConversationStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("umeng_feedback_conversations", Context.MODE_PRIVATE);
    }

    public static synchronized ConversationStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationStore(context.getApplicationContext());
        }
        return instance;
    }

    public void saveConversation(Conversation conversation) {
        // commit writes synchronously, so the calling thread waits until the preferences file is
        // written.
        prefs.edit().putString(conversation.conversationId, conversation.toJsonArray().toString()).commit();
    }

    /**
     * The saved conversation of that id, or null when none is kept.
     */
    public Conversation getConversation(String conversationId) {
        String saved = prefs.getString(conversationId, null);
        if (saved == null) return null;
        try {
            return new Conversation(conversationId, new JSONArray(saved), context);
        } catch (JSONException e) {
            AppLog.error(TAG, "getConversation: " + e.getMessage());
            return null;
        }
    }
}
