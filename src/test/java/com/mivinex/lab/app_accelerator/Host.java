package com.mivinex.lab.app_accelerator;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does by itself: the app's own task in front, and the main thread
 * run while the app's threads work.
 */
public class Host {

    public static void ownTaskInFront() {
        topTask(new ComponentName("com.mivinex.lab.app_accelerator", MainActivity.class.getName()));
    }

    public static void topTask(ComponentName top) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        tasks.add(task);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main thread until the condition is met; fails after the given time. */
    public static void waitFor(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
