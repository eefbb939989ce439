/*
 * Logs package add, remove and replace broadcasts. For an add, it checks DownloadStore for the
 * package. A positive value from contains is used as a notification id: the install is reported to
 * MivinexAgent as an "ins" flow, the stored entry is removed, and that notification is cancelled.
 */
package com.mivinex.lab.app_accelerator.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinex.plugin.statistics.MivinexAgent;

import unnamed.AppLog;
import unnamed.DownloadNotifier;
import unnamed.DownloadStore;

public class AppInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The data URI of a package broadcast has the form package:<name>, so its scheme-specific
		// part is the package name.
		String pkg = intent.getData().getSchemeSpecificPart();
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { // 安装成功
			AppLog.info("AppInstallReceiver", "安装成功：" + pkg);
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) { // 卸载成功
			AppLog.info("AppInstallReceiver", "卸载成功：" + pkg);
		} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) { // 替换成功
			AppLog.info("AppInstallReceiver", "替换成功：" + pkg);
		}
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			DownloadStore downloadStore = new DownloadStore(context);
			int notify = downloadStore.contains(pkg);
			if (notify > 0) {
				AppLog.info("AppInstallReceiver", "统计安装：" + pkg + "   " + notify);
				MivinexAgent.onFlowAdd(context, "ins", pkg, "");
				downloadStore.remove(pkg);
				DownloadNotifier.cancel(context, notify); // 取消对应notify
			}
			// The store is closed whether or not the package was found.
			downloadStore.close();
		}

	}
}
