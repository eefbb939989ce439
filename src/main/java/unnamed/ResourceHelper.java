/*
 * Keeps one instance, made from the first caller's application context, and maps a resource name
 * to its id in that package under the type each getter names; getIdentifier returns 0 when no such
 * resource exists.
 */
package unnamed;

import android.content.Context;

/**
 * Finds the app's resources by name and type.
 */
public class ResourceHelper {
    private static ResourceHelper instance = null;
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static synchronized ResourceHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context lets the shared instance outlive any activity passed
            // in.
            instance = new ResourceHelper(context.getApplicationContext());
        }
        return instance;
    }

    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getAnimId(String name) {
        return getId(name, "anim");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }
}
