/*
 * Shows the prompt layout and attaches a close listener and an activate listener to its two
 * buttons; each listener is built with this activity, so it can act on the screen that created it.
 */
package com.mivinex.lab.app_accelerator.set;

import android.os.Bundle;
import android.widget.Button;

import com.mivinex.lab.app_accelerator.MyActivity;
import com.mivinex.lab.app_accelerator.R;

import unnamed.PromptActivateListener;
import unnamed.PromptCloseListener;

public class PromptActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prompt);

        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new PromptCloseListener(this));
        Button btnAction = (Button) findViewById(R.id.btn_action);
        btnAction.setOnClickListener(new PromptActivateListener(this));
    }
}
