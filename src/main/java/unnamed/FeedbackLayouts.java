/*
 * Returns the resource ids of the contact and conversation screen layouts and of the list item and
 * list header layouts, each looked up by name through ResourceHelper for the given context.
 */
package unnamed;

import android.content.Context;

public class FeedbackLayouts {

    public static int getContactActivityLayout(Context context) {
        return ResourceHelper.getInstance(context).getLayoutId("umeng_fb_activity_contact");
    }

    public static int getConversationActivityLayout(Context context) {
        return ResourceHelper.getInstance(context).getLayoutId("umeng_fb_activity_conversation");
    }
    
    public static int getListItemLayout(Context context) {
        return ResourceHelper.getInstance(context).getLayoutId("umeng_fb_list_item");
    }
    
    public static int getListHeaderLayout(Context context) {
        return ResourceHelper.getInstance(context).getLayoutId("umeng_fb_list_header");
    }

}
