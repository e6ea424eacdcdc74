/*
 * Extends the common widget settings with label text and its layout. Margin and showLabel are
 * wrapper types, so after reading they stay null when absent, distinct from 0 or false, unlike the
 * primitive fields of the base class.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;

/**
 * Settings of a metric label widget; unset alignment, margin and label flag get defaults on import.
 */
public class MetricLabelWidgetTemplate extends WidgetTemplate {
    private String text;
    private TextAlign textAlign;
    private Integer margin;
    private Boolean showLabel;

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
}
