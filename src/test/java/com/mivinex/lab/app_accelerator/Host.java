package com.mivinex.lab.app_accelerator;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinex.plugin.statistics.common.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import unnamed.ReplyClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does by itself: the servers (the stand-in), the app's own task in
 * front, and the main thread and its clock running while the app's threads work.
 */
public class Host {

    /** Starts the stand-in server on a new folder and points the app's fixed hosts at it. */
    public static StandInServer startServer() throws Exception {
        // Each call gets a new temporary folder, so the servers of different tests share no files.
        StandInServer server = new StandInServer(Files.createTempDirectory("stand-in").toFile());
        server.useAsProxy();
        // Both addresses are static and stay on this server until the next call.
        Config.serverUrl = server.url();
        ReplyClient.serverUrl = server.url();
        return server;
    }

    /**
     * The tests put game.apk and update.json here before the app requests them.
     */
    public static File write(StandInServer server, String name, byte[] content) throws Exception {
        File file = new File(server.folder(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** Installs a user app, as a device would have it. */
    public static void install(String pkg, String label, long codeSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED without FLAG_SYSTEM makes it a user app; codeSize goes into its
        // PackageStats.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = codeSize;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    public static void ownTaskInFront() {
        // MainActivity of the app's own package as the only running task.
        topTask(new ComponentName("com.mivinex.lab.app_accelerator", MainActivity.class.getName()));
    }

    public static void topTask(ComponentName top) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        tasks.add(task);
        // Replaces the whole task list with this single task.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main thread, its clock keeping pace, until the condition is met. */
    public static void waitFor(long millis, Condition condition) throws Exception {
        // millis is wall time; each round sleeps 20 ms for the worker threads, then moves the main
        // looper's clock 20 ms so its delayed work keeps pace.
        long end = System.nanoTime() + millis * 1000000L;
        while (!condition.met()) {
            // The condition is checked first, so one already met returns at once even with 0 ms.
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main thread and its clock for that long. */
    public static void run(long millis) throws Exception {
        final long end = System.nanoTime() + millis * 1000000L;
        // One extra second of margin, so the timeout cannot fire before end has passed.
        waitFor(millis + 1000, () -> System.nanoTime() > end);
    }

    /** The visible texts under a view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Only shown TextViews count; a Button is a TextView, so button labels are included.
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
