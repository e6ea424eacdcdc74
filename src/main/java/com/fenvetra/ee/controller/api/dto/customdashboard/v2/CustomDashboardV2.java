/*
 * Holds one dashboard's definition on top of the state inherited from ADashboard: its widgets,
 * time window, refresh interval, canvas size and colors, sharing flags, and free-form name/value
 * properties. The constructor marks the name as not required to be unique and applies the default
 * refresh interval. Field initializers give canvasType, layoutType and properties non-null
 * starting values. getWidgetByGuid is the only method with logic; the others store or return a
 * field.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.ADashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashBoardCanvasType;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;

import java.util.ArrayList;
import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomDashboardV2 extends ADashboard {
	/**
	 * Includes the spaces around the marker, so text joined with it needs no extra padding.
	 */
	public static final String METRIC_PATH_SEPARATOR_DISPLAY = " > ";
	/**
	 * 120 * 1000 evaluates to 120000. Every new dashboard gets this value from the constructor
	 * until setRefreshInterval replaces it.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL = 120 * 1000;
	private static final long serialVersionUID = 1L;

	private EntityUniqueIdentifier[] missingAssociatedEntities;

	private Widget[] widgets;

	private String securityToken;
	private boolean sharingRevoked;

	private boolean warRoom;
	private boolean template;
	private EntityType templateEntityType;

	private int minutesBeforeAnchorTime;
	private long startTime;
	private long endTime;

	private int refreshInterval;

	private int backgroundColor;
	private int color;
	private int height;
	private int width;

	private boolean disabled;

	/**
	 * Starts as absolute, so a dashboard whose canvas type is never set still has a non-null
	 * value. setCanvasType accepts null and would replace it.
	 */
	private CustomDashBoardCanvasType canvasType = CustomDashBoardCanvasType.CANVAS_TYPE_ABSOLUTE;

	/**
	 * An empty string rather than null, so String methods can be called on getLayoutType of a new
	 * instance without a null check.
	 */
	private String layoutType = "";

	/**
	 * Starts empty rather than null. setProperties stores the given list itself, and getProperties
	 * returns that live list, so adding to the result changes this dashboard.
	 */
	private List<NameValuePair> properties = new ArrayList<NameValuePair>();

	/**
	 * Jackson leaves this field out of both writing and reading, so uiState never travels through
	 * JSON and has to be set in code.
	 */
	@JsonIgnore
	private CustomDashboardUIState uiState;

	/**
	 * The refresh interval goes through the setter, so a subclass that overrides
	 * setRefreshInterval has that override run during construction.
	 */
	public CustomDashboardV2() {
		this.setNameUnique(false);
		setRefreshInterval(DEFAULT_REFRESH_INTERVAL);
	}

	public EntityUniqueIdentifier[] getMissingAssociatedEntities() {
		return missingAssociatedEntities;
	}

	public void setMissingAssociatedEntities(EntityUniqueIdentifier[] missingAssociatedEntities) {
		this.missingAssociatedEntities = missingAssociatedEntities;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public boolean isSharingRevoked() {
		return sharingRevoked;
	}

	public void setSharingRevoked(boolean sharingRevoked) {
		this.sharingRevoked = sharingRevoked;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getMinutesBeforeAnchorTime() {
		return minutesBeforeAnchorTime;
	}

	public void setMinutesBeforeAnchorTime(int minutesBeforeAnchorTime) {
		this.minutesBeforeAnchorTime = minutesBeforeAnchorTime;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public boolean isWarRoom() {
		return warRoom;
	}

	public void setWarRoom(boolean warRoom) {
		this.warRoom = warRoom;
	}

	public EntityType getTemplateEntityType() {
		return templateEntityType;
	}

	public void setTemplateEntityType(EntityType templateEntityType) {
		this.templateEntityType = templateEntityType;
	}

	public CustomDashBoardCanvasType getCanvasType() {
		return canvasType;
	}

	public void setCanvasType(CustomDashBoardCanvasType canvasType) {
		this.canvasType = canvasType;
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

	public String getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public Widget[] getWidgets() {
		return widgets;
	}

	public void setWidgets(Widget[] widgets) {
		this.widgets = widgets;
	}

	/**
	 * Scans widgets in array order and returns the first one whose guid equals guidToFind. For
	 * guids "a", "b", "a", asking for "a" returns the widget at index 0, so later duplicates are
	 * never returned. A null array, a null guid or no match all return null. A widget with a null
	 * guid never matches, because equals(null) is false.
	 */
	public Widget getWidgetByGuid(final String guidToFind) {
		if (widgets == null || guidToFind == null) {
			return null;
		}

		for (Widget widget : widgets) {
			if (guidToFind.equals(widget.getGuid())) {
				return widget;
			}
		}

		return null;
	}

	public List<NameValuePair> getProperties() {
		return properties;
	}

	public void setProperties(List<NameValuePair> properties) {
		this.properties = properties;
	}

	public CustomDashboardUIState getUiState() {
		return uiState;
	}

	public void setUiState(CustomDashboardUIState uiState) {
		this.uiState = uiState;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
