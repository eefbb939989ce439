/*
 * Moves the update hand-off onto the main thread: run only posts a second Runnable to the main
 * looper. In that Runnable, the shared UpdateManager is given the context and update info first
 * and shows the confirm dialog second.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivinex.plugin.statistics.objects.UpdateInfo;

/**
 * Hands an update to the UpdateManager on the main thread, which shows the confirm dialog.
 */
class UpdateApplyTask implements Runnable {
    private final Context context;
    private final UpdateInfo updateInfo;

    UpdateApplyTask(Context context, UpdateInfo updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }

    public void run() {
        // Dialogs and views must be created on the UI thread, which is why the work is posted to
        // the main looper instead of done here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                UpdateManager manager = UpdateManager.getInstance();
                manager.setUpdateInfo(context, updateInfo);
                manager.showUpdateConfirm(context);
            }
        });
    }
}
