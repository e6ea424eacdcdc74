/*
 * Carries the settings shared by every dashboard widget: text, position and size, border and
 * colours, font, legend, time range, number format, data series and a free string map. Subclasses
 * add fields for particular widget kinds. The class-name type marker lets Jackson rebuild the
 * right subclass when reading a list of WidgetTemplate. The marker is the fully qualified class
 * name stored under "@class". Moving or renaming this class or any subclass therefore changes the
 * written value, and documents carrying the old name will no longer resolve when read. Every
 * member is a plain property with no checks or derived values.
 */
package com.appdynamics.platform.dashboard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;
import java.util.List;
import java.util.Map;

/**
 * Exported settings of a dashboard widget. The widget type is written as the class of the template,
 * so that an import builds the matching widget.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class WidgetTemplate {
    private String title;
    private String label;
    private String description;
    private String drillDownUrl;
    /**
     * Position and size are primitives, so an absent value reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Boolean rather than boolean, so null means the input had no value, separate from false. Code
     * that reads this or the other Boolean fields must handle null before unboxing, or a
     * NullPointerException follows.
     */
    private Boolean borderEnabled;
    private int borderThickness;
    private int borderColor;
    private int backgroundColor;
    /**
     * A double, unlike the int colours around it; no range is enforced here.
     */
    private double backgroundAlpha;
    /**
     * The array is stored and returned as the same reference, so a caller that edits it changes
     * this template; it may be null.
     */
    private int[] backgroundColors;
    private int color;
    private int fontSize;
    private Boolean useAutomaticFontSize;
    private Boolean useMetricBrowserAsDrillDown;
    private Boolean showValues;
    private Boolean showTimeRange;
    private Boolean showLegend;
    private LegendPosition legendPosition;
    private Long legendColumnCount;
    private Boolean compactMode;
    private Boolean renderIn3D;
    /**
     * These three are Long here, while CustomDashboardTemplate uses Date and int for its own time
     * settings. Each can be null when absent.
     */
    private Long startTime;
    private Long endTime;
    private Long minutesBeforeAnchorTime;
    private Boolean formatNumber;
    /**
     * An Integer, so it is null when unset rather than meaning 0 decimals.
     */
    private Integer numDecimals;
    private Boolean removeZeros;
    /**
     * The series list and the properties map are held by reference and may be null. The map can
     * carry any string keys, and this class reads none of them.
     */
    private List<DataSeriesTemplate> dataSeriesTemplates;
    private Map<String, String> propertiesMap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    public void setBackgroundColors(int[] backgroundColors) {
        this.backgroundColors = backgroundColors;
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

    public Boolean getShowTimeRange() {
        return showTimeRange;
    }

    public void setShowTimeRange(Boolean showTimeRange) {
        this.showTimeRange = showTimeRange;
    }

    public Boolean getShowLegend() {
        return showLegend;
    }

    public void setShowLegend(Boolean showLegend) {
        this.showLegend = showLegend;
    }

    public LegendPosition getLegendPosition() {
        return legendPosition;
    }

    public void setLegendPosition(LegendPosition legendPosition) {
        this.legendPosition = legendPosition;
    }

    public Long getLegendColumnCount() {
        return legendColumnCount;
    }

    public void setLegendColumnCount(Long legendColumnCount) {
        this.legendColumnCount = legendColumnCount;
    }

    public Boolean getCompactMode() {
        return compactMode;
    }

    public void setCompactMode(Boolean compactMode) {
        this.compactMode = compactMode;
    }

    public Boolean getRenderIn3D() {
        return renderIn3D;
    }

    public void setRenderIn3D(Boolean renderIn3D) {
        this.renderIn3D = renderIn3D;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getMinutesBeforeAnchorTime() {
        return minutesBeforeAnchorTime;
    }

    public void setMinutesBeforeAnchorTime(Long minutesBeforeAnchorTime) {
        this.minutesBeforeAnchorTime = minutesBeforeAnchorTime;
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

    public List<DataSeriesTemplate> getDataSeriesTemplates() {
        return dataSeriesTemplates;
    }

    public void setDataSeriesTemplates(List<DataSeriesTemplate> dataSeriesTemplates) {
        this.dataSeriesTemplates = dataSeriesTemplates;
    }

    public Map<String, String> getPropertiesMap() {
        return propertiesMap;
    }

    public void setPropertiesMap(Map<String, String> propertiesMap) {
        this.propertiesMap = propertiesMap;
    }
}
