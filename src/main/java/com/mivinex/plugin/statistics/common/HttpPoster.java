/*
 * Sends a string as a gzip-compressed POST body to a URL and wraps the outcome in an HttpResult.
 * Status 200 gives success with the body URL-decoded. Any other status gives failure with empty
 * content. An exception gives failure with a JSON object whose "err" field holds the exception
 * text. Each call builds its own client and shuts down its connection manager afterwards, so no
 * connection is reused between calls.
 */
package com.mivinex.plugin.statistics.common;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivinex.plugin.statistics.objects.HttpResult;

public class HttpPoster {
    public static String charset = "UTF-8";

    public static HttpResult postRequest(String url, String data) {
        HttpResult result = new HttpResult();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postMethod = new HttpPost(url);
        try {

            // the gzip bytes are held as ISO-8859-1 characters: encoded so, they go out unchanged
            postMethod.setEntity(new StringEntity(GzipUtil
                    .compressGzip(data), "ISO-8859-1"));

            HttpResponse response = httpClient.execute(postMethod);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK: {
                    String content = EntityUtils.toString(response
                            .getEntity());
                    // The single-argument URLDecoder.decode uses the platform default encoding,
                    // turning %XX escapes and '+' back into characters.
                    content = URLDecoder.decode(content);
                    result.setSuccess(true);
                    result.setContent(content);
                    break;
                }

                default: {
                    result.setSuccess(false);
                    result.setContent("");
                }
            }
        } catch (Exception e) {
            // The error text is wrapped as JSON so callers can parse content the same way as a
            // reply. If building the JSON fails, the result keeps its defaults.
            JSONObject errorObj = new JSONObject();
            try {
                errorObj.put("err", e.toString());
                String error = errorObj.toString();
                result.setSuccess(false);
                result.setContent(error);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs on every path, including success, and releases the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
