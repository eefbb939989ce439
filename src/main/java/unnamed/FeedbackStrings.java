/*
 * Returns the resource ids of the contact update label and the notification texts, including the
 * single-message and multiple-message formatters. Each id is looked up by name through
 * ResourceHelper for the given context on each call.
 */
package unnamed;

import android.content.Context;

public class FeedbackStrings {

    public static int getContactUpdateAtString(Context context) {
        return ResourceHelper.getInstance(context).getStringId("umeng_fb_contact_update_at");
    }

    public static int getNotificationTickerText(Context context) {
        return ResourceHelper.getInstance(context).getStringId("umeng_fb_notification_ticker_text");
    }

    public static int getNotificationSingleMsgFormatter(Context context) {
        return ResourceHelper.getInstance(context).getStringId("umeng_fb_notification_content_formatter_single_msg");
    }

    public static int getNotificationMultipleMsgFormatter(Context context) {
        return ResourceHelper.getInstance(context).getStringId("umeng_fb_notification_content_formatter_multiple_msg");
    }
}
