package com.mivinex.plugin.statistics;

import android.view.View;

/**
 * The download dialog's cancel button: stops the download and closes the dialog.
 */
class UpdateCancelListener implements View.OnClickListener {
    final UpdateManager owner;

    UpdateCancelListener(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The flag is set before the dialog closes; the download itself is not interrupted here.
        owner.downloadCancelled = true;
        owner.dismissDialog();
    }
}
