package com.fenvetra.ee.controller.config.xml;
import com.appdynamics.org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashBoardCanvasType;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.IFrameCustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ImageDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LogTailWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.PolicyStatusDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import org.apache.commons.lang.StringUtils;

public class CustomDashboardReader extends AConfigObjectXMLReader {

	private final CustomDashboardServiceInternal customDashboardServiceInternal = GuiceEJBInjectorHolder.getInjector()
			.getInstance(CustomDashboardServiceInternal.class);

	private final DashboardGraphWidgetUIStateReader dashboardGraphWidgetUIStateReader;

	private final DashboardPieWidgetUIStateReader dashboardPieWidgetUIStateReader;

	private final IFrameCustomDashboardWidgetUIStateReader iFrameCustomDashboardWidgetUIStateReader;

	private final ImageDashboardWidgetUIStateReader imageDashboardWidgetUIStateReader;

	private final TextDashboardWidgetUIStateReader textDashboardWidgetUIStateReader;

	private final MetricLabelDashboardWidgetUIStateReader metricLabelDashboardWidgetUIStateReader;

	private final WidgetMetricMatchCriteriaUIStateReader widgetMetricMatchCriteriaUIStateReader;

	private final PolicyStatusDashboardWidgetUIStateReader policyStatusDashboardWidgetUIStateReader;

	private final ListWidgetUIStateReader listWidgetUIStateReader;

    private final LogTailWidgetUIStateReader logTailWidgetUIStateReader;

	/**
	 * This class is used in conjunction with (for the purposes of) importing a
	 * custom dashboard or a template from XML. This class is not meant to be
	 * exposed outside the class. It is simply to store data that we extract
	 * from the widget nodes of the XML.
	 **/
	class Widget {

		ACustomDashboardWidgetUIState widgetUIState;

		LinkedList<WidgetData> widgetDatas;

		int ordinal;

		Widget(ACustomDashboardWidgetUIState widgetUIState) {
			this.widgetUIState = widgetUIState;
			this.widgetDatas = new LinkedList<WidgetData>();
			this.ordinal = 0;
		}

		public ACustomDashboardWidgetUIState getWidgetUIState() {
			return widgetUIState;
		}

		public void setWidgetUIState(ACustomDashboardWidgetUIState widgetUIState) {
			this.widgetUIState = widgetUIState;
		}

		public LinkedList<WidgetData> getWidgetDatas() {
			return widgetDatas;
		}

		public void setWidgetDatas(LinkedList<WidgetData> widgetDatas) {
			this.widgetDatas = widgetDatas;
		}

		public int getOrdinal() {
			return ordinal;
		}

		public void setOrdinal(int ordinal) {
			this.ordinal = ordinal;
		}

	}

	// This is where the entire dashboard reading happens.
	public CustomDashboard extractDashFromXMLStream(InputStream in, CustomDashboardImportExportResult result) {

		Element rootElement;

		// Let us establish if the XML stream has a root node by name 'custom-dashboard'
		try {
			// Any parse or stream failure ends the import with an error and a null result.
			rootElement = XMLParseUtility.getXmlDocumentFromInputStream(in).getDocumentElement();
			if (null == rootElement || StringUtils.isEmpty(rootElement.getTagName())
					|| !rootElement.getTagName().equals("custom-dashboard")) {
				result.appendError("XML to be imported does not have root element named: "
						+ "custom-dashboard. Import Failed");
				result.setSuccess(false);
				return null;
			}
		} catch (Exception ex) {
			result.appendError("Exception: " + ex.getMessage() + " while retrieving XML for dashboard");
			result.setSuccess(false);
			return null;
		}

		// Initialize custom dashboard
		CustomDashboard customDashboard = new CustomDashboard();

		// Set the Controller version
		String schemaVersion;
		schemaVersion = rootElement.getAttribute("controller-version");
		controllerVersion.set(parseControllerVersion(schemaVersion));
		
		// Set the Dashboard version
		try {
			// A missing version attribute reads as "" and fails to parse, which fails the whole
			// import.
			customDashboard.setVersion(Integer.parseInt(rootElement.getAttribute("custom-dashboard-version")));
		} catch (NumberFormatException ex) {
			result.appendError("Exception: " + ex.getMessage() + " when parsing dashboard version. Failed !!");
			result.setSuccess(false);
			return null;
		}

		// Dashboard name. If no name is present, a random one is generated
		String name;
		// hasAttribute separates an absent name from an empty one. An empty name is passed on as
		// "".
		if (rootElement.hasAttribute("name")) {
			name = rootElement.getAttribute("name");
		} else {
			name = UUID.randomUUID().toString();
			result.appendWarning("No name found. Naming dashboard: " + name);
		}

		// Find a dashboard name that does not conflict with existing ones.
		// If an exception comes up, it is logged and the name stays empty
		String uniqueName = "";
		// If the lookup throws, the dashboard keeps the empty name set above.
		try {
			uniqueName = customDashboardServiceInternal.getUniqueDashboardName(name);
		} catch (Exception ex) {
			logger.log("Exception: " + ex.getMessage() + " while retrieving names", ex);
		}

		customDashboard.setName(uniqueName);
		customDashboard.setDescription(XMLParseUtility.getTextForTagForElement(rootElement, "description"));
		customDashboard.setSecurityToken(XMLParseUtility.getTextForTagForElement(rootElement, "security-token"));
		customDashboard
				.setSharingRevoked(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(rootElement, "sharing-revoked")));

		if (!extractCustomDashUIState(rootElement, customDashboard, result)) {
			result.appendError("Basic display import failed for dashboard.");
			result.setSuccess(false);
			return null;
		}

		// The dashboard UI state is non-null here only because extractCustomDashUIState returned
		// true and set it.
		customDashboard.getDashboardUIState().setLayoutType(getNullableString(rootElement, "layout-type", ""));

		// See if the dashboard is a template and, if it is, for which entity type
		extractTemplatingFields(rootElement, customDashboard.getDashboardUIState(), result);

		// Prepare to import widgets
		SortedMap<Long, ACustomDashboardWidgetUIState> widgetUIStateSortedMap = new TreeMap<Long, ACustomDashboardWidgetUIState>();

		// Criteria and their UI states are kept in lists separate from the widgets. The link
		// between them is only the widget GUID.
		List<WidgetMetricMatchCriteria> metricMatchCriterias = new LinkedList<WidgetMetricMatchCriteria>();

		List<WidgetMetricMatchCriteriaUIState> widgetMetricMatchCriteriaUIStates = new LinkedList<WidgetMetricMatchCriteriaUIState>();

		Element canvasRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "canvas");

		if (null != canvasRootElement) {

			customDashboard.getDashboardUIState().setCanvasType(canvasRootElement.getAttribute("type"));

			List<Element> widgetElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(canvasRootElement, "widget");
			boolean ordinalAvailable = false;
			long ordinalCounter = 0;
			if ((widgetElements != null) && (!widgetElements.isEmpty())) {
				// Only the first widget decides whether ordinals are read at all. If it has
				// "widget-ordinal", every later widget must also have one, because a missing
				// attribute reads as "" and fails to parse. That widget is then skipped with a
				// warning.
				ordinalAvailable = widgetElements.get(0).hasAttribute("widget-ordinal");
			}
			for (Element widgetElement : widgetElements) {
				try {

					Widget currWidget = new Widget(null);
					String currWidgetGUID;

					// If a GUID is not present, randomly generate one
					if (widgetElement.hasAttribute("widget-GUID")) {
						currWidgetGUID = widgetElement.getAttribute("widget-GUID");
					} else {
						// A generated GUID still gives this widget's series criteria and UI states
						// a common key to link them to the widget.
						currWidgetGUID = UUID.randomUUID().toString();
					}

					Long ordinalForWidget;

					if (ordinalAvailable) {
						// A non-numeric ordinal throws and drops this widget through the catch
						// below.
						ordinalForWidget = Long.parseLong(widgetElement.getAttribute("widget-ordinal"));
					} else {
						// If there is no ordinal number on this widget, just order it by
						// its place in the XML 
						ordinalForWidget = ordinalCounter++;
					}
					extractWidget(widgetElement, currWidget, currWidgetGUID, result, customDashboard.getDashboardUIState()
							.getIsTemplate());

					// The UI state stays null when extractWidget skipped the widget. Its series
					// are then not collected either.
					if (null != currWidget.getWidgetUIState()) {

						// The sorted map keys widgets by ordinal, so two widgets with the same
						// ordinal keep only the later one. The series data collected below for the
						// earlier one is still added to the lists.
						widgetUIStateSortedMap.put(ordinalForWidget, currWidget.getWidgetUIState());

						LinkedList<WidgetData> widgetDatas = currWidget.getWidgetDatas();

						if ((widgetDatas != null) && (!widgetDatas.isEmpty())) {
							for (WidgetData widgetData : widgetDatas) {

								WidgetMetricMatchCriteria widgetMetricMatchCriteria = widgetData.getWidgetMetricMatchCriteria();
								if (null != widgetMetricMatchCriteria) {
									metricMatchCriterias.add(widgetMetricMatchCriteria);
								}

								WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState = widgetData
										.getWidgetMetricMatchCriteriaUIState();
								if (null != widgetMetricMatchCriteriaUIState) {
									widgetMetricMatchCriteriaUIStates.add(widgetMetricMatchCriteriaUIState);
								}
							}
						}
					}
				} catch (Exception ex) {
					String msg = "Exception: " + ex.getMessage() + " while importing widget \n";
					result.appendWarning(msg);
					logger.log(msg, ex);
				}
			}
		}

		// The criteria from all widgets are flattened into one array, in widget order and then
		// series order. Each entry is tied back to its widget only by the widget GUID.
		WidgetMetricMatchCriteria[] metricMatchCriteriasArr = new WidgetMetricMatchCriteria[metricMatchCriterias.size()];
		metricMatchCriterias.toArray(metricMatchCriteriasArr);
		customDashboard.setWidgetsMetricMatchCriterias(metricMatchCriteriasArr);

		ACustomDashboardWidgetUIState widgetUIStatesArr[] = new ACustomDashboardWidgetUIState[widgetUIStateSortedMap.size()];

		// For grid canvases the X and Y coordinates are swapped
		boolean swapXY = false;
		// Grid canvases store X and Y the other way round, so each widget's own state object is
		// changed in place. For example, x=2, y=5 becomes x=5, y=2.
		if ((customDashboard.getDashboardUIState().getCanvasType() != null)
				&& (customDashboard.getDashboardUIState().getCanvasType()
						.equals(CustomDashBoardCanvasType.CANVAS_TYPE_GRID.toString()))) {
			swapXY = true;
		}

		int i = 0;
		// The map iterates in ascending ordinal order, so the widgets array ends up sorted by
		// ordinal, with no gaps.
		for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStateSortedMap.values()) {
			widgetUIStatesArr[i] = widgetUIState;
			//swap X and Y
			if (swapXY) {
				int tempX = widgetUIState.getX();
				widgetUIState.setX(widgetUIState.getY());
				widgetUIState.setY(tempX);
			}
			i++;
		}

		customDashboard.getDashboardUIState().setWidgets(widgetUIStatesArr);

		WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIStatesArr[] = new WidgetMetricMatchCriteriaUIState[widgetMetricMatchCriteriaUIStates
				.size()];
		widgetMetricMatchCriteriaUIStates.toArray(widgetMetricMatchCriteriaUIStatesArr);

		customDashboard.getDashboardUIState().setWidgetMetricMatchCriteriaUIStates(widgetMetricMatchCriteriaUIStatesArr);

		return customDashboard;
	}

	private void extractTemplatingFields(Element parent, CustomDashboardUIState customDashboardUIState,
			CustomDashboardImportExportResult result) {

		Element templatingElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "is-template");

		if (null == templatingElement) {
			customDashboardUIState.setIsTemplate(false);
			return;
		}

		try {
			// Boolean.parseBoolean gives true only for "true" in any case; any other text, or
			// null, gives false.
			Boolean isTemplate = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "is-template"));
			customDashboardUIState.setIsTemplate(isTemplate);

			// A missing or unknown "template-type" makes EntityType.valueOf throw
			// IllegalArgumentException. That is caught below as a warning, but the template flag
			// has already been set to true.
			if (isTemplate) {
				// Only if we are dealing with a template, are we interested in extracting the type
				customDashboardUIState.setTemplateEntityType(EntityType.valueOf(templatingElement.getAttribute("template-type")));
			}

		} catch (IllegalArgumentException ex) {
			String msg = "Exception: " + ex.getMessage() + " while importing template properties";
			result.appendWarning(msg);
		}
	}

	/**
	 * <p> 
	 * Extracts the display related properties of a custom dashboard. This method will modify the customDashboard object that is passed
	 * into it. It basically imports the dashboard display properties present in the XML into a custom dashboard POJO  
	 * </p>
	 * 
	 * @return false if the properties could not be parsed
	 */
	private boolean extractCustomDashUIState(Element parent, CustomDashboard customDashboard,
			CustomDashboardImportExportResult result) {

		CustomDashboardUIState customDashboardUIState = new CustomDashboardUIState();

		try {

			// A missing height or width attribute reads as "" and throws NumberFormatException,
			// which fails the import.
			customDashboardUIState.setHeight(Integer.parseInt(parent.getAttribute("height")));
			customDashboardUIState.setWidth(Integer.parseInt(parent.getAttribute("width")));

			Element dashDisplayPropetiesElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,
					"dashboard-display-properties");

			customDashboardUIState.setRefreshInterval(Integer.parseInt(XMLParseUtility.getTextForTagForElement(
					dashDisplayPropetiesElement, "refresh-interval")));
			// Colors are parsed as hex digits without a prefix. For example, "FF0000" gives
			// 16711680, while "#FF0000" throws NumberFormatException and the whole import fails.
			customDashboardUIState.setColor(Integer.parseInt(
					XMLParseUtility.getTextForTagForElement(dashDisplayPropetiesElement, "color"), 16));
			customDashboardUIState.setBackgroundColor(Integer.parseInt(XMLParseUtility.getTextForTagForElement(
					dashDisplayPropetiesElement, "background-color"), 16));

			// The pattern is month/day/year with a 24-hour clock. It is read in the JVM default
			// time zone, and getTime() yields epoch milliseconds.
			DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			customDashboardUIState.setStartTime(df.parse(
					XMLParseUtility.getTextForTagForElement(dashDisplayPropetiesElement, "start-time")).getTime());
			customDashboardUIState.setEndTime(df.parse(
					XMLParseUtility.getTextForTagForElement(dashDisplayPropetiesElement, "end-time")).getTime());

			customDashboardUIState.setMinutesBeforeAnchorTime(Integer.parseInt(XMLParseUtility.getTextForTagForElement(
					dashDisplayPropetiesElement, "minutes-before-anchor-time")));

		} catch (NumberFormatException ex) {
			result.appendError("Exception: " + ex.getMessage() + " when importing dashboard width and height, and / "
					+ "or dieplay properties.");
			result.setSuccess(false);
			return false;

		} catch (ParseException ex) {
			result.appendError("Exception: " + ex.getMessage()
					+ " when importing dashboard width and height, and / or dieplay properties.");
			result.setSuccess(false);
			return false;
		}

		customDashboard.setDashboardUIState(customDashboardUIState);
		return true;

	}

	/**
	 * Extracts a widget from the DOM Element (parent)
	 */
	private void extractWidget(Element parent, Widget widget, String currWidgetGUID, CustomDashboardImportExportResult result,
			boolean isTemplate) {

		String widgetTypeAttr;

		widgetTypeAttr = parent.getAttribute("widget-type");

		ACustomDashboardWidgetUIState widgetUIState;

		Element widgetUIStateRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "widget-display-properties");
		// Returning without setting a UI state tells the caller to skip this widget.
		if (null == widgetUIStateRootElement) {
			result.appendWarning("Did not find widget display properties. Neglecting this widget");
			return;
		}

		// Unravel the widget by checking what type of XML element we are dealing with
		try {
			if (widgetTypeAttr.equals("graph")) {
				widgetUIState = new DashboardGraphWidgetUIState();
				dashboardGraphWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement,
						(DashboardGraphWidgetUIState) widgetUIState);

				((DashboardGraphWidgetUIState) widgetUIState).setQuery(extractListQueryElement(widgetUIStateRootElement, result));

			} else if (widgetTypeAttr.equals("pie-chart")) {
				widgetUIState = new DashboardPieWidgetUIState();
				dashboardPieWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement,
						(DashboardPieWidgetUIState) widgetUIState);

			} else if (widgetTypeAttr.equals("iframe")) {
				widgetUIState = new IFrameCustomDashboardWidgetUIState();
				iFrameCustomDashboardWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement,
						(IFrameCustomDashboardWidgetUIState) widgetUIState);

			} else if (widgetTypeAttr.equals("image")) {
				widgetUIState = new ImageDashboardWidgetUIState();
				imageDashboardWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement,
						(ImageDashboardWidgetUIState) widgetUIState);

			} else if (widgetTypeAttr.equals("text-box")) {
				widgetUIState = new TextDashboardWidgetUIState();
				textDashboardWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement,
						(TextDashboardWidgetUIState) widgetUIState);

			} else if (widgetTypeAttr.equals("metric-label")) {
				widgetUIState = new MetricLabelDashboardWidgetUIState();
				metricLabelDashboardWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement,
						(MetricLabelDashboardWidgetUIState) widgetUIState);

			} else if (widgetTypeAttr.equals("policy-template")) {
				widgetUIState = new PolicyStatusDashboardWidgetUIState();
				policyStatusDashboardWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement,
						(PolicyStatusDashboardWidgetUIState) widgetUIState);
			} else if (widgetTypeAttr.equals("list-widget")) {
				widgetUIState = new ListWidgetUIState();
				listWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement, (ListWidgetUIState) widgetUIState);

				((ListWidgetUIState) widgetUIState).setQuery(extractListQueryElement(widgetUIStateRootElement, result));
            } else if (widgetTypeAttr.equals("log-tail")) {
                widgetUIState = new LogTailWidgetUIState();
                logTailWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement, (LogTailWidgetUIState) widgetUIState);
            } else {
				result.appendWarning("Unrecognized widget type found in dashboard: " + widgetTypeAttr + ". Neglecting this");
				return;
			}
			// The GUID and the UI state are set only after the type-specific reader has succeeded.
			// On any failure the widget keeps a null state.
			widgetUIState.setWidgetGuid(currWidgetGUID);
			widget.setWidgetUIState(widgetUIState);

		} catch (Exception ex) {
			result.appendWarning("Exception: " + ex.getMessage() + " while importing widget. " + "Neglecting this widget");
			return;
		}

		// Now unravel all the metrics - each metric is called a "series" in the custom dashboards
		Element widgetSeriesListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "widget-series-list");

		// Only graph and pie-chart widgets are expected to have series, so a missing list is
		// warned about for those types alone.
		if (null == widgetSeriesListRootElement) {
			if (widgetTypeAttr.equals("graph") || widgetTypeAttr.equals("pie-chart") ){
				result.appendWarning("\"No series found for the widget ");
			}
			return;
		}

		List<Element> widgetSeriesRootElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(
				widgetSeriesListRootElement, "widget-series");

		if ((widgetSeriesRootElements == null) || (widgetSeriesRootElements.isEmpty())) {
			result.appendWarning("No widget series found  for widget");
			return;
		}

		for (Element widgetSeriesRootElement : widgetSeriesRootElements) {

			String seriesName = widgetSeriesRootElement.getAttribute("name");

			try {

				// A missing or non-numeric version drops only this series.
				int version = Integer.parseInt(widgetSeriesRootElement.getAttribute("version"));

				WidgetMetricMatchCriteria widgetMetricMatchCriteria = new WidgetMetricMatchCriteria();
				widgetMetricMatchCriteria.setWidgetGuid(currWidgetGUID);
				widgetMetricMatchCriteria.setName(seriesName);
				
				// Metric-label series are keyed by the widget GUID instead of the series name. The
				// series UI state below still uses the series name.
				if(widgetTypeAttr.equals("metric-label")){
					widgetMetricMatchCriteria.setName(currWidgetGUID);
				}
				widgetMetricMatchCriteria.setVersion(version);

				Element widgetSeriesDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(widgetSeriesRootElement,
						"widget-series-data");

				// This exception is caught at the end of the loop, so only this series is dropped.
				if (null == widgetSeriesDataRootElement) {
					throw new Exception("No widget data tag found with tage name: widget-series-data for series " + seriesName
							+ ".\n");
				}

				MetricMatchCriteria metricMatchCriteria = new MetricMatchCriteria();
				// Attributes must be read first, because the application id they set is passed to
				// the next call.
				extractAttributesFromWidgetSeriesDataRootElement(widgetSeriesDataRootElement, metricMatchCriteria, isTemplate);
				extractwidgetSeriesDataElement(widgetSeriesDataRootElement, metricMatchCriteria,
						metricMatchCriteria.getApplicationId(), result);
				widgetMetricMatchCriteria.setMetricMatchCriteria(metricMatchCriteria);

				WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState = null;

				Element widgetSeriesUISTateRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(widgetSeriesRootElement,
						"widget-series-display-properties");

				if (null != widgetSeriesUISTateRootElement) {
					widgetMetricMatchCriteriaUIState = new WidgetMetricMatchCriteriaUIState();
					widgetMetricMatchCriteriaUIState.setWidgetGuid(currWidgetGUID);
					widgetMetricMatchCriteriaUIState.setWidgetMetricMatchCriteriaName(seriesName);
					widgetMetricMatchCriteriaUIStateReader.onConfigObjectImport(widgetSeriesUISTateRootElement,
							widgetMetricMatchCriteriaUIState);
				}

				// The UI state may be null when there are no series display properties. The caller
				// adds it only when it is non-null.
				WidgetData widgetData = new WidgetData(widgetMetricMatchCriteria, widgetMetricMatchCriteriaUIState);

				widget.getWidgetDatas().add(widgetData);
			} catch (Exception ex) {
				result.appendWarning("Exception: " + ex.getMessage() + " when importing series: " + seriesName
						+ ". Neglecting this !!");
			}
		}
	}
}
