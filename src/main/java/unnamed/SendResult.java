package unnamed;

import java.util.List;

/**
 * Carries one sync's outcome from the worker to the handler.
 */
class SendResult {
    List pendingReplies;// replies that were queued for sending
    List newDevReplies;// received dev replies
}
