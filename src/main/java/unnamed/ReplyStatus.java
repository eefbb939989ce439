/*
 * Gives the send state of a user reply, stored and compared through its lowercase label string.
 */
package unnamed;

public enum ReplyStatus {

    SENDING("sending"), // 正在发送
    NOT_SENT("not_sent"), // 发送失败
    SENT("sent");// 发送成功

    private final String label;

    ReplyStatus(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * The inverse of toString: maps a label back to its constant and throws RuntimeException for
     * any other value, including null.
     */
    public static ReplyStatus fromValue(String status) {
        ReplyStatus rs = null;
        if (SENDING.toString().equals(status))
            rs = SENDING;
        else if (NOT_SENT.toString().equals(status))
            rs = NOT_SENT;
        else if (SENT.toString().equals(status))
            rs = SENT;
        else {
            throw new RuntimeException(status + "Cannot convert " + status + " to enum " + ReplyStatus.class.getName());
        }
        return rs;
    }
}
