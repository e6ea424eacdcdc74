/*
 * Describes where one legacy dashboard widget sits, how it looks and how it drills down, as a flat
 * serializable bean. Position and size are four ints, colors are plain ints, and the background
 * alpha is a double, none of them range-checked here. Four on/off options are boxed Booleans that
 * start as false but can be set to null. The two array fields are shared by reference with whoever
 * sets or reads them.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.io.Serializable;

/**
 * Layout and look of one widget of a legacy dashboard. The widget type is one of the CustomDashboardWidgetUIStateType names.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ACustomDashboardWidgetUIState implements Serializable {
    /**
     * Keeping this at 1 keeps earlier serialized widgets readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; nothing here generates or checks it.
     */
    private String widgetGuid;
    /**
     * Held as a String, not as the enum, so nothing here checks the value against the enum's
     * names, and any text is accepted.
     */
    private String widgetType;
    private String label;
    private String description;
    private String drillDownUrl;
    /**
     * Position and size are ints that default to 0, and negative or zero values are accepted as
     * they are.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * A boxed Boolean set to false, so a new widget reads false rather than null, but
     * setBorderEnabled(null) is allowed, and unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean borderEnabled = false;
    private int borderThickness;
    /**
     * Colors are stored as raw ints with no range or format enforced here.
     */
    private int borderColor;
    private int backgroundColor;
    /**
     * Defaults to 0.0 and is stored without clamping, so any double is kept.
     */
    private double backgroundAlpha;
    private int color;
    private int fontSize;
    /**
     * Like borderEnabled, this starts as false but can be set to null.
     */
    private Boolean useAutomaticFontSize = false;
    /**
     * Starts as false and can be set to null; a null value throws NullPointerException when
     * unboxed.
     */
    private Boolean useMetricBrowserAsDrillDown = false;
    /**
     * Starts as false and can be set to null, as with the other boxed flags.
     */
    private Boolean showValues = false;
    /**
     * Null until set.
     */
    private EntityUniqueIdentifier[] missingEntities;
    /**
     * Extra chart styles as name/value pairs; null when none are set.
     */
    private NameValuePair[] additionalStyles;

    public String getWidgetGuid() {
        return widgetGuid;
    }

    public void setWidgetGuid(String widgetGuid) {
        this.widgetGuid = widgetGuid;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDrillDownUrl() {
        return drillDownUrl;
    }

    public void setDrillDownUrl(String drillDownUrl) {
        this.drillDownUrl = drillDownUrl;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * May return null if null was set, so compare with Boolean.TRUE.equals rather than unboxing.
     */
    public Boolean getBorderEnabled() {
        return borderEnabled;
    }

    public void setBorderEnabled(Boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public double getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(double backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Boolean getUseAutomaticFontSize() {
        return useAutomaticFontSize;
    }

    public void setUseAutomaticFontSize(Boolean useAutomaticFontSize) {
        this.useAutomaticFontSize = useAutomaticFontSize;
    }

    public Boolean getUseMetricBrowserAsDrillDown() {
        return useMetricBrowserAsDrillDown;
    }

    public void setUseMetricBrowserAsDrillDown(Boolean useMetricBrowserAsDrillDown) {
        this.useMetricBrowserAsDrillDown = useMetricBrowserAsDrillDown;
    }

    public Boolean getShowValues() {
        return showValues;
    }

    public void setShowValues(Boolean showValues) {
        this.showValues = showValues;
    }

    /**
     * Returns the stored array itself, so writing into it changes this widget.
     */
    public EntityUniqueIdentifier[] getMissingEntities() {
        return missingEntities;
    }

    /**
     * Keeps the caller's array without a copy.
     */
    public void setMissingEntities(EntityUniqueIdentifier[] missingEntities) {
        this.missingEntities = missingEntities;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public NameValuePair[] getAdditionalStyles() {
        return additionalStyles;
    }

    public void setAdditionalStyles(NameValuePair[] additionalStyles) {
        this.additionalStyles = additionalStyles;
    }
}
