/*
 * One network request from a mobile app: timing, name, HTTP status, experience, linked business
 * transactions, app, device, geo and network details, and user data. All fields are private with
 * getters and no setters. httpStatusCode is the only primitive and reads 0 when unset; the other
 * numbers are boxed and read null.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class NetworkRequestRecord extends Record {

    private static final long serialVersionUID = 1L;

    /**
     * A field of the same name appears in BrowserRecordBase and BrowserRecord.
     */
    private String clientGuid;
    private String networkRequestExperience;
    private Long clientTime;
    /**
     * A boxed Long, so reading it as a long without a null check throws NullPointerException when
     * it is unset.
     */
    private Long networkRequestTime;
    private String networkRequestName;
    /**
     * Primitive int, so a record with no status reads 0 rather than null.
     */
    private int httpStatusCode;
    private String eventId;
    /**
     * The same EUMBTDataRecord type that BrowserRecord uses; each entry carries a btId and a
     * realOrEstimatedDuration.
     */
    private List<EUMBTDataRecord> bts;
    private String mobileAppName;
    private String mobileAppVersion;
    /**
     * A boxed Long here, while BrowserRecord keeps timestamp as a primitive long.
     */
    private Long timestamp;
    private String platform;
    private String osVersion;
    private String geoCountry;
    private String geoRegion;
    private String deviceName;
    private String deviceModel;
    private String carrier;
    private String connectionType;
    /**
     * Typed UserData lists split by name suffix, unlike the raw lists of CrashReportRecord.
     */
    private List<UserData> userData;
    private List<UserData> userDataLong;
    private List<UserData> userDataBoolean;
    private List<UserData> userDataDouble;
    private List<UserData> userDataDate;

    public String getClientGuid() {
        return clientGuid;
    }

    public String getNetworkRequestExperience() {
        return networkRequestExperience;
    }

    public Long getClientTime() {
        return clientTime;
    }

    public Long getNetworkRequestTime() {
        return networkRequestTime;
    }

    public String getNetworkRequestName() {
        return networkRequestName;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Returns the list itself, so changes a caller makes to it change this record.
     */
    public List<EUMBTDataRecord> getBts() {
        return bts;
    }

    public String getMobileAppName() {
        return mobileAppName;
    }

    public String getMobileAppVersion() {
        return mobileAppVersion;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getGeoCountry() {
        return geoCountry;
    }

    public String getGeoRegion() {
        return geoRegion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public List<UserData> getUserData() {
        return userData;
    }

    public List<UserData> getUserDataLong() {
        return userDataLong;
    }

    public List<UserData> getUserDataBoolean() {
        return userDataBoolean;
    }

    public List<UserData> getUserDataDouble() {
        return userDataDouble;
    }

    public List<UserData> getUserDataDate() {
        return userDataDate;
    }
}
