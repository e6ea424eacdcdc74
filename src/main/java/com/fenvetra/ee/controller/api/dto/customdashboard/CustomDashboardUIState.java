/*
 * Holds the full persisted and serialized state of one custom dashboard: its widgets, the metric
 * match criteria linked to those widgets by widget GUID, canvas size and colours, refresh
 * interval, a time window, and template and war-room flags. JAXB maps the polymorphic widget array
 * to XML through an element name for each widget class. getTimeRangeForDashboard turns the stored
 * window fields into a TimeRangeSpecifier. The lookups by GUID tie widgets to their criteria.
 * After reading from XML, callers are expected to run ensureValidStateAfterDeserializedFromXml,
 * which puts back defaults for fields left null.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlTransient;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class CustomDashboardUIState implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * JAXB uses these element names to pick the concrete subclass for each array entry in both
     * directions, so a widget class not listed here cannot be read from or written to XML through
     * this field. The names match the XmlRootElement names of the widget classes, for example
     * GAUGE, PIE, TIMESERIES_GRAPH and STREAMING_GRAPH.
     */
    @XmlElementRefs({ 
      @XmlElementRef(name="TIMESERIES_GRAPH", type=DashboardGraphWidgetUIState.class),
      @XmlElementRef(name="PIE", type=DashboardPieWidgetUIState.class),
      @XmlElementRef(name="GAUGE", type=DashboardGaugeWidgetUIState.class),
      @XmlElementRef(name="IFRAME", type=IFrameCustomDashboardWidgetUIState.class),
      @XmlElementRef(name="IMAGE", type=ImageDashboardWidgetUIState.class),
      @XmlElementRef(name="METRIC_LABEL", type=MetricLabelDashboardWidgetUIState.class),
      @XmlElementRef(name="STATUS_LIGHT", type=PolicyStatusDashboardWidgetUIState.class),
      @XmlElementRef(name="LABEL", type=TextDashboardWidgetUIState.class),
      @XmlElementRef(name="LIST", type=ListWidgetUIState.class),
      @XmlElementRef(name="LOG_TAIL", type=LogTailWidgetUIState.class),
      @XmlElementRef(name="STREAMING_GRAPH", type=DashboardStreamingGraphWidgetUIState.class) 
    })
	private ACustomDashboardWidgetUIState[] widgets;
	/**
	 * Kept as a flat array separate from widgets, and joined to them only through matching widget
	 * GUIDs, as in getWidgetMetricMatchCriteriaUIStatesByGuid.
	 */
	private WidgetMetricMatchCriteriaUIState[] widgetMetricMatchCriteriaUIStates;
	private int refreshInterval;

        private int backgroundColor;
        private int color;
        
	private int height;
	private int width;
	/**
	 * Stored as the enum constant's name string rather than the enum itself, so any string set
	 * through setCanvasType is accepted unchecked.
	 */
	private String canvasType = CustomDashBoardCanvasType.CANVAS_TYPE_ABSOLUTE.name();
	/**
	 * Zero selects the fixed startTime/endTime window in getTimeRangeForDashboard, and any other
	 * value selects a BEFORE_NOW window of this many minutes.
	 */
	private int minutesBeforeAnchorTime;
	/**
	 * Epoch milliseconds, passed straight to new Date(long) when the fixed time range is built.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * Boxed, so a setter or deserialization can still leave null despite the false default, and
	 * ensureValidStateAfterDeserializedFromXml resets it.
	 */
	private Boolean isTemplate=false;
	private Boolean isWarRoom=false;
	private EntityType templateEntityType;
	private String layoutType = "";

	
	/**
	 * Excluded from both JSON and XML so that this computed value is not written out as a stored
	 * property next to the fields it is derived from.
	 */
	@JsonIgnore
	@XmlTransient
	public TimeRangeSpecifier getTimeRangeForDashboard()
	{
		TimeRangeSpecifier trs = new TimeRangeSpecifier();
		// The test reads the anchor minutes through the getter, so an override in a subclass would
		// change which branch runs.
		if (getMinutesBeforeAnchorTime()==0)
		{
			trs.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
			trs.setStartTime(new Date(startTime));
			trs.setEndTime(new Date(endTime));
			// Divides the millisecond span before casting, so partial minutes are truncated. For
			// example, startTime 0 and endTime 5,430,000 give 5,430,000 / 60000 = 90 minutes, and
			// a span of 90,000 ms gives 1. An endTime earlier than startTime gives a negative
			// duration.
			trs.setDurationInMinutes((int)((endTime - startTime) / 60000));
		}
		else
		{
			// In this branch the start and end times are never set on the specifier, so startTime
			// and endTime are ignored.
			trs.setType(TimeRangeSpecifierType.BEFORE_NOW);
			trs.setDurationInMinutes(getMinutesBeforeAnchorTime());
			
		}
		return trs;
	}


	public String getCanvasType() {
		return canvasType;
	}


	public void setCanvasType(String canvasType) {
		this.canvasType = canvasType;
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

	public ACustomDashboardWidgetUIState[] getWidgets() {
		return widgets;
	}

	/**
	 * Because this is varargs, setWidgets() stores an empty array and setWidgets(a, b) stores a
	 * new two-element array. An array passed in directly is stored as is.
	 */
	public void setWidgets(ACustomDashboardWidgetUIState... widgets) {
		this.widgets = widgets;
	}

	public WidgetMetricMatchCriteriaUIState[] getWidgetMetricMatchCriteriaUIStates() {
		return widgetMetricMatchCriteriaUIStates;
	}

	public void setWidgetMetricMatchCriteriaUIStates(
			WidgetMetricMatchCriteriaUIState[] widgetMetricMatchCriteriaUIStates) {
		this.widgetMetricMatchCriteriaUIStates = widgetMetricMatchCriteriaUIStates;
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

	/**
	 * Linear scan that returns the first widget whose GUID equals guidToFind. It returns null when
	 * widgets is null or nothing matches. A null guidToFind throws NullPointerException once there
	 * is at least one widget.
	 */
	public ACustomDashboardWidgetUIState getWidgetByGuid(String guidToFind)
	{
		if (widgets!=null)
		{
			for (ACustomDashboardWidgetUIState widget : widgets)
			{
				// Calling equals on the argument means a widget whose GUID is null simply fails to
				// match instead of throwing.
				if (guidToFind.equals(widget.getWidgetGuid()))
				{
					return widget;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns every criteria entry whose widget GUID matches, in array order. The result is an
	 * empty array, never null, when nothing matches or when either widgets or the criteria array
	 * is null. For example, criteria with GUIDs [a, b, a] and guidToFind a give the first and
	 * third entries.
	 */
	public WidgetMetricMatchCriteriaUIState[] getWidgetMetricMatchCriteriaUIStatesByGuid(String guidToFind)
	{
		ArrayList<WidgetMetricMatchCriteriaUIState> results = new ArrayList<WidgetMetricMatchCriteriaUIState> ();
		// The widgets array is checked too, even though only the criteria are scanned, so with
		// widgets null the result is empty whatever criteria exist.
		if (widgets!=null && widgetMetricMatchCriteriaUIStates!=null)
		{
			for (WidgetMetricMatchCriteriaUIState widgetMMCUIState : widgetMetricMatchCriteriaUIStates)
			{
				if (guidToFind.equals(widgetMMCUIState.getWidgetGuid()))
				{
					results.add(widgetMMCUIState);
				}
			}
		}		
		return results.toArray(new WidgetMetricMatchCriteriaUIState[results.size()]);
	}
	
	

	public Boolean getIsTemplate() {
		return isTemplate;
	}


	public void setIsTemplate(Boolean isTemplate) {
		this.isTemplate = isTemplate;
	}


	public Boolean getIsWarRoom() {
		return isWarRoom;
	}


	public void setIsWarRoom(Boolean isWarRoom) {
		this.isWarRoom = isWarRoom;
	}

	

	public EntityType getTemplateEntityType() {
		return templateEntityType;
	}


	public void setTemplateEntityType(EntityType templateEntityType) {
		this.templateEntityType = templateEntityType;
	}

	public String getLayoutType() {
		return layoutType;
	}


	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}


	/**
	 * Call this method after deserializing from a custom dashboard configuration
	 * XML document to fill in defaults for properties that may be missing.
	 */
	public void ensureValidStateAfterDeserializedFromXml() {
		// Each null check puts back the same value as the matching field initializer, so code that
		// runs after this can unbox the flags and use canvasType and layoutType without null
		// checks.
		if (null == isTemplate) {
			isTemplate = Boolean.FALSE;
		}
		if (null == isWarRoom) {
			isWarRoom = Boolean.FALSE;
		}
		if (null == canvasType) {
			canvasType = CustomDashBoardCanvasType.CANVAS_TYPE_ABSOLUTE.name();
		}
		if (null == layoutType) {
			layoutType = "";
		}
	}
	
}
