/*
 * Holds one mobile session as a whole: identity and timing, device, app, network and geo details,
 * user data, and one list for each kind of event recorded in the session, each using a record type
 * from this package. All fields are private with getters and no setters. Boxed fields and lists
 * read null when unset, and closed is the only primitive, reading false. Each event kind has its
 * own list, so code that needs all the session's events in one time order must merge them itself,
 * for instance by the getClientTime that every one of those record types has.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class MobileSessionRecord extends Record {

    private static final long serialVersionUID = 1L;

    private String agentId;
    /**
     * Start and end are boxed Longs that may be null, so endTimeMS - startTimeMS throws
     * NullPointerException on unboxing unless both are set; with 1000 and 4500 the difference is
     * 3500.
     */
    private Long startTimeMS;
    /**
     * Typed UserData lists, unlike the raw lists of CrashReportRecord, so their elements need no
     * cast.
     */
    private List<UserData> userData;
    private List<UserData> userDataLong;
    private List<UserData> userDataBoolean;
    private List<UserData> userDataDouble;
    private List<UserData> userDataDate;
    private String carrier;
    private String connectionType;
    private String mobileAppVersion;
    /**
     * Primitive boolean, so an unset value reads false and cannot be told apart from an explicit
     * false.
     */
    private boolean closed;
    private String geoCountry;
    private String geoRegion;
    private String errorType;
    private String osVersion;
    private Long endTimeMS;
    private String platform;
    private String ip;
    private String deviceManufacturer;
    private String deviceModel;
    /**
     * Twelve event lists follow, one per record type; every one of those types extends Record, so
     * they can be gathered into a single List<Record>.
     */
    private List<MobileUIEventRecord> uiEventRecords;
    private List<MobileScreenshotRecord> screenshotRecords;
    private List<MobileTouchPointsRecord> touchPointsRecords;
    private List<MobileAnrRecord> anrRecords;
    private List<MobileErrorRecord> errorRecords;
    private List<CrashReportRecord> crashRecords;
    private List<NetworkRequestRecord> networkRequestRecords;
    private List<BreadcrumbRecord> breadcrumbRecords;
    private List<CustomMetricRecord> customMetricsRecords;
    private List<CustomTimerRecord> customTimerRecords;
    private List<InfopointRecord> infoPointRecords;
    private List<MobileSystemEventRecord> systemEventRecords;
    /**
     * A separate String from agentId; the class does not tie the two together.
     */
    private String sessionGuid;

    public String getAgentId() {
        return agentId;
    }

    public Long getStartTimeMS() {
        return startTimeMS;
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

    public String getCarrier() {
        return carrier;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getMobileAppVersion() {
        return mobileAppVersion;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getGeoCountry() {
        return geoCountry;
    }

    public String getGeoRegion() {
        return geoRegion;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Long getEndTimeMS() {
        return endTimeMS;
    }

    public String getPlatform() {
        return platform;
    }

    public String getIp() {
        return ip;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Each list getter returns the field itself, not a copy, so changes a caller makes to it
     * change this session.
     */
    public List<MobileUIEventRecord> getUiEventRecords() {
        return uiEventRecords;
    }

    public List<MobileScreenshotRecord> getScreenshotRecords() {
        return screenshotRecords;
    }

    public List<MobileTouchPointsRecord> getTouchPointsRecords() {
        return touchPointsRecords;
    }

    public List<MobileAnrRecord> getAnrRecords() {
        return anrRecords;
    }

    public List<MobileErrorRecord> getErrorRecords() {
        return errorRecords;
    }

    public List<CrashReportRecord> getCrashRecords() {
        return crashRecords;
    }

    public List<NetworkRequestRecord> getNetworkRequestRecords() {
        return networkRequestRecords;
    }

    public List<BreadcrumbRecord> getBreadcrumbRecords() {
        return breadcrumbRecords;
    }

    /**
     * Named with a plural 'Metrics', unlike getCustomTimerRecords.
     */
    public List<CustomMetricRecord> getCustomMetricsRecords() {
        return customMetricsRecords;
    }

    public List<CustomTimerRecord> getCustomTimerRecords() {
        return customTimerRecords;
    }

    public List<InfopointRecord> getInfoPointRecords() {
        return infoPointRecords;
    }

    public List<MobileSystemEventRecord> getSystemEventRecords() {
        return systemEventRecords;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }
}
