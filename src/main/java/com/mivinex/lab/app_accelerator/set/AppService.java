package com.mivinex.lab.app_accelerator.set;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDbManager;
import unnamed.AppLog;
import unnamed.AppMonitorThread;

/**
 * Started service that keeps the accelerated-app list and a per-app launch time list in static
 * fields, so other classes read them without binding.
 */
public class AppService extends Service {
    private static final String TAG = AppService.class.getName();
    //标识服务是否已经开启
    public static boolean isOpen = false;
    //保存所有需加速的应用
    public static List<String> apps = null;
    //当前的应用
    public static String currentPkgName = null;
    //保存每一个应用上次加速的时间,size与apps的size要一致
    public static List<Long> launchTimes = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clears the flag so the next start launches a new monitor thread.
        isOpen = false;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        loadApps();
        // This log dereferences apps before the null check on the next line, so a null list from
        // the database throws here.
        AppLog.log(TAG, "apps.size = " + apps.size());
        if (apps == null || apps.size() == 0) return;
        AppLog.log(TAG, "isOpen = " + isOpen);
        // Refills launchTimes with one zero per app on every start, keeping its size equal to
        // apps.size(); with 3 apps it becomes [0, 0, 0].
        if (launchTimes == null) {
            launchTimes = new ArrayList<Long>();
        } else {
            launchTimes.clear();
        }
        for (int i = 0; i < apps.size(); i++) {
            launchTimes.add(0L);
        }
        //开启线程运行应用监听器
        if (!isOpen) {
            isOpen = true;
            if (currentPkgName == null) {
                // Empty string rather than null, so comparisons against the top package name need
                // no null check.
                currentPkgName = "";
            }
            new AppMonitorThread(AppService.this).start();
        }
    }

    /**
     * 获取顶层应用包名
     */
    public String getTopPackageName() {
        ActivityManager am = (ActivityManager) AppService.this.getSystemService(ACTIVITY_SERVICE);
        // Returns the package of the single most recent task; get(0) throws if the list comes back
        // empty.
        return am.getRunningTasks(1).get(0).topActivity.getPackageName();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 从数据库中读取加速应用列表
     */
    public void loadApps() {
        AppDbManager dbManager = new AppDbManager(this);
        apps = dbManager.getApps();
        dbManager.close();
    }
}
