/*
 * Runs on the conversation executor. It collects unsent user replies and finds the newest
 * developer reply, sends each pending reply, then fetches developer replies newer than that one.
 * Results go back as one message 2 per successful send and a final message 1 carrying a
 * SendResult.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.UserReply;
import com.umeng.fb.model.UserTitleReply;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class SendRepliesTask implements Runnable {
    final Conversation conversation;
    final Handler handler;

    SendRepliesTask(Conversation c, Handler h) {
        conversation = c;
        handler = h;
    }

    @Override
    public void run() {
        List repliesToSend = new ArrayList();
        // Stays empty when the conversation holds no developer reply, and is passed to the fetch
        // as its starting marker.
        String lastDevReplyId = "";
        Date lastDevReplyDate = null;
        for (Object o : conversation.replyMap.entrySet()) {
            Reply r = (Reply) ((Map.Entry) o).getValue();
            if (r instanceof UserReply || r instanceof UserTitleReply) {
                if (r.status == ReplyStatus.NOT_SENT) {
                    repliesToSend.add(r);
                }
            } else if (r instanceof DevReply) {
                // Keeps the DevReply with the latest getDatetime; on a tie, the first one seen is
                // kept.
                if (lastDevReplyDate == null || lastDevReplyDate.compareTo(r.getDatetime()) < 0) {
                    lastDevReplyDate = r.getDatetime();
                    lastDevReplyId = r.replyId;
                }
            }
        }

        List conversationIds = new ArrayList();
        conversationIds.add(conversation.conversationId);
        for (Object o : repliesToSend) {
            Reply r = (Reply) o;
            ReplyClient client = new ReplyClient(conversation.context);
            boolean sendSucceed = client.sendReply(r);
            if (sendSucceed) {
                Message m = Message.obtain();
                m.what = 2;
                m.obj = r;
                // arg1 is always 1 here because only successful sends post a message. Failed
                // replies keep NOT_SENT and are picked up again by the next sendPending.
                m.arg1 = sendSucceed ? 1 : 0;
                this.handler.sendMessage(m);
            }
        }

        // Fetch new dev replies
        List newDevReplies = new ReplyClient(conversation.context).fetchDevReplies(conversationIds, lastDevReplyId, conversation.appkey);
        Message m = Message.obtain();
        m.what = 1;
        SendResult sendResult = new SendResult();
        sendResult.newDevReplies = newDevReplies;
        // Holds every reply that was attempted, whether or not its send succeeded.
        sendResult.pendingReplies = repliesToSend;
        m.obj = sendResult;
        this.handler.sendMessage(m);
    }
}
