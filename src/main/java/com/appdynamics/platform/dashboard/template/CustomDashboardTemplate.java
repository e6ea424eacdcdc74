/*
 * Holds the settings of one custom dashboard as plain get/set properties, with the entities it
 * refers to and the widgets placed on it, so the whole dashboard can be written out and read back
 * as one object graph. Each WidgetTemplate in the widget list is written with its own class name,
 * so widget subclasses survive the round trip. Apart from the preset format version and the one
 * derived range check, no member holds logic, and no setter validates what it is given.
 */
package com.appdynamics.platform.dashboard.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashBoardCanvasType;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Exported form of a custom dashboard: its settings, associated entities and widgets.
 */
public class CustomDashboardTemplate {
    /**
     * Bounds of the refresh interval, in milliseconds: 5 seconds to one day.
     */
    public static final long MIN_REFRESH_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    /**
     * Both bounds are longs in milliseconds: 5,000 and 86,400,000.
     */
    public static final long MAX_REFRESH_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /**
     * Preset on every new instance by the field initializer below. When Jackson reads a document
     * that lacks this property, it never calls the setter, so the preset stays and the document
     * counts as the current format.
     */
    public static final String CURRENT_DASHBOARD_FORMAT_VERSION = "4.0";

    private String name;
    private String description;
    private String dashboardFormatVersion = CURRENT_DASHBOARD_FORMAT_VERSION;
    private boolean template;
    private EntityType templateEntityType;
    private boolean warRoom;
    private int backgroundColor;
    private int color;
    private int height;
    private int width;
    private CustomDashBoardCanvasType canvasType;
    private String layoutType;
    /**
     * Compared against the long bounds above, with the int widened to long. The setter does not
     * check it, so any value can be stored, and only isRefreshIntervalInvalid reports an
     * out-of-range value.
     */
    private int refreshInterval;
    private Date startDate;
    private Date endDate;
    private int minutesBeforeAnchorTime;
    /**
     * Either list may be null if it was never set or was absent from the input. The getters return
     * the stored reference itself, so a caller that changes a list changes this template.
     */
    private List<EntityUniqueIdentifierTemplate> associatedEntityTemplates;
    private List<WidgetTemplate> widgetTemplates;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDashboardFormatVersion() {
        return dashboardFormatVersion;
    }

    public void setDashboardFormatVersion(String dashboardFormatVersion) {
        this.dashboardFormatVersion = dashboardFormatVersion;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public EntityType getTemplateEntityType() {
        return templateEntityType;
    }

    public void setTemplateEntityType(EntityType templateEntityType) {
        this.templateEntityType = templateEntityType;
    }

    public boolean isWarRoom() {
        return warRoom;
    }

    public void setWarRoom(boolean warRoom) {
        this.warRoom = warRoom;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public CustomDashBoardCanvasType getCanvasType() {
        return canvasType;
    }

    public void setCanvasType(CustomDashBoardCanvasType canvasType) {
        this.canvasType = canvasType;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getMinutesBeforeAnchorTime() {
        return minutesBeforeAnchorTime;
    }

    public void setMinutesBeforeAnchorTime(int minutesBeforeAnchorTime) {
        this.minutesBeforeAnchorTime = minutesBeforeAnchorTime;
    }

    public List<EntityUniqueIdentifierTemplate> getAssociatedEntityTemplates() {
        return associatedEntityTemplates;
    }

    public void setAssociatedEntityTemplates(List<EntityUniqueIdentifierTemplate> associatedEntityTemplates) {
        this.associatedEntityTemplates = associatedEntityTemplates;
    }

    public List<WidgetTemplate> getWidgetTemplates() {
        return widgetTemplates;
    }

    public void setWidgetTemplates(List<WidgetTemplate> widgetTemplates) {
        this.widgetTemplates = widgetTemplates;
    }

    /**
     * Whether the refresh interval lies outside MIN_REFRESH_INTERVAL and MAX_REFRESH_INTERVAL.
     */
    @JsonIgnore
    public boolean isRefreshIntervalInvalid() {
        // Both ends count as valid. For example, 5000 and 86400000 pass, while 4999 and 86400001
        // fail. The default 0 also fails, so a template whose interval was never set counts as
        // invalid. @JsonIgnore stops Jackson from writing this is-getter as a
        // refreshIntervalInvalid property.
        return refreshInterval < MIN_REFRESH_INTERVAL || refreshInterval > MAX_REFRESH_INTERVAL;
    }
}
