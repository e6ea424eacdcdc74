/*
 * Extends WidgetTemplate with the display options of a gauge widget: label and percent flags, a
 * colour inversion flag, and a minimum and maximum value with a flag for using them. Accessors
 * read or write their fields directly.
 */
package com.appdynamics.platform.dashboard.template;

public class GaugeWidgetTemplate extends WidgetTemplate {


    private Boolean showLabels;
    private Boolean showPercentValues;
    private Boolean useMinMaxValues;
    /**
     * minValue and maxValue are primitive ints that default to 0 and are stored apart from
     * useMinMaxValues, which may be null. No ordering between them is enforced, so a gauge can
     * hold a min of 10 and a max of 5.
     */
    private int minValue;
    private int maxValue;
    private Boolean invertColors;

    public Boolean getShowLabels() {
        return showLabels;
    }

    public void setShowLabels(Boolean showLabels) {
        this.showLabels = showLabels;
    }

    public Boolean getShowPercentValues() {
        return showPercentValues;
    }

    public void setShowPercentValues(Boolean showPercentValues) {
        this.showPercentValues = showPercentValues;
    }

    public Boolean getUseMinMaxValues() {
        return useMinMaxValues;
    }

    public void setUseMinMaxValues(Boolean useMinMaxValues) {
        this.useMinMaxValues = useMinMaxValues;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public Boolean getInvertColors() {
        return invertColors;
    }

    public void setInvertColors(Boolean invertColors) {
        this.invertColors = invertColors;
    }

}
