/*
 * Static facade whose methods forward to DeviceUtils under other names; getTime alone reads the
 * system clock itself.
 */
package com.mivinex.plugin.statistics.common;

import android.content.Context;

import com.mivinex.plugin.statistics.objects.LocationInfo;

public class PhoneUtil {
	/**
	 * 获取设备ID
	 */
	public static String getDeviceID(Context app_context){
		// Uses getDeviceIdSafe, while getImei below calls getDeviceId.
		return DeviceUtils.getDeviceIdSafe(app_context);
	}

	/**
	 * 获取appKey
	 */
	public static String getAppKey(Context app_context){
		return DeviceUtils.getAppKey(app_context);
	}

	/**
	 * 获取原始渠道Id
	 */
	public static String getOriginalChannelId(Context app_context){
		// Reads the manifest value, while getChannelId below goes through a separate DeviceUtils
		// method.
		return DeviceUtils.getChannelIdFromManifest(app_context);
	}

	/**
	 * 获取渠道Id
	 */
	public static String getChannelId(Context app_context){
		return DeviceUtils.getChannelId(app_context);
	}

	/**
	 * 检查某权限是否存在
	 * @param app_context 应用的Context
	 * @param perName 权限名称
	 */
	public static boolean checkPermissions(Context app_context,String perName){
		return DeviceUtils.hasPermission(app_context, perName);
	}

	/**
	 * 检查Phone State权限
	 */
	public static boolean checkPhoneState(Context app_context){
		return DeviceUtils.hasPhoneStatePermission(app_context);
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress(Context context){
		return DeviceUtils.getMacAddress(context);
	}

	/**
	 * 获取设备IMEI号
	 */
	public static String getImei(Context context){
		return DeviceUtils.getDeviceId(context);
	}

	/**
	 * 判断网络是否连通
	 * @param context Context
	 */
	public static boolean isNetworkActive(Context context){
		// isNetworkActive calls DeviceUtils.isNetworkAvailable, while isNetworkAvailable here
		// calls isInternetAvailable, so the matching names do not mean the same check.
		return DeviceUtils.isNetworkAvailable(context);
	}

	/**
	 * 获取经纬度信息
	 * @param app_context 应用Context
	 * @return LocationInfo类
	 */
	public static LocationInfo getLatitudeAndLongitude(Context app_context){
		// This overload uses getCurrentLocation, while the one below calls getLocation with the
		// async flag.
		return DeviceUtils.getCurrentLocation(app_context);
	}

	/**
	 * 获取经纬度
	 * @param app_context 应用Context
	 * @param async 是否异步获取
	 */
	public static LocationInfo getLatitudeAndLongitude(Context app_context, boolean async){
		return DeviceUtils.getLocation(app_context, async);
	}

	/**
	 * 判断当前网络是否是Wi-Fi
	 */
	public static boolean isWiFiActive(Context app_context){
		return DeviceUtils.isWifiConnected(app_context);
	}

	/**
	 * 判断是否网络可用
	 * @param context Context
	 */
	public static boolean isNetworkAvailable(Context context){
		return DeviceUtils.isInternetAvailable(context);
	}

	/**
	 * 获取操作系统版本号
	 */
	public static String getOsVersion(Context app_context){
		return DeviceUtils.getOsVersion(app_context);
	}

	/**
	 * 获取设备唯一号
	 * @param app_context 应用程序的Context
	 */
	public static String getUDeviceId(Context app_context){
		// CrashHandler puts this same value into its error record.
		return DeviceUtils.getDeviceUniqueId(app_context);
	}

	/**
	 * 获取用户手机的IMSI
	 * @param app_context 应用的Context
	 */
	public static String getImsi(Context app_context){
		// Reads getSubscriberId, a different call from the getDeviceUniqueId used by getUDeviceId.
		return DeviceUtils.getSubscriberId(app_context);
	}

	/**
	 * 获取当前版本的版本编号
	 * @param context 应用的Context
	 */
	public static int getVerCode(Context context){
		// Returns the version code as an int, unlike getVerName, which returns a string.
		return DeviceUtils.getVersionCode(context);
	}

	/**
	 * 获取设备的当前时间，数值是距离1970-01-01 00:00:00的毫秒数
	 */
	public static String getTime(){
		// Returns the millisecond count as a decimal string; for example, 1500 ms after the epoch
		// gives "1500".
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 获取当前版本的版本号
	 * @param context 应用的Context
	 */
	public static String getVerName(Context context){
		return DeviceUtils.getVersionName(context);
	}

	/**
	 * 获取当前界面的Activity类名
	 * @param context 应用的Context
	 */
	public static String getActivityName(Context context){
		// Uses getContextClassName on the given context, while getActivityNamebyContext and
		// getPackageName below use the DeviceUtils top-activity lookups.
		return DeviceUtils.getContextClassName(context);
	}

	/**
	 * 活动Activity名称
	 */
	public static String getActivityNamebyContext(Context context){
		return DeviceUtils.getTopActivityName(context);
	}

	/**
	 * 活动Activity Package名称
	 */
	public static String getPackageName(Context context){
		return DeviceUtils.getTopPackageName(context);
	}

	/**
	 * 获取服务的运行时状态
	 */
	public static boolean checkServiceRunning(Context context, String serviceClassName){
		// serviceClassName is passed unchanged to isServiceRunning.
		return DeviceUtils.isServiceRunning(context, serviceClassName);
	}

	/**
	 * 获取上报策略
	 * @param app_context 应用的Context
	 */
	public static int getReportPolicyMode(Context app_context){
		// The policy code comes straight from getReportPolicy and is not interpreted here.
		return DeviceUtils.getReportPolicy(app_context);
	}
}
