/*
 * Drives an in-app update through dialogs built in code. setUpdateInfo stores the update details
 * and derives the download directory and a fallback link, showUpdateConfirm asks the user, and
 * showUpdateDialog shows progress and starts DownloadTask on a daemon thread. The task and the
 * click listeners share this singleton's package-private fields (progress value, target path,
 * cancel flag and handler), so setUpdateInfo must run before any dialog is built. One dialog is
 * held at a time: each show method first dismisses the previous one, which also recycles its
 * bitmaps. installApk hands the finished file to the system installer and exits the process.
 */
package com.mivinex.plugin.statistics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.plugin.statistics.common.DeviceUtils;
import com.mivinex.plugin.statistics.common.FieldAccessor;
import com.mivinex.plugin.statistics.common.NinePatchLoader;
import com.mivinex.plugin.statistics.common.StateDrawableView;
import com.mivinex.plugin.statistics.objects.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class UpdateManager {
    private static UpdateManager instance = null;
    /**
     * Resolved once when the class loads, and it ends with a slash so directory names can be
     * appended directly.
     */
    private static final String storageDir = Environment.getExternalStorageDirectory().getPath() + "/";
    public Context context = null;
    private Dialog dialog = null;

    String apkDir = null;
    String apkPath = null;
    /**
     * Percent from 0 to 100 written by the download thread, and -1 before the first read.
     */
    int  progress = -1;
    private Thread downloadThread = null;
    /**
     * Set outside this class to stop a download. The download loop checks it after each buffer and
     * clears it when it finishes.
     */
    boolean downloadCancelled = false;

    /**
     * Read by every dialog builder and by DownloadTask, so it must be set through setUpdateInfo
     * first.
     */
    UpdateInfo updateInfo = null;
    private String failHint = null;

    /** 下载进度 UI线程处理器 */
    UpdateProgressHandler handler = null;

    /** 水平分割线 */
    private Bitmap dividerBitmap = null;

    /** 对话框内边距 */
    private final int paddingLarge = 15;
    private final int paddingMedium = 5;
    private final int paddingSmall = 2;
    /** apk下载进度条*/
    ProgressBar progressBar = null;
    TextView progressText = null;

    /** 对话框的九宫格背景图*/
    private Bitmap backgroundBitmap = null;

    /**
     * One task object is reused, and each startDownload wraps it in a new thread, so overlapping
     * downloads would share this manager's fields.
     */
    private Runnable downloadTask = new DownloadTask(this);

    /**
     * Private so instances only come from getInstance, and the progress handler is created once
     * here with a back reference.
     */
    private UpdateManager() {
        handler = new UpdateProgressHandler(this);
    }

    /**
     * Synchronized so concurrent first calls cannot create two managers.
     */
    public synchronized static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }

        return instance;
    }

    // 以MB为单位格式化文件大小
    private String formatSize(int bytes)
    {
        // Sizes at or below zero print as 0. Otherwise integer division gives whole kilobytes
        // first, then float division gives megabytes: 5,000,000 bytes gives 4882, then 4.77MB.
        if(bytes <= 0)
            return "" + 0;
        return String.format(Locale.getDefault(), "%.2fMB", bytes / 1024 / 1024f);
    }

    /**
     * Each bitmap is recycled, and its field cleared, only if it is not already recycled.
     */
    private void recycleBitmaps() {
        if (dividerBitmap != null) {
            if (!dividerBitmap.isRecycled()) {
                dividerBitmap.recycle();
                dividerBitmap = null;
            }

        }

        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

        }
    }

    /**
     * Builds a vertical layout with title, divider, version, update time, six-line scrolling
     * notes, package size, progress text, a determinate progress bar and one cancel button. It
     * then shows the result as a non-cancelable dialog and starts the download.
     */
    final void showUpdateDialog(Context context) {
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialog = builder.create();

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundBitmap = NinePatchLoader.loadNinePatchBackground(context, mainLayout, "dialog_background.9.png");
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText("版本更新");
        title.setTextSize(28.0f);
        titleLayout.addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout.addView(titleLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        try {
            // If the asset cannot be opened, the error is printed and the divider view gets
            // whatever value the field currently holds.
            InputStream dividerStream = context.getResources().getAssets().open("horizontal_divider.png");
            dividerBitmap = BitmapFactory.decodeStream(dividerStream);
            dividerStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageView hDivider = new ImageView(context);
        hDivider.setImageBitmap(dividerBitmap);
        mainLayout.addView(hDivider,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.LEFT);
        contentLayout.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView svnView = new TextView(context);
        svnView.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        svnView.setText("升级版本: "+updateInfo.svn);
        contentLayout.addView(svnView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView uptmView = new TextView(context);
        uptmView.setText("更新时间: "+updateInfo.uptm);
        contentLayout.addView(uptmView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView updText = new TextView(context);
        updText.setSingleLine(false);
        updText.setVerticalScrollBarEnabled(true);
        updText.setLines(6);
        updText.setMovementMethod(ScrollingMovementMethod.getInstance());
        updText.setText(updateInfo.upd);
        contentLayout.addView(updText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView downSize = new TextView(context);
        // fsz is taken as a byte count and shown in megabytes.
        downSize.setText("安装包大小: "+formatSize(updateInfo.fsz));
        contentLayout.addView(downSize, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        progressText = new TextView(context);
        contentLayout.addView(progressText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        progressBar=new ProgressBar(context);
        progressBar.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        progressBar.setVisibility(View.GONE);
        // A ProgressBar made from a context alone has the default indeterminate style, and
        // setIndeterminate(false) does nothing while the bar is flagged only-indeterminate. That
        // private field is therefore cleared first, and the horizontal drawables then draw it as a
        // bar.
        FieldAccessor.setFieldValue(progressBar, "mOnlyIndeterminate", false);
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(context.getResources().getDrawable(
                android.R.drawable.progress_horizontal));
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.addView(progressBar, LayoutParams.MATCH_PARENT, 20);

        LinearLayout buttonLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setVisibility(View.GONE);
        mainLayout.addView(buttonLayout, param);

        Button cancelButton = new Button(context);
        cancelButton.setBackgroundDrawable(StateDrawableView.getInstance(context).createStateDrawable(
                "update_cancel_n.png", "update_cancel_f.png", "update_cancel_f.png"));
        // When ifu is true the button is disabled and labelled as an update in progress, so the
        // download cannot be stopped from here; otherwise it reads cancel.
        if(updateInfo.ifu) {
            cancelButton.setText("更新正在进行中，请稍后");
            cancelButton.setEnabled(false);
        } else {
            cancelButton.setText("取消");
        }

        cancelButton.setOnClickListener(new UpdateCancelListener(this));
        buttonLayout.addView(cancelButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        buttonLayout.setVisibility(View.VISIBLE);

        // show comes before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace content set earlier. The window is resized after that as
        // well.
        dialog = builder.create();
        dialog.show();
        dialog.setContentView(mainLayout);
        resizeDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The download thread starts last, after progressBar and progressText have been assigned
        // for this dialog.
        startDownload();
    }

    /**
     * Dismisses the dialog only when it is showing and its context is not restricted. The
     * reference is cleared and the bitmaps are recycled in every case, so any later dialog must be
     * built anew.
     */
    final void dismissDialog() {
        if (dialog != null && dialog.isShowing() && !dialog.getContext().isRestricted()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = null;

        recycleBitmaps();
    }

    /**
     * Sizes the dialog window from the default display: 60 percent of the height capped at 620
     * pixels, and 80 percent of the width. On a 1920 by 1080 display, 1152 is capped to 620 and
     * the width becomes 864.
     */
    private void resizeDialog(Context context) {
        final Window window = dialog.getWindow();
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();

        int height = (int)(d.getHeight()* 0.6);
        p.height = height > 620 ? 620 : height;
        p.width = (int) (d.getWidth() * 0.8);

        window.setAttributes(p);
    }

    private void startDownload() {
        downloadThread = new Thread(downloadTask);
        downloadThread.setName("mivinex download thread");
        // A daemon thread does not keep the JVM alive, so a running download does not hold the
        // process open.
        downloadThread.setDaemon(true);
        downloadThread.start();
    }

    /**
     * Does nothing when no file exists at apkPath. Otherwise it opens the file through ACTION_VIEW
     * with the package-archive MIME type, using the context stored by setUpdateInfo, and exits the
     * process right after starting that activity.
     */
    final void installApk() {
        File file = new File(apkPath);
        if(file.exists())
        {
            // 直接安装
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the stored context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            context.startActivity(intent);
            System.exit(0);
        }
    }

    /**
     * Builds the same header and details as the download dialog, then adds the fallback download
     * link, a prompt and two equal-width buttons. Nothing is downloaded until the update button is
     * pressed, which reopens the download dialog.
     */
    public void showUpdateConfirm(Context context) {
        dismissDialog();
        // 确认是否要更新
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundBitmap = NinePatchLoader.loadNinePatchBackground(context, mainLayout, "dialog_background.9.png");
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText("版本更新");
        title.setTextSize(28.0f);
        titleLayout.addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout.addView(titleLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        try {
            InputStream dividerStream = context.getResources().getAssets().open("horizontal_divider.png");
            dividerBitmap = BitmapFactory.decodeStream(dividerStream);
            dividerStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageView hDivider = new ImageView(context);
        hDivider.setImageBitmap(dividerBitmap);
        mainLayout.addView(hDivider, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.LEFT);
        contentLayout.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView svnView = new TextView(context);
        svnView.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        svnView.setText("升级版本: "+updateInfo.svn);
        contentLayout.addView(svnView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView uptmView = new TextView(context);
        uptmView.setText("更新时间: "+updateInfo.uptm);
        contentLayout.addView(uptmView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView updText = new TextView(context);
        updText.setSingleLine(false);
        updText.setVerticalScrollBarEnabled(true);
        updText.setLines(6);
        updText.setMovementMethod(ScrollingMovementMethod.getInstance());
        updText.setText(updateInfo.upd);
        contentLayout.addView(updText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView downSize = new TextView(context);
        downSize.setText("安装包大小: "+formatSize(updateInfo.fsz));
        contentLayout.addView(downSize, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView notice = new TextView(context);
        notice.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        // failHint is HTML holding an anchor, and LinkMovementMethod makes that link respond to
        // taps.
        notice.setText(Html.fromHtml(failHint));
        notice.setMovementMethod(LinkMovementMethod.getInstance());
        contentLayout.addView(notice, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView hint = new TextView(context);
        hint.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        hint.setText("是否立即更新 ？");
        contentLayout.addView(hint, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.addView(buttonLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Button retryButton = new Button(context);
        // MATCH_PARENT width with weight 1 on both buttons splits the row evenly between them.
        LinearLayout.LayoutParams retryButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        retryButton.setBackgroundDrawable(StateDrawableView.getInstance(context).createStateDrawable(
                "update_ok_btn_n.png", "update_ok_btn_f.png", "update_ok_btn_f.png"));
        retryButton.setText("现在更新");
        retryButton.setOnClickListener(new RetryUpdateListener(this, context));
        buttonLayout.addView(retryButton, retryButtonParams);

        Button cancelButton = new Button(context);
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        cancelButton.setBackgroundDrawable(StateDrawableView.getInstance(context).createStateDrawable(
                "update_cancel_btn_n.png", "update_cancel_btn_f.png", "update_cancel_btn_f.png"));
        cancelButton.setText("稍后提醒");
        // When ifu is false the second button defers with a later reminder. When it is true, the
        // button is relabelled exit and ends the process.
        if(!updateInfo.ifu) {
            cancelButton.setOnClickListener(new LaterClickListener(this));
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setText("退出");
            cancelButton.setOnClickListener(new ExitClickListener(this));
            cancelButton.setVisibility(View.VISIBLE);
        }
        buttonLayout.addView(cancelButton, cancelButtonParams);

        dialog = builder.create();
        dialog.show();
        dialog.setContentView(mainLayout);
        resizeDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Must be called before any dialog is shown or a download starts, since they read updateInfo,
     * failHint, apkDir and context. The fallback hint inserts failDownloadUrl into an HTML
     * sentence with a link.
     */
    public void setUpdateInfo(Context context, UpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
        failHint = String.format("下载失败请点击 <font color=\"#FC3B07\"><a href=\"%s\">下载</a></font> 下载最新版本", updateInfo.failDownloadUrl);
        // Downloads go to a hidden .Android/apk/ folder under the external storage root, and
        // DownloadTask creates it when absent.
        apkDir = storageDir +".Android/apk/";
    }

    /**
     * Returns the current date in the Asia/Shanghai time zone, formatted as year_month_day and
     * followed by a random code, with no extension. DownloadTask appends this name to apkDir to
     * get the target path.
     */
    public String buildApkFileName()
    {
        Time now=new Time("Asia/Shanghai");
        now.setToNow();
        // 日期加随机码作为文件名
        StringBuilder sb = new StringBuilder();
        sb.append(now.format("%Y_%m_%d"))
                .append(DeviceUtils.generateRandomCode());
        return sb.toString();
    }

    /**
     * Replaces any current dialog with a plain alert asking for an SD card, whose only button ends
     * the process.
     */
    public void showSdCardMissing(Context context)
    {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("请插入SdCard");
        builder.setNegativeButton("确定", new ExitClickListener(this));
        dialog = builder.create();
        dialog.show();
    }
}
