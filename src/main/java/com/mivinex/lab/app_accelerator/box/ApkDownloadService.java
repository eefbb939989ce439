/*
 * Started, not bound (onBind returns null). Each start request that carries a non-empty URL and a
 * non-empty NAME extra gets its own DownloadThread, and PKG and ICON are passed along even when
 * null. A start request with a null intent cancels all download notifications through
 * DownloadNotifier instead.
 */
package com.mivinex.lab.app_accelerator.box;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppLog;
import unnamed.DownloadNotifier;
import unnamed.DownloadThread;

public class ApkDownloadService extends Service {
	public static String logTag = "ApkDownloadService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.info(logTag, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.info(logTag, "onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AppLog.info(logTag, "onStart");
		if (intent != null) {
			String url = intent.getStringExtra("URL");
			String title = intent.getStringExtra("NAME");
			String pkg = intent.getStringExtra("PKG");
			String iconUrl = intent.getStringExtra("ICON");
			// If URL or NAME is missing or empty, the request is dropped silently.
			if (url != null && !url.equals("") && title != null && !title.equals("")) {
				new DownloadThread(this, url, title, pkg, iconUrl).start();
			}
		} else {
            DownloadNotifier.cancelAll(this);
            AppLog.info(logTag, "clear all");
			AppLog.info(logTag, "intent null");
		}
	}
}
