package unnamed;

public enum ReplyType {

    NEW_FEEDBACK("new_feedback"), // 用户的第一条反馈
    USER_REPLY("user_reply"), // 用户回复
    DEV_REPLY("dev_reply");// 开发者回复

    private final String label;

    ReplyType(String label) {
        this.label = label;
    }

    /**
     * The label stored in a reply's JSON under "type".
     */
    @Override
    public String toString() {
        // These labels are what toJson writes; renaming one changes the stored data.
        return label;
    }
}
