package unnamed;

import android.app.Activity;

import com.mivinex.plugin.statistics.MivinexAgent;

/**
 * Times the page on screen: onResume notes the page and the time, onPause reports how long it was
 * shown.
 */
public class PageTracker {
    /**
     * Static, so only one page is timed at a time: a later onResume replaces the earlier page and
     * start time.
     */
    private static String page = null;
    private static long startTime = 0;

    public static void onResume(Activity activity) {
        page = activity.getClass().getSimpleName();
        startTime = System.currentTimeMillis();
    }

    public static void onPause(Activity activity) {
        // Without a preceding onResume nothing is reported, and clearing page keeps a second
        // onPause from reporting twice.
        if (page != null) {
            MivinexAgent.onEventDuration(activity, page, startTime, System.currentTimeMillis() - startTime);
            page = null;
        }
    }
}
