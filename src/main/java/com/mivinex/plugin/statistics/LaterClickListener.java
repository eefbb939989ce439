/*
 * Button handler that closes the owner's current dialog and then sends handler message 4 for a
 * later reminder.
 */
package com.mivinex.plugin.statistics;

import android.view.View;

class LaterClickListener implements View.OnClickListener {
    final UpdateManager owner;

    LaterClickListener(UpdateManager owner)
    {
        this.owner=owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismissDialog();
        // 稍后提醒
        owner.handler.sendEmptyMessage(4);
    }
}
