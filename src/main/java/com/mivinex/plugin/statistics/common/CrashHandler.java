/*
 * Reports uncaught exceptions as error logs, then passes each one to the handler that was the
 * default before. init must run first to store the context and the previous default handler, both
 * of which uncaughtException uses. An atomic flag lets only one crash at a time build and send a
 * report; any other crash goes straight to the previous handler.
 */
package com.mivinex.plugin.statistics.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.plugin.statistics.objects.ErrorPacket;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private volatile static CrashHandler instance = null;
	private Context context = null;
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	private static AtomicBoolean handlingCrash = new AtomicBoolean(false);
	private CrashHandler(){}

	/**
	 * Double-checked locking on the volatile field creates the instance at most once.
	 */
	public static CrashHandler getInstance(){

		if (instance == null){
			synchronized (CrashHandler.class) {
				if (instance == null){
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the full printed trace with causes included, or null for a null cause.
	 */
	private String stackTraceToString(Throwable cause){
		if (null == cause){
			return null;
		}

		String trace = null;
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		cause.printStackTrace(pw);
		pw.close();
		trace = w.toString();
		return trace;
	}

	public void init(Context ctx){
		this.context = ctx;
		// get Previous CrashHandler to reGet after uncaughtException method
		// (a second init, with this handler already installed, keeps the previous one)
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(this.getClass().getName(), "error", ex);
		// compareAndSet lets one thread in, and the flag is cleared in finally only after the
		// previous handler returns.
		if (handlingCrash.compareAndSet(false, true)){

			String stackTrace = stackTraceToString(ex);
			try {
				JSONObject o = new JSONObject();
				// The record carries device, OS and app version details, the trace text and the
				// crash time in milliseconds, and is sent as a one-element array.
				o.put("OPOI", DeviceUtils.getContextClassName(context));
				o.put("OSV", DeviceUtils.getOsVersion(context));
				o.put("IMSI", DeviceUtils.getDeviceUniqueId(context));
				o.put("AV", DeviceUtils.getVersionName(context));
				o.put("DEVN", Build.MANUFACTURER + Build.PRODUCT);
				o.put("UDEVN", Build.MODEL);
				o.put("EIF", stackTrace);
				o.put("EOT", System.currentTimeMillis());

				JSONArray a = new JSONArray();
				a.put(o);

				ErrorPacket r = new ErrorPacket(context, (short)3845);
				r.setData(a);

				JSONObject log = r.toJson();
				MivinexAgent.uploadLogInfo(context, LogTypeE.ERROR_INFO, "/statistics/error.json", log);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even if building or sending the report failed, so the crash is always
				// passed on.
				defaultHandler.uncaughtException(thread, ex);
				handlingCrash.set(false);
			}
		} else {
			// a crash while another is being reported goes straight to the previous handler
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
