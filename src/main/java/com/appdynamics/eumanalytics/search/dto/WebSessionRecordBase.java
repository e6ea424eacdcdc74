/*
 * Common base for web and synthetic session records: a metrics map, start and end times, browser
 * and version, device and OS, city, region, country and IP. All fields are read-only here.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.Map;

public class WebSessionRecordBase extends Record {

    private static final long serialVersionUID = 1L;

    /**
     * Values are typed only as Object, so readers must cast them according to the metric key.
     */
    private Map<String, Object> metrics;
    /**
     * Boxed Long, so a missing start time can be held as null, unlike the primitive long
     * timestamps used elsewhere.
     */
    private Long startTimeMS;
    private Long endTimeMS;
    private String browser;
    private String browserVersion;
    private String device;
    private String deviceOs;
    private String geoCity;
    private String geoRegion;
    private String geoCountry;
    private String ip;

    public Map<String, Object> getMetrics() {
        return metrics;
    }

    public Long getStartTimeMS() {
        return startTimeMS;
    }

    public Long getEndTimeMS() {
        return endTimeMS;
    }

    public String getBrowser() {
        return browser;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public String getGeoCity() {
        return geoCity;
    }

    public String getGeoRegion() {
        return geoRegion;
    }

    public String getGeoCountry() {
        return geoCountry;
    }

    public String getIp() {
        return ip;
    }
}
