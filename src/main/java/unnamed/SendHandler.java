/*
 * Applies the results of a SendRepliesTask on the handler's thread. It marks sent replies, merges
 * newly fetched developer replies into the conversation, saves the conversation, then notifies the
 * listener.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;

class SendHandler extends Handler {
    final Conversation conversation;
    SyncListener listener;

    public SendHandler(Conversation c, SyncListener l) {
        super();
        conversation = c;
        listener = l;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 2 arrives once for each reply the task sent successfully. The status change is
        // written to storage only by a later save, such as the one after message 1.
        if (msg.what == 2) {
            Reply reply = (Reply) msg.obj;
            boolean sendSuccess = msg.arg1 == 1;
            if (sendSuccess) {
                reply.status = ReplyStatus.SENT;
            }
        } else if (msg.what == 1) {
            SendResult sendResult = (SendResult) msg.obj;
            List newReplies = sendResult.newDevReplies;
            List sentReplies = sendResult.pendingReplies;
            // 如果新的dev-reply_id 已经存在，则不再写入
            if (newReplies != null) {
                // Replies already in replyMap are removed from the list itself, so the listener
                // sees only replies that are new to this conversation.
                Iterator iterator = newReplies.iterator();
                while (iterator.hasNext()) {
                    Reply r = (Reply) iterator.next();
                    if (conversation.replyMap.containsKey(r.replyId)) {
                        iterator.remove();
                    } else {
                        conversation.replyMap.put(r.replyId, r);
                    }
                }
            }

            conversation.save();

            // 通知监听器
            if (listener != null) {
                listener.onNewReplies(newReplies);
                listener.onReplySent(sentReplies);
            }
        }

    }
}
