/*
 * Button handler that closes the owner's current dialog and reopens the download dialog with the
 * context given at construction, which starts a new download thread.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;
import android.view.View;

class RetryUpdateListener implements View.OnClickListener {
    final UpdateManager owner;
    private final Context context;

    RetryUpdateListener(UpdateManager owner,Context context)
    {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        owner.dismissDialog();
        // 重新开始下载
        owner.showUpdateDialog(context);
    }
}
