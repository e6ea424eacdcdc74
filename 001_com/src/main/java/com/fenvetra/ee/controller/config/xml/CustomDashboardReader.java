package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;

public class CustomDashboardReader extends AConfigObjectXMLReader {
    public static final String CUSTOM_DASHBOARD_TAG = "custom-dashboard";
    public static final String CUSTOM_DASHBOARD_VERSION_TAG = "custom-dashboard-version";
    public static final String SECURITY_TOKEN_TAG = "security-token";
    public static final String SHARING_REVOKED_TAG = "sharing-revoked";

    /**
     * These lookups run on every construction, in declaration order and before any constructor
     * body. The Guice injector and the ContextImpl bean context must both be ready before an
     * instance is created. Each instance keeps the references it got at that moment.
     */
    private final CustomDashboardServiceInternal customDashboardServiceInternal = GuiceEJBInjectorHolder.getInjector()
            .getInstance(CustomDashboardServiceInternal.class);
    private final IApplicationManager applicationManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationManager.class);
    private final IApplicationComponentManagerInternal appCompManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
    private final MetricBaselineService metricBaselineService = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MetricBaselineService.class);
    private final MetricBrowserService metricBrowserInternal = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MetricBrowserService.class);
    private final IPolicyManagerInternal policyMgr = GuiceEJBInjectorHolder.getInjector()
            .getInstance(IPolicyManagerInternal.class);
    /**
     * Final and without an initializer, so every constructor must assign each of these readers
     * exactly once. The service fields initialized inline around them are already set by the time
     * a constructor body runs, so a constructor can pass them on.
     */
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
    private final IApplicationDiagnosticDataManager applicationDiagnosticDataManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IApplicationDiagnosticDataManager.class);
    /**
     * Private, unlike most names here, so only this reader refers to them. Making a public name
     * private would hide it from every other class that uses it.
     */
    private static final String CUSTOM_DASHBOARD_APPLICATION_DIAGNOSTIC_CRITERIA_TAG = "application-diagnostic-criteria-type";
    private static final String CUSTOM_DASHBOARD_APP_DIAGNOSTIC_DATA_NAME_MATCH_TAG = "application-diagnostic-data-name-match";

    /**
     * The Java names say UI_STATE while the XML names say display-properties. Search by the Java
     * name to find where each one is read.
     */
    public static final String CUSTOM_DASHBOARD_UI_STATE_TAG = "dashboard-display-properties";
    public static final String CUSTOM_DASHBOARD_UI_STATE_REFRESH_INTERVAL_TAG = "refresh-interval";
    public static final String CUSTOM_DASHBOARD_UI_STATE_BACKGROUND_COLOR_TAG = "background-color";
    public static final String CUSTOM_DASHBOARD_UI_STATE_COLOR_TAG = "color";

    /**
     * Attribute names, not elements, carrying the display size on the display-properties element.
     */
    public static final String CUSTOM_DASHBOARD_UI_STATE_HEIGHT_ATTR = "height";
    public static final String CUSTOM_DASHBOARD_UI_STATE_WIDTH_ATTR = "width";

    public static final String CUSTOM_DASHBOARD_CANVAS_ROOT_ELEMENT_TAG = "canvas";
    /**
     * "type" is reused by CUSTOM_DASHBOARD_POLICY_AFFECTED_TYPE_ATTR and
     * CUSTOM_DASHBOARD_LEAF_METRIC_EXPRESSION_DEFINITION_TYPE_ATTR. Each applies only on its own
     * element, so edit the one that belongs to the element being read.
     */
    public static final String CUSTOM_DASHBOARD_CANVAS_TYPE_ATTR = "type";

    public static final String CUSTOM_DASHBOARD_WIDGET_TAG = "widget";
    public static final String CUSTOM_DASHBOARD_WIDGET_GUID_ATTR = "widget-GUID";

    public static final String CUSTOM_DASHBOARD_WIDGET_UI_STATE_TAG = "widget-display-properties";
    /**
     * The _ATTR constants that follow hold values of this widget-type attribute, not attribute
     * names. They are compared as plain strings, so case and hyphens must match exactly.
     */
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_ATTR = "widget-type";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_GRAPH_ATTR = "graph";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_PIE_ATTR = "pie-chart";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_METRIC_LABEL_ATTR = "metric-label";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_POLICY_TEMPLATE_ATTR = "policy-template";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_LIST_ATTR = "list-widget";
    /**
     * These two widget types are private while the other widget types are public. Other classes
     * therefore cannot refer to "log-tail" or "iframe" through this class.
     */
    private static final String CUSTOM_DASHBOARD_WIDGET_TYPE_LOG_TAIL_ATTR = "log-tail";
    private static final String CUSTOM_DASHBOARD_WIDGET_TYPE_IFRAME_ATTR = "iframe";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_TEXT_BOX_ATTR = "text-box";
    public static final String CUSTOM_DASHBOARD_WIDGET_TYPE_IMAGE_BOX_ATTR = "image";

    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_LIST_TAG = "widget-series-list";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_TAG = "widget-series";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_NAME_ATTR = "name";
    /**
     * Same literal as CUSTOM_DASHBOARD_METRIC_MATCH_CRITERIA_VERSION_ATTR and
     * CUSTOM_DASHBOARD_POLICY_AFFECTED_VERSION_ATTR. An attribute name only has to be unique
     * within its element, so the three stay separate constants. Changing one leaves the others as
     * they are.
     */
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_VERSION_ATTR = "version";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_DATA_TAG = "widget-series-data";
    public static final String CUSTOM_DASHBOARD_WIDGET_SERIES_UI_STATE_TAG = "widget-series-display-properties";

    public static final String CUSTOM_DASHBOARD_METRIC_MATCH_CRITERIA_VERSION_ATTR = "version";

    public static final String CUSTOM_DASHBOARD_APPLICATION_NAME_ATTR = "application-name";
    public static final String CUSTOM_DASHBOARD_POLICY_AFFECTED_TAG = "data-match";

    /**
     * As with the widget types, the _TYPE_ATTR constants below hold values of this "type"
     * attribute on the data-match element, not further attribute names.
     */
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

    /**
     * Private list/item pair: the list element wraps repeated item elements of the name below it.
     * The backend, transit exit point and custom backend type constants follow the same list/item
     * pattern.
     */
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
    /**
     * Same literal as CUSTOM_DASHBOARD_WIDGET_SERIES_NAME_ATTR. Here it is a child element of a
     * name/value match, there an attribute on a widget series.
     */
    private static final String CUSTOM_DASHBOARD_NAME_VALUE_MATCH_CRITERIA_NAME_TAG = "name";
    private static final String CUSTOM_DASHBOARD_NAME_VALUE_MATCH_CRITERIA_VALUE_MATCH_CRITERIA_TAG = "value-match-criteria";
    private static final String CUSTOM_DASHBOARD_BACKEND_LIST_TAG = "backends-list";
    /**
     * "backend" is also the value of CUSTOM_DASHBOARD_POLICY_AFFECTED_BACKEND_TYPE_ATTR. Here it
     * names an element, there a value of the data-match type attribute, so a search for the
     * literal finds both.
     */
    private static final String CUSTOM_DASHBOARD_BACKEND_TAG = "backend";

    /**
     * Root elements of the list-query and event-stream filter sections. The event names that
     * follow are private, so only this reader refers to them.
     */
    private static final String LIST_QUERY_ROOT_ELEMENT = "list-query";
    private static final String EVENT_STREAM_ITEM_FILTER_ROOT_ELEMENT = "event-stream-item-filter";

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
     * Month comes before day, the year has four digits, and HH is the 24-hour clock, so one in the
     * afternoon is written 13 and midnight 00. The pattern has no zone, offset or milliseconds.
     * The constant is public, so changing it also changes what any other class using it produces
     * or accepts.
     */
    public static final String dateFormat = "MM/dd/yyyy HH:mm:ss";
    public static final String START_TIME_TAG = "start-time";
    public static final String END_TIME_TAG = "end-time";
    public static final String MINUTES_BEFORE_ANCHOR_TIME_TAG = "minutes-before-anchor-time";
    public static final String WIDGET_ORDINAL_ATTR = "widget-ordinal";
    public static final String LAYOUT_TYPE_TAG = "layout-type";
    public static final String IS_TEMPLATE_TAG = "is-template";
    public static final String TEMPLATE_TYPE_ATTR = "template-type";
}
