package unnamed;

import org.json.JSONObject;

/**
 * A request to the feedback server: a() its JSON body, b() its address.
 */
public abstract class FeedbackBase {
    public String title;
    public String id;

    protected FeedbackBase(String id) {
        this.id = id;
    }

    public abstract JSONObject a();

    public abstract String b();

    public abstract String c();
}
