package com.mivinex.plugin.statistics;

import android.view.View;

class ExitClickListener2 implements View.OnClickListener {
    final UpdateManager owner;

    ExitClickListener2(UpdateManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        System.exit(0);
    }
}
