/*
 * Builds one JSON record holding the IMSI, the given latitude and longitude, and the current time.
 * The record is wrapped in a one-element array and set as DATA of a BaseRequest with packet type
 * 3847. That envelope is posted to the server's location endpoint. The post runs on whichever
 * thread calls run, and its HttpResult is not examined.
 */
package com.mivinex.plugin.statistics;

import android.content.Context;

import com.mivinex.plugin.statistics.common.Config;
import com.mivinex.plugin.statistics.common.HttpPoster;
import com.mivinex.plugin.statistics.objects.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one location record; latitude and longitude are in millionths of a degree.
 */
class LocationPostTask implements Runnable {
    private final Context context;
    private final int latitude;
    private final int longitude;

    LocationPostTask(Context context, int latitude, int longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void run() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("IMSI", MivinexAgent.getImsi(context));
            obj.put("LAT", latitude);
            obj.put("LNG", longitude);
            obj.put("TM", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray arr = new JSONArray();
        arr.put(obj);
        BaseRequest p = new BaseRequest(context, (short) 3847);
        p.setData(arr);
        HttpPoster.postRequest(Config.serverUrl + "/statistics/location.json", p.toJson().toString());
    }
}
