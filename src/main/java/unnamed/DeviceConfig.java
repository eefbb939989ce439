/*
 * Collects device and app facts for feedback, mostly as strings. Most values come from DeviceUtils
 * and Md5Util, and the rest from Android system services, Build, Locale and TimeZone. All methods
 * are static and keep no state, so each call reads the values afresh.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.mivinex.plugin.statistics.common.DeviceUtils;
import com.mivinex.plugin.statistics.common.Md5Util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The device and app facts that feedback carries.
 */
public class DeviceConfig {

    public static String getAppkey(Context context) {
        return DeviceUtils.getAppKey(context);
    }

    public static String getDeviceId(Context context) {
        String deviceId = DeviceUtils.getDeviceUniqueId(context);
        // A null id is turned into an empty string so callers, getDeviceIdMd5 among them, never
        // receive null.
        return deviceId == null ? "" : deviceId;
    }

    public static String getDeviceIdMd5(Context context) {
        return Md5Util.md5Hex(getDeviceId(context));
    }

    public static String getChannel(Context context) {
        return DeviceUtils.getChannelIdFromManifest(context);
    }

    public static String getAppVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    public static String getAppVersionCode(Context context) {
        // The numeric version code becomes text, e.g. 12 turns into "12".
        return String.valueOf(DeviceUtils.getVersionCode(context));
    }

    /**
     * [country, language]
     */
    public static String[] getLocaleInfo(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Example: a US English locale gives ["US", "en"]; the country part is empty when the
        // locale has none.
        return new String[]{locale.getCountry(), locale.getLanguage()};
    }

    /**
     * The offset from UTC in hours.
     */
    public static String getTimeZone(Context context) {
        // getRawOffset ignores daylight saving, and integer division truncates toward zero. For
        // example, +5:30 (19800000 ms) gives "5", and -3:30 gives "-3".
        return String.valueOf(TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels joined by an asterisk, e.g. "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * [access, subtype]: "Wi-Fi" or "2G/3G" with the mobile subtype, "Unknown" without a network.
     */
    public static String[] getNetworkAccessMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new String[]{"Unknown", "Unknown"};
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new String[]{"Wi-Fi", ""};
        }
        // Every connected type other than Wi-Fi lands here, e.g. ["2G/3G", "LTE"] for a mobile
        // subtype named LTE.
        return new String[]{"2G/3G", info.getSubtypeName()};
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The registered network operator's name exactly as TelephonyManager reports it.
        return tm.getNetworkOperatorName();
    }

    public static String getCpu() {
        // Build.CPU_ABI is the primary ABI string, such as "armeabi-v7a".
        return Build.CPU_ABI;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
