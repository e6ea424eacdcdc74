/*
 * Wraps an array of EUMMobileCustomData rows and an array of percentile label strings into one
 * response object.
 */
package com.appdynamics.ui.api.eum.mobile.customData;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCustomDataResults {

  private EUMMobileCustomData[] customData;
  /**
   * Both getters return the stored array itself, so a caller that modifies it changes this
   * object's contents.
   */
  private String[] percentileLabels;

  public EUMMobileCustomData[] getCustomData() {
    return customData;
  }

  public void setCustomData(EUMMobileCustomData[] customData) {
    this.customData = customData;
  }

  public String[] getPercentileLabels() {
    return percentileLabels;
  }

  public void setPercentileLabels(String[] percentileLabels) {
    this.percentileLabels = percentileLabels;
  }
}
