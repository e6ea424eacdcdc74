/*
 * Filter model for the mobile snapshot list: it adds to the common mobile filters seven labeled
 * boolean toggles, for HTTP and network errors, four request experience levels and call graph
 * presence, plus a tree list of network request names. Each toggle is built with its display label
 * and false, and each has a getter and setter that replace the whole parameter object.
 * EUMMobileSnapshotQuery carries the same flags as nullable Booleans plus name arrays.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.BooleanParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.CommonMobileFilterData;
import com.appdynamics.ui.controllerWeb.dto.filter.TreeListParameter;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSnapshotListFilterData extends CommonMobileFilterData {
  /**
   * Field initializers create new parameter objects per instance, so two filter objects never
   * share a default.
   */
  private BooleanParameter httpError = new BooleanParameter("HTTP Error Occurred", false);
  private BooleanParameter networkError = new BooleanParameter("Network Error Occurred", false);
  private BooleanParameter normalRequestExperience = new BooleanParameter("Normal", false);
  private BooleanParameter slowRequestExperience = new BooleanParameter("Slow", false);
  private BooleanParameter verySlowRequestExperience = new BooleanParameter("Very Slow", false);
  private BooleanParameter stallRequestExperience = new BooleanParameter("Stall", false);
  private BooleanParameter snapshotCallGraphExists = new BooleanParameter("Call Graph Exists", false);
  /**
   * Built with a label and two null arguments; those stay null until a setter swaps in another
   * parameter.
   */
  private TreeListParameter networkRequestNames = new TreeListParameter("Network Request Names", null, null);

  public BooleanParameter getNetworkError() {
    return networkError;
  }

  /**
   * Setters store the argument as given, null included, replacing the initialized default.
   */
  public void setNetworkError(final BooleanParameter networkError) {
    this.networkError = networkError;
  }

  public BooleanParameter getHttpError() {
    return httpError;
  }

  public void setHttpError(final BooleanParameter httpError) {
    this.httpError = httpError;
  }

  public BooleanParameter getNormalRequestExperience() {
    return normalRequestExperience;
  }

  public void setNormalRequestExperience(final BooleanParameter normalRequestExperience) {
    this.normalRequestExperience = normalRequestExperience;
  }

  public BooleanParameter getSlowRequestExperience() {
    return slowRequestExperience;
  }

  public void setSlowRequestExperience(final BooleanParameter slowRequestExperience) {
    this.slowRequestExperience = slowRequestExperience;
  }

  public BooleanParameter getVerySlowRequestExperience() {
    return verySlowRequestExperience;
  }

  public void setVerySlowRequestExperience(final BooleanParameter verySlowRequestExperience) {
    this.verySlowRequestExperience = verySlowRequestExperience;
  }

  public BooleanParameter getStallRequestExperience() {
    return stallRequestExperience;
  }

  public void setStallRequestExperience(final BooleanParameter stallRequestExperience) {
    this.stallRequestExperience = stallRequestExperience;
  }

  public BooleanParameter getSnapshotCallGraphExists() {
    return snapshotCallGraphExists;
  }

  public void setSnapshotCallGraphExists(final BooleanParameter snapshotCallGraphExists) {
    this.snapshotCallGraphExists = snapshotCallGraphExists;
  }

  public TreeListParameter getNetworkRequestNames() {
    return networkRequestNames;
  }

  public void setNetworkRequestNames(final TreeListParameter networkRequestNames) {
    this.networkRequestNames = networkRequestNames;
  }
}
