/*
 * Builds the identifiers and the device description used by the feedback code. These are reply
 * ids, conversation ids, and a JSON object of device, app, locale and network details gathered
 * from DeviceConfig and Build.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

public class FeedbackUtils {
    private static final String TAG = FeedbackUtils.class.getName();

    public static String createReplyId() {
        // The suffix is (int)(1000 + r*9000) with r in [0,1), so it is always four digits from
        // 1000 to 9999. For r = 0.5 it is 5500, which gives RP, then the millisecond time, then
        // 5500.
        return "RP" + String.valueOf(System.currentTimeMillis()) + String.valueOf((int) (1000.0 + Math.random() * 9000.0));
    }

    public static String createUserId(Context context) {
        String datetime = String.valueOf(System.currentTimeMillis());
        String appkey = DeviceConfig.getAppkey(context);
        String deviceIdMd5 = DeviceConfig.getDeviceIdMd5(context);
        // The format is FB[appkey_deviceIdMd5], then the millisecond time, then the same
        // four-digit random suffix. Conversation uses this as a new conversation id.
        return "FB[" + appkey + "_" + deviceIdMd5 + "]" + datetime + String.valueOf((int) (1000.0 + Math.random() * 9000.0));
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        // Any exception stops collection early, and the object is returned holding only the keys
        // put before the failure.
        try {
            String deviceId = DeviceConfig.getDeviceId(context);
            json.put("device_id", deviceId);
            String deviceIdMd5 = DeviceConfig.getDeviceIdMd5(context);
            json.put("idmd5", deviceIdMd5);
            String deviceModel = Build.MODEL;
            json.put("device_model", deviceModel);
            String appkey = DeviceConfig.getAppkey(context);
            json.put("appkey", appkey);

            String channel = DeviceConfig.getChannel(context);
            json.put("channel", channel);
            String versionName = DeviceConfig.getAppVersionName(context);
            json.put("app_version", versionName);
            String versionCode = DeviceConfig.getAppVersionCode(context);
            json.put("version_code", versionCode);

            json.put("sdk_type", "Android");
            String sdkVersion = "4.3.1.20130620";
            json.put("sdk_version", sdkVersion);

            json.put("os", "Android");
            String osVersion = Build.VERSION.RELEASE;
            json.put("os_version", osVersion);

            // getLocaleInfo is called once for each field: index 0 feeds country and index 1 feeds
            // language.
            String cc = DeviceConfig.getLocaleInfo(context)[0];
            json.put("country", cc);
            String lc = DeviceConfig.getLocaleInfo(context)[1];
            json.put("language", lc);
            String timezone = DeviceConfig.getTimeZone(context);
            json.put("timezone", timezone);
            String resolution = DeviceConfig.getResolution(context);
            json.put("resolution", resolution);

            // Likewise for getNetworkAccessMode: index 0 is the access mode and index 1 is its
            // subtype.
            String access = DeviceConfig.getNetworkAccessMode(context)[0];
            json.put("access", access);
            String accessSubType = DeviceConfig.getNetworkAccessMode(context)[1];
            json.put("access_subtype", accessSubType);

            String carrier = DeviceConfig.getNetworkOperatorName(context);
            json.put("carrier", carrier);

            String cpuInfo = DeviceConfig.getCpu();
            json.put("cpu", cpuInfo);

            String packageName = DeviceConfig.getPackageName(context);
            json.put("package", packageName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
