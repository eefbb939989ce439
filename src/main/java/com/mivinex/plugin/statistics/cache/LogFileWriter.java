/*
 * Appends one JSON record to its log type's cache file on a background thread. run returns early
 * when storage is not mounted or write permission is missing, and creates the package cache
 * directory if needed. Under the same class lock that CacheUploader holds, it then reads the file,
 * parses it as a JSON array, adds the payload and rewrites the whole file.
 */
package com.mivinex.plugin.statistics.cache;

import android.content.Context;
import android.os.Environment;

import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.common.DeviceUtils;
import com.mivinex.plugin.statistics.common.LogTypeE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogFileWriter extends Thread {
	/**
	 * Public fields set only by the constructor; run reads them once.
	 */
	public JSONObject payload = null;
	public Context context = null;
	public LogTypeE logType = null;
	public LogFileWriter(Context context, JSONObject payload, LogTypeE logType) {
		super();
		this.payload = payload;
		this.context = context;
		this.logType = logType;
	}
	@Override
	public void run() {
		super.run();

		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !DeviceUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				return;
			}
			File f = new File(Config.cacheDir+context.getPackageName()+"/");
			if (!f.exists() ){
				f.mkdirs();
			}

			// These names must match the ones CacheUploader reads, or the records are never
			// uploaded.
			String cachePath = Config.cacheDir+context.getPackageName()+"/";
			switch (logType) {
			case ERROR_INFO:
				cachePath += "error";
				break;
			case OPR_DETAIL_INFO:
				cachePath += "detail";
				break;
			case EVENT_INFO:
				cachePath += "event";
				break;
			case INIT_INFO:
				cachePath += "init";
				break;
			case FLOW_ADD_INFO:
				cachePath += "flowadd";
				break;
			case PAY_STEP_INFO:
				cachePath += "paystep";
				break;
			default:
				break;
			}
			// 同一时间只有一个写入者读取、追加并重写缓存文件, CacheUploader上传时也不写入
			synchronized (LogFileWriter.class) {
				File cacheFile = new File(cachePath);
				// A newly created empty file reads as an empty buffer, which starts a fresh array
				// below.
				if (!cacheFile.exists()){
					cacheFile.createNewFile();
				}

				FileInputStream fis = null;
				StringBuffer sb = null;
				try {
					fis = new FileInputStream(cachePath);
					InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
					char[] b = new char[4096];
					sb = new StringBuffer();
					int len = -1;
					while ((len = reader.read(b)) != -1){
						String contents = new String(b, 0, len);
						sb.append(contents);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null){
						fis.close();
					}
				}

				FileOutputStream fos = null;
				try {
					// 生成数据文件的缓存
					JSONArray jlist = null;
					// A file already holding two records is rewritten with three, and the payload
					// always goes last.
					if (sb.length() != 0){
						jlist = new JSONArray(sb.toString());
					} else {
						jlist = new JSONArray();
					}
					jlist.put(payload);

					// false truncates the file, so the rewritten array replaces the old text
					// instead of following it.
					fos = new FileOutputStream(cachePath, false);
					fos.write(jlist.toString().getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null){
						fos.flush();
						fos.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
