package com.mivinex.plugin.statistics.objects;

/**
 * A post's outcome: whether the server answered 200, and the answer's body (or the error).
 */
public class HttpResult {
    /**
     * Defaults to failure with a null body until the poster sets them.
     */
    private boolean success = false;
    private String content = null;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBody() {
        return content;
    }
}
