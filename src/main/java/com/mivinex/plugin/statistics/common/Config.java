/*
 * Shared settings: a send interval of 30 seconds in milliseconds, a common lock object, the cache
 * directory on external storage, the server base URL and the SDK version.
 */
package com.mivinex.plugin.statistics.common;

import android.os.Environment;

public class Config {

	public static long sendIntervalMs = 30*1000;

	public final static Object lock = new Object();
	/** 日志信息保存路径 */
	public final static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.android/mobclick_agent_cache/";
	public static String serverUrl = "http://statistics.example";

	public static String sdkVersion = "0.0.1";

}
