/*
 * Sends each cached log file to the server on a background thread and deletes the file once the
 * post succeeds. run checks that the package cache directory exists, takes the LogFileWriter class
 * lock that writers also hold, and calls uploadCachedLog for every log type in turn, so no record
 * is appended between a file's read and its deletion.
 */
package com.mivinex.plugin.statistics.cache;

import android.content.Context;
import android.text.TextUtils;

import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.common.HttpPoster;
import com.mivinex.plugin.statistics.common.LogTypeE;
import com.mivinex.plugin.statistics.objects.LogRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public class CacheUploader extends Thread {
	/**
	 * Static, so constructing another uploader replaces the context that every instance reads.
	 */
	private static Context context = null;
	public CacheUploader(Context context) {
		super();
		CacheUploader.context = context;
	}

	/**
	 * Returns true only if the file existed, held a non-empty JSON array and the post reported
	 * success. An empty file is kept, a non-JSON file is deleted without being sent, and other
	 * read errors leave the file for a later run.
	 */
	private boolean uploadCachedLog(LogTypeE logType){
		// 开始上传之前首先检查是否存在cache日志
		boolean result = false;
		LogRequest r = null;
		String cachePath = Config.cacheDir+context.getPackageName()+"/";
		String out = null;
		short packetType = 0;
		// Each file name must match the one LogFileWriter writes, and the server path and packet
		// type go with it. For example, EVENT_INFO reads the event file and posts to
		// /statistics/event.json.
		switch (logType) {
		case ERROR_INFO:
			out = "/statistics/error.json";
			cachePath += "error";
			packetType = 3845;
			break;
		case OPR_DETAIL_INFO:
			out = "/statistics/oprdetail.json";
			cachePath += "detail";
			packetType = 3842;
			break;
		case EVENT_INFO:
			out = "/statistics/event.json";
			cachePath += "event";
			packetType = 3843;
			break;
		case INIT_INFO:
			out = "/statistics/init.json";
			cachePath += "init";
			packetType = 3841;
			break;
		case FLOW_ADD_INFO:
			out = "/statistics/pv_uv.json";
			cachePath += "flowadd";
			packetType = 2053;
			break;
		case PAY_STEP_INFO:
			out = "/statistics/paystep.json";
			cachePath += "paystep";
			packetType = 3852;
			break;
		default:
			break;
		}
		File cacheFile = new File(cachePath);
		if (cacheFile.exists()){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(cachePath);
				InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
				StringBuffer sb = new StringBuffer();
				char[] b = new char[4096];
				int len = -1;
				while ((len = reader.read(b)) != -1){
					String contents = new String(b, 0, len);
					sb.append(contents);
				}

				// 将缓存文件的内容读取为JSONArray,并上传
				String req = sb.toString();
				if (TextUtils.isEmpty(req)){
					return result;
				}

				JSONArray a = new JSONArray(req);

				r = new LogRequest(context, packetType);
				r.setData(a);
			} catch (JSONException e1) {
				// 不是JSON的缓存文件无法上传, 删除
				e1.printStackTrace();
				// r stays null here, so the upload step below is skipped.
				cacheFile.delete();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs after the finally block has closed the stream, so the file is no longer open
			// when it is deleted.
			try {
				// 上传日志
				if (r != null && HttpPoster.postRequest(Config.serverUrl+out, r.toJson().toString()).isSuccess()){
					// 删除缓存文件
					File f = new File(cachePath);
					f.delete();
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	@Override
	public void run() {
		try {
			String cachePath = Config.cacheDir+CacheUploader.context.getPackageName()+"/";
			File f = new File(cachePath);
			if (f.exists()){
				// 存在Cache日志
				// 上传与删除之间LogFileWriter不写入新的记录
				synchronized (LogFileWriter.class) {
					// Each result is ignored, and one type failing does not stop the rest, because
					// uploadCachedLog catches its own exceptions.
					uploadCachedLog(LogTypeE.INIT_INFO);
					uploadCachedLog(LogTypeE.OPR_DETAIL_INFO);
					uploadCachedLog(LogTypeE.EVENT_INFO);
					uploadCachedLog(LogTypeE.ERROR_INFO);
					uploadCachedLog(LogTypeE.FLOW_ADD_INFO);
					uploadCachedLog(LogTypeE.PAY_STEP_INFO);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
