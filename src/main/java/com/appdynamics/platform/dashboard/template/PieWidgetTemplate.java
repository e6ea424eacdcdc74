/*
 * Adds two nullable display flags for pie-chart widgets to the shared widget template: whether to
 * show labels and whether to show percent values.
 */
package com.appdynamics.platform.dashboard.template;

public class PieWidgetTemplate extends WidgetTemplate {
  private Boolean showLabels;
  private Boolean showPercentValues;

  public Boolean getShowLabels() {
    return showLabels;
  }

  public void setShowLabels(final Boolean showLabels) {
    this.showLabels = showLabels;
  }

  public Boolean getShowPercentValues() {
    return showPercentValues;
  }

  public void setShowPercentValues(final Boolean showPercentValues) {
    this.showPercentValues = showPercentValues;
  }
}
