/*
 * Callbacks that SendHandler fires on its thread after each sync.
 */
package unnamed;

import java.util.List;

public interface SyncListener {

    // 有新回复
    void onNewReplies(List replies);

    void onReplySent(List replies);
}
