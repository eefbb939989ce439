/*
 * Downloads an APK over HTTP into a downloadApk folder on external storage, shows its progress
 * through DownloadNotifier, and then opens the system installer. downloadApk does the whole job on
 * the caller's thread. It fetches the optional icon with downloadBitmap and takes a notification
 * id from shared preferences. It then streams the body to a .temp file, renames it to .apk, and
 * fills in a missing label or package name by parsing the file with ApkInfo. Finally it records
 * the package and id in DownloadStore. startDownloadService only packs the same arguments into an
 * intent for the download service, and DownloadThread passes them back into downloadApk.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.mivinex.lab.app_accelerator.box.ApkDownloadService;
import com.mivinex.plugin.statistics.MivinexAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

    /**
     * Fetches an image and decodes it entirely in memory, with 6-second connect and read timeouts.
     * Returns null for any non-200 status, for any exception, or when BitmapFactory cannot decode
     * the bytes.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000);
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.close();
                inputStream.close();
                byte[] result = baos.toByteArray();
                return BitmapFactory.decodeByteArray(result, 0, result.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The extras are keyed URL, NAME, PKG and ICON, and the receiving service has to read exactly
     * these keys.
     */
    public static void startDownloadService(Context context, String url, String name, String pkg, String icon) {
        Intent intent = new Intent(context, ApkDownloadService.class);
        intent.putExtra("URL", url);
        intent.putExtra("NAME", name);
        intent.putExtra("PKG", pkg);
        intent.putExtra("ICON", icon);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    /**
     * Blocks while it downloads, so call it off the UI thread. pkg and icon may be null or empty.
     * appName becomes the file name and has to resolve inside the download folder.
     */
    public static void downloadApk(Context ctx, String url, String appName, String pkg, String icon) {
        // The start event is counted only when the package name is known up front. When it is not,
        // the completion event can still be counted later, after the APK itself has been parsed.
        if (pkg != null && !pkg.equals("")) {
            MivinexAgent.onFlowAdd(ctx, "dl", pkg, "");
            AppLog.info("ApkUtil", "统计开始下载：" + pkg);
        }

        Bitmap bitmap = null;
        if (icon != null && !icon.equals("")) {
            bitmap = downloadBitmap(icon);
        }

        // Each download takes the next notification id from a counter kept in preferences. On
        // first use that is 10001 (the default 10000, incremented). commit writes synchronously
        // before the id is used.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("DOWNLOAD_NOTIFY_ID", Context.MODE_PRIVATE);
        int nId = sharedPreferences.getInt("id", 10000);
        nId++;
        sharedPreferences.edit().putInt("id", nId).commit();

        String sdcard = Environment.getExternalStorageDirectory().toString();

        String path = sdcard + "/downloadApk";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        // Writing under a .temp name keeps a partial download from ever carrying the .apk name;
        // the rename comes only after the stream ends.
        String temp = path + "/" + appName + ".temp";
        String apk = path + "/" + appName + ".apk";
        file = new File(temp);
        try {
            File dir = new File(path);
            // A name such as ../x would resolve outside the folder. Both target paths are compared
            // by canonical path, and a mismatch jumps to the catch block before any network
            // access.
            if (!isInsideDir(dir, file) || !isInsideDir(dir, new File(apk))) {
                throw new IOException("invalid file name: " + appName);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000);
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[0x100];
            int len;
            long count = 0;
            conn.connect();
            // getContentLength is -1 when the server sends no length. max then stays non-positive,
            // the per-second updates below are skipped, and the notification stays at 0% until
            // completion.
            long max = conn.getContentLength();
            if (conn.getResponseCode()<400){
                // A progress of -1 makes DownloadNotifier post the initial "started" notification.
                DownloadNotifier.notifyProgress(ctx, nId, appName, -1, bitmap, null);
                AppLog.info("ApkUtil", nId+" | "+url+" | "+appName);
                long last=System.currentTimeMillis();
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    count += len;
                    long now=System.currentTimeMillis();
                    // Progress is pushed at most about once a second, and only when the total
                    // length is known. For example, 3,000,000 of 12,000,000 bytes gives
                    // 3,000,000*100/12,000,000 = 25. Doing the multiplication in long keeps large
                    // files from overflowing int.
                    if ((now-1000)>last && max > 0){
                        last=now;
                        int per = (int) (count * 100 / max); //进度百分比
                        AppLog.info("ApkUtil", appName + " : " + per);
                        DownloadNotifier.notifyProgress(ctx, nId, appName, per, bitmap, null);
                    }
                }
                AppLog.info("ApkUtil", appName + " : " + 100);
            }else {
                ToastUtil.show(ctx, "下载失败，连接超时");
            }
            conn.disconnect();
            fos.close();
            is.close();
            final File end = new File(apk);
            file.renameTo(end);

            // With no package name supplied, the downloaded file is parsed to recover its label
            // and package name. Its icon is used too when none was fetched.
            if (pkg == null || pkg.equals("")) {
                ApkInfo apkInfo = new ApkInfo(ctx, end);
                appName = (apkInfo.label == null || apkInfo.label.equals("")) ? appName : apkInfo.label;
                pkg = (apkInfo.packageName == null || apkInfo.packageName.equals("")) ? pkg : apkInfo.packageName;
                if (apkInfo.icon != null && bitmap == null) {
                    bitmap = apkInfo.icon;
                }
            }

            // Only a known package name is recorded, mapped to this download's notification id.
            if (pkg != null && !pkg.equals("")) {
                MivinexAgent.onFlowAdd(ctx, "dls", pkg, "");
                AppLog.info("ApkUtil", "统计下载完成：" + pkg + "   " + nId);
                DownloadStore ds = new DownloadStore(ctx);
                ds.add(pkg, nId);
                ds.close();
            }
            // Any progress above 100, here 200, selects the completion notification, which opens
            // the installer when tapped.
            DownloadNotifier.notifyProgress(ctx, nId, appName, 200, bitmap, apk);
            // The installer is also launched directly. FLAG_ACTIVITY_NEW_TASK is needed because
            // ctx may be a service rather than an activity.
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setDataAndType(Uri.fromFile(end), "application/vnd.android.package-archive");
            ctx.startActivity(intent2);

        } catch (Exception ex) {
            // An empty network type means there is no mobile or Wi-Fi connection, so every
            // notification is cleared. Otherwise only this download's notification is removed,
            // with a storage hint when the message contains "open failed".
            if (NetUtil.getNetworkType(ctx).equals("")) {
                DownloadNotifier.cancelAll(ctx);
                ToastUtil.show(ctx, "下载失败，请检查网络！");
            } else {
                DownloadNotifier.cancel(ctx, nId);
                if (ex.getMessage() != null && ex.getMessage().contains("open failed"))
                    ToastUtil.show(ctx, "请检查存储卡是否正常");
            }
            AppLog.error("ApkUtil", "download false : " + ex.getMessage());
        }
    }

    /**
     * Appending the separator stops a sibling such as downloadApk2 from passing the prefix test.
     * Canonical paths resolve .. segments and symbolic links before the comparison.
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

}
