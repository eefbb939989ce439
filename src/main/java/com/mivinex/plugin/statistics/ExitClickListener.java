/*
 * Click handler for both view buttons and dialog buttons that ends the whole process with
 * System.exit(0), whatever view or button was pressed.
 */
package com.mivinex.plugin.statistics;

import android.content.DialogInterface;
import android.view.View;

class ExitClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final UpdateManager owner;

    ExitClickListener(UpdateManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        System.exit(0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
