/*
 * Summary of one mobile snapshot: the copy constructor takes the shared mobile fields and the
 * network request fields from an EUMMobileSnapshotData, and plain getters and setters expose the
 * network request fields. The shared fields go through setters of EUMMobileCommonData, while this
 * class's own fields are assigned directly. The no-argument constructor keeps the declared
 * defaults so an object can instead be filled by setters.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCommonData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSnapshotDataSummary extends EUMMobileCommonData {

  private String networkRequestExperience;
  /**
   * Defaults to false, so a summary built without a source reports no error until set.
   */
  private boolean hasError = false;
  private String serverSnapshotCallGraph;
  private String networkRequestName;
  private String networkRequestUrl;
  /**
   * Long wrappers here and on the other numeric fields can hold null when no value was given;
   * unboxing a null one into a long throws NullPointerException.
   */
  private Long networkRequestTime;
  private Long networkRequestId;
  private String requestGUID;
  private Long httpStatusCode;
  /**
   * Empty string by default for the no-argument constructor; the copy constructor overwrites it
   * with whatever the source returns, null included.
   */
  private String networkError = "";
  private Long responseContentLength;
  private Long requestContentLength;

  /**
   * Leaves hasError false, networkError empty and every other field of this class null.
   */
  public EUMMobileSnapshotDataSummary() {
  }

  /**
   * Copies field by field from snapshotData, so a null argument throws NullPointerException at the
   * first getter; a field added to both types needs its own copy line here or it stays at its
   * default.
   */
  public EUMMobileSnapshotDataSummary(final EUMMobileSnapshotData snapshotData) {
    // Fields declared on EUMMobileCommonData are set through its setters.
    setTimestamp(snapshotData.getTimestamp());
    setPlatform(snapshotData.getPlatform());
    setMobileAppName(snapshotData.getMobileAppName());
    setMobileAppId(snapshotData.getMobileAppId());
    setMobileAppVersion(snapshotData.getMobileAppVersion());
    setGeoCountry(snapshotData.getGeoCountry());
    setIp(snapshotData.getIp());
    setDeviceName(snapshotData.getDeviceName());
    setDeviceModel(snapshotData.getDeviceModel());
    setOsVersion(snapshotData.getOsVersion());
    setCarrier(snapshotData.getCarrier());
    setConnectionType(snapshotData.getConnectionType());
    setEventSummary(snapshotData.getEventSummary());
    setMobileAppDisplayName(snapshotData.getMobileAppDisplayName());
    setArchived(snapshotData.isArchived());
    // This class's own fields are assigned directly; Strings and Longs are immutable, so sharing
    // the source's references is enough.
    responseContentLength = snapshotData.getResponseContentLength();
    requestContentLength = snapshotData.getRequestContentLength();
    networkRequestExperience = snapshotData.getNetworkRequestExperience();
    hasError = snapshotData.isHasError();
    serverSnapshotCallGraph = snapshotData.getServerSnapshotCallGraph();
    networkRequestName = snapshotData.getNetworkRequestName();
    networkRequestUrl = snapshotData.getNetworkRequestUrl();
    networkRequestTime = snapshotData.getNetworkRequestTime();
    networkRequestId = snapshotData.getNetworkRequestId();
    requestGUID = snapshotData.getRequestGUID();
    httpStatusCode = snapshotData.getHttpStatusCode();
    networkError = snapshotData.getNetworkError();
  }

  public Long getResponseContentLength() {
    return responseContentLength;
  }

  public void setResponseContentLength(final Long responseContentLength) {
    this.responseContentLength = responseContentLength;
  }

  public Long getRequestContentLength() {
    return requestContentLength;
  }

  public void setRequestContentLength(final Long requestContentLength) {
    this.requestContentLength = requestContentLength;
  }

  public String getNetworkRequestExperience() {
    return networkRequestExperience;
  }

  public void setNetworkRequestExperience(final String networkRequestExperience) {
    this.networkRequestExperience = networkRequestExperience;
  }

  public boolean isHasError() {
    return hasError;
  }

  public void setHasError(final boolean hasError) {
    this.hasError = hasError;
  }

  public String getServerSnapshotCallGraph() {
    return serverSnapshotCallGraph;
  }

  public void setServerSnapshotCallGraph(final String serverSnapshotCallGraph) {
    this.serverSnapshotCallGraph = serverSnapshotCallGraph;
  }

  public String getNetworkRequestName() {
    return networkRequestName;
  }

  public void setNetworkRequestName(final String networkRequestName) {
    this.networkRequestName = networkRequestName;
  }

  public String getNetworkRequestUrl() {
    return networkRequestUrl;
  }

  public void setNetworkRequestUrl(final String networkRequestUrl) {
    this.networkRequestUrl = networkRequestUrl;
  }

  public Long getNetworkRequestTime() {
    return networkRequestTime;
  }

  public void setNetworkRequestTime(final Long networkRequestTime) {
    this.networkRequestTime = networkRequestTime;
  }

  public Long getNetworkRequestId() {
    return networkRequestId;
  }

  public void setNetworkRequestId(final Long networkRequestId) {
    this.networkRequestId = networkRequestId;
  }

  public String getRequestGUID() {
    return requestGUID;
  }

  public void setRequestGUID(final String requestGUID) {
    this.requestGUID = requestGUID;
  }

  public Long getHttpStatusCode() {
    return httpStatusCode;
  }

  public void setHttpStatusCode(final Long httpStatusCode) {
    this.httpStatusCode = httpStatusCode;
  }

  public String getNetworkError() {
    return networkError;
  }

  public void setNetworkError(final String networkError) {
    this.networkError = networkError;
  }
}
