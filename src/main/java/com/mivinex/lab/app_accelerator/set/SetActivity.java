/*
 * Settings screen for choosing which installed apps are accelerated; five slots hold the chosen
 * apps. The chosen package list comes from AppDbManager, and the installed user apps are reloaded
 * on each resume by an AppLoadThread while a progress dialog shows. Helper classes such as
 * listeners, the load thread and SetHandler read and replace this activity's private state through
 * static accessors that take the activity as an argument. Saving writes the list back to the
 * database and starts or stops the accelerator service depending on whether the list is empty.
 */
package com.mivinex.lab.app_accelerator.set;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.lab.app_accelerator.MyActivity;
import com.mivinex.lab.app_accelerator.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.AppDbManager;
import unnamed.AppInfo;
import unnamed.AppLoadThread;
import unnamed.AppToggleListener;
import unnamed.PackageStatsCallback;
import unnamed.SetCloseListener;
import unnamed.SetHandler;

public class SetActivity extends MyActivity {
    private static final String TAG = SetActivity.class.getName();

    //布局控件
    private Button backButton;          //返回键
    private TextView titleView;          //标题
    /**
     * Container for the installed-app rows; it is emptied in refreshList before a new load fills
     * it again.
     */
    private LinearLayout listLayout;    //应用列表的容器布局

    //加速应用位布局控件
    private List<TextView> slotTexts;   //Slot中的文字
    /**
     * Slot i in this list is paired with slot text i, and i (0 to 4) is the index its
     * AppToggleListener gets.
     */
    private List<View> slotViews;       //Slot中的图标

    /**
     * 一系列异步任务,以及所需的资源对象
     */
    private ProgressDialog progressDialog;  //进度对话框
    /**
     * Created in onCreate before initViews, so it exists before any load thread can post progress
     * through sendProgress.
     */
    private Handler handler;
    /**
     * Can be null if the database returns none; hasApp checks for null, but removeApp and
     * sendProgress call apps.size() directly.
     */
    private List<String> apps;          //从数据库中读取到的加速应用列表
    /**
     * Filled together with packageInfos by collectInstalledApps, one entry each per user app, so
     * index i refers to the same app in both lists.
     */
    private List<AppInfo> appInfos;     //自定义结构体,包含了应用封装信息，icon,label,packageName
    private List<PackageInfo> packageInfos; //包含了应用一些数据信息，本工程中packageName
    /**
     * The size texts, rows and icon views of the app list, set and read only through the static
     * accessors by the helper classes.
     */
    private List<TextView> sizeTexts;
    private List<View> rowViews;
    private List<View> iconViews;

    public static String getTag() {
        return TAG;
    }

    /**
     * 初始化布局控件
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new SetCloseListener(this));

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("加速设置");

        listLayout = (LinearLayout) findViewById(R.id.llyt_all);

        // The five text slots start empty and are filled only after the chosen list is known.
        slotTexts = new ArrayList<TextView>();
        slotTexts.add((TextView) findViewById(R.id.tv_add_1));
        slotTexts.add((TextView) findViewById(R.id.tv_add_2));
        slotTexts.add((TextView) findViewById(R.id.tv_add_3));
        slotTexts.add((TextView) findViewById(R.id.tv_add_4));
        slotTexts.add((TextView) findViewById(R.id.tv_add_5));
        for (int i = 0; i < slotTexts.size(); i++) {
            slotTexts.get(i).setText("");
        }

        slotViews = new ArrayList<View>();
        slotViews.add(findViewById(R.id.v_add_1));
        slotViews.add(findViewById(R.id.v_add_2));
        slotViews.add(findViewById(R.id.v_add_3));
        slotViews.add(findViewById(R.id.v_add_4));
        slotViews.add(findViewById(R.id.v_add_5));
        for (int i = 0; i < slotViews.size(); i++) {
            View v = slotViews.get(i);
            // Every slot starts with the not-added background; the slots show nothing selected
            // until something else updates them.
            v.setBackgroundResource(R.drawable.ic_set_no_add);
            v.setOnClickListener(new AppToggleListener(this, i));
        }

        // Runs last, so the views exist before the chosen list is read.
        loadAppList();
    }

    /**
     * 刷新已安装应用列表
     */
    private void refreshList() {
        // The dialog is shown before the thread starts so dismissProgressFor always has a dialog
        // to close; while it shows, the earlier load is still running and is not started again.
        if (progressDialog != null && progressDialog.isShowing()) return;
        // Creates and shows a new dialog on each load.
        showProgressDialog();
        // Old rows are removed before the thread starts, so reloading does not add a second copy
        // of every row.
        listLayout.removeAllViews();
        new AppLoadThread(this).start();
    }

    /**
     * 从数据库中加载加速应用列表
     */
    private void loadAppList() {
        AppDbManager dbManager = new AppDbManager(this);
        apps = dbManager.getApps();
        dbManager.close();
    }

    /**
     * 查找指定包名在已安装应用列表中的位置,找不到时返回-1
     */
    public static int findAppIndex(SetActivity activity, String packageName) {
        // Returns the first matching position or -1. It needs collectInstalledApps to have run,
        // because appInfos stays null until then.
        return activity.indexOfApp(packageName);
    }

    /**
     * 检查加速应用列表中是否已包含指定的应用
     */
    public static boolean containsApp(SetActivity activity, String packageName) {
        return activity.hasApp(packageName);
    }

    /**
     * 从加速应用列表中删除指定的应用并保存
     */
    public static void removeSelectedApp(SetActivity activity, String packageName) {
        activity.removeApp(packageName);
    }

    /**
     * 保存服务的开启状态
     */
    public static void saveActionState(Context context, boolean actionState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes at once; its boolean result is not checked.
        sp.edit().putBoolean("action_state", actionState).commit();
    }

    /**
     * 从偏好设置中读取服务的开启状态
     */
    public static boolean getActionState(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives false when the state was never saved.
        return sp.getBoolean("action_state", false);
    }

    /**
     * 读取已安装的用户应用
     */
    public static void collectInstalledAppsOf(SetActivity activity) {
        activity.collectInstalledApps();
    }

    /**
     * 获取应用内存占用信息
     */
    public void getPackageSize(String pkgName, int position) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A null package name does nothing, and no callback is made.
        if (pkgName != null) {
            PackageManager pm = getPackageManager();
            // 通过反射机制获得该隐藏方法
            try {
                // getPackageSizeInfo is looked up by reflection on the runtime PackageManager
                // class. The row position is passed to the callback along with this activity.
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                // 调用该方法显示应用程序的大小
                getPackageSizeInfo.invoke(pm, pkgName, new PackageStatsCallback(this, position));
            } catch (Exception e) {
                Log.e(TAG, "NoSuchMethodException");
                e.printStackTrace();
                // After logging, the same exception is rethrown, so the caller still has to handle
                // the failure.
                throw e;
            }
        }
    }

    /**
     * 检测应用信息包裹是否是用户定义应用
     */
    public boolean isUserApp(ApplicationInfo applicationInfo) {
        // Counts as a user app if it is an updated system app or has no system flag. A
        // preinstalled app that was later updated has both flags set and is kept; an untouched
        // preinstalled app is skipped.
        return (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                || ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
    }

    /**
     * 格式化内存显示
     */
    private String formatSize(long size) {
        // Turns a byte count into a short string with a unit such as kilobytes or megabytes,
        // formatted for this context.
        return Formatter.formatFileSize(this, size);
    }

    public static String formatAppSize(SetActivity activity, long size) {
        return activity.formatSize(size);
    }

    public static Handler getHandler(SetActivity activity) {
        return activity.handler;
    }

    public static List<AppInfo> getAppInfos(SetActivity activity) {
        return activity.appInfos;
    }

    private int indexOfApp(String pkgName) {
        // Linear scan over the installed list; the loop stops at the first equal package name.
        int index = -1;
        for (int i = 0; i < appInfos.size(); i++) {
            if (pkgName.equals(appInfos.get(i).packageName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private boolean hasApp(String pkgName) {
        // A null chosen list counts as not containing the app.
        boolean hasIt = false;
        if (apps != null) {
            Iterator<String> iterator = apps.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(pkgName)) {
                    hasIt = true;
                    break;
                }
            }
        }
        return hasIt;
    }

    private void removeApp(String pkgName) {
        // Calls equals on pkgName, so null entries in apps do not throw, but pkgName itself must
        // not be null.
        for (int i = 0; i < apps.size(); i++) {
            if (pkgName.equals(apps.get(i))) {
                apps.remove(i);
            }
        }
        // The list is saved and the service toggled even when nothing matched.
        saveAndToggleService();
    }

    public static LinearLayout getListLayout(SetActivity activity) {
        return activity.listLayout;
    }

    public static List<View> getRowViews(SetActivity activity) {
        return activity.rowViews;
    }

    public static List<TextView> getSlotTexts(SetActivity activity) {
        return activity.slotTexts;
    }

    public static List<View> getSlotViews(SetActivity activity) {
        return activity.slotViews;
    }

    public static List<String> getApps(SetActivity activity) {
        return activity.apps;
    }

    public static List<TextView> getSizeTexts(SetActivity activity) {
        return activity.sizeTexts;
    }

    public static List<View> getIconViews(SetActivity activity) {
        return activity.iconViews;
    }

    /**
     * The setters replace the whole list reference rather than changing the current lists.
     */
    public static void setRowViews(SetActivity activity, List<View> rowViews) {
        activity.rowViews = rowViews;
    }

    public static void setIconViews(SetActivity activity, List<View> iconViews) {
        activity.iconViews=iconViews;
    }

    public static void setSizeTexts(SetActivity activity, List<TextView> sizeTexts) {
        activity.sizeTexts = sizeTexts;
    }

    /**
     * Goes through the handler, so a background thread can report progress without touching views
     * itself.
     */
    public static void notifySendProgress(SetActivity activity, int progress) {
        activity.sendProgress(progress);
    }

    public static void dismissProgressFor(SetActivity activity) {
        activity.dismissProgressDialog();
    }

    /**
     * 显示进度对话框
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取...");
        progressDialog.show();
    }

    private void sendProgress(int progress) {
        Message msg = new Message();
        // Message code 2 carries the progress in arg1 and the chosen-list size in arg2. For
        // progress 3 with 5 chosen apps, arg1 is 3 and arg2 is 5.
        msg.what = 2;
        msg.arg1 = progress;
        msg.arg2 = apps.size();
        handler.sendMessage(msg);
    }

    /**
     * 消除进度对话框
     */
    private void dismissProgressDialog() {
        // Skips the call when no dialog has been created yet.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    private void collectInstalledApps() {
        boolean isUserApp;
        // Both lists are cleared and refilled in place, so any holder of the old reference sees
        // the new contents.
        if (appInfos == null) {
            appInfos = new ArrayList<AppInfo>();
        } else {
            appInfos.clear();
        }
        if (packageInfos == null) {
            packageInfos = new ArrayList<PackageInfo>();
        } else {
            packageInfos.clear();
        }
        // Only applicationInfo and packageName from each entry are used below.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo pi : packages) {
            isUserApp = isUserApp(pi.applicationInfo);
            if (!isUserApp) continue;
            AppInfo appInfo = new AppInfo();
            // Label and icon are loaded on whatever thread calls this method.
            appInfo.appName = pi.applicationInfo.loadLabel(getPackageManager()).toString();
            appInfo.packageName = pi.packageName;
            appInfo.icon = pi.applicationInfo.loadIcon(getPackageManager());
            appInfos.add(appInfo);
            packageInfos.add(pi);
        }
    }

    /**
     * 新建一个应用数据库管理器对象,并启动或关闭服务
     */
    private void saveAndToggleService() {
        AppDbManager dbManager = new AppDbManager(this);
        // The whole list is written even when it is empty, before the service decision.
        dbManager.saveApps(apps);
        dbManager.close();
        // Null or empty means stop and anything else means start. Removing the only chosen app
        // leaves size 0, so the service is stopped.
        if (apps == null || apps.size() == 0) {
            // Setting this app's package limits the action to this app's own service.
            stopService(new Intent("com.mivinex.lab.app_accelerator").setPackage(getPackageName()));
        } else {
            startService(new Intent("com.mivinex.lab.app_accelerator").setPackage(getPackageName()));
        }
    }

    public static void saveAndToggleServiceOf(SetActivity activity) {
        activity.saveAndToggleService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accelerator_set);
        ActivityHelper.addActivity(this);
        handler = new SetHandler(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the installed list on every return to the screen, unless a load is running.
        refreshList();
        // Started on every resume; AppService.onStart reloads the list itself and returns early
        // when it is empty.
        startService(new Intent("com.mivinex.lab.app_accelerator").setPackage(getPackageName()));
    }
}
