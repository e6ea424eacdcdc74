/*
 * Query object for the snapshot list that adds to the common list query nullable boolean flags for
 * error kinds, request experience levels and call graph presence, and arrays of network request
 * names and URLs. Every field starts null and is exposed through a plain getter and setter pair.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSnapshotQuery extends EUMMobileCommonListQuery {

  /**
   * Boolean wrappers give each flag three states, null, true and false, so a flag left unset can
   * be told apart from one set to false; unboxing a null one into a boolean throws
   * NullPointerException.
   */
  private Boolean httpError;
  private Boolean networkError;
  private Boolean normalRequestExperience;
  private Boolean slowRequestExperience;
  private Boolean verySlowRequestExperience;
  private Boolean stallRequestExperience;
  private Boolean snapshotCallGraphExists;
  /**
   * The arrays are stored and returned as the same references with no copy, so a caller that
   * changes an element after setting it changes the query.
   */
  private String[] networkRequestNames;
  private String[] networkRequestUrls;

  public Boolean getHttpError() {
    return httpError;
  }

  public void setHttpError(final Boolean httpError) {
    this.httpError = httpError;
  }

  public Boolean getNetworkError() {
    return networkError;
  }

  public void setNetworkError(final Boolean networkError) {
    this.networkError = networkError;
  }

  public Boolean getNormalRequestExperience() {
    return normalRequestExperience;
  }

  public void setNormalRequestExperience(final Boolean normalRequestExperience) {
    this.normalRequestExperience = normalRequestExperience;
  }

  public Boolean getSlowRequestExperience() {
    return slowRequestExperience;
  }

  public void setSlowRequestExperience(final Boolean slowRequestExperience) {
    this.slowRequestExperience = slowRequestExperience;
  }

  public Boolean getVerySlowRequestExperience() {
    return verySlowRequestExperience;
  }

  public void setVerySlowRequestExperience(final Boolean verySlowRequestExperience) {
    this.verySlowRequestExperience = verySlowRequestExperience;
  }

  public Boolean getStallRequestExperience() {
    return stallRequestExperience;
  }

  public void setStallRequestExperience(final Boolean stallRequestExperience) {
    this.stallRequestExperience = stallRequestExperience;
  }

  public Boolean getSnapshotCallGraphExists() {
    return snapshotCallGraphExists;
  }

  public void setNetworkRequestUrls(final String[] networkRequestUrls) {
    this.networkRequestUrls = networkRequestUrls;
  }

  public String[] getNetworkRequestUrls() {
    return networkRequestUrls;
  }

  public void setSnapshotCallGraphExists(final Boolean snapshotCallGraphExists) {
    this.snapshotCallGraphExists = snapshotCallGraphExists;
  }

  public String[] getNetworkRequestNames() {
    return this.networkRequestNames;
  }

  public void setNetworkRequestNames(final String[] networkRequestNames) {
    this.networkRequestNames = networkRequestNames;
  }
}
