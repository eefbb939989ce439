/*
 * Checks the feedback conversation model against the local server. Replies added to a Conversation
 * are persisted through ConversationStore, and sendPending posts the unsent ones and fetches
 * developer replies. The SyncListener records a copy of each callback's list so tests can count
 * what was sent and received. sync blocks until onReplySent fires once more, so every sendPending
 * the tests run must end in that callback, even with the server down. The last test checks device
 * info and the Feedback* resource lookups against the app's own R ids and settings.
 */
package unnamed;

import android.app.Application;

import com.mivinex.lab.app_accelerator.Host;
import com.mivinex.lab.app_accelerator.R;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.UserReply;
import com.umeng.fb.model.UserTitleReply;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private StandInServer server;
    private Application app;
    /**
     * One entry per callback, each a copy of the list passed, so later changes to that list don't
     * alter what was recorded.
     */
    private final List<List> newReplies = new ArrayList<List>();
    private final List<List> sentReplies = new ArrayList<List>();
    private final SyncListener listener = new SyncListener() {
        public void onNewReplies(List replies) {
            newReplies.add(new ArrayList(replies));
        }

        public void onReplySent(List replies) {
            sentReplies.add(new ArrayList(replies));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        Host.ownTaskInFront();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counting before the call means a stale entry from an earlier sync can't end the wait; it
     * ends on the next onReplySent.
     */
    private void sync(Conversation conversation) throws Exception {
        int before = sentReplies.size();
        conversation.sendPending(listener);
        Host.waitFor(10000, () -> sentReplies.size() > before);
    }

    private static ReplyStatus status(Object reply) {
        return ((Reply) reply).status;
    }

    @Test
    public void repliesAreKeptSentAndAnsweredInTimeOrder() throws Exception {
        Conversation conversation = new Conversation(app);
        conversation.addReply("The app is slow");
        // Keeps the two replies' creation times apart so their order in time is defined.
        Thread.sleep(5);
        conversation.addReply("On every start");
        List replies = conversation.getReplies();
        // The first reply of a conversation becomes its title reply; later ones are plain user
        // replies.
        assertTrue(replies.get(0) instanceof UserTitleReply);
        assertTrue(replies.get(1) instanceof UserReply);
        assertEquals(ReplyStatus.NOT_SENT, status(replies.get(1)));
        // Read back from the store to prove addReply persisted the conversation, not just the
        // in-memory list.
        Conversation saved = ConversationStore.getInstance(app).getConversation(conversation.getConversationId());
        assertEquals("On every start", ((Reply) saved.getReplies().get(1)).content);
        assertTrue(saved.getReplies().get(0) instanceof UserTitleReply);

        // The datetime is a second ahead so the developer reply sorts after both user replies.
        JSONObject devReply = new JSONObject().put("content", "Fixed in 2.0").put("reply_id", "RP1")
                .put("feedback_id", conversation.getConversationId()).put("datetime", System.currentTimeMillis() + 1000);
        Host.write(server, "dev_replies.json", ("[" + devReply + "]").getBytes("UTF-8"));
        // No last_reply_id is sent yet, so the server's lower bound stays Long.MIN_VALUE and it
        // returns every reply of this conversation: the one RP1.
        sync(conversation);
        assertEquals(2, server.userReplies(conversation.getConversationId()).size());
        assertEquals(2, sentReplies.get(0).size());
        assertEquals(1, newReplies.get(0).size());
        replies = conversation.getReplies();
        assertEquals(3, replies.size());
        assertEquals(ReplyStatus.SENT, status(replies.get(0)));
        assertEquals(ReplyStatus.SENT, status(replies.get(1)));
        assertTrue(replies.get(2) instanceof DevReply);
        assertEquals("Fixed in 2.0", ((Reply) replies.get(2)).content);
        assertTrue(ConversationStore.getInstance(app).getConversation(conversation.getConversationId()).getReplies().get(2) instanceof DevReply);

        sync(conversation);
        // Nothing is pending now, and the server, given RP1 as last_reply_id, only returns replies
        // newer than RP1's own datetime, so both lists are empty.
        assertTrue(sentReplies.get(1).isEmpty());
        assertTrue(newReplies.get(1).isEmpty());
        assertEquals(3, conversation.getReplies().size());
        // Still two on the server: replies already SENT are not posted again.
        assertEquals(2, server.userReplies(conversation.getConversationId()).size());
    }

    @Test
    public void aStoredConversationTakesRepliesWhileAnotherThreadReadsIt() throws Exception {
        Conversation conversation = new Conversation(app);
        conversation.addReply("The app is slow");
        // The instance the store hands out, not the one created above; it is the object that both
        // threads share.
        Conversation stored = ConversationStore.getInstance(app).getConversation(conversation.getConversationId());
        AtomicBoolean adding = new AtomicBoolean(true);
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // the send task reads the replies on its own thread while the user adds more
        Thread sending = new Thread(() -> {
            try {
                while (adding.get()) stored.toJsonArray();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        sending.start();
        // Stops early once the reader thread records a failure; otherwise adds 300 replies while
        // the other thread serialises the list.
        for (int i = 0; i < 300 && failure.get() == null; i++) stored.addReply("More " + i);
        adding.set(false);
        sending.join();
        // Any throwable from serialising during the adds, such as a
        // ConcurrentModificationException, fails the test here.
        assertNull(failure.get());
    }

    @Test
    public void withTheServerDownRepliesStayUnsent() throws Exception {
        // With the server stopped, posting fails, yet sync still needs onReplySent to be called to
        // finish.
        server.stop();
        Conversation conversation = new Conversation(app);
        conversation.addReply("Hello");
        sync(conversation);
        // The callback still reports the one reply that was tried, and its status stays NOT_SENT.
        assertEquals(1, sentReplies.get(0).size());
        assertEquals(ReplyStatus.NOT_SENT, status(conversation.getReplies().get(0)));
    }

    @Test
    public void deviceInfoAndResourcesAreFound() throws Exception {
        JSONObject info = FeedbackUtils.getDeviceInfo(app);
        assertEquals(app.getPackageName(), info.getString("package"));
        assertEquals("mivinex_app_accelerator", info.getString("appkey"));
        assertEquals("2000", info.getString("channel"));
        assertEquals("1.0", info.getString("app_version"));
        assertEquals("1", info.getString("version_code"));
        // 32 characters is the length of an MD5 digest in hex.
        assertEquals(32, info.getString("idmd5").length());
        assertFalse(info.getString("resolution").isEmpty());
        // Each lookup must resolve to the app's own generated R id.
        assertEquals(R.anim.umeng_fb_slide_in_from_left, FeedbackAnims.getSlideInFromLeft(app));
        assertEquals(R.anim.umeng_fb_slide_out_from_right, FeedbackAnims.getSlideOutFromRight(app));
        assertEquals(R.drawable.umeng_fb_statusbar_icon, FeedbackDrawables.getStatusbarIcon(app));
        assertEquals(R.layout.umeng_fb_list_item, FeedbackLayouts.getListItemLayout(app));
        assertEquals(R.string.umeng_fb_notification_content_formatter_multiple_msg, FeedbackStrings.getNotificationMultipleMsgFormatter(app));
    }
}
