/*
 * Extends the base widget with a text holding metric values and options for placing it and for
 * formatting the numbers: decimals, trailing zeros and whether to format at all. Most options are
 * boxed, so null means unset. The constructor fixes the type to METRIC_LABEL to match the name
 * Widget registers for this class.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;

/**
 * A widget showing a text with metric values in it, and how those numbers are formatted.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricLabelWidget extends Widget {
    /**
     * Own serialization version, separate from Widget's.
     */
    private static final long serialVersionUID = 1L;

    private String text;
    private TextAlign textAlign;
    /**
     * Boxed Integer with no range check, so a null or negative margin passes through unchanged.
     */
    private Integer margin;
    /**
     * The only option with a starting value: showLabel begins as FALSE while the other boxed
     * options begin as null, though an input that sets it to null still replaces it.
     */
    private Boolean showLabel = Boolean.FALSE;
    private Boolean formatNumber;
    /**
     * Null leaves the decimal count unset; no range is enforced, so a negative count is stored as
     * given.
     */
    private Integer numDecimals;
    private Boolean removeZeros;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
    }

    public Integer getMargin() {
        return margin;
    }

    public void setMargin(Integer margin) {
        this.margin = margin;
    }

    public Boolean getShowLabel() {
        return showLabel;
    }

    public void setShowLabel(Boolean showLabel) {
        this.showLabel = showLabel;
    }

    public Boolean getFormatNumber() {
        return formatNumber;
    }

    public void setFormatNumber(Boolean formatNumber) {
        this.formatNumber = formatNumber;
    }

    public Integer getNumDecimals() {
        return numDecimals;
    }

    public void setNumDecimals(Integer numDecimals) {
        this.numDecimals = numDecimals;
    }

    public Boolean getRemoveZeros() {
        return removeZeros;
    }

    public void setRemoveZeros(Boolean removeZeros) {
        this.removeZeros = removeZeros;
    }

    public MetricLabelWidget() {
        super();
        // Must match the METRIC_LABEL name registered on Widget, so that the JSON form reads back
        // as this class.
        setType(WidgetType.METRIC_LABEL);
    }
}
