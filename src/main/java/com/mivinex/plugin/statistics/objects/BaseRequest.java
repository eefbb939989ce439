package com.mivinex.plugin.statistics.objects;

import android.content.Context;

import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.common.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every post: the packet type, the app key and channel, the SDK version, the time
 * with its signature, and the records in DATA.
 */
public class BaseRequest {
    private final Context context;
    private final short type;
    /**
     * Empty by default, so DATA is sent as [] when setData is never called.
     */
    private JSONArray data = new JSONArray();

    public BaseRequest(Context context, short type) {
        this.context = context;
        this.type = type;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // One time value feeds both TM and SIGN, so they always match.
        long time = System.currentTimeMillis();
        try {
            obj.put("PT", type);
            obj.put("APPKEY", DeviceUtils.getAppKey(context));
            obj.put("CID", DeviceUtils.getChannelId(context));
            obj.put("SDKV", Config.sdkVersion);
            obj.put("TM", time);
            obj.put("SIGN", DeviceUtils.signTimestamp(time));
            obj.put("DATA", data);
        } catch (JSONException e) {
            // On a JSON error the fields put so far are still returned.
            e.printStackTrace();
        }
        return obj;
    }
}
