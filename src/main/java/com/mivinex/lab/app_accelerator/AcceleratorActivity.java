/*
 * Shows a timed acceleration screen for the app whose package name arrives in the launching
 * intent, and exposes a routine that asks ActivityManager to kill other background processes.
 * onCreate finishes at once if the package name is missing or empty, or if NetUtil returns no
 * label for it. Otherwise it sets up the views, creates an AcceleratorHandler, and starts a
 * MonitorThread, a ProgressThread and a CounterThread. Those helpers take this activity as an
 * argument, and the static accessors below give them read and write access to its private fields.
 * onDestroy sets stopped and clears scanning.
 */
package com.mivinex.lab.app_accelerator;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import unnamed.AcceleratorHandler;
import unnamed.AppLog;
import unnamed.CounterThread;
import unnamed.MonitorThread;
import unnamed.NetUtil;
import unnamed.ProgressThread;

public class AcceleratorActivity extends Activity {

  // 停留时间
  private static final int DELAY_TIME = 3;
  private TextView percentText = null;
  private ProgressBar progressBar = null;
  private int progress = 0;
  private Handler handler;
  // 中间图片
  private View logoView;
  /**
   * Twenty-four drawable ids, read by other classes through getIconIds.
   */
  private int[] iconIds = {
      R.drawable.ic_accelerator_01,
      R.drawable.ic_accelerator_02,
      R.drawable.ic_accelerator_03,
      R.drawable.ic_accelerator_04,
      R.drawable.ic_accelerator_05,
      R.drawable.ic_accelerator_06,
      R.drawable.ic_accelerator_07,
      R.drawable.ic_accelerator_08,
      R.drawable.ic_accelerator_09,
      R.drawable.ic_accelerator_10,
      R.drawable.ic_accelerator_11,
      R.drawable.ic_accelerator_12,
      R.drawable.ic_accelerator_13,
      R.drawable.ic_accelerator_14,
      R.drawable.ic_accelerator_15,
      R.drawable.ic_accelerator_16,
      R.drawable.ic_accelerator_17,
      R.drawable.ic_accelerator_18,
      R.drawable.ic_accelerator_19,
      R.drawable.ic_accelerator_20,
      R.drawable.ic_accelerator_21,
      R.drawable.ic_accelerator_22,
      R.drawable.ic_accelerator_23,
      R.drawable.ic_accelerator_24,};

  private TextView infoText = null;
  /**
   * Status lines for the info text: initViews shows index 0, and the whole array is available
   * through getStatusMessages.
   */
  private static final String[] statusMessages = new String[]{
      "正在初始化加速程序...",
      "正在扫描后台程序...",
      "正在清理应用缓存...",
      "已成功加速！"};
  private TextView nameText = null;
  private int counter = 0;
  private boolean stopped;
  // 是否正在扫描
  private boolean scanning;
  private String targetPackage;
  private String appName;
  private final static String className = AcceleratorActivity.class.getName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.accelerator);
    // Both a null and an empty "packageName" extra finish the activity and return before any view
    // or thread is set up.
    this.targetPackage = this.getIntent().getStringExtra("packageName");
    if (this.targetPackage == null || this.targetPackage.equals("")) {
      this.finish();
      return;
    }
    // A null label finishes the activity without starting any thread.
    this.appName = NetUtil.getAppLabel(this, this.targetPackage);
    if (this.appName != null) {
      this.initViews();
      // Views and the handler are created before the threads start, so the threads find them
      // already set when they read them through the accessors.
      this.startMonitor();
      this.startWorkers();
    } else {
      this.finish();
    }
  }

  private void startMonitor() {
    // stopped is cleared before the MonitorThread starts.
    this.stopped = false;
    (new MonitorThread(this)).start();
  }

  private void initViews() {
    this.logoView = this.findViewById(R.id.v_logo);
    this.progressBar = (ProgressBar) this.findViewById(R.id.pb);
    this.progressBar.setProgress(0);
    this.percentText = (TextView) this.findViewById(R.id.tv_percent);
    this.percentText.setText("0");
    this.infoText = (TextView) this.findViewById(R.id.tv_info);
    this.infoText.setText(statusMessages[0]);
    this.nameText = (TextView) this.findViewById(R.id.tv_name);
    this.nameText.setText("即将启动\u201c" + this.appName + "\u201d " + DELAY_TIME + "秒");
    // The handler exists only after this line, so getHandler returns null until initViews has run.
    this.handler = new AcceleratorHandler(this);
  }

  private void startWorkers() {
    // scanning and counter are reset before the two worker threads start.
    this.scanning = true;
    this.counter = 0;
    (new ProgressThread(this)).start();
    (new CounterThread(this)).start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // These flags are the only shared state changed on destroy.
    this.stopped = true;
    this.scanning = false;
  }

  /**
   * For each running process, this skips any process named exactly like the target package, any
   * process whose name contains "android" (for example "com.android.phone"), and any process whose
   * name contains this app's package name. It asks the system to kill every other process. A null
   * list from getRunningAppProcesses kills nothing.
   */
  private void killOtherProcesses() {
    ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    if (processes != null) {
      for (int i = 0; i < processes.size(); ++i) {
        String processName = processes.get(i).processName;
        if (!processName.equals(this.targetPackage) && processName.indexOf("android") == -1 && processName.indexOf(this.getPackageName()) == -1) {
          activityManager.killBackgroundProcesses(processName);
          AppLog.debug(className, "killBackgroundProcesses:" + i + " " + processName);
        }
      }
    }
  }

  /**
   * These static accessors take the activity instance as an explicit argument, so the helper
   * classes can reach its private fields.
   */
  public static TextView getPercentText(AcceleratorActivity activity) {
    return activity.percentText;
  }

  public static void setCounter(AcceleratorActivity activity, int counter) {
    activity.counter = counter;
  }

  public static void setStopped(AcceleratorActivity activity, boolean stopped) {
    activity.stopped = stopped;
  }

  public static String[] getStatusMessages() {
    return statusMessages;
  }

  public static int getProgress(AcceleratorActivity activity) {
    return activity.progress;
  }

  public static void setProgressValue(AcceleratorActivity activity, int progress) {
    activity.progress = progress;
  }

  public static ProgressBar getProgressBar(AcceleratorActivity activity) {
    return activity.progressBar;
  }

  public static TextView getInfoText(AcceleratorActivity activity) {
    return activity.infoText;
  }

  public static TextView getNameText(AcceleratorActivity activity) {
    return activity.nameText;
  }

  public static String getAppName(AcceleratorActivity activity) {
    return activity.appName;
  }

  public static int getCounter(AcceleratorActivity activity) {
    return activity.counter;
  }

  public static View getLogoView(AcceleratorActivity activity) {
    return activity.logoView;
  }

  public static int[] getIconIds(AcceleratorActivity activity) {
    return activity.iconIds;
  }

  public static boolean isScanning(AcceleratorActivity activity) {
    return activity.scanning;
  }

  public static Handler getHandler(AcceleratorActivity activity) {
    return activity.handler;
  }

  public static boolean isStopped(AcceleratorActivity activity) {
    return activity.stopped;
  }

  /**
   * Public entry point to the private process-killing routine.
   */
  public static void killBackgroundApps(AcceleratorActivity activity) {
    activity.killOtherProcesses();
  }
}
