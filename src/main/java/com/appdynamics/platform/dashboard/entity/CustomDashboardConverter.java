/*
 * Converts custom dashboards between an older form, where widget settings sit in a
 * CustomDashboardUIState of per-widget UI states beside flat lists of metric match criteria, and a
 * V2 form in which each widget object carries its own settings and criteria. toV2 and fromV2
 * handle the DTO directions, and reconstructWidgetEntitiesFromUIState builds JPA widget entities
 * from a UI state, loading the dashboard's stored criteria through the given EntityManager. Each
 * path merges criteria data from separate sources (stored criteria, criterion UI states and each
 * data widget's name-to-metric-type pairs) through maps keyed first by widget guid and then by
 * criterion name, so guids on widgets and names on criteria are the join keys that must agree. The
 * remaining helpers map single criteria between the two DTO shapes and turn a color palette's ints
 * into a comma-separated string and back.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AggregationType;
import com.fenvetra.ee.controller.api.constants.EntitySelectionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardDataWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ColorPalette;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashBoardCanvasType;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGaugeWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardStreamingGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.IFrameCustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.IconPosition;
import com.fenvetra.ee.controller.api.dto.customdashboard.ImageDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LogTailWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.PolicyStatusDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextAlign;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.EventListWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.GaugeWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.GraphWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.IFrameWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.ImageWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.LogTailWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.MetricLabelWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.PieWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.StatusLightWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.StreamingGraphWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.TextWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.PolicyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Every member is static and the class keeps no mutable state of its own; each call works on the
 * objects passed in or created during the call.
 */
public class CustomDashboardConverter {
	/**
	 * Used only by reconstructWidgetEntitiesFromUIState, which logs an IllegalObjectStateException
	 * at SEVERE before rethrowing it wrapped.
	 */
	private static final Logger logger = Logger.getLogger(CustomDashboardConverter.class.getName());

    /**
     * JPQL that loads every stored criterion entity of one dashboard through its dashboard
     * association. The entity name is taken from the class's simple name, so it follows the class
     * if it is renamed, and :dashboardId is bound from the dashboard entity's id just before the
     * query runs.
     */
    private static final String FIND_WIDGET_METRIC_MATCH_CRITERIA_FOR_DASHBOARD =
            "select e from " + WidgetMetricMatchCriteriaEntity.class.getSimpleName()
                    + " e where e.dashboard.id = :dashboardId";

	/**
	 * Metadata is copied field by field; layout fields come from the UI state when one exists, and
	 * getV2Widgets rebuilds the widgets from the stored criteria together with the widget and
	 * criterion UI states. With no UI state the layout fields of the result stay unset and only
	 * the orphan path of getV2Widgets can produce widgets, one bare graph widget per criterion
	 * guid. The widget array on the result is null, not empty, when nothing is produced.
	 */
	public static CustomDashboardV2 toV2(CustomDashboard dashboard) {
		com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2 dashboardV2 = 
			new com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2();
		dashboardV2.setId(dashboard.getId());
		dashboardV2.setVersion(dashboard.getVersion());
		dashboardV2.setName(dashboard.getName());
		dashboardV2.setDescription(dashboard.getDescription());
		dashboardV2.setMissingAssociatedEntities(dashboard.getMissingAssociatedEntities());
		dashboardV2.setSecurityToken(dashboard.getSecurityToken());
		dashboardV2.setSharingRevoked(dashboard.isSharingRevoked());
		dashboardV2.setCreatedBy(dashboard.getCreatedBy());
		dashboardV2.setModifiedBy(dashboard.getModifiedBy());
		dashboardV2.setCreatedOn(dashboard.getCreatedOn());
		dashboardV2.setModifiedOn(dashboard.getModifiedOn());

		CustomDashboardUIState uiState = dashboard.getDashboardUIState();
		// Both stay null when there is no UI state; getV2Widgets treats a null array the same as
		// an empty one.
		ACustomDashboardWidgetUIState[] widgetUIStates = null;
		WidgetMetricMatchCriteriaUIState[] wmmcUIStates = null;

		if (uiState != null) {
			dashboardV2.setRefreshInterval(uiState.getRefreshInterval());
			// Enum.valueOf needs the stored canvas type to be the exact name of a
			// CustomDashBoardCanvasType constant. A null leaves the canvas type unset and any other
			// string throws IllegalArgumentException.
			if (uiState.getCanvasType() != null) {
				dashboardV2.setCanvasType(CustomDashBoardCanvasType.valueOf(uiState.getCanvasType()));
			}
			dashboardV2.setBackgroundColor(uiState.getBackgroundColor());
			dashboardV2.setWarRoom(uiState.getIsWarRoom());
			dashboardV2.setTemplate(uiState.getIsTemplate());
			dashboardV2.setTemplateEntityType(uiState.getTemplateEntityType());
			
			// The V2 color is filled from the background color rather than from a separate field,
			// so both V2 properties carry the same value; fromV2 does the same in the other
			// direction.
			dashboardV2.setColor(uiState.getBackgroundColor());
			dashboardV2.setHeight(uiState.getHeight());
			dashboardV2.setWidth(uiState.getWidth());
			dashboardV2.setLayoutType(uiState.getLayoutType());
			dashboardV2.setStartTime(uiState.getStartTime());
			dashboardV2.setEndTime(uiState.getEndTime());
			dashboardV2.setMinutesBeforeAnchorTime(uiState.getMinutesBeforeAnchorTime());

			// These two arrays go on to getV2Widgets, which joins them with the stored criteria by
			// widget guid and criterion name.
			widgetUIStates = uiState.getWidgets();
			wmmcUIStates = uiState.getWidgetMetricMatchCriteriaUIStates();

		}
		// The dashboard id passed here is stamped onto every widget and every criterion that
		// getV2Widgets builds.
		com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget[] widgets = getV2Widgets(dashboard.getId(), dashboard.getWidgetsMetricMatchCriterias(), widgetUIStates, wmmcUIStates);
		dashboardV2.setWidgets(widgets);

		return dashboardV2;
	}
	
	/**
	 * ANALYTICS widgets are dropped first. The remaining widgets always supply the flat criteria
	 * list, while the UI state is either taken as supplied on the V2 object or rebuilt from its
	 * top-level layout fields and those widgets.
	 */
	public static CustomDashboard fromV2(com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2 dashboardV2) {
		CustomDashboard dashboard = new CustomDashboard();
		dashboard.setId(dashboardV2.getId());
		dashboard.setVersion(dashboardV2.getVersion());
		dashboard.setName(dashboardV2.getName());
		dashboard.setDescription(dashboardV2.getDescription());
		dashboard.setMissingAssociatedEntities(dashboardV2.getMissingAssociatedEntities());
		dashboard.setSecurityToken(dashboardV2.getSecurityToken());
		dashboard.setSharingRevoked(dashboardV2.isSharingRevoked());
		dashboard.setCreatedBy(dashboardV2.getCreatedBy());
		dashboard.setModifiedBy(dashboardV2.getModifiedBy());
		dashboard.setCreatedOn(dashboardV2.getCreatedOn());
		dashboard.setModifiedOn(dashboardV2.getModifiedOn());
		
		// A list is used because the number of non-ANALYTICS widgets is known only after
		// filtering; a null widget array yields an empty list, so later steps receive a
		// zero-length array rather than null.
		ArrayList<com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget> widgetList = new ArrayList<com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget>();
		if (dashboardV2.getWidgets() != null) {
			for (com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget widget: dashboardV2.getWidgets()) {
				// Removing ANALYTICS widgets here keeps them out of both the criteria list and the
				// rebuilt UI state; convertWidgetToWidgetUIState has no case for that type and
				// would throw IllegalArgumentException from its default branch.
				if (widget.getType() == WidgetType.ANALYTICS) {
					continue;
				}
				widgetList.add(widget);
			}
		}
		
		com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget[] widgets = widgetList.toArray(new com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget[widgetList.size()]);
			
		// Criteria are derived from the V2 widgets even when the V2 object carries its own UI
		// state below, so the stored criteria follow the widget list rather than that UI state.
		dashboard.setWidgetsMetricMatchCriterias(convertWidgetsToWmmcs(widgets));
		CustomDashboardUIState uiState = dashboardV2.getUiState();
		// A UI state supplied on the V2 object is kept as it is and the top-level layout fields
		// are then not used for it; only when it is absent is a new one assembled from those
		// fields and the widgets.
		if (uiState == null) {
			uiState = new CustomDashboardUIState();
			
			uiState.setRefreshInterval(dashboardV2.getRefreshInterval());
			if (dashboardV2.getCanvasType() != null) {
				// name() writes the exact constant name, which is what the valueOf call in toV2
				// expects, so a canvas type survives a round trip.
				uiState.setCanvasType(dashboardV2.getCanvasType().name());
			}
			uiState.setBackgroundColor(dashboardV2.getBackgroundColor());
			uiState.setIsWarRoom(dashboardV2.isWarRoom());
			uiState.setIsTemplate(dashboardV2.isTemplate());
			uiState.setTemplateEntityType(dashboardV2.getTemplateEntityType());
			
			// Mirrors toV2: the UI state's color is written from the background color too.
			uiState.setColor(dashboardV2.getBackgroundColor());
			uiState.setHeight(dashboardV2.getHeight());
			uiState.setWidth(dashboardV2.getWidth());
			uiState.setLayoutType(dashboardV2.getLayoutType());
			uiState.setStartTime(dashboardV2.getStartTime());
			uiState.setEndTime(dashboardV2.getEndTime());
			uiState.setMinutesBeforeAnchorTime(dashboardV2.getMinutesBeforeAnchorTime());
				
			// Both arrays come from the same filtered widget array: one UI state per widget, in
			// widget order, plus one criterion UI state for each criterion that has a series type.
			uiState.setWidgets(convertWidgetsToWidgetUIStates(widgets));
			uiState.setWidgetMetricMatchCriteriaUIStates(convertWidgetsToWmmcUIStates(widgets));
		}

		dashboard.setDashboardUIState(uiState);
	
		return dashboard;
	}
	
	/**
	 * Converts each element with the single-dashboard fromV2 and keeps the input order; a null
	 * array gives null and an empty array gives an empty one.
	 */
	public static CustomDashboard[] fromV2(com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2[] dashboardV2s) {
		if (dashboardV2s == null) {
			return null;
		}
		
		CustomDashboard[] dashboards = new CustomDashboard[dashboardV2s.length];
		for (int i=0; i<dashboardV2s.length; i++) {
			dashboards[i] = fromV2(dashboardV2s[i]);
		}
		return dashboards;
	}

	/**
	 * Flattens the criteria of all widgets, in widget order and then criterion order, into
	 * criterion UI states holding display settings keyed by widget guid and criterion name. No
	 * widgets gives a zero-length array, never null.
	 */
	private static WidgetMetricMatchCriteriaUIState[] convertWidgetsToWmmcUIStates(Widget[] widgets) {
		if (widgets == null || widgets.length == 0) {
			return new WidgetMetricMatchCriteriaUIState[0];
		}
		
		List<WidgetMetricMatchCriteriaUIState> wmmcUIStateList = new ArrayList<WidgetMetricMatchCriteriaUIState>();
		for (Widget widget : widgets) {
			WidgetMetricMatchCriteriaV2[] wmmcV2s = widget.getWidgetsMetricMatchCriterias();
			
			if (wmmcV2s == null || wmmcV2s.length  == 0) {
				continue;
			}
			
			for (WidgetMetricMatchCriteriaV2 wmmcV2 : wmmcV2s) {
				
				// criteria without a series type get no UI state
				if (wmmcV2.getSeriesType() == null) {
					continue;
				}
				// Only display data goes into this UI state; id, version and match criteria travel
				// in the flat criteria list, and the metric type travels in the
				// name-to-metric-type pairs built by convertWidgetsToWidgetUIStates.
				WidgetMetricMatchCriteriaUIState wmmcUIState = new WidgetMetricMatchCriteriaUIState();
				wmmcUIState.setWidgetGuid(wmmcV2.getWidgetGuid());
				wmmcUIState.setWidgetMetricMatchCriteriaName(wmmcV2.getName());
				wmmcUIState.setShowRawMetricName(wmmcV2.getShowRawMetricName());
				wmmcUIState.setSeriesType(wmmcV2.getSeriesType());
				ColorPalette colorPalette = wmmcV2.getColorPalette();
				// A missing palette becomes one with zero colors, so each UI state built here has
				// a non-null palette. Serialized, that empty palette gives null, because
				// serializeColorsToString returns null for an empty array.
				if (colorPalette == null) {
					colorPalette = new ColorPalette();
					colorPalette.setColors(new int[0]);
				}
				wmmcUIState.setColorPalette(colorPalette);
				
				wmmcUIStateList.add(wmmcUIState);
			}
		}
		
		WidgetMetricMatchCriteriaUIState[] wmmcUIStates = new WidgetMetricMatchCriteriaUIState[wmmcUIStateList.size()]; 
		wmmcUIStateList.toArray(wmmcUIStates);
		return wmmcUIStates;
		
	}
	/**
	 * Builds one widget UI state per widget in two passes. The first pass collects, per widget
	 * guid, a map from criterion name to a pair of that name and its metric type's constant name;
	 * the second converts each widget and hands data widget UI states those pairs, which
	 * getV2Widgets later reads back.
	 */
	private static ACustomDashboardWidgetUIState[] convertWidgetsToWidgetUIStates(Widget[] widgets) {
		ACustomDashboardWidgetUIState[] widgetUIStates = new ACustomDashboardWidgetUIState[0];

		// Nothing to convert gives the zero-length array created above, never null.
		if (widgets == null || widgets.length <= 0) {
			return widgetUIStates;
		}
		
		Map<String, Map<String, NameValuePair>> guidToNvpMap = new HashMap<String, Map<String,NameValuePair>>();
		for (Widget widget : widgets) {
			// Widgets sharing a guid share one inner map, so their criteria are merged and every
			// such data widget receives the same combined pairs.
			Map<String, NameValuePair> nameNvpMap = guidToNvpMap.get(widget.getGuid());
			if (nameNvpMap == null) {
				nameNvpMap = new HashMap<String, NameValuePair>();
				guidToNvpMap.put(widget.getGuid(), nameNvpMap);
			}
			
			WidgetMetricMatchCriteriaV2[] wmmcs = widget.getWidgetsMetricMatchCriterias();
			if (wmmcs != null && wmmcs.length > 0) {
				for (WidgetMetricMatchCriteriaV2 wmmc : wmmcs) {
					String name = wmmc.getName();
					PolicyTemplateType value = wmmc.getMetricType();
					
					// A repeated criterion name reuses its pair. With a non-null metric type the
					// later value wins; a null metric type leaves whatever value the pair already
					// had, and a name only ever seen with null ends up as a pair with a null
					// value.
					NameValuePair nvp = nameNvpMap.get(name);
					if (nvp == null) {
						nvp = new NameValuePair();
						nameNvpMap.put(name, nvp);
					}

					nvp.setName(name);
					if (value != null) {
						nvp.setValue(value.name());
					}
				}
			}
			
		}
		
		// Reached only after the empty case returned early, so the length equals the number of
		// input widgets and index i holds the UI state of widgets[i].
		widgetUIStates = new ACustomDashboardWidgetUIState[widgets.length]; 
		for (int i=0; i<widgetUIStates.length; i++) {

			// Each widget must have a non-null type with a case in convertWidgetToWidgetUIState,
			// or this call throws.
			ACustomDashboardWidgetUIState widgetUIState = convertWidgetToWidgetUIState(widgets[i]);
			
			
			// Only data widget UI states can hold the pairs; for other UI states the names
			// collected for their guid are ignored.
			if (widgetUIState instanceof ACustomDashboardDataWidgetUIState) {
				Map<String, NameValuePair> nameNvpMap = guidToNvpMap.get(widgetUIState.getWidgetGuid());
				// An empty map leaves the property unset rather than setting an empty array.
				// HashMap iteration order is unspecified, so the order of pairs in the array can
				// differ from the order of the widget's criteria.
				if (nameNvpMap != null && nameNvpMap.size() > 0 ) {
					NameValuePair[] nvps = new NameValuePair[nameNvpMap.size()];
					nameNvpMap.values().toArray(nvps);
					((ACustomDashboardDataWidgetUIState)widgetUIState).setMetricMatchCriteriaNameToMetricType(nvps);
				}
				
			}
			widgetUIStates[i] = widgetUIState;
		}
	
		return widgetUIStates;
	}

	/**
	 * Builds V2 widgets in three steps. First it merges stored criteria and criterion UI states
	 * into one V2 criterion per widget guid and name; then it builds one widget per widget UI
	 * state, attaches that guid's criteria and applies metric types from the UI state's
	 * name-to-metric-type pairs; finally, if no widget was built, each guid with criteria becomes
	 * a bare graph widget. Returns null when no widget results.
	 */
	private static Widget[] getV2Widgets(long dashboardId, WidgetMetricMatchCriteria[] widgetMetricMatchCriterias, final ACustomDashboardWidgetUIState[] widgetUIStates, WidgetMetricMatchCriteriaUIState[] widgetMetricMatchCriteriaUIStates) {
		
		Map<String, Map<String, WidgetMetricMatchCriteriaV2>> guidToWmmcV2Map = new HashMap<String, Map<String, WidgetMetricMatchCriteriaV2>>();

		
		// The criterion UI state pass sits inside this check, so criterion UI states are read only
		// when at least one stored criterion exists; with none, the map stays empty and the
		// widgets built below get no criteria.
		if (widgetMetricMatchCriterias != null && widgetMetricMatchCriterias.length > 0) {
			//first copy over the non-UI data from the old matchcriteria
			for (WidgetMetricMatchCriteria widgetMetricMatchCriteria : widgetMetricMatchCriterias) {
				String guid = widgetMetricMatchCriteria.getWidgetGuid();
				String name = widgetMetricMatchCriteria.getName();
				
				// Lookup-or-create on both levels means a repeated guid and name fills the same V2
				// object, with the later stored criterion's id, version and match criteria
				// replacing the earlier ones.
				Map<String, WidgetMetricMatchCriteriaV2> nameToWmmcV2Map = guidToWmmcV2Map.get(guid);
				if (nameToWmmcV2Map == null) {
					nameToWmmcV2Map = new HashMap<String, WidgetMetricMatchCriteriaV2>();
					guidToWmmcV2Map.put(guid, nameToWmmcV2Map);
				}

				WidgetMetricMatchCriteriaV2 wmmcV2 = nameToWmmcV2Map.get(name);
				if (wmmcV2 == null) {
					wmmcV2 = new WidgetMetricMatchCriteriaV2();
					nameToWmmcV2Map.put(name, wmmcV2);
				}

				wmmcV2.setName(name);
				wmmcV2.setWidgetGuid(guid);
				wmmcV2.setDashboardId(dashboardId);
				// Id, version and match criteria come only from stored criteria; an entry created
				// only by a criterion UI state below has none of them.
				wmmcV2.setId(widgetMetricMatchCriteria.getId());
				wmmcV2.setVersion(widgetMetricMatchCriteria.getVersion());
				wmmcV2.setMetricMatchCriteria(widgetMetricMatchCriteria.getMetricMatchCriteria());
			}
			
			// copy over the ui state data
			if (widgetMetricMatchCriteriaUIStates != null && widgetMetricMatchCriteriaUIStates.length > 0) {
				// A UI state whose guid and name match no stored criterion still creates a new
				// entry, holding only name, guid, dashboard id and display settings.
				for (WidgetMetricMatchCriteriaUIState widgetUIState : widgetMetricMatchCriteriaUIStates) {
					String guid = widgetUIState.getWidgetGuid();
					String name = widgetUIState.getWidgetMetricMatchCriteriaName();
					
					Map<String, WidgetMetricMatchCriteriaV2> nameToWmmcV2Map = guidToWmmcV2Map.get(guid);
					if (nameToWmmcV2Map == null) {
						nameToWmmcV2Map = new HashMap<String, WidgetMetricMatchCriteriaV2>();
						guidToWmmcV2Map.put(guid, nameToWmmcV2Map);
					}
					
					WidgetMetricMatchCriteriaV2 wmmcV2 = nameToWmmcV2Map.get(name);
					if (wmmcV2 == null) {
						wmmcV2 = new WidgetMetricMatchCriteriaV2();
						nameToWmmcV2Map.put(name, wmmcV2);
					}
					
					wmmcV2.setName(name);
					wmmcV2.setWidgetGuid(guid);
					wmmcV2.setDashboardId(dashboardId);

					// Display settings overwrite earlier values for the same guid and name, null
					// included, so with duplicate UI states the last one wins.
					wmmcV2.setSeriesType(widgetUIState.getSeriesType());
					wmmcV2.setShowRawMetricName(widgetUIState.getShowRawMetricName());        
					wmmcV2.setColorPalette(widgetUIState.getColorPalette());
				}
			}
		}
		
		List<Widget> widgets = new ArrayList<Widget>();

		
		if (widgetUIStates != null && widgetUIStates.length > 0) {
			for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStates) {

				// Assigned by the case for the widget's type; the shared fields after the switch
				// are written through this base-typed reference.
				Widget widget = null;

				// The type chosen here selects both the case and the cast inside it; a UI state
				// whose class does not fit the cast in its case throws ClassCastException.
				WidgetType type = WidgetType.getWidgetType(widgetUIState);
				switch(type) {
				case PIE:
					PieWidget pieWidget = new PieWidget();
					widget = pieWidget;
					DashboardPieWidgetUIState pieWidgetUIState = (DashboardPieWidgetUIState)widgetUIState;
					
					pieWidget.setShowLabels(pieWidgetUIState.getShowLabels());
					pieWidget.setShowValues(pieWidgetUIState.getShowValues());
					pieWidget.setShowPercentValues(pieWidgetUIState.getShowPercentValues());
					pieWidget.setBackgroundColors(pieWidgetUIState.getBackgroundColors());
					pieWidget.setCompactMode(pieWidgetUIState.getCompactMode());
					pieWidget.setRenderIn3D(pieWidgetUIState.getRenderIn3D());
					pieWidget.setShowTimeRange(pieWidgetUIState.getShowTimeRange());
					pieWidget.setShowLegend(pieWidgetUIState.getShowLegend());
					pieWidget.setLegendPosition(pieWidgetUIState.getLegendPosition());
					// The legend column count is widened to long for the V2 widget;
					// convertWidgetToWidgetUIState narrows it back with intValue.
					pieWidget.setLegendColumnCount((long)pieWidgetUIState.getLegendColumnCount());
					
					widget.setTitle(pieWidgetUIState.getTitle());
					widget.setIsGlobal(pieWidgetUIState.getIsGlobal());
					widget.setStartTime(pieWidgetUIState.getStartTime());
					widget.setEndTime(pieWidgetUIState.getEndTime());
					// Minutes before the anchor time become a long on the V2 widget;
					// convertWidgetToWidgetUIState copies them back with intValue only when
					// non-null.
					widget.setMinutesBeforeAnchorTime((long) pieWidgetUIState.getMinutesBeforeAnchorTime());

					break;
				case GAUGE:
					GaugeWidget gaugeWidget = new GaugeWidget();
					widget = gaugeWidget;
					DashboardGaugeWidgetUIState gaugeWidgetUIState = (DashboardGaugeWidgetUIState)widgetUIState;
					
					gaugeWidget.setUseMinMaxValues(gaugeWidgetUIState.getUseMinMaxValues());
					gaugeWidget.setMinValue(gaugeWidgetUIState.getMinValue());
					gaugeWidget.setMaxValue(gaugeWidgetUIState.getMaxValue());
					gaugeWidget.setShowLabels(gaugeWidgetUIState.getShowLabels());
					gaugeWidget.setShowValues(gaugeWidgetUIState.getShowValues());
					gaugeWidget.setShowPercentValues(gaugeWidgetUIState.getShowPercentValues());
					gaugeWidget.setBackgroundColors(gaugeWidgetUIState.getBackgroundColors());
					gaugeWidget.setRenderIn3D(gaugeWidgetUIState.getRenderIn3D());
					gaugeWidget.setShowTimeRange(gaugeWidgetUIState.getShowTimeRange());
					gaugeWidget.setDataMetricName(gaugeWidgetUIState.getDataMetricName());
					
					widget.setTitle(gaugeWidgetUIState.getTitle());
					widget.setIsGlobal(gaugeWidgetUIState.getIsGlobal());
					widget.setStartTime(gaugeWidgetUIState.getStartTime());
					widget.setEndTime(gaugeWidgetUIState.getEndTime());
					widget.setMinutesBeforeAnchorTime((long) gaugeWidgetUIState.getMinutesBeforeAnchorTime());

					break;
				case TIMESERIES_GRAPH:
					GraphWidget graphWidget = new GraphWidget();
					widget = graphWidget;
					DashboardGraphWidgetUIState graphWidgetUIState = (DashboardGraphWidgetUIState)widgetUIState;
					
					// Order matters: a present query first forces showEvents TRUE and the explicit
					// flag below may override it. Query present with explicit FALSE ends FALSE;
					// query present with no explicit value ends TRUE; no query and no explicit
					// value leaves showEvents unset. A present query whose filter is null still
					// copies a null filter and still forces TRUE.
					if (graphWidgetUIState.getQuery() != null) {
						graphWidget.setEventFilter(graphWidgetUIState.getQuery().getEventStreamItemFilter());
						
						//if query is non-null, then the legacy logic assumed that showEvents was true
						graphWidget.setShowEvents(Boolean.TRUE);
					}
					
					//
					// we have an explicit boolean on the UI state now, so use it
					//
					if (graphWidgetUIState.getShowEvents() != null) {
						graphWidget.setShowEvents(graphWidgetUIState.getShowEvents());
					}
					
					graphWidget.setAxisType(graphWidgetUIState.getAxisType());
					graphWidget.setHorizontalAxisLabel(graphWidgetUIState.getHorizontalAxisLabel());
					graphWidget.setVerticalAxisLabel(graphWidgetUIState.getVerticalAxisLabel());
					graphWidget.setHideHorizontalAxis(graphWidgetUIState.getHideHorizontalAxis());
					graphWidget.setBackgroundColors(graphWidgetUIState.getBackgroundColors());
					graphWidget.setCompactMode(graphWidgetUIState.getCompactMode());
					graphWidget.setRenderIn3D(graphWidgetUIState.getRenderIn3D());
					graphWidget.setShowTimeRange(graphWidgetUIState.getShowTimeRange());
					graphWidget.setStackMode(graphWidgetUIState.getStackMode());
					graphWidget.setShowLegend(graphWidgetUIState.getShowLegend());
					graphWidget.setLegendPosition(graphWidgetUIState.getLegendPosition());
					graphWidget.setLegendColumnCount((long)graphWidgetUIState.getLegendColumnCount());

					widget.setIsGlobal(graphWidgetUIState.getIsGlobal());
					widget.setStartTime(graphWidgetUIState.getStartTime());
					widget.setEndTime(graphWidgetUIState.getEndTime());
					widget.setMinutesBeforeAnchorTime((long) graphWidgetUIState.getMinutesBeforeAnchorTime());

					widget.setTitle(graphWidgetUIState.getTitle());	
					
					break;
				case STREAMING_GRAPH:
					// Streaming graphs are built as a StreamingGraphWidget, with the STREAMING_GRAPH
					// type set after the switch. Unlike the time-series case,
					// showEvents is never set here.
					StreamingGraphWidget streamingGraphWidget = new StreamingGraphWidget();
					widget = streamingGraphWidget;
					DashboardGraphWidgetUIState streamingGraphWidgetUIState = (DashboardGraphWidgetUIState)widgetUIState;
					
					if (streamingGraphWidgetUIState.getQuery() != null) {
						streamingGraphWidget.setEventFilter(streamingGraphWidgetUIState.getQuery().getEventStreamItemFilter());
					}

					streamingGraphWidget.setAxisType(streamingGraphWidgetUIState.getAxisType());
					streamingGraphWidget.setHorizontalAxisLabel(streamingGraphWidgetUIState.getHorizontalAxisLabel());
					streamingGraphWidget.setVerticalAxisLabel(streamingGraphWidgetUIState.getVerticalAxisLabel());
					streamingGraphWidget.setHideHorizontalAxis(streamingGraphWidgetUIState.getHideHorizontalAxis());
					streamingGraphWidget.setBackgroundColors(streamingGraphWidgetUIState.getBackgroundColors());
					streamingGraphWidget.setCompactMode(streamingGraphWidgetUIState.getCompactMode());
					streamingGraphWidget.setRenderIn3D(streamingGraphWidgetUIState.getRenderIn3D());
					streamingGraphWidget.setShowTimeRange(streamingGraphWidgetUIState.getShowTimeRange());
					streamingGraphWidget.setShowLegend(streamingGraphWidgetUIState.getShowLegend());
					streamingGraphWidget.setStackMode(streamingGraphWidgetUIState.getStackMode());
					streamingGraphWidget.setLegendPosition(streamingGraphWidgetUIState.getLegendPosition());
					streamingGraphWidget.setLegendColumnCount((long)streamingGraphWidgetUIState.getLegendColumnCount());
					
					widget.setTitle(streamingGraphWidgetUIState.getTitle());
					widget.setIsGlobal(streamingGraphWidgetUIState.getIsGlobal());
					widget.setStartTime(streamingGraphWidgetUIState.getStartTime());
					widget.setEndTime(streamingGraphWidgetUIState.getEndTime());
					widget.setMinutesBeforeAnchorTime((long) streamingGraphWidgetUIState.getMinutesBeforeAnchorTime());
					
					break;
				// Log tail widgets take only title, regex, path and node id from their UI state;
				// the global flag and time range are not copied.
				case LOG_TAIL:
					LogTailWidget logTailWidget = new LogTailWidget();
					widget = logTailWidget;
					LogTailWidgetUIState logTailWidgetUIState = (LogTailWidgetUIState)widgetUIState;
				
					logTailWidget.setTitle(logTailWidgetUIState.getTitle());
					logTailWidget.setRegex(logTailWidgetUIState.getRegex());
					logTailWidget.setPath(logTailWidgetUIState.getPath());
					logTailWidget.setNodeId(logTailWidgetUIState.getNodeId());
					break;
				// IFRAME and IMAGE widgets likewise copy just their URL and title.
				case IFRAME:
					IFrameWidget iframeWidget = new IFrameWidget();
					widget = iframeWidget;
					IFrameCustomDashboardWidgetUIState iframeWidgetUIState = (IFrameCustomDashboardWidgetUIState)widgetUIState;
					
					iframeWidget.setSourceURL(iframeWidgetUIState.getSourceURL());
					iframeWidget.setTitle(iframeWidgetUIState.getTitle());

					break;
				case IMAGE:
					ImageWidget imageWidget = new ImageWidget();
					widget = imageWidget;
					ImageDashboardWidgetUIState imageWidgetUIState = (ImageDashboardWidgetUIState)widgetUIState;
					
					imageWidget.setImageURL(imageWidgetUIState.getImageURL());
					imageWidget.setTitle(imageWidgetUIState.getTitle());

					break;
				case METRIC_LABEL:
					MetricLabelWidget metricLabelWidget = new MetricLabelWidget();
					widget = metricLabelWidget;
					MetricLabelDashboardWidgetUIState metricLabelWidgetUIState = (MetricLabelDashboardWidgetUIState)widgetUIState;
					
					metricLabelWidget.setText(metricLabelWidgetUIState.getText());
					// Metric labels always get showTimeRange false, whatever the UI state holds.
					widget.setShowTimeRange(false);
					
					widget.setTitle(metricLabelWidgetUIState.getTitle());
					widget.setLabel(metricLabelWidgetUIState.getLabel());
					widget.setIsGlobal(metricLabelWidgetUIState.getIsGlobal());
					widget.setStartTime(metricLabelWidgetUIState.getStartTime());
					widget.setEndTime(metricLabelWidgetUIState.getEndTime());
					widget.setMinutesBeforeAnchorTime((long) metricLabelWidgetUIState.getMinutesBeforeAnchorTime());
										
					// Alignment, margin and label visibility are fixed values rather than read
					// from the UI state: right-aligned, margin 15, label shown.
					// convertWidgetToWidgetUIState does not write them back.
					metricLabelWidget.setTextAlign(TextAlign.RIGHT);
					metricLabelWidget.setMargin(15);
					metricLabelWidget.setShowLabel(true);

					break;
				case STATUS_LIGHT:
					StatusLightWidget statusLightWidget = new StatusLightWidget();
					widget = statusLightWidget;
					PolicyStatusDashboardWidgetUIState policyStatusWidgetUIState = (PolicyStatusDashboardWidgetUIState)widgetUIState;
					
					// Status lights are given showTimeRange false regardless of the UI state.
					statusLightWidget.setShowTimeRange(false);
					
					// The V2 health rule id is the UI state's policy template id;
					// convertWidgetToWidgetUIState maps it back the same way.
					statusLightWidget.setHealthRuleId(policyStatusWidgetUIState.getPolicyTemplateId());
					statusLightWidget.setTitle(policyStatusWidgetUIState.getTitle());
					statusLightWidget.setIsGlobal(policyStatusWidgetUIState.getIsGlobal());
					statusLightWidget.setStartTime(policyStatusWidgetUIState.getStartTime());
					statusLightWidget.setEndTime(policyStatusWidgetUIState.getEndTime());
					statusLightWidget.setMinutesBeforeAnchorTime((long) policyStatusWidgetUIState.getMinutesBeforeAnchorTime());

					
					break;
				case LABEL:
					TextWidget textWidget = new TextWidget();
					widget = textWidget;
					TextDashboardWidgetUIState textWidgetUIState = (TextDashboardWidgetUIState)widgetUIState;
					
					textWidget.setText(textWidgetUIState.getText());
					textWidget.setTitle(textWidgetUIState.getTitle());
					
					// margin and alignment are not on the UI state, so fixed defaults are used
					textWidget.setMargin(0);
					textWidget.setTextAlign(TextAlign.LEFT);
					
					break;
				case LIST:
					EventListWidget eventListWidget = new EventListWidget();
					widget = eventListWidget;
					ListWidgetUIState eventListWidgetUIState = (ListWidgetUIState)widgetUIState;
					
					if (eventListWidgetUIState.getQuery() != null) {
						eventListWidget.setEventFilter(eventListWidgetUIState.getQuery().getEventStreamItemFilter());
					}
					
					// Event lists also get showTimeRange false; their filter is taken from the
					// query only when a query exists.
					eventListWidget.setShowTimeRange(false);
					eventListWidget.setTitle(eventListWidgetUIState.getTitle());
					eventListWidget.setUseTimeline(eventListWidgetUIState.getUseTimeline());
					eventListWidget.setIsGlobal(eventListWidgetUIState.getIsGlobal());
					eventListWidget.setStartTime(eventListWidgetUIState.getStartTime());
					eventListWidget.setEndTime(eventListWidgetUIState.getEndTime());
					eventListWidget.setMinutesBeforeAnchorTime((long) eventListWidgetUIState.getMinutesBeforeAnchorTime());
					
					break;
				default:
					break;
				}
				
				// Fields common to all widget types are copied here after the switch, so each case
				// handles only its own type's settings; the guid set here is the key used below to
				// find this widget's criteria.
				widget.setType(type);
				widget.setDashboardId(dashboardId);
				widget.setGuid(widgetUIState.getWidgetGuid());
				
				widget.setBorderEnabled(widgetUIState.getBorderEnabled());
				widget.setBorderThickness(widgetUIState.getBorderThickness());
				widget.setBackgroundColor(widgetUIState.getBackgroundColor());
				widget.setBackgroundAlpha(widgetUIState.getBackgroundAlpha());
				widget.setBorderColor(widgetUIState.getBorderColor());
				widget.setColor(widgetUIState.getColor());
				widget.setDescription(widgetUIState.getDescription());
				widget.setDrillDownUrl(widgetUIState.getDrillDownUrl());
				widget.setUseAutomaticFontSize(widgetUIState.getUseAutomaticFontSize());
				widget.setUseMetricBrowserAsDrillDown(widgetUIState.getUseMetricBrowserAsDrillDown());
				widget.setFontSize(widgetUIState.getFontSize());
				widget.setHeight(widgetUIState.getHeight());
				widget.setWidth(widgetUIState.getWidth());
				widget.setShowValues(widgetUIState.getShowValues());
				widget.setMissingEntities(widgetUIState.getMissingEntities());
				widget.setX(widgetUIState.getX());
				widget.setY(widgetUIState.getY());
				
				// The widget is added before its criteria are attached; the list holds the same
				// object, so the attachment below still shows in the result.
				widgets.add(widget);
				
				NameValuePair[] mmcNameToMetricTypes = null;
				if (widgetUIState instanceof ACustomDashboardDataWidgetUIState) {
					mmcNameToMetricTypes = ((ACustomDashboardDataWidgetUIState)widgetUIState).getMetricMatchCriteriaNameToMetricType();
				}

				// Criteria are found by the widget's guid. Widgets sharing a guid each get their
				// own array but the same V2 criterion objects, so a metric type set through one of
				// them is visible through all.
				Map<String, WidgetMetricMatchCriteriaV2> nameToWmmcV2Map = guidToWmmcV2Map.get(widget.getGuid());
				if (nameToWmmcV2Map != null && nameToWmmcV2Map.size() > 0) {
					WidgetMetricMatchCriteriaV2[] wmmcV2s = new WidgetMetricMatchCriteriaV2[nameToWmmcV2Map.size()];
					nameToWmmcV2Map.values().toArray(wmmcV2s);
					widget.setWidgetsMetricMatchCriterias(wmmcV2s);
					
					// copy over the metric types from the nvps
					if (mmcNameToMetricTypes != null && mmcNameToMetricTypes.length > 0) {
						for (NameValuePair mmcNameToMetricType : mmcNameToMetricTypes) {
							String name = mmcNameToMetricType.getName();
							WidgetMetricMatchCriteriaV2 wmmcV2 = nameToWmmcV2Map.get(name);
							if (wmmcV2 != null) {
								String metricType = mmcNameToMetricType.getValue();
								if (metricType != null) {
									// valueOf accepts only the exact name of a PolicyTemplateType
									// constant and throws IllegalArgumentException for anything
									// else; the pairs written by convertWidgetsToWidgetUIStates
									// hold names produced by name().
									PolicyTemplateType metricTypeEnum = PolicyTemplateType.valueOf(metricType);
									wmmcV2.setMetricType(metricTypeEnum);
								}
							}
						}
					}
						
				}

			}
		}
			
		//matchCriteria without any widget ui states are "orphaned" and put onto
		//a graph widget per guid
		if (widgets.size() == 0 && guidToWmmcV2Map.size() > 0) {
			// Runs only when no widget at all was built: if even one widget UI state exists,
			// criteria whose guid has no matching UI state are left out of the result. Each orphan
			// graph widget gets just its dashboard id, guid and criteria; no type, title or layout
			// is set on it here.
			for (Map.Entry<String, Map<String, WidgetMetricMatchCriteriaV2>> entry : guidToWmmcV2Map.entrySet()) {
				GraphWidget graphWidget = new GraphWidget();
				graphWidget.setDashboardId(dashboardId);
				graphWidget.setGuid(entry.getKey());
				
        		Map<String, WidgetMetricMatchCriteriaV2> nameToWmmcV2Map = entry.getValue();
        		WidgetMetricMatchCriteriaV2[] wmmcV2s = new WidgetMetricMatchCriteriaV2[nameToWmmcV2Map.size()];
        		nameToWmmcV2Map.values().toArray(wmmcV2s);
        		graphWidget.setWidgetsMetricMatchCriterias(wmmcV2s);

				widgets.add(graphWidget);
			}
		}
		Widget[] widgetArray = null;
		
		// An empty result stays null, so toV2 sets a null widget array rather than an empty one.
		if (widgets.size() > 0) {
			widgetArray = new Widget[widgets.size()];
			widgets.toArray(widgetArray);
		}
		
		return widgetArray;
	}
	
	/**
	 * @param uiState the dashboard UI state
	 * 
	 * @return the widget entities rebuilt from the UI state
	 */
	public static List<WidgetEntity> reconstructWidgetEntitiesFromUIState(
                EntityManager entityManager, CustomDashboardEntity dashboard, CustomDashboardUIState uiState) {
		
		
		// Works in three steps. It gathers, per widget guid and criterion name, a V2 holder with
		// the metric type from data widgets' pairs and the display settings from criterion UI
		// states; it loads the dashboard's stored criterion entities and groups them by guid; then
		// it builds one widget entity per widget UI state, points that guid's stored criteria at
		// it and copies each holder's settings onto its criterion. uiState must be non-null, and
		// the result follows the order of its widgets.
		Map<String, Map<String, WidgetMetricMatchCriteriaV2>> guidNameWmmcMap = new HashMap<String, Map<String,WidgetMetricMatchCriteriaV2>>();
		ACustomDashboardWidgetUIState[] widgetUIStates = uiState.getWidgets();
		if (widgetUIStates != null && widgetUIStates.length > 0) {
			for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStates) {
				String widgetGuid = widgetUIState.getWidgetGuid();
				Map<String, WidgetMetricMatchCriteriaV2> nameWmmcMap = guidNameWmmcMap.get(widgetGuid);
				// Only data widgets with at least one pair create an inner map here; other guids
				// get an entry only if a criterion UI state below names them.
				if (widgetUIState instanceof ACustomDashboardDataWidgetUIState) {
					ACustomDashboardDataWidgetUIState dataWidgetUIState = (ACustomDashboardDataWidgetUIState)widgetUIState;
					NameValuePair[] nameToMetricTypes = dataWidgetUIState.getMetricMatchCriteriaNameToMetricType();
					if (nameToMetricTypes != null && nameToMetricTypes.length > 0) {
						if (nameWmmcMap == null) {
							nameWmmcMap = new HashMap<String, WidgetMetricMatchCriteriaV2>();
							guidNameWmmcMap.put(widgetGuid, nameWmmcMap);
						}
						for (NameValuePair nameToMetricType : nameToMetricTypes) {
							WidgetMetricMatchCriteriaV2 wmmc = nameWmmcMap.get(nameToMetricType.getName());
							if (wmmc == null) {
								wmmc = new WidgetMetricMatchCriteriaV2();
								nameWmmcMap.put(nameToMetricType.getName(), wmmc);
							}
							wmmc.setWidgetGuid(widgetGuid);
							wmmc.setName(nameToMetricType.getName());
							String metricType = nameToMetricType.getValue();
							// A null value sets the metric type to null; any other value must be
							// the exact name of a PolicyTemplateType constant, or valueOf throws
							// IllegalArgumentException.
							wmmc.setMetricType(metricType != null ? PolicyTemplateType.valueOf(metricType) : null);
						}
					}
				} 
			}
		}
		
		// Unlike getV2Widgets, this pass runs whether or not stored criteria exist, and it fills
		// the same holders as the pairs above, so one holder can carry both a metric type and
		// display settings.
		WidgetMetricMatchCriteriaUIState[] wmmcUiStates = uiState.getWidgetMetricMatchCriteriaUIStates();
		if (wmmcUiStates != null && wmmcUiStates.length > 0) {
			for (WidgetMetricMatchCriteriaUIState wmmcUiState : wmmcUiStates) {
				String widgetGuid = wmmcUiState.getWidgetGuid();
				Map<String, WidgetMetricMatchCriteriaV2> nameWmmcMap = guidNameWmmcMap.get(widgetGuid);
				if (nameWmmcMap == null) {
					nameWmmcMap = new HashMap<String, WidgetMetricMatchCriteriaV2>();
					guidNameWmmcMap.put(widgetGuid, nameWmmcMap);
				}
				WidgetMetricMatchCriteriaV2 wmmc = nameWmmcMap.get(wmmcUiState.getWidgetMetricMatchCriteriaName());
				if (wmmc == null) {
					wmmc = new WidgetMetricMatchCriteriaV2();
					nameWmmcMap.put(wmmcUiState.getWidgetMetricMatchCriteriaName(), wmmc);
				}
				wmmc.setSeriesType(wmmcUiState.getSeriesType());
				wmmc.setShowRawMetricName(wmmcUiState.getShowRawMetricName());
				wmmc.setColorPalette(wmmcUiState.getColorPalette());
			}
		}
		
		// The criterion entities come from the given EntityManager; this method changes them but
		// does not persist or merge anything itself.
		Query query = entityManager.createQuery(FIND_WIDGET_METRIC_MATCH_CRITERIA_FOR_DASHBOARD);

        query.setParameter("dashboardId", dashboard.getId());

        // getResultList returns a raw List assigned here without a type check; the query's select
        // clause makes its elements criterion entities.
        List<WidgetMetricMatchCriteriaEntity> dashboardWmmcList = query.getResultList();

        // Groups the stored criteria by widget guid so each widget entity below picks up its own
        // data series with one lookup.
        Map<String, List<WidgetMetricMatchCriteriaEntity>> guidToWmmcListMap = new HashMap<String, List<WidgetMetricMatchCriteriaEntity>>();
        if (dashboardWmmcList != null && !dashboardWmmcList.isEmpty()) {
        	for (WidgetMetricMatchCriteriaEntity wmmc : dashboardWmmcList) {
        		String widgetGuid = wmmc.getWidgetGuid();
        		List<WidgetMetricMatchCriteriaEntity> wmmcList = guidToWmmcListMap.get(widgetGuid);
        		if (wmmcList == null) {
        			wmmcList = new ArrayList<WidgetMetricMatchCriteriaEntity>();
        			guidToWmmcListMap.put(widgetGuid, wmmcList);
        		}
        		wmmcList.add(wmmc);
        	}
        }
        
		
		List<WidgetEntity> widgets = new ArrayList<WidgetEntity>();
		if (widgetUIStates != null && widgetUIStates.length > 0) {
			for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStates) {
				// An IllegalObjectStateException while building any widget is logged at SEVERE and
				// rethrown as a RuntimeException, so one failing widget ends the whole call and
				// the entities built so far are not returned. Criteria already pointed at earlier
				// widget entities keep that change.
				try {
					String widgetGuid = widgetUIState.getWidgetGuid();
					WidgetEntity widgetEntity = getWidgetEntityFromUIState(entityManager, dashboard, widgetUIState);
					
					
					List<WidgetMetricMatchCriteriaEntity> wmmcList = guidToWmmcListMap.get(widgetGuid);
					if (wmmcList != null && !wmmcList.isEmpty()) {
						for (WidgetMetricMatchCriteriaEntity wmmc : wmmcList) {
							// Each stored criterion is pointed at the newly built widget entity,
							// replacing whatever widget it referenced before.
							wmmc.setWidget(widgetEntity);
							
							Map<String, WidgetMetricMatchCriteriaV2> nameWmmcMap = guidNameWmmcMap.get(widgetGuid);
							if (nameWmmcMap != null) {
								// Matching is by criterion name within the guid. When a holder
								// exists, all four display fields are overwritten from it even if
								// null: a holder created only from a pair has no series type, for
								// example, so the stored series type becomes null. Criteria with
								// no holder keep their stored values.
								WidgetMetricMatchCriteriaV2 wmmcDto = nameWmmcMap.get(wmmc.getName());
								if (wmmcDto != null) {
									wmmc.setSeriesType(wmmcDto.getSeriesType());
									wmmc.setMetricType(wmmcDto.getMetricType());
									wmmc.setShowRawMetricName(wmmcDto.getShowRawMetricName());
									wmmc.setColorPalette(wmmcDto.getColorPalette());
								}
							}
						}
						// The data series is this guid's whole list; widgets with no stored
						// criteria are still added, without a data series.
						widgetEntity.setDataSeries(wmmcList);
					} 
					
					widgets.add(widgetEntity);
				} catch (IllegalObjectStateException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					throw new RuntimeException(e);
				}
				
			}
		}
		
		return widgets;

	}
	
	/**
	 * Builds an unsaved widget entity of the class matching the UI state's type, copying
	 * type-specific settings in the switch and the shared layout fields after it. The
	 * EntityManager is needed for event filter conversion and the status light's policy lookup.
	 */
	private static WidgetEntity getWidgetEntityFromUIState(EntityManager entityManager, CustomDashboardEntity dashboard, ACustomDashboardWidgetUIState widgetUIState) throws IllegalObjectStateException {
		String widgetGuid = widgetUIState.getWidgetGuid();
		WidgetEntity widget = null;
		
		WidgetType type = WidgetType.getWidgetType(widgetUIState);
		switch(type) {
		case PIE:
			PieWidgetEntity pieWidget = new PieWidgetEntity();
			widget = pieWidget;
			DashboardPieWidgetUIState pieWidgetUIState = (DashboardPieWidgetUIState)widgetUIState;
			
			pieWidget.setShowLabels(pieWidgetUIState.getShowLabels());
			pieWidget.setShowValues(pieWidgetUIState.getShowValues());
			pieWidget.setShowPercentValues(pieWidgetUIState.getShowPercentValues());
			pieWidget.setBackgroundColors(pieWidgetUIState.getBackgroundColors());
			pieWidget.setCompactMode(pieWidgetUIState.getCompactMode());
			pieWidget.setRenderIn3D(pieWidgetUIState.getRenderIn3D());
			pieWidget.setShowTimeRange(pieWidgetUIState.getShowTimeRange());
			pieWidget.setShowLegend(pieWidgetUIState.getShowLegend());
			pieWidget.setLegendPosition(pieWidgetUIState.getLegendPosition());
			pieWidget.setLegendColumnCount((long)pieWidgetUIState.getLegendColumnCount());
			
			widget.setTitle(pieWidgetUIState.getTitle());
			widget.setIsGlobal(pieWidgetUIState.getIsGlobal());
			widget.setStartTime(pieWidgetUIState.getStartTime());
			widget.setEndTime(pieWidgetUIState.getEndTime());
			widget.setMinutesBeforeAnchorTime((long) pieWidgetUIState.getMinutesBeforeAnchorTime());

			break;
		case GAUGE:
			GaugeWidgetEntity gaugeWidget = new GaugeWidgetEntity();
			widget = gaugeWidget;
			DashboardGaugeWidgetUIState gaugeWidgetUIState = (DashboardGaugeWidgetUIState)widgetUIState;
			
			gaugeWidget.setUseMinMaxValues(gaugeWidgetUIState.getUseMinMaxValues());
			gaugeWidget.setMinValue(gaugeWidgetUIState.getMinValue());
			gaugeWidget.setMaxValue(gaugeWidgetUIState.getMaxValue());
			gaugeWidget.setShowLabels(gaugeWidgetUIState.getShowLabels());
			gaugeWidget.setShowValues(gaugeWidgetUIState.getShowValues());
			gaugeWidget.setShowPercentValues(gaugeWidgetUIState.getShowPercentValues());
			gaugeWidget.setBackgroundColors(gaugeWidgetUIState.getBackgroundColors());
			gaugeWidget.setRenderIn3D(gaugeWidgetUIState.getRenderIn3D());
			gaugeWidget.setShowTimeRange(gaugeWidgetUIState.getShowTimeRange());
			
			widget.setTitle(gaugeWidgetUIState.getTitle());
			widget.setIsGlobal(gaugeWidgetUIState.getIsGlobal());
			widget.setStartTime(gaugeWidgetUIState.getStartTime());
			widget.setEndTime(gaugeWidgetUIState.getEndTime());
			widget.setMinutesBeforeAnchorTime((long) gaugeWidgetUIState.getMinutesBeforeAnchorTime());
			
			break;
		case TIMESERIES_GRAPH:
			GraphWidgetEntity graphWidget = new GraphWidgetEntity();
			widget = graphWidget;
			DashboardGraphWidgetUIState graphWidgetUIState = (DashboardGraphWidgetUIState)widgetUIState;
			
			// Event filters become new EventFilterEntity objects through doFromDTO, only when a
			// query exists. Unlike getV2Widgets, a present query does not switch events on;
			// showEvents is copied as it is, null included.
			if (graphWidgetUIState.getQuery() != null) {
				EventFilterEntity eventFilter = new EventFilterEntity();
				eventFilter.doFromDTO(
						graphWidgetUIState.getQuery().getEventStreamItemFilter(), 
						entityManager, Optional.<Long> absent());
				graphWidget.setEventFilter(eventFilter);
			} 
			graphWidget.setShowEvents(graphWidgetUIState.getShowEvents());
			graphWidget.setAxisType(graphWidgetUIState.getAxisType());
			graphWidget.setHorizontalAxisLabel(graphWidgetUIState.getHorizontalAxisLabel());
			graphWidget.setVerticalAxisLabel(graphWidgetUIState.getVerticalAxisLabel());
			graphWidget.setHideHorizontalAxis(graphWidgetUIState.getHideHorizontalAxis());
			graphWidget.setBackgroundColors(graphWidgetUIState.getBackgroundColors());
			graphWidget.setCompactMode(graphWidgetUIState.getCompactMode());
			graphWidget.setRenderIn3D(graphWidgetUIState.getRenderIn3D());
			graphWidget.setShowTimeRange(graphWidgetUIState.getShowTimeRange());
			graphWidget.setStackMode(graphWidgetUIState.getStackMode());
			graphWidget.setShowLegend(graphWidgetUIState.getShowLegend());
			graphWidget.setLegendPosition(graphWidgetUIState.getLegendPosition());
			graphWidget.setLegendColumnCount((long)graphWidgetUIState.getLegendColumnCount());
			
			widget.setIsGlobal(graphWidgetUIState.getIsGlobal());
			widget.setStartTime(graphWidgetUIState.getStartTime());
			widget.setEndTime(graphWidgetUIState.getEndTime());
			widget.setMinutesBeforeAnchorTime((long) graphWidgetUIState.getMinutesBeforeAnchorTime());
			
			widget.setTitle(graphWidgetUIState.getTitle());

			break;
		case STREAMING_GRAPH:
			// Streaming graphs are stored as a GraphWidgetEntity too; the two graph kinds are told
			// apart by the STREAMING_GRAPH type set after the switch.
			GraphWidgetEntity streamingGraphWidget = new GraphWidgetEntity();
			widget = streamingGraphWidget;
			DashboardGraphWidgetUIState streamingGraphWidgetUIState = (DashboardGraphWidgetUIState)widgetUIState;
			
			if (streamingGraphWidgetUIState.getQuery() != null) {
				EventFilterEntity eventFilter = new EventFilterEntity();
				eventFilter.doFromDTO(
						streamingGraphWidgetUIState.getQuery().getEventStreamItemFilter(), 
						entityManager, Optional.<Long>absent());
				streamingGraphWidget.setEventFilter(eventFilter);
			}
			
			streamingGraphWidget.setAxisType(streamingGraphWidgetUIState.getAxisType());
			streamingGraphWidget.setHorizontalAxisLabel(streamingGraphWidgetUIState.getHorizontalAxisLabel());
			streamingGraphWidget.setVerticalAxisLabel(streamingGraphWidgetUIState.getVerticalAxisLabel());
			streamingGraphWidget.setHideHorizontalAxis(streamingGraphWidgetUIState.getHideHorizontalAxis());
			streamingGraphWidget.setBackgroundColors(streamingGraphWidgetUIState.getBackgroundColors());
			streamingGraphWidget.setCompactMode(streamingGraphWidgetUIState.getCompactMode());
			streamingGraphWidget.setRenderIn3D(streamingGraphWidgetUIState.getRenderIn3D());
			streamingGraphWidget.setShowTimeRange(streamingGraphWidgetUIState.getShowTimeRange());
			streamingGraphWidget.setShowLegend(streamingGraphWidgetUIState.getShowLegend());
			streamingGraphWidget.setStackMode(streamingGraphWidgetUIState.getStackMode());
			streamingGraphWidget.setLegendPosition(streamingGraphWidgetUIState.getLegendPosition());
			streamingGraphWidget.setLegendColumnCount((long)streamingGraphWidgetUIState.getLegendColumnCount());
			
			widget.setTitle(streamingGraphWidgetUIState.getTitle());
			widget.setIsGlobal(streamingGraphWidgetUIState.getIsGlobal());
			widget.setStartTime(streamingGraphWidgetUIState.getStartTime());
			widget.setEndTime(streamingGraphWidgetUIState.getEndTime());
			widget.setMinutesBeforeAnchorTime((long) streamingGraphWidgetUIState.getMinutesBeforeAnchorTime());
			
			break;
		case LOG_TAIL:
			LogTailWidgetEntity logTailWidget = new LogTailWidgetEntity();
			widget = logTailWidget;
			LogTailWidgetUIState logTailWidgetUIState = (LogTailWidgetUIState)widgetUIState;
		
			logTailWidget.setTitle(logTailWidgetUIState.getTitle());
			logTailWidget.setRegex(logTailWidgetUIState.getRegex());
			logTailWidget.setPath(logTailWidgetUIState.getPath());
			logTailWidget.setNodeId(logTailWidgetUIState.getNodeId());
			break;
		case IFRAME:
			IFrameWidgetEntity iframeWidget = new IFrameWidgetEntity();
			widget = iframeWidget;
			IFrameCustomDashboardWidgetUIState iframeWidgetUIState = (IFrameCustomDashboardWidgetUIState)widgetUIState;
			
			iframeWidget.setSourceURL(iframeWidgetUIState.getSourceURL());
			iframeWidget.setTitle(iframeWidgetUIState.getTitle());

			break;
		case IMAGE:
			ImageWidgetEntity imageWidget = new ImageWidgetEntity();
			widget = imageWidget;
			ImageDashboardWidgetUIState imageWidgetUIState = (ImageDashboardWidgetUIState)widgetUIState;
			
			imageWidget.setImageURL(imageWidgetUIState.getImageURL());
			imageWidget.setTitle(imageWidgetUIState.getTitle());

			break;
		case METRIC_LABEL:
			MetricLabelWidgetEntity metricLabelWidget = new MetricLabelWidgetEntity();
			widget = metricLabelWidget;
			MetricLabelDashboardWidgetUIState metricLabelWidgetUIState = (MetricLabelDashboardWidgetUIState)widgetUIState;
			
			
			metricLabelWidget.setText(metricLabelWidgetUIState.getText());
			widget.setTitle(metricLabelWidgetUIState.getTitle());
			widget.setLabel(metricLabelWidgetUIState.getLabel());
			widget.setIsGlobal(metricLabelWidgetUIState.getIsGlobal());
			widget.setStartTime(metricLabelWidgetUIState.getStartTime());
			widget.setEndTime(metricLabelWidgetUIState.getEndTime());
			widget.setMinutesBeforeAnchorTime((long) metricLabelWidgetUIState.getMinutesBeforeAnchorTime());
			
			break;
			
		case STATUS_LIGHT:
			StatusLightWidgetEntity statusLightWidget = new StatusLightWidgetEntity();
			widget = statusLightWidget;
			PolicyStatusDashboardWidgetUIState policyStatusWidgetUIState = (PolicyStatusDashboardWidgetUIState)widgetUIState;
			// EntityManager.find returns null when no policy has this id, and the status light is
			// then built with a null policy.
			PolicyEntity policyEntity = entityManager.find(PolicyEntity.class, policyStatusWidgetUIState.getPolicyTemplateId());
			statusLightWidget.setPolicy(policyEntity);
			statusLightWidget.setTitle(policyStatusWidgetUIState.getTitle());
			statusLightWidget.setIsGlobal(policyStatusWidgetUIState.getIsGlobal());
			statusLightWidget.setStartTime(policyStatusWidgetUIState.getStartTime());
			statusLightWidget.setEndTime(policyStatusWidgetUIState.getEndTime());
			statusLightWidget.setMinutesBeforeAnchorTime((long) policyStatusWidgetUIState.getMinutesBeforeAnchorTime());

			
			break;
		case LABEL:
			TextWidgetEntity textWidget = new TextWidgetEntity();
			widget = textWidget;
			TextDashboardWidgetUIState textWidgetUIState = (TextDashboardWidgetUIState)widgetUIState;
			
			textWidget.setText(textWidgetUIState.getText());
			textWidget.setTitle(textWidgetUIState.getTitle());
			// The text entity gets only text and title; the fixed margin and alignment given to
			// the V2 text widget are not set here.
			break;
		case LIST:
			EventListWidgetEntity eventListWidget = new EventListWidgetEntity();
			widget = eventListWidget;
			ListWidgetUIState eventListWidgetUIState = (ListWidgetUIState)widgetUIState;
			
			if (eventListWidgetUIState.getQuery() != null) {
				EventFilterEntity eventFilter = new EventFilterEntity();
				eventFilter.doFromDTO(
						eventListWidgetUIState.getQuery().getEventStreamItemFilter(), 
						entityManager, Optional.<Long>absent());
				eventListWidget.setEventFilter(eventFilter);
			}
			
			eventListWidget.setTitle(eventListWidgetUIState.getTitle());
			eventListWidget.setUseTimeline(eventListWidgetUIState.getUseTimeline());
			eventListWidget.setIsGlobal(eventListWidgetUIState.getIsGlobal());
			eventListWidget.setStartTime(eventListWidgetUIState.getStartTime());
			eventListWidget.setEndTime(eventListWidgetUIState.getEndTime());
			eventListWidget.setMinutesBeforeAnchorTime((long) eventListWidgetUIState.getMinutesBeforeAnchorTime());
			
			break;
		default:
			break;
		}
		// Shared fields applied to every entity built above; setDashboard links the widget to the
		// dashboard entity passed in.
		widget.setType(type);
		widget.setGuid(widgetGuid);
		widget.setBorderEnabled(widgetUIState.getBorderEnabled());
		widget.setBorderThickness(widgetUIState.getBorderThickness());
		widget.setBackgroundColor(widgetUIState.getBackgroundColor());
		widget.setBackgroundAlpha(widgetUIState.getBackgroundAlpha());
		widget.setBorderColor(widgetUIState.getBorderColor());
		widget.setColor(widgetUIState.getColor());
		widget.setDescription(widgetUIState.getDescription());
		widget.setDrillDownUrl(widgetUIState.getDrillDownUrl());
		widget.setUseAutomaticFontSize(widgetUIState.getUseAutomaticFontSize());
		widget.setUseMetricBrowserAsDrillDown(widgetUIState.getUseMetricBrowserAsDrillDown());
		widget.setFontSize(widgetUIState.getFontSize());
		widget.setHeight(widgetUIState.getHeight());
		widget.setWidth(widgetUIState.getWidth());
		widget.setShowValues(widgetUIState.getShowValues());
		widget.setX(widgetUIState.getX());
		widget.setY(widgetUIState.getY());
		widget.setDashboard(dashboard);
		
		
		
		return widget;
	}
	
	/**
	 * @param widget The widget to convert
	 * 
	 * @return The UI State object for the widget's type
	 */
	@SuppressWarnings("deprecation")
	private static ACustomDashboardWidgetUIState convertWidgetToWidgetUIState(Widget widget) {
		// Inverse of the switch in getV2Widgets: builds the UI state class matching the widget's
		// type. Nullable V2 values such as legend column count, start and end time and minutes
		// before anchor time are copied only when non-null, leaving the UI state's own value
		// otherwise. A type with no case throws IllegalArgumentException, and a null type throws
		// NullPointerException at the switch.
		WidgetType widgetType = widget.getType();
		
		ACustomDashboardWidgetUIState widgetUIState = null;
		
		switch(widgetType) {
		case PIE:
			PieWidget pieWidget = (PieWidget)widget;
			DashboardPieWidgetUIState pieWidgetUIState = new DashboardPieWidgetUIState();
			widgetUIState = pieWidgetUIState;
			
		
			pieWidgetUIState.setShowLabels(pieWidget.getShowLabels());
			pieWidgetUIState.setShowValues(pieWidget.getShowValues());
			pieWidgetUIState.setShowPercentValues(pieWidget.getShowPercentValues());
			pieWidgetUIState.setBackgroundColors(pieWidget.getBackgroundColors());
			pieWidgetUIState.setCompactMode(pieWidget.getCompactMode());
			pieWidgetUIState.setRenderIn3D(pieWidget.getRenderIn3D());
			pieWidgetUIState.setShowTimeRange(pieWidget.getShowTimeRange());
			pieWidgetUIState.setShowLegend(pieWidget.getShowLegend());
			pieWidgetUIState.setLegendPosition(pieWidget.getLegendPosition());
			
			// Narrowed with intValue, so a count of 3 stays 3; a null count leaves the UI state's
			// value untouched.
			if (pieWidget.getLegendColumnCount() != null) {
				pieWidgetUIState.setLegendColumnCount(pieWidget.getLegendColumnCount().intValue());
			}
			pieWidgetUIState.setIsGlobal(pieWidget.getIsGlobal());
			if (pieWidget.getStartTime() != null) {
				pieWidgetUIState.setStartTime(pieWidget.getStartTime());
			}
			if (pieWidget.getEndTime() != null) {
				pieWidgetUIState.setEndTime(pieWidget.getEndTime());
			}
			if (pieWidget.getMinutesBeforeAnchorTime() != null) {
				pieWidgetUIState.setMinutesBeforeAnchorTime(pieWidget.getMinutesBeforeAnchorTime().intValue());
			}
			pieWidgetUIState.setTitle(pieWidget.getTitle());
			
			break;
		case GAUGE:
			GaugeWidget gaugeWidget = (GaugeWidget)widget;
			DashboardGaugeWidgetUIState gaugeWidgetUIState = new DashboardGaugeWidgetUIState();
			widgetUIState = gaugeWidgetUIState;
			
		
			gaugeWidgetUIState.setUseMinMaxValues(gaugeWidget.getUseMinMaxValues());
			gaugeWidgetUIState.setMinValue(gaugeWidget.getMinValue());
			gaugeWidgetUIState.setMaxValue(gaugeWidget.getMaxValue());
			gaugeWidgetUIState.setShowLabels(gaugeWidget.getShowLabels());
			gaugeWidgetUIState.setShowValues(gaugeWidget.getShowValues());
			gaugeWidgetUIState.setShowPercentValues(gaugeWidget.getShowPercentValues());
			gaugeWidgetUIState.setBackgroundColors(gaugeWidget.getBackgroundColors());
			gaugeWidgetUIState.setRenderIn3D(gaugeWidget.getRenderIn3D());
			gaugeWidgetUIState.setShowTimeRange(gaugeWidget.getShowTimeRange());
			gaugeWidgetUIState.setIsGlobal(gaugeWidget.getIsGlobal());
			if (gaugeWidget.getStartTime() != null) {
				gaugeWidgetUIState.setStartTime(gaugeWidget.getStartTime());
			}
			if (gaugeWidget.getEndTime() != null) {
				gaugeWidgetUIState.setEndTime(gaugeWidget.getEndTime());
			}
			if (gaugeWidget.getMinutesBeforeAnchorTime() != null) {
				gaugeWidgetUIState.setMinutesBeforeAnchorTime(gaugeWidget.getMinutesBeforeAnchorTime().intValue());
			}
			
			gaugeWidgetUIState.setTitle(gaugeWidget.getTitle());
				
			break;
		case TIMESERIES_GRAPH:
			GraphWidget graphWidget = (GraphWidget)widget;
			DashboardGraphWidgetUIState graphWidgetUIState = new DashboardGraphWidgetUIState();
			widgetUIState = graphWidgetUIState;
			
			// A ListQuery is always attached, even when the event filter is null. On the next
			// getV2Widgets pass the query is therefore present, so showEvents is first forced TRUE
			// and only a non-null showEvents copied below overrides it; a widget with null
			// showEvents comes back with TRUE.
			ListQuery listQuery = new ListQuery();
			listQuery.setEventStreamItemFilter(graphWidget.getEventFilter());
		
			graphWidgetUIState.setQuery(listQuery);
			graphWidgetUIState.setShowEvents(graphWidget.getShowEvents());
			graphWidgetUIState.setAxisType(graphWidget.getAxisType());
			graphWidgetUIState.setHorizontalAxisLabel(graphWidget.getHorizontalAxisLabel());
			graphWidgetUIState.setVerticalAxisLabel(graphWidget.getVerticalAxisLabel());
			graphWidgetUIState.setHideHorizontalAxis(graphWidget.getHideHorizontalAxis());
			graphWidgetUIState.setBackgroundColors(graphWidget.getBackgroundColors());
			graphWidgetUIState.setCompactMode(graphWidget.getCompactMode());
			graphWidgetUIState.setRenderIn3D(graphWidget.getRenderIn3D());
			graphWidgetUIState.setShowTimeRange(graphWidget.getShowTimeRange());
			graphWidgetUIState.setStackMode(graphWidget.getStackMode());
			graphWidgetUIState.setShowLegend(graphWidget.getShowLegend());
			graphWidgetUIState.setLegendPosition(graphWidget.getLegendPosition());
			if (graphWidget.getLegendColumnCount() != null) {
				graphWidgetUIState.setLegendColumnCount(graphWidget.getLegendColumnCount().intValue());
			}
			graphWidgetUIState.setIsGlobal(graphWidget.getIsGlobal());
			if (graphWidget.getStartTime() != null) {
				graphWidgetUIState.setStartTime(graphWidget.getStartTime());
			}
			if (graphWidget.getEndTime() != null) {
				graphWidgetUIState.setEndTime(graphWidget.getEndTime());
			}
			if (graphWidget.getMinutesBeforeAnchorTime() != null) {
				graphWidgetUIState.setMinutesBeforeAnchorTime(graphWidget.getMinutesBeforeAnchorTime().intValue());
			}
			
			graphWidgetUIState.setTitle(graphWidget.getTitle());
			
			break;
		case STREAMING_GRAPH:
			StreamingGraphWidget streamingGraphWidget = (StreamingGraphWidget)widget;
			DashboardStreamingGraphWidgetUIState streamingGraphWidgetUIState = new DashboardStreamingGraphWidgetUIState();
			widgetUIState = streamingGraphWidgetUIState;
			
			// Same always-present query as the time-series case; the streaming conversion in
			// getV2Widgets copies only the filter from it and leaves showEvents alone.
			ListQuery listQuery2 = new ListQuery();
			listQuery2.setEventStreamItemFilter(streamingGraphWidget.getEventFilter());
			streamingGraphWidgetUIState.setQuery(listQuery2);
			streamingGraphWidgetUIState.setAxisType(streamingGraphWidget.getAxisType());
			streamingGraphWidgetUIState.setHorizontalAxisLabel(streamingGraphWidget.getHorizontalAxisLabel());
			streamingGraphWidgetUIState.setVerticalAxisLabel(streamingGraphWidget.getVerticalAxisLabel());
			streamingGraphWidgetUIState.setHideHorizontalAxis(streamingGraphWidget.getHideHorizontalAxis());
			streamingGraphWidgetUIState.setBackgroundColors(streamingGraphWidget.getBackgroundColors());
			streamingGraphWidgetUIState.setCompactMode(streamingGraphWidget.getCompactMode());
			streamingGraphWidgetUIState.setRenderIn3D(streamingGraphWidget.getRenderIn3D());
			streamingGraphWidgetUIState.setShowTimeRange(streamingGraphWidget.getShowTimeRange());
			streamingGraphWidgetUIState.setStackMode(streamingGraphWidget.getStackMode());
			streamingGraphWidgetUIState.setShowLegend(streamingGraphWidget.getShowLegend());
			streamingGraphWidgetUIState.setLegendPosition(streamingGraphWidget.getLegendPosition());
			if (streamingGraphWidget.getLegendColumnCount() != null) {
				streamingGraphWidgetUIState.setLegendColumnCount(streamingGraphWidget.getLegendColumnCount().intValue());
			}
			streamingGraphWidgetUIState.setIsGlobal(streamingGraphWidget.getIsGlobal());
			if (streamingGraphWidget.getStartTime() != null) {
				streamingGraphWidgetUIState.setStartTime(streamingGraphWidget.getStartTime());
			}
			if (streamingGraphWidget.getEndTime() != null) {
				streamingGraphWidgetUIState.setEndTime(streamingGraphWidget.getEndTime());
			}
			if (streamingGraphWidget.getMinutesBeforeAnchorTime() != null) {
				streamingGraphWidgetUIState.setMinutesBeforeAnchorTime(streamingGraphWidget.getMinutesBeforeAnchorTime().intValue());
			}
			
			streamingGraphWidgetUIState.setTitle(streamingGraphWidget.getTitle());
			break;
		case LOG_TAIL:
			LogTailWidget logTailWidget = (LogTailWidget)widget;
			LogTailWidgetUIState logTailWidgetUIState = new LogTailWidgetUIState();
			widgetUIState = logTailWidgetUIState;
		
			logTailWidgetUIState.setPath(logTailWidget.getPath());
			logTailWidgetUIState.setRegex(logTailWidget.getRegex());
			logTailWidgetUIState.setNodeId(logTailWidget.getNodeId());
			logTailWidgetUIState.setTitle(logTailWidget.getTitle());
			
			break;
		case IFRAME:
			IFrameWidget iFrameWidget = (IFrameWidget)widget;
			IFrameCustomDashboardWidgetUIState iframeWidgetUIState = new IFrameCustomDashboardWidgetUIState();
			widgetUIState = iframeWidgetUIState;
			
			iframeWidgetUIState.setSourceURL(iFrameWidget.getSourceURL());
			iframeWidgetUIState.setTitle(iFrameWidget.getTitle());
			
			break;
		case IMAGE:
			ImageWidget imageWidget = (ImageWidget)widget;
			ImageDashboardWidgetUIState imageWidgetUIState = new ImageDashboardWidgetUIState();
			widgetUIState = imageWidgetUIState;
			
			imageWidgetUIState.setImageURL(imageWidget.getImageURL());
			imageWidgetUIState.setTitle(imageWidget.getTitle());
			break;
		case METRIC_LABEL:
			MetricLabelWidget metricLabelWidget = (MetricLabelWidget)widget;
			MetricLabelDashboardWidgetUIState metricLabelWidgetUIState = new MetricLabelDashboardWidgetUIState();
			widgetUIState = metricLabelWidgetUIState;
			
			metricLabelWidgetUIState.setIsGlobal(metricLabelWidget.getIsGlobal());
			if (metricLabelWidget.getStartTime() != null) {
				metricLabelWidgetUIState.setStartTime(metricLabelWidget.getStartTime());
			}
			if (metricLabelWidget.getEndTime() != null) {
				metricLabelWidgetUIState.setEndTime(metricLabelWidget.getEndTime());
			}
			if (metricLabelWidget.getMinutesBeforeAnchorTime() != null) {
				metricLabelWidgetUIState.setMinutesBeforeAnchorTime(metricLabelWidget.getMinutesBeforeAnchorTime().intValue());
			}
			
			metricLabelWidgetUIState.setTitle(metricLabelWidget.getTitle());
			metricLabelWidgetUIState.setText(metricLabelWidget.getText());
			
			break;
		case STATUS_LIGHT:
			StatusLightWidget statusLightWidget = (StatusLightWidget)widget;
			PolicyStatusDashboardWidgetUIState policyStatusWidgetUIState = new PolicyStatusDashboardWidgetUIState();
			widgetUIState = policyStatusWidgetUIState;
			
			// The health rule id goes back into the policy template id; the application id is
			// copied too, though getV2Widgets does not read it back.
			policyStatusWidgetUIState.setPolicyTemplateId(statusLightWidget.getHealthRuleId());
			policyStatusWidgetUIState.setApplicationId(statusLightWidget.getApplicationId());
			
			policyStatusWidgetUIState.setIsGlobal(statusLightWidget.getIsGlobal());
			if (statusLightWidget.getStartTime() != null) {
				policyStatusWidgetUIState.setStartTime(statusLightWidget.getStartTime());
			}
			if (statusLightWidget.getEndTime() != null) {
				policyStatusWidgetUIState.setEndTime(statusLightWidget.getEndTime());
			}
			if (statusLightWidget.getMinutesBeforeAnchorTime() != null) {
				policyStatusWidgetUIState.setMinutesBeforeAnchorTime(statusLightWidget.getMinutesBeforeAnchorTime().intValue());
			}
			
			policyStatusWidgetUIState.setTitle(statusLightWidget.getTitle());
			
			break;
		case LABEL:
			TextWidget textWidget = (TextWidget)widget;
			TextDashboardWidgetUIState textWidgetUIState = new TextDashboardWidgetUIState();
			widgetUIState = textWidgetUIState;
			textWidgetUIState.setText(textWidget.getText());
			
			textWidgetUIState.setTitle(textWidget.getTitle());
			break;
		case LIST:
			EventListWidget eventListWidget = (EventListWidget)widget;
			ListWidgetUIState listWidgetUIState = new ListWidgetUIState();
			widgetUIState = listWidgetUIState;
			// Like the graph cases, the list UI state always gets a query, possibly holding a null
			// filter.
			ListQuery listQuery3 = new ListQuery();
			listQuery3.setEventStreamItemFilter(eventListWidget.getEventFilter());
			listWidgetUIState.setQuery(listQuery3);
			listWidgetUIState.setUseTimeline(eventListWidget.getUseTimeline());
			
			listWidgetUIState.setIsGlobal(eventListWidget.getIsGlobal());
			if (eventListWidget.getStartTime() != null) {
				listWidgetUIState.setStartTime(eventListWidget.getStartTime());
			}
			if (eventListWidget.getEndTime() != null) {
				listWidgetUIState.setEndTime(eventListWidget.getEndTime());
			}
			if (eventListWidget.getMinutesBeforeAnchorTime() != null) {
				listWidgetUIState.setMinutesBeforeAnchorTime(eventListWidget.getMinutesBeforeAnchorTime().intValue());
			}
			
			listWidgetUIState.setTitle(eventListWidget.getTitle());
			break;
		default:
			throw new IllegalArgumentException("Widget type '" + widgetType + "' is not supported right now.");
		}
		
		// Shared fields for every supported type. The type is stored as its constant name, and
		// label is copied for all types although getV2Widgets reads it back only for metric
		// labels.
		widgetUIState.setWidgetGuid(widget.getGuid());
		widgetUIState.setWidgetType(widgetType.name());
		widgetUIState.setBorderEnabled(widget.getBorderEnabled());
		widgetUIState.setBackgroundAlpha(widget.getBackgroundAlpha());
		widgetUIState.setBackgroundColor(widget.getBackgroundColor());
		widgetUIState.setBorderThickness(widget.getBorderThickness());
		widgetUIState.setBorderColor(widget.getBorderColor());
		widgetUIState.setColor(widget.getColor());
		widgetUIState.setDescription(widget.getDescription());
		widgetUIState.setDrillDownUrl(widget.getDrillDownUrl());
		widgetUIState.setUseMetricBrowserAsDrillDown(widget.getUseMetricBrowserAsDrillDown());
		widgetUIState.setFontSize(widget.getFontSize());
		widgetUIState.setUseAutomaticFontSize(widget.getUseAutomaticFontSize());
		widgetUIState.setHeight(widget.getHeight());
		widgetUIState.setWidth(widget.getWidth());
		widgetUIState.setLabel(widget.getLabel());
		widgetUIState.setUseMetricBrowserAsDrillDown(widget.getUseMetricBrowserAsDrillDown());
		widgetUIState.setShowValues(widget.getShowValues());
		widgetUIState.setX(widget.getX());
		widgetUIState.setY(widget.getY());
		widgetUIState.setMissingEntities(widget.getMissingEntities());
		
		return widgetUIState;
	}
	
	/**
	 * Sets up default properties on a health list entity showing a single
	 * policy as a pie, for rendering a status light.
	 * 
	 * @return A default HealthListWidgetEntity
	 */
	public static HealthListWidgetEntity getHealthListEntityForStatusLight() {
		// The entity is unsaved and chooses policy entities explicitly, starting with an empty
		// mutable id list; icons are size 18 on the left, the search box, list, header and bar pie
		// are hidden, and the pie is full with inner radius 0 and ratio aggregation.
		HealthListWidgetEntity healthListEntity = new HealthListWidgetEntity();
		// The dashboard is a new, empty CustomDashboardEntity rather than one loaded through an
		// EntityManager.
		healthListEntity.setDashboard(new CustomDashboardEntity());
		healthListEntity.setEntityIds(new ArrayList<Long>());
		healthListEntity.setEntityType(EntityType.POLICY);
		healthListEntity.setEntitySelectionType(EntitySelectionType.SPECIFIED);
		healthListEntity.setType(WidgetType.HEALTH_LIST);
		healthListEntity.setIconSize(18);
		healthListEntity.setIconPosition(IconPosition.LEFT);
		healthListEntity.setShowSearchBox(false);
		healthListEntity.setShowList(false);
		healthListEntity.setShowListHeader(false);
		healthListEntity.setShowBarPie(false);
		healthListEntity.setShowPie(true);
		healthListEntity.setInnerRadius(0);
		healthListEntity.setAggregationType(AggregationType.RATIO);
		return healthListEntity;
	}
	
    /**
     * Flattens the criteria of all widgets, in widget and then criterion order, into the older
     * criterion form; widgets without criteria add nothing, and the result is a zero-length array
     * rather than null when nothing is found.
     */
    private static WidgetMetricMatchCriteria[] convertWidgetsToWmmcs(Widget[] widgets) {
		List<WidgetMetricMatchCriteria> wmmcList = new ArrayList<WidgetMetricMatchCriteria>();
		
		if (widgets != null && widgets.length > 0) {
			for (Widget widget : widgets) {
					WidgetMetricMatchCriteriaV2[] wmmcV2s = widget.getWidgetsMetricMatchCriterias();
					if (wmmcV2s != null && widgets.length > 0) {
						for(WidgetMetricMatchCriteriaV2 wmmcV2 : wmmcV2s) {
							wmmcList.add(convertWmmcV2ToWmmc(wmmcV2));
						}
					}
			}
		}
		WidgetMetricMatchCriteria[] wmmcs = new WidgetMetricMatchCriteria[wmmcList.size()];
		wmmcList.toArray(wmmcs);
		
    	return  wmmcs;
    }
    
	/**
	 * Copies only id, version, widget guid, name and match criteria. Dashboard id, metric type,
	 * series type, raw-name flag and color palette are not carried; fromV2 moves display settings
	 * through criterion UI states and metric types through the widgets' name-to-metric-type pairs
	 * instead.
	 */
	public static WidgetMetricMatchCriteria convertWmmcV2ToWmmc(WidgetMetricMatchCriteriaV2 wmmcV2) {
		WidgetMetricMatchCriteria wmmc = new WidgetMetricMatchCriteria();
		wmmc.setId(wmmcV2.getId());
		wmmc.setVersion(wmmcV2.getVersion());
		wmmc.setWidgetGuid(wmmcV2.getWidgetGuid());
		wmmc.setName(wmmcV2.getName());
		wmmc.setMetricMatchCriteria(wmmcV2.getMetricMatchCriteria());
		
		return wmmc;
	}
	
	/**
	 * Inverse of convertWmmcV2ToWmmc over the same five fields; the result's dashboard id, metric
	 * type and display settings stay unset.
	 */
	public static WidgetMetricMatchCriteriaV2 convertWmmcToWmmcV2(WidgetMetricMatchCriteria wmmc) {
		WidgetMetricMatchCriteriaV2 wmmcV2 = new WidgetMetricMatchCriteriaV2();
		wmmcV2.setId(wmmc.getId());
		wmmcV2.setVersion(wmmc.getVersion());
		wmmcV2.setWidgetGuid(wmmc.getWidgetGuid());
		wmmcV2.setName(wmmc.getName());
		wmmcV2.setMetricMatchCriteria(wmmc.getMetricMatchCriteria());
		
		return wmmcV2;
	}
	
    /**
     * Gives null for a null palette, null colors or zero colors, the last through
     * serializeColorsToString; otherwise the comma-joined list, so colors {1, 2, 3} give 1,2,3.
     */
    protected static String serializeColorPalette(ColorPalette colorPalette) {
		String serializedStr = null;
		if (colorPalette != null && colorPalette.getColors() != null) {
			serializedStr = serializeColorsToString(colorPalette.getColors());
		}
		return serializedStr;
    }
    
    /**
     * Inverse of serializeColorPalette. Null or empty input gives null, and so does input that
     * parses to no values: a lone comma splits into zero parts, so the palette is null. The string
     * 1,2 gives a palette with colors {1, 2}.
     */
    protected static ColorPalette deserializeColorPaletteStr(String colorPaletteStr) {
		ColorPalette colorPalette = null;
		if (colorPaletteStr != null && colorPaletteStr.length() > 0) {
			int[] colors = desierializeColorsFromString(colorPaletteStr);
			if (colors != null && colors.length > 0) {
				colorPalette = new ColorPalette();
				colorPalette.setColors(colors);
			}
		}
		
		return colorPalette;
    }

    /**
     * Writes each int in decimal with commas between and no spaces, so {255, -1} becomes 255,-1; a
     * null or empty array gives null rather than an empty string.
     */
    protected static String serializeColorsToString(int[] colors) {
		String serializedStr = null;
		if (colors != null && colors.length > 0) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(colors[0]);
			for (int i = 1; i < colors.length; i++) {
				buffer.append(",");
				buffer.append(colors[i]);
			}
			serializedStr = buffer.toString();
		}
		return serializedStr;
    }
    
    /**
     * Splits on commas and parses each part with Integer.valueOf. String.split drops trailing
     * empty parts, so 1,2, gives {1, 2}; an inner empty part keeps its slot at 0, so 1,,3 gives
     * {1, 0, 3}. A part that is not a plain decimal integer, such as one with a space, throws
     * NumberFormatException.
     */
    protected static int[] desierializeColorsFromString(String serializedStr) {
		int[] colors = null;
		if (serializedStr != null && serializedStr.length() > 0) {
			String[] parts = serializedStr.split(",");
			colors = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].length() > 0) {
					colors[i] = Integer.valueOf(parts[i]);
				}
			}
		}
		return colors;
    }

}
