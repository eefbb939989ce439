/*
 * Posts a BaseRequest of packet type 3846 to the update endpoint and parses the answer into an
 * UpdateInfo. It returns null when no internet is available, when the post does not succeed, when
 * RC is not "0", or when DATA is absent. Malformed answers end in a thrown JSONException instead.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.common.DeviceUtils;
import com.mivinex.plugin.statistics.common.HttpPoster;
import com.mivinex.plugin.statistics.objects.BaseRequest;
import com.mivinex.plugin.statistics.objects.HttpResult;
import com.mivinex.plugin.statistics.objects.UpdateInfo;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Asks the server for the release it holds and answers it, or null, showing nothing.
 */
class UpdateInfoCallable implements Callable<UpdateInfo> {
    private final Context context;

    UpdateInfoCallable(Context context) {
        this.context = context;
    }

    public UpdateInfo call() throws Exception {
        if (!DeviceUtils.isInternetAvailable(context)) return null;
        String request = new BaseRequest(context, (short) 3846).toJson().toString();
        HttpResult httpResult = HttpPoster.postRequest(Config.serverUrl + "/statistics/update.json", request);
        if (!httpResult.isSuccess()) return null;
        // A body that is not a JSON object makes this constructor throw JSONException, which
        // leaves call to reach the caller.
        JSONObject updateObj = new JSONObject(httpResult.getBody());
        JSONObject data = updateObj.optJSONObject("DATA");
        // optString also turns a numeric RC of 0 into "0", so both {"RC":"0"} and {"RC":0} pass,
        // while RC 1 or a missing DATA gives null.
        if (!"0".equals(updateObj.optString("RC")) || data == null) return null;
        UpdateInfo updateInfo = new UpdateInfo();
        // SVN, UUL, IFU and UPD are required: a missing one makes getString or getInt throw
        // JSONException. FSZ and UPTM fall back to 0 and an empty string. Any non-zero IFU marks
        // the update as forced.
        updateInfo.svn = data.getString("SVN");
        updateInfo.uul = data.getString("UUL");
        updateInfo.fsz = data.optInt("FSZ");
        updateInfo.uptm = data.optString("UPTM");
        updateInfo.ifu = data.getInt("IFU") != 0;
        updateInfo.upd = data.getString("UPD");
        return updateInfo;
    }
}
