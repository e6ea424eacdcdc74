/*
 * Defines the actions a role can be granted, plus static methods that group them into
 * account-administrator, application, component and agent-UI sets. Every grouping method builds a
 * new collection on each call, so callers share no state.
 * getApplicationConfigurationPermissionActions is built from the APM list, four extra actions and
 * the application-check list, so editing either of those lists changes it too. The groupings
 * differ in mutability: Arrays.asList results are fixed-size, the account-check and composed
 * application lists are unmodifiable, the application-check list is a plain ArrayList and the
 * agent-UI set is a HashSet.
 */
package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * It is used to define the actions that a Role can perform.
 */

@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public enum PermissionAction {

    /**
     * ordinal() and values() follow this declaration order, and valueOf matches on the exact name,
     * so inserting a constant mid-list shifts later ordinals and renaming one breaks name lookups.
     */
    VIEW,

    DELETE,
    EDIT,

    ADMINISTER_RBAC,
    CONFIG_NOTIFICATIONS,
    CONFIG_HTTP_REQUEST_ACTION_PLANS,
    CONFIG_CUSTOM_EMAIL_ACTION_PLANS,
    CONFIG_LDAP,
    CONFIG_SAML,
    EXECUTE_WORKFLOWS,

    CREATE_APPLICATIONS,

    CREATE_DASHBOARDS,
    VIEW_BUSINESS_FLOW,
    CREATE_WAR_ROOMS,
    CONFIG_SCHEDULED_REPORTS,
    VIEW_SCHEDULED_REPORTS,

    ADMINISTER_LICENSE,
    METER_CONFIG,
    EDIT_AGENT_CONFIG_TEMPLATE,
    EDIT_EVENTS,
    CONFIG_POLICIES,
    CONFIG_EVENT_REACTOR,
    CONFIG_ACTIONS,

    CONFIG_BUSINESS_TRANSACTIONS,
    CONFIG_PROCESS_SNAPSHOT,
    MANAGE_PROCESS_SNAPSHOT,
    CONFIG_INFO_POINTS,
    CONFIG_BASELINES,
    CONFIG_PERFORMANCE_REPORTS,
    CONFIG_ERROR_DETECTION,
    CONFIG_DIAGNOSTIC_DATA_COLLECTORS,
    CONFIG_CALLGRAPH_SETTINGS,
    CONFIG_SQL_BIND_VARIABLES,
    CONFIG_JMX,
    CONFIG_EUM,

    ENABLE_DEVELOPMENT_MODE,
    CONFIG_TRIGGER_DIAGNOSTIC_SESSION,
    VIEW_SENSITIVE_DATA,
    CONFIG_APP_PROPERTIES,
    CONFIG_TRANSACTION_DETECTION,
    CONFIG_BACKEND_DETECTION,
    CONFIG_MEMORY_MONITORING,
    CONFIG_AGENT_PROPERTIES,
    LOCK_DOWN_AGENT_LOCAL_CONFIG,
    CONFIG_SERVICE_ENDPOINTS,

    CONFIG_HOTSPOTS,
    ENABLE_JMX_OPERATIONS,
    MANAGE_CUSTOM_DASHBOARD_TEMPLATES,

    CONFIG_DBMON,
    VIEW_DBMON_UI,
    DBMON_CREATE_COLLECTOR,

    // ANALYTICS
    ANALYTICS_MANAGE_API_KEYS,
    ANALYTICS_MANAGE_BUSINESS_JOURNEYS,
    ANALYTICS_MANAGE_EXPERIENCE_LEVEL_CONFIG,
    ANALYTICS_MANAGE_CENTRALIZED_LOG_CONFIG,
    ANALYTICS_MANAGE_FIELDS,
    ANALYTICS_MANAGE_METRICS,
    ANALYTICS_CREATE_DASHBOARD,
    ANALYTICS_MANAGE_ACCESS_FILTERS,
    ANALYTICS_VIEW_UI,

    CONFIG_SIM,
    VIEW_SIM,

    CONFIG_AGENT_OPERATIONS,

    // User Action (UA)
    CONFIG_UA,
    VIEW_UA,

    MDS_ADMIN,

    //MACHINE SNAPSHOT
    MANAGE_MACHINE_SNAPSHOT,

    //NETWORK VISIBILITY AGENT
    NETVIZ_PCAP,
    NETVIZ_AGENT_CONFIGURATION,
    NETVIZ_AGENT_STATE_CONFIG,
    NETVIZ_AGENT_PCAP_TRIGGER,
    NETVIZ_AGENT_DMM_CONFIG,
    NETVIZ_AGENT_DELETE,

    ACI_APIC_TROUBLESHOOTING,

    /**
     * CONFIG is the only action that appears in both the account-check and the application-check
     * lists below.
     */
    CONFIG,
    CONFIG_BACKEND_INFO,
    CONFIG_COMPONENT,
    CONFIG_COMPUTE_CENTER,
    CONFIG_CUSTOM_ALERT_ACTION, // Custom alert action
    CONFIG_FEDERATION,
    CONFIG_HEALTH_METRIC_DEF,
    CONFIG_IMAGE,
    CONFIG_IMAGE_REPOSITORY,
    CONFIG_MACHINE,
    CONFIG_NODE,
    CONFIG_TASK, // Task
    CONFIG_TASK_DEFINITION, // Infra agent task definition
    CONFIG_WORKFLOW,
    CONFIG_ACTION_SCHEDULE,
    CREATE_NODE,
    CREATE_WORKFLOW,
    DELETE_ADDS,
    CREATE,
    CONFIG_EVENT,
    DELETE_METRICS,
    CREATE_EVENTS,
    DELETE_RSD,
    DISSOCIATE_BACKEND,
    //GetAccessKey Action
    GET_ACCESS_KEY,
    //UpdateDBCollectorRegistration Action
    UPDATE_DB_AGENT_REG,
    VIEW_CONFIG_MACHINE,
    VIEW_DB_AGENT_REG,
    DEBUG_GET_WIDGET_DATA,
    VIEW_SECURITY_PRIVACY;

    /**
     * Returns a new fixed-size list of 21 actions: set() works but add() and remove() throw
     * UnsupportedOperationException. MDS_ADMIN, NETVIZ_PCAP, NETVIZ_AGENT_PCAP_TRIGGER and
     * ACI_APIC_TROUBLESHOOTING also appear in the application configuration list.
     */
    public static List<PermissionAction> getAccountAdministratorONLYPermissionActions() {
        return Arrays.asList(
                // Account Actions
                ADMINISTER_RBAC,
                CONFIG_LDAP,
                CONFIG_SAML,
                CONFIG_NOTIFICATIONS,
                CONFIG_HTTP_REQUEST_ACTION_PLANS,
                CONFIG_CUSTOM_EMAIL_ACTION_PLANS,
                CONFIG_UA,
                VIEW_UA,
                MDS_ADMIN,

                // Network Visibility Agent Actions
                NETVIZ_PCAP,
                NETVIZ_AGENT_CONFIGURATION,
                NETVIZ_AGENT_STATE_CONFIG,
                NETVIZ_AGENT_PCAP_TRIGGER,
                NETVIZ_AGENT_DMM_CONFIG,
                NETVIZ_AGENT_DELETE,

                ACI_APIC_TROUBLESHOOTING,
                ADMINISTER_LICENSE,
                EDIT_AGENT_CONFIG_TEMPLATE,
                MANAGE_MACHINE_SNAPSHOT,
                EDIT_EVENTS,
                VIEW_SECURITY_PRIVACY

        );
    }

    //These are application related permissions that have not been already been granted by other permissions, application or account
    public static List<PermissionAction> getApmApplicationConfigurationPermissionActions() {

        // This 28-entry fixed-size list is copied by getApplicationConfigurationPermissionActions,
        // so an action added here reaches that list too.
        return Arrays.asList(
                CREATE_EVENTS,
                CONFIG_POLICIES,
                CONFIG_ACTIONS,
                CONFIG_BUSINESS_TRANSACTIONS,
                CONFIG_PROCESS_SNAPSHOT,
                CONFIG_INFO_POINTS,
                CONFIG_BASELINES,
                CONFIG_PERFORMANCE_REPORTS,
                CONFIG_ERROR_DETECTION,
                CONFIG_DIAGNOSTIC_DATA_COLLECTORS,
                CONFIG_CALLGRAPH_SETTINGS,
                CONFIG_SQL_BIND_VARIABLES,
                CONFIG_JMX,
                CONFIG_EUM,
                CONFIG_TRANSACTION_DETECTION,
                CONFIG_BACKEND_DETECTION,
                CONFIG_MEMORY_MONITORING,
                CONFIG_AGENT_PROPERTIES,
                CONFIG_SERVICE_ENDPOINTS,
                LOCK_DOWN_AGENT_LOCAL_CONFIG,
                ENABLE_JMX_OPERATIONS,
                ENABLE_DEVELOPMENT_MODE,
                MANAGE_CUSTOM_DASHBOARD_TEMPLATES,
                CONFIG_TRIGGER_DIAGNOSTIC_SESSION,
                CONFIG_EVENT_REACTOR,
                MDS_ADMIN,
                VIEW_SENSITIVE_DATA,
                MANAGE_PROCESS_SNAPSHOT
        );
    }

    //These are application related permissions that have not been already been granted by other permissions, application or account
    public static List<PermissionAction> getApplicationConfigurationPermissionActions() {
        // The copy into an ArrayList is what lets the addAll calls below work, since the
        // Arrays.asList result is fixed-size and would throw on add.
        List<PermissionAction> actionList = new ArrayList<>(getApmApplicationConfigurationPermissionActions());

        // CONFIG_AGENT_OPERATIONS is also in the application-check list that is appended next.
        actionList.addAll(Arrays.asList(
                // Extra Actions
                CONFIG_AGENT_OPERATIONS,
                NETVIZ_PCAP,
                NETVIZ_AGENT_PCAP_TRIGGER,
                ACI_APIC_TROUBLESHOOTING

        ));
        // Duplicates are kept because this is a list: 28 APM actions plus 4 extras plus 16 check
        // actions give 48 entries but 46 distinct ones, with CREATE_EVENTS and
        // CONFIG_AGENT_OPERATIONS each present twice.
        actionList.addAll(getPermissionsForApplicationPermissionCheck());

        // Writes through the view throw, and because actionList is local and never stored, nothing
        // can change the returned contents.
        return Collections.unmodifiableList(actionList);
    }

    /**
     * Builds a new list of 13 actions on each call and returns it unmodifiable.
     */
    public static List<PermissionAction> getPermissionsForAccountPermissionCheck() {
        List<PermissionAction> actionsCheckedWithAccountPermission = new ArrayList<>();

        actionsCheckedWithAccountPermission.addAll(Arrays.asList(
                CONFIG,
                CONFIG_COMPUTE_CENTER,
                CONFIG_CUSTOM_ALERT_ACTION,
                CONFIG_FEDERATION,
                CONFIG_IMAGE,
                CONFIG_IMAGE_REPOSITORY,
                CONFIG_MACHINE,
                CONFIG_TASK,
                CONFIG_TASK_DEFINITION,
                GET_ACCESS_KEY,
                VIEW_CONFIG_MACHINE,
                VIEW_DB_AGENT_REG,
                UPDATE_DB_AGENT_REG
        ));

        return Collections.unmodifiableList(actionsCheckedWithAccountPermission);
    }

    /**
     * Unlike the account-check list, this one comes back as a plain modifiable ArrayList. Each
     * call builds a new one, so a caller's changes never reach later calls or the list that
     * getApplicationConfigurationPermissionActions copies in with addAll.
     */
    public static List<PermissionAction> getPermissionsForApplicationPermissionCheck() {
        List<PermissionAction> actionsCheckedWithApplicationPermission = new ArrayList<>();

        actionsCheckedWithApplicationPermission.addAll(Arrays.asList(

                CONFIG,
                CONFIG_AGENT_OPERATIONS,
                CONFIG_BACKEND_INFO,
                CONFIG_COMPONENT,
                CONFIG_HEALTH_METRIC_DEF,
                CONFIG_HOTSPOTS,
                CONFIG_NODE,
                CONFIG_WORKFLOW,
                CONFIG_APP_PROPERTIES,
                CREATE_NODE,
                CREATE_WORKFLOW,
                DELETE_ADDS,
                DELETE_METRICS,
                DELETE_RSD,
                DISSOCIATE_BACKEND,
                CREATE_EVENTS
        ));

        return actionsCheckedWithApplicationPermission;
    }

    //These are Component related permissions that have not been already been granted by other permissions, application or account
    public static List<PermissionAction> getApplicationComponentConfigurationPermissionActions() {
        // Every entry is also in getApplicationConfigurationPermissionActions: ten come from the
        // APM list and CONFIG_AGENT_OPERATIONS from its extras. The result is fixed-size.
        return Arrays.asList(
                CONFIG_TRANSACTION_DETECTION,
                CONFIG_BACKEND_DETECTION,
                CONFIG_MEMORY_MONITORING,
                CONFIG_AGENT_PROPERTIES,
                CONFIG_SERVICE_ENDPOINTS,
                LOCK_DOWN_AGENT_LOCAL_CONFIG,
                CONFIG_JMX,
                ENABLE_JMX_OPERATIONS,
                MANAGE_CUSTOM_DASHBOARD_TEMPLATES,
                CONFIG_AGENT_OPERATIONS,
                MDS_ADMIN
        );
    }

    /**
     * Returns different set of mandate permissions for singularity agent ui
     */
    public static Set<PermissionAction> getSingularityAgentUiPermissionActions() {
        // Each call builds a new mutable HashSet of six actions, so a caller may change it without
        // affecting others. Its iteration order is not defined.
        return new HashSet<PermissionAction>(Arrays.asList(
                VIEW,
                VIEW_DBMON_UI,
                VIEW_BUSINESS_FLOW,
                VIEW_SIM,
                ENABLE_DEVELOPMENT_MODE,
                VIEW_SCHEDULED_REPORTS
        ));

    }

}
