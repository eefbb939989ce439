/*
 * Bridge object that page scripts in the box WebView can call. downloadApk logs its four arguments
 * and starts the download service through ApkDownloader, passing the activity as the context.
 */
package com.mivinex.lab.app_accelerator.box;

import android.content.Context;
import android.webkit.JavascriptInterface;

import unnamed.AppLog;
import unnamed.ApkDownloader;

public class ClientInterface {
	final BoxActivity boxActivity;
	protected Context context;

	public ClientInterface(BoxActivity boxActivity, Context context) {
		this.boxActivity = boxActivity;
		this.context = context;
	}

	@JavascriptInterface
	public void downloadApk(String url, String title, String iconUrl, String pkg) {
		AppLog.info("BoxActivity", url);
		AppLog.info("BoxActivity", title);
		AppLog.info("BoxActivity", pkg);
		AppLog.info("BoxActivity", iconUrl);
		long currentTime = System.currentTimeMillis();
		// 同一链接3秒内不重复下载
		if (!BoxActivity.lastDownloadUrl.equals(url) || currentTime - BoxActivity.lastDownloadTime > 3000) {
			BoxActivity.lastDownloadTime = currentTime;
			BoxActivity.lastDownloadUrl = url;
			ApkDownloader.startDownloadService(boxActivity, url, title, pkg, iconUrl);
		}
	}
}
