/*
 * Extends the shared mobile event fields with what one network request snapshot needs: request
 * identity, URL, timing, outcome, sizes, server-side links, location and custom user data. It also
 * holds arrays of the related business transactions and request segments. Most scalar values are
 * Strings or Long wrappers, so missing data stays null. isHasError is the only computed value; it
 * reads networkError and httpStatusCode each time it is called, so it follows the current setters
 * and has no field or setter of its own.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One mobile network request snapshot, read from its event, with the business transactions and request segments it is related to.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSnapshotData extends EUMMobileCommonData {
    /**
     * The text form of the summary, separate from the EventSummary object inherited from
     * EUMMobileCommonData; nothing keeps the two in step.
     */
    private String strEventSummary;
    private String strEventSeverity;
    private String appKey;
    private String sessionGuid;
    private String networkRequestName;
    private String networkRequestUrl;
    private Long networkRequestId;
    private Long networkRequestTime;
    private String networkRequestExperience;
    /**
     * isHasError treats null and the empty string as no error, but treats any other text, even a
     * single space, as an error.
     */
    private String networkError;
    /**
     * A Long so that a missing status stays null. isHasError checks for null before comparing, so
     * a null value here never throws.
     */
    private Long httpStatusCode;
    private Long responseContentLength;
    private Long requestContentLength;
    /**
     * Both server-snapshot fields are plain strings. The content of serverSnapshotIds is not
     * split, parsed or checked here.
     */
    private String serverSnapshotCallGraph;
    private String serverSnapshotIds;
    private String requestGUID;
    private String geoRegion;
    private String geoCity;
    private EUMEventUserData[] customUserData;
    /**
     * Null until set, and the arrays are held by reference. Nothing here checks that the business
     * transactions and the request segments agree with each other.
     */
    private EUMMobileRequestRelatedBusinessTransactionData[] businessTransactionData;
    private EUMMobileRequestRelatedRequestSegmentData[] requestSegmentData;

    public String getStrEventSummary() {
        return strEventSummary;
    }

    public void setStrEventSummary(String strEventSummary) {
        this.strEventSummary = strEventSummary;
    }

    public String getStrEventSeverity() {
        return strEventSeverity;
    }

    public void setStrEventSeverity(String strEventSeverity) {
        this.strEventSeverity = strEventSeverity;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

    public String getNetworkRequestName() {
        return networkRequestName;
    }

    public void setNetworkRequestName(String networkRequestName) {
        this.networkRequestName = networkRequestName;
    }

    public String getNetworkRequestUrl() {
        return networkRequestUrl;
    }

    public void setNetworkRequestUrl(String networkRequestUrl) {
        this.networkRequestUrl = networkRequestUrl;
    }

    public Long getNetworkRequestId() {
        return networkRequestId;
    }

    public void setNetworkRequestId(Long networkRequestId) {
        this.networkRequestId = networkRequestId;
    }

    public Long getNetworkRequestTime() {
        return networkRequestTime;
    }

    public void setNetworkRequestTime(Long networkRequestTime) {
        this.networkRequestTime = networkRequestTime;
    }

    public String getNetworkRequestExperience() {
        return networkRequestExperience;
    }

    public void setNetworkRequestExperience(String networkRequestExperience) {
        this.networkRequestExperience = networkRequestExperience;
    }

    public String getNetworkError() {
        return networkError;
    }

    public void setNetworkError(String networkError) {
        this.networkError = networkError;
    }

    public Long getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(Long httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public Long getResponseContentLength() {
        return responseContentLength;
    }

    public void setResponseContentLength(Long responseContentLength) {
        this.responseContentLength = responseContentLength;
    }

    public Long getRequestContentLength() {
        return requestContentLength;
    }

    public void setRequestContentLength(Long requestContentLength) {
        this.requestContentLength = requestContentLength;
    }

    public String getServerSnapshotCallGraph() {
        return serverSnapshotCallGraph;
    }

    public void setServerSnapshotCallGraph(String serverSnapshotCallGraph) {
        this.serverSnapshotCallGraph = serverSnapshotCallGraph;
    }

    public String getServerSnapshotIds() {
        return serverSnapshotIds;
    }

    public void setServerSnapshotIds(String serverSnapshotIds) {
        this.serverSnapshotIds = serverSnapshotIds;
    }

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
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

    public EUMEventUserData[] getCustomUserData() {
        return customUserData;
    }

    public void setCustomUserData(EUMEventUserData[] customUserData) {
        this.customUserData = customUserData;
    }

    public EUMMobileRequestRelatedBusinessTransactionData[] getBusinessTransactionData() {
        return businessTransactionData;
    }

    public void setBusinessTransactionData(EUMMobileRequestRelatedBusinessTransactionData[] businessTransactionData) {
        this.businessTransactionData = businessTransactionData;
    }

    public EUMMobileRequestRelatedRequestSegmentData[] getRequestSegmentData() {
        return requestSegmentData;
    }

    public void setRequestSegmentData(EUMMobileRequestRelatedRequestSegmentData[] requestSegmentData) {
        this.requestSegmentData = requestSegmentData;
    }

    /**
     * A request has an error when it reports a network error or an HTTP status of 400 or more.
     */
    public boolean isHasError() {
        // The method uses the is prefix of a boolean getter, so bean tools can read it as a
        // read-only hasError property. The order of the short-circuit checks matters: a null
        // networkError skips isEmpty, and a null httpStatusCode is never unboxed. For example,
        // null with 404 gives true; "" with 399 gives false; "" with 400 gives true, because the
        // bound is inclusive; null with null gives false; any non-empty text with 200 gives true.
        return (networkError != null && !networkError.isEmpty()) || (httpStatusCode != null && httpStatusCode >= 400);
    }
}
