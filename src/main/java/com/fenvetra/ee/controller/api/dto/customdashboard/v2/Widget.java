/*
 * Holds the state of one dashboard widget and is the root of a JSON type hierarchy. Jackson reads
 * the existing "type" property, picks the subclass registered under that name, and falls back to a
 * plain Widget when the name is absent or unregistered. Because the type id is an ordinary
 * property, serialization writes whatever getType returns, and IssueTrackingWidget, LogTailWidget,
 * MetricLabelWidget and TextWidget set their own type in their constructors so that the written
 * name maps back to the same class. The type value stays visible during deserialization, so
 * setType also receives it. Every accessor only reads or writes its own field.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.LegendPosition;

/**
 * One widget of a dashboard: its type, place and look, its time range, and the metric criteria it shows. Boxed fields stay null when not set.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = Widget.class)
@JsonSubTypes({
        // the names are the WidgetType each subclass sets as its type
        @JsonSubTypes.Type(value = AnalyticsWidget.class, name = "ANALYTICS"),
        @JsonSubTypes.Type(value = EventListWidget.class, name = "LIST"),
        @JsonSubTypes.Type(value = FlowMapWidget.class, name = "FLOWMAP"),
        @JsonSubTypes.Type(value = GaugeWidget.class, name = "GAUGE"),
        @JsonSubTypes.Type(value = GraphWidget.class, name = "TIMESERIES_GRAPH"),
        @JsonSubTypes.Type(value = HealthListWidget.class, name = "HEALTH_LIST"),
        @JsonSubTypes.Type(value = IFrameWidget.class, name = "IFRAME"),
        @JsonSubTypes.Type(value = ImageWidget.class, name = "IMAGE"),
        @JsonSubTypes.Type(value = IssueTrackingWidget.class, name = "ISSUE_TRACKING"),
        @JsonSubTypes.Type(value = LogTailWidget.class, name = "LOG_TAIL"),
        @JsonSubTypes.Type(value = MetricLabelWidget.class, name = "METRIC_LABEL"),
        @JsonSubTypes.Type(value = PieWidget.class, name = "PIE"),
        @JsonSubTypes.Type(value = StatusLightWidget.class, name = "STATUS_LIGHT"),
        @JsonSubTypes.Type(value = StreamingGraphWidget.class, name = "STREAMING_GRAPH"),
        @JsonSubTypes.Type(value = SuperWidget.class, name = "SUPER"),
        @JsonSubTypes.Type(value = TextWidget.class, name = "LABEL")
})
public class Widget extends AConfigObject {
    // Fixed serialization version; changing it makes Java deserialization reject previously
    // serialized widgets, and each subclass declares its own.
    private static final long serialVersionUID = 1L;

    // Doubles as the JSON type id, so if a subclass instance has this changed to another
    // registered name, its JSON form is read back as that other subclass.
    private WidgetType type;
    // Primitive, so an unset id reads as 0 rather than null, unlike the boxed fields below.
    private long dashboardId;
    private String guid;
    private String title;
    private String label;
    private String description;
    private String drillDownUrl;
    // Position and size are primitive ints that default to 0; no range or overlap check is made
    // here.
    private int x;
    private int y;
    private int width;
    private int height;
    // Boxed, as are the other Boolean options, so null means unset and is distinct from false;
    // unboxing one directly throws a NullPointerException when it is null.
    private Boolean borderEnabled;
    private int borderThickness;
    // Colors are held as single ints, with background transparency kept separately as the double
    // backgroundAlpha.
    private int borderColor;
    private int backgroundColor;
    private double backgroundAlpha;
    // setBackgroundColors stores the caller's array itself, so later changes to that array show
    // through this widget.
    private int[] backgroundColors;
    private int color;
    // fontSize is kept even when useAutomaticFontSize is true; this class does not choose between
    // the two.
    private int fontSize;
    private Boolean useAutomaticFontSize;
    private Boolean useMetricBrowserAsDrillDown;
    private Boolean showValues;
    private Boolean showTimeRange;
    private Boolean showLegend;
    // Legend placement and column count are both nullable, and neither is tied to showLegend here.
    private LegendPosition legendPosition;
    private Long legendColumnCount;
    private Boolean compactMode;
    private Boolean renderIn3D;
    // Jackson derives the JSON name isGlobal from getIsGlobal and setIsGlobal, so the name in JSON
    // matches this field.
    private Boolean isGlobal;
    // startTime, endTime and minutesBeforeAnchorTime are boxed Longs, so each can be null on its
    // own; this class does not choose between a fixed range and a relative one.
    private Long startTime;
    private Long endTime;
    private Long minutesBeforeAnchorTime;
    // May be null or empty, and the two cases are not told apart here.
    private WidgetMetricMatchCriteriaV2[] widgetsMetricMatchCriterias;
    // Each entry names an entity by ids and names rather than by a live object, so it can be
    // reported after export and import.
    private EntityUniqueIdentifier[] missingEntities;

    public WidgetType getType() {
        return type;
    }

    // Called from subclass constructors and, because the type property is visible, by Jackson with
    // the value from the JSON.
    public void setType(WidgetType type) {
        this.type = type;
    }

    public long getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(long dashboardId) {
        this.dashboardId = dashboardId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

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

    public Boolean getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(Boolean isGlobal) {
        this.isGlobal = isGlobal;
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

    // Returns the stored array itself, so a caller that edits its elements edits this widget.
    public WidgetMetricMatchCriteriaV2[] getWidgetsMetricMatchCriterias() {
        return widgetsMetricMatchCriterias;
    }

    public void setWidgetsMetricMatchCriterias(WidgetMetricMatchCriteriaV2[] widgetsMetricMatchCriterias) {
        this.widgetsMetricMatchCriterias = widgetsMetricMatchCriterias;
    }

    public EntityUniqueIdentifier[] getMissingEntities() {
        return missingEntities;
    }

    // Stores the given array without copying it; passing null clears the list.
    public void setMissingEntities(EntityUniqueIdentifier[] missingEntities) {
        this.missingEntities = missingEntities;
    }
}
