/*
 * Holds the attributes shared by a browser snapshot and its list entry as plain mutable
 * properties. Each property has a getter and setter pair that reads or writes its field with no
 * check or conversion. EUMSnapshotData extends this class, so both types use one set of accessors
 * for these fields. Strings start as null and the boolean as false. Every long field starts at -1,
 * so a new instance reports no timing until a setter fills it in.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Fields shared by a browser snapshot and its list entry: where it came from, which page and browser, and its timings in milliseconds (-1 when not reported).
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSnapshotBase {
    /**
     * The three location strings are set separately, so any mix of them may be null, for example a
     * country with no region or city.
     */
    private String geoCountry;
    private String geoRegion;
    private String geoCity;
    /**
     * Stored as plain text; no address format is checked or normalized.
     */
    private String ip;
    private String pageName;
    private String pageType;
    private String pageTitle;
    private String pageUrl;
    private String pageReferrer;
    private String browser;
    private String browserVersion;
    private String device;
    private String deviceOS;
    /**
     * Kept as one opaque string; nothing in this class parses or splits it.
     */
    private String btData;
    private String ajaxErrorCode;
    private String xhrStatus;
    /**
     * This and the other guid fields are plain strings with no check on their form or uniqueness.
     */
    private String clientRequestGuid;
    private String serverSnapshotCg;
    private String serverSnapshotError;
    private String basePageGuid;
    /**
     * The parent fields are set independently of one another, so a parent guid may be present
     * while its name, type or url stays null.
     */
    private String parentGuid;
    private String parentPageName;
    private String parentPageType;
    private String parentPageUrl;
    /**
     * One string, not a list; whatever text the setter receives is stored whole.
     */
    private String truncationMessages;
    private String synthMeasurementId;
    private String synthScheduleId;
    /**
     * Defaults to false and is set on its own, with no link to the two synth id fields above, so
     * no setter changes the others.
     */
    private boolean synthetic;
    /**
     * -1 marks an unset value, so a reader has to test for it before doing arithmetic: averaging
     * an unset value with 200 gives (200 + -1) / 2 = 99 instead of 200.
     */
    private long endUserTime = -1;
    private long firstByteTime = -1;
    private long visuallyCompleteTime = -1;
    private long pageCompleteTime = -1;
    private long frontEndTime = -1;
    private long documentReadyTime = -1;
    private long pageRenderTime = -1;
    private long pageReadyTime = -1;
    private long responseTime = -1;
    /**
     * Shares the -1 default with the timing fields, so 0 is a real reported value and only -1
     * means none.
     */
    private long virtualPageDigestCycles = -1;

    /**
     * Returns null until the setter is called; the string getters here never substitute a default
     * for a missing value.
     */
    public String getGeoCountry() {
        return geoCountry;
    }

    /**
     * Accepts null, which returns the field to its unset state.
     */
    public void setGeoCountry(String geoCountry) {
        this.geoCountry = geoCountry;
    }

    public String getGeoRegion() {
        return geoRegion;
    }

    public void setGeoRegion(String geoRegion) {
        this.geoRegion = geoRegion;
    }

    public String getGeoCity() {
        return geoCity;
    }

    public void setGeoCity(String geoCity) {
        this.geoCity = geoCity;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageReferrer() {
        return pageReferrer;
    }

    public void setPageReferrer(String pageReferrer) {
        this.pageReferrer = pageReferrer;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getBtData() {
        return btData;
    }

    public void setBtData(String btData) {
        this.btData = btData;
    }

    public String getAjaxErrorCode() {
        return ajaxErrorCode;
    }

    public void setAjaxErrorCode(String ajaxErrorCode) {
        this.ajaxErrorCode = ajaxErrorCode;
    }

    public String getXhrStatus() {
        return xhrStatus;
    }

    public void setXhrStatus(String xhrStatus) {
        this.xhrStatus = xhrStatus;
    }

    public String getClientRequestGuid() {
        return clientRequestGuid;
    }

    public void setClientRequestGuid(String clientRequestGuid) {
        this.clientRequestGuid = clientRequestGuid;
    }

    public String getServerSnapshotCg() {
        return serverSnapshotCg;
    }

    public void setServerSnapshotCg(String serverSnapshotCg) {
        this.serverSnapshotCg = serverSnapshotCg;
    }

    public String getServerSnapshotError() {
        return serverSnapshotError;
    }

    public void setServerSnapshotError(String serverSnapshotError) {
        this.serverSnapshotError = serverSnapshotError;
    }

    public String getBasePageGuid() {
        return basePageGuid;
    }

    public void setBasePageGuid(String basePageGuid) {
        this.basePageGuid = basePageGuid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getParentPageName() {
        return parentPageName;
    }

    public void setParentPageName(String parentPageName) {
        this.parentPageName = parentPageName;
    }

    public String getParentPageType() {
        return parentPageType;
    }

    public void setParentPageType(String parentPageType) {
        this.parentPageType = parentPageType;
    }

    public String getParentPageUrl() {
        return parentPageUrl;
    }

    public void setParentPageUrl(String parentPageUrl) {
        this.parentPageUrl = parentPageUrl;
    }

    public String getTruncationMessages() {
        return truncationMessages;
    }

    public void setTruncationMessages(String truncationMessages) {
        this.truncationMessages = truncationMessages;
    }

    public String getSynthMeasurementId() {
        return synthMeasurementId;
    }

    public void setSynthMeasurementId(String synthMeasurementId) {
        this.synthMeasurementId = synthMeasurementId;
    }

    public String getSynthScheduleId() {
        return synthScheduleId;
    }

    public void setSynthScheduleId(String synthScheduleId) {
        this.synthScheduleId = synthScheduleId;
    }

    /**
     * The is prefix follows the JavaBeans convention for boolean properties, so the property is
     * read as synthetic.
     */
    public boolean isSynthetic() {
        return synthetic;
    }

    /**
     * Only this setter changes the flag.
     */
    public void setSynthetic(boolean synthetic) {
        this.synthetic = synthetic;
    }

    /**
     * Returns -1 until a value has been set, and otherwise whatever the setter last stored.
     */
    public long getEndUserTime() {
        return endUserTime;
    }

    /**
     * Any long is stored as given, with no range check; only -1 has a meaning defined by this
     * class's defaults.
     */
    public void setEndUserTime(long endUserTime) {
        this.endUserTime = endUserTime;
    }

    public long getFirstByteTime() {
        return firstByteTime;
    }

    public void setFirstByteTime(long firstByteTime) {
        this.firstByteTime = firstByteTime;
    }

    public long getVisuallyCompleteTime() {
        return visuallyCompleteTime;
    }

    public void setVisuallyCompleteTime(long visuallyCompleteTime) {
        this.visuallyCompleteTime = visuallyCompleteTime;
    }

    public long getPageCompleteTime() {
        return pageCompleteTime;
    }

    public void setPageCompleteTime(long pageCompleteTime) {
        this.pageCompleteTime = pageCompleteTime;
    }

    public long getFrontEndTime() {
        return frontEndTime;
    }

    public void setFrontEndTime(long frontEndTime) {
        this.frontEndTime = frontEndTime;
    }

    public long getDocumentReadyTime() {
        return documentReadyTime;
    }

    public void setDocumentReadyTime(long documentReadyTime) {
        this.documentReadyTime = documentReadyTime;
    }

    public long getPageRenderTime() {
        return pageRenderTime;
    }

    public void setPageRenderTime(long pageRenderTime) {
        this.pageRenderTime = pageRenderTime;
    }

    public long getPageReadyTime() {
        return pageReadyTime;
    }

    public void setPageReadyTime(long pageReadyTime) {
        this.pageReadyTime = pageReadyTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    /**
     * Like the other timing setters, writing -1 puts the value back to unreported.
     */
    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public long getVirtualPageDigestCycles() {
        return virtualPageDigestCycles;
    }

    /**
     * Stores the value as given; no check separates a count of 0 from the -1 default.
     */
    public void setVirtualPageDigestCycles(long virtualPageDigestCycles) {
        this.virtualPageDigestCycles = virtualPageDigestCycles;
    }
}
