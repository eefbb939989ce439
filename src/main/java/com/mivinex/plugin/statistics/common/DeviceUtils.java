/*
 * Static helpers that read device and app state from Android system services, the package manager
 * and the manifest: location, network state, permissions, phone identifiers and version data, plus
 * a signed timestamp and a random code. Most methods check a permission first and return null, an
 * empty string or false when it is missing. getDeviceUniqueId tries getSubscriberId, then
 * getDeviceId, then getMacAddress, and keeps the first value that isInvalidValue does not reject.
 * getChannelId caches the manifest channel in shared preferences, and the preference file name is
 * built from getTopPackageName.
 */
package com.mivinex.plugin.statistics.common;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivinex.plugin.statistics.MivinexAgent;
import com.mivinex.plugin.statistics.objects.LocationInfo;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class DeviceUtils {

    /**
     * Reads only the last known fix of each provider and never requests a new one. When isGetAddr
     * is false, both fields are empty strings. Otherwise the last provider in the list that has a
     * fix wins. Example: with providers [gps, network, passive], gps has no fix so the fields
     * become "", network has one and sets them, and passive's null leaves them as they are.
     */
    public static LocationInfo getLocation(Context context, boolean isGetAddr) {
        LocationInfo locInfo = new LocationInfo();
        if (isGetAddr) {
            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getAllProviders();
            for (String provider : providers) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    locInfo.latitude = (location.getLatitude()) + "";
                    locInfo.longitude = (location.getLongitude()) + "";
                } else if (locInfo.latitude == null) {
                    locInfo.latitude = "";
                    locInfo.longitude = "";
                }
            }
        } else {
            locInfo.latitude = "";
            locInfo.longitude = "";
        }
        return locInfo;
    }

    /**
     * Milliseconds since the epoch, as a decimal string.
     */
    public static String getCurrentTime() {
        return System.currentTimeMillis() + "";
    }

    /**
     * Appends a fixed key to the decimal time and hashes the result with Md5Util. The result is 32
     * lowercase hex characters, or "" if MD5 is unavailable.
     */
    public static String signTimestamp(long time) {
        String md5key1 = "123456";
        String signstr = time + md5key1;
        String sign = Md5Util.md5Hex(signstr);
        return sign;
    }

    /**
     * Returns false without ACCESS_NETWORK_STATE. Otherwise returns true as soon as any network
     * entry whose type name is exactly "WIFI" reports that it is connected.
     */
    public static boolean isWifiConnected(Context context) {
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        ConnectivityManager conn = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        NetworkInfo[] info = conn.getAllNetworkInfo();
        if (info == null) {
            return false;
        }
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null gives false. Length 0 or 1 gives true. Otherwise the result is true only if every
     * character equals its neighbour: "aaa" is true and "aab" is false at the first mismatch.
     */
    public static final boolean isRepeatedChars(String value) {
        if (value == null)
            return false;
        if (value.length() < 2)
            return true;

        for (int i = 0; i < (value.length() - 1); i++) {
            if (value.charAt(i) != value.charAt(i + 1))
                return false;
        }
        return true;
    }

    /**
     * Appends one digit from 0 to 9 per pass until there are four, so leading zeros are kept, for
     * example "0427".
     */
    public static String generateRandomCode() {
        StringBuffer code = new StringBuffer();
        Random random = new SecureRandom();
        while (code.length() < 4) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /**
     * A null context counts as available. Otherwise only an active network that reports it is
     * connected gives true.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by substring of each running service's class name, so "Sync" matches
     * "com.x.SyncService". An empty or null name gives false without querying.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;

        if (!TextUtils.isEmpty(serviceName)) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(Integer.MAX_VALUE);

            for (Iterator<RunningServiceInfo> iterator = serviceList.iterator(); iterator.hasNext(); ) {
                RunningServiceInfo runningServiceInfo = iterator.next();
                if (runningServiceInfo.service.getClassName().contains(
                        serviceName)) {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }

    /**
     * 检测IMSI是否有效
     */
    public static boolean isInvalidValue(String imsi) {
        // Treats empty text or text made of a single repeated character, such as "1111", as
        // invalid. One-character values count as repeated, so they are invalid too.
        if (TextUtils.isEmpty(imsi) || isRepeatedChars(imsi))
            return true;

        return false;
    }

    //========公共逻辑======//

    /**
     * Check for network connectivity. A permission is required in the
     * AndroidManifest: Manifest.permission.INTERNET
     *
     * @param context
     * @return true if there is network connectivity, false otherwise
     */
    public static boolean isInternetAvailable(Context context) {

        // Only the INTERNET permission is checked, and isAvailable is used instead of isConnected,
        // so a network that is available but not yet connected still gives true.
        if (!hasPermission(context, Manifest.permission.INTERNET)) {
            return false;
        }

        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conn.getActiveNetworkInfo();

        return (info != null && info.isAvailable());
    }

    //=========系统级操作逻辑==========//

    /**
     * Returns the cached channel id, reading it from the manifest and caching it on first use.
     */
    public static String getChannelId(Context context) {

        String channelId = null;

        if (context == null)
            return channelId;

        // Without GET_TASKS, getTopPackageName returns null and string concatenation turns it into
        // the suffix "null". The preference file therefore changes with which app is on top.
        SharedPreferences preferences = context.getSharedPreferences(
                "mivinex_agent_online_setting_" + getTopPackageName(context), Context.MODE_PRIVATE);
        channelId = preferences.getString("channel_id_key", null);
        // A missing or empty cached value triggers the manifest read. commit writes synchronously,
        // so the next call finds the value.
        if (TextUtils.isEmpty(channelId)) {
            channelId = getChannelIdFromManifest(context);
            preferences.edit().putString("channel_id_key", channelId).commit();
        }

        return channelId;
    }

    /**
     * Android parses numeric manifest meta-data into a number, and String.valueOf turns it into
     * text either way. A missing value, missing meta-data or any exception falls back to the fixed
     * default.
     */
    public static String getChannelIdFromManifest(Context context) {

        String channelId = null;

        if (context == null)
            return channelId;

        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object object = appInfo.metaData
                        .get("MIVINEX_CHANNEL_ID");
                if (object != null)
                    channelId = String.valueOf(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(channelId))
            channelId = "2000";

        return channelId;
    }

    /**
     * Bundle.getString gives null when the key is absent or its value is not a String, so a purely
     * numeric app key yields null. There is no default.
     */
    public static String getAppKey(Context context) {

        String appKey = null;

        if (context == null)
            return appKey;

        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object object = appInfo.metaData
                        .getString("MIVINEX_APPKEY_ID");
                if (object != null)
                    appKey = object.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appKey;
    }

    /**
     * Needs GET_TASKS. Returns the short class name of the top activity in the most recent task,
     * or null without the permission.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (hasPermission(context, Manifest.permission.GET_TASKS)) {
            return am.getRunningTasks(1).get(0).topActivity
                    .getShortClassName();
        } else {
            return null;
        }
    }

    public static String getContextClassName(Context context) {
        if (context == null) {
            return null;
        }
        // getCanonicalName is null for anonymous and local classes, so those also give null.
        return context.getClass().getCanonicalName();
    }

    public static String getTopPackageName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (hasPermission(context, android.Manifest.permission.GET_TASKS)) {
            return am.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        return null;
    }

    /**
     * Gated on READ_PHONE_STATE even though it only reads a Build constant, so it returns null
     * without that permission.
     */
    public static String getOsVersion(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return null;
        }
        return (android.os.Build.VERSION.RELEASE);
    }

    /**
     * Returns "" without READ_PHONE_STATE. Otherwise returns whatever TelephonyManager reports as
     * the device id, which may itself be null.
     */
    public static String getDeviceIdSafe(Context context) {
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }

        String value = "";

        if (hasPhoneStatePermission(context)) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            value = tm.getDeviceId();
        }

        return value;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return context.getPackageManager().checkPermission(
                Manifest.permission.READ_PHONE_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Parses the stored report policy, defaulting to "1". A stored value that is not an integer
     * throws NumberFormatException to the caller.
     */
    public static int getReportPolicy(Context context) {
        int reportPolicy = Integer.valueOf(MivinexAgent
                .getSharedPreferences(context).getString(PREFERENCE_KEY_REPORT_POLICY, "1"));
        return reportPolicy;
    }

    private static final String PREFERENCE_KEY_REPORT_POLICY = "report_policy";

    /**
     * 获得当前的位置（各定位提供者最后已知的位置）
     */
    public static LocationInfo getCurrentLocation(Context context) {
        return getLocation(context, true);
    }

    /**
     * @param context
     * @return 获取版本号
     */
    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Gives "" when versionName is null or empty, or when any exception occurs before it is read.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns null without READ_PHONE_STATE.
     */
    public static String getDeviceId(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return null;
        }
        TelephonyManager telManager;
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getDeviceId();
    }

    /**
     * Returns null without READ_PHONE_STATE. Otherwise returns the subscriber id (IMSI).
     */
    public static String getSubscriberId(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return null;
        }
        TelephonyManager telManager;
        telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getSubscriberId();
    }

    /**
     * MAC address of the current Wi-Fi connection as reported by WifiManager, with no permission
     * check.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager;
        WifiInfo wifiInfo;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Tries the IMSI, then the IMEI, then the MAC address, and returns the first that is non-empty
     * and not one repeated character. Example: an IMSI of "1111" is rejected, so a valid IMEI is
     * returned. Returns null if all three fail.
     */
    public static String getDeviceUniqueId(Context context) {
        String uniqueId = null;

        // 立即获取IMSI
        uniqueId = getSubscriberId(context);
        if (!TextUtils.isEmpty(uniqueId) && !isInvalidValue(uniqueId)) {
            return uniqueId;
        }

        // 立即获取IMEI
        uniqueId = getDeviceId(context);
        if (!TextUtils.isEmpty(uniqueId) && !isInvalidValue(uniqueId)) {
            return uniqueId;
        }

        // 立即获取设备MAC
        uniqueId = getMacAddress(context);
        if (!TextUtils.isEmpty(uniqueId) && !isInvalidValue(uniqueId)) {
            return uniqueId;
        }
        return null;
    }

}
