package com.mivinex.plugin.statistics;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the update's steps on the UI thread: 1 shows the download's progress, 2 installs the whole
 * download, 3 asks again after a broken download, 5 tells that the SD card is missing; 4 (remind
 * later) needs nothing more.
 */
class UpdateProgressHandler extends Handler {
    final UpdateManager owner;

    UpdateProgressHandler(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with other codes, 4 among them, are ignored.
        switch (msg.what) {
            case 1:
                // progress is read when the message is handled, so it may have moved on since it
                // was sent.
                owner.progressBar.setProgress(owner.progress);
                owner.progressText.setText(owner.progress + "%");
                break;
            case 2:
                owner.installApk();
                break;
            case 3:
                owner.showUpdateConfirm(owner.context);
                break;
            case 5:
                owner.showSdCardMissing(owner.context);
                break;
        }
    }
}
