/*
 * Returns the resource ids of the reply bubble backgrounds and the status bar icon, each looked up
 * by name through ResourceHelper.
 */
package unnamed;

import android.content.Context;

public class FeedbackDrawables {

    public static int getReplyRightBg(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("umeng_fb_reply_right_bg");
    }

    public static int getReplyLeftBg(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("umeng_fb_reply_left_bg");
    }
    
    public static int getStatusbarIcon(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("umeng_fb_statusbar_icon");
    }

}
