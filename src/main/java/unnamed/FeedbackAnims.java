/*
 * Returns the resource ids of the slide-in and slide-out animations used by the feedback screens,
 * looking each one up by name through ResourceHelper for the given context on each call.
 */
package unnamed;

import android.content.Context;

public class FeedbackAnims {

    public static int getSlideInFromLeft(Context context) {
        return ResourceHelper.getInstance(context).getAnimId("umeng_fb_slide_in_from_left");
    }

    public static int getSlideInFromRight(Context context) {
        return ResourceHelper.getInstance(context).getAnimId("umeng_fb_slide_in_from_right");
    }

    public static int getSlideOutFromLeft(Context context) {
        return ResourceHelper.getInstance(context).getAnimId("umeng_fb_slide_out_from_left");
    }

    public static int getSlideOutFromRight(Context context) {
        return ResourceHelper.getInstance(context).getAnimId("umeng_fb_slide_out_from_right");
    }
}
