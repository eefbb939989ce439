/*
 * Runs AcceleratorActivity under Robolectric with faked packages and processes. The main test
 * installs a target app and lists it as running with this app and two others. It then steps the
 * main looper by hand while the activity's own threads work, recording each change of the info and
 * name texts and each logo frame until the activity finishes. Finally it checks the four texts in
 * order, a percent of 100, more than two frames, and that the logged kills name just the two other
 * packages. The second test checks that the screen finishes during create when it has no known
 * package.
 */
package com.mivinex.lab.app_accelerator;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcceleratorActivityTest {

    /**
     * A running process with pid 1 whose only package is its own name.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name) {
        return new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name});
    }

    private static String text(AcceleratorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void acceleratesAndClosesAfterTheCountdown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.install("com.example.game", "Game", 1);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        processes.add(process("com.example.game"));
        processes.add(process(app.getPackageName()));
        processes.add(process("com.example.music"));
        processes.add(process("com.example.chat"));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        Intent intent = new Intent(app, AcceleratorActivity.class).putExtra("packageName", "com.example.game");
        AcceleratorActivity activity = Robolectric.buildActivity(AcceleratorActivity.class, intent).create().get();
        // the screen's states, message by message, as the user sees them
        List<String> states = new ArrayList<String>();
        Set<Drawable.ConstantState> frames = new HashSet<Drawable.ConstantState>();
        // A 6-second limit ends the loop if finish never comes.
        long end = System.nanoTime() + 6000000000L;
        while (!activity.isFinishing() && System.nanoTime() < end) {
            String state = text(activity, R.id.tv_info) + " " + text(activity, R.id.tv_name);
            // Only changes are added, so each state appears once and in order, however many passes
            // it lasts.
            if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) states.add(state);
            if (activity.findViewById(R.id.v_logo).getBackground() != null) {
                frames.add(activity.findViewById(R.id.v_logo).getBackground().getConstantState());
            }
            // Running one queued task per pass lets the texts be read between messages; an idle
            // looper sleeps 5 ms so the worker threads can move on.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("正在初始化加速程序... 即将启动“Game” 3秒", "正在扫描后台程序... 即将启动“Game” 2秒",
                "正在清理应用缓存... 即将启动“Game” 1秒", "已成功加速！ 即将启动“Game”"), states);
        assertEquals("100", text(activity, R.id.tv_percent));
        assertTrue(frames.size() > 2);

        Set<String> killed = new HashSet<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AcceleratorActivity.class.getName())) {
            // Keeps each message's text after its first space, which is compared below with
            // package names.
            killed.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        Set<String> others = new HashSet<String>();
        others.add("com.example.music");
        others.add("com.example.chat");
        assertEquals(others, killed);
    }

    @Test
    public void finishesAtOnceWithoutAKnownApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Both without the packageName extra and with an uninstalled package, the activity is
        // already finishing once create returns.
        assertTrue(Robolectric.buildActivity(AcceleratorActivity.class).create().get().isFinishing());
        Intent intent = new Intent(app, AcceleratorActivity.class).putExtra("packageName", "com.example.unknown");
        assertTrue(Robolectric.buildActivity(AcceleratorActivity.class, intent).create().get().isFinishing());
    }
}
