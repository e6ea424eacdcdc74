/*
 * Browser record extending BrowserRecordBase with geo, device, browser, user data, business
 * transaction and script error details. Every field is read through a getter, and errorType is the
 * only field with a setter. Boxed fields such as clientTime read null when unset, while timestamp
 * and hasResourceSnapshot are primitives and read 0 and false.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class BrowserRecord extends BrowserRecordBase {

    private static final long serialVersionUID = 1L;

    /**
     * Five separate UserData lists, split by the suffix in their names; the class never assigns
     * them, so any of them may be null.
     */
    private List<UserData> userData;
    private List<UserData> userDataLong;
    private List<UserData> userDataBoolean;
    private List<UserData> userDataDouble;
    private List<UserData> userDataDate;
    private String geoCity;
    private String geoCountry;
    private String geoRegion;
    private String ip;
    private String device;
    private String deviceOs;
    private Long clientTime;
    private String browser;
    private String browserVersion;
    private String referrer;
    private String geoCarrier;
    /**
     * Each entry carries the btId of a business transaction and its realOrEstimatedDuration.
     */
    private List<EUMBTDataRecord> bts;
    /**
     * Primitive long, so an unset value reads 0, unlike the boxed clientTime, which reads null.
     */
    private long timestamp;
    private String pageUrl;
    private List<EUMBrowserScriptErrorData> scriptErrors;
    /**
     * Hides the field of the same name in BrowserRecordBase, as parentPageGuid below does too.
     */
    private String clientGuid;
    private String errorType;
    private String pageExperience;
    private boolean hasResourceSnapshot;
    private String parentPageGuid;
    private String ajaxError;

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

    public String getGeoCity() {
        return geoCity;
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

    public String getDevice() {
        return device;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public Long getClientTime() {
        return clientTime;
    }

    public String getBrowser() {
        return browser;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getGeoCarrier() {
        return geoCarrier;
    }

    /**
     * Returns the list itself, not a copy, so changes a caller makes to it show up in this record.
     */
    public List<EUMBTDataRecord> getBts() {
        return bts;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public List<EUMBrowserScriptErrorData> getScriptErrors() {
        return scriptErrors;
    }

    /**
     * Overrides BrowserRecordBase.getClientGuid and returns this class's own clientGuid field, so
     * calls through either type read this field on a BrowserRecord.
     */
    public String getClientGuid() {
        return clientGuid;
    }

    public String getErrorType() {
        return errorType;
    }

    /**
     * The only setter here, so errorType is the one field this class lets callers change after the
     * record is built.
     */
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getPageExperience() {
        return pageExperience;
    }

    /**
     * Primitive boolean with an is-prefixed getter, so it reads false when never set.
     */
    public boolean isHasResourceSnapshot() {
        return hasResourceSnapshot;
    }

    public String getParentPageGuid() {
        return parentPageGuid;
    }

    public String getAjaxError() {
        return ajaxError;
    }
}
