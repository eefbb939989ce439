/*
 * Collects app analytics (sessions, events, page flows, payment steps, errors, device init info
 * and update checks) and builds each record as a JSON packet. Each packet is posted to an endpoint
 * under Config.serverUrl or, when it cannot be sent, passed to LogFileWriter to be stored locally.
 * Most public entry points wrap their work in a task object handed to TaskExecutor and return at
 * once, while checkUpdate and checkUpdateInfo block on a FutureTask. State is shared through
 * static fields: session timing written by startSession and reportSessionEnd, lazily cached device
 * values, and one SharedPreferences file that fetchOnlineConfig fills and getConfigParams reads.
 * onCreate sets appContext and sessionTimeout, and onPause records the pause time that
 * startSession compares against that timeout.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mivinex.plugin.statistics.cache.AgentDestroyThread;
import com.mivinex.plugin.statistics.cache.LogFileWriter;
import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.common.CrashHandler;
import com.mivinex.plugin.statistics.common.DeviceUtils;
import com.mivinex.plugin.statistics.common.EventSaveThread;
import com.mivinex.plugin.statistics.common.HttpPoster;
import com.mivinex.plugin.statistics.common.LogTypeE;
import com.mivinex.plugin.statistics.common.Md5Util;
import com.mivinex.plugin.statistics.common.NetworkLocationTracker;
import com.mivinex.plugin.statistics.common.PhoneUtil;
import com.mivinex.plugin.statistics.common.TaskExecutor;
import com.mivinex.plugin.statistics.objects.BaseRequest;
import com.mivinex.plugin.statistics.objects.ConfigPacket;
import com.mivinex.plugin.statistics.objects.ErrorPacket;
import com.mivinex.plugin.statistics.objects.EventPacket;
import com.mivinex.plugin.statistics.objects.FlowPacket;
import com.mivinex.plugin.statistics.objects.HttpResult;
import com.mivinex.plugin.statistics.objects.OperationPacket;
import com.mivinex.plugin.statistics.objects.PayStepPacket;
import com.mivinex.plugin.statistics.objects.UpdateInfo;
import com.mivinex.plugin.statistics.receiver.PeriodReceiver;
import com.mivinex.plugin.statistics.service.AgentServiceBinder;
import com.mivinex.plugin.statistics.service.MivinexService;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  流量统计API入口
 */
public class MivinexAgent {    
    /**
     * Created once by the static initializer, and building it is what starts the worker
     * HandlerThread behind workerHandler.
     */
    private static MivinexAgent instance = null;    
    /**
     * Registered by initAgent for this package's period action, only on the first initAgent call.
     */
    private static PeriodReceiver periodReceiver = null;
    /**
     * Set once by initAgent unless the online setting auto_location_open says otherwise, and then
     * started with locationListener.
     */
    static NetworkLocationTracker locationHelper = null;

    /**
     * Epoch milliseconds: startSession sets the start and reportSessionEnd sets the end, and
     * buildSessionPacket reports both.
     */
    private static long sessionStartTime = 0;
    private static long sessionEndTime = 0; 
    /**
     * The duration pair is kept apart from the session pair, and reportSessionEnd subtracts it to
     * fill duration.
     */
    private static long durationStartTime = 0;
    private static long durationEndTime = 0;
    /**
     * Duration as a decimal string, sent as DRT in the session packet.
     */
    private static String duration = null;
    /**
     * Reused across resumes while the gap since the last pause stays within sessionTimeout, and
     * otherwise rebuilt by buildSessionId.
     */
    private static String sessionId = null;   
    /**
     * Page or operation name sent as OPOI with the session: the caller's label, or the context
     * class name when none is given.
     */
    private static String operator = null;
    /**
     * Set by the constructor, and rebuilt lazily by getWorkerHandler if it is ever null.
     */
    private static Handler workerHandler = null;
    
    /**
     * Lazily filled device and app values, where null (or 0 for the version code) means not read
     * yet, so a 0 result is read again on every call.
     */
    private static String imsi =null;
    private static String osVersion = null;
    private static int appVersionCode = 0;
    private static String channel = null;
    private static String packageName = null;
    
	/**
	 * Values meant for the payCID argument of onPaySetp, sent as PAY_CID.
	 */
	public static final String PAY_CID_ALI = "alipay";
	public static final String PAY_CID_WX = "wx";
    public static final String PAY_CID_DXSM = "dxsm";
    public static final String PAY_CID_YDSM = "ydsm";
    public static final String PAY_CID_LTSM = "ltsm";
    
    //上下文
    static Context appContext = null;
    //配置是否已完成加载
    static boolean configReady = false;
    
    /**
     * Guards the one-time receiver, service and location setup in initAgent, and is set only after
     * all of them are done.
     */
    private static boolean initialized = false;
    
    /**
     * Written on the caller's thread in onPause, so startSession sees it even before the queued
     * session-end task runs.
     */
    private static long lastPauseTime = 0;
    
    /**
     * Milliseconds. It stays 0 until onCreate runs, and with 0 almost any resume after a pause
     * starts a new session id.
     */
    private static long sessionTimeout = 0;
        
    /**
     * The first context passed in fixes the file name, because later calls return this cached
     * instance.
     */
    private static SharedPreferences prefs = null;
        
    private static LocationListener locationListener = null;
    public final static String PERIOD_ACTION = "com.mivinex.plugin.statistics.period.";
    
    /**
     * Appends the app's package name so each app that embeds the SDK listens for its own broadcast
     * action.
     */
    public static String getPeriodActionName(Context context) {
    	return PERIOD_ACTION + context.getApplicationInfo().packageName;
    }
    
    /**
     * 缺省构造
     */
    private MivinexAgent(){
    	// Each constructed agent starts its own background looper thread for delayed work such as
    	// applying updates.
    	HandlerThread workerThread = new HandlerThread("MivinexAgent");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }
    
    static {
    	// Runs once on class load, so the worker thread and location listener exist before any
    	// static method is used.
    	if (instance == null) {
            instance = new MivinexAgent();
        }
    	locationListener = new LocationUpdateListener();
    }


    /**
     * A plain event counts as one occurrence with no label.
     */
    static void recordEvent(Context context, String eventId) {
    	recordEventCount(context, eventId, 1);
    }
    
    private static void recordEventCount(Context context, String eventId, int count){
    	recordEventValue(context, eventId, null, count);
    }
    
    /**
     * Counts of zero or below save nothing. Otherwise each call starts its own EventSaveThread,
     * and any failure while reading the channel is only printed.
     */
    private static void recordEventValue(Context context, String eventId, String label, int count) {
		try {
			String channel = getChannel(context);
			if(count > 0) 
				new EventSaveThread(context, channel, eventId, label, count).start();
		} catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
	}

	/**
	 * A null or empty label is dropped rather than recorded.
	 */
	static void recordEventOnce(Context context,String eventId,String label) {
		if(!TextUtils.isEmpty(label))
			recordEventValue(context, eventId, label, 1);
	}
	

	/**
	 * Synchronized so that two threads finding the handler null do not each start a thread.
	 */
	private synchronized static Handler getWorkerHandler() {
    	if(workerHandler == null) {
    		HandlerThread workerThread = new HandlerThread("MivinexAgent");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
    	}
    	return workerHandler;
    }
    

	/**
	 * Returns the MD5 hex of the channel concatenated with the current time string, or null when
	 * there is no channel. In that case startSession keeps a null id and tries again on its next
	 * call.
	 */
	private static String buildSessionId(Context context) {
		String ret = null;
		String channel = getChannel(context);
		if(channel != null) {
			String cutime = DeviceUtils.getCurrentTime();
			ret = Md5Util.md5Hex(channel+cutime);
		}
		return ret;
	}
	
	/**
	 * Runs AgentLoadTask on the executor instead of the caller's thread.
	 */
	private static void scheduleInit(Context context) {
		TaskExecutor.execute(new AgentLoadTask(context));
	}
	
	/**
	 * getConfigParams answers "false" for init_flag, so the init packet is built and sent on every
	 * call.
	 */
	static void uploadInitInfo(Context context){
		String str = getConfigParams(context, "init_flag");
		if(!"true".equalsIgnoreCase(str)) {
			final JSONObject InitInfo = buildInitPacket(context);
			if(DeviceUtils.isInternetAvailable(context)) {				
				try {				
					// On a non-success reply, or when offline, only the first DATA element is
					// stored without the packet envelope. If the post itself throws, nothing is
					// stored.
					HttpResult httpResult = HttpPoster.postRequest(Config.serverUrl + "/statistics/init.json", InitInfo.toString());
					if(!httpResult.isSuccess()){
						try {
							saveInfoToFile(LogTypeE.INIT_INFO, (JSONObject) ((JSONArray)InitInfo.get("DATA")).get(0), context);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {					
				try {
					saveInfoToFile(LogTypeE.INIT_INFO, (JSONObject) ((JSONArray)InitInfo.get("DATA")).get(0), context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
       
	/**
	 * Binds through the application context so the binding is not tied to an activity, then warms
	 * the preferences cache.
	 */
	private static void bindMivinexService(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), MivinexService.class);
		context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		getSharedPreferences(context);
	}
	
	
	/**
	 * Synchronized lazy caches: the first non-empty result is kept for the life of the process.
	 */
	private static synchronized int getAppVersionCode(Context c) {
		if(appVersionCode == 0) {
			appVersionCode = DeviceUtils.getVersionCode(c);
		}
		return appVersionCode;
	}
	
	private static synchronized String getOsVersion(Context c) {
		if(osVersion == null) {
			osVersion = DeviceUtils.getOsVersion(c);
		}
		return osVersion;
	}
	
	static synchronized String getImsi(Context c) {
		if(imsi == null) {
			imsi = DeviceUtils.getDeviceUniqueId(c);
		}
		return imsi;
	}
	
	private synchronized static String getChannel(Context c) {
		if(channel == null) {
			channel = DeviceUtils.getAppKey(c);
		}
		return channel;
	}
	
	private synchronized static String getPackageName(Context c) {
		if(packageName == null) {
			packageName = DeviceUtils.getTopPackageName(c);
		}
		return packageName;
	}
	
    /**
     * Builds one record describing the device and app, wraps it in a one-element DATA array and
     * packet type 3841. An exception while filling the record leaves it partly filled but still
     * sent.
     */
    private static JSONObject buildInitPacket(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics dm = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(dm);
    	JSONObject obj = new JSONObject();
		try {
			obj.put("CT", 0);//0-Android 1-IOS 2-Java
			obj.put("OSV", getOsVersion(context));//操作系统版本
			obj.put("LANG", Locale.getDefault().getLanguage());//手机语言
			String deviceId = DeviceUtils.getDeviceId(context);
			obj.put("DID", deviceId == null ? "" : deviceId);//手机串号
			obj.put("CID", DeviceUtils.getChannelId(context));//渠道ID
			// Screen size as width x height in pixels, for example 1080x1920.
			obj.put("RSL", dm.widthPixels+"x"+dm.heightPixels);				
			obj.put("PT", tm.getPhoneType());//手机类型
			obj.put("IMSI", getImsi(context));//IMSI
			obj.put("DEVN", Build.MANUFACTURER+"#"+Build.PRODUCT);//设备厂商
			obj.put("UDEVN", Build.MODEL);//机型
			obj.put("BRAND", Build.BRAND);//品牌
			obj.put("AV", DeviceUtils.getVersionName(context));//APP版本号
			obj.put("AVC", getAppVersionCode(context));//APP版本序号
			obj.put("CTY", Locale.getDefault().getCountry());//国家 CN
			obj.put("PKG", getPackageName(context));
			
			obj.put("TM", System.currentTimeMillis());
			obj.put("SDKV", Config.sdkVersion);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONArray arr = new JSONArray();
		arr.put(obj);
		
		PayStepPacket p = new PayStepPacket(context, (short) 3841);
		p.setData(arr);
		return p.toJson();
		
	}
    
    /**
     * Wraps one payment step record, stamped with the caller's time tm, in a one-element DATA
     * array under packet type 3852.
     */
    private static JSONObject buildPayStepPacket(Context context, String pname, String suid, int step, String flowid,String payCID,long tm) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("PNAME", pname);
			obj.put("SUID", suid);
			obj.put("STEP", step);
			obj.put("FLOWID", flowid);
			obj.put("PAY_CID",payCID);
			obj.put("IMEI", PhoneUtil.getUDeviceId(context));
			obj.put("TM", tm);
		} catch (JSONException e) {
			
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		arr.put(obj);
		PayStepPacket p = new PayStepPacket(context, (short) 3852);
		p.setData(arr);
		
		return p.toJson();
	}
    
    /**
     * Returns before anything is written, because LogFileWriter runs on the executor.
     */
    public static void saveInfoToFile(final LogTypeE type, final JSONObject infoObj, final Context context) {
    	TaskExecutor.execute(new LogFileWriter(context, infoObj, type));
    }
    

   
	/**
	 * 上传SDK初始化信息
	 */
	public static void onCreate(Context context){
		if(context != null) {
			appContext = context.getApplicationContext();
	        
			// The timeout is stored as a string in the shared preferences and parsed here. A
			// missing key gives "0", and a stored value that is not a number 0, which falls back
			// to Config.sendIntervalMs below.
			String sessionTime = getSharedPreferences(appContext).getString("session_millis_time", "0");
			sessionTimeout = TextUtils.isDigitsOnly(sessionTime) ? Long.valueOf(sessionTime) : 0;
			if(sessionTimeout <= 0)
			sessionTimeout = Config.sendIntervalMs;
	        
	        TaskExecutor.execute(new AgentReportTask());
		}
	}
	/**
	 * 程序初始化
	 * 注意使用时机,推荐在每个Activity的OnResume()方法中调用
	 */
	public static void onResume(Context context){
		// Hands the work to AgentInitTask on the executor so the activity callback returns at
		// once.
		TaskExecutor.execute(new AgentInitTask(context));
	}
	/**
	 * Same as onResume(Context), but passes the caller's page name to NamedAgentInitTask.
	 */
	public static void onResume(Context context,String activityName) {
		TaskExecutor.execute(new NamedAgentInitTask(context, activityName));
		
	}
	
	/**
	 * 程序入口
	 * @param context 上下文
	 * @param keyword 入口名称
	 */
	public static void onEvent(Context context,String keyword){
		// Queued on the executor, like every other reporting entry point.
		TaskExecutor.execute(new EventTask(context, keyword));
	}
	/**
	 * 程序标记事件,只能在onResume()函数中调用
	 * @param context 上下文
	 * @param keyword 入口名称
	 * @param label 标注
	 */
	public static void onEvent(Context context,String keyword,String label){
		TaskExecutor.execute(new LabelledEventTask(context, keyword, label));
	}
	/**
	 * 上报event信息,不能实时上报时保存到本地
	 */
	public static void saveEvent(Context context,String cid, String keyword, String label,int count){
		// Unlike onEvent, this runs the build and the network post on the caller's thread.
		uploadEventInfo(context, cid, keyword, label,count);
	}
	
	private static void uploadEventInfo(Context context,String cid, String keyword, String label,int count) {
		JSONObject EventInfo = buildEventPacket(context, label, keyword, count);
		uploadLogInfo(context, LogTypeE.EVENT_INFO, "/statistics/event.json", EventInfo);
	}
	
	/**
	 * The record carries the current time in milliseconds and the count as ACC, and is wrapped
	 * under packet type 3843.
	 */
	private static JSONObject buildEventPacket(Context context, String label, String keyword, int count) {
		JSONObject obj = null;
		obj = new JSONObject();
		try {
			obj.put("IMSI", getImsi(context));
			obj.put("OPOI", DeviceUtils.getContextClassName(context));
			obj.put("LBL", label);
			obj.put("EID", keyword);			
			obj.put("TM", System.currentTimeMillis());//毫秒
			obj.put("ACC", count);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		arr.put(obj);
		EventPacket p = new EventPacket(context, (short) 3843);
		p.setData(arr);
		return p.toJson();
	}

	/**
	 * 程序出错记录
	 * 调用次函数注意使用时机,在模块定义中要对Thread进行注册
	 * 
	 */
	public static void onError(Context context){
		// Replaces any default uncaught-exception handler already set for the process with the
		// CrashHandler singleton.
		CrashHandler handler = CrashHandler.getInstance();
        handler.init(context.getApplicationContext());
	    Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * 记录程序时间长度
	 */
	public static void onEventDuration(Context context,String keyword,long sstTime, long milliseconds) {
		// sstTime and milliseconds become SST and DRT in the record built by buildOperationDetail.
		TaskExecutor.execute(new TimedEventTask(context, keyword, sstTime, milliseconds));
	}
	

	/**
	 * 上传流量统计（pv uv）
	 */
	public static void onFlowAdd(Context context, String url, String label1, String label2) {
		TaskExecutor.execute(new FlowAddTask(context, url, label1, label2));
	}
	
	/**
	 * Coordinates are passed as ints and handed unchanged to LocationPostTask.
	 */
	public static void postLocationData(Context context, int latitude, int longitude) {
		TaskExecutor.execute(new LocationPostTask(context, latitude, longitude));
	}
	

    /**
     * Start times are reset on every call even when the id is kept, so each resume-to-pause span
     * is reported on its own.
     */
    static void startSession(Context context, String op) {
    	if(TextUtils.isEmpty(op)){
    		operator = DeviceUtils.getContextClassName(context);
    	}else{
    		operator = op;
    	}
    	try{
        	// Example: with a timeout of 30000 and a pause at 10000, a resume at 35000 (gap 25000)
        	// keeps the id, while a resume at 45000 (gap 35000) makes a new one.
        	if(sessionId == null || (System.currentTimeMillis() - lastPauseTime) > sessionTimeout){
        		sessionId = buildSessionId(context);
        	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}

    	sessionStartTime = System.currentTimeMillis();
    	
    	durationStartTime = System.currentTimeMillis();
	}
	
    /**
     * Returns -2 when offline or when a JSONException is raised, and -1 when the post fails, RC is
     * not "0", or UPT is missing or not digits. Otherwise it returns the numeric UPT, and only
     * type 1 also parses the update details.
     */
    static int requestUpdate(Context context, String downloadUrl){
    	int ret = -1;
    	BaseRequest updateRequest = new BaseRequest(context, (short) 3846);
		JSONObject obj = updateRequest.toJson();

		if(DeviceUtils.isInternetAvailable(context)) {
			try {
				HttpResult httpResult = HttpPoster.postRequest(Config.serverUrl + "/statistics/update.json", obj.toString());
				if(httpResult.isSuccess()) {
					JSONObject updateObj = new JSONObject(httpResult.getBody());
					// A reply without RC makes getString throw, which gives -2.
					if("0".equals(updateObj.getString("RC"))) {
						if(updateObj.has("UPT")){							
							String type = updateObj.optString("UPT");
							if(!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
								ret = Integer.valueOf(type);
								switch(ret) {
									case 1:
										// 更新数据解析失败时仍返回更新类型
										try {
											JSONObject jsonobj = updateObj.getJSONObject("DATA");
											UpdateInfo updateInfo = new UpdateInfo();
											updateInfo.svn = jsonobj.getString("SVN");
											updateInfo.uul = jsonobj.getString("UUL");
											updateInfo.fsz = jsonobj.optInt("FSZ");
											updateInfo.uptm = jsonobj.optString("UPTM");
											// Any non-zero IFU counts as true.
											updateInfo.ifu = jsonobj.getInt("IFU") != 0;
											updateInfo.upd = jsonobj.getString("UPD");
											updateInfo.failDownloadUrl = downloadUrl;
											getWorkerHandler().postDelayed(new UpdateApplyTask(context, updateInfo), 500);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										break;
										
								}
							}
						}
					}
					
				}
			} catch (JSONException e) {
				ret = -2;
				e.printStackTrace();
			}
		}else{
			ret = -2;
		}
		
		return ret;
    }
    
    /**
     *检查有没有新版本
     */
    public static int checkUpdate(Context context){
    	int ret = -1;
    	UpdateTypeCallable task = new UpdateTypeCallable(context);
    	FutureTask<Integer> ft = new FutureTask<Integer>(task);
    	TaskExecutor.execute(ft);
    	try {    		
			ret = (Integer)ft.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	return ret;
    }
  

    /**
     * 检测apk版本更新
     */
    public static void update(Context context, String downloadUrl){
    	// Runs asynchronously: the update type is not returned to the caller.
    	TaskExecutor.execute(new UpdateRequestTask(context, downloadUrl));
    }
    
    /**
     * Blocks like checkUpdate, and returns null on interruption or failure.
     */
    public static UpdateInfo checkUpdateInfo(Context context) {
    	UpdateInfoCallable infoTask = new UpdateInfoCallable(context);
    	FutureTask<UpdateInfo> ft = new FutureTask<UpdateInfo>(infoTask);
		TaskExecutor.execute(ft);
        try {
			return ft.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
        return null;
    }
    
	 /**
	  * Reads the shared session fields, so it must run after reportSessionEnd has set the end time
	  * and duration. DRT is a string here.
	  */
	 private static JSONObject buildSessionPacket(Context context) {
		 JSONObject obj = new JSONObject();
		 try {
			obj.put("DRT", duration);
			obj.put("IMSI", getImsi(context));
			obj.put("SID", sessionId);
			obj.put("OPOI", operator);
			obj.put("SST", sessionStartTime);
			obj.put("SET", sessionEndTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 JSONArray arr = new JSONArray();
		 arr.put(obj);

		 OperationPacket p = new OperationPacket(context, (short) 3842);
		 p.setData(arr);
		 return  p.toJson();
	 }
	
	 /**
	  * Uses explicit times instead of session state, with an empty SID. SET is start plus
	  * duration, for example tm=1000 and rt=250 give 1250.
	  */
	 private static JSONObject buildOperationDetail(Context context, String op, long tm, long rt) {
		 JSONObject obj = new JSONObject();
		 try {
			obj.put("DRT", rt);
			obj.put("IMSI", getImsi(context));
			obj.put("SID", "");
			obj.put("OPOI", op);
			obj.put("SST", tm);
			obj.put("SET", tm+rt);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 JSONArray arr = new JSONArray();
		 arr.put(obj);
		 
		 OperationPacket p = new OperationPacket(context, (short) 3842);
		 p.setData(arr);
		 return  p.toJson();
	}

	/**
	 * Posts only when the report policy is 0 and the network is up. With any other policy, when
	 * offline, or on a non-success reply, only the first DATA record is stored. A post that throws
	 * stores nothing.
	 */
	public static void uploadLogInfo(final Context context, final LogTypeE type, String urlParam, final JSONObject uploadInfo){
		if(DeviceUtils.getReportPolicy(context) == 0 &&
				DeviceUtils.isInternetAvailable(context)) {
			try {
				HttpResult httpResult = HttpPoster.postRequest(Config.serverUrl + urlParam, uploadInfo.toString());
				if(!httpResult.isSuccess()){
					try {
						saveInfoToFile(type, (JSONObject)((JSONArray)uploadInfo.get("DATA")).get(0), context);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				saveInfoToFile(type, (JSONObject)((JSONArray)uploadInfo.get("DATA")).get(0), context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Uses packet type 2053. If building the JSON fails, flow stays null and is still handed to
	 * uploadLogInfo.
	 */
	static void uploadFlowAdd(Context context, String url, String label1, String label2) {
		JSONObject flow = null;
		
		try {
			JSONObject flowInfo = new JSONObject();
			flowInfo.put("IMSI", getImsi(context));
			flowInfo.put("URL", url);
			flowInfo.put("LABEL1", label1);
			flowInfo.put("LABEL2", label2);
			flowInfo.put("AV", PhoneUtil.getVerName(context));
			flowInfo.put("TM", System.currentTimeMillis());
			JSONArray arr = new JSONArray();
			arr.put(flowInfo);
			FlowPacket p = new FlowPacket(context, (short) 2053);
			p.setData(arr);

			flow = p.toJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		uploadLogInfo(context, LogTypeE.FLOW_ADD_INFO, "/statistics/pv_uv.json", flow);
		
	}
	
	/**
	 * The name is kept as it stands, and the work runs on the executor.
	 */
	public static void onPaySetp(Context context, String pname, String suid, int step, String flowid,String payCID,long tm) {
		TaskExecutor.execute(new PayStepTask(context, pname, suid, step, flowid, payCID, tm));
	}
    
	/**
	 * Makes the same post-or-store choice as uploadLogInfo, but writes to the paystep endpoint
	 * with the PAY_STEP_INFO log type.
	 */
	static void uploadPayStep(Context context, String pname, String suid, int step, String flowid,String payCID,long tm) {
		JSONObject payStep = buildPayStepPacket(context, pname, suid, step, flowid, payCID, tm);
		
		if(DeviceUtils.getReportPolicy(context) == 0 &&
			DeviceUtils.isInternetAvailable(context)) {
			try {
				HttpResult httpResult = HttpPoster.postRequest(Config.serverUrl + "/statistics/paystep.json", payStep.toString());
				if(!httpResult.isSuccess()){
					try {
						saveInfoToFile(LogTypeE.PAY_STEP_INFO, (JSONObject) ((JSONArray)payStep.get("DATA")).get(0), context);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				saveInfoToFile(LogTypeE.PAY_STEP_INFO, (JSONObject) ((JSONArray)payStep.get("DATA")).get(0), context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 在线参数配置
	 */
	public static void updateOnlineConfig(Context context) {
		TaskExecutor.execute(new OnlineConfigTask(context));
	}


	/**
	 * scheduleInit runs on every call, because init_flag always reads "false". The receiver,
	 * service and location setup happen only once.
	 */
	static void initAgent(Context context) {
		String str=getConfigParams(context, "init_flag");
		if(str == null || !str.equals("true"))
			scheduleInit(context);
		
		if(!initialized) {
			periodReceiver = new PeriodReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(getPeriodActionName(context));
			// Registered on the context passed in, not the application context.
			context.registerReceiver(periodReceiver, filter);
			
			// 开启当前应用的service
		       Intent intent = new Intent(context.getApplicationContext(), MivinexService.class);
		       // The service is started before it is bound, so it is not created only by the
		       // binding.
		       context.getApplicationContext().startService(intent);
			
			// 绑定SDK的daemon
			bindMivinexService(context);
			
			//开启位置信息自动获取
			str=getConfigParams(context, "auto_location_open");
			// A missing auto_location_open key counts as enabled, and any value other than "true"
			// turns tracking off.
			if(str == null || str.equals("true")) {
				//定位
				if(MivinexAgent.locationHelper == null) {
					MivinexAgent.locationHelper = NetworkLocationTracker.getInstance(context);
					MivinexAgent.locationHelper.startUpdates(locationListener);				
				}
			}
			
			initialized = true;
		}
	}
	

	
	/**
	 * Uses packet type 3845. The page name comes from the top activity, not from operator.
	 */
	static void uploadErrorInfo(Context context, String error){
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("OPOI", DeviceUtils.getTopActivityName(context));
			obj.put("OSV", getOsVersion(context));
			obj.put("AVC", getAppVersionCode(context));
			obj.put("IMSI", getImsi(context));
			obj.put("EIF", error);
			obj.put("EOT", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		arr.put(obj);
		ErrorPacket p = new ErrorPacket(context, (short) 3845);
		p.setData(arr);
		
		obj = p.toJson();
		uploadLogInfo(context, LogTypeE.ERROR_INFO, "/statistics/error.json", obj);
	}
	
	/**
	 * 记录错误信息
	 */
	public static void uploadError(Context context,String errorInfo){
		TaskExecutor.execute(new ErrorUploadTask(context, errorInfo));
	}

	/**
	 * Sends the stored config version (default "0") so the server can compare it. A successful
	 * reply's DATA is then copied key by key into preferences, with the launcher URLs prefetched
	 * afterwards.
	 */
	static void fetchOnlineConfig(Context context) {
		ConfigPacket cfgRequest = new ConfigPacket(context, (short) 3844);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	DisplayMetrics dm = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(dm);
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("IMSI", getImsi(context));
			obj.put("CVER", Long.valueOf(getSharedPreferences(context).getString("config_ver_no", "0")));
			obj.put("RSL", dm.widthPixels+"x"+dm.heightPixels);
			obj.put("AV", DeviceUtils.getVersionName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray arr = new JSONArray();
		arr.put(obj);
		cfgRequest.setData(arr);
		String cfgRequestStr = cfgRequest.toJson().toString();
		
		if(DeviceUtils.isInternetAvailable(context)) {
			HttpResult httpResult = HttpPoster.postRequest(Config.serverUrl + "/statistics/config.json", cfgRequestStr);
			
			String launcherBgUrl = null;
			String launcherFgUrl = null;
			
			try {
				if(httpResult.isSuccess()){
					JSONObject configObj = new JSONObject(httpResult.getBody());
					// configReady becomes true after any successful HTTP reply, even one without
					// DATA.
					if(configObj != null && configObj.has("DATA")) {	
						JSONObject data = configObj.getJSONObject("DATA");
						if(data != null) {
							String cv = null;
							if(configObj.has("CVER")) {								
								cv = configObj.getString("CVER");
							}
							// The version is stored only when the server sent a number, so an
							// older stored version stays in place otherwise.
							if(!TextUtils.isEmpty(cv) && TextUtils.isDigitsOnly(cv))
								getSharedPreferences(context).edit().putString("config_ver_no", cv).commit();
							
							String key = null;
							String value = null;
							Iterator<String> iter = data.keys();
							while(iter.hasNext()){
								key = iter.next();
								value = data.getString(key); 
								if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
									if(key.equals("uninstall_url_key")) {
										// Replaces escaped slashes ("\/") with plain "/" before
										// the value is saved.
										value=value.replace("\\/", "/");
									}else if(key.equals("session_millis_time")) {
										if(TextUtils.isDigitsOnly(value)){
										// Updates the in-memory timeout at once. The same string
										// is also saved below, so onCreate reads it on the next
										// launch.
										sessionTimeout = Long.valueOf(value);
										if(sessionTimeout <= 0)
											sessionTimeout = Config.sendIntervalMs;
										}
									}else if("launcher_bg_url".equals(key)) {
										launcherBgUrl = value;
										
									}else if("launcher_fg_url".equals(key)) {
										launcherFgUrl = value;
									}
									
									// Every non-empty key and value is saved, including the ones
									// handled specially above.
									getSharedPreferences(context).edit().putString(key, value).commit();
								}
							}
							
							// Runs after the loop, so each URL is the last one seen, or null when
							// the reply did not contain that key.
							LauncherFileCache cache = LauncherFileCache.getInstance();
							if(cache != null) {
								cache.prefetch(launcherFgUrl);
								cache.prefetch(launcherBgUrl);
							}
						}						
					}					
					configReady = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * SERVICE 连接
	 */
	
	static AgentServiceBinder remoteService = null;
	
	/**
	 * The connection object given to bindService by bindMivinexService.
	 */
	private static ServiceConnection serviceConnection = new AgentServiceConnection();
	
	/**
	 * init_flag always yields "false" whatever is stored. An empty key, or a key that is not
	 * stored, gives null.
	 */
	public static String getConfigParams(Context c,String key){
		String ret = null;
		if(!TextUtils.isEmpty(key)) {
			if("init_flag".equals(key)) {
				return "false";
			}
			ret = getSharedPreferences(c).getString(key, null);
		}
		return ret;
	}
	
	/**
	 * Synchronized so only one instance is cached. The file is private and named after the package
	 * of the first context passed in.
	 */
	public synchronized static SharedPreferences getSharedPreferences(Context c) {
		if(prefs == null) {
			prefs = c.getSharedPreferences("mivinex_agent_online_setting_" + getPackageName(c), Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * 保存参数
	 */
	public static boolean setConfigParams(Context c, String key, String value) {
		// Returns false without writing when the key or value is empty. Otherwise it returns the
		// result of the synchronous commit.
		boolean ret = false;
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			ret = getSharedPreferences(c).edit().putString(key, value).commit();
		}
		return ret;
	}
	
	/**
	 * Stored as a string under report_policy, for example 0 becomes "0".
	 */
	public static void setDefaultReportPolicy(Context c, int policy) {
		getSharedPreferences(c).edit().putString("report_policy", String.valueOf(policy)).commit();
	}

	/**
	 * Returns null unless launcher_start_time is stored as digits. A key with no stored value is
	 * looked up as an empty URL.
	 */
	public static String getLauncher(Context c, String key) {
		String ret = null;
		if(c != null && !TextUtils.isEmpty(key)) {
			LauncherFileCache cacher = LauncherFileCache.getInstance();
			SharedPreferences p = getSharedPreferences(c);
			if(cacher != null && p != null) {
				String timeTemp = p.getString("launcher_start_time", "");
				if(!TextUtils.isEmpty(timeTemp) && TextUtils.isDigitsOnly(timeTemp)) {
					long startTime = Long.valueOf(timeTemp);
					String url = p.getString(key, "");
					ret = cacher.getCachedFilePath(url, startTime);
				}
			}
		}
		return ret;
	}
	
	public static String getLauncherFg(Context c) {
		return getLauncher(c, "launcher_fg_url");
	}
	
	public static String getLauncherBg(Context c) {
		return getLauncher(c, "launcher_bg_url");
	}
	
	/**
	 * Example: a duration start of 5000 and end of 12500 gives "7500". If startSession never ran,
	 * the start is 0 and the duration equals the current epoch time.
	 */
	static void reportSessionEnd(Context context){
    	sessionEndTime = System.currentTimeMillis();
    	
		durationEndTime = System.currentTimeMillis();
		
		duration = ""+(durationEndTime - durationStartTime);
		
    	JSONObject sessionInfo = buildSessionPacket(context);
    	uploadLogInfo(context, LogTypeE.OPR_DETAIL_INFO, "/statistics/oprdetail.json", sessionInfo);
	}
	/**
	 * Reports an explicitly timed event to the same endpoint and log type as session ends.
	 */
	static void recordEventDuration(Context context,String keyword,long sstTime,long milliseconds) {
		JSONObject eventInfo = buildOperationDetail(context, keyword, sstTime, milliseconds);
    	uploadLogInfo(context, LogTypeE.OPR_DETAIL_INFO, "/statistics/oprdetail.json", eventInfo);
    	
	}
    
	/**
	 * The pause time is recorded at once, and the session report runs later on the executor.
	 */
	public static void onPause(Context context){
		lastPauseTime = System.currentTimeMillis();
    	TaskExecutor.execute(new SessionEndTask(context));
	}
	
	/**
	 * A daemon thread does not keep the JVM alive while the destroy work runs.
	 */
	public static void onDestroy(Context context){
		if(context != null) {
			Thread thread = new AgentDestroyThread(context.getApplicationContext());
			thread.setDaemon(true);
			thread.start();
		}
	}
	
}
