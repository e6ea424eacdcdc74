/*
 * Extends the common widget settings with free text and its layout, like MetricLabelWidgetTemplate
 * but without a label flag. Margin is an Integer, so an absent value reads back as null rather
 * than 0.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;

/**
 * Settings of a text widget; unset alignment and margin get defaults on import.
 */
public class TextWidgetTemplate extends WidgetTemplate {
    private String text;
    private TextAlign textAlign;
    private Integer margin;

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
}
