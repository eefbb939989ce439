package unnamed;

import org.json.JSONObject;

/**
 * A request to the feedback server: getBody() its JSON body, getUrl() its address.
 */
public abstract class FeedbackBase {
    public String title;
    public String id;

    /**
     * The id is only stored here; getBody and getUrl decide what is sent.
     */
    protected FeedbackBase(String id) {
        this.id = id;
    }

    /**
     * A null body makes ReplyClient.post fail and return null.
     */
    public abstract JSONObject getBody();

    public abstract String getUrl();

    public abstract String getKey();
}
