/*
 * Static network helpers: classify the active connection, fetch a URL's body as text, pull one
 * tag's text out of an XML string, show a toast, and look up an installed app's label. Failures
 * come back as empty strings or null rather than exceptions. Callers treat an empty network type
 * as having no connection.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NetUtil {

    public static final String TAG = NetUtil.class.getName();

    /**
     * Returns GPRS for any mobile connection and WIFI for Wi-Fi. It returns an empty string when
     * nothing is active or the type is anything else, such as Ethernet.
     */
    public static String getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return "";
        else {
            int type = info.getType();
            return type == ConnectivityManager.TYPE_MOBILE ? "GPRS" : type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "";
        }
    }

    /**
     * Blocks, with 5-second connect and read timeouts. Returns the body decoded with the platform
     * default charset, or an empty string for a non-200 response or any error.
     */
    public static String fetchUrlContent(String url) {
        String resultData = "";
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream bytestreams = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int temp;
                while (true) {
                    try {
                        temp = inputStream.read(buffer);
                        if (temp == -1) {
                            break;
                        } else {
                            bytestreams.write(buffer, 0, temp);
                        }

                    } catch (IOException e) {
                        AppLog.debug(TAG, e.getMessage());
                        // a failed read gives an empty result
                        bytestreams.close();
                        return resultData;
                    }
                }
                byte[] data = bytestreams.toByteArray();
                resultData = new String(data);
                bytestreams.close();
            }

        } catch (Exception ex) {
            AppLog.debug(TAG, "getHttpContext:" + ex.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultData;
    }

    /**
     * Returns the text between the first <tag> and the next </tag> after it, or an empty string.
     * For example, tag "v" in "<a><v>12</v></a>" gives sIndex 3 and eIndex 8, so the substring
     * starts at 3+1+2=6 and yields "12". An opening tag with attributes is not matched.
     */
    public static String extractTagValue(String xmlString, String xmlTag) {
        String resultData = "";
        if (xmlString != null && !xmlString.equals("")) {
            int len = xmlTag.length();
            int sIndex, eIndex;
            sIndex = xmlString.indexOf("<" + xmlTag + ">");
            // When the opening tag is missing, sIndex is -1, which indexOf treats as 0, and the
            // check below still rejects the result.
            eIndex = xmlString.indexOf("</" + xmlTag + ">", sIndex);
            if (sIndex != -1 && eIndex != -1) {
                resultData = xmlString.substring(sIndex + len + 2, eIndex);
            }
        }
        return resultData;
    }

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans every installed package for an exact name match and returns its label, or null when no
     * such package is installed.
     */
    public static String getAppLabel(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        for (PackageInfo packageInfo : packageInfos) {
            String pn = packageInfo.packageName;
            if (pn.equals(pkg)) {
                return packageInfo.applicationInfo.loadLabel(pm).toString();
            }
        }
        return null;
    }
}
