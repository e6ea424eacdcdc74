package com.fenvetra.ee.controller.config.xml;
import com.appdynamics.org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.util.xml.XMLWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class CustomDashboardReader extends AConfigObjectXMLReader
{
    private final CustomDashboardServiceInternal customDashboardServiceInternal;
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

    public CustomDashboardReader(ServletContext context,
                                 XMLWriter xmlWriter,
                                 Map<Class<? extends APersistentObject>, Map> registry,
                                 ILoggerWrapper logger) throws NamingException
    {
        super(context, xmlWriter, registry, logger);
        // The service comes from the Guice injector, not from the constructor arguments.
        customDashboardServiceInternal = GuiceEJBInjectorHolder.getInjector().getInstance(CustomDashboardServiceInternal.class);
        // Every widget reader gets the same writer, registry and logger, so they all write into
        // the one document this reader saves.
        dashboardGraphWidgetUIStateReader = new DashboardGraphWidgetUIStateReader(context, xmlWriter, registry, logger);
        dashboardPieWidgetUIStateReader = new DashboardPieWidgetUIStateReader(context, xmlWriter, registry, logger);
        iFrameCustomDashboardWidgetUIStateReader = new IFrameCustomDashboardWidgetUIStateReader(context, xmlWriter, registry, logger);
        imageDashboardWidgetUIStateReader = new ImageDashboardWidgetUIStateReader(context, xmlWriter, registry, logger);
        textDashboardWidgetUIStateReader = new TextDashboardWidgetUIStateReader(context, xmlWriter, registry, logger);
        metricLabelDashboardWidgetUIStateReader = new MetricLabelDashboardWidgetUIStateReader(context, xmlWriter, registry, logger);
        widgetMetricMatchCriteriaUIStateReader = new WidgetMetricMatchCriteriaUIStateReader(context, xmlWriter, registry, logger);
        policyStatusDashboardWidgetUIStateReader = new PolicyStatusDashboardWidgetUIStateReader(context, xmlWriter, registry, logger);

        listWidgetUIStateReader = new ListWidgetUIStateReader(context, xmlWriter, registry, logger);
        logTailWidgetUIStateReader = new LogTailWidgetUIStateReader(context, xmlWriter, registry, logger);

    }

    @Override
    public void exportAsXml(String filePath, long configObjectId) throws Exception
    {
        CustomDashboard dashboard = customDashboardServiceInternal.getDashboardById(configObjectId);
        // A missing id raises ObjectNotFoundException before anything is written.
        if (dashboard == null)
        {
            throw new ObjectNotFoundException("Custom dashboard id: " + configObjectId + " is not found");
        }
        // Single-dashboard export always passes false for exportwidgetGUIDsalso.
        exportDashboard(filePath, dashboard, false);
    }

    /**
     * Writes the whole dashboard into this reader's document and saves it to filePath. The
     * exportwidgetGUIDsalso flag is passed on to each widget's export.
     */
    public void exportDashboard(String filePath, CustomDashboard dashboard, Boolean exportwidgetGUIDsalso ) throws Exception
    {
        // Add tags to the document
        IConfigurationManager configMgr = ContextImpl.getInstance().
                getGlobalBeanInstance(IConfigurationManager.class);
        String schemaVersion = configMgr.getSchemaVersion();
        final Element rootCustomdashElement = xmlWriter.createElement("custom-dashboard");
        rootCustomdashElement.setAttribute("name", dashboard.getName());
        rootCustomdashElement.setAttribute("controller-version", schemaVersion);
        rootCustomdashElement.setAttribute("custom-dashboard-version", Integer.toString(dashboard.getVersion()));
        // Attaches the root to the writer's document. Every other element in the export hangs
        // below it.
        xmlWriter.getDocument().appendChild(rootCustomdashElement);
        xmlWriter.addTextNode(rootCustomdashElement, "description", dashboard.getDescription());
        xmlWriter.addTextNode(rootCustomdashElement, "security-token", dashboard.getSecurityToken());
        xmlWriter.addTextNode(rootCustomdashElement, "sharing-revoked", dashboard.isSharingRevoked());
        xmlWriter.addTextNode(rootCustomdashElement, "layout-type", dashboard.getDashboardUIState().getLayoutType());

        addCustomDashUIState(rootCustomdashElement, dashboard);
        addTemplatingFields(rootCustomdashElement, dashboard.getDashboardUIState());

        final HashMap<String, Widget> widgets = getMapForDashboardWidgets(dashboard);
        // The canvas element is written only when at least one widget exists.
        if (!widgets.values().isEmpty())
        {
            final Element canvasRootElement = xmlWriter.createElement("canvas", rootCustomdashElement);
            canvasRootElement.setAttribute("type", dashboard.getDashboardUIState().getCanvasType());

            // Entries come out in HashMap order. Each widget's place in the dashboard travels in
            // its ordinal.
            for (Map.Entry<String, Widget> entry : widgets.entrySet())
            {
                // A widget that fails to export is logged and skipped, so the remaining widgets
                // and the file are still written.
                try
                {
                    addWidgetTag(canvasRootElement, entry.getValue(), entry.getKey(), exportwidgetGUIDsalso);
                }
                catch (Exception ex)
                {
                    logger.log("Exception: " + ex.getMessage() + " while exporting widget.", ex);
                }
            }
        }
        // Write xml to specified file
        xmlWriter.saveToFile(filePath);
    }

    private void addTemplatingFields(Element parent, CustomDashboardUIState customDashboardUIState )
    {
        // With no UI state or no template flag, no is-template element is written at all.
        if (customDashboardUIState == null)
        {
            return;
        }
        Boolean isTemplate = customDashboardUIState.getIsTemplate();
        if (isTemplate == null)
        {
            return;
        }
        // The template-type attribute is added only when the flag is true.
        Element element = xmlWriter.addTextNode(parent, "is-template", isTemplate.booleanValue());
        if (isTemplate){
            element.setAttribute("template-type", customDashboardUIState.getTemplateEntityType().name());
        }
    }

    /**
     * Builds the widgets to export, keyed by widget GUID, each with its metric match criteria and
     * their UI states attached. Ordinals run from 0 in array order, so three widgets get 0, 1 and
     * 2.
     */
    private HashMap<String, Widget> getMapForDashboardWidgets(CustomDashboard dashboard)
    {
        final HashMap<String, Widget> widgets = new HashMap<String, Widget>();
        final HashMap<String, HashMap<String, WidgetData>> seriesMap = new HashMap<String, HashMap<String, WidgetData>>();

        ACustomDashboardWidgetUIState[] widgetUIStates = dashboard.getDashboardUIState().getWidgets();
        // No widget array gives an empty map, so the caller writes no canvas element.
        if (widgetUIStates == null)
        {
            return widgets;
        }
        for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStates)
        {
            // Null entries get no series map.
            if (widgetUIState != null)
            {
                String guid = widgetUIState.getWidgetGuid();
                if (!seriesMap.containsKey(guid))
                {
                    seriesMap.put(guid, new HashMap<String, WidgetData>());
                }
            }
        }

        WidgetMetricMatchCriteria[] metricMatchCriterias = dashboard.getWidgetsMetricMatchCriterias();
        if (metricMatchCriterias != null)
        {
            for (WidgetMetricMatchCriteria metricMatchCriteria : metricMatchCriterias)
            {
                String guid = metricMatchCriteria.getWidgetGuid();
                // Criteria whose GUID matches no widget are logged and left out of the export.
                if (!seriesMap.containsKey(guid))
                {
                    logger.log("Found metric match criteria without a Widget: " + metricMatchCriteria.getName());
                }
                else
                {
                    final HashMap<String, WidgetData> seriesMapForWidget = seriesMap.get(guid);
                    // Within a widget, criteria are keyed by name. A second criterion with the
                    // same name replaces the first, along with any UI state attached to it.
                    seriesMapForWidget.put(metricMatchCriteria.getName(), new WidgetData(metricMatchCriteria, null));
                }
            }
        }

        WidgetMetricMatchCriteriaUIState[] widgetMetricMatchCriteriaUIStates = dashboard.getDashboardUIState().getWidgetMetricMatchCriteriaUIStates();
        if (widgetMetricMatchCriteriaUIStates != null)
        {
            for (WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState : widgetMetricMatchCriteriaUIStates)
            {
                String guid = widgetMetricMatchCriteriaUIState.getWidgetGuid();
                String seriesName = widgetMetricMatchCriteriaUIState.getWidgetMetricMatchCriteriaName();
                // A UI state attaches only to a criterion already recorded under the same widget
                // GUID and series name. Otherwise it is logged and dropped. This loop depends on
                // the criteria loop above having run first.
                if (!seriesMap.containsKey(guid) || !seriesMap.get(guid).containsKey(seriesName))
                {
                    logger.log("Found metric match criteris ui state with name: " + seriesName + " and guid: " +
                            guid + " not associated with a widget");
                }
                else
                {
                    // If several UI states match one criterion, the last one wins.
                    seriesMap.get(guid).get(seriesName).
                            setWidgetMetricMatchCriteriaUIState(widgetMetricMatchCriteriaUIState);
                }
            }
        }
        int i = 0;
        // Walks the same array a second time so each ordinal matches the widget's position in the
        // dashboard. The result is a HashMap, so the ordinal is the only record of that order once
        // the widgets are exported.
        for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStates)
        {
            final String widgetGUID = widgetUIState.getWidgetGuid();
            final Widget currWidget = new Widget(widgetUIState);
            currWidget.setOrdinal(i);
            i++;         // ordinals start from 0
            // Widgets that share a GUID collapse to one entry. The later one replaces the earlier,
            // keeps its own ordinal, and both read the same series map for that GUID.
            widgets.put(widgetGUID, currWidget);
            final HashMap<String, WidgetData> metricsForThisWidget = seriesMap.get(widgetGUID);
            if (!metricsForThisWidget.values().isEmpty()) {
                // Series are added in HashMap order, not in the order the criteria were listed on
                // the dashboard.
                for (WidgetData widgetData : metricsForThisWidget.values())
                {
                    widgets.get(widgetGUID).getWidgetDatas().add(widgetData);
                }
            }
        }
        return widgets;
    }

    /**
     * Pairs one metric match criterion of a widget with its UI state. The UI state stays null
     * until a matching one is found.
     */
    class WidgetData
    {
        WidgetMetricMatchCriteria widgetMetricMatchCriteria;

        WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState;

        WidgetData(WidgetMetricMatchCriteria widgetMetricMatchCriteria, WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState)
        {
            this.widgetMetricMatchCriteria = widgetMetricMatchCriteria;
            this.widgetMetricMatchCriteriaUIState = widgetMetricMatchCriteriaUIState;
        }

        public WidgetMetricMatchCriteria getWidgetMetricMatchCriteria()
        {
            return widgetMetricMatchCriteria;
        }

        public void setWidgetMetricMatchCriteria(WidgetMetricMatchCriteria widgetMetricMatchCriteria)
        {
            this.widgetMetricMatchCriteria = widgetMetricMatchCriteria;
        }

        public WidgetMetricMatchCriteriaUIState getWidgetMetricMatchCriteriaUIState()
        {
            return widgetMetricMatchCriteriaUIState;
        }

        public void setWidgetMetricMatchCriteriaUIState(WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState)
        {
            this.widgetMetricMatchCriteriaUIState = widgetMetricMatchCriteriaUIState;
        }
    }


    /**
     * One widget to export: its UI state, its series and its position in the dashboard's widget
     * array. The ordinal is 0 until it is set.
     */
    class Widget
    {
        ACustomDashboardWidgetUIState widgetUIState;
        LinkedList<WidgetData> widgetDatas;
        int ordinal;

        Widget(ACustomDashboardWidgetUIState widgetUIState)
        {
            this.widgetUIState = widgetUIState;
            widgetDatas = new LinkedList<WidgetData>();
            ordinal = 0;
        }

        public ACustomDashboardWidgetUIState getWidgetUIState()
        {
            return widgetUIState;
        }

        public void setWidgetUIState(ACustomDashboardWidgetUIState widgetUIState)
        {
            this.widgetUIState = widgetUIState;
        }

        public LinkedList<WidgetData> getWidgetDatas()
        {
            return widgetDatas;
        }

        public void setWidgetDatas(LinkedList<WidgetData> widgetDatas)
        {
            this.widgetDatas = widgetDatas;
        }

        public int getOrdinal()
        {
            return ordinal;
        }

        public void setOrdinal(int ordinal)
        {
            this.ordinal = ordinal;
        }

    }


    private void addCustomDashUIState(Element parent, CustomDashboard dashboard)
    {
        // Height and width go on the parent element as attributes, not inside the display
        // properties.
        parent.setAttribute("height", Integer.toString(dashboard.getDashboardUIState().getHeight()));
        parent.setAttribute("width", Integer.toString(dashboard.getDashboardUIState().getWidth()));

        final Element dashUIStateRootEle = xmlWriter.createElement("dashboard-display-properties", parent);
        xmlWriter.addTextNode(dashUIStateRootEle,"refresh-interval", Integer.toString(dashboard.getDashboardUIState().getRefreshInterval()));
        // Colors are written as lowercase hex with no prefix or leading zeros. For example,
        // 0x00FF00 becomes "ff00" and 255 becomes "ff". A negative value gives all eight digits.
        xmlWriter.addTextNode(dashUIStateRootEle,"color", Integer.toHexString(dashboard.getDashboardUIState().getColor()));
        xmlWriter.addTextNode(dashUIStateRootEle,"background-color", Integer.toHexString(dashboard.getDashboardUIState().getBackgroundColor()));

        // A new formatter is made for each call because SimpleDateFormat keeps mutable state.
        // Start and end times are epoch milliseconds, formatted in the JVM's default time zone,
        // and the text carries no zone.
        final DateFormat df  = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        xmlWriter.addTextNode(dashUIStateRootEle,"start-time", df.format(new Date(dashboard.getDashboardUIState().getStartTime())));
        xmlWriter.addTextNode(dashUIStateRootEle,"end-time", df.format(new Date(dashboard.getDashboardUIState().getEndTime())));
        xmlWriter.addTextNode(dashUIStateRootEle,"minutes-before-anchor-time", dashboard.getDashboardUIState().getMinutesBeforeAnchorTime());
    }

    private static final String APPLICATION_DISCOVERED_TAG = "application-discovered";
    private static final String TIER_DISCOVERED_TAG = "tier-discovered";
    private static final String NODE_DISCOVERED_TAG = "node-discovered";
    private static final String MACHINE_DISCOVERED_TAG = "machine-discovered";
    private static final String BT_DISCOVERED_TAG = "bt-discovered";
    private static final String SERVICE_ENDPOINT_DISCOVERED_TAG = "service-endpoint-discovered";
    private static final String BACKEND_DISCOVERED_TAG = "backend-discovered";
    private static final String WAR_ROOM_NOTE_TAG = "war-room-note";
    private static final String SYNTHETIC_BROWSER_EVENT = "synthetic-browser-event";
    private static final String SYNTHETIC_AVAILABILITY_HEALTHY = "synthetic-availability-healthy";
    private static final String SYNTHETIC_AVAILABILITY_WARNING = "synthetic-availability-warning";
    private static final String SYNTHETIC_AVAILABILITY_CONFIRMED_WARNING = "synthetic-availability-confirmed-warning";
    private static final String SYNTHETIC_AVAILABILITY_ONGOING_WARNING = "synthetic-availability-ongoing-warning";
    private static final String SYNTHETIC_AVAILABILITY_ERROR = "synthetic-availability-error";
    private static final String SYNTHETIC_AVAILABILITY_CONFIRMED_ERROR = "synthetic-availability-confirmed-error";
    private static final String SYNTHETIC_AVAILABILITY_ONGOING_ERROR = "synthetic-availability-ongoing-error";
    private static final String SYNTHETIC_PERFORMANCE_HEALTHY = "synthetic-performance-healthy";
    private static final String SYNTHETIC_PERFORMANCE_WARNING = "synthetic-performance-warning";
    private static final String SYNTHETIC_PERFORMANCE_CONFIRMED_WARNING = "synthetic-performance-confirmed-warning";
    private static final String SYNTHETIC_PERFORMANCE_ONGOING_WARNING = "synthetic-performance-ongoing-warning";
    private static final String SYNTHETIC_PERFORMANCE_CRITICAL = "synthetic-performance-critical";
    private static final String SYNTHETIC_PERFORMANCE_CONFIRMED_CRITICAL = "synthetic-performance-confirmed-critical";
    private static final String SYNTHETIC_PERFORMANCE_ONGOING_CRITICAL = "synthetic-performance-ongoing-critical";

    private static final String TIME_RANGE_SPECIFIER_ROOT_ELEMENT = "time-range-specifier";
    private static final String TIME_RANGE_SPECIFIER_DURATION_IN_MINUTES_ELEMENT = "duration-in-minutes";
    private static final String TIME_RANGE_SPECIFIER_ADJUSTED_ELEMENT = "adjusted";
    private static final String TIME_RANGE_SPECIFIER_START_TIME_ELEMENT = "start-time";
    private static final String TIME_RANGE_SPECIFIER_END_TIME_ELEMENT = "end-time";
    private static final String TIME_RANGE_SPECIFIER_TIME_RANGE_ELEMENT = "time-range";

    private static final String APPLICATION_LIST_ELEMENT ="application-list";
    private static final String APPLICATION_ELEMENT = "application";

    private static final String CUSTOM_EVENT_FILTER_LIST_ELEMENT = "custom-event-filter-list";
    private static final String CUSTOM_EVENT_FILTER_ROOT_ELEMENT = "custom-event-filter";
    private static final String CUSTOM_EVENT_FILTER_TYPE_ELEMENT = "custom-event-filter-type";
    private static final String CUSTOM_EVENT_FILTER_BOOLEAN_OPERATOR_TYPE_ELEMENT = "custom-event-filter-bool-op-type";
    private static final String CUSTOM_EVENT_FILTER_PROPERTIES_LIST_ELEMENT = "custom-event-filter-properties-list";

    private static final String REQUEST_USER_EXPERIENCE_LIST_ELEMENT = "request-user-experiences-list";
    private static final String REQUEST_USER_EXPERIENCE_ELEMENT= "request-user-experience";

    private static final String POLICY_LIST_ROOT_ELEMENT="policies";
    private static final String POLICY_LIST_ROOT_ELEMENT_APPLICATION_ATTR="application";
    private static final String POLICY__ELEMENT="policy";

    private static final String EVENT_NOTIFICATION_TYPE_WRAPPER_LIST_ROOT_ELEMENT = "eventTypeWrappersList";
    private static final String EVENT_NOTIFICATION_TYPE_WRAPPER_ROOT_ELEMENT = "eventTypeWrapper";
    private static final String EVENT_NOTIFICATION_TYPE_WRAPPER_EVENT_TYPE_ELEMENT = "event-type";
    private static final String EVENT_NOTIFICATION_WRAPPER_EVENT_SUB_TYPE_LIST_ROOT_ELEMENT="event-sub-type-list";
    private static final String EVENT_NOTIFICATION_WRAPPER_EVENT_SUB_TYPE_ELEMENT="event-sub-type";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_LIST_ELEMENT = "custom-event-filter-list";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_ROOT_ELEMENT = "custom-event-filter";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_TYPE_ELEMENT = "custom-event-filter-type";
    /**
     * Filters under event notification wrappers name this element
     * "custom-event-filter-boolean-operator-type". The top-level filter list uses
     * "custom-event-filter-bool-op-type", so the two names are not interchangeable.
     */
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_BOOLEAN_OPERATOR_TYPE_ELEMENT = "custom-event-filter-boolean-operator-type";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_PEOPERTIES_LIST_ELEMENT = "custom-event-filter-properties-list";

}
