/*
 * Posts and removes status-bar notifications for APK downloads, keyed by each download's id. init
 * builds one shared Notification lazily, and every in-progress update reuses it, replacing only
 * its ticker and content view. Completion instead builds a separate notification whose tap opens
 * the installer. The progress argument picks the case: -1 starts, values up to 100 update, and
 * anything above 100 completes.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.mivinex.lab.app_accelerator.R;
import com.mivinex.lab.app_accelerator.box.BoxActivity;

import java.io.File;

public class DownloadNotifier {
    private static final String TAG = DownloadNotifier.class.getName();

    /**
     * Static state shared by all downloads; isReady reports whether init has set all three.
     */
    private static NotificationManager manager;
    private static Notification notification;
    private static PendingIntent pendingIntent;

    /**
     * The ongoing and no-clear flags stop the progress entry from being cleared while a download
     * runs. Tapping it opens BoxActivity.
     */
    public static void init(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.anim.box_download, "", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        notification.flags |= Notification.FLAG_NO_CLEAR; // 表明在点击了通知栏中的"清除通知"后，此通知不清除，经常与FLAG_ONGOING_EVENT一起使用
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;

        Intent intent = new Intent(context, BoxActivity.class);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.contentIntent = pendingIntent;

    }

    /**
     * Looks up the manager again, so cancelling works even if init never ran.
     */
    public static void cancel(Context context, int nId) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(nId);
    }

    /**
     * Synchronized because several download threads share the static notification. Each call
     * rebuilds the RemoteViews from scratch. Exceptions are logged and swallowed, so a
     * notification failure never aborts the download itself.
     */
    public static synchronized void notifyProgress(Context context, int nId, String appName, int progress, Bitmap bitmap, String apkPath) {
        try {
            if (progress == -1) {//开始下载
                if (!isReady()) {
                    init(context);
                }
                String tickertext = appName + " 已开始下载";
                notification.tickerText = tickertext;

                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
                contentView.setTextViewText(R.id.tv_title, appName + ".apk");
                if (bitmap != null)
                    contentView.setImageViewBitmap(R.id.iv_notify, bitmap);
                contentView.setTextViewText(R.id.tv_percent, "下载中 0%");
                contentView.setProgressBar(R.id.pb_percent, 100, 0, false);
                notification.contentView = contentView;

                manager.notify(nId, notification);
            } else if (progress <= 100) {              //下载进度
                if (!isReady()) {
                    init(context);
                }
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
                contentView.setTextViewText(R.id.tv_title, appName + ".apk");
                if (bitmap != null)
                    contentView.setImageViewBitmap(R.id.iv_notify, bitmap);
                contentView.setTextViewText(R.id.tv_percent, "下载中 " + progress + "%");
                contentView.setProgressBar(R.id.pb_percent, 100, progress, false);
                notification.contentView = contentView;

                manager.notify(nId, notification);
            } else {     //下载完成
                Notification n = new Notification(R.drawable.download_complete, appName + " 下载成功", System.currentTimeMillis());
                n.ledARGB = Color.BLUE;
                n.ledOnMS = 5000;

                File apkFile = new File(apkPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                n.contentIntent = contentIntent;

                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download_ok);
                contentView.setTextViewText(R.id.tv_title, appName);
                if (bitmap != null)
                    contentView.setImageViewBitmap(R.id.iv_notify, bitmap);
                contentView.setTextViewText(R.id.tv_percent, "下载完成，点击安装");
                n.contentView = contentView;

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(nId, n);
            }
        } catch (Exception ex) {
            Log.e(TAG, "notify:" + ex.getMessage());
        }
    }

    public static boolean isReady() {
        return manager != null && notification != null && pendingIntent != null;
    }

    /**
     * Like cancel, this looks up the manager itself, so it works before init has run.
     */
    public static void cancelAll(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

}
