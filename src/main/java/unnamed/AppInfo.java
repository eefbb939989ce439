package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One installed app: its package, icon, name and sizes.
 */
public class AppInfo {
    public String packageName;
    public Drawable icon;
    public String appName;
    public long codeSize;
    public long dataSize;
    public long cacheSize;
    /**
     * Not computed here; whoever fills it decides whether it sums the others.
     */
    public long totalSize;
}
