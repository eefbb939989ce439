/*
 * Base activity that reports each pause and resume to PageTracker and MivinexAgent. On resume it
 * also calls ActivityHelper.init while ActivityHelper.initFlag is still 0.
 */
package com.mivinex.lab.app_accelerator;

import android.app.Activity;

import com.mivinex.plugin.statistics.MivinexAgent;

import unnamed.ActivityHelper;
import unnamed.PageTracker;

public class MyActivity extends Activity{

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
		MivinexAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
		MivinexAgent.onResume(this);
		if (ActivityHelper.initFlag == 0)
			ActivityHelper.init(this);
	}
}
