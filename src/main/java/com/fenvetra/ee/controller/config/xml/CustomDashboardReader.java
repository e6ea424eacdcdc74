/*
 * Converts custom dashboards between their stored objects and an XML document, in both directions.
 * Export walks the dashboard's display state, its widgets and each widget's metric series. It
 * turns internal ids for applications, tiers, nodes, business transactions, backends, errors,
 * baselines and policies into names, and hands each widget's display properties to a per-type
 * reader that writes through the same XML writer. Import parses the XML, resolves those names back
 * to ids in the target controller, and records problems as warnings or errors on a result object.
 * It then converts the dashboard to the V2 model, rewrites status-light and metric-label widgets,
 * and stores it. Each export method is paired with an import method, and both must agree on every
 * tag and attribute name; the widget-ordinal attribute, not document order, carries widget order
 * between them.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.dashboard.entity.CustomDashboardConverter;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.CustomEventFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashBoardCanvasType;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.IFrameCustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ImageDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LogTailWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.PolicyStatusDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteriaUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.HealthListWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.MetricLabelWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.StatusLightWidget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BackendAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.JMXMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NameValueMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Extends AConfigObjectXMLReader and uses its xmlWriter, logger, btService, controllerVersion and
 * its string-match and name-value helpers throughout. exportAsXml overrides the base entry point,
 * while importFromXMLStream and extractDashFromXMLStream are the import entry points.
 */
public class CustomDashboardReader extends AConfigObjectXMLReader {
    /**
     * Tag and attribute names of the format, kept as constants. The writing and reading methods
     * below spell the same names as string literals, so editing a constant here does not by itself
     * change what is written or read. Any rename has to be made in both the export method and the
     * import method of a pair.
     */
    public static final String CUSTOM_DASHBOARD_TAG = "custom-dashboard";
    public static final String CUSTOM_DASHBOARD_VERSION_TAG = "custom-dashboard-version";
    public static final String SECURITY_TOKEN_TAG = "security-token";
    public static final String SHARING_REVOKED_TAG = "sharing-revoked";

    /**
     * Loads the dashboard for export, supplies a non-clashing dashboard name during import, and
     * stores the converted V2 dashboard. Unlike the services below, it is fetched from the
     * injector inside the constructor rather than in a field initializer.
     */
    private final CustomDashboardServiceInternal customDashboardServiceInternal;
    /**
     * Resolved from the global bean context when the reader is built. On export it turns
     * application ids into names; on import it turns names back into ids. This is how series,
     * event filters and policy lists are tied to an application in the target controller.
     */
    private final IApplicationManager applicationManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationManager.class);
    /**
     * Looks up tiers, nodes and unresolved backends by id during export, and by name within one
     * application during import.
     */
    private final IApplicationComponentManagerInternal appCompManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
    /**
     * Maps a fixed baseline id to its name on export, and a name plus an application id back to an
     * id on import.
     */
    private final MetricBaselineService metricBaselineService = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MetricBaselineService.class);
    /**
     * Used only when importing a leaf metric expression whose definition type is
     * ABSOLUTE_METRIC_SCOPE, to find the metric id and entity scope for a logical metric path.
     */
    private final MetricBrowserService metricBrowserInternal = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MetricBrowserService.class);
    /**
     * Supplies health rule names for the policies of an event-stream filter, and the health rule
     * that is checked when a status-light widget is turned into a health-list widget.
     */
    private final IPolicyManagerInternal policyMgr = GuiceEJBInjectorHolder.getInjector()
            .getInstance(IPolicyManagerInternal.class);
    /**
     * One reader per widget display-state class, all built in the constructor. addWidgetTag picks
     * one by the class of the widget state, and extractWidget picks one by the widget-type
     * attribute. Each reader writes or reads only inside the widget-display-properties element it
     * is handed.
     */
    private final DashboardGraphWidgetUIStateReader dashboardGraphWidgetUIStateReader;
    private final DashboardPieWidgetUIStateReader dashboardPieWidgetUIStateReader;
    private final IFrameCustomDashboardWidgetUIStateReader iFrameCustomDashboardWidgetUIStateReader;
    private final ImageDashboardWidgetUIStateReader imageDashboardWidgetUIStateReader;
    private final TextDashboardWidgetUIStateReader textDashboardWidgetUIStateReader;
    private final MetricLabelDashboardWidgetUIStateReader metricLabelDashboardWidgetUIStateReader;
    /**
     * Writes and reads the optional widget-series-display-properties element of a single series,
     * as opposed to the properties of the widget as a whole.
     */
    private final WidgetMetricMatchCriteriaUIStateReader widgetMetricMatchCriteriaUIStateReader;
    private final PolicyStatusDashboardWidgetUIStateReader policyStatusDashboardWidgetUIStateReader;
    private final ListWidgetUIStateReader listWidgetUIStateReader;
    private final LogTailWidgetUIStateReader logTailWidgetUIStateReader;
    /**
     * Resolves error ids to names and tiers on export. On import it searches an application's
     * errors by component, so that name and tier can be matched back to ids.
     */
    private final IApplicationDiagnosticDataManager applicationDiagnosticDataManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationDiagnosticDataManager.class);
    private static final String CUSTOM_DASHBOARD_APPLICATION_DIAGNOSTIC_CRITERIA_TAG = "application-diagnostic-criteria-type";
    private static final String CUSTOM_DASHBOARD_APP_DIAGNOSTIC_DATA_NAME_MATCH_TAG = "application-diagnostic-data-name-match";

    public static final String CUSTOM_DASHBOARD_UI_STATE_TAG = "dashboard-display-properties";
    public static final String CUSTOM_DASHBOARD_UI_STATE_REFRESH_INTERVAL_TAG = "refresh-interval";
    public static final String CUSTOM_DASHBOARD_UI_STATE_BACKGROUND_COLOR_TAG = "background-color";
    public static final String CUSTOM_DASHBOARD_UI_STATE_COLOR_TAG = "color";

    public static final String CUSTOM_DASHBOARD_UI_STATE_HEIGHT_ATTR = "height";
    public static final String CUSTOM_DASHBOARD_UI_STATE_WIDTH_ATTR = "width";

    public static final String CUSTOM_DASHBOARD_CANVAS_ROOT_ELEMENT_TAG = "canvas";
    public static final String CUSTOM_DASHBOARD_CANVAS_TYPE_ATTR = "type";

    public static final String CUSTOM_DASHBOARD_WIDGET_TAG = "widget";
    public static final String CUSTOM_DASHBOARD_WIDGET_GUID_ATTR = "widget-GUID";

    public static final String CUSTOM_DASHBOARD_WIDGET_UI_STATE_TAG = "widget-display-properties";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_ATTR = "widget-type";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_GRAPH_ATTR = "graph";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_PIE_ATTR = "pie-chart";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_METRIC_LABEL_ATTR = "metric-label";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_POLICY_TEMPLATE_ATTR = "policy-template";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_LIST_ATTR = "list-widget";
    private static final String CUSTOM_DASHBOARD_WIDGET_TYPE_LOG_TAIL_ATTR = "log-tail";
    private static final String CUSTOM_DASHBOARD_WIDGET_TYPE_IFRAME_ATTR = "iframe";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_TEXT_BOX_ATTR = "text-box";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_IMAGE_BOX_ATTR = "image";

    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_LIST_TAG = "widget-series-list";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_TAG = "widget-series";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_NAME_ATTR = "name";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_VERSION_ATTR = "version";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_DATA_TAG = "widget-series-data";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_UI_STATE_TAG = "widget-series-display-properties";

    public static final String CUSTOM_DASHBOARD_METRIC_MATCH_CRITERIA_VERSION_ATTR = "version";

    public static final String CUSTOM_DASHBOARD_APPLICATION_NAME_ATTR = "application-name";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_TAG = "data-match";

    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_TYPE_ATTR = "type";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_BT_TYPE_ATTR = "business-transactions";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_APP_DIAGNOSTIC_DATA_TYPE_ATTR = "app-diagnostic-data";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_INFRASTRUCTURE_TYPE_ATTR = "infrastructure";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_BACKEND_TYPE_ATTR = "backend";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_ERRORS_TYPE_ATTR = "errors";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_JMX_TYPE_ATTR = "jmx";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_OVERALL_TYPE_ATTR = "overall";

    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_VERSION_ATTR = "version";

    public static final String CUSTOM_DASHBOARD_BT_AFFECTED_CRITERIA_TAG = "bt-affected-criteria-type";
    public static final String CUSTOM_DASHBOARD_APPLICATION_COMPONENT_LIST_TAG = "application-component-list";
    public static final String CUSTOM_DASHBOARD_APPLICATION_COMPONENT_TAG = "application-component";
    public static final String CUSTOM_DASHBOARD_BUSINESSS_TRANSACTION_LIST_TAG = "business-transaction-list";
    public static final String CUSTOM_DASHBOARD_BUSINESS_TRANSACTION_TAG = "business-transaction";
    public static final String CUSTOM_DASHBOARD_BUSINESS_TRANSACTION_NAME_MATCH_TAG = "business-transaction-name-match";

    public static final String CUSTOM_DASHBOARD_INFRA_AFFECTED_ENTITY_CRITERIA_TAG = "infrastructure-affected-criteria-type";
    public static final String CUSTOM_DASHBOARD_JMX_AFFECTED_ENTITY_CRITERIA_TAG = "jmx-affected-criteria-type";
    public static final String CUSTOM_DASHBOARD_NODE_MATCH_CRITERIA_TAG =  "node-match-criteria";
    public static final String CUSTOM_DASHBOARD_JMX_MATCH_CRITERIA_TAG = "jmx-match-criteria";
    public static final String CUSTOM_DASHBOARD_NODE_MATCH_CRITERIA_TYPE_ATTR = "node-match-criteria-type";
    public static final String CUSTOM_DASHBOARD_JMX_MATCH_CRITERIA_TYPE_ATTR = "jmx-match-criteria-type";
    public static final String CUSTOM_DASHBOARD_NODE_LIST_TAG = "node-list";
    public static final String CUSTOM_DASHBOARD_JMX_INSTANCE_NAME_LIST_TAG = "jmx-instance-name-list";
    public static final String CUSTOM_DASHBOARD_NODE_TAG = "node";
    public static final String CUSTOM_DASHBOARD_JMX_INSTANCE_NAME_TAG = "jmx-instance-name";
    public static final String CUSTOM_DASHBOARD_CUSTOM_NODE_MATCH_ROOT_TAG = "custom-node-match";
    public static final String CUSTOM_DASHBOARD_CUSTOM_JMX_INSTANCE_MATCH_ROOT_TAG = "custom-jmx-instance-match";
    public static final String CUSTOM_DASHBOARD_CUSTOM_NODE_NAME_MATCH_TAG = "custom-node-name-match";
    public static final String CUSTOM_DASHBOARD_CUSTOM_JMX_INSTANCE_NAME_MATCH_TAG = "custom-jmx-instance-name-match";
    public static final String CUSTOM_DASHBOARD_CUSTOM_NODE_META_INFO_MATCH_TAG = "custom-node-meta-info-match";

    public static final String CUSTOM_DASHBOARD_CUSTOM_NODE_VM_SYS_PROP_TAG = "custom-node-vm-system-prop";
    public static final String CUSTOM_DASHBOARD_CUSTOM_NODE_ENV_VAR_TAG = "custom-node-env-var";
    public static final String CUSTOM_DASHBOARD_CUSTOM_NODE_NODE_TYPE_LIST_TAG = "custom-node-type-list";
    public static final String CUSTOM_DASHBOARD_CUSTOM_NODE_TYPE_TAG = "custom-node-type";

    public static final String CUSTOM_DASHBOARD_ERRORS_AFFECTED_ENTITY_TYPE_TAG = "errors-affected-entity-type";
    public static final String CUSTOM_DASHBOARD_ERRORS_NAME_MATCH_TAG = "errors-name-match";

    public static final String CUSTOM_DASHBOARD_APPLICATION_DIAGNOSTIC_DATA_LIST_TAG = "application-diagnostic-data-list";
    public static final String CUSTOM_DASHBOARD_APPLICATION_DIAGNOSTIC_DATA_TAG = "application-diagnostic-data";
    public static final String CUSTOM_DASHBOARD_JMX_AFFECTED_ENTITY_METRIC_PATH_PREFIX_TAG = "jmx-metric-path-prefix";

    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_EVALUATION_SCOPE_TYPE_ATTR = "evaluation-scope";

    public static final String CUSTOM_DASHBOARD_METRIC_DATA_FILTER_ROOT_TAG = "metric-data-filter";
    public static final String CUSTOM_DASHBOARD_METRIC_DATA_FILTER_MAX_RESULTS_TAG = "max-results";
    public static final String CUSTOM_DASHBOARD_METRIC_DATA_FILTER_SORT_ASCENDING_TAG = "sort-ascending";
    public static final String CUSTOM_DASHBOARD_ROLL_UP_METRIC_DATA_TAG = "roll-up";
    public static final String CUSTOM_DASHBOARD_USE_ACTIVE_BASELINE_TAG = "use-active-baseline";
    public static final String CUSTOM_DASHBOARD_METRIC_BASELINE_NAME_TAG = "metric-baseline";

    public static final String CUSTOM_DASHBOARD_BOOL_METRIC_EXPRESSION_TAG = "boolean-metric-expression";
    public static final String CUSTOM_DASHBOARD_BOOL_METRIC_SUB_EXPRESSION_1_TAG = "sub-metric-expression-1";
    public static final String CUSTOM_DASHBOARD_BOOL_METRIC_SUB_EXPRESSION_2_TAG = "sub-metric-expression-2";
    public static final String CUSTOM_DASHBOARD_METRIC_EXPRESSION_ATTR = "metric-expression-type";
    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_EXPRESSION_TAG = "leaf-metric-expression";

    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_DISPLAY_NAME_TAG = "display-name";
    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_LITERAL_VAL_FLAG_ATTR = "is-literal-value";
    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_LITERAL_VAL_TAG = "literal-value";

    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_FUNCTION_TYPE_TAG = "function-type";
    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_EXPRESSION_DEFINITION_TAG = "metric-definition";
    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_EXPRESSION_DEFINITION_LOGICAL_NAME_TAG = "metric-name";
    public static final String CUSTOM_DASHBOARD_LEAF_METRIC_EXPRESSION_DEFINITION_TYPE_ATTR = "type";

    private static final String CUSTOM_DASHBOARD_APP_DIAGNOSTIC_DATA_TYPES_LIST_TAG = "application-diagnostic-data-types-list";
    private static final String CUSTOM_DASHBOARD_APP_DIAGNOSTIC_DATA_TYPE_TAG = "application-diagnostic-data-type";

    private static final String CUSTOM_DASHBOARD_BACKEND_AFFECTED_CRITERIA_TAG = "backend-affected-criteria-type";
    private static final String CUSTOM_DASHBOARD_BACKEND_NAME_MATCH_TAG = "backend-name-match";
    private static final String CUSTOM_DASHBOARD_BACKEND_IDENTIFYING_PROPERTY_LIST_TAG = "identifying-properties-list";
    private static final String CUSTOM_DASHBOARD_BACKEND_IDENTIFYING_PROPERTY_TAG = "identifying-property";
    private static final String CUSTOM_DASHBOARD_BACKEND_TRANSIT_EXIT_POINTS_LIST_TAG = "transit-exit-points-list";
    private static final String CUSTOM_DASHBOARD_BACKEND_TRANSIT_EXIT_POINT_TAG = "transit-exit-point";
    private static final String CUSTOM_DASHBOARD_BACKEND_CUSTOM_BACKEND_TYPES_LIST_TAG = "custom-backend-types-list";
    private static final String CUSTOM_DASHBOARD_BACKEND_CUSTOM_BACKEND_TYPE_TAG = "custom-backend-type";
    private static final String CUSTOM_DASHBOARD_NAME_VALUE_MATCH_CRITERIA_NAME_TAG = "name";
    private static final String CUSTOM_DASHBOARD_NAME_VALUE_MATCH_CRITERIA_VALUE_MATCH_CRITERIA_TAG = "value-match-criteria";
    private static final String CUSTOM_DASHBOARD_BACKEND_LIST_TAG = "backends-list";
    private static final String CUSTOM_DASHBOARD_BACKEND_TAG = "backend";

    private static final String LIST_QUERY_ROOT_ELEMENT = "list-query";
    private static final String EVENT_STREAM_ITEM_FILTER_ROOT_ELEMENT = "event-stream-item-filter";

    /**
     * Element names for the event-stream filter flags. addEventStreamBooleans writes each one, and
     * extractAndSetEventStreamBooleans reads the same name back with a default of false. A tag
     * spelled differently on either side therefore loses that flag silently on a round trip
     * instead of raising an error.
     */
    private static final String MAX_ROWS_TAG = "max-rows";
    private static final String NEED_PROPS_TAG = "need-props";
    private static final String FIRST_IN_CHAIN_TAG = "first-in-chain";
    private static final String FETCH_ALL_EVENT_TYPES_TAG = "fetch-all-event-types";
    private static final String POLICY_VIOLATIONS_STARTED_WARNING_TAG = "policy-violation-started-warning";
    private static final String POLICY_VIOLATIONS_STARTED_CRITICAL_TAG = "policy-violation-started-critical";
    private static final String POLICY_VIOLATIONS_WARNING_TO_CRITICAL_TAG = "policy-violation-warning-to-critical";
    private static final String POLICY_VIOLATIONS_CRITICAL_TO_WARNING_TAG = "policy-violation-critical-to-warning";
    private static final String POLICY_VIOLATIONS_CONTINUES_CRITICAL_TAG = "policy-violation-continues-critical";
    private static final String POLICY_VIOLATIONS_CONTINUES_WARNING_TAG = "policy-violation-continues-warning";
    private static final String POLICY_VIOLATIONS_ENDED_CRITICAL_TAG = "policy-violation-ended-critical";
    private static final String POLICY_VIOLATIONS_ENDED_WARNING_TAG = "policy-violation-ended-warning";
    private static final String POLICY_VIOLATIONS_CANCELED_CRITICAL_TAG = "policy-violation-canceled-critical";
    private static final String POLICY_VIOLATIONS_CANCELED_WARNING_TAG = "policy-violation-canceled-warning";
    private static final String SLOW_REQUEST_TAG = "slow-request";
    private static final String VERY_SLOW_REQUEST_TAG = "very-slow-request";
    private static final String STALLED_REQUEST_TAG = "stalled-request";
    private static final String ALL_ERROR_TAG = "all-error";
    private static final String CLR_CRASH_TAG = "clr-crash";
    private static final String CODE_DEADLOCK_TAG = "code-deadlock";
    private static final String RESOURCE_POOL_LIMIT_TAG = "resource-pool-limit";
    private static final String APPLICATION_DEPLOYMENT_TAG = "application-deployment";
    private static final String APP_SERVER_RESTART_TAG = "app-server-restart";
    private static final String APP_CONFIG_CHANGE_TAG = "app-config-change";
    private static final String APPLICATION_CRASH_TAG = "application-crash-tag";
    private static final String LICENSE_TAG = "license";
    private static final String CONTROLLER_DISK_SPACE_TAG = "controller-disk-space";
    private static final String AGENT_VERSION_NEWER_THAN_CONTROLLER_TAG = "agent-version-newer-than-controller";
    private static final String AGENT_CONFIGURATION_ERROR_TAG = "agent-configuration-error";
    private static final String DEV_MODE_CONFIG_UPDATE_TAG = "dev-mode-config-update";
    private static final String CONTROLLER_METRIC_REG_LIMIT_REACHED = "controller-metric-registration-limit-reached";
    private static final String AGENT_ENABLED_DISABLED_TAG = "agent-enabled-disabled";
    private static final String BYTE_CODE_TRANSFORMER_TAG = "byte-code-transformer";
    private static final String DIAGNOSTIC_SESSION_TAG = "diagnostic-session";
    private static final String INTERNAL_UI_EVENT_TAG = "internal-ui-event";
    private static final String AGENT_EVENT_TAG = "agent-event";
    private static final String APPDYNAMICS_INTERNAL_DIAGNOSTICS_TAG = "appdynamics-internal-diagnostics";
    private static final String EUM_INTERNAL_ERROR_TAG = "eum-internal-error";
    private static final String MEMORY_LEAK_DIAGNOSTICS_TAG = "memory-leak-diagnostics";
    private static final String SYSTEM_LOG_TAG = "system-log";
    private static final String ACTIVITY_TRACE_TAG = "activity-trace";
    private static final String OBJECT_CONTENT_SUMMARY_TAG = "object-content-summary";
    private static final String APPDYNAMICS_DATA_TAG = "appdynamics-data";
    private static final String AZURE_AUTO_SCALING_TAG = "azure-auto-scaling";
    private static final String AGENT_DIAGNOSTICS_TAG = "agent-diagnostics";
    private static final String MEMORY_TAG = "memory";

    private static final String CUSTOM_TAG = "custom";

    /**
     * Date pattern with one-second resolution and no time-zone field. The same pattern string is
     * passed to SimpleDateFormat in addCustomDashUIState, extractCustomDashUIState,
     * addNullableDateString and extractNullableDate. Times are therefore written and read in the
     * JVM default time zone, and milliseconds are dropped.
     */
    public static final String dateFormat = "MM/dd/yyyy HH:mm:ss";
    public static final String START_TIME_TAG = "start-time";
    public static final String END_TIME_TAG = "end-time";
    public static final String MINUTES_BEFORE_ANCHOR_TIME_TAG = "minutes-before-anchor-time";
    public static final String WIDGET_ORDINAL_ATTR = "widget-ordinal";
    public static final String LAYOUT_TYPE_TAG = "layout-type";
    public static final String IS_TEMPLATE_TAG = "is-template";
    public static final String TEMPLATE_TYPE_ATTR = "template-type";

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

    /**
     * The start and end tags inside time-range reuse the names of the specifier's own start-time
     * and end-time. The two levels are told apart only by which element is searched.
     */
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

    /**
     * Custom filters nested in an event type wrapper use custom-event-filter-boolean-operator-type
     * for the operator, while the standalone custom-event-filter-list uses
     * custom-event-filter-bool-op-type. Each extract method reads the tag that its own add method
     * writes, so the two spellings must not be unified on one side only.
     */
    private static final String EVENT_NOTIFICATION_TYPE_WRAPPER_LIST_ROOT_ELEMENT = "eventTypeWrappersList";
    private static final String EVENT_NOTIFICATION_TYPE_WRAPPER_ROOT_ELEMENT = "eventTypeWrapper";
    private static final String EVENT_NOTIFICATION_TYPE_WRAPPER_EVENT_TYPE_ELEMENT = "event-type";
    private static final String EVENT_NOTIFICATION_WRAPPER_EVENT_SUB_TYPE_LIST_ROOT_ELEMENT="event-sub-type-list";
    private static final String EVENT_NOTIFICATION_WRAPPER_EVENT_SUB_TYPE_ELEMENT="event-sub-type";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_LIST_ELEMENT = "custom-event-filter-list";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_ROOT_ELEMENT = "custom-event-filter";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_TYPE_ELEMENT = "custom-event-filter-type";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_BOOLEAN_OPERATOR_TYPE_ELEMENT = "custom-event-filter-boolean-operator-type";
    private static final String EVENT_NOTIFICATION_WRAPPER_CUSTOM_EVENT_FILTER_PEOPERTIES_LIST_ELEMENT = "custom-event-filter-properties-list";

    /**
     * Passes the context, writer, registry and logger to the base reader, whose construction may
     * throw NamingException. It then builds every widget reader from the same four arguments, so
     * each of them writes through the same xmlWriter instance as this reader and into the same
     * document.
     */
    public CustomDashboardReader(ServletContext context,
                                 XMLWriter xmlWriter,
                                 Map<Class<? extends APersistentObject>, Map> registry,
                                 ILoggerWrapper logger) throws NamingException
    {
        super(context, xmlWriter, registry, logger);
        customDashboardServiceInternal = GuiceEJBInjectorHolder.getInjector().getInstance(CustomDashboardServiceInternal.class);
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

    /**
     * Exports the dashboard with the given id, always without widget GUIDs, so importing the file
     * gives each widget a new random GUID. An unknown id raises ObjectNotFoundException before any
     * element is created or any file is written.
     */
    @Override
    public void exportAsXml(String filePath, long configObjectId) throws Exception
    {
        CustomDashboard dashboard = customDashboardServiceInternal.getDashboardById(configObjectId);
        if (dashboard == null)
        {
            throw new ObjectNotFoundException("Custom dashboard id: " + configObjectId + " is not found");
        }
        exportDashboard(filePath, dashboard, false);
    }

    /**
     * Builds the document in a fixed order: root attributes, then description and sharing fields,
     * display properties, the templating flag, and a canvas holding one widget element per widget;
     * it finally saves to filePath. The dashboard's display state is dereferenced without a check,
     * so it must be present. The GUID flag is unboxed for every widget in addWidgetTag, so it
     * needs a non-null value.
     */
    public void exportDashboard(String filePath, CustomDashboard dashboard, Boolean exportwidgetGUIDsalso ) throws Exception
    {
        // Add tags to the document
        IConfigurationManager configMgr = ContextImpl.getInstance().
                getGlobalBeanInstance(IConfigurationManager.class);
        // The schema version is stored as controller-version. On import this string goes to
        // parseControllerVersion before any other field is read.
        String schemaVersion = configMgr.getSchemaVersion();
        final Element rootCustomdashElement = xmlWriter.createElement("custom-dashboard");
        rootCustomdashElement.setAttribute("name", dashboard.getName());
        rootCustomdashElement.setAttribute("controller-version", schemaVersion);
        // Written as a plain integer, because extractDashFromXMLStream aborts the whole import
        // when this attribute does not parse as an int.
        rootCustomdashElement.setAttribute("custom-dashboard-version", Integer.toString(dashboard.getVersion()));
        xmlWriter.getDocument().appendChild(rootCustomdashElement);
        xmlWriter.addTextNode(rootCustomdashElement, "description", dashboard.getDescription());
        xmlWriter.addTextNode(rootCustomdashElement, "security-token", dashboard.getSecurityToken());
        xmlWriter.addTextNode(rootCustomdashElement, "sharing-revoked", dashboard.isSharingRevoked());
        // On import, a missing layout-type tag becomes an empty string through getNullableString
        // rather than null.
        xmlWriter.addTextNode(rootCustomdashElement, "layout-type", dashboard.getDashboardUIState().getLayoutType());

        // Besides the display-properties element, this also puts height and width attributes on
        // the root element itself. The import reads those two from the root, not from the
        // display-properties element.
        addCustomDashUIState(rootCustomdashElement, dashboard);
        addTemplatingFields(rootCustomdashElement, dashboard.getDashboardUIState());

        // A HashMap keyed by widget GUID, so the loop below visits widgets in no particular order.
        // Widget order survives only through the widget-ordinal attribute, which addWidgetTag
        // writes and the import sorts on.
        final HashMap<String, Widget> widgets = getMapForDashboardWidgets(dashboard);
        // No canvas element is written for a dashboard without widgets. The import then leaves the
        // canvas type unset and builds an empty widget array.
        if (!widgets.values().isEmpty())
        {
            final Element canvasRootElement = xmlWriter.createElement("canvas", rootCustomdashElement);
            canvasRootElement.setAttribute("type", dashboard.getDashboardUIState().getCanvasType());

            for (Map.Entry<String, Widget> entry : widgets.entrySet())
            {
                // Each widget is exported on its own. An unsupported type or a failed lookup is
                // logged, and the remaining widgets are still written. Elements already attached
                // for the failing widget stay in the document.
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

    /**
     * Writes is-template only when both the display state and its flag are non-null; the import
     * reads a missing element as not a template. For a template, the entity type's enum name goes
     * into template-type, which EntityType.valueOf turns back into the constant on import.
     */
    private void addTemplatingFields(Element parent, CustomDashboardUIState customDashboardUIState )
    {
        if (customDashboardUIState == null)
        {
            return;
        }
        Boolean isTemplate = customDashboardUIState.getIsTemplate();
        if (isTemplate == null)
        {
            return;
        }
        Element element = xmlWriter.addTextNode(parent, "is-template", isTemplate.booleanValue());
        // A flag of true requires a template entity type, because name() is called on it directly.
        if (isTemplate){
            element.setAttribute("template-type", customDashboardUIState.getTemplateEntityType().name());
        }
    }

    /**
     * Regroups the dashboard's three parallel arrays (widget states, metric match criteria and
     * criteria display states) into one Widget per GUID. The first pass registers every GUID, the
     * second attaches criteria by GUID and name, the third attaches display states to those
     * criteria, and the last assigns ordinals by array position. Criteria or display states whose
     * GUID or name has no match are logged and left out of the export.
     */
    private HashMap<String, Widget> getMapForDashboardWidgets(CustomDashboard dashboard)
    {
        final HashMap<String, Widget> widgets = new HashMap<String, Widget>();
        // Maps a widget GUID to a map from series name to WidgetData. Because of the name key, two
        // criteria with the same name on one widget keep only the later one.
        final HashMap<String, HashMap<String, WidgetData>> seriesMap = new HashMap<String, HashMap<String, WidgetData>>();

        ACustomDashboardWidgetUIState[] widgetUIStates = dashboard.getDashboardUIState().getWidgets();
        if (widgetUIStates == null)
        {
            return widgets;
        }
        // Null entries are skipped so that only GUIDs of real widgets receive an inner map;
        // criteria for any other GUID are then reported as orphans.
        for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStates)
        {
            if (widgetUIState != null)
            {
                String guid = widgetUIState.getWidgetGuid();
                if (!seriesMap.containsKey(guid))
                {
                    seriesMap.put(guid, new HashMap<String, WidgetData>());
                }
            }
        }

        // Each criteria becomes a WidgetData with no display state yet. The third pass fills that
        // in when a display state with the same GUID and series name exists.
        WidgetMetricMatchCriteria[] metricMatchCriterias = dashboard.getWidgetsMetricMatchCriterias();
        if (metricMatchCriterias != null)
        {
            for (WidgetMetricMatchCriteria metricMatchCriteria : metricMatchCriterias)
            {
                String guid = metricMatchCriteria.getWidgetGuid();
                if (!seriesMap.containsKey(guid))
                {
                    logger.log("Found metric match criteria without a Widget: " + metricMatchCriteria.getName());
                }
                else
                {
                    final HashMap<String, WidgetData> seriesMapForWidget = seriesMap.get(guid);
                    seriesMapForWidget.put(metricMatchCriteria.getName(), new WidgetData(metricMatchCriteria, null));
                }
            }
        }

        // A display state has to match both the GUID and the criteria name. If either is missing
        // it is only logged, and its series is then exported without a
        // widget-series-display-properties element.
        WidgetMetricMatchCriteriaUIState[] widgetMetricMatchCriteriaUIStates = dashboard.getDashboardUIState().getWidgetMetricMatchCriteriaUIStates();
        if (widgetMetricMatchCriteriaUIStates != null)
        {
            for (WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState : widgetMetricMatchCriteriaUIStates)
            {
                String guid = widgetMetricMatchCriteriaUIState.getWidgetGuid();
                String seriesName = widgetMetricMatchCriteriaUIState.getWidgetMetricMatchCriteriaName();
                if (!seriesMap.containsKey(guid) || !seriesMap.get(guid).containsKey(seriesName))
                {
                    logger.log("Found metric match criteris ui state with name: " + seriesName + " and guid: " +
                            guid + " not associated with a widget");
                }
                else
                {
                    seriesMap.get(guid).get(seriesName).
                            setWidgetMetricMatchCriteriaUIState(widgetMetricMatchCriteriaUIState);
                }
            }
        }
        // Ordinals follow the position in the widget-state array. For states [A, B, C] the
        // exported widget-ordinal values are 0, 1 and 2, and the import uses them as TreeMap keys
        // to rebuild the same order.
        int i = 0;
        for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStates)
        {
            final String widgetGUID = widgetUIState.getWidgetGuid();
            final Widget currWidget = new Widget(widgetUIState);
            currWidget.setOrdinal(i);
            i++;         // ordinals start from 0
            // If two widget states share a GUID, the later one replaces the earlier in the map
            // together with its ordinal. The later Widget also receives every series collected
            // under that GUID.
            widgets.put(widgetGUID, currWidget);
            final HashMap<String, WidgetData> metricsForThisWidget = seriesMap.get(widgetGUID);
            if (!metricsForThisWidget.values().isEmpty()) {
                for (WidgetData widgetData : metricsForThisWidget.values())
                {
                    widgets.get(widgetGUID).getWidgetDatas().add(widgetData);
                }
            }
        }
        return widgets;
    }

    /**
     * Pairs the metric match criteria of one series with its optional display state. Export builds
     * these in getMapForDashboardWidgets, and import builds one per widget-series element in
     * extractWidget. In both cases the display state may be null.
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
     * Height and width go on the dashboard root as attributes. Refresh interval, colors, start and
     * end time and minutes-before-anchor-time go into dashboard-display-properties, an element
     * that extractCustomDashUIState requires in order to import at all.
     */
    private void addCustomDashUIState(Element parent, CustomDashboard dashboard)
    {
        parent.setAttribute("height", Integer.toString(dashboard.getDashboardUIState().getHeight()));
        parent.setAttribute("width", Integer.toString(dashboard.getDashboardUIState().getWidth()));

        final Element dashUIStateRootEle = xmlWriter.createElement("dashboard-display-properties", parent);
        xmlWriter.addTextNode(dashUIStateRootEle,"refresh-interval", Integer.toString(dashboard.getDashboardUIState().getRefreshInterval()));
        // Colors are written as unsigned hexadecimal. An int of -16711936 becomes ff00ff00. The
        // import parses that with Long.parseLong(..., 16) to 4278255360 and narrows it to int,
        // giving back -16711936; Integer.parseInt would reject the same string as out of range.
        xmlWriter.addTextNode(dashUIStateRootEle,"color", Integer.toHexString(dashboard.getDashboardUIState().getColor()));
        xmlWriter.addTextNode(dashUIStateRootEle,"background-color", Integer.toHexString(dashboard.getDashboardUIState().getBackgroundColor()));

        // Start and end times are epoch milliseconds, formatted in the JVM default time zone to
        // whole seconds. A round trip therefore drops milliseconds, and it shifts the time if the
        // importing server runs in another zone.
        final DateFormat df  = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        xmlWriter.addTextNode(dashUIStateRootEle,"start-time", df.format(new Date(dashboard.getDashboardUIState().getStartTime())));
        xmlWriter.addTextNode(dashUIStateRootEle,"end-time", df.format(new Date(dashboard.getDashboardUIState().getEndTime())));
        xmlWriter.addTextNode(dashUIStateRootEle,"minutes-before-anchor-time", dashboard.getDashboardUIState().getMinutesBeforeAnchorTime());
    }

    /**
     * Writes one widget element: the optional GUID, the ordinal, the display properties delegated
     * to the reader for the state's class, and then one widget-series per WidgetData. The
     * widget-type strings written here are exactly the ones extractWidget compares against, so the
     * two lists must change together.
     */
    private void addWidgetTag(Element parent, Widget widget, String widgetGUID, Boolean exportwidgetGUIDsalso) throws Exception
    {
        Element widgetRootElement = xmlWriter.createElement("widget", parent);
        // Without this attribute the importer generates a random GUID for the widget and ties all
        // of its series to that new GUID.
        if (exportwidgetGUIDsalso) {
        	widgetRootElement.setAttribute("widget-GUID",widgetGUID);
        }
        // The ordinal is written as a decimal string because the import reads it with
        // Long.parseLong.
        widgetRootElement.setAttribute("widget-ordinal", Integer.toString(widget.getOrdinal()));
        Element widgetUIStateRootElement = xmlWriter.createElement("widget-display-properties",widgetRootElement);

        ACustomDashboardWidgetUIState widgetUIState = widget.getWidgetUIState();
        // The first matching instanceof decides the widget-type. If one state class ever extends
        // another, the subclass must be tested before its parent.
        if (widgetUIState instanceof  DashboardGraphWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "graph");
            this.dashboardGraphWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (DashboardGraphWidgetUIState)widgetUIState);
            // A graph widget may carry a list query. It is written inside
            // widget-display-properties, where extractWidget looks for it through
            // extractListQueryElement.
            ListQuery listQuery = ((DashboardGraphWidgetUIState) widgetUIState).getQuery();
            if (listQuery != null)
            {
                addListQueryTag(widgetUIStateRootElement, listQuery);
            }
        }
        else if (widgetUIState instanceof  DashboardPieWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "pie-chart");
            this.dashboardPieWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (DashboardPieWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof  IFrameCustomDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "iframe");
            this.iFrameCustomDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (IFrameCustomDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof ImageDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "image");
            this.imageDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (ImageDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof TextDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "text-box");
            this.textDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (TextDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof MetricLabelDashboardWidgetUIState)
        {
            widgetRootElement.setAttribute("widget-type", "metric-label");
            this.metricLabelDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (MetricLabelDashboardWidgetUIState)widgetUIState);
        }
        else if(widgetUIState instanceof PolicyStatusDashboardWidgetUIState) {
        	// Policy-status widgets are written with widget-type policy-template, which is the
        	// value extractWidget maps back to PolicyStatusDashboardWidgetUIState.
        	widgetRootElement.setAttribute("widget-type", "policy-template");
            this.policyStatusDashboardWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (PolicyStatusDashboardWidgetUIState)widgetUIState);
        }
        else if (widgetUIState instanceof ListWidgetUIState) {
			widgetRootElement.setAttribute("widget-type", "list-widget");
			this.listWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (ListWidgetUIState)widgetUIState);
	        // List widgets carry their list query the same way graph widgets do, nested in the
	        // display-properties element.
	        ListQuery listQuery = ((ListWidgetUIState) widgetUIState).getQuery();
            
	        if (listQuery != null)
	        {
	            addListQueryTag(widgetUIStateRootElement, listQuery);
	        }
	        
		}
        else if (widgetUIState instanceof LogTailWidgetUIState) {
        	widgetRootElement.setAttribute("widget-type", "log-tail");
        	this.logTailWidgetUIStateReader.onConfigObjectExport(widgetUIStateRootElement, (LogTailWidgetUIState)widgetUIState);
		}
        else
        {
            // An unrecognized state class throws after the widget and display-properties elements
            // are already attached. exportDashboard logs the exception, and the document keeps a
            // widget element with no widget-type, which the import warns about and drops.
            throw new Exception("Unsupported widget type while exporting dashboard");
        }

        // Series are written only when the widget has some. extractWidget warns for graph and pie
        // widgets that lack a widget-series-list, but accepts other types without one.
        if (widget.getWidgetDatas() != null && !widget.getWidgetDatas().isEmpty())
        {
            Element widgetSeriesListRootElement = xmlWriter.createElement("widget-series-list", widgetRootElement);
            for (WidgetData widgetData : widget.getWidgetDatas())
            {
            	// Each series is exported inside its own try. A failing lookup, such as an
            	// application id that no longer exists, is logged and leaves a partly filled
            	// widget-series element, while the remaining series continue.
            	try {
            		Element widgetSeriesRootElement = xmlWriter.createElement("widget-series", widgetSeriesListRootElement);
            		// The series name and version come from the widget-level criteria. The
            		// application name and the inner criteria version go on widget-series-data,
            		// and the import reads the two versions separately.
            		widgetSeriesRootElement.setAttribute("name", widgetData.getWidgetMetricMatchCriteria().getName());
            		widgetSeriesRootElement.setAttribute("version",Integer.toString(widgetData.getWidgetMetricMatchCriteria().getVersion()));
            		Element widgetSeriesDataRootElement = xmlWriter.createElement("widget-series-data", widgetSeriesRootElement);
            		appendAttributesToWidgetSeriesDataRootElement(widgetSeriesDataRootElement, widgetData.getWidgetMetricMatchCriteria().getMetricMatchCriteria());
            		addWidgetSeriesDataElement(widgetSeriesDataRootElement, widgetData.getWidgetMetricMatchCriteria().getMetricMatchCriteria());
            		WidgetMetricMatchCriteriaUIState seriesUIState = widgetData.getWidgetMetricMatchCriteriaUIState();
            		if(seriesUIState != null) 
            		{
            			Element widgetSeriesUIStateRootElement = xmlWriter.createElement("widget-series-display-properties", widgetSeriesRootElement);
            			this.widgetMetricMatchCriteriaUIStateReader.onConfigObjectExport(widgetSeriesUIStateRootElement, seriesUIState);
            		}
            	}
            	catch(Exception ex) {
            		logger.log("Exception: " + ex.getMessage() + " while exporting widget series deta", ex);
            	}
        	}
        }
    }

    /**
     * Replaces the criteria's application id with the application's name, since ids do not carry
     * over to another controller. An unknown id throws, and the series-level catch in addWidgetTag
     * logs it.
     */
    private void appendAttributesToWidgetSeriesDataRootElement(Element widgetSeriesDataRootElement, MetricMatchCriteria metricMatchCriteria) throws Exception
    {
    	long appId = metricMatchCriteria.getApplicationId();
    	Application app = applicationManager.getApplicationById(appId);
    	
    	if (app == null) {
    		throw new Exception("applicaiton with id: " + appId + " not found.");
    	}
    	
    	widgetSeriesDataRootElement.setAttribute("application-name", app.getName());
    	widgetSeriesDataRootElement.setAttribute("version", Integer.toString(metricMatchCriteria.getVersion()));
    }

    /**
     * Writes the affected-entity block under data-match, then the metric data filter, the metric
     * expression, the roll-up and active-baseline flags, and the fixed baseline name. The type
     * attribute on data-match selects the parser on import, so each type string here must equal
     * one tested in extractwidgetSeriesDataElement.
     */
    private void addWidgetSeriesDataElement(Element parent, MetricMatchCriteria metricMatchCriteria) throws Exception
    {
        APolicyAffectedEntityMatchCriteria policyAffectedEntityMatchCriteria = metricMatchCriteria.getAffectedEntityMatchCriteria();
        if ( policyAffectedEntityMatchCriteria != null)
        {
            Element policyAffectedRootElement = xmlWriter.createElement("data-match",parent);
            policyAffectedRootElement.setAttribute("version", Integer.toString(policyAffectedEntityMatchCriteria.getVersion()));

            if (policyAffectedEntityMatchCriteria instanceof  BTAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "business-transactions");
                // Only business-transaction and error criteria carry an evaluation-scope
                // attribute. Only those two import branches read it, with
                // EvaluationScopeType.valueOf.
                policyAffectedRootElement.setAttribute("evaluation-scope", metricMatchCriteria.getEvaluationScopeType().name());
                addBTAffectedEntityMatchCriteriaElement(policyAffectedRootElement, (BTAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof  ErrorsAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "errors");
                policyAffectedRootElement.setAttribute("evaluation-scope", metricMatchCriteria.getEvaluationScopeType().name());
                addErrorsAffectedEntityMatchCriteriaElement(policyAffectedRootElement, (ErrorsAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof  JMXAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "jmx");
                addJMXAffectedEntityMatchCriteriaElement(policyAffectedRootElement, (JMXAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof OverallAffectedEntityMatchCriteria)
            {
                // Overall criteria are accepted by addInfrastructureAffectedEntityMatchCriteria,
                // so they are also infrastructure criteria. Testing Overall before Infrastructure
                // keeps them from being written with type infrastructure.
                policyAffectedRootElement.setAttribute("type", "overall");
                addOverallAffectedEntityMatchCriteria(policyAffectedRootElement, (OverallAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof InfrastructureAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "infrastructure");
                addInfrastructureAffectedEntityMatchCriteria( policyAffectedRootElement, (InfrastructureAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof BackendAffectedEntityMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "backend");
                addBackendAffectedEntityMatchCriteria(policyAffectedRootElement, (BackendAffectedEntityMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else if (policyAffectedEntityMatchCriteria instanceof ApplicationDiagnosticDataMatchCriteria)
            {
                policyAffectedRootElement.setAttribute("type", "app-diagnostic-data");
                addApplicationDiagnosticDataMatchCriteria(policyAffectedRootElement, (ApplicationDiagnosticDataMatchCriteria)policyAffectedEntityMatchCriteria);
            }
            else
            {
                // A criteria class not handled above throws after data-match has been attached
                // with only its version. The series then lacks its filter, expression and flags in
                // the output, and the exception is logged by addWidgetTag.
                throw new Exception("Unidentified policy match criteria type: " +
                        policyAffectedEntityMatchCriteria.getClass().getSimpleName());
            }
        }

        // These are written whether or not a data-match block exists, and the importer reads each
        // of them independently of data-match.
        addMetricDataFilterTag(parent, metricMatchCriteria.getMetricDataFilter());
        addMetricExpression(parent, metricMatchCriteria.getMetricExpression());
        // The flags are written as text that extractwidgetSeriesDataElement reads with
        // Boolean.parseBoolean, so a missing tag imports as false.
        this.xmlWriter.addTextNode(parent, "roll-up", metricMatchCriteria.isRollupMetricData());
        this.xmlWriter.addTextNode(parent, "use-active-baseline", metricMatchCriteria.isUseActiveBaseline());

        // A baseline id of 0 means no fixed baseline and writes nothing.
        addHardCodedBaseline(parent, metricMatchCriteria.getBaselineId());
    }

    /**
     * Writes the criteria type name and then, depending on it, a name match, the tiers by name, or
     * the diagnostic data by name and tier. The list of diagnostic data types is written for every
     * type. Any other criteria type writes only the type and that list.
     */
    private void addApplicationDiagnosticDataMatchCriteria(Element parent, ApplicationDiagnosticDataMatchCriteria criteria)
    {
        ApplicationDiagnosticDataMatchCriteriaType type = criteria.getMatchCriteriaType();

        this.xmlWriter.addTextNode(parent, "application-diagnostic-criteria-type", type.name());
        switch(type)
        {
            case NAME_MATCH:
                addStringMatch(parent, criteria.getNameMatchCriteria(), "application-diagnostic-data-name-match");
                break;
            case SPECIFIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case SPECIFIC_ADDS:
                // Specific diagnostic data is exported in the same shape as specific errors, as an
                // application-diagnostic-data-list, which getErrorIdsForCriteria reads back on
                // import.
                addErrorIdsForCriteria(parent, criteria.getAddIds());
                break;
            default:
                break;
        }

        addStringList(parent, "application-diagnostic-data-types-list", "application-diagnostic-data-type",
                criteria.getApplicationDiagnosticDataTypes());
    }

    /**
     * Writes the type name and, for name matching, a string match or, for specific backends, their
     * display names. Identifying properties, exit point types and custom backend types follow for
     * every type, and each is omitted when empty.
     */
    private void addBackendAffectedEntityMatchCriteria(Element parent, BackendAffectedEntityMatchCriteria criteria)
    {
        BackendAffectedEntityMatchCriteriaType type = criteria.getType();
        this.xmlWriter.addTextNode(parent, "backend-affected-criteria-type", type.name());

        switch(type) {
            case NAME_MATCH:
                addStringMatch(parent, criteria.getNameMatchCriteria(), "backend-name-match");
                break;
            case SPECIFIC_BACKENDS:
                addSpecificBackends(parent, criteria.getBackendIds());
                break;
            default:
                break;
        }

        addNameValueMatchCriteriaList(parent, criteria.getIdentifyingPropertiesMatchCriteria(),
                "identifying-properties-list", "identifying-property");

        addStringList(parent, "transit-exit-points-list", "transit-exit-point",
                criteria.getTransactionExitPointTypes());

        addStringList(parent, "custom-backend-types-list", "custom-backend-type", criteria.getCustomBackendTypes());
    }

    /**
     * Skips null and empty arrays alike. On import both therefore come back as null from
     * extractStringList, never as an empty array.
     */
    private void addStringList(Element parent, String listTag, String elementTag, String[] stringList)
    {
        if (stringList == null || stringList.length == 0)
        {
            return;
        }

        Element stringListElement = this.xmlWriter.createElement(listTag, parent);

        for (String data : stringList)
        {
            this.xmlWriter.addTextNode(stringListElement, elementTag, data);
        }
    }

    /**
     * Writes one element per criteria, holding a name text node and a value-match-criteria string
     * match. extractNameValueMatchCriteriaList reads the same pair back.
     */
    private void addNameValueMatchCriteriaList(Element parent, NameValueMatchCriteria[] nameValueMatchCriterias, String listTag, String individualElementTag)
    {
        if (nameValueMatchCriterias == null || nameValueMatchCriterias.length == 0)
        {
            return;
        }

        Element nameValueMatchCriteriaListRootElement = this.xmlWriter.createElement(listTag, parent);

        // iterate over every name value match criteria and add it's element to it's root element
        for (NameValueMatchCriteria nameValueMatchCriteria : nameValueMatchCriterias)
        {
            Element nameValueMatchCriteriaRootElement = this.xmlWriter.createElement(individualElementTag,
                    nameValueMatchCriteriaListRootElement);

            this.xmlWriter.addTextNode(nameValueMatchCriteriaRootElement, "name", nameValueMatchCriteria.getName());
            addStringMatch(nameValueMatchCriteriaRootElement, nameValueMatchCriteria.getValueMatchCriteria(), "value-match-criteria");
        }
    }

    /**
     * Backends are exported by display name because ids differ between controllers.
     * getSpecificBackends matches these names against the application's unresolved backends on
     * import.
     */
    private void addSpecificBackends(Element parent, long[] backendIds)
    {
        if (backendIds == null || backendIds.length == 0)
        {
            return;
        }

        Element backendListRootElement = this.xmlWriter.createElement("backends-list", parent);
        for (long backendId : backendIds)
        {
            try
            {
                UnresolvedBackendCallInfo unresolvedBackendCallInfo =
                        appCompManager.getUnresolvedBackendCallInfoById(backendId);
                // An id that no longer resolves is skipped without a log entry, so the exported
                // list may be shorter than the id array. Only ServerException is caught here;
                // other failures propagate to the series-level catch in addWidgetTag.
                if (unresolvedBackendCallInfo == null)
                {
                    continue;
                }

                this.xmlWriter.addTextNode(backendListRootElement, "backend", unresolvedBackendCallInfo.getDisplayName());
            }
            catch(ServerException ex)
            {
                this.logger.log("Exception: " + ex.getMessage() + " while getting unresolved backends", ex);
            }
        }
    }

    /**
     * Writes the criteria type and then, for tier-based, specific and custom types, the tier
     * names, business transaction names or name match respectively. Other types write only the
     * type.
     */
    private void addBTAffectedEntityMatchCriteriaElement(Element parent, BTAffectedEntityMatchCriteria criteria)
    {
        BTAffectedEntityMatchCriteriaType type = criteria.getType();
        // The enum itself is handed to the writer. The import reads the text back with
        // BTAffectedEntityMatchCriteriaType.valueOf, so the text written must be the constant's
        // name.
        this.xmlWriter.addTextNode(parent, "bt-affected-criteria-type", type);

        switch(type)
        {
            case BTS_OF_SPFICIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case SPECIFIC:
                addBTsForBTAffectedMatchCriteria(parent, criteria.getBusinessTransactionIds());
                break;
            case CUSTOM:
                addStringMatch(parent, criteria.getNameMatch(), "business-transaction-name-match");
                break;
            default:
                break;
        }
    }

    /**
     * Converts tier ids to names under application-component-list. Ids that resolve to null are
     * skipped and lookup failures are logged, so each id yields at most one name. Also used for
     * node criteria, diagnostic data criteria and event-stream filters.
     */
    private void addApplicationComponentsForCriteria(Element parent, long[] componentIds)
    {
        if (componentIds == null || componentIds.length == 0)
        {
            return;
        }

        Element appCompListRootElement = this.xmlWriter.createElement("application-component-list", parent);
        for (long componentId : componentIds)
        {
            try
            {
                ApplicationComponent appComp = this.appCompManager.getApplicationComponentById(componentId);
                if (appComp == null)
                {
                    continue;
                }

                this.xmlWriter.addTextNode(appCompListRootElement, "application-component", appComp.getName());
            }
            catch(Exception ex)
            {
                this.logger.log("Exception: " + ex.getMessage() + " while extracting application components", ex);
            }
        }
    }

    /**
     * Exports business transactions by name. On import, getBTIdsForCriteria adds every transaction
     * with that name in the application, so two transactions sharing a name both end up selected
     * even if only one was exported.
     */
    private void addBTsForBTAffectedMatchCriteria(Element parent, long[] busTransactionIds)
    {
        if (busTransactionIds == null || busTransactionIds.length == 0)
        {
            return;
        }

        Element btListRootElement = this.xmlWriter.createElement("business-transaction-list", parent);
        for (long btId : busTransactionIds)
        {
            try
            {
                ABusinessTransactionObject bt = this.btService.getBusinessTransactionObjectNoPermCheck(btId);
                if (bt == null)
                {
                    continue;
                }

                this.xmlWriter.addTextNode(btListRootElement, "business-transaction", bt.getName());
            }
            catch(Exception ex)
            {
                this.logger.log("Exception: " + ex.getMessage() + " while extracting BT object", ex);
            }
        }
    }

    /**
     * A null match writes nothing, which getStringMatchForTag reads back as null. Otherwise
     * appendStringMatch fills an element under the given tag.
     */
    private void addStringMatch(final Element parent, final StringMatch nameMatch, final String tag) {
        if (nameMatch == null) {
            return;
        }
        final Element nameMatchRootElement = xmlWriter.createElement(tag, parent);
        appendStringMatch(nameMatch, nameMatchRootElement);
    }

    /**
     * Writes the infrastructure criteria type, then tier names for SPECIFIC_TIERS or a
     * node-match-criteria element for NODES. It also serves overall criteria through
     * addOverallAffectedEntityMatchCriteria.
     */
    private void addInfrastructureAffectedEntityMatchCriteria(final Element parent, final InfrastructureAffectedEntityMatchCriteria criteria) {
        final InfrastructureAffectedEntityMatchCriteriaType type = criteria.getType();
        xmlWriter.addTextNode(parent, "infrastructure-affected-criteria-type", type);
        switch (type) {
        
            case SPECIFIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case NODES:
                addNodeMatchCriteria(parent, criteria.getNodeMatchCriteria());
                break;
            default:
                break;
                
        }
    }

    /**
     * JMX criteria always write their type, a node-match-criteria element and a jmx-match-criteria
     * element, so both nested criteria must be present. The import reads all three regardless of
     * the type.
     */
    private void addJmxAffectedEntityMatchCriteria(final Element parent, final JMXAffectedEntityMatchCriteria criteria) {
        final JMXAffectedEntityMatchCriteriaType type = criteria.getType();
        xmlWriter.addTextNode(parent, "jmx-affected-criteria-type", type);
        addNodeMatchCriteria(parent, criteria.getNodeMatchCriteria());
        addJmxMatchCriteria(parent, criteria.getJmxMatchCriteria());
    }

    /**
     * For SPECIFIC, JMX instances are written by numeric id, not by name. The import parses them
     * back with Long.valueOf, so the ids pass between controllers unchanged.
     */
    private void addJmxMatchCriteria(final Element parent, final JMXMatchCriteria criteria) {
        final Element jmxMatchCriteriaRootElement = xmlWriter.createElement("jmx-match-criteria", parent);
        final JMXMatchCriteriaType type = criteria.getType();
        jmxMatchCriteriaRootElement.setAttribute("jmx-match-criteria-type", type.name());
        switch (type) {
            case SPECIFIC:
                addJmxInstanceNameList(jmxMatchCriteriaRootElement, criteria.getJmxInstanceNameIds());
                break;
            case CUSTOM:
                addCustomJmxMatchCriteria(jmxMatchCriteriaRootElement, criteria);
                break;
            default:
                break;
        }

    }

    /**
     * Writes node-match-criteria with the type as an attribute, then nodes, tiers or custom
     * matching depending on it. The node type list follows for every type whenever it has entries,
     * and extractNodeMatchCriteria reads it back regardless of type.
     */
    private void addNodeMatchCriteria(final Element parent, final NodeMatchCriteria criteria) {
        final Element nodeMatchCriteriaRootElement = xmlWriter.createElement("node-match-criteria", parent);
        final NodeMatchCriteriaType type = criteria.getType();
        nodeMatchCriteriaRootElement.setAttribute("node-match-criteria-type", type.name());
        switch (type) {
            case SPECIFC:
                addNodeList(nodeMatchCriteriaRootElement, criteria.getNodeIds());
                break;
            case NODES_OF_SPECIFC_TIERS:
                addApplicationComponentsForCriteria(nodeMatchCriteriaRootElement, criteria.getComponentIds());
                break;
            case CUSTOM:
                addCustomNodeMatchCriteria(nodeMatchCriteriaRootElement, criteria);
                break;
            default:
                break;
        }
        //add custom node type list as a list always
        if (criteria.getNodeTypes() != null && criteria.getNodeTypes().length != 0) {
            final Element nodeTypesListRootElement = xmlWriter.createElement("custom-node-type-list", nodeMatchCriteriaRootElement);
            for (final String nodeType : criteria.getNodeTypes()) {
                xmlWriter.addTextNode(nodeTypesListRootElement, "custom-node-type", nodeType);
            }
        }

    }

    /**
     * Writes node names resolved from ids. Ids with no name are skipped, and failures are logged
     * per id. On import one name can map to several node ids, and all of them are kept.
     */
    private void addNodeList(final Element parent, final long[] nodeIds) {
        if (nodeIds == null || nodeIds.length == 0) {
            return;
        }

        final Element nodeListRootElement = xmlWriter.createElement("node-list", parent);
        for (final long nodeId : nodeIds) {
            try {
                final String nodeName = appCompManager.getApplicationComponentNodeNameById(nodeId);
                if (nodeName != null) {
                    xmlWriter.addTextNode(nodeListRootElement, "node", nodeName);
                }
            } catch (final Exception ex) {
                logger.log("Exception: " + ex.getMessage() + " while exporting node list", ex);
            }
        }
    }

    /**
     * Ids are written one per element, in the given order. A null or empty array writes nothing
     * and imports as null.
     */
    private void addJmxInstanceNameList(final Element parent, final long[] jmxInstanceNameIds) {
        if (jmxInstanceNameIds == null || jmxInstanceNameIds.length == 0) {
            return;
        }
        final Element nodeListRootElement = xmlWriter.createElement("jmx-instance-name-list", parent);
        for (final long jmxInstanceNameId : jmxInstanceNameIds) {
            xmlWriter.addTextNode(nodeListRootElement, "jmx-instance-name", jmxInstanceNameId);
        }
    }

    /**
     * Custom node matching writes an optional name match and up to three groups of name-value
     * pairs: node meta info, VM system properties and environment variables. Each group is omitted
     * when empty.
     */
    private void addCustomNodeMatchCriteria(final Element parent, final NodeMatchCriteria criteria) {
        if (criteria == null) {
            return;
        }
        final Element customNodeMatchCriteriaRootElement = xmlWriter.createElement("custom-node-match",  parent);
        if(criteria.getNodeNameMatchCriteria() != null){
            addStringMatch(customNodeMatchCriteriaRootElement, criteria.getNodeNameMatchCriteria(), "custom-node-name-match");  
        }

        appendNameValuePairsForCriteria(customNodeMatchCriteriaRootElement, criteria.getNodeMetaInfoMatchCritera(), "custom-node-meta-info-match");
        appendNameValuePairsForCriteria(customNodeMatchCriteriaRootElement, criteria.getLatestVmSystemProperties(), "custom-node-vm-system-prop");
        appendNameValuePairsForCriteria(customNodeMatchCriteriaRootElement, criteria.getLatestEnvironmentVariables(), "custom-node-env-var");

    }

    private void addCustomJmxMatchCriteria(final Element parent, final JMXMatchCriteria criteria) {
        if (criteria == null) {
            return;
        }

        final Element customJmxMatchCriteriaRootElement = xmlWriter.createElement("custom-jmx-instance-match",  parent);

        if(criteria.getJmxNameMatchCriteria() != null){
            addStringMatch(customJmxMatchCriteriaRootElement, criteria.getJmxNameMatchCriteria(), "custom-jmx-instance-name-match");
        }
    }

    /**
     * Skips null and empty arrays so that no empty tag is written. Otherwise
     * appendNameValuePairsAsTag places the pairs under the given tag.
     */
    private void appendNameValuePairsForCriteria(final Element parent, final NameValuePair[] pairs, final String tag) {
        if (pairs == null || pairs.length == 0) {
            return;
        }
        appendNameValuePairsAsTag(pairs, tag, parent);

    }

    /**
     * Writes the error criteria type name, then a name match, tier names or specific errors
     * depending on it. The import switch handles the same three constants and leaves the other
     * types with only the type set.
     */
    private void addErrorsAffectedEntityMatchCriteriaElement(final Element parent, final ErrorsAffectedEntityMatchCriteria criteria) {
        final ErrorsAffectedEntityMatchCriteriaType type = criteria.getType();
        xmlWriter.addTextNode(parent, "errors-affected-entity-type", type.name());
        switch (type) {
            case CUSTOM:
                addStringMatch(parent, criteria.getNameMatchCriteria(), "errors-name-match");
                break;
            case ERRORS_OF_SPECIFIC_TIERS:
                addApplicationComponentsForCriteria(parent, criteria.getComponentIds());
                break;
            case SPECIFIC:
                addErrorIdsForCriteria(parent, criteria.getErrorIds());
                break;
            default:
                break;
        }
    }

    /**
     * Writes each error as its name plus the name of its tier, since a name alone need not be
     * unique. getErrorIdsForCriteria then keeps an error only when both name and tier match.
     * Errors that no longer exist are skipped, and failures are logged per id.
     */
    private void addErrorIdsForCriteria(final Element parent, final long[] errorIds) {
        if (errorIds == null || errorIds.length == 0) {
            return;
        }
        final Element appDIagLIstRootElement = xmlWriter.createElement("application-diagnostic-data-list", parent);
        for (final long errorId : errorIds) {
            try {
                final ApplicationDiagnosticData appDiagData = applicationDiagnosticDataManager.getApplicationDiagnosticDataById(errorId);
                if (appDiagData != null) {
                    final Element errorEle = xmlWriter.createElement("application-diagnostic-data", appDIagLIstRootElement);
                    xmlWriter.addTextNode(errorEle, "name", appDiagData.getName());
                    // The tier is recorded next to the error name so that same-named errors on
                    // different tiers can be told apart on import.
                    appendComponentName(errorEle, appDiagData.getApplicationComponentId());
                }
            } catch (final Exception ex) {
                logger.log("Exception: " + ex.getMessage() + " while exporting errors", ex);
            }
        }
    }

    /**
     * Carries the same content as addJmxAffectedEntityMatchCriteria plus the metric path prefix.
     * The import reads the prefix last, even when reading the rest failed.
     */
    private void addJMXAffectedEntityMatchCriteriaElement(final Element parent, final JMXAffectedEntityMatchCriteria criteria) {
        addJmxAffectedEntityMatchCriteria(parent, criteria);
        xmlWriter.addTextNode(parent, "jmx-metric-path-prefix", criteria.getMetricPathPrefix());
    }

    /**
     * Overall criteria are written exactly like infrastructure criteria; only the type attribute
     * on data-match distinguishes them.
     */
    private void addOverallAffectedEntityMatchCriteria(final Element parent, final OverallAffectedEntityMatchCriteria criteria) {
        addInfrastructureAffectedEntityMatchCriteria(parent, criteria);
    }

    /**
     * Writes the result limit and the sort direction. extractMetricDataFilter needs max-results to
     * parse as an int, so a filter element without it loses the whole series on import.
     */
    private void addMetricDataFilterTag(final Element parent, final MetricDataFilter metricDataFilter) {
        if (metricDataFilter == null) {
            return;
        }
        final Element metricDataFilterRootElement = xmlWriter.createElement("metric-data-filter", parent);
        xmlWriter.addTextNode(metricDataFilterRootElement, "max-results", metricDataFilter.getMaxResults());
        xmlWriter.addTextNode(metricDataFilterRootElement, "sort-ascending", metricDataFilter.isSortResultsAscending());
    }

    /**
     * Writes a leaf expression directly, or a boolean-metric-expression holding the operator type
     * and two sub-expression elements, each filled by a recursive call. For A op B, where A and B
     * are leaves, the output nests A's leaf-metric-expression in sub-metric-expression-1 and B's
     * in sub-metric-expression-2. A null child leaves its sub element empty, and other expression
     * classes write nothing.
     */
    private void addMetricExpression(final Element parent, final AMetricExpression metricExpression) {
        if (metricExpression == null) {
            return;
        }
        if (metricExpression instanceof LeafMetricExpression) {
            addLeafMetricExpression(parent, (LeafMetricExpression) metricExpression);
        } else if (metricExpression instanceof BooleanMetricExpression) {
            final Element boolMetricExpressionRootElement = xmlWriter.createElement("boolean-metric-expression", parent);
            final BooleanMetricExpression boolExpression = (BooleanMetricExpression) metricExpression;
            boolMetricExpressionRootElement.setAttribute("metric-expression-type", boolExpression.getOperator().getType());


            final Element subExpression1Element = xmlWriter.createElement("sub-metric-expression-1", boolMetricExpressionRootElement);
            addMetricExpression(subExpression1Element, boolExpression.getExpression1());
            final Element subExpression2Element = xmlWriter.createElement("sub-metric-expression-2", boolMetricExpressionRootElement);
            addMetricExpression(subExpression2Element, boolExpression.getExpression2());

        }
    }

    /**
     * A literal leaf writes only its value. A metric leaf writes the function type and a
     * metric-definition holding the definition type and the logical metric name. The import
     * resolves that name back to a metric id when the type is ABSOLUTE_METRIC_SCOPE.
     */
    private void addLeafMetricExpression(final Element parent, final LeafMetricExpression expression) {
        final Element leafMetricExpressionRootElement = xmlWriter.createElement("leaf-metric-expression", parent);
        leafMetricExpressionRootElement.setAttribute("display-name", expression.getDisplayName());

        final boolean isLiteralVal = expression.isLiteralValueExpression();
        leafMetricExpressionRootElement.setAttribute("is-literal-value", String.valueOf(isLiteralVal));

        if (isLiteralVal) {
            xmlWriter.addTextNode(leafMetricExpressionRootElement, "literal-value", expression.getValue());
        } else {
            xmlWriter.addTextNode(leafMetricExpressionRootElement, "function-type", expression.getFunctionType());
            final Element metricDefnRootElement = xmlWriter.createElement("metric-definition", leafMetricExpressionRootElement);
            final AbstractMetricDefinition metricDefinition = expression.getMetricDefinition();
            final AbstractMetricDefinitionType definitionType = expression.getMetricDefinition().getType();
            metricDefnRootElement.setAttribute("type", definitionType.name());
            xmlWriter.addTextNode(metricDefnRootElement, "metric-name", metricDefinition.getLogicalMetricName());
        }
    }

    /**
     * The baseline is exported by name only. A lookup error is logged and the tag left out, so the
     * series imports without a fixed baseline.
     */
    private void addHardCodedBaseline(final Element parent, final long baselineId) {
        if (baselineId == 0L) {
            return;
        }
        try {
            final MetricBaseline metricBaseline = metricBaselineService.getBaselineById(baselineId);
            if (metricBaseline != null) {
                xmlWriter.addTextNode(parent, "metric-baseline", metricBaseline.getName());
            }
        } catch (final Exception ex) {
            logger.log("Exception: " + ex.getMessage() + " while exporting baseline", ex);
        }
    }

    /**
     * Runs the full import: parse into a CustomDashboard, convert to the V2 model, replace
     * status-light widgets, apply metric-label defaults, and store the result. Parsing problems
     * are recorded on the result. Any exception from conversion, the rewrites or the store is
     * caught and reported there with its message.
     */
    public String importFromXMLStream(final InputStream in) {
        final CustomDashboardImportExportResult result = new CustomDashboardImportExportResult();
        final CustomDashboard customDashboard = extractDashFromXMLStream(in, result);
        if (customDashboard != null) {
            try {
                // The conversion and both rewrites act on the V2 object, so the stored dashboard
                // reflects them, while the CustomDashboard returned by extractDashFromXMLStream
                // does not.
                CustomDashboardV2 customDashboardV2 = CustomDashboardConverter.toV2(customDashboard);
                //convert status light widgets into health list widgets
                convertStatusLightWidgetsToHealthListWidgets(customDashboardV2);
                //Assign default format to existing metric labels
                setMetricLabelDefaults(customDashboardV2);
                // Success is set only after the store call returns, and the stored V2 dashboard is
                // then kept on the result.
                customDashboardServiceInternal.createDashboard2(customDashboardV2);
                result.setSuccess(true);
                result.dashboard = customDashboardV2;
            } catch (final Exception ex) {
                logger.log("exception while creating dashboard ", ex);
                result.appendError("Exception: " + ex.getMessage() + " while creating dashboard");
                result.setSuccess(false);
            }
        } else {
            result.appendError("Could not extract dashboard");
            result.setSuccess(false);
        }
        // Returned as JSON in every branch, whether the import succeeded or failed.
        return result.toJSON();

    }

    /**
     * Convert the status light widgets into health list widgets
     * Copies all properties from statuslight into a new health list widget and replaces it in the dashboard
     * @param dashboard The entire Dashboard. 
     * @throws ServerException 
     */
    public void convertStatusLightWidgetsToHealthListWidgets(CustomDashboardV2 dashboard) throws ServerException{
        
        // Replaces each STATUS_LIGHT widget with a HEALTH_LIST widget at the same array index.
        // Properties are copied by name and the type is forced to HEALTH_LIST. The status light's
        // health rule then decides the entities: an existing rule sets the application id and
        // becomes the single entity, while a missing rule is recorded as a missing POLICY entity
        // and leaves the entity list empty.
        HealthListWidget healthList;
        StatusLightWidget statusLight;
        PolicyTemplate policyTemplate;
        
        for(int i=0; i<dashboard.getWidgets().length; i++){
            if(dashboard.getWidgets()[i].getType() == WidgetType.STATUS_LIGHT){
                // The cast relies on every widget of type STATUS_LIGHT being a StatusLightWidget.
                statusLight = (StatusLightWidget) dashboard.getWidgets()[i];
                // The new health-list widget starts from the converter's health-list entity for
                // status lights, so any property the status light lacks keeps whatever value toDTO
                // gave it.
                healthList = CustomDashboardConverter.getHealthListEntityForStatusLight().toDTO();
                // copyProperties copies each property that is readable on the status light and
                // writable on the health list. That includes type, so the type is set again right
                // after the copy.
                try {
                    //copy all properties
                    PropertyUtils.copyProperties(healthList, statusLight);
                    //set the type
                    healthList.setType(WidgetType.HEALTH_LIST);
                    
                    
                    //  Validate the status light's health rule and populate the missing entities in the health list widget
                    policyTemplate = policyMgr.getPolicyById(statusLight.getHealthRuleId());
                    // Stays empty when the rule is missing, so the widget then gets a zero-length
                    // entity array rather than null.
                    List<Long> entityIdList = new ArrayList<Long>(); // ids of valid policies that were imported
                    // Example: a status light pointing at health rule 42, which exists in
                    // application 7, yields applicationId 7 and entityIds [42]. If rule 42 is not
                    // found, entityIds is [] and missingEntities holds one POLICY identifier with
                    // id 42.
                    if(policyTemplate != null){
                        //  initialize the application id
                        healthList.setApplicationId(policyTemplate.getApplicationId());
                        // add the policy to the entity list
                        entityIdList.add(policyTemplate.getId());
                    }else{
                        //  health rule cant be found so generate the missing entities the health list widget
                        EntityUniqueIdentifier healthRuleIdentifier = new EntityUniqueIdentifier();
                        healthRuleIdentifier.setEntityId(statusLight.getHealthRuleId());
                        healthRuleIdentifier.setEntityType(EntityType.POLICY);
                        EntityUniqueIdentifier[] missingEntities = new EntityUniqueIdentifier[] {healthRuleIdentifier};
                        healthList.setMissingEntities(missingEntities);
                    }
                    //  Populate health list with valid entities
                    healthList.setEntityIds(ArrayUtils.listToPrimitiveArray(entityIdList));
                    // set it to the dashboardWidget.
                    dashboard.getWidgets()[i] = healthList;
                } catch (IllegalAccessException e) {
                    // On a reflection failure the stack trace is printed and the assignment into
                    // the array is skipped, so that widget remains a status light.
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Every metric-label widget gets number formatting on, two decimals and trailing zeros
     * removed, overriding whatever values the imported widget carried.
     */
    public void setMetricLabelDefaults(CustomDashboardV2 dashboard) throws ServerException{       

        for(int i=0; i<dashboard.getWidgets().length; i++){
            if(dashboard.getWidgets()[i].getType() == WidgetType.METRIC_LABEL){
                MetricLabelWidget metricLabelWidget = (MetricLabelWidget) dashboard.getWidgets()[i]; 
                metricLabelWidget.setFormatNumber(true);
                metricLabelWidget.setNumDecimals(2);
                metricLabelWidget.setRemoveZeros(true);
            }
        }
    }

	/**
	 * This class is used in conjunction with (for the purposes of) importing a
	 * custom dashboard or a template from XML. This class is not meant to be
	 * exposed outside the class. It is simply to store data that we extract
	 * from the widget nodes of the XML.
	 **/
	class Widget {

		/**
		 * The widget's display state. On import it stays null until extractWidget recognizes the
		 * type, and a widget still null afterwards is dropped by extractDashFromXMLStream.
		 */
		ACustomDashboardWidgetUIState widgetUIState;

		/**
		 * The widget's series in the order they were added. getMapForDashboardWidgets fills it on
		 * export, and extractWidget fills it on import.
		 */
		LinkedList<WidgetData> widgetDatas;

		/**
		 * Position among the dashboard's widgets. It is set from the array index on export; the
		 * import keys its sorted map by the parsed ordinal and never sets this field.
		 */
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

		// Builds a CustomDashboard from the XML. The root must be custom-dashboard, with a numeric
		// custom-dashboard-version and parsable display properties; otherwise an error is recorded
		// and null is returned. Everything else degrades to warnings: missing names are generated,
		// unknown widgets or series are skipped, and the surviving widgets are ordered by ordinal.
		// On grid canvases each widget also has its X and Y exchanged.
		Element rootElement;

		// Let us establish if the XML stream has a root node by name 'custom-dashboard'
		try {
			// Any failure to read or parse the stream, including malformed XML, is caught below
			// and reported as an error with a null result.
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
		// getAttribute gives an empty string when controller-version is absent, and that empty
		// string is what parseControllerVersion receives.
		schemaVersion = rootElement.getAttribute("controller-version");
		controllerVersion.set(parseControllerVersion(schemaVersion));
		
		// Set the Dashboard version
		try {
			// Required. A missing attribute gives an empty string, Integer.parseInt rejects it,
			// and the import ends with an error.
			customDashboard.setVersion(Integer.parseInt(rootElement.getAttribute("custom-dashboard-version")));
		} catch (NumberFormatException ex) {
			result.appendError("Exception: " + ex.getMessage() + " when parsing dashboard version. Failed !!");
			result.setSuccess(false);
			return null;
		}

		// Dashboard name. If no name is present, a random one is generated
		String name;
		// A generated UUID name is reported as a warning so the caller can see that the file had
		// no name.
		if (rootElement.hasAttribute("name")) {
			name = rootElement.getAttribute("name");
		} else {
			name = UUID.randomUUID().toString();
			result.appendWarning("No name found. Naming dashboard: " + name);
		}

		// Find a dashboard name that does not conflict with existing ones.
		// If an exception comes up, it is logged and the name stays empty
		String uniqueName = "";
		// Asks the service for a name that does not clash with existing dashboards. If it throws,
		// the exception is only logged and the dashboard keeps the empty name.
		try {
			uniqueName = customDashboardServiceInternal.getUniqueDashboardName(name);
		} catch (Exception ex) {
			logger.log("Exception: " + ex.getMessage() + " while retrieving names", ex);
		}

		customDashboard.setName(uniqueName);
		customDashboard.setDescription(XMLParseUtility.getTextForTagForElement(rootElement, "description"));
		customDashboard.setSecurityToken(XMLParseUtility.getTextForTagForElement(rootElement, "security-token"));
		// Boolean.parseBoolean yields false for a missing or non-true value, so sharing counts as
		// revoked only when the tag says true.
		customDashboard
				.setSharingRevoked(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(rootElement, "sharing-revoked")));

		// Must run before layout-type and the templating fields are read, because it is what
		// creates and attaches the display state that those lines write into.
		if (!extractCustomDashUIState(rootElement, customDashboard, result)) {
			result.appendError("Basic display import failed for dashboard.");
			result.setSuccess(false);
			return null;
		}

		customDashboard.getDashboardUIState().setLayoutType(getNullableString(rootElement, "layout-type", ""));

		// See if the dashboard is a template and, if it is, for which entity type
		extractTemplatingFields(rootElement, customDashboard.getDashboardUIState(), result);

		// Prepare to import widgets
		SortedMap<Long, ACustomDashboardWidgetUIState> widgetUIStateSortedMap = new TreeMap<Long, ACustomDashboardWidgetUIState>();

		List<WidgetMetricMatchCriteria> metricMatchCriterias = new LinkedList<WidgetMetricMatchCriteria>();

		List<WidgetMetricMatchCriteriaUIState> widgetMetricMatchCriteriaUIStates = new LinkedList<WidgetMetricMatchCriteriaUIState>();

		// Without a canvas element no widgets are imported, and the criteria and display-state
		// arrays built below end up empty.
		Element canvasRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "canvas");

		if (null != canvasRootElement) {

			// The canvas type is kept as given; it is compared with the grid type further down to
			// decide whether X and Y are exchanged.
			customDashboard.getDashboardUIState().setCanvasType(canvasRootElement.getAttribute("type"));

			List<Element> widgetElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(canvasRootElement, "widget");
			// Whether ordinals are used is decided from the first widget alone. If it has
			// widget-ordinal, every widget must have one, since a missing attribute parses as an
			// empty string and that widget is dropped with a warning. If it has none, document
			// order is used for all widgets and any ordinals on later widgets are ignored.
			boolean ordinalAvailable = false;
			long ordinalCounter = 0;
			if ((widgetElements != null) && (!widgetElements.isEmpty())) {
				ordinalAvailable = widgetElements.get(0).hasAttribute("widget-ordinal");
			}
			for (Element widgetElement : widgetElements) {
				try {

					Widget currWidget = new Widget(null);
					String currWidgetGUID;

					// If a GUID is not present, randomly generate one
					if (widgetElement.hasAttribute("widget-GUID")) {
						// Files written by exportAsXml carry no GUID, so each of their widgets
						// gets a fresh one here and its series are bound to it.
						currWidgetGUID = widgetElement.getAttribute("widget-GUID");
					} else {
						currWidgetGUID = UUID.randomUUID().toString();
					}

					Long ordinalForWidget;

					if (ordinalAvailable) {
						// Long.parseLong rejects an empty or non-numeric value, and the catch at
						// the end of this loop turns that into a warning and skips the widget.
						ordinalForWidget = Long.parseLong(widgetElement.getAttribute("widget-ordinal"));
					} else {
						// If there is no ordinal number on this widget, just order it by
						// its place in the XML 
						ordinalForWidget = ordinalCounter++;
					}
					// getIsTemplate is never null here, because extractTemplatingFields sets it on
					// every path. For templates, series may refer to applications that do not
					// exist in this controller.
					extractWidget(widgetElement, currWidget, currWidgetGUID, result, customDashboard.getDashboardUIState()
							.getIsTemplate());

					// Widgets whose type or display properties could not be read have a null
					// state, and they are left out together with all of their series.
					if (null != currWidget.getWidgetUIState()) {

						// Ordinals are TreeMap keys, so they need not be contiguous: 0, 5 and 9
						// become array positions 0, 1 and 2. Two widgets with the same ordinal
						// keep only the later state, while the earlier widget's series are still
						// added to the lists below.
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

		// Criteria from all widgets are flattened into one array in widget and series order. They
		// are linked back to their widgets by GUID, not by position.
		WidgetMetricMatchCriteria[] metricMatchCriteriasArr = new WidgetMetricMatchCriteria[metricMatchCriterias.size()];
		metricMatchCriterias.toArray(metricMatchCriteriasArr);
		customDashboard.setWidgetsMetricMatchCriterias(metricMatchCriteriasArr);

		// Sized from the sorted map, whose values come out in ascending ordinal order.
		ACustomDashboardWidgetUIState widgetUIStatesArr[] = new ACustomDashboardWidgetUIState[widgetUIStateSortedMap.size()];

		// For grid canvases the X and Y coordinates are swapped
		boolean swapXY = false;
		// A grid canvas is recognized by comparing the canvas type string with the toString of
		// CANVAS_TYPE_GRID. For grid canvases each widget's X and Y are exchanged during import.
		if ((customDashboard.getDashboardUIState().getCanvasType() != null)
				&& (customDashboard.getDashboardUIState().getCanvasType()
						.equals(CustomDashBoardCanvasType.CANVAS_TYPE_GRID.toString()))) {
			swapXY = true;
		}

		int i = 0;
		for (ACustomDashboardWidgetUIState widgetUIState : widgetUIStateSortedMap.values()) {
			widgetUIStatesArr[i] = widgetUIState;
			//swap X and Y
			if (swapXY) {
				// Example: a widget read with x 3 and y 7 is stored with x 7 and y 3.
				int tempX = widgetUIState.getX();
				widgetUIState.setX(widgetUIState.getY());
				widgetUIState.setY(tempX);
			}
			i++;
		}

		customDashboard.getDashboardUIState().setWidgets(widgetUIStatesArr);

		// Series display states are flattened the same way as the criteria and are matched to them
		// by GUID and series name.
		WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIStatesArr[] = new WidgetMetricMatchCriteriaUIState[widgetMetricMatchCriteriaUIStates
				.size()];
		widgetMetricMatchCriteriaUIStates.toArray(widgetMetricMatchCriteriaUIStatesArr);

		customDashboard.getDashboardUIState().setWidgetMetricMatchCriteriaUIStates(widgetMetricMatchCriteriaUIStatesArr);

		return customDashboard;
	}

	/**
	 * A missing is-template element marks the dashboard as not a template. When it is present, the
	 * flag is parsed, and only if it is true is template-type turned into an EntityType. A missing
	 * or unknown type throws IllegalArgumentException, which becomes a warning and leaves the
	 * dashboard flagged as a template with no entity type.
	 */
	private void extractTemplatingFields(Element parent, CustomDashboardUIState customDashboardUIState,
			CustomDashboardImportExportResult result) {

		Element templatingElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "is-template");

		if (null == templatingElement) {
			customDashboardUIState.setIsTemplate(false);
			return;
		}

		try {
			Boolean isTemplate = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(parent, "is-template"));
			customDashboardUIState.setIsTemplate(isTemplate);

			// The flag is stored before the type is parsed, so it stays set even when reading the
			// type fails.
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

		// Builds a new display state and attaches it to the dashboard only if every field parses.
		// A bad number or date records an error and returns false.
		CustomDashboardUIState customDashboardUIState = new CustomDashboardUIState();

		try {

			// Height and width are read from attributes of the element passed in, which is the
			// dashboard root. A missing attribute yields an empty string, which Integer.parseInt
			// rejects.
			customDashboardUIState.setHeight(Integer.parseInt(parent.getAttribute("height")));
			customDashboardUIState.setWidth(Integer.parseInt(parent.getAttribute("width")));

			Element dashDisplayPropetiesElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,
					"dashboard-display-properties");

			customDashboardUIState.setRefreshInterval(Integer.parseInt(XMLParseUtility.getTextForTagForElement(
					dashDisplayPropetiesElement, "refresh-interval")));
			// Parsed as unsigned hex through a long and then narrowed: ff00ff00 becomes 4278255360
			// and then -16711936, the value addCustomDashUIState started from.
			customDashboardUIState.setColor((int) Long.parseLong(
					XMLParseUtility.getTextForTagForElement(dashDisplayPropetiesElement, "color"), 16));
			customDashboardUIState.setBackgroundColor((int) Long.parseLong(XMLParseUtility.getTextForTagForElement(
					dashDisplayPropetiesElement, "background-color"), 16));

			// Times must match the MM/dd/yyyy HH:mm:ss pattern and are read in the JVM default
			// time zone. A time in any other layout fails with ParseException and aborts the
			// import.
			DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			customDashboardUIState.setStartTime(df.parse(
					XMLParseUtility.getTextForTagForElement(dashDisplayPropetiesElement, "start-time")).getTime());
			customDashboardUIState.setEndTime(df.parse(
					XMLParseUtility.getTextForTagForElement(dashDisplayPropetiesElement, "end-time")).getTime());

			customDashboardUIState.setMinutesBeforeAnchorTime(Integer.parseInt(XMLParseUtility.getTextForTagForElement(
					dashDisplayPropetiesElement, "minutes-before-anchor-time")));

		} catch (NumberFormatException ex) {
			// Number and date failures are reported with the same message, and either one leaves
			// the dashboard without a display state, which makes extractDashFromXMLStream give up.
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

		// The state is attached only after every field has parsed, so a failed import never leaves
		// a half-filled state on the dashboard.
		customDashboard.setDashboardUIState(customDashboardUIState);
		return true;

	}

	/**
	 * Extracts a widget from the DOM Element (parent)
	 */
	private void extractWidget(Element parent, Widget widget, String currWidgetGUID, CustomDashboardImportExportResult result,
			boolean isTemplate) {

		// Fills the given Widget from one widget element. The widget-type attribute picks the
		// state class and its reader, the GUID is set on the state, and each widget-series becomes
		// a WidgetData. A missing display-properties element, an unknown type or a reader
		// exception leaves the widget's state null, which tells the caller to drop it. A failing
		// series is skipped with a warning while the widget is kept.
		String widgetTypeAttr;

		widgetTypeAttr = parent.getAttribute("widget-type");

		ACustomDashboardWidgetUIState widgetUIState;

		// Display properties are mandatory; without them the widget is dropped with a warning
		// before its type is even examined.
		Element widgetUIStateRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "widget-display-properties");
		if (null == widgetUIStateRootElement) {
			result.appendWarning("Did not find widget display properties. Neglecting this widget");
			return;
		}

		// Unravel the widget by checking what type of XML element we are dealing with
		try {
			if (widgetTypeAttr.equals("graph")) {
				// Graph widgets also read an optional list-query from inside the display
				// properties. A failure there, such as an unknown enum name in the event filter,
				// drops the whole widget through the catch below.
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
				// List widgets read their list query the same way as graph widgets, and a failure
				// in it likewise drops the widget.
				widgetUIState = new ListWidgetUIState();
				listWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement, (ListWidgetUIState) widgetUIState);

				((ListWidgetUIState) widgetUIState).setQuery(extractListQueryElement(widgetUIStateRootElement, result));
            } else if (widgetTypeAttr.equals("log-tail")) {
                widgetUIState = new LogTailWidgetUIState();
                logTailWidgetUIStateReader.onConfigObjectImport(widgetUIStateRootElement, (LogTailWidgetUIState) widgetUIState);
            } else {
				// An unknown type, including the empty string left by a missing attribute, only
				// produces a warning; the widget state stays null and the caller drops the widget.
				result.appendWarning("Unrecognized widget type found in dashboard: " + widgetTypeAttr + ". Neglecting this");
				return;
			}
			// The GUID is assigned after the reader has run, so this value is the one the state
			// ends up with.
			widgetUIState.setWidgetGuid(currWidgetGUID);
			widget.setWidgetUIState(widgetUIState);

		} catch (Exception ex) {
			// A reader failure is turned into a warning, and returning here also skips all series
			// of this widget.
			result.appendWarning("Exception: " + ex.getMessage() + " while importing widget. " + "Neglecting this widget");
			return;
		}

		// Now unravel all the metrics - each metric is called a "series" in the custom dashboards
		Element widgetSeriesListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "widget-series-list");

		// A widget without a series list is kept, and only graph and pie widgets add a warning
		// about it.
		if (null == widgetSeriesListRootElement) {
			if (widgetTypeAttr.equals("graph") || widgetTypeAttr.equals("pie-chart") ){
				result.appendWarning("\"No series found for the widget ");
			}
			return;
		}

		List<Element> widgetSeriesRootElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(
				widgetSeriesListRootElement, "widget-series");

		// An empty series list also ends processing early, with a warning, but the widget itself
		// is kept.
		if ((widgetSeriesRootElements == null) || (widgetSeriesRootElements.isEmpty())) {
			result.appendWarning("No widget series found  for widget");
			return;
		}

		for (Element widgetSeriesRootElement : widgetSeriesRootElements) {

			// Read outside the try so that the warning in the catch can name the series that
			// failed.
			String seriesName = widgetSeriesRootElement.getAttribute("name");

			try {

				// The series version is mandatory; a missing or non-numeric value drops this
				// series through the catch below.
				int version = Integer.parseInt(widgetSeriesRootElement.getAttribute("version"));

				WidgetMetricMatchCriteria widgetMetricMatchCriteria = new WidgetMetricMatchCriteria();
				widgetMetricMatchCriteria.setWidgetGuid(currWidgetGUID);
				widgetMetricMatchCriteria.setName(seriesName);
				
				// Metric-label series are renamed to the widget GUID, so a metric label keeps one
				// criteria named after its widget. Its display state below still takes the series
				// name from the file.
				if(widgetTypeAttr.equals("metric-label")){
					widgetMetricMatchCriteria.setName(currWidgetGUID);
				}
				widgetMetricMatchCriteria.setVersion(version);

				Element widgetSeriesDataRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(widgetSeriesRootElement,
						"widget-series-data");

				// A series without widget-series-data is rejected, since it carries the
				// application, version and all match data.
				if (null == widgetSeriesDataRootElement) {
					throw new Exception("No widget data tag found with tage name: widget-series-data for series " + seriesName
							+ ".\n");
				}

				MetricMatchCriteria metricMatchCriteria = new MetricMatchCriteria();
				// The attributes must be read first, because they set the application id that
				// every name lookup in extractwidgetSeriesDataElement uses.
				extractAttributesFromWidgetSeriesDataRootElement(widgetSeriesDataRootElement, metricMatchCriteria, isTemplate);
				extractwidgetSeriesDataElement(widgetSeriesDataRootElement, metricMatchCriteria,
						metricMatchCriteria.getApplicationId(), result);
				widgetMetricMatchCriteria.setMetricMatchCriteria(metricMatchCriteria);

				WidgetMetricMatchCriteriaUIState widgetMetricMatchCriteriaUIState = null;

				Element widgetSeriesUISTateRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(widgetSeriesRootElement,
						"widget-series-display-properties");

				// The series display state is optional. When present, it receives the same GUID
				// and the series name as read from the file.
				if (null != widgetSeriesUISTateRootElement) {
					widgetMetricMatchCriteriaUIState = new WidgetMetricMatchCriteriaUIState();
					widgetMetricMatchCriteriaUIState.setWidgetGuid(currWidgetGUID);
					widgetMetricMatchCriteriaUIState.setWidgetMetricMatchCriteriaName(seriesName);
					widgetMetricMatchCriteriaUIStateReader.onConfigObjectImport(widgetSeriesUISTateRootElement,
							widgetMetricMatchCriteriaUIState);
				}

				WidgetData widgetData = new WidgetData(widgetMetricMatchCriteria, widgetMetricMatchCriteriaUIState);

				// Only fully parsed series are added, so a failure above leaves the widget's list
				// without this series.
				widget.getWidgetDatas().add(widgetData);
			} catch (Exception ex) {
				// Any exception while reading one series, including unknown enum names, unparsable
				// numbers, missing applications and unresolved metric paths, drops only that
				// series and adds a warning.
				result.appendWarning("Exception: " + ex.getMessage() + " when importing series: " + seriesName
						+ ". Neglecting this !!");
			}
		}
	}

    /**
     * Resolves the application-name attribute to an id and stores the criteria version. An empty
     * or missing version fails Integer.parseInt and drops the series.
     */
    private void extractAttributesFromWidgetSeriesDataRootElement(Element widgetSeriesDataRootElement,
                                         MetricMatchCriteria metricMatchCriteria, boolean isTemplate) throws Exception {

        String appName = widgetSeriesDataRootElement.getAttribute("application-name");
        Application app = applicationManager.getApplicationByName(appName);
        // For a template, an unknown application is allowed and recorded as id 0, so later lookups
        // for tiers, nodes, baselines and metrics run against application 0. For an ordinary
        // dashboard the series is rejected.
        if(app == null) {
            // templates may refer to applications that do not exist here
            if(!isTemplate) {
                throw new Exception("App with name: " + appName + " not found");
            }
            metricMatchCriteria.setApplicationId(0L);
        } else {
            metricMatchCriteria.setApplicationId(app.getId());
        }

        metricMatchCriteria.setVersion(Integer.parseInt(widgetSeriesDataRootElement.getAttribute("version")));
    }

    /**
     * Parses one widget-series-data element into the criteria. The data-match type attribute
     * selects the affected-entity parser, and the filter, roll-up, baseline and expression are
     * read whether or not data-match exists. Name lookups run against appId, so names missing from
     * that application become warnings and are left out.
     */
    private void extractwidgetSeriesDataElement(Element parent,
                                MetricMatchCriteria metricMatchCriteria, long appId,
                                                    CustomDashboardImportExportResult result) throws Exception {

        Element policyAffectedRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "data-match");
        if(policyAffectedRootElement!=null) {
            String policyAfftectedType=policyAffectedRootElement.getAttribute("type");
            APolicyAffectedEntityMatchCriteria aPolicyAffectedEntityMatchCriteria = null;
            if(policyAfftectedType.equals("business-transactions")){
                BTAffectedEntityMatchCriteria btAffectedEntityMatchCriteria = new BTAffectedEntityMatchCriteria();
                // Only business-transaction and error criteria read evaluation-scope. A missing
                // attribute gives an empty string, valueOf throws, and the series is dropped.
                metricMatchCriteria.setEvaluationScopeType(EvaluationScopeType.valueOf(policyAffectedRootElement.getAttribute("evaluation-scope")));
                extractBTAffectedEntityMatchCriteria(policyAffectedRootElement,btAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria = btAffectedEntityMatchCriteria;
            }  else if(policyAfftectedType.equals("errors")){
                ErrorsAffectedEntityMatchCriteria errorsAffectedEntityMatchCriteria = new ErrorsAffectedEntityMatchCriteria();
                metricMatchCriteria.setEvaluationScopeType(EvaluationScopeType.valueOf(policyAffectedRootElement.getAttribute("evaluation-scope")));
                extractErrorsAffectedEntityMatchCriteria(policyAffectedRootElement, errorsAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria = errorsAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("jmx")){
                JMXAffectedEntityMatchCriteria jmxAffectedEntityMatchCriteria = new JMXAffectedEntityMatchCriteria();
                // JMX parsing catches its own failures and reports them as warnings, so a bad JMX
                // block does not drop the series.
                extractJMXAffectedEntityMatchCriteria(policyAffectedRootElement, jmxAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria = jmxAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("overall")){
                OverallAffectedEntityMatchCriteria overallAffectedEntityMatchCriteria = new OverallAffectedEntityMatchCriteria();
                // Overall criteria reuse the infrastructure parser, mirroring how they were
                // written.
                extractOverAllAffectedEntityMatchCriteria(policyAffectedRootElement,  overallAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  overallAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("infrastructure")){
                InfrastructureAffectedEntityMatchCriteria infrastructureAffectedEntityMatchCriteria = new InfrastructureAffectedEntityMatchCriteria();
                extractInfrastrutureAffectedEntityMatchCriteria(policyAffectedRootElement, infrastructureAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  infrastructureAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("backend")){
                BackendAffectedEntityMatchCriteria backendAffectedEntityMatchCriteria = new BackendAffectedEntityMatchCriteria();
                extractBackendAffectedEntityMatchCriteria(policyAffectedRootElement, backendAffectedEntityMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  backendAffectedEntityMatchCriteria;
            } else if(policyAfftectedType.equals("app-diagnostic-data")){
                ApplicationDiagnosticDataMatchCriteria applicationDiagnosticDataMatchCriteria = new ApplicationDiagnosticDataMatchCriteria();
                extractApplicationDiagnosticDataEntityMatchCriteria(policyAffectedRootElement, applicationDiagnosticDataMatchCriteria, appId, result);
                aPolicyAffectedEntityMatchCriteria =  applicationDiagnosticDataMatchCriteria;
            }
            // The version attribute of data-match is applied to whichever criteria object was
            // built above.
            metricMatchCriteria.setAffectedEntityMatchCriteria(aPolicyAffectedEntityMatchCriteria);
            aPolicyAffectedEntityMatchCriteria.setVersion(Integer.parseInt(policyAffectedRootElement.getAttribute("version")));
            }

        // The metric data filter is optional; when present, max-results must parse as an int.
        Element metricDataFilterRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "metric-data-filter");
        if(metricDataFilterRootElement != null) {
            MetricDataFilter metricDataFilter = new MetricDataFilter();
            extractMetricDataFilter(metricDataFilterRootElement, metricDataFilter);
            metricMatchCriteria.setMetricDataFilter(metricDataFilter);
        }

        // A missing roll-up tag imports as false through Boolean.parseBoolean.
        metricMatchCriteria.setRollupMetricData(Boolean.parseBoolean
                                (XMLParseUtility.getTextForTagForElement(parent, "roll-up")));

        boolean useActiveBaseLine = Boolean.parseBoolean
                                    (XMLParseUtility.getTextForTagForElement(parent, "use-active-baseline"));

        metricMatchCriteria.setUseActiveBaseline(useActiveBaseLine);
        // A missing or unknown baseline imports as 0, meaning no fixed baseline.
        metricMatchCriteria.setBaselineId(extractHardCodedBaseline(parent, appId, result));

        // Exceptions from the expression, such as an absolute metric path that is not found,
        // propagate to extractWidget and drop the series.
        metricMatchCriteria.setMetricExpression(extractMetricExpression(parent,appId));

    }

    /**
     * The type text must be an exact constant name. Otherwise valueOf throws
     * IllegalArgumentException, which propagates to the series-level catch in extractWidget.
     */
    private void extractApplicationDiagnosticDataEntityMatchCriteria(Element parent, ApplicationDiagnosticDataMatchCriteria applicationDiagnosticDataMatchCriteria, long appId, CustomDashboardImportExportResult result) throws ServerException {
        ApplicationDiagnosticDataMatchCriteriaType type =

                ApplicationDiagnosticDataMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(parent, "application-diagnostic-criteria-type"));
        applicationDiagnosticDataMatchCriteria.setMatchCriteriaType(type);

        // Only the three types written by addApplicationDiagnosticDataMatchCriteria carry extra
        // data; any other type leaves names, tiers and ids unset.
        switch (type) {
            case NAME_MATCH:
                applicationDiagnosticDataMatchCriteria
                        .setNameMatchCriteria
                                (getStringMatchForTag(parent, "application-diagnostic-data-name-match"));
                break;
            case SPECIFIC_TIERS:
                applicationDiagnosticDataMatchCriteria.
                        setComponentIds(getComponentListForCriteria(parent, appId, result));
                break;
            case SPECIFIC_ADDS:
                // Specific diagnostic data ids are resolved with getErrorIdsForCriteria, which
                // matches by error name and tier within the application.
                applicationDiagnosticDataMatchCriteria.setAddIds(getErrorIdsForCriteria(parent, appId, result));
                break;
        }
        // Null when the file has no types list, and an empty array when the list is present but
        // empty.
        applicationDiagnosticDataMatchCriteria.setApplicationDiagnosticDataTypes
                (extractStringList(parent, "application-diagnostic-data-types-list", "application-diagnostic-data-type"));
    }

    /**
     * Reads the backend criteria type and then, depending on it, a name match or specific
     * backends. Identifying properties, exit point types and custom backend types are read for
     * every type, each as null when its list element is absent.
     */
    private void extractBackendAffectedEntityMatchCriteria(Element parent, BackendAffectedEntityMatchCriteria backendAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {
        BackendAffectedEntityMatchCriteriaType type =
                BackendAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(parent, "backend-affected-criteria-type"));
        backendAffectedEntityMatchCriteria.setType(type);

        // No default branch: other types keep only the type and the three lists read below.
        switch ( type) {
            case NAME_MATCH:
                backendAffectedEntityMatchCriteria.
                        setNameMatchCriteria(getStringMatchForTag(parent, "backend-name-match"));
                break;
            case SPECIFIC_BACKENDS:
                backendAffectedEntityMatchCriteria.setBackendIds(
                                            getSpecificBackends(parent, appId, result));
                break;
        }

        backendAffectedEntityMatchCriteria.setIdentifyingPropertiesMatchCriteria
                                            (extractNameValueMatchCriteriaList(parent,
                                                         "identifying-properties-list",
                                                         "identifying-property"));
        backendAffectedEntityMatchCriteria.setTransactionExitPointTypes
                                           (extractStringList(parent,
                                                                 "transit-exit-points-list",
                                                                    "transit-exit-point"));
        backendAffectedEntityMatchCriteria.setCustomBackendTypes
                                           (extractStringList(parent,
                                                               "custom-backend-types-list",
                                                                 "custom-backend-type"));
    }

    /**
     * Returns null when the list element is absent, and otherwise an array of the item texts in
     * document order, which may be empty.
     */
    private String[] extractStringList(Element parent, String listTag, String elementTag) {

        Element stringListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, listTag);
        if(stringListElement == null) {
            return null;
        }

        List<String> retVal = new LinkedList<String>();
        List<Element> stringElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(stringListElement, elementTag);
        for(Element stringElement : stringElementList) {
            retVal.add(XMLParseUtility.getElementValue(stringElement));
        }
        return retVal.toArray(new String[retVal.size()]);
    }

    /**
     * Returns null when the list element is absent. Otherwise it builds one NameValueMatchCriteria
     * per item from its name text and its value-match-criteria string match; a missing value match
     * is stored as null.
     */
    private NameValueMatchCriteria[] extractNameValueMatchCriteriaList(Element parent,
                                                String listTag,
                                                String elementTag) {
        Element nameValueMatchCriteriaListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName
                (parent, listTag);

        if(nameValueMatchCriteriaListRootElement == null) {
            return null;
        }

        List<NameValueMatchCriteria> retVal = new LinkedList<NameValueMatchCriteria>();

        List<Element> nameValueMatchCriteriaRootElementList = XMLParseUtility.
                                   getListOfDirectSiblingsUnderWithName
                                (nameValueMatchCriteriaListRootElement, elementTag);
        for(Element nameValueMatchCriteriaRootElement: nameValueMatchCriteriaRootElementList) {
            NameValueMatchCriteria nameValueMatchCriteria = new NameValueMatchCriteria();
            nameValueMatchCriteria.setName(XMLParseUtility.getTextForTagForElement(nameValueMatchCriteriaRootElement, "name"));
            nameValueMatchCriteria.setValueMatchCriteria(getStringMatchForTag(nameValueMatchCriteriaRootElement,
                                     "value-match-criteria"));
            retVal.add(nameValueMatchCriteria);
        }
        return retVal.toArray(new NameValueMatchCriteria[retVal.size()]);


    }

    /**
     * Collects the backend display names from the file, then keeps every unresolved backend of the
     * application whose display name is among them. Returns null when the list is absent or the
     * lookup fails; the failure is also reported as a warning.
     */
    private long[] getSpecificBackends(Element parent, long appId, CustomDashboardImportExportResult result) {
        Element backendListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "backends-list");
        if(backendListRootElement == null) {
            return null;
        }

        List<Element> backEndElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(backendListRootElement, "backend");
        // A set, so a name repeated in the file is looked up only once.
        Set<String> backendNames = new HashSet<>();
        for(Element backendElement : backEndElementList) {
            backendNames.add(XMLParseUtility.getElementValue(backendElement));
        }

        try {
            // backends are matched by display name against the application's unresolved backends
            List<Long> backendIds = new LinkedList<>();
            // All of the application's unresolved backends are fetched in one call and filtered
            // locally. Several backends sharing a display name are all selected.
            UnresolvedBackendCallInfo[] unresolvedBackendCallInfos =  appCompManager.getAllUnresolvedBackendCallInfos(appId);
            for(UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
                if(backendNames.contains(unresolvedBackendCallInfo.getDisplayName())) {
                    backendIds.add(unresolvedBackendCallInfo.getId());
                }
            }
            // The order of the result follows the controller's list, not the order of names in the
            // file.
            return getLongArrFRomList(backendIds);
        } catch(ServerException ex) {
            String  errorMessage = "Exception: " + ex.getMessage() + " while obtaining unresolved backends";
            result.appendWarning(errorMessage);
            logger.log(errorMessage, ex);
            return null;
        }
    }

    /**
     * Both fields are read without a local catch. A missing max-results fails Integer.parseInt and
     * drops the series; a missing sort-ascending imports as false.
     */
    private void extractMetricDataFilter(Element metricDataFilterRootElement,
                                                 MetricDataFilter metricDataFilter) {
        metricDataFilter.setMaxResults(Integer.parseInt(
                           XMLParseUtility.getTextForTagForElement(metricDataFilterRootElement,"max-results")));

        metricDataFilter.setSortResultsAscending(
                Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(metricDataFilterRootElement,
                                                                               "sort-ascending")));

    }

    /**
     * Returns 0, meaning no fixed baseline, when the tag is absent, the name is unknown in the
     * application, or the lookup throws; the last case is also reported as a warning.
     */
    private long extractHardCodedBaseline(Element parent, long appId,
                                                      CustomDashboardImportExportResult result) {
        Element baseLineNameElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "metric-baseline");
        if(baseLineNameElement == null) {
            return 0L;
        }
        String baselineName = "";
        try {
            baselineName = XMLParseUtility.getElementValue(baseLineNameElement);
            MetricBaseline metricBaseline = metricBaselineService.getBaselineByNameAndAppId(appId, baselineName);
            if(metricBaseline == null) {
                return 0L;
            }
            return metricBaseline.getId();
        } catch(Exception ex) {
            String msg = "Exception: " + ex.getMessage() + " while extracting baseine" + baselineName;
            result.appendWarning(msg);
            logger.log(msg, ex);
            return 0L;
        }
    }

    /**
     * Reads the type and then, depending on it, tiers, business transactions or a name match. An
     * unknown type name throws and drops the series.
     */
    private void extractBTAffectedEntityMatchCriteria(Element parent,
                              BTAffectedEntityMatchCriteria btAffectedEntityMatchCriteria,
                              long appId, CustomDashboardImportExportResult result) {
        BTAffectedEntityMatchCriteriaType type =
           BTAffectedEntityMatchCriteriaType.valueOf(XMLParseUtility.getTextForTagForElement(parent, "bt-affected-criteria-type"));
        btAffectedEntityMatchCriteria.setType(type);

        // No default branch: other types carry only the type.
        switch(type) {
            case BTS_OF_SPFICIC_TIERS:
                btAffectedEntityMatchCriteria.setComponentIds(
                        getComponentListForCriteria(parent,appId, result));
                break;
            case SPECIFIC:
                btAffectedEntityMatchCriteria.setBusinessTransactionIds(
                        getBTIdsForCriteria(parent, appId,result));
                break;
            case CUSTOM:
                btAffectedEntityMatchCriteria.setNameMatch(
                        getStringMatchForTag(parent, "business-transaction-name-match"));
                break;
        }
    }

     /**
      * Resolves each tier name within the application. Unknown names and lookup failures are
      * warned about and skipped, so the result may be shorter than the list or empty. Returns null
      * when the list element is absent. Package-private rather than private, unlike most helpers
      * here.
      */
     long[] getComponentListForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
        Element componenetListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "application-component-list");
        if(componenetListRootElement == null) {
            return null;
        }

        List<Element> componentElements = XMLParseUtility.
                                      getListOfDirectSiblingsUnderWithName(componenetListRootElement, "application-component");
        List<Long> componentIds = new LinkedList<Long>();
        for(Element componentElement : componentElements) {
            String componentName = XMLParseUtility.getElementValue(componentElement);
            try {
                ApplicationComponent component = appCompManager.getApplicationComponentByName(appId, componentName);
                if(component  != null) {
                    componentIds.add(component.getId());
                } else {
                    result.appendWarning("Component with name: " + componentName + " not found");
                }
            } catch(Exception ex) {
                String msg = "Exception: " + ex.getMessage() + " while extracting component name: " + componentName + "\n";
                result.appendWarning(msg);
                logger.log(msg, ex);
            }
        }
        return getLongArrFRomList(componentIds);
    }

    /**
     * Returns null when the list is absent. Otherwise each name may add several ids, or none with
     * a warning. Example: names [Checkout, Login], where two transactions are named Checkout and
     * none Login, yield two ids plus one warning.
     */
    long[] getBTIdsForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
        Element btListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "business-transaction-list");
        if(btListRootElement == null) {
            return null;
        }

        List<Element> btElements =
                            XMLParseUtility.getListOfDirectSiblingsUnderWithName(btListRootElement, "business-transaction");
        List<Long> btIds = new LinkedList<Long>();
        for(Element btElement: btElements) {
            try {
                String btName=  XMLParseUtility.getElementValue(btElement);
                // All transactions with the given name in the application are returned, which is
                // why one exported name can expand to several ids.
                ABusinessTransactionObject[] btObjects = btService.
                                                    getBusinessTransactionsByName(appId, btName);
                if(btObjects == null || btObjects.length == 0) {
                    result.appendWarning("No BTs with name" + btName);
                } else {
                    for(ABusinessTransactionObject btObject : btObjects) {
                        btIds.add(btObject.getId());
                    }
                }
            } catch(Exception ex) {
                String msg = "Exception: " + ex.getMessage() + " while importing BT objects";
                result.appendWarning(msg);
                logger.log(msg, ex);
            }
        }
        return getLongArrFRomList(btIds);
    }

    /**
     * Unboxes a list of ids into a primitive array in list order; an empty list gives a
     * zero-length array, not null.
     */
    private long[] getLongArrFRomList(List<Long> values) {
        long[] retVal = new long[values.size()];
        int i=0;
        for(Long val : values) {
            retVal[i] = val;
            i++;
        }
        return retVal;
    }

    /**
     * Returns null when the tag is absent; otherwise getStringMatch builds the match from that
     * element.
     */
    private StringMatch getStringMatchForTag(Element parent, String tag) {
        Element stringMathcRootELement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, tag);
        if(stringMathcRootELement == null) {
            return null;
        }
        return getStringMatch(stringMathcRootELement);
    }

    /**
     * Reads the type and then a name match, tiers or specific errors. The ServerException
     * declaration comes from getErrorIdsForCriteria, whose own failures are already turned into
     * warnings.
     */
    private void extractErrorsAffectedEntityMatchCriteria(Element parent,
                               ErrorsAffectedEntityMatchCriteria errorsAffectedEntityMatchCriteria,
                                long appId,CustomDashboardImportExportResult  result) throws ServerException {
        ErrorsAffectedEntityMatchCriteriaType type = ErrorsAffectedEntityMatchCriteriaType.
                                    valueOf(XMLParseUtility.getTextForTagForElement(parent, "errors-affected-entity-type"));
        errorsAffectedEntityMatchCriteria.setType(type);

        switch(type) {
            case CUSTOM:
                errorsAffectedEntityMatchCriteria.setNameMatchCriteria(
                   getStringMatchForTag(parent, "errors-name-match"));
                break;
            case ERRORS_OF_SPECIFIC_TIERS:
                errorsAffectedEntityMatchCriteria.setComponentIds(
                        getComponentListForCriteria(parent, appId, result));
                break;
            case SPECIFIC:
                errorsAffectedEntityMatchCriteria.setErrorIds(this.getErrorIdsForCriteria(parent, appId, result));
                break;
        }
    }

	 /**
	  * Returns null when the list is absent. Otherwise it maps each error name to its tier id,
	  * asks for all ERROR data of the application on those tiers, and keeps the ones whose name
	  * and tier both match. Example: the file lists E1 on tier 12 and E2 on tier 15; the query
	  * returns E1 on 12, E1 on 15 and E2 on 15, and the ids of E1 on 12 and E2 on 15 are kept.
	  */
	 private long[] getErrorIdsForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) throws ServerException {
		 
		Element errListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "application-diagnostic-data-list");
		if (errListRootElement == null) {
			return null;
		}
		
		List<Element> errorElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(errListRootElement, "application-diagnostic-data");
		
		// Keyed by error name, so if the file lists one name on two tiers, only the later tier is
		// kept and only that error can be imported.
		Map<String, Long> errorNameVsCompId = new HashMap<String, Long>();
		for (Element errorElement : errorElements) {
			String errorName = XMLParseUtility.getTextForTagForElement(errorElement, "name");
			Long compId = getComponentId(errorElement, appId);
			errorNameVsCompId.put(errorName, compId);
		}
		
		List <Long> errorIds = new LinkedList<Long>();
		try {
			
			ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
			filter.setApplicationId(appId);
			filter.setType(ApplicationDiagnosticDataType.ERROR);
			// One component id per distinct name, in the map's iteration order; a tier with
			// several errors can appear more than once.
			long [] compIds = new long[errorNameVsCompId.size()];
			int i=0;
			for (Long compId : errorNameVsCompId.values()) {
				compIds [i] = compId;
				i++;
			}
			
			filter.setApplicationComponentIds(compIds);
			// The filter narrows the search to errors of this application on the listed tiers; the
			// name check below does the rest.
			ApplicationDiagnosticData[] errors = applicationDiagnosticDataManager.getApplicationDiagnosticDatas(filter);
			for (ApplicationDiagnosticData error : errors) {
				String errorName = error.getName();
				if (errorNameVsCompId.containsKey(errorName)) {
					// The tier id must match too, so a same-named error on another tier is not
					// picked up.
					if (errorNameVsCompId.get(errorName).longValue() == error.getApplicationComponentId()) {
						errorIds.add(error.getId());
					}
				}
			}
			
		} catch (Exception ex) {
			String msg = "Exception: " + ex.getMessage() + " while importing error ids";
			result.appendWarning(msg);
			logger.log(msg, ex);
		}
		return getLongArrFRomList(errorIds);
	}

	/**
	 * Reads the infrastructure type and then, for SPECIFIC_TIERS, tier names or, for NODES, a
	 * node-match-criteria block. A missing or unknown type throws and drops the series.
	 */
	private void extractInfrastrutureAffectedEntityMatchCriteria(Element parent, InfrastructureAffectedEntityMatchCriteria infrastructureAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		
		InfrastructureAffectedEntityMatchCriteriaType type = InfrastructureAffectedEntityMatchCriteriaType.valueOf(
				XMLParseUtility.getTextForTagForElement(parent, "infrastructure-affected-criteria-type"));
		
		infrastructureAffectedEntityMatchCriteria.setType(type);
		switch (type) {
			case SPECIFIC_TIERS:
				infrastructureAffectedEntityMatchCriteria.setComponentIds(getComponentListForCriteria(parent, appId, result));
				break;
			// A fresh node criteria object is always attached for NODES, even when the
			// node-match-criteria element is missing and nothing is read into it.
			case NODES:
				NodeMatchCriteria nodeMatchCriteria = new NodeMatchCriteria();
				extractNodeMatchCriteria(parent, nodeMatchCriteria, appId, result);
				infrastructureAffectedEntityMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
				break;
			default: break;
		}
	}

	/**
	 * Leaves the criteria untouched, type included, when the node-match-criteria element is
	 * absent. Otherwise it reads the type attribute and then nodes, tiers or custom matching, and
	 * finally the node type list, which applies to every type.
	 */
	private void extractNodeMatchCriteria(Element parent, NodeMatchCriteria nodeMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		Element nodeMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "node-match-criteria");
		if (nodeMatchCriteriaRootElement == null) {
			return;
		}
		
		// An unknown type throws. Coming from infrastructure criteria it drops the series; coming
		// from JMX criteria it is caught in extractJMXAffectedEntityMatchCriteria and becomes a
		// warning.
		NodeMatchCriteriaType type = NodeMatchCriteriaType.valueOf(nodeMatchCriteriaRootElement.getAttribute("node-match-criteria-type"));
		
		nodeMatchCriteria.setType(type);
		switch (type) {
			case SPECIFC: nodeMatchCriteria.setNodeIds(extractNodeListForCriteria(nodeMatchCriteriaRootElement, appId, result));
						  break;
			case NODES_OF_SPECIFC_TIERS: nodeMatchCriteria.setComponentIds(getComponentListForCriteria(nodeMatchCriteriaRootElement, appId, result));
										 break;
			case CUSTOM: extractCustomNodeMatchCriteria(nodeMatchCriteriaRootElement, nodeMatchCriteria);
						 break;
			default: break;
		}

		// The node type list is optional and is read for every type, mirroring
		// addNodeMatchCriteria.
		Element nodeTypesListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(nodeMatchCriteriaRootElement, "custom-node-type-list");
		if (nodeTypesListRootElement != null) {
			
			List<Element> nodeTypeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodeTypesListRootElement, "custom-node-type");

			String [] nodeTypes = new String[nodeTypeElements.size()];
			int i=0;
			for(Element nodeTypeElement : nodeTypeElements) {
				nodeTypes[i] = XMLParseUtility.getElementValue(nodeTypeElement);
				i++;
			}
			nodeMatchCriteria.setNodeTypes(nodeTypes);
		}		
	}

	/**
	 * Reads the jmx-match-criteria type and then the instance ids or a custom name match. Leaves
	 * the criteria untouched when the element is absent.
	 */
	private void extractJmxMatchCriteria(Element parent, JMXMatchCriteria jmxMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		Element jmxMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "jmx-match-criteria");
		if (jmxMatchCriteriaRootElement == null) {
			return;
		}
		
		JMXMatchCriteriaType type = JMXMatchCriteriaType.valueOf(jmxMatchCriteriaRootElement.getAttribute("jmx-match-criteria-type"));
		
		jmxMatchCriteria.setType(type);
		switch (type) {
			case SPECIFIC: jmxMatchCriteria.setJmxInstanceNameIds(extractJmxInstanceNameListForCriteria(jmxMatchCriteriaRootElement, appId, result));
						  break;
			case CUSTOM: extractCustomJmxMatchCriteria(jmxMatchCriteriaRootElement, jmxMatchCriteria);
						 break;
			default: break;
		}

		Element nodeTypesListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(jmxMatchCriteriaRootElement, "custom-node-type-list");
		if (nodeTypesListRootElement != null) {
			
			List<Element> nodeTypeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodeTypesListRootElement, "custom-node-type");

			String [] nodeTypes = new String[nodeTypeElements.size()];
			int i=0;
			for(Element nodeTypeElement : nodeTypeElements) {
				nodeTypes[i] = XMLParseUtility.getElementValue(nodeTypeElement);
				i++;
			}
		}		
	}

	/**
	 * Returns null when the list is absent. Each node name may resolve to several node ids in the
	 * application, and all of them are added; unknown names and lookup failures become warnings.
	 */
	private long[] extractNodeListForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
		
		Element nodeListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "node-list");
		if (nodeListRootElement == null) {
			return null;
		}
		
		List<Element> nodeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodeListRootElement, "node");
		
		List<Long> nodeIDs = new LinkedList<Long>();
		for (Element nodeElement : nodeElements) {
			try {
				String nodeName = XMLParseUtility.getElementValue(nodeElement);
				// Several nodes may share a name, so this returns a list and all of its ids are
				// kept.
				List<Long> nodeIds = appCompManager.getApplicationComponentNodeIdsByName(appId, nodeName);
				if ((nodeIds == null) || (nodeIds.size() == 0)) {
					result.appendWarning("No node with name: " + nodeName);
					continue;
				}
				nodeIDs.addAll(nodeIds);
						
			} catch (Exception ex) {
				String msg = "Exception: " + ex.getMessage() + " while importing node list";
				result.appendWarning(msg);
				logger.log(msg, ex);
			}
		}
		return getLongArrFRomList(nodeIDs);
	}

	/**
	 * Returns null when the list is absent. Otherwise it parses each element as a numeric id, with
	 * no name lookup, matching how addJmxInstanceNameList writes them.
	 */
	private long[] extractJmxInstanceNameListForCriteria(Element parent, long appId, CustomDashboardImportExportResult result) {
		
		Element jmxListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "jmx-instance-name-list");
		if (jmxListRootElement == null) {
			return null;
		}
		
		List<Element> jmxInstanceNameElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(jmxListRootElement, "jmx-instance-name");
		
		List<Long> nodeIDs = new LinkedList<Long>();
		for (Element jmxInstanceNameElement : jmxInstanceNameElements) {
			String jmxObject = XMLParseUtility.getElementValue(jmxInstanceNameElement);
			// A non-numeric value throws NumberFormatException, which the catch in
			// extractJMXAffectedEntityMatchCriteria turns into a warning.
			nodeIDs.add(Long.valueOf(jmxObject));
		}
		return getLongArrFRomList(nodeIDs);
	}

	/**
	 * Reads the optional name match and the three name-value pair groups from custom-node-match.
	 * Leaves the criteria untouched when that element is absent.
	 */
	private void extractCustomNodeMatchCriteria(Element parent, NodeMatchCriteria criteria) {
		Element customNodeMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "custom-node-match");
		if (customNodeMatchCriteriaRootElement == null) {
			return;
		}
		criteria.setNodeNameMatchCriteria(getStringMatchForTag(customNodeMatchCriteriaRootElement, "custom-node-name-match"));
		
		criteria.setNodeMetaInfoMatchCritera(getNameValuePairs(customNodeMatchCriteriaRootElement, "custom-node-meta-info-match"));
		criteria.setLatestVmSystemProperties(getNameValuePairs(customNodeMatchCriteriaRootElement, "custom-node-vm-system-prop"));
		criteria.setLatestEnvironmentVariables(getNameValuePairs(customNodeMatchCriteriaRootElement, "custom-node-env-var"));
	}

	/**
	 * Reads only the optional instance name match from custom-jmx-instance-match.
	 */
	private void extractCustomJmxMatchCriteria(Element parent, JMXMatchCriteria criteria) {
		Element customNodeMatchCriteriaRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,  "custom-jmx-instance-match");
		if (customNodeMatchCriteriaRootElement == null) {
			return;
		}
		criteria.setJmxNameMatchCriteria(getStringMatchForTag(customNodeMatchCriteriaRootElement, "custom-jmx-instance-name-match"));
	}

	/**
	 * Reads type, tiers, node criteria and JMX match criteria inside one try, so the first failure
	 * skips everything after it and becomes a warning. The metric path prefix is read after the
	 * try and is set even when the rest failed.
	 */
	private void extractJMXAffectedEntityMatchCriteria(Element parent, JMXAffectedEntityMatchCriteria jmxAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {
		
		try {
			
			// The type comes from jmx-affected-criteria-type, or from
			// infrastructure-affected-criteria-type when that is not found.
			String jaemcType = getJmxAffectedEntityMatchCriteriaType(parent);

			JMXAffectedEntityMatchCriteriaType type = JMXAffectedEntityMatchCriteriaType.valueOf(jaemcType);
			jmxAffectedEntityMatchCriteria.setType(type);
			jmxAffectedEntityMatchCriteria.setComponentIds(getComponentListForCriteria(parent, appId, result));
			
			NodeMatchCriteria nodeMatchCriteria = new NodeMatchCriteria();
			extractNodeMatchCriteria(parent, nodeMatchCriteria, appId, result);
			jmxAffectedEntityMatchCriteria.setNodeMatchCriteria(nodeMatchCriteria);
			
			JMXMatchCriteria jmxMatchCriteria = new JMXMatchCriteria();
			extractJmxMatchCriteria(parent, jmxMatchCriteria, appId, result);
			jmxAffectedEntityMatchCriteria.setJmxMatchCriteria(jmxMatchCriteria);
			
		} catch (Exception ex) {
			String msg = "Exception: " + ex.getMessage() + " while importing JMX criteria";
			result.appendWarning(msg);
			logger.log(msg, ex);
		}
		
		// Read outside the try, so the prefix survives a failure in the criteria above.
		jmxAffectedEntityMatchCriteria.setMetricPathPrefix(XMLParseUtility.getTextForTagForElement(parent, "jmx-metric-path-prefix"));
	}

	/**
	 * Falls back to the infrastructure type tag when the JMX type text is null. If neither yields
	 * a constant name, valueOf in the caller throws and the failure becomes a warning.
	 */
	private String getJmxAffectedEntityMatchCriteriaType(Element parent) {
		String type = XMLParseUtility.getTextForTagForElement(parent, "jmx-affected-criteria-type");
		if (type == null) {
			type = XMLParseUtility.getTextForTagForElement(parent, "infrastructure-affected-criteria-type");
		}
		return type;
	}

	/**
	 * Overall criteria are parsed exactly like infrastructure criteria, the mirror of
	 * addOverallAffectedEntityMatchCriteria.
	 */
	private void extractOverAllAffectedEntityMatchCriteria(Element parent, OverallAffectedEntityMatchCriteria overallAffectedEntityMatchCriteria, long appId, CustomDashboardImportExportResult result) {

		extractInfrastrutureAffectedEntityMatchCriteria(parent, overallAffectedEntityMatchCriteria, appId, result);
	}

	/**
	 * Recursively rebuilds an expression from parent. A leaf-metric-expression child is tried
	 * first, then a boolean-metric-expression, and null is returned when neither is present.
	 */
	private AMetricExpression extractMetricExpression(Element parent, long appId) throws Exception {
		
		// Sub-expression lookups below pass null when a sub-metric-expression element is missing,
		// and this check turns that into a null operand instead of an exception.
		if (parent == null) {
			return null;
		}
		//first try to see if this parent represents a Leaf Metric Expression
		Element leafMetricExpressionRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "leaf-metric-expression");
		// The leaf parser looks the same element up again from parent.
		if (leafMetricExpressionRootElement != null) {
			return extractLeafMetricExpresison(parent, appId);
		}
		
		//try to see if this parent represents a Boolean Metric Expression
		Element boolMetricExpressionRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "boolean-metric-expression");
		// The operator type string is copied into a new MathematicalOperator, and each side is
		// parsed by a recursive call on its sub-metric-expression element.
		if (boolMetricExpressionRootElement != null) {
			BooleanMetricExpression boolExpression = new BooleanMetricExpression();
			MathematicalOperator op = new MathematicalOperator();
			op.setType(boolMetricExpressionRootElement.getAttribute("metric-expression-type"));
			boolExpression.setOperator(op);
			boolExpression.setExpression1(extractMetricExpression(XMLParseUtility.getFirstDirectChildUnderWithName (boolMetricExpressionRootElement, "sub-metric-expression-1"), appId));
			boolExpression.setExpression2(extractMetricExpression(XMLParseUtility.getFirstDirectChildUnderWithName (boolMetricExpressionRootElement, "sub-metric-expression-2"), appId));
			
			return boolExpression;
		}
		
		// An element with neither kind of expression leaves the criteria without an expression.
		return null;
	}

	/**
	 * Reads display name and literal flag from attributes. Literal leaves parse their value as a
	 * long. Metric leaves parse the function type and an optional metric definition, and look up
	 * the metric id and scope only for ABSOLUTE_METRIC_SCOPE definitions.
	 */
	private LeafMetricExpression extractLeafMetricExpresison(Element parent, long appId) throws Exception {
		Element leafMetricExpressionRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "leaf-metric-expression");
		if (leafMetricExpressionRootElement == null) {
			return null;
		}
		
		LeafMetricExpression leafMetricExpression = new LeafMetricExpression();
		leafMetricExpression.setDisplayName(leafMetricExpressionRootElement.getAttribute("display-name"));
		
		// A missing is-literal-value attribute gives an empty string, which parseBoolean reads as
		// false, so such a leaf is treated as a metric leaf.
		boolean isLitervalVal = Boolean.parseBoolean(leafMetricExpressionRootElement.getAttribute("is-literal-value"));
		leafMetricExpression.setLiteralValueExpression(isLitervalVal);
		
		if (isLitervalVal) {
			// The literal must be an integer that Long.parseLong accepts; anything else drops the
			// series.
			leafMetricExpression.setLiteralValue(Long.parseLong(XMLParseUtility.getTextForTagForElement(leafMetricExpressionRootElement, "literal-value")));
		} else {
			// The function type text must be an exact FunctionType constant name, otherwise the
			// series is dropped.
			leafMetricExpression.setFunctionType(FunctionType.valueOf(XMLParseUtility.getTextForTagForElement(leafMetricExpressionRootElement, "function-type")));
		
			Element metricDefnRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(leafMetricExpressionRootElement, "metric-definition");
			if (metricDefnRootElement != null) {
				AbstractMetricDefinition abstractMetricDefinition = new AbstractMetricDefinition();
				
				AbstractMetricDefinitionType type = AbstractMetricDefinitionType.valueOf(metricDefnRootElement.getAttribute("type"));
				abstractMetricDefinition.setType(type);
				
				String logicalMetricName = XMLParseUtility.getTextForTagForElement(metricDefnRootElement, "metric-name");
				abstractMetricDefinition.setLogicalMetricName(logicalMetricName);
				
				// Only absolute-scope definitions are resolved to a concrete metric in this
				// controller; other types keep just the type and the logical name.
				if (type == AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE) {
					boolean foundMetric = false;
					Map<MetricDefinition, List<String>>  map = metricBrowserInternal.getMetricDefinitionsOfPath(appId, logicalMetricName, null);
					Iterator iterator = map.keySet().iterator();
					// Only the first definition returned by the map's key iterator is used,
					// together with that definition's entity id and type as the scope.
					if (iterator.hasNext()) {
						MetricDefinition metricDefinition = (MetricDefinition) iterator.next();
						abstractMetricDefinition.setMetricId(metricDefinition.getMetricId());

						EntityDefinition entityDefinition = new EntityDefinition();
						entityDefinition.setEntityId(metricDefinition.getEntityDefinition().getEntityId());
						entityDefinition.setEntityType(metricDefinition.getEntityDefinition().getEntityType());
						abstractMetricDefinition.setScope(entityDefinition);
						foundMetric = true;
					}
					// An absolute metric path with no match throws, and extractWidget drops this
					// series with a warning.
					if (!foundMetric) {
						throw new Exception("Did not find metric for path: " + logicalMetricName);
					}
				}
				
				leafMetricExpression.setMetricDefinition(abstractMetricDefinition);
			}
		}
		
		return leafMetricExpression;
	}

	/**
	 * Returns the tag's text, or defaultValue when the lookup yields null.
	 */
	private String getNullableString(Element parent, String tag, String defaultValue) {
		String tagAvailable = XMLParseUtility.getTextForTagForElement(parent, tag);
		if (tagAvailable != null) {
			return tagAvailable;
		}
		return defaultValue;
	}

	/**
	 * Writes list-query with its event-stream filter; a null query writes nothing, which
	 * extractListQueryElement reads back as null.
	 */
	private void addListQueryTag(Element parent, ListQuery listQuery) {
		if (listQuery == null) {
			return;
		}
		Element listQueryRootElement = xmlWriter.createElement("list-query", parent);	
		addEventStreamFilter(listQueryRootElement, listQuery.getEventStreamItemFilter());
	}

	/**
	 * Returns null when there is no list-query element; otherwise the query holds whatever
	 * extractEventStreamItemFilter returns, which may itself be null.
	 */
	private ListQuery extractListQueryElement(Element parent, CustomDashboardImportExportResult customDashboardImportResult) {
		Element listQueryRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "list-query");	
		if (listQueryRootElement == null) {
			return null;
		}
		ListQuery listQuery = new ListQuery();
		listQuery.setEventStreamItemFilter(extractEventStreamItemFilter(listQueryRootElement, customDashboardImportResult));
		
		return listQuery;
	}

    /**
     * Writes the event-stream filter: policies, event type wrappers, user experiences, custom
     * event filters, applications, business transactions, tiers, nodes, time range, the event
     * flags, max rows, errors and three more flags. Ids are written as names, so the import
     * resolves them against the first application listed.
     */
    private void addEventStreamFilter(Element parent, EventStreamItemFilter eventStreamItemFilter) {
        if (eventStreamItemFilter == null) {
            return;
        }
        Element eventStreamItemFilterRootElement = xmlWriter.createElement("event-stream-item-filter", parent);
        long[] appIds = eventStreamItemFilter.getApplicationIds();
        // Policies are exported under the name of the first application id only. Any failure,
        // including an id with no application, is swallowed and leaves the policies element out.
        if (appIds != null && appIds.length >= 1) {
            try {
                Application application = applicationManager.getApplicationById(appIds[0]);
                addPolicies(eventStreamItemFilterRootElement, eventStreamItemFilter.getPolicyIds(), application.getName());
            } catch (Exception ex) {
                //ignore
            }
        }
        // Children are written in a fixed sequence, but extractEventStreamItemFilter looks each
        // one up by its tag name.
        addEventNotificationTypeWrapperList(eventStreamItemFilterRootElement, eventStreamItemFilter.getEventTypeWrappers());
        addRequestUserExperienceList(eventStreamItemFilterRootElement, eventStreamItemFilter.getRequestExperiences());
        addCustomEventFilterList(eventStreamItemFilterRootElement, eventStreamItemFilter.getCustomEventFilters());
        addApplicationList(eventStreamItemFilterRootElement, eventStreamItemFilter.getApplicationIds());
        addBTsForBTAffectedMatchCriteria(eventStreamItemFilterRootElement,
                eventStreamItemFilter.getBusinessTransactionIds());
        addApplicationComponentsForCriteria(eventStreamItemFilterRootElement,
                eventStreamItemFilter.getApplicationComponentIds());
        addNodeList(eventStreamItemFilterRootElement, eventStreamItemFilter.getApplicationComponentNodeIds());
        addTimeRangeSpecifier(eventStreamItemFilterRootElement, eventStreamItemFilter.getTimeRange());
        addEventStreamBooleans(eventStreamItemFilterRootElement, eventStreamItemFilter);
        // max-rows is always written, so files produced here always supply it to the import.
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "max-rows", eventStreamItemFilter.getMaxRows());
        addErrorIdsForCriteria(eventStreamItemFilterRootElement, eventStreamItemFilter.getErrorIDs());
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "need-props", eventStreamItemFilter.isNeedProps());
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "first-in-chain", eventStreamItemFilter.isFirstInChain());
        xmlWriter.addTextNode(eventStreamItemFilterRootElement, "fetch-all-event-types", eventStreamItemFilter.isFetchAllEventTypes());
    }

    /**
     * Returns null when the list query has no event-stream-item-filter element. Enum names, the
     * time range type and duration, and custom filter operators are parsed without a local catch,
     * so a bad value there propagates to extractWidget and drops the widget. Missing flags fall
     * back to false.
     */
    private EventStreamItemFilter extractEventStreamItemFilter(Element parent,
                                                               CustomDashboardImportExportResult result) {
        Element eventStreamItemFilterRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent,
                "event-stream-item-filter");
        if (eventStreamItemFilterRootElement == null) {
            return null;
        }
        EventStreamItemFilter eventStreamItemFilter = new EventStreamItemFilter();
        // Policies are resolved through the application named on the policies element itself,
        // independently of application-list.
        eventStreamItemFilter.setPolicyIds(extractPolicyIds(eventStreamItemFilterRootElement, result));
        eventStreamItemFilter.setEventTypeWrappers(extractEventNotificationTypeWrapperList(eventStreamItemFilterRootElement, result));
        eventStreamItemFilter.setRequestExperiences(extractRequestUserExperienceList(eventStreamItemFilterRootElement, result));
        eventStreamItemFilter.setCustomEventFilters(extractCustomEventFilters(eventStreamItemFilterRootElement, result));
        // Must come before the lookups below, because the first resolved application id is the one
        // they use.
        eventStreamItemFilter.setApplicationIds(extractAppIds(eventStreamItemFilterRootElement, result));
        long appId = 0L;
        long[] appIds = eventStreamItemFilter.getApplicationIds();
        if (appIds != null && appIds.length >= 1) {
            appId = appIds[0];
        }
        // Business transactions, tiers, nodes and errors are resolved only when an application was
        // found, and always in the first one. For application names [Unknown, Shop], only Shop
        // resolves, and every later name is looked up in Shop.
        if (appId != 0L) {
            eventStreamItemFilter.setBusinessTransactionIds(getBTIdsForCriteria(
                    eventStreamItemFilterRootElement, appId, result));
            eventStreamItemFilter.setApplicationComponentIds(getComponentListForCriteria(
                    eventStreamItemFilterRootElement, appId, result));
            eventStreamItemFilter.setApplicationComponentNodeIds(
                    extractNodeListForCriteria(eventStreamItemFilterRootElement, appId, result));
            // getErrorIdsForCriteria already turns its own failures into warnings; this catch
            // covers anything that escapes it.
            try {
                eventStreamItemFilter.setErrorIDs(getErrorIdsForCriteria(eventStreamItemFilterRootElement,
                        appId, result));
            } catch (Exception ex) {
                result.appendWarning("Exception: " + ex.getMessage() + " while extracting error ids for list query");
            }
        }
        // A malformed time range specifier throws here without a local catch, so the widget that
        // owns this list query is dropped.
        eventStreamItemFilter.setTimeRange(extractTimeRangeSpecifier(eventStreamItemFilterRootElement));
        extractAndSetEventStreamBooleans(eventStreamItemFilterRootElement, eventStreamItemFilter);

        // max-rows is optional. An absent or empty value keeps the filter's existing maxRows, and
        // an unparsable one does the same with a warning.
        String maxRowsString = XMLParseUtility.getTextForTagForElement(eventStreamItemFilterRootElement, "max-rows");
        if (maxRowsString != null && !maxRowsString.isEmpty()) {
            try {
                eventStreamItemFilter.setMaxRows(Integer.parseInt(maxRowsString));
            } catch (Exception ex) {
                result.appendWarning("Exception:  " + ex.getMessage() +
                        " while extracting max rows for event streamfilter");
            }
        }
        // need-props, first-in-chain and fetch-all-event-types default to false when their tags
        // are missing.
        eventStreamItemFilter.setNeedProps(getBooleanVariable(eventStreamItemFilterRootElement,
                "need-props", false));
        eventStreamItemFilter.setFirstInChain(getBooleanVariable(eventStreamItemFilterRootElement,
                "first-in-chain", false));
        eventStreamItemFilter.setFetchAllEventTypes(getBooleanVariable(eventStreamItemFilterRootElement,
                "fetch-all-event-types", false));
        return eventStreamItemFilter;
    }

    /**
     * Writes one text node per event flag. Each tag here must match the one read for the same flag
     * in extractAndSetEventStreamBooleans, or the flag imports as false.
     */
    private void addEventStreamBooleans(Element parent, EventStreamItemFilter eventStreamItemFilter) {
        xmlWriter.addTextNode(parent, "policy-violation-started-warning", eventStreamItemFilter.isPolicyViolationStartedWarning());
        xmlWriter.addTextNode(parent, "policy-violation-started-critical", eventStreamItemFilter.isPolicyViolationStartedCritical());
        xmlWriter.addTextNode(parent, "policy-violation-warning-to-critical", eventStreamItemFilter.isPolicyViolationWarningToCritical());
        xmlWriter.addTextNode(parent, "policy-violation-critical-to-warning", eventStreamItemFilter.isPolicyViolationCriticalToWarning());
        xmlWriter.addTextNode(parent, "policy-violation-continues-critical", eventStreamItemFilter.isPolicyViolationContinuesCritical());
        xmlWriter.addTextNode(parent, "policy-violation-continues-warning", eventStreamItemFilter.isPolicyViolationContinuesWarning());
        xmlWriter.addTextNode(parent, "policy-violation-ended-critical", eventStreamItemFilter.isPolicyViolationEndedCritical());
        xmlWriter.addTextNode(parent, "policy-violation-ended-warning", eventStreamItemFilter.isPolicyViolationEndedWarning());
        xmlWriter.addTextNode(parent, "policy-violation-canceled-critical", eventStreamItemFilter.isPolicyViolationCanceledCritical());
        xmlWriter.addTextNode(parent, "policy-violation-canceled-warning", eventStreamItemFilter.isPolicyViolationCanceledWarning());
        xmlWriter.addTextNode(parent, "slow-request", eventStreamItemFilter.isSlowRequest());
        xmlWriter.addTextNode(parent, "very-slow-request", eventStreamItemFilter.isVerySlowRequest());
        xmlWriter.addTextNode(parent, "stalled-request", eventStreamItemFilter.isStalledRequest());
        xmlWriter.addTextNode(parent, "all-error", eventStreamItemFilter.isAllError());
        xmlWriter.addTextNode(parent, "clr-crash", eventStreamItemFilter.isClrCrash());
        xmlWriter.addTextNode(parent, "code-deadlock", eventStreamItemFilter.isCodeDeadlock());
        xmlWriter.addTextNode(parent, "resource-pool-limit", eventStreamItemFilter.isResourcePoolLimit());
        xmlWriter.addTextNode(parent, "application-deployment", eventStreamItemFilter.isApplicationDeployment());
        xmlWriter.addTextNode(parent, "app-server-restart", eventStreamItemFilter.isAppServerRestart());
        xmlWriter.addTextNode(parent, "app-config-change", eventStreamItemFilter.isAppConfigChange());
        xmlWriter.addTextNode(parent, "application-crash-tag", eventStreamItemFilter.isApplicationCrash());
        xmlWriter.addTextNode(parent, "license", eventStreamItemFilter.isLicense());
        xmlWriter.addTextNode(parent, "controller-disk-space", eventStreamItemFilter.isControllerDiskSpaceLow());

        xmlWriter.addTextNode(parent, "agent-version-newer-than-controller", eventStreamItemFilter.isAgentVersionNewerThanController());
        xmlWriter.addTextNode(parent, "agent-configuration-error", eventStreamItemFilter.isAgentConfigurationError());
        xmlWriter.addTextNode(parent, "dev-mode-config-update", eventStreamItemFilter.isDevModeConfigUpdate());
        xmlWriter.addTextNode(parent, "controller-metric-registration-limit-reached", eventStreamItemFilter.isControllerMetricRegistrationLimitReached());
        xmlWriter.addTextNode(parent, "agent-enabled-disabled", eventStreamItemFilter.isAgentEnabledDisabled());
        xmlWriter.addTextNode(parent, "byte-code-transformer", eventStreamItemFilter.isBytecodeTransformerLog());
        xmlWriter.addTextNode(parent, "diagnostic-session", eventStreamItemFilter.isDiagnosticSession());
        xmlWriter.addTextNode(parent, "internal-ui-event", eventStreamItemFilter.isInternalUIEvent());
        xmlWriter.addTextNode(parent, "agent-event", eventStreamItemFilter.isAgentEvent());
        xmlWriter.addTextNode(parent, "appdynamics-internal-diagnostics", eventStreamItemFilter.isAppDynamicsInternalDiagnostics());

        xmlWriter.addTextNode(parent, "eum-internal-error", eventStreamItemFilter.isEumInternalError());
        xmlWriter.addTextNode(parent, "memory-leak-diagnostics", eventStreamItemFilter.isMemoryLeakDiagnostics());
        xmlWriter.addTextNode(parent, "system-log", eventStreamItemFilter.isSystemLog());
        xmlWriter.addTextNode(parent, "activity-trace", eventStreamItemFilter.isActivityTrace());
        xmlWriter.addTextNode(parent, "object-content-summary", eventStreamItemFilter.isObjectContentSummary());
        xmlWriter.addTextNode(parent, "appdynamics-data", eventStreamItemFilter.isAppDynamicsData());
        xmlWriter.addTextNode(parent, "azure-auto-scaling", eventStreamItemFilter.isAzureAutoScaling());
        xmlWriter.addTextNode(parent, "agent-diagnostics", eventStreamItemFilter.isAgentDiagnostics());
        xmlWriter.addTextNode(parent, "memory", eventStreamItemFilter.isMemory());
        xmlWriter.addTextNode(parent, "custom", eventStreamItemFilter.isCustom());

        xmlWriter.addTextNode(parent, "application-discovered", eventStreamItemFilter.isApplicationDiscovered());
        xmlWriter.addTextNode(parent, "tier-discovered", eventStreamItemFilter.isTierDiscovered());
        xmlWriter.addTextNode(parent, "node-discovered", eventStreamItemFilter.isNodeDiscovered());
        xmlWriter.addTextNode(parent, "machine-discovered", eventStreamItemFilter.isMachineDiscovered());
        xmlWriter.addTextNode(parent, "bt-discovered", eventStreamItemFilter.isBtDiscovered());
        xmlWriter.addTextNode(parent, "service-endpoint-discovered", eventStreamItemFilter.isServiceEndpointDiscovered());
        xmlWriter.addTextNode(parent, "backend-discovered", eventStreamItemFilter.isBackendDiscovered());

        xmlWriter.addTextNode(parent, "war-room-note", eventStreamItemFilter.isWarRoomNote());

        xmlWriter.addTextNode(parent, "synthetic-availability-healthy", eventStreamItemFilter.isSyntheticAvailabilityHealthy());
        xmlWriter.addTextNode(parent, "synthetic-availability-warning", eventStreamItemFilter.isSyntheticAvailabilityWarning());
        xmlWriter.addTextNode(parent, "synthetic-availability-confirmed-warning", eventStreamItemFilter.isSyntheticAvailabilityConfirmedWarning());
        xmlWriter.addTextNode(parent, "synthetic-availability-ongoing-warning", eventStreamItemFilter.isSyntheticAvailabilityOngoingWarning());

        xmlWriter.addTextNode(parent, "synthetic-availability-error", eventStreamItemFilter.isSyntheticAvailabilityError());
        xmlWriter.addTextNode(parent, "synthetic-availability-confirmed-error", eventStreamItemFilter.isSyntheticAvailabilityConfirmedError());
        xmlWriter.addTextNode(parent, "synthetic-availability-ongoing-error", eventStreamItemFilter.isSyntheticAvailabilityOngoingError());

        xmlWriter.addTextNode(parent, "synthetic-performance-healthy", eventStreamItemFilter.isSyntheticPerformanceHealthy());
        xmlWriter.addTextNode(parent, "synthetic-performance-warning", eventStreamItemFilter.isSyntheticPerformanceWarning());
        xmlWriter.addTextNode(parent, "synthetic-performance-confirmed-warning", eventStreamItemFilter.isSyntheticPerformanceConfirmedWarning());
        xmlWriter.addTextNode(parent, "synthetic-performance-ongoing-warning", eventStreamItemFilter.isSyntheticPerformanceOngoingWarning());

        xmlWriter.addTextNode(parent, "synthetic-performance-critical", eventStreamItemFilter.isSyntheticPerformanceCritical());
        xmlWriter.addTextNode(parent, "synthetic-performance-confirmed-critical", eventStreamItemFilter.isSyntheticPerformanceConfirmedCritical());
        xmlWriter.addTextNode(parent, "synthetic-performance-ongoing-critical", eventStreamItemFilter.isSyntheticPerformanceOngoingCritical());

        xmlWriter.addTextNode(parent, "synthetic-browser-event", eventStreamItemFilter.isSyntheticBrowserEvent());
    }

    /**
     * Reads every flag written by addEventStreamBooleans, each defaulting to false, so a file from
     * a writer that knows fewer flags imports the missing ones as false.
     */
    private void extractAndSetEventStreamBooleans(Element parent, EventStreamItemFilter eventStreamItemFilter) {
        eventStreamItemFilter.setPolicyViolationStartedWarning(getBooleanVariable(parent, "policy-violation-started-warning", false));
        eventStreamItemFilter.setPolicyViolationStartedCritical(getBooleanVariable(parent, "policy-violation-started-critical", false));
        eventStreamItemFilter.setPolicyViolationWarningToCritical(getBooleanVariable(parent, "policy-violation-warning-to-critical", false));
        eventStreamItemFilter.setPolicyViolationCriticalToWarning(getBooleanVariable(parent, "policy-violation-critical-to-warning", false));
        eventStreamItemFilter.setPolicyViolationContinuesCritical(getBooleanVariable(parent, "policy-violation-continues-critical", false));
        eventStreamItemFilter.setPolicyViolationContinuesWarning(getBooleanVariable(parent, "policy-violation-continues-warning", false));
        eventStreamItemFilter.setPolicyViolationEndedCritical(getBooleanVariable(parent, "policy-violation-ended-critical", false));
        eventStreamItemFilter.setPolicyViolationEndedWarning(getBooleanVariable(parent, "policy-violation-ended-warning", false));
        eventStreamItemFilter.setPolicyViolationCanceledCritical(getBooleanVariable(parent, "policy-violation-canceled-critical", false));
        eventStreamItemFilter.setPolicyViolationCanceledWarning(getBooleanVariable(parent, "policy-violation-canceled-warning", false));
        eventStreamItemFilter.setSlowRequest(getBooleanVariable(parent, "slow-request", false));
        eventStreamItemFilter.setVerySlowRequest(getBooleanVariable(parent, "very-slow-request", false));
        eventStreamItemFilter.setStalledRequest(getBooleanVariable(parent, "stalled-request", false));
        eventStreamItemFilter.setAllError(getBooleanVariable(parent, "all-error", false));
        eventStreamItemFilter.setClrCrash(getBooleanVariable(parent, "clr-crash", false));
        eventStreamItemFilter.setCodeDeadlock(getBooleanVariable(parent, "code-deadlock", false));
        eventStreamItemFilter.setResourcePoolLimit(getBooleanVariable(parent, "resource-pool-limit", false));
        eventStreamItemFilter.setApplicationDeployment(getBooleanVariable(parent, "application-deployment", false));
        eventStreamItemFilter.setAppServerRestart(getBooleanVariable(parent, "app-server-restart", false));
        eventStreamItemFilter.setAppConfigChange(getBooleanVariable(parent, "app-config-change", false));
        eventStreamItemFilter.setApplicationCrash(getBooleanVariable(parent, "application-crash-tag", false));
        eventStreamItemFilter.setLicense(getBooleanVariable(parent, "license", false));
        eventStreamItemFilter.setControllerDiskSpaceLow(getBooleanVariable(parent, "controller-disk-space", false));

        eventStreamItemFilter.setAgentVersionNewerThanController(getBooleanVariable(parent, "agent-version-newer-than-controller", false));
        eventStreamItemFilter.setAgentConfigurationError(getBooleanVariable(parent, "agent-configuration-error", false));
        eventStreamItemFilter.setDevModeConfigUpdate(getBooleanVariable(parent, "dev-mode-config-update", false));
        eventStreamItemFilter.setControllerMetricRegistrationLimitReached(getBooleanVariable(parent, "controller-metric-registration-limit-reached", false));
        eventStreamItemFilter.setAgentEnabledDisabled(getBooleanVariable(parent, "agent-enabled-disabled", false));
        eventStreamItemFilter.setBytecodeTransformerLog(getBooleanVariable(parent, "byte-code-transformer", false));
        eventStreamItemFilter.setDiagnosticSession(getBooleanVariable(parent, "diagnostic-session", false));
        eventStreamItemFilter.setInternalUIEvent(getBooleanVariable(parent, "internal-ui-event", false));
        eventStreamItemFilter.setAgentEvent(getBooleanVariable(parent, "agent-event", false));
        eventStreamItemFilter.setAppDynamicsInternalDiagnostics(getBooleanVariable(parent, "appdynamics-internal-diagnostics", false));

        eventStreamItemFilter.setEumInternalError(getBooleanVariable(parent, "eum-internal-error", false));
        eventStreamItemFilter.setMemoryLeakDiagnostics(getBooleanVariable(parent, "memory-leak-diagnostics", false));
        eventStreamItemFilter.setSystemLog(getBooleanVariable(parent, "system-log", false));
        eventStreamItemFilter.setActivityTrace(getBooleanVariable(parent, "activity-trace", false));
        eventStreamItemFilter.setObjectContentSummary(getBooleanVariable(parent, "object-content-summary", false));
        eventStreamItemFilter.setAppDynamicsData(getBooleanVariable(parent, "appdynamics-data", false));
        eventStreamItemFilter.setAzureAutoScaling(getBooleanVariable(parent, "azure-auto-scaling", false));
        eventStreamItemFilter.setAgentDiagnostics(getBooleanVariable(parent, "agent-diagnostics", false));
        eventStreamItemFilter.setMemory(getBooleanVariable(parent, "memory", false));
        eventStreamItemFilter.setCustom(getBooleanVariable(parent, "custom", false));

        eventStreamItemFilter.setApplicationDiscovered(getBooleanVariable(parent, "application-discovered", false));
        eventStreamItemFilter.setTierDiscovered(getBooleanVariable(parent, "tier-discovered", false));
        eventStreamItemFilter.setNodeDiscovered(getBooleanVariable(parent, "node-discovered", false));
        eventStreamItemFilter.setMachineDiscovered(getBooleanVariable(parent, "machine-discovered", false));
        eventStreamItemFilter.setBtDiscovered(getBooleanVariable(parent, "bt-discovered", false));
        eventStreamItemFilter.setServiceEndpointDiscovered(getBooleanVariable(parent, "service-endpoint-discovered", false));
        eventStreamItemFilter.setBackendDiscovered(getBooleanVariable(parent, "backend-discovered", false));

        eventStreamItemFilter.setWarRoomNote(getBooleanVariable(parent, "war-room-note", false));

        // The synthetic availability flags.
        eventStreamItemFilter.setSyntheticAvailabilityHealthy(getBooleanVariable(parent, "synthetic-availability-healthy", false));
        eventStreamItemFilter.setSyntheticAvailabilityWarning(getBooleanVariable(parent, "synthetic-availability-warning", false));
        eventStreamItemFilter.setSyntheticAvailabilityConfirmedWarning(getBooleanVariable(parent, "synthetic-availability-confirmed-warning", false));
        eventStreamItemFilter.setSyntheticAvailabilityOngoingWarning(getBooleanVariable(parent, "synthetic-availability-ongoing-warning", false));
        eventStreamItemFilter.setSyntheticAvailabilityError(getBooleanVariable(parent, "synthetic-availability-error", false));
        eventStreamItemFilter.setSyntheticAvailabilityConfirmedError(getBooleanVariable(parent, "synthetic-availability-confirmed-error", false));
        eventStreamItemFilter.setSyntheticAvailabilityOngoingError(getBooleanVariable(parent, "synthetic-availability-ongoing-error", false));

        // The synthetic performance flags, followed by the browser event flag.
        eventStreamItemFilter.setSyntheticPerformanceHealthy(getBooleanVariable(parent, "synthetic-performance-healthy", false));
        eventStreamItemFilter.setSyntheticPerformanceWarning(getBooleanVariable(parent, "synthetic-performance-warning", false));
        eventStreamItemFilter.setSyntheticPerformanceConfirmedWarning(getBooleanVariable(parent, "synthetic-performance-confirmed-warning", false));
        eventStreamItemFilter.setSyntheticPerformanceOngoingWarning(getBooleanVariable(parent, "synthetic-performance-ongoing-warning", false));
        eventStreamItemFilter.setSyntheticPerformanceCritical(getBooleanVariable(parent, "synthetic-performance-critical", false));
        eventStreamItemFilter.setSyntheticPerformanceConfirmedCritical(getBooleanVariable(parent, "synthetic-performance-confirmed-critical", false));
        eventStreamItemFilter.setSyntheticPerformanceOngoingCritical(getBooleanVariable(parent, "synthetic-performance-ongoing-critical", false));
        eventStreamItemFilter.setSyntheticBrowserEvent(getBooleanVariable(parent, "synthetic-browser-event", false));
    }

    /**
     * Gets the boolean variable. If the variable is not present, the default value is returned.
     *
     * @param parent       the parent
     * @param tag           the tag
     * @param defaultValue the default value
     *
     * @return the boolean variable
     */
    private boolean getBooleanVariable(final Element parent, final String tag, boolean defaultValue) {
        // Returns defaultValue only for null or empty text. Any other text goes through
        // Boolean.parseBoolean, which never throws and accepts only true in any letter case: TRUE
        // gives true, and yes gives false rather than the default.
        String textAvailable = XMLParseUtility.getTextForTagForElement(parent, tag);
        if (textAvailable != null && !textAvailable.isEmpty()) {
            try {
                Boolean retVal = Boolean.parseBoolean(textAvailable);
                return retVal;
            } catch (Exception ex) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Add a null-able date string. If the date is null, it is not added to the xml. If present, it is
     * added as {@link DateFormat "MM/dd/yyyy HH:mm:ss"}.
     *
     * @param parent the parent
     * @param tag    the tag
     * @param date   the date
     */
    private void addNullableDateString(final Element parent, final String tag, final Date date) {
        // Null dates write nothing, and extractNullableDate returns null for them. Other dates are
        // written to whole seconds in the JVM default time zone.
        if (date != null) {
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            xmlWriter.addTextNode(parent, tag, df.format(date));
        }
    }

    /**
     * Adds the time range specifier with the following xml
     * <p/>
     * <pre>
     * {@code
     *      <time-range-specifier type="TYPE">
     *          <duration-in-minutes>?</duration-in-minutes>
     *          <adjusted>?</adjusted>
     *          <start-time>?</start-time>
     *          <end-time>?</end-time>
     *
     *          <time-range>
     *              <start-time>?</start-time>
     *              <end-time>?</end-time>
     *          </time-range>
     *      </time-range-specifier>
     * }
     * </pre>
     *
     *
     * @see TimeRangeSpecifier
     * @param parent                the parent
     * @param timeRangeSpecifier    the time range specifier
     */
    private void addTimeRangeSpecifier(final Element parent, final TimeRangeSpecifier timeRangeSpecifier) {
        // type, duration and adjusted are always written, while start, end and the nested
        // time-range are optional. extractTimeRangeSpecifier parses the duration with
        // Integer.parseInt, so the duration tag must be present for the import to succeed.
        if (timeRangeSpecifier == null) {
            return;
        }
        Element trSpecifierRootElement = xmlWriter.createElement("time-range-specifier", parent);
        trSpecifierRootElement.setAttribute("type", timeRangeSpecifier.getType().name());
        xmlWriter.addTextNode(trSpecifierRootElement, "duration-in-minutes", timeRangeSpecifier.getDurationInMinutes());
        xmlWriter.addTextNode(trSpecifierRootElement, "adjusted", timeRangeSpecifier.isTimeRangeAdjusted());
        addNullableDateString(trSpecifierRootElement, "start-time", timeRangeSpecifier.getStartTime());
        addNullableDateString(trSpecifierRootElement, "end-time", timeRangeSpecifier.getEndTime());

        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        if (timeRange != null) {
            Element timeRangeRootElement = xmlWriter.createElement("time-range", trSpecifierRootElement);
            addNullableDateString(timeRangeRootElement, "start-time", timeRange.getStartTime());
            addNullableDateString(timeRangeRootElement, "end-time", timeRange.getEndTime());
        }
    }

    /**
     * Extract null-able date from a {@link DateFormat "MM/dd/yyyy HH:mm:ss"} time. If the date does not exist or cannot be parsed,
     * null is returned.
     *
     * @param parent    the parent
     * @param tag       the tag
     *
     * @return  the null-able date
     */
    private Date extractNullableDate(final Element parent, final String tag) {
        // Returns null for null, empty or unparsable text, so a malformed time is lost without any
        // warning.
        String text = XMLParseUtility.getTextForTagForElement(parent, tag);
        if (text != null && !text.isEmpty()) {
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            try {
                return df.parse(text);
            } catch (ParseException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Extracts a time range specifier. If the element is not found, a null value is returned
     *
     *
     * @see TimeRangeSpecifier
     * @param parent    the parent
     *
     * @return  the time range specifier
     */
    private TimeRangeSpecifier extractTimeRangeSpecifier(final Element parent) {
        // Returns null when the specifier element is absent. type and duration are mandatory: an
        // unknown type name or a missing duration throws, nothing here catches it, and
        // extractWidget drops the owning widget.
        Element trSpecifierRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "time-range-specifier");
        if (trSpecifierRootElement == null) {
            return null;
        }

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        // The type attribute must be an exact TimeRangeSpecifierType constant name.
        timeRangeSpecifier.setType(TimeRangeSpecifierType.valueOf(trSpecifierRootElement.getAttribute("type")));
        timeRangeSpecifier.setDurationInMinutes(Integer.parseInt(XMLParseUtility.getTextForTagForElement(trSpecifierRootElement, "duration-in-minutes")));
        timeRangeSpecifier.setTimeRangeAdjusted(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(trSpecifierRootElement, "adjusted")));
        timeRangeSpecifier.setStartTime(extractNullableDate(trSpecifierRootElement, "start-time"));
        timeRangeSpecifier.setEndTime(extractNullableDate(trSpecifierRootElement, "end-time"));

        TimeRange timeRange = null;
        Element timeRangeRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(trSpecifierRootElement, "time-range");
        if (timeRangeRootElement != null) {
            timeRange = new TimeRange();
            timeRange.setStartTime(extractNullableDate(timeRangeRootElement, "start-time"));
            timeRange.setEndTime(extractNullableDate(timeRangeRootElement, "end-time"));
        }

        timeRangeSpecifier.setTimeRange(timeRange);
        return timeRangeSpecifier;
    }

    /**
     * Add an application list with the following xml
     * <pre>
     * {@code
     *      <application-list>
     *          <application>?</application>
     *          <application>?</application>
     *      </application-list>
     * }
     * </pre>
     *
     *
     * @param parent    the parent
     * @param appIds    the application ids
     */
    private void addApplicationList(final Element parent, long[] appIds) {
        // Applications are written by name. Ids that no longer resolve, or that throw, are skipped
        // without a log entry, so the list can be shorter than appIds and its first entry may not
        // belong to the first id.
        if (appIds == null || appIds.length == 0) {
            return;
        }

        Element appListElement = xmlWriter.createElement("application-list", parent);
        for (long appId : appIds) {
            try {
                Application application = applicationManager.getApplicationById(appId);
                if (application != null) {
                    xmlWriter.addTextNode(appListElement, "application", application.getName());
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Extract application Ids for the application list added by {@link #addApplicationList(Element, long[])}. The
     * element is identified as
     *
     * <pre>
     * {@code
     *      <application-list>
     *          <application>?</application>
     *          <application>?</application>
     *      </application-list>
     * }
     * </pre>
     *
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the application Ids
     */
    private long[] extractAppIds(final Element parent, final CustomDashboardImportExportResult result) {
        // Returns null when the list is absent. Names are resolved in document order, and unknown
        // ones are warned about and skipped; the first id in the result is the application that
        // extractEventStreamItemFilter uses for every later lookup.
        Element appListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "application-list");
        if (appListElement == null) {
            return null;
        }

        List<Long> appIds = new LinkedList<Long>();
        List<Element> appElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(appListElement, "application");
        for (Element appElement : appElements) {
            try {
                String applicationName = XMLParseUtility.getElementValue(appElement);
                Application application = applicationManager.getApplicationByName(applicationName);
                if (application == null) {
                    result.appendWarning("Application with name: " + applicationName + " was not found.");
                } else {
                    appIds.add(application.getId());
                }
            } catch (Exception ex) {
                result.appendWarning("Exception: " + ex.getMessage() + " while getting application with name " + XMLParseUtility.getElementValue(appElement));
            }
        }

        return getLongArrFRomList(appIds);
    }

    /**
     * Adds a custom event filter list. If the custom event filter list does not exist or has no items, the filter list is not added.
     * The following custom filter is added in the document
     *
     * <code>
     *      <pre>
     *          {@code
     *              <custom-event-filter-list>
     *                  <custom-event-filter>
     *                      <custom-event-filter-type></custom-event-filter-type>
     *                      <custom-event-filter-bool-op-type></custom-event-filter-bool-op-type>
     *                      <custom-event-filter-properties-list></custom-event-filter-properties-list>
     *                  </custom-event-filter>
     *                  <custom-event-filter></custom-event-filter>
     *              </custom-event-filter-list>
     *          }
     *      </pre>
     * </code>
     * @see  CustomEventFilter
     * @param parent                the parent
     * @param customEventFilters    the custom event filters
     */
    private void addCustomEventFilterList(final Element parent, CustomEventFilter[] customEventFilters) {
        // Writes one custom-event-filter per filter, with the event type, the operator's enum name
        // and the property pairs. The operator must be non-null because name() is called on it.
        if (customEventFilters == null || customEventFilters.length == 0) {
            return;
        }

        Element customEventFilterListElement = xmlWriter.createElement("custom-event-filter-list", parent);
        for (CustomEventFilter customEventFilter : customEventFilters) {
            Element customEventFilterRootElement = xmlWriter.createElement("custom-event-filter", customEventFilterListElement);
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-type", customEventFilter.getCustomEventType());
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-bool-op-type", customEventFilter.getPropertyBooleanOperator().name());
            appendNameValuePairsAsTag(customEventFilter.getPropertyOperators(), "custom-event-filter-properties-list", customEventFilterRootElement);
        }
    }

    /**
     * Extract event filters. If the event filter list does not exist, a null value is returned
     * @see {@link #addCustomEventFilterList(Element, CustomEventFilter[])}
     * @see CustomEventFilter
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the custom event filters
     */
    private CustomEventFilter[] extractCustomEventFilters(final Element parent, final CustomDashboardImportExportResult result) {
        // Returns null when the list is absent. Otherwise it builds one filter per element with
        // its type, operator and property operators.
        Element customEventFilterListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "custom-event-filter-list");
        if (customEventFilterListElement == null) {
            return null;
        }

        List<CustomEventFilter> customEventFilters = new LinkedList<CustomEventFilter>();
        List<Element> customEventFilterElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(customEventFilterListElement, "custom-event-filter");
        for (Element customEventFilterRootElement : customEventFilterElements) {
            CustomEventFilter customEventFilter = new CustomEventFilter();
            customEventFilter.setCustomEventType(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-type"));
            // BooleanOperator.valueOf throws for an unknown or missing operator name, and nothing
            // here catches it, so one bad filter drops the widget that owns the list query.
            customEventFilter.setPropertyBooleanOperator(BooleanOperator.valueOf(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-bool-op-type")));
            customEventFilter.setPropertyOperators(getNameValueOperators(customEventFilterRootElement, "custom-event-filter-properties-list"));
            customEventFilters.add(customEventFilter);
        }
        return customEventFilters.toArray(new CustomEventFilter[customEventFilters.size()]);
    }

    /**
     * Adds a user experience list. If the user experience list is null or empty, then the list is not added. The following xml is added:
     * <p/>
     * <pre>
     * {@code
     *      <request-user-experiences-list>
     *          <request-user-experience>?</request-user-experience>
     *          <request-user-experience>?</request-user-experience>
     *      </request-user-experiences-list>
     * }
     * </pre>
     *
     * @param parent                    the parent
     * @param requestUserExperiences    the request user experiences
     */
    private void addRequestUserExperienceList(final Element parent, final RequestUserExperience[] requestUserExperiences) {
        // Writes each experience as its enum name, which extractRequestUserExperienceList reads
        // back with valueOf.
        if (requestUserExperiences == null || requestUserExperiences.length == 0) {
            return;
        }

        Element requestUserExperienceListElement = xmlWriter.createElement("request-user-experiences-list", parent);
        for (RequestUserExperience requestUserExperience : requestUserExperiences) {
            xmlWriter.addTextNode(requestUserExperienceListElement, "request-user-experience", requestUserExperience.name());
        }
    }

    /**
     * Extract the user experiences. If the user experience list is not present, a null value is returned.
     *
     * @see {@link #addRequestUserExperienceList(Element, RequestUserExperience[])}
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the user experiences
     */
    private RequestUserExperience[] extractRequestUserExperienceList(final Element parent, final CustomDashboardImportExportResult result) {
        // Returns null when the list is absent. An unknown experience name makes valueOf throw,
        // which drops the owning widget.
        Element requestUserExperienceListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "request-user-experiences-list");
        if (requestUserExperienceListElement == null) {
            return null;
        }

        List<RequestUserExperience> requestUserExperienceList = new LinkedList<RequestUserExperience>();
        List<Element> requestUserExperinceElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(requestUserExperienceListElement, "request-user-experience");
        for (Element requestUserExperienceElement : requestUserExperinceElements) {
            requestUserExperienceList.add(RequestUserExperience.valueOf(XMLParseUtility.getElementValue(requestUserExperienceElement)));
        }
        return requestUserExperienceList.toArray(new RequestUserExperience[requestUserExperienceList.size()]);
    }

    /**
     * Add policies. If the policies are null or empty then they are not added. The following xml is added to the document:
     * <p/>
     * <pre>
     * {@code
     *      <policies application="">
     *          <policy>?</policy>
     *          <policy>?</policy>
     *      </policies>
     * }
     * </pre>
     * , where the '<policies application="">' identifies the application to which this policy is associated with.
     *
     * @param parent            the parent
     * @param policyIds         the policy Ids
     * @param applicationName   the application name
     */
    private void addPolicies(final Element parent, long[] policyIds, final String applicationName) {
        // Writes policy names under an element whose application attribute names the application
        // they belong to. A policy that cannot be found, or whose lookup fails, is omitted without
        // a log entry.
        if (policyIds == null || policyIds.length == 0) {
            return;
        }

        Element policyListElement = xmlWriter.createElement("policies", parent);
        policyListElement.setAttribute("application", applicationName);
        for (long policyId : policyIds) {
            try {
                // A null policy makes getName throw, and the empty catch then skips just that
                // policy.
                PolicyTemplate pt = policyMgr.getPolicyById(policyId);
                xmlWriter.addTextNode(policyListElement, "policy", pt.getName());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Extract policies. If the policies or their application are not available, a null value is returned.
     *
     * @see {@link #addPolicies(Element, long[], String)}
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the policy Ids
     */
    private long[] extractPolicyIds(final Element parent, final CustomDashboardImportExportResult result) {
        // Returns null when the element is absent, when it has no application attribute, when the
        // application is unknown, or when the application lookup throws. Each policy name is then
        // looked up in that application, and names that fail are skipped silently.
        Element policyListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "policies");
        if (policyListElement == null) {
            return null;
        }

        // Without the application attribute, policy names cannot be scoped, so no policies are
        // imported.
        if (!policyListElement.hasAttribute("application")) {
            return null;
        }

        String appName = policyListElement.getAttribute("application");
        try {
            Application application = applicationManager.getApplicationByName(appName);
            if (application == null) {
                return null;
            }

            Long appId = application.getId();

            List<Long> policyIds = new LinkedList<Long>();
            List<Element> policyElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(policyListElement, "policy");
            for (Element policyElement : policyElements) {
                try {
                    // A missing policy or a failed lookup is skipped without a warning, so the
                    // result may be shorter than the list.
                    PolicyTemplate pt = policyMgr.getPolicyByNameForApplication(appId, XMLParseUtility.getElementValue(policyElement));
                    policyIds.add(pt.getId());
                } catch (Exception ex) {
                }
            }
            return getLongArrFRomList(policyIds);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Add a list of {@link EventNotificationTypeWrapper}. If the list is empty, it is not added. The following xml is added to the document:
     * <p/>
     * <pre>
     * {@code
     *  <eventTypeWrappersList>
     *              ${eventTypeWrapper}
     *          </eventTypeWrappersList>
     * }
     * </pre>
     *
     * @see {@link #addEventNotificationTypeWrapper(Element, EventNotificationTypeWrapper)}
     * @param parent                    the parent
     * @param eventTypeWrappers         the notification wrapper
     */
    private void addEventNotificationTypeWrapperList(final Element parent, final EventNotificationTypeWrapper[] eventTypeWrappers) {
        // Writes the list element and one eventTypeWrapper element per wrapper, each filled by
        // addEventNotificationTypeWrapper; a null or empty array writes nothing.
        if (eventTypeWrappers == null || eventTypeWrappers.length == 0) {
            return;
        }

        Element eventTypeWrappersListRootElement = xmlWriter.createElement("eventTypeWrappersList", parent);
        for (EventNotificationTypeWrapper eventNotificationTypeWrapper : eventTypeWrappers) {
            Element eventTypeWrapperRootElement = xmlWriter.createElement("eventTypeWrapper", eventTypeWrappersListRootElement);
            addEventNotificationTypeWrapper(eventTypeWrapperRootElement, eventNotificationTypeWrapper);
        }
    }

    /**
     * Extract a list of event notification type wrapper list. If the list is not available, a null value is returned.
     *
     * @see {@link #addEventNotificationTypeWrapperList(Element, EventNotificationTypeWrapper[])}
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the event notification type wrapper list
     */
    private EventNotificationTypeWrapper[] extractEventNotificationTypeWrapperList(final Element parent, final CustomDashboardImportExportResult result) {
        // Returns null when the list is absent. Otherwise it extracts each wrapper; an unknown
        // operator name inside a wrapper propagates and drops the owning widget.
        Element eventTypeWrappersListRootElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "eventTypeWrappersList");
        if (eventTypeWrappersListRootElement == null) {
            return null;
        }

        List<EventNotificationTypeWrapper> eventNotificationTypeWrapperList = new LinkedList<EventNotificationTypeWrapper>();
        List<Element> eventNotificationTypeWrapperElementsList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(eventTypeWrappersListRootElement, "eventTypeWrapper");
        for (Element eventNotificationTypeWrapperElement : eventNotificationTypeWrapperElementsList) {
            eventNotificationTypeWrapperList.add(extractEventNotificationTypeWrapper(eventNotificationTypeWrapperElement, result));
        }
        // The array is sized from the element list, which equals the collected list because
        // exactly one wrapper is added per element.
        return eventNotificationTypeWrapperList.toArray(new EventNotificationTypeWrapper[eventNotificationTypeWrapperElementsList.size()]);
    }

    /**
     * Add the content of one {@link EventNotificationTypeWrapper} to the given element. The following xml is added to the document:
     * <p/>
     * <pre>
     * {@code
     *          <eventTypeWrapper>
     *              <event-type>?</event-type>
     *              <event-sub-type-list>
     *                  <event-sub-type>?</event-sub-type>
     *              </event-sub-type-list>
     *              <custom-event-filter-list>
     *                  <custom-event-filter>
     *                      <custom-event-filter-type>?</custom-event-filter-type>
     *                      <custom-event-filter-boolean-operator-type>?</custom-event-filter-boolean-operator-type>
     *                      <custom-event-filter-properties-list>?</custom-event-filter-properties-list>
     *                  </custom-event-filter>
     *              </custom-event-filter-list>
     *          </eventTypeWrapper>
     * }
     * </pre>
     *
     * The properties list is only added when the filter has properties.
     *
     * @param parent                        the parent
     * @param eventNotificationTypeWrapper  the event notification type wrapper
     */
    private void addEventNotificationTypeWrapper(final Element parent, final EventNotificationTypeWrapper eventNotificationTypeWrapper) {
        // Writes the event type, then the sub-type list and the custom filter list. Both lists are
        // always written, even when empty, and both arrays are iterated directly, so they must be
        // non-null. The properties list is written only when a filter has pairs.
        xmlWriter.addTextNode(parent, "event-type", eventNotificationTypeWrapper.getEventType());

        // Sub-types are written as plain strings, one per element, in array order.
        Element eventWrapperSubTypeListElement = xmlWriter.createElement("event-sub-type-list", parent);
        for (String subType : eventNotificationTypeWrapper.getSubType()) {
            xmlWriter.addTextNode(eventWrapperSubTypeListElement, "event-sub-type", subType);
        }

        Element customEventFilterListElement = xmlWriter.createElement("custom-event-filter-list", parent);
        for (CustomEventFilter customEventFilter : eventNotificationTypeWrapper.getCustomFilters()) {
            Element customEventFilterRootElement = xmlWriter.createElement("custom-event-filter", customEventFilterListElement);
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-type", customEventFilter.getCustomEventType());
            xmlWriter.addTextNode(customEventFilterRootElement, "custom-event-filter-boolean-operator-type", customEventFilter.getPropertyBooleanOperator().name());

            NameValuePair[] properties = customEventFilter.getPropertyOperators();
            if (properties != null && properties.length != 0) {
                appendNameValuePairsAsTag(properties, "custom-event-filter-properties-list", customEventFilterRootElement);
            }
        }
    }

    /**
     * Extract the event notification type wrapper.
     *
     * @param parent    the parent
     * @param result    the result
     *
     * @return  the event notification type wrapper
     */
    private EventNotificationTypeWrapper extractEventNotificationTypeWrapper(final Element parent, final CustomDashboardImportExportResult result) {
        // Rebuilds the event type, sub-types and custom filters from one wrapper element. The
        // operator tag here is custom-event-filter-boolean-operator-type, matching
        // addEventNotificationTypeWrapper.
        EventNotificationTypeWrapper eventNotificationTypeWrapper = new EventNotificationTypeWrapper();
        eventNotificationTypeWrapper.setEventType(XMLParseUtility.getTextForTagForElement(parent, "event-type"));

        List<String> subTypes = new LinkedList<String>();
        Element eventWrapperSubTypeListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "event-sub-type-list");
        if (eventWrapperSubTypeListElement != null) {
            List<Element> eventWrapperSubTypeElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(eventWrapperSubTypeListElement, "event-sub-type");
            for (Element eventWrapperSubTypeElement : eventWrapperSubTypeElementList) {
                subTypes.add(XMLParseUtility.getElementValue(eventWrapperSubTypeElement));
            }
        }

        List<CustomEventFilter> customEventFilterList = new LinkedList<CustomEventFilter>();
        Element customEventFilterListElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "custom-event-filter-list");
        if (customEventFilterListElement != null) {
            List<Element> customEventFilterRootElementList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(customEventFilterListElement, "custom-event-filter");
            for (Element customEventFilterRootElement : customEventFilterRootElementList) {
                CustomEventFilter customEventFilter = new CustomEventFilter();
                customEventFilter.setCustomEventType(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-type"));
                customEventFilter.setPropertyBooleanOperator(BooleanOperator.valueOf(XMLParseUtility.getTextForTagForElement(customEventFilterRootElement, "custom-event-filter-boolean-operator-type")));

                customEventFilter.setPropertyOperators(getNameValueOperators(customEventFilterRootElement, "custom-event-filter-properties-list"));
                customEventFilterList.add(customEventFilter);
            }
        }
        // Absent sub-type or custom filter lists become empty arrays here, unlike the null that
        // extractStringList returns, so these two fields never come back as null.
        eventNotificationTypeWrapper.setSubType(subTypes.toArray(new String[subTypes.size()]));
        eventNotificationTypeWrapper.setCustomFilters(customEventFilterList.toArray(new CustomEventFilter[customEventFilterList.size()]));
        return eventNotificationTypeWrapper;
    }
}
