package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the screens share: the app's own package name and the opened settings screens.
 */
public class ActivityHelper {
    // 0 until init has run
    public static int initFlag = 0;
    public static String ownPackageName = null;
    /**
     * Grows with each addActivity; nothing here removes an activity, and duplicates are kept.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void init(Context context) {
        ownPackageName = context.getPackageName();
        // Set after the name, so a 1 means ownPackageName is filled.
        initFlag = 1;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
}
