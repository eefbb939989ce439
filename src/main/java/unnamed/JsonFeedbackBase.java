package unnamed;

import org.json.JSONObject;

/**
 * An answer of the feedback server, read from its JSON.
 */
public abstract class JsonFeedbackBase {

    /**
     * The json is not kept here; a subclass must read the fields it needs.
     */
    protected JsonFeedbackBase(JSONObject json) {
    }
}
