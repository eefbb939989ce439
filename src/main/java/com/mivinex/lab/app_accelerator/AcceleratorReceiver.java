/*
 * When it receives a broadcast, starts the service that matches the action
 * "com.mivinex.lab.app_accelerator", with the intent limited to this app's own package.
 */
package com.mivinex.lab.app_accelerator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AcceleratorReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startIntent = new Intent("com.mivinex.lab.app_accelerator").setPackage(context.getPackageName());
		context.startService(startIntent);
	}
}
