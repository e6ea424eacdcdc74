package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class CrashReportRecord extends Record {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private Long clientTime;
    private String crashException;
    private String crashId;
    private boolean symbolicDeobfuscated;
    private String crashFile;
    private String crashFunction;
    /**
     * A boxed Long, unlike the primitive int lineNumber of EUMBrowserScriptErrorData, so it can be
     * null.
     */
    private Long crashLineNumber;
    private String mobileAppName;
    private String platform;
    private String mobileAppVersion;
    /**
     * Kept apart from clientTime and beaconTimestamp; all three are boxed and may each be null on
     * their own.
     */
    private Long appCrashTimestamp;
    private String deviceName;
    private String deviceModel;
    private String osVersion;
    private String geoCountry;
    private String geoRegion;
    private String ip;
    private String carrier;
    private String connectionType;
    private Long beaconTimestamp;
    /**
     * Holds Breadcrumb entries (timestamp plus text), not the BreadcrumbRecord type that
     * MobileSessionRecord lists.
     */
    private List<Breadcrumb> breadcrumbs;
    /**
     * The five user data lists are raw List, so their element type is unchecked: anything compiles
     * when added, and reading needs a cast. The getters are spelled getUserdata with a lower-case
     * 'data', unlike getUserData in the other records.
     */
    private List userdata;
    private List userdataLong;
    private List userdataBoolean;
    private List userdataDouble;
    private List userdataDate;

    public String getGroupId() {
        return groupId;
    }

    public Long getClientTime() {
        return clientTime;
    }

    public String getCrashException() {
        return crashException;
    }

    public String getCrashId() {
        return crashId;
    }

    /**
     * A boolean getter named with get rather than is; it reads false when never set.
     */
    public boolean getSymbolicDeobfuscated() {
        return symbolicDeobfuscated;
    }

    public String getCrashFile() {
        return crashFile;
    }

    public String getCrashFunction() {
        return crashFunction;
    }

    public Long getCrashLineNumber() {
        return crashLineNumber;
    }

    public String getMobileAppName() {
        return mobileAppName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getMobileAppVersion() {
        return mobileAppVersion;
    }

    public Long getAppCrashTimestamp() {
        return appCrashTimestamp;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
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

    public String getIp() {
        return ip;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public Long getBeaconTimestamp() {
        return beaconTimestamp;
    }

    /**
     * Returns the list itself, so changes a caller makes to it change this record.
     */
    public List<Breadcrumb> getBreadcrumbs() {
        return breadcrumbs;
    }

    public List getUserdata() {
        return userdata;
    }

    public List getUserdataLong() {
        return userdataLong;
    }

    public List getUserdataBoolean() {
        return userdataBoolean;
    }

    public List getUserdataDouble() {
        return userdataDouble;
    }

    public List getUserdataDate() {
        return userdataDate;
    }
}
