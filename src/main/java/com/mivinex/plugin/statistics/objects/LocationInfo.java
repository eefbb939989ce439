/*
 * Two public string fields, latitude and longitude, with no behaviour.
 */
package com.mivinex.plugin.statistics.objects;

public class LocationInfo {
    public String latitude;
    public String longitude;
}
