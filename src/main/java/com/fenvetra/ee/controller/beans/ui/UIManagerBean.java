/*
 * Serves the UI layer as a stateless session bean: it reads and stores per-user preferences (flow
 * maps, dashboards, quests, general settings), builds application problem lists, pages through the
 * event stream, and fills EUM performance summaries and metric view data, plus a generator that
 * writes fake test events. Instance fields hold only injected collaborators; each public method
 * gathers its inputs, calls managers or services, and reshapes the results into UI objects. Event
 * stream paging depends on a cursor: each filter-to-query helper returns null once its source is
 * exhausted or nothing is selected, so callers must pass back the cursor from the previous page.
 * Metric reads take one of two query paths, chosen per call by
 * configManager.isMetricQueryServiceEnabledWithGranularity(), and the results are then matched
 * back to their requests by array index.
 */
package com.fenvetra.ee.controller.beans.ui;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.eventsvc.sql.event.dashboard.EventDashboardRequestHandler;
import com.appdynamics.eventsvc.sql.event.dashboard.RequestType;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.NotificationSeverityHelper;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.ActivityTraceEventDetails;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.ApplicationProblem;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetailsResults;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryFilter;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummaryResults;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ObjectContentSummaryEventDetails;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.dto.memory.ActivityTrace;
import com.fenvetra.ee.controller.api.dto.memory.ObjectContentSummary;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.GeneralUserPreferences;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.preferences.dashboards.DashboardPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.Position3D;
import com.fenvetra.ee.controller.api.dto.preferences.quests.QuestPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotPolicy;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.ui.EUMConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMMultiEntityMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.FlexInitData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IComputeCenterManager;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import org.apache.commons.lang.ArrayUtils;

@Stateless
@Local(value = { IUIManager.class, IUIManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal {

    // The ten policy-violation event types. isPolicyViolationEvent scans this array, and
    // generateTestEvents sends these types down its policy branches, where each event is tied to a
    // policy template rather than created once per severity. The array is public, static and
    // mutable, so any change to its contents changes which types the generator treats as policy
    // events.
    public static EventType[] eventTypesPolicyViolations = new EventType[] { EventType.POLICY_OPEN_WARNING,
            EventType.POLICY_OPEN_CRITICAL,
            EventType.POLICY_CONTINUES_WARNING,
            EventType.POLICY_CONTINUES_CRITICAL,
            EventType.POLICY_UPGRADED,
            EventType.POLICY_DOWNGRADED,
            EventType.POLICY_CLOSE_WARNING,
            EventType.POLICY_CLOSE_CRITICAL,
            EventType.POLICY_CANCELED_WARNING,
            EventType.POLICY_CANCELED_CRITICAL };

    // Every event type that generateTestEvents walks through, filled once by the static block
    // below; the order of the list is the order in which test events are created.
    public static EventType[] eventTypesAll;

    static {
        // The first ten entries repeat eventTypesPolicyViolations, and the generator recognises
        // them through that array, not through their position here. The other 63 entries,
        // including LICENSE and the eight anomaly types, take the non-policy branches.
        List<EventType> list = new ArrayList<EventType>();
        list.add(EventType.POLICY_OPEN_WARNING);
        list.add(EventType.POLICY_OPEN_CRITICAL);
        list.add(EventType.POLICY_CONTINUES_WARNING);
        list.add(EventType.POLICY_CONTINUES_CRITICAL);
        list.add(EventType.POLICY_UPGRADED);
        list.add(EventType.POLICY_DOWNGRADED);
        list.add(EventType.POLICY_CLOSE_WARNING);
        list.add(EventType.POLICY_CLOSE_CRITICAL);
        list.add(EventType.POLICY_CANCELED_WARNING);
        list.add(EventType.POLICY_CANCELED_CRITICAL);
        // From here on, the types are outside eventTypesPolicyViolations, so the generator creates
        // them per severity value and not per policy.
        list.add(EventType.APPLICATION_ERROR);
        list.add(EventType.DEADLOCK);
        list.add(EventType.RESOURCE_POOL_LIMIT);
        list.add(EventType.APPLICATION_DEPLOYMENT);
        list.add(EventType.APP_SERVER_RESTART);
        list.add(EventType.APPLICATION_CONFIG_CHANGE);
        list.add(EventType.LICENSE);
        list.add(EventType.DISK_SPACE);
        list.add(EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY);
        list.add(EventType.AGENT_CONFIGURATION_ERROR);
        list.add(EventType.DEV_MODE_CONFIG_UPDATE);
        list.add(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED);
        list.add(EventType.AGENT_METRIC_REG_LIMIT_REACHED);
        list.add(EventType.AGENT_STATUS);
        list.add(EventType.INFO_INSTRUMENTATION_VISIBILITY);
        list.add(EventType.DIAGNOSTIC_SESSION);
        list.add(EventType.INTERNAL_UI_EVENT);
        list.add(EventType.AGENT_EVENT);
        list.add(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS);
        list.add(EventType.EUM_INTERNAL_ERROR);
        list.add(EventType.MEMORY_LEAK_DIAGNOSTICS);
        list.add(EventType.SYSTEM_LOG);
        list.add(EventType.ACTIVITY_TRACE);
        list.add(EventType.OBJECT_CONTENT_SUMMARY);
        list.add(EventType.APPDYNAMICS_DATA);
        list.add(EventType.AZURE_AUTO_SCALING);
        list.add(EventType.AGENT_DIAGNOSTICS);
        list.add(EventType.MEMORY);
        list.add(EventType.APPLICATION_CRASH);
        list.add(EventType.CLR_CRASH);
        list.add(EventType.CUSTOM);
        list.add(EventType.APPLICATION_DISCOVERED);
        list.add(EventType.TIER_DISCOVERED);
        list.add(EventType.NODE_DISCOVERED);
        list.add(EventType.MACHINE_DISCOVERED);
        list.add(EventType.BT_DISCOVERED);
        list.add(EventType.SERVICE_ENDPOINT_DISCOVERED);
        list.add(EventType.BACKEND_DISCOVERED);
        list.add(EventType.WARROOM_NOTE);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT);

        // Cloud synthetics event types
        list.add(EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT);

        // Synthetic event types for performance
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT);
        list.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT);

        // Mobile crash related event
        list.add(EventType.MOBILE_NEW_CRASH_EVENT);

        // Anomaly related events
        list.add(EventType.ANOMALY_OPEN_WARNING);
        list.add(EventType.ANOMALY_OPEN_CRITICAL);
        list.add(EventType.ANOMALY_UPGRADED);
        list.add(EventType.ANOMALY_DOWNGRADED);
        list.add(EventType.ANOMALY_CLOSE_WARNING);
        list.add(EventType.ANOMALY_CLOSE_CRITICAL);
        list.add(EventType.ANOMALY_CANCELED_WARNING);
        list.add(EventType.ANOMALY_CANCELED_CRITICAL);

        // Passing a zero-length array lets toArray allocate a correctly typed array of the list's
        // size, 73 entries in all.
        eventTypesAll = list.toArray(new EventType[] {});
    }

    // The four LICENSE subtypes. At the application level, generateTestEvents creates one INFO
    // event for each of these strings instead of one per severity. At the component, node and
    // business transaction levels, LICENSE is skipped entirely.
    public static String[] subtypesForLicense =
            new String[]{"License File Not Found",
            "License Expired",
            "License Limit Reached",
            "Invalid License File"
            };

    // Used both as the preference type and as the preference name for quest state. The field is
    // not final, so reassigning it at runtime would change the key under which getQuestState
    // looks.
    public static String QUESTS_USER_PREFERENCE_KEY = "QUESTS_USER_PREFERENCE_KEY";
    public static final String LINKED_TO_COMPUTE_CENTER_TOKEN = "_linkedToCC_";
    // Default row cap of 600, applied when a filter gives maxRows of zero or less and used for
    // every problem and error query. getEventStreamItemsInternal also treats a page holding at
    // least this many event summaries as a sign that more pages exist.
    public static final int MAX_EVENTS_OR_RSD = 600;
    // Point count passed by the deprecated EUM details overloads, which take no
    // maxDataPointsPerMetric argument.
    private static final int MAX_DATA_POINTS_PER_METRIC_FOR_DEPRECATED_UNUSED_METHODS = 120;

    private static Logger logger = Logger.getLogger(UIManagerBean.class.getName());

    // Source of workflows for updateWorkflow, which reads the stored version before writing.
    @EJB
    private IComputeCenterManager computeCenterManager;
    @EJB
    private IWorkflowManager workflowManager;
    // Public event manager, used for summary, detail and count queries; test events are written
    // through eventManagerInternal instead.
    @EJB
    private IEventManager eventManager;
    @EJB
    private IEventManagerInternal eventManagerInternal;
    // The field name is used as it stands. It supplies the incidents that getApplicationProblems
    // turns into policy-violation problems.
    @Inject
    private IncidentQueryService incidentManger;

    @EJB
    private IRequestDataManager requestDataManager;
    // Used in two roles: it resolves metric paths to ids on every metric path, and it also fetches
    // the data itself when the granularity-enabled query service is switched off.
    @EJB
    private IMetricQueryManagerInternal metricQueryManager;
    // Persistence for every user preference read or written here: selected, default, by id, and by
    // key for the current user.
    @EJB
    private IUserPreferenceManager userPreferenceManager;
    // Resolves components, nodes and backends. It also supplies the parent lookups that flow-map
    // preference fallback uses to climb from a node to a component to an application.
    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;
    @EJB
    private IPolicyManager policyManager;
    @EJB
    private IApplicationManagerInternal applicationManager;
    // Supplies application diagnostic data summaries, and the MOBILE_REQUEST entities that
    // addPolicyEvents uses to link mobile events to mobile applications.
    @EJB
    private IApplicationDiagnosticDataManagerInternal applicationDiagnosticDataManager;
    @EJB
    private IEventReactorManager eventReactorManager;
    @EJB
    private IAccountConfigurationManager accountConfigurationManager;
    // Reads and writes agent configurations, and applies the agent-disabled property across
    // applications.
    @EJB
    private IAgentManager agentManager;
    // Provides the web and mobile percentile information that decides which percentile metrics the
    // EUM summaries and details fill in.
    @EJB
    private IEUMManager eumManager;
    @EJB
    private IAccountManager accountManager;

    // Licensing checks for log and transaction analytics, used by getFlexInitData and
    // isAnalyticsEnabled.
    @EJB
    private IAnalyticsFeatureManager analyticsFeatureManager;

    // Resolves the caller's identity into the USER entity id that scopes most preference keys
    // here; general preferences use getCurrentUserProto instead.
    @Inject
    private IIdentityManager identityManager;

    // Maps an application and a metric path prefix to metric definitions, each with its full path
    // split into elements; every EUM summary and details call starts here.
    @Inject
    private MetricBrowserService metricBrowserInternal;

    // Business transaction lookups, including the no-permission-check fetch used when climbing
    // from a business transaction to its parent application.
    @Inject
    private BtService btService;

    // Query service used in place of metricQueryManager's data calls whenever
    // configManager.isMetricQueryServiceEnabledWithGranularity() is true; its MetricDataV2 results
    // are converted back to MetricData before use.
    @Inject
    private MetricQueryService metricQueryService;

    static {
        logger = Logger.getLogger(UIManagerBean.class.getName());
    }

    // REQUIRED, so it joins the caller's transaction or starts a new one. It reads the current
    // account once and passes its name and id to both analytics licence checks, leaving every
    // other field of the returned object at its default.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public FlexInitData getFlexInitData() throws ServerException {
        FlexInitData flexInitData = new FlexInitData();

        AccountSummary accountSummary = accountManager.getCurrentAccountSummary();
        String localAccountName = accountSummary.getName();
        long accountId = accountSummary.getId();

        flexInitData.setLogAnalyticsEnabled(analyticsFeatureManager.isLogAnalyticsLicensed(localAccountName, accountId));
        flexInitData.setTransactionAnalyticsEnabled(analyticsFeatureManager.isTransactionAnalyticsLicensed(
                localAccountName, accountId));

        return flexInitData;
    }

    @Override
    public long[] getNodesThatDoNotSupportDevMode(long applicationId) throws ServerException {
        // VIEW permission on the application is checked first; the final true argument is passed
        // through to the inherited checkPermission.
        checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
        ApplicationComponentNode[] nodes = applicationComponentManager
                .getApplicationComponentNodesByApplicationId(applicationId);
        // A node counts as supporting dev mode only when one of its meta-info entries is equal to
        // this exact pair under NameValuePair.equals. A node with no meta-info entries at all is
        // therefore reported as unsupported.
        NameValuePair supportsDevMode = new NameValuePair("supportsDevMode", "true");
        List<Long> nodeIds = new ArrayList<Long>();
        for (ApplicationComponentNode node : nodes) {
            boolean isSupported = false;
            // The inner loop does not stop at the first match, so each node's full meta-info list
            // is scanned; a flag that is set once stays set.
            for (NameValuePair metaInfo : node.getMetaInfo()) {
                if (metaInfo.equals(supportsDevMode)) {
                    isSupported = true;
                }
            }
            if (!isSupported) {
                nodeIds.add(node.getId());
            }
        }
        // Unboxes the collected ids into a primitive array in node order; an application with no
        // nodes gives an empty array.
        long[] rtn = new long[nodeIds.size()];
        for (int i = 0; i < nodeIds.size(); i++) {
            rtn[i] = nodeIds.get(i);
        }
        return rtn;
    }

    @Override
    public ApplicationComponentNode[] getApplicationComponentNodesThatDoNotSupportDevMode(long applicationId)
            throws ServerException {
        // Uses the same permission check and the same supportsDevMode test as
        // getNodesThatDoNotSupportDevMode, but returns the node objects instead of their ids. Any
        // change to how support is detected has to be made in both methods.
        checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
        ApplicationComponentNode[] nodes = applicationComponentManager
                .getApplicationComponentNodesByApplicationId(applicationId);
        NameValuePair supportsDevMode = new NameValuePair("supportsDevMode", "true");
        List<ApplicationComponentNode> nodesNotSupport = new ArrayList<ApplicationComponentNode>();
        for (ApplicationComponentNode node : nodes) {
            boolean isSupported = false;
            for (NameValuePair metaInfo : node.getMetaInfo()) {
                if (metaInfo.equals(supportsDevMode)) {
                    isSupported = true;
                }
            }
            if (!isSupported) {
                nodesNotSupport.add(node);
            }
        }
        // Copies the collected nodes into an array of exactly the right size, keeping the order in
        // which the manager returned them.
        ApplicationComponentNode[] rtn = new ApplicationComponentNode[nodesNotSupport.size()];
        for (int i = 0; i < nodesNotSupport.size(); i++) {
            rtn[i] = nodesNotSupport.get(i);
        }
        return rtn;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createUserPreference(String typeKey, String userPreferenceName, AUserPreferenceValue value)
            throws ServerException {
        // A null type or name is logged and rejected before any identity lookup. An empty string
        // passes this check.
        if (typeKey == null || userPreferenceName == null) {
            logger.warning("Attempt to create user preference with typeKey or userPreferenceName of null");
            throw new InternalServerException("Error creating persisted preferences");
        }
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType(typeKey);
        // Two-step lookup: first the current identity, then the user entity behind it; the user's
        // id becomes the USER entity the key is bound to.
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER, currentUser.getId()));
        UserPreference userPreference = new UserPreference();
        userPreference.setValue(value);
        userPreference.setPreferenceKey(preferenceKey);
        userPreference.setName(userPreferenceName);
        return userPreferenceManager.createUserPreference(userPreference);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference updateUserPreference(String typeKey, AUserPreferenceValue newValue) throws ServerException {
        if (typeKey == null) {
            logger.warning("Attempting to update dashboard preferences with typeKey of null");
            throw new InternalServerException("Error updating persisted preferences.");
        } else {
            UserPreferenceKey preferenceKey = new UserPreferenceKey();
            preferenceKey.setType(typeKey);
            IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
            UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
            preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER, currentUser.getId()));
            // Preferences are looked up by the full key (type plus USER entity), so another user's
            // preference of the same type is never matched.
            UserPreference[] userPreferences = userPreferenceManager.getCurrentUserPreferencesOfKey(preferenceKey);
            if (userPreferences == null || userPreferences.length != 1) {
                // only a single existing preference can be updated
                throw new InternalServerException("Error updating persisted preferences.");
            } else {
                // if one exists, then update that one
                UserPreference userPreference = userPreferences[0];
                userPreference.setValue(newValue);
                return userPreferenceManager.updateUserPreference(userPreference);
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference getFlowViewPreferenceForEntity(EntityDefinition eDef, boolean useParentPreference) throws ServerException {
        //1.validate input
        if (eDef == null || eDef.getEntityType() == null) {
            throw new InternalServerException("EntityDefinition not specified");
        } else {
            //TODO check for permission
            if (eDef.getEntityId() <= 0) {
                // Ids must be positive: zero and negative ids are rejected before any lookup.
                throw new InternalServerException("Entity id [" + eDef.getEntityId() + "] is invalid.");
            } else {
                // Only five entity types are accepted here. ACCOUNT, which the HTML variant
                // accepts, is rejected.
                if (eDef.getEntityType() != EntityType.APPLICATION &&
                        eDef.getEntityType() != EntityType.BUSINESS_TRANSACTION &&
                        eDef.getEntityType() != EntityType.APPLICATION_COMPONENT &&
                        eDef.getEntityType() != EntityType.APPLICATION_COMPONENT_NODE &&
                        eDef.getEntityType() != EntityType.BACKEND) {
                    throw new InternalServerException("EntityType [" + eDef.getEntityType() + "] not supported.");
                } else {
                    //2.contruct user preference key
                    UserPreferenceKey key = new UserPreferenceKey();
                    key.setEntityDefinition(eDef);
                    // Same entity as the HTML lookup but a different type string, so FLOW_VIEW and
                    // HTML_FLOW_VIEW preferences are stored and selected independently.
                    key.setType("FLOW_VIEW");
                    //3.query for selected type (not useParentPreference) for entity or default one
                    UserPreference entityPref = null;
                    entityPref = userPreferenceManager.getSelectedPreference(key);

                    // The instanceof test already fails for null, so a preference with no value,
                    // or with a value of another kind, falls through to the default lookup.
                    if (entityPref != null &&
                            entityPref.getValue() != null &&
                            entityPref.getValue() instanceof FlowViewPreferenceValue) {
                        return entityPref;
                    } else {
                        entityPref = userPreferenceManager.getDefaultUserPreference(key);
                        if (entityPref != null &&
                                entityPref.getValue() != null &&
                                entityPref.getValue() instanceof FlowViewPreferenceValue) {
                            return entityPref;
                        } else {
                            // Parent chain: a business transaction or component climbs to its
                            // application, and a node climbs to its component, and from there to
                            // the application on the next call. Application and backend have no
                            // parent and end the climb with null. Example: node 42 in component 7
                            // of application 3, with nothing stored at any level, makes three
                            // calls and returns null at the application.
                            if (useParentPreference) {
                                //try to find parent preference
                                EntityDefinition parentEntity = null;
                                if (eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) {
                                    //parent of bt is application
                                    ABusinessTransactionObject bt = btService.getBusinessTransactionObjectNoPermCheck(eDef.getEntityId());

                                    parentEntity = new EntityDefinition(EntityType.APPLICATION, bt.getApplicationId());
                                } else if (eDef.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                                    //parent of component is application
                                    ApplicationComponent component =
                                            applicationComponentManager.getApplicationComponentById(eDef.getEntityId());
                                    parentEntity = new EntityDefinition(EntityType.APPLICATION, component.getApplicationId());
                                } else if (eDef.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                                    //parent of node is component
                                    Long componentId = applicationComponentManager.getApplicationComponentIdByNodeId(eDef.getEntityId());
                                    parentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
                                } else {
                                    return null;
                                }

                                // useParentPreference stays true through the recursion, so on this
                                // path the HTML conversion below is never tried for any entity in
                                // the chain.
                                return getFlowViewPreferenceForEntity(parentEntity, useParentPreference);
                            } else {
                                //return default bt preference from HTML controller
                                if (eDef != null && eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) {
                                    return convertHTMLDefaultBTFlowmapToFlexFlowmap(eDef);
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // NOT_SUPPORTED suspends any caller transaction while it runs. It reads the business
    // transaction's HTML flow map (with parent fallback) and copies it into a new shared FLOW_VIEW
    // preference. It rescales member positions into a centred box, applies fixed display settings,
    // stores the result and marks it as the selected preference. It returns null when there is no
    // HTML preference or its value is of another kind.
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public UserPreference convertHTMLDefaultBTFlowmapToFlexFlowmap(EntityDefinition eDef) throws ServerException {
        if (eDef != null && eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) {
            // A preferenceId of -1 makes the HTML lookup skip the by-id fetch and use the
            // selected, then default, then parent order.
            UserPreference rawPreference = getHTMLFlowViewPreferenceForEntity(eDef, true, -1);
            if (rawPreference == null) {
                return null;
            } else {
                AUserPreferenceValue preferenceValue = rawPreference.getValue();
                if (preferenceValue != null && preferenceValue instanceof HTMLFlowViewPreferenceValue) {
                    // build a shared flex preference from the HTML one and store it
                    UserPreferenceKey key = new UserPreferenceKey();
                    key.setEntityDefinition(eDef);
                    key.setType("FLOW_VIEW");
                    UserPreference flexPreference = new UserPreference();
                    flexPreference.setName(rawPreference.getName());
                    flexPreference.setPreferenceKey(key);
                    // Marked shared, and named after the HTML preference it was copied from.
                    flexPreference.setShared(true);

                    HTMLFlowViewPreferenceValue htmlPreference = (HTMLFlowViewPreferenceValue) preferenceValue;
                    // The FlowViewPreferenceValue constructor builds the flow value from the HTML
                    // one; the members iterated below come from it.
                    FlowViewPreferenceValue flowPreference = new FlowViewPreferenceValue(htmlPreference);
                    flexPreference.setValue(flowPreference);

                    // Normalisation needs at least one member and assumes each member has a
                    // non-null position. A null or empty member list skips it, and only the fixed
                    // settings below are applied.
                    if (flowPreference.getMembers() != null && flowPreference.getMembers().length > 0) {
                        //normalize position to allow for good fit for default layout
                        Float minX = null;
                        Float minY = null;
                        Float maxX = null;
                        Float maxY = null;
                        for (FlowViewMember member : flowPreference.getMembers()) {
                            // One pass over the members finds the bounding box. Boxed Float values
                            // start as null so that the first member always sets all four bounds.
                            if (minX == null || member.getPosition().getX() < minX) {
                                minX = member.getPosition().getX();
                            }
                            if (maxX == null || member.getPosition().getX() > maxX) {
                                maxX = member.getPosition().getX();
                            }
                            if (minY == null || member.getPosition().getY() < minY) {
                                minY = member.getPosition().getY();
                            }
                            if (maxY == null || member.getPosition().getY() > maxY) {
                                maxY = member.getPosition().getY();
                            }
                        }
                        // Example: x from 100 to 300 and y from 50 to 150 give deltaX 200, deltaY
                        // 100 and an aspect ratio of 2.
                        float deltaX = maxX - minX;
                        float deltaY = maxY - minY;
                        // When every member shares one y value, deltaY is 0 and the ratio falls
                        // back to 1, so there is no division by zero. convertToRange then places
                        // every y at the midpoint of its target range.
                        float aspectRatio = deltaY > 0 ? deltaX / deltaY : 1;
                        float xWidth = (float) 0.4;
                        // The x span is always 0.4 of the unit square and the y span follows the
                        // aspect ratio. With ratio 2, yWidth is 0.2, so x is mapped into 0.3 to
                        // 0.7 and y into 0.4 to 0.6, keeping the layout's proportions.
                        float yWidth = xWidth / aspectRatio;
                        for (FlowViewMember member : flowPreference.getMembers()) {
                            // Each coordinate is mapped into a range centred on 0.5. Example: a
                            // member at (200, 100) with the bounds above becomes (0.5, 0.5), the
                            // centre of the box.
                            member.getPosition().setX(
                                    convertToRange(
                                            member.getPosition().getX(),
                                            minX,
                                            maxX,
                                            (float) 0.5 - xWidth / 2,
                                            (float) 0.5 + xWidth / 2));
                            member.getPosition().setY(
                                    convertToRange(
                                            member.getPosition().getY(),
                                            minY,
                                            maxY,
                                            (float) 0.5 - yWidth / 2,
                                            (float) 0.5 + yWidth / 2));
                        }
                    }
                    // Fixed canvas, font and zoom settings replace whatever values the constructor
                    // set, so every converted map starts with the same look.
                    flowPreference.setWidth(6000);
                    flowPreference.setHeight(6000);
                    long[] backgroundColors = new long[]{0x00FFFFFF};
                    flowPreference.setBackgroundColors(backgroundColors);
                    flowPreference.setNodeNumberBadgeFontSize(11);
                    flowPreference.setMaxNodeNumberBadgeFontSize(18);
                    flowPreference.setPetFontSize(13);
                    flowPreference.setMaxPetFontSize(22);
                    flowPreference.setFlowStatsFontSize(13);
                    flowPreference.setMaxFlowStatsFontSize(22);
                    flowPreference.setMinZoomForPetLabelVisibility(0.4);
                    flowPreference.setMinZoomForExitStatVisibility(0.4);
                    flowPreference.setZoomLevel(1.25f);
                    // The view centre is set to (0.5, 0.5), which matches the centre of the
                    // normalised member box built above.
                    flowPreference.setCenter(new Position3D());
                    flowPreference.getCenter().setX(0.5f);
                    flowPreference.getCenter().setY(0.5f);

                    // The preference is stored first, because changeSelectedPreferenceTo needs the
                    // id that only the stored copy carries; the stored copy is what is returned.
                    UserPreference rtn = userPreferenceManager.createUserPreference(flexPreference);

                    userPreferenceManager.changeSelectedPreferenceTo(rtn.getId());
                    return rtn;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UserPreference getHTMLFlowViewPreferenceForEntity(EntityDefinition eDef, boolean useParentPreference, long preferenceId) throws ServerException {

        // Validation happens before the by-id shortcut, so even a request by id needs a valid
        // entity definition.
        if( eDef == null || eDef.getEntityType() == null ) {
            throw new InternalServerException("EntityDefinition not specified");
        }
        else if( eDef.getEntityId() <= 0 )
        {
            throw new InternalServerException("Entity id [" + eDef.getEntityId() + "] is invalid.");
        }

        if( eDef.getEntityType() != EntityType.ACCOUNT &&
            eDef.getEntityType() != EntityType.APPLICATION &&
            eDef.getEntityType() != EntityType.BUSINESS_TRANSACTION &&
            eDef.getEntityType() != EntityType.APPLICATION_COMPONENT &&
            eDef.getEntityType() != EntityType.APPLICATION_COMPONENT_NODE &&
            eDef.getEntityType() != EntityType.BACKEND )
        {
            throw new InternalServerException("EntityType [" + eDef.getEntityType() + "] not supported.");
        }


        // Check if an entity specific preference exists. If so, then use that,
        UserPreferenceKey key = new UserPreferenceKey();
        key.setEntityDefinition(eDef);
        key.setType("HTML_FLOW_VIEW");
        UserPreference entityPref = null;
        // Zero counts as a real id. Only a negative value, such as the -1 passed by the flow-map
        // conversion, selects the search path.
        if (preferenceId >= 0 )
        {
            // Whatever the manager returns is passed back as it is, including null, and the
            // instanceof checks below are not applied.
            entityPref = userPreferenceManager.getUserPreferenceById(preferenceId);
            return entityPref;
        }
        else
        {
            entityPref = userPreferenceManager.getSelectedPreference(key);
        }

        // Only an HTMLFlowViewPreferenceValue counts as a hit; a null value or one of another kind
        // moves on to the default lookup.
        if( entityPref != null && entityPref.getValue() != null && entityPref.getValue() instanceof HTMLFlowViewPreferenceValue )
        {
            return entityPref;
        }
        else
        {
            // Check if there is a default-preference for that entity.
            entityPref = userPreferenceManager.getDefaultUserPreference(key);
            if( entityPref != null && entityPref.getValue() != null && entityPref.getValue() instanceof HTMLFlowViewPreferenceValue )
            {
                return entityPref;
            }
            // Fall back to the preference of the parent entity.
            else
            {
                if( useParentPreference )
                {

                    EntityDefinition parentEntity = null;

                    // Same parent chain as the FLOW_VIEW lookup: a business transaction or
                    // component goes to its application, a node goes to its component. ACCOUNT,
                    // APPLICATION and BACKEND end the search with null.
                    if( eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION )
                    {
                        // In case this is a BT, then check the application ID.
                        ABusinessTransactionObject bt = btService.getBusinessTransactionObjectNoPermCheck(eDef.getEntityId());
                        parentEntity = new EntityDefinition(EntityType.APPLICATION, bt.getApplicationId());

                    }
                    else if( eDef.getEntityType() == EntityType.APPLICATION_COMPONENT  )
                    {
                        ApplicationComponent component = applicationComponentManager.getApplicationComponentById(eDef.getEntityId());
                        parentEntity = new EntityDefinition(EntityType.APPLICATION, component.getApplicationId());
                    }
                    else if( eDef.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE  )
                    {
                        Long componentId = applicationComponentManager.getApplicationComponentIdByNodeId(eDef.getEntityId());
                        parentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
                    }
                    else {
                        return null;
                    }

                    // preferenceId is always negative on this path, because non-negative ids
                    // returned above, so the parent level also uses the selected and default
                    // lookups.
                    return getHTMLFlowViewPreferenceForEntity(parentEntity,useParentPreference,preferenceId);
                }
            }
            // Reached when neither selected nor default matched and parent fallback is off.
            return null;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createHTMLFlowViewPreference(UserPreferenceKey key, EntityDefinition eDef, final String name) throws ServerException {
        // Create a User Preference.
        UserPreference userPref = new UserPreference();

        // Add the HTMLFlowViewPreferenceValue with the members
        HTMLFlowViewPreferenceValue appFlowPrefs = new HTMLFlowViewPreferenceValue();
        // Initialize
        appFlowPrefs.setMembers(new FlowViewMember[0]);
        appFlowPrefs.setDefaults();
        userPref.setValue(appFlowPrefs);

        // Fill in the key,
        key.setEntityDefinition(eDef);

        // The type is forced to HTML_FLOW_VIEW whatever the caller set, so the result is found by
        // getHTMLFlowViewPreferenceForEntity.
        key.setType("HTML_FLOW_VIEW");
        userPref.setPreferenceKey(key);
        if (null != name)
        {
            userPref.setName(name);
        }
        else
        {
            userPref.setName("Default Flow Map");
        }

        // Create & Retrieve the User Preference
        return userPreferenceManager.createUserPreference(userPref);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getDashboardPreference(String typeKey) throws ServerException {
        return getUserPreference(typeKey);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createDashboardPreference(String typeKey, String dashboardPreferenceName, int version, String configuration) throws ServerException
    {
        DashboardPreferenceValue dashboardPreferenceValue = new DashboardPreferenceValue();
        dashboardPreferenceValue.setVersionNumber(version);
        dashboardPreferenceValue.setDashboardConfig(configuration);
        return createUserPreference(typeKey, dashboardPreferenceName, dashboardPreferenceValue);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference updateDashboardUserPreference(String typeKey, String dashboardPreferenceName, int version, String configuration) throws ServerException
    {
        DashboardPreferenceValue dashboardPreferenceValue = new DashboardPreferenceValue();
        dashboardPreferenceValue.setVersionNumber(version);
        dashboardPreferenceValue.setDashboardConfig(configuration);
        return updateUserPreference(typeKey, dashboardPreferenceValue);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getUserPreference(String typeKey) throws ServerException {
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType(typeKey);
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER,currentUser.getId()));
        UserPreference[] userPreferences = userPreferenceManager.getCurrentUserPreferencesOfKey(preferenceKey);
        if (null !=  userPreferences && 1 == userPreferences.length )
        {
            return userPreferences[0];
        }
        else
        {
            return null;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getQuestState() throws ServerException {
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType(QUESTS_USER_PREFERENCE_KEY);
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER,currentUser.getId()));
        UserPreference[] userPreferences = userPreferenceManager.getCurrentUserPreferencesOfKey(preferenceKey);
        if (null !=  userPreferences && 1 == userPreferences.length )
        {
            return userPreferences[0];
        }
        else
        {
            // This object is not stored here; it becomes persistent only if markQuestCompleted
            // calls createUserPreference with it.
            UserPreference userPreference = new UserPreference();
            userPreference.setPreferenceKey(preferenceKey);
            userPreference.setName(QUESTS_USER_PREFERENCE_KEY);
            return userPreference;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void markQuestCompleted(int questId) throws ServerException {
        UserPreference userPreference = this.getQuestState();
        QuestPreferenceValue userPreferenceValue = (QuestPreferenceValue) userPreference.getValue();
        if(null != userPreferenceValue)
        {
            // quest preference already exists, modify it
            userPreferenceValue.getCompleted().add(questId);
            this.userPreferenceManager.updateUserPreference(userPreference);
        }
        else
        {
            // create quest preference for first time
            userPreferenceValue = new QuestPreferenceValue();
            // A HashSet, so marking the same quest twice in a later call leaves one entry, not
            // two.
            HashSet<Integer> completedSet = new HashSet<Integer>();
            completedSet.add(questId);
            userPreferenceValue.setCompleted(completedSet);
            userPreference.setValue(userPreferenceValue);
            this.userPreferenceManager.createUserPreference(userPreference);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markPreferenceDefault(UserPreference pref) throws ServerException {
        userPreferenceManager.changeDefaultUserPreference(pref.getId());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Workflow updateWorkflow(Workflow workflow) throws ServerException {
        Workflow existingWF = workflowManager.getWorkflowById(workflow.getId());
        workflow.setVersion(existingWF.getVersion());
        return workflowManager.updateWorkflow(workflow);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ActivityTrace[] getActivityTraces(long applicationDiagnosticDataId, TimeRangeSpecifier timeRange, int maxRows) throws ServerException {
        // A null range is rejected up front, because each details call below needs it.
        if (timeRange == null)
        {
            throw new IllegalOperationException("Time Range is not specified");
        }

        EventQueryScope queryScope = new EventQueryScope();
        EntityDefinition[] entityDefs = new EntityDefinition[1];
        entityDefs[0] = new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, applicationDiagnosticDataId);
        queryScope.setAffectedEntities(entityDefs);
        queryScope.setMaxRows(maxRows);
        EventType[] eventTypes = new EventType[1];
        eventTypes[0] = EventType.ACTIVITY_TRACE;
        queryScope.setEventTypes(eventTypes);
        // One summary query, followed by one details call per summary, so maxRows also bounds the
        // number of follow-up calls.
        EventSummary[] summaries = eventManager.getEventSummaries(queryScope);

        List<ActivityTrace> traces = new ArrayList<ActivityTrace>();
        for (EventSummary summary : summaries )
        {
            EventDetails details = eventManager.getEventDetails(summary.getId(), timeRange);
            // The instanceof test already excludes null; the explicit null check changes nothing.
            if (null != details && details instanceof ActivityTraceEventDetails)
            {
                ActivityTrace activityTrace = new ActivityTrace();
                activityTrace.setSummary(summary);
                activityTrace.setDetails((ActivityTraceEventDetails)details);
                traces.add(activityTrace);
            }
        }

        // Traces keep the order in which the summaries were returned.
        return traces.toArray(new ActivityTrace[traces.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ObjectContentSummary[] getObjectContentSummaries(long applicationDiagnosticDataId, TimeRangeSpecifier timeRange, int maxRows) throws ServerException {
        if (timeRange == null)
        {
            throw new IllegalOperationException("Time Range is not specified");
        }

        EventQueryScope queryScope = new EventQueryScope();
        EntityDefinition[] entityDefs = new EntityDefinition[1];
        entityDefs[0] = new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, applicationDiagnosticDataId);
        queryScope.setAffectedEntities(entityDefs);
        queryScope.setMaxRows(maxRows);
        EventType[] eventTypes = new EventType[1];
        eventTypes[0] = EventType.OBJECT_CONTENT_SUMMARY;
        queryScope.setEventTypes(eventTypes);
        // As with activity traces, the summary query is not limited by time; only the details
        // calls receive timeRange.
        EventSummary[] summaries = eventManager.getEventSummaries(queryScope);

        List<ObjectContentSummary> contentSummaries = new ArrayList<ObjectContentSummary>();
        for (EventSummary summary : summaries )
        {
            EventDetails details = eventManager.getEventDetails(summary.getId(), timeRange);
            if (null != details && details instanceof ObjectContentSummaryEventDetails)
            {
                ObjectContentSummary objectContentSummary = new ObjectContentSummary();
                objectContentSummary.setSummary(summary);
                objectContentSummary.setDetails((ObjectContentSummaryEventDetails)details);
                contentSummaries.add(objectContentSummary);
            }
        }

        return contentSummaries.toArray(new ObjectContentSummary[contentSummaries.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationProblem[] getApplicationProblems(long applicationId, EntityDefinition entityDef, String[] types, TimeRangeSpecifier timeRange) throws ServerException {
        List<ApplicationProblem> problemsList = new ArrayList<ApplicationProblem>();
        // Example: types {"PROBLEM_TYPE_STALL"} runs only the stall query; types null runs all
        // five.
        boolean returnAllProblemTypes = (types == null || types.length == 0);
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_POLICY_VIOLATION")) {
            // Incidents are filtered by the entity's type, its id and the time range, and each one
            // becomes a policy-violation problem.
            IncidentFilter incidentFilter = new IncidentFilter();
            incidentFilter.setEntityType(entityDef.getEntityType());
            incidentFilter.setAffectedEntityIds(new Long[] {entityDef.getEntityId()});
            incidentFilter.setRangeSpecifier(timeRange);
            Incident[] incidents = incidentManger.getIncidents(applicationId, incidentFilter);
            for (Incident anIncident : incidents) {
                problemsList.add(getProblem(anIncident));
            }
        }
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_STALL")) {
            // Stall filter for the application, narrowed to the entity when it is a business
            // transaction, component or node; capped at 600 rows.
            RequestSegmentDataFilter rsdFilter = getRSDFilterForStalls(applicationId, entityDef, timeRange);
            // At application or business transaction scope, only segments that start a call chain
            // are kept, so one request is not reported once for each tier it passed through.
            if( (entityDef.getEntityType() == EntityType.APPLICATION) || (entityDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) ) {
                rsdFilter.setFirstInChain(true);
            }
            // Merging keeps one segment per request GUID and call chain, and prefers a completed
            // segment over an incomplete one.
            RequestSegmentData[] rsds = mergeRequestSegmentDatas(requestDataManager.getRequestSegments(rsdFilter));
            for (RequestSegmentData request : rsds) {
                problemsList.add(getProblem(request, applicationId));
            }
        }

        // Deadlock and high end-to-end latency events share one query, which runs only when at
        // least one of the two categories was selected.
        List<EventType> eventTypes = new ArrayList<EventType>();
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_CODE_DEADLOCK")) {
            eventTypes.add(EventType.DEADLOCK);
        }
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_OTHER")) {
            eventTypes.add(EventType.HIGH_END_TO_END_LATENCY);
        }
        if( eventTypes.size() > 0 ) {
            EventQueryScope eventQueryScope = new EventQueryScope();
            eventQueryScope.setAffectedEntities(new EntityDefinition[]{entityDef});
            eventQueryScope.setTimeRange(timeRange);
            eventQueryScope.setEventTypes(eventTypes.toArray(new EventType[eventTypes.size()]));
            eventQueryScope.setMaxRows(MAX_EVENTS_OR_RSD);
            EventSummary[] events = eventManager.getEventSummaries(eventQueryScope);
            for (EventSummary event : events) {
                problemsList.add(getProblem(event, applicationId));
            }
        }

        // PROBLEM_TYPE_OTHER drives two queries: the latency events above, and this query for
        // custom events with ERROR severity.
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_OTHER")) {

            EventQueryScope eventQScope = getEventQueryScopeForCriticalCustom(applicationId, entityDef, timeRange);
            eventQScope.setMaxRows(MAX_EVENTS_OR_RSD);
            EventSummary[] criticalCustomEvents = eventManager.getEventSummaries(eventQScope);
            for (EventSummary event : criticalCustomEvents) {
                problemsList.add(getProblem(event, applicationId));
            }
        }

        // Slow and error diagnostic sessions are told apart by subtype names taken from
        // SnapshotPolicy; getProblem maps them back to problem types by those same names.
        List<String> diagSessionSubTypes = new ArrayList<String>();
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_ABNORMAL_SLOW_RATE")) {
            diagSessionSubTypes.add(SnapshotPolicy.SLOW_DIAGNOSTIC_SESSION.name());
        }
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_ABNORMAL_ERROR_RATE")) {
            diagSessionSubTypes.add(SnapshotPolicy.ERROR_DIAGNOSTIC_SESSION.name());
        }

        // Now call the diag sessions query
        if( diagSessionSubTypes.size() > 0 ) {
            // The subtypes are passed as an array, so a single query covers one or both session
            // kinds.
            EventQueryScope diagSessionScope = getEventQueryScopeForAbnormalRateDiagSessions(applicationId, entityDef, timeRange, diagSessionSubTypes.toArray(new String[0]));
            diagSessionScope.setMaxRows(MAX_EVENTS_OR_RSD);
            EventSummary[] diagSessionEvents = eventManager.getEventSummaries(diagSessionScope);
            for (EventSummary diagSessionEvent : diagSessionEvents) {
                problemsList.add(getProblem(diagSessionEvent, applicationId));
            }
        }

        return problemsList.toArray(new ApplicationProblem[problemsList.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationProblem[] getApplicationProblemsForError(long addId, long applicationId, TimeRangeSpecifier timeRange) throws ServerException {
        List<ApplicationProblem> problemsList = new ArrayList<ApplicationProblem>();

        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setApplicationIds(new long[]{applicationId});
        rsdFilter.setRangeSpecifier(timeRange);
        // The segment filter matches on error id; the event query below matches the same id
        // through a correlation key.
        rsdFilter.setErrorIDs(new long[]{ addId });
        rsdFilter.setMaxRows(MAX_EVENTS_OR_RSD);
        RequestSegmentData[] rsds = mergeRequestSegmentDatas(requestDataManager.getRequestSegments(rsdFilter));

        for (RequestSegmentData request : rsds) {
            problemsList.add(getProblem(request, applicationId));
        }

        EventQueryScope eventQScope = new EventQueryScope();
        eventQScope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, applicationId)});
        eventQScope.setMaxRows(MAX_EVENTS_OR_RSD);
        eventQScope.setEventTypes(new EventType[]{ EventType.APPLICATION_ERROR });

        // The correlation value is the decimal text of addId; for example, 17 becomes "17".
        EventCorrelationKey key = new EventCorrelationKey();
        key.setCorrelationType(EventCorrelationType.ADD_ID);
        key.setCorrelationValue(String.valueOf(addId));
        eventQScope.setCorrelationKeys(new EventCorrelationKey[]{ key });
        eventQScope.setTimeRange(timeRange);

        EventSummary[] events = eventManager.getEventSummaries(eventQScope);
        for (EventSummary event : events) {
            problemsList.add(getProblem(event, applicationId));
        }

        return problemsList.toArray(new ApplicationProblem[problemsList.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationProblem[] getApplicationProblemsForErrorAndEntities(long addId, long applicationId, EntityDefinition[] entityDefs, TimeRangeSpecifier timeRange) throws ServerException
    {
        // Like getApplicationProblemsForError, but entityDefs narrow both queries. The segment
        // filter takes component, node and business transaction ids, and the event query uses the
        // given entities as they are. With null or empty entityDefs, both fall back to the whole
        // application.
        List<ApplicationProblem> problemsList = new ArrayList<ApplicationProblem>();

        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setApplicationIds(new long[]{applicationId});
        rsdFilter.setRangeSpecifier(timeRange);
        rsdFilter.setErrorIDs(new long[]{addId});
        rsdFilter.setMaxRows(MAX_EVENTS_OR_RSD);

        // Entity ids are sorted into three lists, so a mixed array narrows the segment filter on
        // several dimensions at once.
        if (entityDefs != null && entityDefs.length > 0)
        {
            //Construct list of specialized entity ids
            ArrayList<Long> componentIds = new ArrayList<>();
            ArrayList<Long> nodeIds = new ArrayList<>();
            ArrayList<Long> btIds = new ArrayList<>();

            for (EntityDefinition eDef : entityDefs)
            {
                // The switch has no default, so APPLICATION, BACKEND and other types are ignored
                // for the segment filter but still reach the event query. Every entry needs a
                // non-null entity type, because a switch on a null enum throws
                // NullPointerException.
                switch (eDef.getEntityType())
                {
                    case APPLICATION_COMPONENT:
                        componentIds.add(eDef.getEntityId());
                        break;
                    case APPLICATION_COMPONENT_NODE:
                        nodeIds.add(eDef.getEntityId());
                        break;
                    case BUSINESS_TRANSACTION:
                        btIds.add(eDef.getEntityId());
                        break;
                }
            }

            // Each id array is set only when non-empty, so a dimension with no ids stays unset on
            // the filter.
            if (componentIds.size() > 0)
            {
                rsdFilter.setApplicationComponentIds(getLongArray(componentIds));
            }
            if (nodeIds.size() > 0)
            {
                rsdFilter.setApplicationComponentNodeIds(getLongArray(nodeIds));
            }
            if (btIds.size() > 0)
            {
                rsdFilter.setBusinessTransactionIds(getLongArray(btIds));
            }
        }

        RequestSegmentData[] rsds = mergeRequestSegmentDatas(requestDataManager.getRequestSegments(rsdFilter));

        for (RequestSegmentData request : rsds)
        {
            problemsList.add(getProblem(request, applicationId));
        }

        EventQueryScope eventQScope = new EventQueryScope();
        // Fetching application error events for the given entities, or for the whole application
        if (ArrayUtils.isNotEmpty(entityDefs))
        {
            eventQScope.setAffectedEntities(entityDefs);
        }
        else
        {
            eventQScope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, applicationId)});
        }

        eventQScope.setMaxRows(MAX_EVENTS_OR_RSD);
        eventQScope.setEventTypes(new EventType[]{EventType.APPLICATION_ERROR});
        EventCorrelationKey key = new EventCorrelationKey();
        key.setCorrelationType(EventCorrelationType.ADD_ID);
        key.setCorrelationValue(String.valueOf(addId));
        eventQScope.setCorrelationKeys(new EventCorrelationKey[]{key});
        eventQScope.setTimeRange(timeRange);
        EventSummary[] events = eventManager.getEventSummaries(eventQScope);

        for (EventSummary event : events)
        {
            problemsList.add(getProblem(event, applicationId));
        }

        return problemsList.toArray(new ApplicationProblem[problemsList.size()]);
    }

    /**
     * Tracks the lowest and highest id of the given objects and, when a list is given,
     * adds an event stream item for each object to it.
     */
    private class IdRange
    {
        /**
         * Both stay -1 when the array is empty, and callers store -1 in the cursor as "no range".
         */
        public long earliestId = -1L;
        public long latestId = -1L;

        /**
         * Example: summary ids [5, 2, 9] give earliest 2 and latest 9, and three stream items are
         * appended in input order.
         */
        public IdRange(EventSummary[] objects, ArrayList<EventStreamItem> eventStreamItems)
        {
            for (EventSummary object : objects)
            {
                if (earliestId == -1L || object.getId() < earliestId)
                {
                    earliestId = object.getId();
                }
                if (latestId == -1L || object.getId() > latestId)
                {
                    latestId = object.getId();
                }
                // Passing null computes the range only; getEventStreamItemsInternal does this for
                // policy events, which addPolicyEvents then filters.
                if (eventStreamItems != null)
                {
                    eventStreamItems.add(new EventStreamItem(object));
                }
            }
        }

        /**
         * Same logic for request segments; the optimised stream stores this range in the cursor's
         * request ids.
         */
        public IdRange(RequestSegmentData[] objects, ArrayList<EventStreamItem> eventStreamItems)
        {
            for (RequestSegmentData object : objects)
            {
                if (earliestId == -1L || object.getId() < earliestId)
                {
                    earliestId = object.getId();
                }
                if (latestId == -1L || object.getId() > latestId)
                {
                    latestId = object.getId();
                }
                if (eventStreamItems != null)
                {
                    eventStreamItems.add(new EventStreamItem(object));
                }
            }
        }
    }

    @Override
    public boolean isAnalyticsEnabled()
    {
        try
        {
            AccountSummary accountSummary = accountManager.getCurrentAccountSummary();
            final String localAccountName = accountSummary.getName();
            final long accountId = accountSummary.getId();
            boolean analyticsEnabled = analyticsFeatureManager.isLogAnalyticsLicensed(localAccountName, accountId)
                    || analyticsFeatureManager.isTransactionAnalyticsLicensed(localAccountName, accountId);

            logger.log(Level.INFO, "Analytics enabled [" + analyticsEnabled + "]");
            return analyticsEnabled;
        }
        catch (ServerException e)
        {
            logger.log(Level.SEVERE, "Could not determine if analytics UI feature should be enabled.", e);
            return false;
        }
    }

    @Override
    public void setApplicationLevelAgentProperty(String applicationName, String agentTypeString, String name, String value, String type) throws ServerException
    {
        setApplicationLevelAgentPropertyWithDescription(applicationName, agentTypeString, name, value, type, null);
    }

    @Override
    public void setApplicationLevelAgentPropertyWithDescription(String applicationName, String agentTypeString, String name, String value, String type, @Nullable String description) throws ServerException
    {
        // Fetch the Application entity from the provided Application name
        Application application = applicationManager.getApplicationByName(applicationName);
        // An unknown application name is turned into an InternalServerException before any
        // configuration is read.
        if (application == null)
        {
            throw new InternalServerException("Application [" + applicationName + "] does not exist.");
        }

        AgentType agentType = AgentType.valueOf(agentTypeString);
        EntityDefinition eDef = new EntityDefinition(EntityType.APPLICATION, application.getId());
        // The key is application-level: the configuration read and written is the one attached to
        // this application and agent type.
        HierarchicalConfigKey key = new HierarchicalConfigKey(eDef, agentType);

        // Fetch up the latest agent configuration
        AgentConfiguration agentConfiguration = agentManager.getAgentConfiguration(key, false);

        boolean foundProperty = false;
        // The loop does not break, so duplicate definitions with the same name are all updated;
        // properties without a definition are skipped.
        for (Property aProperty : agentConfiguration.getProperties())
        {
            if (aProperty.getDefinition() != null && aProperty.getDefinition().getName().equals(name))
            {
                foundProperty = true;
                aProperty.setStringValue(value);
            }
        }

        if (!foundProperty)
        {
            Property property = new Property();
            PropertyDefinition definition = new PropertyDefinition();
            definition.setName(name);
            definition.setType(PropertyType.valueOf(type));
            definition.setDescription(description == null ? "" : description);
            property.setDefinition(definition);
            property.setStringValue(value);

            // The properties array has a fixed size, so it is copied into a list, extended and
            // converted back.
            ArrayList<Property> properties = new ArrayList<Property>();
            for (Property aProperty : agentConfiguration.getProperties())
            {
                properties.add(aProperty);
            }
            properties.add(property);
            agentConfiguration.setProperties(properties.toArray(new Property[0]));
        }

        // Update the agent configuration
        agentManager.updateAgentConfiguration(agentConfiguration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventStreamQueryResult getEventStreamItems(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException
    {

        if (ControllerFlags.getInstance().shouldUseEventRetrievalOptimization())
        {
            // ControllerFlags decides, on each call, which of two implementations serves the page.
            // Both read the same filter and cursor shape, but they page differently: the optimised
            // path reuses and updates the caller's cursor, while the other builds a new one every
            // time.
            return getEventStreamItemOptimized(filter, cursor);
        }
        return getEventStreamItemsInternal(filter, cursor);
    }

    // Builds the three query inputs, fetches all sources through one retrieval task and merges the
    // results. The cursor passed in is changed in place and returned: all "more" flags and
    // sub-cursors are cleared, and then set again only for sources whose server cursor reports a
    // positive scroll id. A null result map is turned into an InternalServerException.
    private EventStreamQueryResult getEventStreamItemOptimized(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException
    {


        // initializing the cursor if it is null
        if (cursor == null)
        {
            // First page. Every "more" flag starts true, because the query helpers return null as
            // soon as a flag is false. The time range is frozen to fixed start and end times, so
            // later pages query the same window instead of a relative range that shifts between
            // calls.
            cursor = new EventStreamQueryCursor();

            // We should convert all time ranges to FIXED_TIME_RANGE.
            cursor.setTimeRange(convertToFixedTimeRange(filter.getTimeRange()));
            cursor.setMoreEvents(true);
            cursor.setMorePolicyEvents(true);
            cursor.setMoreRequests(true);
            cursor.setEventCursor(null);
            cursor.setPolicyEventCursor(null);
            cursor.setRequestCursor(null);

        }

        // Order matters: each query is built while its flag is still true, and only then is the
        // flag cleared. Clearing first would make the helper return null, and that source would be
        // skipped.
        EventQueryScope regularEventQueryScope = eventStreamItemFilterToEventQueryScope(filter, cursor, false);
        cursor.setMoreEvents(false);
        cursor.setEventCursor(null);


        EventQueryScope policyEventQueryScope = eventStreamItemFilterToEventQueryScopeForPolicy(filter, cursor, false);
        cursor.setMorePolicyEvents(false);
        cursor.setPolicyEventCursor(null);

        // Returns null when snapshots are excluded, when requests are exhausted, or when no user
        // experience is selected.
        RequestSegmentDataFilter errorRSDFilter = eventStreamItemFilterToRequestSegmentDataFilter(filter, cursor, false);
        cursor.setMoreRequests(false);
        cursor.setRequestCursor(null);


        // Events are read with the account as owner, not an application.
        AccountEntity account = _getCurrentAccount();
        EventOwner eventOwner = new EventOwner(EntityType.ACCOUNT, account.getId());

        // Fetching info from all 3 sources
        Map<RequestType, ResponseHandle> resultMap = new EventDashboardRequestHandler.MainRetrievalTask(requestDataManager, eventManager, eventOwner,
                regularEventQueryScope, policyEventQueryScope, errorRSDFilter).get();

        if (resultMap == null)
        {
            throw new InternalServerException("An exception happened while processing the EventStreamItemFilter [" + filter.toString() + "] and EventStreamQueryCursor [" + cursor.toString() + "]");
        }

        ArrayList<EventStreamItem> results = new ArrayList<EventStreamItem>();


        if (resultMap.containsKey(RequestType.REGULAR_EVENT))
        {
            ResponseHandle responseHandle = resultMap.get(RequestType.REGULAR_EVENT);

            // Adding eventSummaries into results
            if(ArrayUtils.isNotEmpty(  responseHandle.getEventSummaries() ))
            {
                for (EventSummary eventSummary : responseHandle.getEventSummaries())
                {
                    results.add(new EventStreamItem(eventSummary));
                }
            }

            // checking if there is any more info
            if (responseHandle.getServerCursor().getScrollId() > 0)
            {
                cursor.setMoreEvents(true);
                cursor.setEventCursor(responseHandle.getServerCursor());
            }
        }

        if (resultMap.containsKey(RequestType.POLICY_EVENT))
        {
            ResponseHandle responseHandle = resultMap.get(RequestType.POLICY_EVENT);

            // Adding eventSummaries into results
            if (!filter.hasEntitiesForPolicyFilter())
            {
                if(ArrayUtils.isNotEmpty(  responseHandle.getEventSummaries() ))
                {
                    for (EventSummary eventSummary : responseHandle.getEventSummaries())
                    {
                        results.add(new EventStreamItem(eventSummary));
                    }
                }
            }
            else
            {
                addPolicyEvents(results, responseHandle.getEventSummaries(), filter);
            }
            // checking if there is any more info
            if (responseHandle.getServerCursor().getScrollId() > 0)
            {
                cursor.setMorePolicyEvents(true);
                cursor.setPolicyEventCursor( responseHandle.getServerCursor());
            }
        }


        // Request results are dropped when snapshots are excluded, even if the map holds an entry
        // for them.
        if (resultMap.containsKey(RequestType.ERROR_EVENT) && !filter.isDontReturnSnapshots())
        {
            ResponseHandle responseHandle = resultMap.get(RequestType.ERROR_EVENT);

            // Adding request segment data into results
            if(ArrayUtils.isNotEmpty(  responseHandle.getRequestSegmentData() ))
            {
                // Adds one stream item per segment and records the lowest and highest segment ids
                // in the cursor.
                IdRange rsdIdRange = new IdRange(responseHandle.getRequestSegmentData(), results);
                cursor.setStartingRequestId(rsdIdRange.earliestId);
                cursor.setEndingRequestId(rsdIdRange.latestId);
            }

            // checking if there is any more info
            if (responseHandle.getServerCursor().getScrollId() > 0)
            {
                cursor.setMoreRequests(true);
                cursor.setRequestCursor( responseHandle.getServerCursor());
            }

        }


        // The overall flag is true while any single source still has pages.
        cursor.setMore(cursor.isMoreEvents() || cursor.isMorePolicyEvents() || cursor.isMoreRequests());
        return new EventStreamQueryResult(results.toArray(new EventStreamItem[results.size()]), cursor);
    }

    // Non-optimised path: events, policy events and request segments are fetched one after
    // another, and a new cursor is built from what came back. Event and policy paging walks
    // backwards by id: the next page asks for ids below this page's lowest id. Request paging
    // instead relies on the server cursor and the ids it asks to be de-duplicated.
    public EventStreamQueryResult getEventStreamItemsInternal(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException
    {
        boolean hasMoreEvents = false;
        boolean hasMorePolicyEvents = false;
        boolean hasMoreRequests = false;
        long rsdScrollId = 0;
        long[] rsdIdsToDeDuplicate = null;

        ArrayList<EventStreamItem> eventStreamItems = new ArrayList<>();
        logger.log(Level.FINE, "Cursor: " + cursor);
        // Retrieve all the correlatable events first
        long startingEventId = -1;
        long endingEventId = -1;
        // Null when the cursor marks events as exhausted or, in selective mode, no event type is
        // selected.
        EventQueryScope eventQueryScopeForFetch = eventStreamItemFilterToEventQueryScope(filter, cursor, false);
        if (eventQueryScopeForFetch != null)
        {
            logger.log(Level.FINE, "Retrieving Events");

                /*
                 * Collect the list of event summaries matching the supplied query scope,
                 */
            EventSummary[] eventSummaries;
            // The filter decides whether summaries are loaded with their properties; the query
            // scope is the same either way.
            if(filter.isNeedProps())
            {
                eventSummaries = eventManager.getEventSummariesWithProperties(eventQueryScopeForFetch);
            }
            else
            {
                eventSummaries = eventManager.getEventSummaries(eventQueryScopeForFetch);
            }
            if (eventSummaries != null)
            {
                // A full page suggests more rows: 600 or more summaries set hasMoreEvents, 599
                // does not. The comparison always uses 600, whatever maxRows the filter set.
                hasMoreEvents = eventSummaries.length >= MAX_EVENTS_OR_RSD;
                // The earliest id becomes the next page's upper bound. Example: earliest 1200
                // means the next page queries event ids 1 to 1199.
                IdRange eventSummaryIdRange = new IdRange(eventSummaries, eventStreamItems);
                startingEventId = eventSummaryIdRange.earliestId;
                endingEventId = eventSummaryIdRange.latestId;
            }
        }

        long startingPolicyEventId = -1;
        long endingPolicyEventId = -1;
        EventQueryScope eventQueryScopeForPolicyFetch = eventStreamItemFilterToEventQueryScopeForPolicy(filter, cursor, false);
        if (eventQueryScopeForPolicyFetch != null)
        {
            logger.log(Level.FINE, "Retrieving Policy Events");
            EventSummary[] policyEventSummaries = eventManager.getEventSummaries(eventQueryScopeForPolicyFetch);

            if (policyEventSummaries != null)
            {
                // Same full-page test as regular events, against the same constant of 600.
                hasMorePolicyEvents = policyEventSummaries.length >= MAX_EVENTS_OR_RSD;
                IdRange policyEventSummaryIdRange;
                    /*
                    * Collect the list of policy event ids matching the supplied query scope.
                    * If the filter has entities for the policy filter, only the policy events
                    * that match those entities are added.
                 */
                if(!filter.hasEntitiesForPolicyFilter())
                {
                    policyEventSummaryIdRange = new IdRange(policyEventSummaries, eventStreamItems);
                    startingPolicyEventId = policyEventSummaryIdRange.earliestId;
                    endingPolicyEventId = policyEventSummaryIdRange.latestId;
                }
                else
                {
                    // The id range covers all returned policy summaries, including those
                    // addPolicyEvents filters out, so the next page continues below the unfiltered
                    // lowest id.
                    policyEventSummaryIdRange = new IdRange(policyEventSummaries, null);
                    startingPolicyEventId = policyEventSummaryIdRange.earliestId;
                    endingPolicyEventId = policyEventSummaryIdRange.latestId;

                    addPolicyEvents(eventStreamItems, policyEventSummaries, filter);
                }
            }
        }

        long startingRequestId = -1;
        long endingRequestId = -1;
        RequestSegmentDataFilter rsdFilterForFetch = eventStreamItemFilterToRequestSegmentDataFilter(filter, cursor, false);
        if (rsdFilterForFetch != null && !filter.isDontReturnSnapshots())
        {
            logger.log(Level.FINE, "Retrieving RSD Events");
            // Segments are fetched by time buckets; paging continues through the returned server
            // cursor, not through id bounds.
            ResponseHandle responseHandle = requestDataManager.getRequestSegmentsByTimeBuckets(rsdFilterForFetch);
            if(ArrayUtils.isNotEmpty(  responseHandle.getRequestSegmentData() ))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "Received " + responseHandle.getRequestSegmentData().length + " RSDs.");
                }
                for(RequestSegmentData object : responseHandle.getRequestSegmentData())
                {
                    eventStreamItems.add(new EventStreamItem(object));
                }
            }
            else if(logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, "Received no RSDs back for filter: " + rsdFilterForFetch.toString());
            }

            // A positive scroll id marks more requests. The ids to de-duplicate are carried into
            // the next cursor, so the server can skip segments already sent.
            rsdScrollId = responseHandle.getServerCursor().getScrollId();
            logger.log(Level.FINE,"Handle passed to next cursor = " + rsdScrollId);

            hasMoreRequests = rsdScrollId > 0;
            rsdIdsToDeDuplicate = responseHandle.getServerCursor().getIdsToDeDuplicate();
        }

        logger.log(Level.FINE, "Retrieved " + eventStreamItems.size() + " eventSummaries.");

        // Starting and ending request ids stay -1 on this path. A continued stream keeps the
        // cursor's frozen time range; a first page freezes the filter's range.
        EventStreamQueryCursor newCursor = new EventStreamQueryCursor(startingEventId, endingEventId,
                startingPolicyEventId, endingPolicyEventId,
                startingRequestId, endingRequestId,
                cursor != null ? cursor.getTimeRange() : convertToFixedTimeRange(filter.getTimeRange()),
                new ServerCursor(rsdScrollId, rsdIdsToDeDuplicate),
                hasMoreEvents, hasMorePolicyEvents, hasMoreRequests);
        return new EventStreamQueryResult(eventStreamItems.toArray(new EventStreamItem[eventStreamItems.size()]), newCursor);
    }

    // Keeps policy summaries that affect one of the entities the filter lists for policies.
    // Business transaction, component, node and mobile application are each tested on their own,
    // so a summary matching under two kinds is added once per kind. For mobile applications there
    // is a second pass: summaries tied to application diagnostic data are added when that data
    // belongs to a requested mobile application.
    private void addPolicyEvents(List<EventStreamItem> eventStreamItems, EventSummary[] policyEventSummaries,
            EventStreamItemFilter filter) throws ServerException {

        Map<EntityType, Set<Long>> affectedEntitiesMap = EntityDefinition
                .convertEntityDefinitionsToMap(EventStreamItemFilter.getAffectedEntitiesForPolicyFilter(filter));
        Map<Long, List<EventSummary>> addToEventSummaryMap = new HashMap<Long, List<EventSummary>>();
        for (EventSummary eventSummary : policyEventSummaries) {
            if (affectedEntitiesMap.containsKey(EntityType.BUSINESS_TRANSACTION)) {
                EntityDefinition entityDefinition = eventSummary
                        .getAffectedEntityByEntityType(EntityType.BUSINESS_TRANSACTION);
                if (entityDefinition != null) {
                    for (Long businessTransactionId : affectedEntitiesMap.get(EntityType.BUSINESS_TRANSACTION)) {
                        // A long compared with a Long unboxes the Long, so ids are compared by
                        // value and not by reference.
                        if (entityDefinition.getEntityId() == businessTransactionId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
            }
            if (affectedEntitiesMap.containsKey(EntityType.APPLICATION_COMPONENT)) {
                EntityDefinition entityDefinition = eventSummary
                        .getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT);
                if (entityDefinition != null) {
                    for (Long applicationComponentId : affectedEntitiesMap.get(EntityType.APPLICATION_COMPONENT)) {
                        if (entityDefinition.getEntityId() == applicationComponentId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
            }
            if (affectedEntitiesMap.containsKey(EntityType.APPLICATION_COMPONENT_NODE)) {
                EntityDefinition entityDefinition = eventSummary
                        .getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT_NODE);
                if (entityDefinition != null) {
                    for (Long applicationComponentNodeId : affectedEntitiesMap
                            .get(EntityType.APPLICATION_COMPONENT_NODE)) {
                        if (entityDefinition.getEntityId() == applicationComponentNodeId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
            }

            // Mobile events are matched directly by mobile application id and, separately,
            // collected by their diagnostic data id for the lookup after the loop.
            if (affectedEntitiesMap.containsKey(EntityType.MOBILE_APPLICATION)) {
                EntityDefinition entityDefinition = eventSummary.getAffectedEntityByEntityType(EntityType.MOBILE_APPLICATION);
                
                if(entityDefinition != null) {
                    for (Long mAppId : affectedEntitiesMap.get(EntityType.MOBILE_APPLICATION)) {
                        if (entityDefinition.getEntityId() == mAppId) {
                            eventStreamItems.add(new EventStreamItem(eventSummary));
                            break;
                        }
                    }
                }
                
                // check related affected entity if needed for mobile
                entityDefinition = eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION_DIAGNOSTIC_DATA);
                if (entityDefinition != null) {
                    List<EventSummary> eventSummaryList = addToEventSummaryMap.get(entityDefinition.getEntityId());
                    if (eventSummaryList == null) {
                        eventSummaryList = new ArrayList<EventSummary>();
                        addToEventSummaryMap.put(entityDefinition.getEntityId(), eventSummaryList);
                    }
                    eventSummaryList.add(eventSummary);
                }
            }
        }

        // add the events related to the ones we already know about, skipping the lookup if there is no info
        if(!addToEventSummaryMap.isEmpty()) {

            // look up the diagnostic data per application, then filter by mobile application
            for(long appId : filter.getApplicationIds()) {
                // get the corresponding applicationdiagnosticdataentities
                ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter = new ApplicationDiagnosticDataFilter();
                // Boxed map keys are converted to the primitive array that the diagnostic data
                // filter takes.
                applicationDiagnosticDataFilter.setApplicationDiagnosticDataIds(ArrayUtils.toPrimitive(addToEventSummaryMap.keySet()
                        .toArray(new Long[addToEventSummaryMap.keySet().size()])));
                applicationDiagnosticDataFilter.setApplicationId(appId);
                applicationDiagnosticDataFilter.setType(ApplicationDiagnosticDataType.MOBILE_REQUEST);

                List<ApplicationDiagnosticDataEntity> addList = applicationDiagnosticDataManager
                        .getApplicationDiagnosticDataEntitiesInternal(applicationDiagnosticDataFilter,
                        appId);

                for (ApplicationDiagnosticDataEntity addEntity : addList) {
                    for (Long mAppId : affectedEntitiesMap.get(EntityType.MOBILE_APPLICATION)) {
                        // Objects.equals tolerates a null entity id on the diagnostic data, which
                        // simply never matches.
                        if (Objects.equals(addEntity.getEntityId(), mAppId)) {
                            for (EventSummary eventSummary : addToEventSummaryMap.get(addEntity.getId())) {
                                eventStreamItems.add(new EventStreamItem(eventSummary));
                            }

                            // move on to the next entity
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setAgentDisabledPropertyOnAllAgentsOfApplications(long[] applications, boolean agentDisabledPropertyValue) throws ServerException {
        // Pure delegation; applications and the value are passed through unchanged.
        agentManager.setAgentDisabledPropertyOnAllAgentsOfApplications(applications, agentDisabledPropertyValue);
    }

    @Override
    public EventCounts getEventCounts(long applicationID, EntityDefinition entityDef, TimeRangeSpecifier trs)
            throws ServerException {
        // Pure delegation to the event manager.
        return eventManager.getEventCounts(applicationID, entityDef, trs);
    }

    // Turns any time range specifier into BETWEEN_TIMES, using the start and end already resolved
    // in its TimeRange, so a relative range such as "last hour" stops moving between pages. Null
    // gives null. A non-null specifier must carry a non-null TimeRange.
    private TimeRangeSpecifier convertToFixedTimeRange(final TimeRangeSpecifier ts) {
        if (ts == null) {
            return null;
        }
        final TimeRangeSpecifier newTS = new TimeRangeSpecifier();
        newTS.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        newTS.setStartTime(ts.getTimeRange().getStartTime());
        newTS.setEndTime(ts.getTimeRange().getEndTime());
        newTS.setTimeRange(ts.getTimeRange());

        return newTS;
    }

    // Builds the regular-event query for one stream page, or returns null when no query is needed.
    // Event types come from the filter's flags unless all types are fetched. Entities are narrowed
    // to components, nodes, business transactions or mobile applications, and otherwise to
    // applications. When a cursor is present, the time range always comes from the cursor; for a
    // page fetch, the id window and server cursor do too.
    private EventQueryScope eventStreamItemFilterToEventQueryScope(EventStreamItemFilter rawFilter,
            EventStreamQueryCursor streamCursor, boolean forCount) {
        // If the cursor has no more events, then don't bother doing any computation or sending the request to the
        // EventManager.
        if (streamCursor == null || streamCursor.isMoreEvents()) {

            boolean queryForSpecificApplicationComponents = false;
            boolean queryForSpecificApplicationComponentNodes = false;
            boolean queryForSpecificBusinessTransactions = false;
            boolean queryForSpecificMobileApplications = false;

            ArrayList<EventType> eventTypes = new ArrayList<EventType>();

            // In fetch-all mode the type list stays empty and the query gets an empty types array;
            // entity, row and cursor settings are applied as usual.
            if (!rawFilter.isFetchAllEventTypes()) {
                // The same isAllError flag also adds the ERROR user experience to the request
                // segment filter, so errors can appear both as events and as segments.
                if (rawFilter.isAllError()) {
                    eventTypes.add(EventType.APPLICATION_ERROR);
                }

                if (rawFilter.isCodeDeadlock()) {
                    eventTypes.add(EventType.DEADLOCK);
                }
                if (rawFilter.isResourcePoolLimit()) {
                    eventTypes.add(EventType.RESOURCE_POOL_LIMIT);
                }
                if (rawFilter.isApplicationDeployment()) {
                    eventTypes.add(EventType.APPLICATION_DEPLOYMENT);
                }
                if (rawFilter.isAppServerRestart()) {
                    eventTypes.add(EventType.APP_SERVER_RESTART);
                }
                if (rawFilter.isAppConfigChange()) {
                    eventTypes.add(EventType.APPLICATION_CONFIG_CHANGE);
                }
                if (rawFilter.isLicense()) {
                    eventTypes.add(EventType.LICENSE);
                }

                if (rawFilter.isControllerDiskSpaceLow()) {
                    eventTypes.add(EventType.DISK_SPACE);
                }
                if (rawFilter.isAgentVersionNewerThanController()) {
                    eventTypes.add(EventType.CONTROLLER_AGENT_VERSION_INCOMPATIBILITY);
                }
                if (rawFilter.isAgentConfigurationError()) {
                    eventTypes.add(EventType.AGENT_CONFIGURATION_ERROR);
                }
                if (rawFilter.isDevModeConfigUpdate()) {
                    eventTypes.add(EventType.DEV_MODE_CONFIG_UPDATE);
                }
                if (rawFilter.isControllerMetricRegistrationLimitReached()) {
                    eventTypes.add(EventType.CONTROLLER_METRIC_REG_LIMIT_REACHED);
                }
                if (rawFilter.isAgentMetricRegistrationLimitReached()) {
                    eventTypes.add(EventType.AGENT_METRIC_REG_LIMIT_REACHED);
                }
                if (rawFilter.isAgentEnabledDisabled()) {
                    eventTypes.add(EventType.AGENT_STATUS);
                }
                if (rawFilter.isBytecodeTransformerLog()) {
                    eventTypes.add(EventType.INFO_INSTRUMENTATION_VISIBILITY);
                }
                if (rawFilter.isDiagnosticSession()) {
                    eventTypes.add(EventType.DIAGNOSTIC_SESSION);
                }
                if (rawFilter.isInternalUIEvent()) {
                    eventTypes.add(EventType.INTERNAL_UI_EVENT);
                }
                if (rawFilter.isAgentEvent()) {
                    eventTypes.add(EventType.AGENT_EVENT);
                }
                if (rawFilter.isAppDynamicsInternalDiagnostics()) {
                    eventTypes.add(EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS);
                }
                if (rawFilter.isEumInternalError()) {
                    eventTypes.add(EventType.EUM_INTERNAL_ERROR);
                }
                if (rawFilter.isApplicationCrash()) {
                    eventTypes.add(EventType.APPLICATION_CRASH);
                }
                if (rawFilter.isClrCrash()) {
                    eventTypes.add(EventType.CLR_CRASH);
                }
                if (rawFilter.isMemoryLeakDiagnostics()) {
                    eventTypes.add(EventType.MEMORY_LEAK_DIAGNOSTICS);
                }
                if (rawFilter.isSystemLog()) {
                    eventTypes.add(EventType.SYSTEM_LOG);
                }
                if (rawFilter.isActivityTrace()) {
                    eventTypes.add(EventType.ACTIVITY_TRACE);
                }
                if (rawFilter.isObjectContentSummary()) {
                    eventTypes.add(EventType.OBJECT_CONTENT_SUMMARY);
                }
                if (rawFilter.isAppDynamicsData()) {
                    eventTypes.add(EventType.APPDYNAMICS_DATA);
                }
                if (rawFilter.isAzureAutoScaling()) {
                    eventTypes.add(EventType.AZURE_AUTO_SCALING);
                }
                if (rawFilter.isAgentDiagnostics()) {
                    eventTypes.add(EventType.AGENT_DIAGNOSTICS);
                }
                if (rawFilter.isMemory()) {
                    eventTypes.add(EventType.MEMORY);
                }
                if (rawFilter.isCustom()) {
                    eventTypes.add(EventType.CUSTOM);
                }
                if (rawFilter.isApplicationDiscovered()) {
                    eventTypes.add(EventType.APPLICATION_DISCOVERED);
                }
                if (rawFilter.isTierDiscovered()) {
                    eventTypes.add(EventType.TIER_DISCOVERED);
                }
                if (rawFilter.isNodeDiscovered()) {
                    eventTypes.add(EventType.NODE_DISCOVERED);
                }
                if (rawFilter.isMachineDiscovered()) {
                    eventTypes.add(EventType.MACHINE_DISCOVERED);
                }
                if (rawFilter.isBtDiscovered()) {
                    eventTypes.add(EventType.BT_DISCOVERED);
                }
                if (rawFilter.isServiceEndpointDiscovered()) {
                    eventTypes.add(EventType.SERVICE_ENDPOINT_DISCOVERED);
                }
                if (rawFilter.isBackendDiscovered()) {
                    eventTypes.add(EventType.BACKEND_DISCOVERED);
                }
                if (rawFilter.isWarRoomNote()) {
                    eventTypes.add(EventType.WARROOM_NOTE);
                }
                if (rawFilter.isSyntheticBrowserEvent()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityHealthy()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityConfirmedWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityOngoingWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityError()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityConfirmedError()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT);
                }
                if (rawFilter.isSyntheticAvailabilityOngoingError()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceHealthy()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceConfirmedWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceOngoingWarning()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceCritical()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceConfirmedCritical()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT);
                }
                if (rawFilter.isSyntheticPerformanceOngoingCritical()) {
                    eventTypes.add(EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT);
                }
                if (rawFilter.isDbmsParameterChanged()) {
                    eventTypes.add(EventType.DB_SERVER_PARAMTER_CHANGE);
                }
                if (rawFilter.isMobileNewCrash()) {
                    eventTypes.add(EventType.MOBILE_NEW_CRASH_EVENT);
                }
                if (rawFilter.isNetworkIncluded()) {
                    eventTypes.add(EventType.NETWORK);
                }
                // if no event type is selected, return null: there cannot be any events returned
                if (eventTypes.size() == 0) {
                    return null;
                }
            }

            // the filter needs to be translated into entity definitions.
            ArrayList<EntityDefinition> affectedEntities = new ArrayList<EntityDefinition>();
            // Each narrower id list, when present, turns into entity definitions of its own type.
            if (rawFilter.getApplicationComponentIds() != null && rawFilter.getApplicationComponentIds().length > 0) {
                queryForSpecificApplicationComponents = true;
                for (long applicationComponentId : rawFilter.getApplicationComponentIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentId));
                }
            }

            if (rawFilter.getApplicationComponentNodeIds() != null && rawFilter.getApplicationComponentNodeIds().length > 0) {
                queryForSpecificApplicationComponentNodes = true;
                for (long applicationComponentNodeId : rawFilter.getApplicationComponentNodeIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE,
                            applicationComponentNodeId));
                }
            }

            if (rawFilter.getBusinessTransactionIds() != null && rawFilter.getBusinessTransactionIds().length > 0) {
                queryForSpecificBusinessTransactions = true;
                for (long businessTransactionId : rawFilter.getBusinessTransactionIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.BUSINESS_TRANSACTION, businessTransactionId));
                }
            }

            if (rawFilter.getMobileApplicationIds() != null && rawFilter.getMobileApplicationIds().length > 0) {
                queryForSpecificMobileApplications = true;
                for (long mobileApplicationId : rawFilter.getMobileApplicationIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.MOBILE_APPLICATION, mobileApplicationId));
                }
            }

            // Note the behavior we are implementing here. For component,btrule,node queries, events related by a
            // specific entity are added. Otherwise events are fetched at the Application level.
            // Only do this if we are not fetching events by additional criteria.
            if (!queryForSpecificApplicationComponents && !queryForSpecificApplicationComponentNodes
                    && !queryForSpecificBusinessTransactions && !queryForSpecificMobileApplications
                    && rawFilter.getApplicationIds() != null && rawFilter.getApplicationIds().length > 0) {
                // Application ids are used only when no narrower ids were given. Example:
                // applications {3} together with business transaction {11} yields only the
                // business transaction entity.
                for (long applicationId : rawFilter.getApplicationIds()) {
                    affectedEntities.add(new EntityDefinition(EntityType.APPLICATION, applicationId));
                }
            }

            EventQueryScope eventQueryScope = new EventQueryScope();
            eventQueryScope.setCustomEventFilters(rawFilter.getCustomEventFilters());
            eventQueryScope.setFilterProperties(rawFilter.getFilterProperties());
            // Zero or a negative maxRows falls back to 600.
            if (rawFilter.getMaxRows() <= 0) {
                eventQueryScope.setMaxRows(MAX_EVENTS_OR_RSD);
            } else {
                eventQueryScope.setMaxRows(rawFilter.getMaxRows());
            }
            eventQueryScope.setTimeRange(rawFilter.getTimeRange());
            eventQueryScope.setGuid(rawFilter.getGuid());
            eventQueryScope.setEventTypes(eventTypes.toArray(new EventType[eventTypes.size()]));
            if (affectedEntities.size() > 0) {
                eventQueryScope.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities
                        .size()]));
            }

            // One ADD_ID correlation key per error id. Example: error ids [4, 9] give keys with
            // values "4" and "9".
            if(rawFilter.hasErrorIDs()) {
                EventCorrelationKey[] ecks = new EventCorrelationKey[rawFilter.getErrorIDs().length];
                for(int i=0; i<rawFilter.getErrorIDs().length; i++) {
                    ecks[i] = new EventCorrelationKey();
                    ecks[i].setCorrelationType(EventCorrelationType.ADD_ID);
                    ecks[i].setCorrelationValue(String.valueOf(rawFilter.getErrorIDs()[i]));
                }
                eventQueryScope.setCorrelationKeys(ecks);
            }

            // If we are continuing a result set, then we only want events earlier than the last retrieved result.
            if (streamCursor != null) {
                // A page fetch limits ids to 1 through the cursor's starting event id minus one,
                // and hands over the server cursor. Counting skips both, but still takes the time
                // range from the cursor. Example: starting id 500 limits the next page to ids 1 to
                // 499.
                if (!forCount) {
                    eventQueryScope.setStartingEventId(1L);
                    eventQueryScope.setEndEventId(streamCursor.getStartingEventSummaryId() - 1L);
                    eventQueryScope.setServerCursor(streamCursor.getEventCursor());
                }
                // regardless, the returned scope always gets the time range from the streamCursor
                eventQueryScope.setTimeRange(streamCursor.getTimeRange());
            }
            return eventQueryScope;
        }
        return null;
    }

    /**
     * Get whether anomaly information will be used or not.
     * 
     * @return Whether anomaly information will be used or not.
     */
    @VisibleForTesting
    protected boolean isAnomalyDetectionEnabled() {
        // Read on every call, with no caching; because the method is protected, tests can override
        // it to switch anomaly types on or off.
        return this.configManager.isAnomalyDetectionEnabled();
    }

    /**
     * Adds to the given array list the anomaly event types that the given {@link EventStreamItemFilter}
     * filter selects, if anomaly detection is enabled.
     * 
     * @param filter
     *            The {@code com.fenvetra.ee.controller.api.dto.EventStreamItemFilter} indicating which anomaly
     *            event types should be included.
     * @param eventTypes
     *            The {@link ArrayList} collection of {@link EventType} instances to add to.
     */
    @VisibleForTesting
    protected void populateAnomalyEventTypes(EventStreamItemFilter filter, ArrayList<EventType> eventTypes) {
        // When anomaly detection is off, every machine-learning flag on the filter is ignored.
        // This is called only from the policy query builder, so anomaly events share the policy
        // query, its row cap and its cursor.
        if (isAnomalyDetectionEnabled()) {
            if (filter.isMachineLearningStartedWarning()) {
                eventTypes.add(EventType.ANOMALY_OPEN_WARNING);
            }
            if (filter.isMachineLearningStartedCritical()) {
                eventTypes.add(EventType.ANOMALY_OPEN_CRITICAL);
            }
            if (filter.isMachineLearningWarningToCritical()) {
                eventTypes.add(EventType.ANOMALY_UPGRADED);
            }
            if (filter.isMachineLearningCriticalToWarning()) {
                eventTypes.add(EventType.ANOMALY_DOWNGRADED);
            }
            if (filter.isMachineLearningEndedWarning()) {
                eventTypes.add(EventType.ANOMALY_CLOSE_WARNING);
            }
            if (filter.isMachineLearningEndedCritical()) {
                eventTypes.add(EventType.ANOMALY_CLOSE_CRITICAL);
            }
            if (filter.isMachineLearningCanceledWarning()) {
                eventTypes.add(EventType.ANOMALY_CANCELED_WARNING);
            }
            if (filter.isMachineLearningCanceledCritical()) {
                eventTypes.add(EventType.ANOMALY_CANCELED_CRITICAL);
            }
        }
    }

    // Builds the policy and anomaly event query, or null. It returns null when the cursor marks
    // policy events as exhausted, in fetch-all mode, or when no policy or anomaly type is
    // selected. Entities are policy ids when given, otherwise application ids, and with a cursor
    // the same id-window paging as regular events applies.
    private EventQueryScope eventStreamItemFilterToEventQueryScopeForPolicy(EventStreamItemFilter filter, EventStreamQueryCursor cursor, boolean forCount) {
        // If the cursor says no more events we short circuit here as there
        // is no where else to go.
        if ((cursor != null && !cursor.isMorePolicyEvents())) {
            return null;
        }

        ArrayList<EventType> eventTypes = new ArrayList<EventType>();
        // Fetch-all mode leaves policy events out of this query entirely; the regular-event query
        // covers that mode.
        if (filter.isFetchAllEventTypes()) {
            return null;
        }

        if (filter.isPolicyViolationStartedWarning()) {
            eventTypes.add(EventType.POLICY_OPEN_WARNING);
        }
        if (filter.isPolicyViolationStartedCritical()) {
            eventTypes.add(EventType.POLICY_OPEN_CRITICAL);
        }
        if (filter.isPolicyViolationWarningToCritical()) {
            eventTypes.add(EventType.POLICY_UPGRADED);
        }
        if (filter.isPolicyViolationCriticalToWarning()) {
            eventTypes.add(EventType.POLICY_DOWNGRADED);
        }
        if (filter.isPolicyViolationContinuesCritical()) {
            eventTypes.add(EventType.POLICY_CONTINUES_CRITICAL);
        }
        if (filter.isPolicyViolationContinuesWarning()) {
            eventTypes.add(EventType.POLICY_CONTINUES_WARNING);
        }
        // Each ended flag adds both the general POLICY_CLOSE type and its severity-specific type.
        // Example: ended-warning alone gives POLICY_CLOSE and POLICY_CLOSE_WARNING.
        if (filter.isPolicyViolationEndedCritical() || filter.isPolicyViolationEndedWarning()) {
            eventTypes.add(EventType.POLICY_CLOSE);
        }
        if (filter.isPolicyViolationEndedCritical()){
            eventTypes.add(EventType.POLICY_CLOSE_CRITICAL);
        }
        if (filter.isPolicyViolationEndedWarning()){
            eventTypes.add(EventType.POLICY_CLOSE_WARNING);
        }
        // Cancelled flags follow the same pattern, with the general POLICY_CANCELLED type.
        if (filter.isPolicyViolationCanceledCritical() || filter.isPolicyViolationCanceledWarning()) {
            eventTypes.add(EventType.POLICY_CANCELLED);
        }
        if (filter.isPolicyViolationCanceledCritical()) {
            eventTypes.add(EventType.POLICY_CANCELED_CRITICAL);
        }
        if (filter.isPolicyViolationCanceledWarning()) {
            eventTypes.add(EventType.POLICY_CANCELED_WARNING);
        }

        // Anomaly types are added before the emptiness check, so a filter with only anomaly flags
        // still gets a query, provided anomaly detection is on.
        populateAnomalyEventTypes(filter, eventTypes);

        if (eventTypes.size() == 0) {
            return null;
        }

        boolean queryForSpecificPolicies = false;
        ArrayList<EntityDefinition> affectedEntities = new ArrayList<EntityDefinition>();
        // Specific policy ids take precedence, and application ids are then not added.
        if (filter.getPolicyIds() != null && filter.getPolicyIds().length > 0) {
            queryForSpecificPolicies = true;
            for (long policyId : filter.getPolicyIds()) {
                affectedEntities.add(new EntityDefinition(EntityType.POLICY, policyId));
            }
        }
        if (queryForSpecificPolicies == false && filter.getApplicationIds() != null && filter.getApplicationIds().length > 0) {
            for (long appId : filter.getApplicationIds()) {
                affectedEntities.add(new EntityDefinition(EntityType.APPLICATION, appId));
            }
        }

        EventQueryScope eventQueryScope = new EventQueryScope();

        if (filter.getMaxRows() <= 0){
            eventQueryScope.setMaxRows(MAX_EVENTS_OR_RSD);
        } else {
            eventQueryScope.setMaxRows(filter.getMaxRows());
        }
        eventQueryScope.setTimeRange(filter.getTimeRange());
        eventQueryScope.setEventTypes(eventTypes.toArray(new EventType[eventTypes.size()]));
        if (affectedEntities.size() > 0) {
            eventQueryScope.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));
        }

        // With a cursor, a page fetch limits ids to below the cursor's starting policy id and
        // passes the policy server cursor. The time range comes from the cursor in both modes.
        if (cursor != null) {
            if (!forCount) {
                eventQueryScope.setStartingEventId(1);
                eventQueryScope.setEndEventId(cursor.getStartingPolicyEventSummaryId() -1 );
                eventQueryScope.setServerCursor(cursor.getPolicyEventCursor());
            }
            eventQueryScope.setTimeRange(cursor.getTimeRange());
        }

        return eventQueryScope;
    }

    /**
     * Convert an event stream filter instance to a filter instance prepared for the
     * request segment data stream.
     *
     * The forCount param is used to determine if this call is being done to get an
     * all events query request filter for counting purposes only, in which case we
     * don't set the server cursor.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public RequestSegmentDataFilter eventStreamItemFilterToRequestSegmentDataFilter(EventStreamItemFilter filter, EventStreamQueryCursor cursor, boolean forCount) {
        // Excluded snapshots return null before the cursor is looked at, so no request segment
        // query is built for them at all.
        if (filter.isDontReturnSnapshots()) {
            return null;
        }

        // If the cursor says no more events we short circuit here as there
        // is no where else to go.
        if ((cursor != null && !cursor.isMoreRequests())) {
            return null;
        }
        // collect user experiences according to EventStreamItemFilter
        ArrayList<String> userExperiences = new ArrayList<String>();
        // Fetch-all mode asks for all four user experiences: slow, very slow, stall and error.
        if (filter.isFetchAllEventTypes()) {
            userExperiences.add(RequestUserExperience.SLOW.name());
            userExperiences.add(RequestUserExperience.VERY_SLOW.name());
            userExperiences.add(RequestUserExperience.STALL.name());
            userExperiences.add(RequestUserExperience.ERROR.name());
        } else {
            if (filter.isSlowRequest()) {
                userExperiences.add(RequestUserExperience.SLOW.name());
            }
            if (filter.isVerySlowRequest()) {
                userExperiences.add(RequestUserExperience.VERY_SLOW.name());
            }
            if (filter.isStalledRequest()) {
                userExperiences.add(RequestUserExperience.STALL.name());
            }
            if (filter.isAllError()) {
                userExperiences.add(RequestUserExperience.ERROR.name());
            }
            // Selective mode with no request flags set returns null, and the stream then skips
            // request segments.
            if (userExperiences.size() == 0) {
                logger.log(Level.FINE, "Returning null RequestSegmentDataFilter");
                return null;
            }
        }

        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();

        rsdFilter.setErrorOccured(false);
        rsdFilter.setUserExperience(userExperiences.toArray(new String[userExperiences.size()]));
        // The id arrays are copied from the filter as they are, null included; unlike the event
        // query, application ids are set even when narrower ids exist.
        rsdFilter.setApplicationIds(filter.getApplicationIds());
        rsdFilter.setApplicationComponentIds(filter.getApplicationComponentIds());
        rsdFilter.setApplicationComponentNodeIds(filter.getApplicationComponentNodeIds());
        rsdFilter.setBusinessTransactionIds(filter.getBusinessTransactionIds());

        // Error ids narrow the segments only when the error flag is set; otherwise they are left
        // unset.
        if (filter.isAllError()) {
            rsdFilter.setErrorIDs(filter.getErrorIDs());
        }

        rsdFilter.setFirstInChain(filter.isFirstInChain());
        rsdFilter.setNeedProps(filter.isNeedProps());
        rsdFilter.setRangeSpecifier(filter.getTimeRange());

        // Same row-cap rule as the event queries: zero or less means 600.
        if (filter.getMaxRows() <= 0) {
            rsdFilter.setMaxRows(MAX_EVENTS_OR_RSD);
        } else {
            rsdFilter.setMaxRows(filter.getMaxRows());
        }

        // A page fetch resumes from the cursor's request server cursor; counting omits it. In both
        // cases the cursor's frozen time range replaces the filter's.
        if (cursor != null) {
            if (!forCount) {
                rsdFilter.setServerCursor(cursor.getRequestCursor());
            }
            rsdFilter.setRangeSpecifier(cursor.getTimeRange());
        }

        return rsdFilter;
    }

    @Override
    public EUMPerformanceSummaryResults getEUMMobilePerformanceSummaries(EUMPerformanceSummaryFilter filter) throws ServerException {
        // An empty whitelist means no filtering, so every metric under each prefix is summarised.
        return getEUMMobilePerformanceSummaries(filter, Collections.emptySet());
    }

    @Override
    public EUMPerformanceSummaryResults getEUMMobilePerformanceSummaries(EUMPerformanceSummaryFilter filter, Set<String> whitelistedMetricNames) throws ServerException {
        // Mobile summaries pass mobile percentile information and null for web, so only mobile
        // percentile metrics are filled in; no debug text is collected.
        ArrayList<EUMPerformanceSummary> eumPerformanceSummaryReturnList = new ArrayList<>();
        EUMPercentileInformation mobilePercentileInformation = eumManager.getMobilePercentileInformation(filter.getApplicationId());


        // Each prefix is summarised on its own and the results are appended, so one folder reached
        // under two prefixes yields two separate summaries.
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceSummary> eumPerformanceSummaryCollection = getEUMPerformanceSummaries(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, whitelistedMetricNames, null, mobilePercentileInformation, null);
            eumPerformanceSummaryReturnList.addAll(eumPerformanceSummaryCollection);
        }

        EUMPerformanceSummaryResults results = new EUMPerformanceSummaryResults();
        results.setEumPerformanceSummaries(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceSummary[eumPerformanceSummaryReturnList.size()]));
        return results;
    }

    /** @deprecated Use {@link #getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter, int)} */
    @Deprecated
    @Override
    public EUMPerformanceDetailsResults getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter filter) throws ServerException {
        // Delegates with 120 points per metric.
        return getEUMMobilePerformanceDetails( filter, MAX_DATA_POINTS_PER_METRIC_FOR_DEPRECATED_UNUSED_METHODS );
    }

    @Override
    public EUMPerformanceDetailsResults getEUMMobilePerformanceDetails(EUMPerformanceSummaryFilter filter, int maxDataPointsPerMetric) throws ServerException {
        ArrayList<EUMPerformanceDetails> eumPerformanceSummaryReturnList = new ArrayList<>();
        // Fetches mobile percentile information once and reuses it for every prefix.
        EUMPercentileInformation mobilePercentileInformation = eumManager.getMobilePercentileInformation(filter.getApplicationId());
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceDetails> eumPerformancedDetailsCollection = getEUMPerformanceDetails(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, maxDataPointsPerMetric, null, mobilePercentileInformation, null);
            eumPerformanceSummaryReturnList.addAll(eumPerformancedDetailsCollection);
        }
        EUMPerformanceDetailsResults results = new EUMPerformanceDetailsResults();
        results.setEumPerformanceDetails(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceDetails[eumPerformanceSummaryReturnList.size()]));
        return results;
    }

    /**
     * Get all the summary information for the end user monitoring info for a given application.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceSummaryResults getEUMPerformanceSummaries(EUMPerformanceSummaryFilter filter) throws ServerException {
        // An empty whitelist keeps every metric.
        return getEUMPerformanceSummaries(filter, Collections.emptySet());
    }

    /**
     * Get all the summary information for the end user monitoring info for a given application.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceSummaryResults getEUMPerformanceSummaries(EUMPerformanceSummaryFilter filter, Set<String> whitelistedMetricNames) throws ServerException {

        // When the filter asks for debug output, every step appends trace text to this builder,
        // which is returned with the results; otherwise an empty string is returned.
        StringBuilder debugStringBuilder = filter.isDebug() ? new StringBuilder("\n") : null;

        ArrayList<EUMPerformanceSummary> eumPerformanceSummaryReturnList = new ArrayList<>();
        // Web percentile information is fetched once per call; the mobile argument is null, so
        // only web percentile metrics are filled in.
        EUMPercentileInformation webPercentileInformation = eumManager.getWebPercentileInformation(filter.getApplicationId());
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceSummary> eumPerformanceSummaryCollection = getEUMPerformanceSummaries(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, whitelistedMetricNames, webPercentileInformation, null, debugStringBuilder);
            eumPerformanceSummaryReturnList.addAll(eumPerformanceSummaryCollection);
        }

        return new EUMPerformanceSummaryResults(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceSummary[eumPerformanceSummaryReturnList.size()]),
                debugStringBuilder != null ? debugStringBuilder.toString() : "");
    }

    /**
     * Get the set of performance details for the end user monitoring page
     *
     * @deprecated Use {@link #getEUMPerformanceDetails(EUMPerformanceSummaryFilter, int)}
     */
    @Deprecated
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceDetailsResults getEUMPerformanceDetails(EUMPerformanceSummaryFilter filter) throws ServerException {
        // Delegates with 120 points per metric.
        return getEUMPerformanceDetails( filter, MAX_DATA_POINTS_PER_METRIC_FOR_DEPRECATED_UNUSED_METHODS );
    }

    /**
     * Get the set of performance details for the end user monitoring page
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public EUMPerformanceDetailsResults getEUMPerformanceDetails(EUMPerformanceSummaryFilter filter, int maxDataPointsPerMetric) throws ServerException {
        StringBuilder debugStringBuilder = filter.isDebug() ? new StringBuilder("\n") : null;

        ArrayList<EUMPerformanceDetails> eumPerformanceSummaryReturnList = new ArrayList<>();
        // One web percentile lookup serves every prefix, and each prefix adds its own folders.
        EUMPercentileInformation webPercentileInformation = eumManager.getWebPercentileInformation(filter.getApplicationId());
        for (String aMetricPathPrefix : filter.getMetricPathPrefixes()) {
            Collection<EUMPerformanceDetails> eumPerformancedDetailsCollection = getEUMPerformanceDetails(filter.getApplicationId(),
                filter.getTimeRange(), aMetricPathPrefix, maxDataPointsPerMetric, webPercentileInformation, null, debugStringBuilder);
            eumPerformanceSummaryReturnList.addAll(eumPerformancedDetailsCollection);
        }
        return new EUMPerformanceDetailsResults(eumPerformanceSummaryReturnList.toArray(new EUMPerformanceDetails[eumPerformanceSummaryReturnList.size()]),
                debugStringBuilder != null ? debugStringBuilder.toString() : "");
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    @Override
    public void populateMetricViewDataForMultiEntityMetricsWithRolledUpMetricsOnly(EUMMultiEntityMetricQuery metricQuery) throws ServerException {
        // A null point count means only rolled-up values are fetched, even for definitions that
        // ask for graph data.
        populateMetricViewDataForMultiEntityMetricsInternal(metricQuery, null);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    @Override
    public void populateMetricViewDataForMultiEntityMetrics(EUMMultiEntityMetricQuery metricQuery, int maxDataPointsForGraphData) throws ServerException {
        // The point count is boxed and passed on; series data is still fetched only if some
        // definition asks for graph data.
        populateMetricViewDataForMultiEntityMetricsInternal(metricQuery, maxDataPointsForGraphData);
    }

    /**
     * This queries multi-entity data, one list of metrics per application.
     * The input metric query should provide a list of metrics for each app ID.
     * We return rolled up metric values in all cases and graph series values if graph data is requested (if maxDataPointsForGraphData != null);
     * otherwise, if no graph data is requested, we do not return series values.
     */
    private void populateMetricViewDataForMultiEntityMetricsInternal(EUMMultiEntityMetricQuery metricQuery, Integer maxDataPointsForGraphData) throws ServerException {
        // Nothing is filled in for a null query or an empty map.
        if (metricQuery == null || metricQuery.getMetricQueries() == null || metricQuery.getMetricQueries().size() < 1) {
            return;
        }
        Map<Long, List<EUMMetricViewDataDefinition>> mapOfMetricQueriesByAppId = metricQuery.getMetricQueries();
        int numberOfAppIds = mapOfMetricQueriesByAppId.size();
        // The key order from keySet fixes index i for the id array and for both metric id tables;
        // results are later matched back by application id and metric position.
        long[] appIdArr = ArrayUtils.toPrimitive(mapOfMetricQueriesByAppId.keySet().toArray(new Long[numberOfAppIds]));

        long[][] metricByAppIdArr = new long[numberOfAppIds][];
        long[][] metricByAppIdArrForGraphs = new long[numberOfAppIds][];
        boolean metricQueryIsRequestingGraphData = false;
        for (int i = 0; i < numberOfAppIds; i++) {
            long appId = appIdArr[i];
            List<EUMMetricViewDataDefinition> metricDefinitions = mapOfMetricQueriesByAppId.get(appId);
            String[] metricsPathsForApp = new String[metricDefinitions.size()];
            // Each application row has one slot per definition. A new long array starts at zero,
            // so graph-wanted slots stay 0 until the ids are copied in.
            metricByAppIdArr[i] = new long[metricDefinitions.size()];
            metricByAppIdArrForGraphs[i] = new long[metricDefinitions.size()];

            for (int j = 0; j < metricDefinitions.size(); j++) {
                EUMMetricViewDataDefinition metricDef = metricDefinitions.get(j);
                metricsPathsForApp[j] = metricDef.getMetricPath();
                if (metricDef.isFetchGraphData()) {
                    metricQueryIsRequestingGraphData = true;
                } else {
                    // -1 marks a metric that is not wanted in graphs; only these slots are skipped
                    // when ids are copied into the graph table.
                    metricByAppIdArrForGraphs[i][j] = -1;
                }
            }
            // Ids are expected to come back in the same order as the paths, because slot j is
            // matched to definition j.
            long[] metricIds = metricQueryManager.getMetricIdsByName(appId, true, metricsPathsForApp);
            metricByAppIdArr[i] = metricIds;
            // now set the metric ids
            for (int j = 0; j < metricDefinitions.size(); j++) {
                metricByAppIdArr[i][j] = metricIds[j];
                // Example: definitions [A with graph, B without] and ids [101, 102] give rolled-up
                // row [101, 102] and graph row [101, -1].
                if (metricByAppIdArrForGraphs[i][j] != -1) {
                    metricByAppIdArrForGraphs[i][j] = metricIds[j];
                }

            }
        }
        Map<Long, MetricData[]> metricSeriesData = null;
        // Series data is fetched only when the caller gave a point count and at least one
        // definition anywhere asks for graph data.
        boolean fetchSeriesData = (maxDataPointsForGraphData != null) && metricQueryIsRequestingGraphData; // are we requesting graph series data?

        Map<Long, MetricData[]> metricDataRolledUp;
        // The flag chooses between the query service, whose results are converted back to the
        // older MetricData map, and the legacy manager call.
        if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
            Map<Long, Collection<Long>> metricIdByAppIdMapForRollup = convertToMap(appIdArr, metricByAppIdArr);
            Map<Long, List<MetricDataV2>> metricDataV2RolledUp = metricQueryService.getMetricDataRollup(metricIdByAppIdMapForRollup, EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier());
            // convert to the old map
            metricDataRolledUp = MetricDataConversionUtil.toMetricDataMap(metricDataV2RolledUp);
            if (fetchSeriesData) {
                Map<Long, Collection<Long>> metricIdByAppIdMapForGraphs = convertToMap(appIdArr, metricByAppIdArrForGraphs);
                Map<Long, List<MetricDataV2>> metricSeriesDataV2 = metricQueryService.getMetricDataByMaxDataPoints(metricIdByAppIdMapForGraphs,
                    EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier(), maxDataPointsForGraphData);
                // convert to the old map
                metricSeriesData = MetricDataConversionUtil.toMetricDataMap(metricSeriesDataV2);
            }
        } else {
            // The rolled-up and series calls differ only in the first boolean: true for rolled-up,
            // false for series.
            metricDataRolledUp = metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, appIdArr, metricByAppIdArr, metricQuery.getTimeRangeSpecifier(), true, false, false, false);
            if (fetchSeriesData) {
                metricSeriesData = metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, appIdArr, metricByAppIdArrForGraphs, metricQuery.getTimeRangeSpecifier(), false, false, false, false);
            }
        }
        // now go thru the result and put the values into the metric definitions
        for (Long appId : metricDataRolledUp.keySet()) {
            MetricData[] rolledUpMetrics = metricDataRolledUp.get(appId);
            MetricData[] seriesMetrics = null;
            if (fetchSeriesData){
                seriesMetrics = metricSeriesData.get(appId);
            }
            for (int i = 0; i < rolledUpMetrics.length; i++) {
                // A failure on one metric, such as a missing definition or view data, is logged
                // and the loop moves on to the next metric instead of ending the whole fill.
                try {
                    EUMMetricViewDataDefinition metricDef = mapOfMetricQueriesByAppId.get(appId).get(i);
                    MetricViewData metricViewData = metricDef.getMetricViewData();
                    metricViewData.setMetricDataFromRolledUpData(rolledUpMetrics[i]);
                    // Series values are set only for definitions that asked for them, with the
                    // definition's own choice of turning nulls into zero.
                    if (fetchSeriesData && seriesMetrics != null && metricDef.isFetchGraphData()) {
                        metricViewData.setMetricDataFromSeriesData(seriesMetrics[i], metricDef.isGraphDataNullsToZero());
                    }

                } catch (Exception e) {
                    logger.severe("Fetching eum metric data: Failed to resolve metric id " + rolledUpMetrics[i].getMetricId());
                }
            }
        }
    }

    // Pairs appIdArr[i] with row i of the table. Ids are boxed as they are, so -1 placeholders in
    // a graph row are passed on too.
    private Map<Long, Collection<Long>> convertToMap(long[] appIdArr, long[][] metricByAppIdArr) {
        Map<Long, Collection<Long>> metricByAppIdMap = new HashMap<>();
        for (int i =0; i < appIdArr.length; i++) {
            long appId = appIdArr[i];
            long[] metricIds = metricByAppIdArr[i];
            Collection<Long> metricIdsAsCollection = Arrays.stream(metricIds).boxed().collect(Collectors.toList());
            metricByAppIdMap.put(appId, metricIdsAsCollection);
        }
        return  metricByAppIdMap;
    }

    /**
     * This populates a metric view data object with rolled up metric data values. It does not return time series data.
     *
     * @param metricQuery - the metric query object which encapsulates the metric IDs, duration, etc.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    @Override
    public void populateMetricViewDataWithRolledUpMetricsOnly(EUMMetricQuery metricQuery) throws ServerException {
        // A null point count fills rolled-up values only.
        populateMetricViewDataInternal(metricQuery, null);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    public void populateMetricViewData(EUMMetricQuery metricQuery, int maxDataPointsForGraphData) throws ServerException {
        // Delegates with the point count boxed; series data still depends on a definition asking
        // for it.
        this.populateMetricViewDataInternal(metricQuery, maxDataPointsForGraphData);
    }

    // Single-application version of the multi-entity fill: one id lookup, one rolled-up fetch, an
    // optional series fetch, and then results matched to definitions by index.
    private void populateMetricViewDataInternal(EUMMetricQuery metricQuery, Integer maxDataPointsForGraphData) throws ServerException {
        if (metricQuery == null) {
            return;
        }
        EUMMetricViewDataDefinition[] metricQueries = metricQuery.getMetricQueries();
        if (metricQueries == null || metricQueries.length < 1) {
            return;
        }
        boolean metricQueryIsRequestingGraphData = false;
        // Stops at the first definition that wants graph data; one is enough to fetch series data
        // for all metrics.
        for (EUMMetricViewDataDefinition metricViewDataDefinition : metricQueries) {
            if (!metricViewDataDefinition.isFetchGraphData()) continue;
            metricQueryIsRequestingGraphData = true;
            break;
        }
        boolean fetchSeriesData = maxDataPointsForGraphData != null && metricQueryIsRequestingGraphData;
        // Results are read back by index into metricQueries, so the paths are expected in the same
        // order as the definitions.
        String[] allMetricPaths = metricQuery.getAllMetricPaths();
        long[] metricIds = this.metricQueryManager.getMetricIdsByName(metricQuery.getApplicationId(), true, allMetricPaths);
        MetricData[] metricSeriesData = null;
        MetricData[] metricDataRolledUp = null;
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            Collection<Long> metricIdsCollection = Arrays.stream(metricIds).boxed().collect(Collectors.toList());
            long applicationId = metricQuery.getApplicationId();
            Map<Long, Collection<Long>> metricIdsByAppId = Collections.singletonMap(applicationId, metricIdsCollection);
            // The service takes and returns maps keyed by application, so a singleton map is sent
            // and this application's list is read back out.
            List<MetricDataV2> metricDataV2RolledUp = (List) this.metricQueryService.getMetricDataRollup(metricIdsByAppId, EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier()).get(metricQuery.getApplicationId());
            metricDataRolledUp = MetricDataConversionUtil.toMetricDataArray(metricDataV2RolledUp);
            if (fetchSeriesData) {
                List<MetricDataV2> metricSeriesDataV2 = (List) this.metricQueryService.getMetricDataByMaxDataPoints(metricIdsByAppId, EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier(), maxDataPointsForGraphData).get(metricQuery.getApplicationId());
                metricSeriesData = MetricDataConversionUtil.toMetricDataArray(metricSeriesDataV2);
            }
        } else {
            // Legacy path: the two calls differ only in the rolled-up flag, true first and false
            // for the series.
            metricDataRolledUp = this.metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, new long[]{metricQuery.getApplicationId()}, metricIds, metricQuery.getTimeRangeSpecifier(), true, false).get(metricQuery.getApplicationId());
            if (fetchSeriesData) {
                metricSeriesData = this.metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, new long[]{metricQuery.getApplicationId()}, metricIds, metricQuery.getTimeRangeSpecifier(), false, false).get(metricQuery.getApplicationId());
            }
        }
        // Each definition takes result i; a failure is logged and the remaining definitions are
        // still filled.
        for (int i = 0; i < metricQueries.length; ++i) {
            try {
                EUMMetricViewDataDefinition metricDef = metricQueries[i];
                MetricViewData metricViewData = metricDef.getMetricViewData();
                metricViewData.setMetricDataFromRolledUpData(metricDataRolledUp[i]);
                if (fetchSeriesData && metricDef.isFetchGraphData() && metricSeriesData != null) {
                    metricViewData.setMetricDataFromSeriesData(metricSeriesData[i], metricDef.isGraphDataNullsToZero());
                }
            }
            catch (Exception exception) {
                logger.severe("Fetching eum metric data: Failed to resolve metric id " + metricDataRolledUp[i].getMetricId());
            }
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    public MetricData[] fetchMetricSeriesDataForTimeRangeFromMetricPaths(long appId, String[] metricPaths, TimeRangeSpecifier timeRangeSpecifier, int targetGranularityInMins) throws ServerException {
        if (metricPaths == null || metricPaths.length <= 0 || timeRangeSpecifier == null) {
            return new MetricData[0];
        }
        long[] metricIds = this.metricQueryManager.getMetricIdsByName(appId, true, metricPaths);
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            List<Long> metricIdsAsList = Arrays.stream(metricIds).boxed().collect(Collectors.toList());
            Map<Long, Collection<Long>> metricIdsByAppId = Collections.singletonMap(appId, metricIdsAsList);
            List<MetricDataV2> metricDataV2s = (List) this.metricQueryService.getMetricDataByGranularity(metricIdsByAppId, EntityType.APPLICATION, timeRangeSpecifier, targetGranularityInMins).get(appId);
            return MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
        }
        MetricData[] metricDatas = this.metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, new long[]{appId}, metricIds, timeRangeSpecifier, false, false).get(appId);
        return metricDatas;
    }

    // Resolves metric definitions under one path prefix, optionally keeps only whitelisted metric
    // names, fetches rolled-up values and groups them into one summary per metric folder. A metric
    // whose last path element starts with "Synthetic" goes into a separate synthetic entry of the
    // same folder. Percentile metrics are filled in only for whichever of web or mobile
    // information is non-null.
    private Collection<EUMPerformanceSummary> getEUMPerformanceSummaries(long applicationId, TimeRangeSpecifier timeRange, String metricQueryPath, Set<String> whitelistedMetricNames, EUMPercentileInformation webPercentileInformation, EUMPercentileInformation mobilePercentileInformation, StringBuilder debugStringBuilder) throws ServerException {
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Calling metricBrowserInternal.getMetricDefinitionsOfPath(").append(applicationId).append(",").append(metricQueryPath).append(")").append("\n");
        }
        // Returns each definition together with its full path split into elements; the last
        // element is the metric name used by the whitelist.
        Map<MetricDefinition, List<String>> metricDefVsPath = this.metricBrowserInternal.getMetricDefinitionsOfPath(applicationId, metricQueryPath, null);
        // An empty whitelist keeps everything. Example: whitelist {"M1"} keeps a definition whose
        // path ends in "M1" and removes one ending in "M2".
        if (!whitelistedMetricNames.isEmpty()) {
            Iterator<Map.Entry<MetricDefinition, List<String>>> iterator = metricDefVsPath.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<MetricDefinition, List<String>> entry = iterator.next();
                List<String> metricPath = entry.getValue();
                String metricName = metricPath.get(metricPath.size() - 1);
                if (whitelistedMetricNames.contains(metricName)) continue;
                iterator.remove();
            }
        }
        if (debugStringBuilder != null) {
            Set<Map.Entry<MetricDefinition, List<String>>> entrySet = metricDefVsPath.entrySet();
            Iterator<Map.Entry<MetricDefinition, List<String>>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<MetricDefinition, List<String>> mapEntry = iterator.next();
                debugStringBuilder.append("    ").append(mapEntry.getKey().getMetricName()).append(" [ ");
                Iterator<String> stringIterator = mapEntry.getValue().iterator();
                while (stringIterator.hasNext()) {
                    String pathElement = stringIterator.next();
                    debugStringBuilder.append('\"').append(pathElement).append('\"').append(", ");
                }
                debugStringBuilder.append("]\n");
            }
        }
        // metricDatas[i] is read as the data for metricDefs[i], so both query paths are expected
        // to return data in the order of the definitions.
        MetricDefinition[] metricDefs = metricDefVsPath.keySet().toArray(new MetricDefinition[metricDefVsPath.size()]);
        MetricData[] metricDatas;
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            Map<Long, Collection<Long>> metricIdsByAppId = this.toSingletonMapOfMetricIds(applicationId, metricDefs);
            List<MetricDataV2> metricDataV2s = (List) this.metricQueryService.getMetricDataRollup(metricIdsByAppId, EntityType.APPLICATION, timeRange).get(applicationId);
            metricDatas = MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
        } else {
            metricDatas = this.metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, true, false);
        }
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Number of metricDatas = ").append(metricDatas.length).append("\n");
        }
        // Percentile names are derived only for the information that was passed, so web callers
        // fill web percentiles and mobile callers fill mobile ones.
        EUMConfiguredPercentileNames webConfiguredPercentileNames = webPercentileInformation != null ? EUMUtil.getConfiguredWebPercentileNames(webPercentileInformation) : null;
        EUMMobileConfiguredPercentileNames mobileConfiguredPercentileNames = mobilePercentileInformation != null ? EUMUtil.getConfiguredMobilePercentileNames(mobilePercentileInformation) : null;
        HashMap<String, EUMPerformanceSummary> metricFolderToEUMEntryMap = new HashMap<String, EUMPerformanceSummary>();
        for (int i = 0; i < metricDatas.length; ++i) {
            List<String> fullMetricPathList = metricDefVsPath.get(metricDefs[i]);
            String[] metricPathToFolder = EUMUtil.getMetricPathArrayToNearestFolder(fullMetricPathList);
            // The key joins the folder path. Example: a folder key K becomes "K|Synthetic" for
            // synthetic metrics, so real-user and synthetic data in one folder stay apart.
            String key = EUMUtil.getMetricFolderKey(metricPathToFolder);
            Boolean isSynthetic = fullMetricPathList.get(fullMetricPathList.size() - 1).startsWith("Synthetic");
            if (isSynthetic.booleanValue()) {
                key = key + "|Synthetic";
            }
            EUMPerformanceSummary eumPerformanceSummary = metricFolderToEUMEntryMap.get(key);
            if (eumPerformanceSummary == null) {
                eumPerformanceSummary = new EUMPerformanceSummary();
                EUMIdentifer identifier = new EUMIdentifer();
                // Every summary built here is tagged TYPE_GEO.
                identifier.setType("TYPE_GEO");
                identifier.setMetricFolderPath(metricPathToFolder);
                eumPerformanceSummary.setIdentifier(identifier);
                eumPerformanceSummary.setSynthetic(isSynthetic);
                metricFolderToEUMEntryMap.put(key, eumPerformanceSummary);
            }
            MetricData aMetricData = metricDatas[i];
            String metricName = aMetricData.getMetricName();
            if (debugStringBuilder != null) {
                debugStringBuilder.append("Processing metricDatasRolledUp into EUMPerformanceSummary for ").append('\"').append(key).append('\"').append(" --> ").append(metricName).append("\n");
            }
            EUMUtil.setupEUMPerformanceData(metricName, eumPerformanceSummary, aMetricData);
            if (webConfiguredPercentileNames != null) {
                EUMUtil.setupWebPercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricData, webConfiguredPercentileNames);
            }
            if (mobileConfiguredPercentileNames != null) {
                EUMUtil.setupMobilePercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricData, mobileConfiguredPercentileNames);
            }
            // Averages are recomputed after each metric is added; the last call for a folder sees
            // all of its metrics.
            eumPerformanceSummary.setupAverageData();
        }
        // HashMap values come back in no set order.
        return metricFolderToEUMEntryMap.values();
    }

    // Like the summary builder, but it fetches each metric twice: rolled-up values feed a summary
    // nested in each details object, and values limited to maxDataPointsPerMetric feed the details
    // object itself. Both arrays are read by the same index i as metricDefs, so all three must
    // follow one order.
    private Collection<EUMPerformanceDetails> getEUMPerformanceDetails(long applicationId, TimeRangeSpecifier timeRange, String metricQueryPath, int maxDataPointsPerMetric, EUMPercentileInformation webPercentileInformation, EUMPercentileInformation mobilePercentileInformation, StringBuilder debugStringBuilder) throws ServerException {
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Calling metricBrowserInternal.getMetricDefinitionsOfPath(").append(applicationId).append(",").append(metricQueryPath).append(")").append("\n");
        }
        Map<MetricDefinition, List<String>> metricDefVsPath = this.metricBrowserInternal.getMetricDefinitionsOfPath(applicationId, metricQueryPath, null);
        if (debugStringBuilder != null) {
            Set<Map.Entry<MetricDefinition, List<String>>> entrySet = metricDefVsPath.entrySet();
            Iterator<Map.Entry<MetricDefinition, List<String>>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<MetricDefinition, List<String>> mapEntry = iterator.next();
                debugStringBuilder.append("    ").append(mapEntry.getKey().getMetricName()).append(" [ ");
                Iterator<String> stringIterator = mapEntry.getValue().iterator();
                while (stringIterator.hasNext()) {
                    String pathElement = stringIterator.next();
                    debugStringBuilder.append('\"').append(pathElement).append('\"').append(", ");
                }
                debugStringBuilder.append("]\n");
            }
        }
        EUMConfiguredPercentileNames webConfiguredPercentileNames = webPercentileInformation != null ? EUMUtil.getConfiguredWebPercentileNames(webPercentileInformation) : null;
        EUMMobileConfiguredPercentileNames mobileConfiguredPercentileNames = mobilePercentileInformation != null ? EUMUtil.getConfiguredMobilePercentileNames(mobilePercentileInformation) : null;
        MetricDefinition[] metricDefs = metricDefVsPath.keySet().toArray(new MetricDefinition[metricDefVsPath.size()]);
        MetricData[] metricDatasRolledUp = null;
        MetricData[] metricDatasNotRolledUp = null;
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            Map<Long, Collection<Long>> metricIdsByAppId = this.toSingletonMapOfMetricIds(applicationId, metricDefs);
            Collection<MetricDataV2> metricDataV2sRolledUp = (Collection) this.metricQueryService.getMetricDataRollup(metricIdsByAppId, EntityType.APPLICATION, timeRange).get(applicationId);
            // The same metric ids are queried twice, as a rollup and as a series capped at
            // maxDataPointsPerMetric.
            List<MetricDataV2> metricDataV2sNotRolledUp = (List) this.metricQueryService.getMetricDataByMaxDataPoints(metricIdsByAppId, EntityType.APPLICATION, timeRange, maxDataPointsPerMetric).get(applicationId);
            metricDatasRolledUp = MetricDataConversionUtil.toMetricDataArray(metricDataV2sRolledUp);
            metricDatasNotRolledUp = MetricDataConversionUtil.toMetricDataArray(metricDataV2sNotRolledUp);
        } else {
            metricDatasRolledUp = this.metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, true, false);
            metricDatasNotRolledUp = this.metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, false, false);
        }
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Number of metricDatasRolledUp = ").append(metricDatasRolledUp.length).append("\n");
            debugStringBuilder.append("Number of metricDatasNotRolledUp = ").append(metricDatasNotRolledUp.length).append("\n");
        }
        HashMap<String, EUMPerformanceDetails> metricFolderToEUMEntryMap = new HashMap<String, EUMPerformanceDetails>();
        EUMPerformanceSummary eumPerformanceSummary = null;
        for (int i = 0; i < metricDatasRolledUp.length; ++i) {
            List<String> fullMetricPathList = metricDefVsPath.get(metricDefs[i]);
            String[] metricPathToFolder = EUMUtil.getMetricPathArrayToNearestFolder(fullMetricPathList);
            String key = EUMUtil.getMetricFolderKey(metricPathToFolder);
            Boolean isSynthetic = fullMetricPathList.get(fullMetricPathList.size() - 1).startsWith("Synthetic");
            if (isSynthetic.booleanValue()) {
                key = key + "|Synthetic";
            }
            EUMPerformanceDetails eumPerformanceDetails = metricFolderToEUMEntryMap.get(key);
            // A new folder entry gets one identifier object, shared by the details object and its
            // nested summary.
            if (eumPerformanceDetails == null) {
                EUMIdentifer identifier = new EUMIdentifer();
                identifier.setType("TYPE_GEO");
                identifier.setMetricFolderPath(metricPathToFolder);
                eumPerformanceDetails = new EUMPerformanceDetails();
                metricFolderToEUMEntryMap.put(key, eumPerformanceDetails);
                eumPerformanceDetails.setIdentifier(identifier);
                eumPerformanceSummary = new EUMPerformanceSummary();
                eumPerformanceSummary.setIdentifier(identifier);
                eumPerformanceSummary.setSynthetic(isSynthetic);
                eumPerformanceDetails.setPerformanceSummary(eumPerformanceSummary);
            }
            // The summary is always reread from the details for this key, so metrics of a folder
            // always feed that folder's summary, even when the previous iteration used another
            // folder.
            eumPerformanceSummary = eumPerformanceDetails.getPerformanceSummary();
            MetricData aMetricDataRolledUp = metricDatasRolledUp[i];
            MetricData aMetricDataNotRolledUp = metricDatasNotRolledUp[i];
            String metricName = aMetricDataRolledUp.getMetricName();
            if (debugStringBuilder != null) {
                debugStringBuilder.append("Processing metricDatasRolledUp into EUMPerformanceDetails for ").append('\"').append(key).append('\"').append(" --> ").append(metricName).append("\n");
            }
            if (eumPerformanceSummary != null) {
                EUMUtil.setupEUMPerformanceData(metricName, eumPerformanceSummary, aMetricDataRolledUp);
                if (webConfiguredPercentileNames != null) {
                    EUMUtil.setupWebPercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricDataRolledUp, webConfiguredPercentileNames);
                }
                if (mobileConfiguredPercentileNames != null) {
                    EUMUtil.setupMobilePercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricDataRolledUp, mobileConfiguredPercentileNames);
                }
                eumPerformanceSummary.setupAverageData();
            }
            if (eumPerformanceDetails == null) continue;
            // Series values go to the details object, using the same metric name and percentile
            // settings as the summary.
            EUMUtil.setupEUMPerformanceData(metricName, eumPerformanceDetails, aMetricDataNotRolledUp);
            if (webConfiguredPercentileNames != null) {
                EUMUtil.setupWebPercentileEUMPerformanceData(metricName, eumPerformanceDetails, aMetricDataNotRolledUp, webConfiguredPercentileNames);
            }
            if (mobileConfiguredPercentileNames == null) continue;
            EUMUtil.setupMobilePercentileEUMPerformanceData(metricName, eumPerformanceDetails, aMetricDataNotRolledUp, mobileConfiguredPercentileNames);
        }
        return metricFolderToEUMEntryMap.values();
    }

    // Metric ids keep the order of metricDefs, which the callers rely on when they read results
    // back by index.
    private Map<Long, Collection<Long>> toSingletonMapOfMetricIds(long applicationId, MetricDefinition[] metricDefs) {
        Collection<Long> metricIds = Arrays.stream(metricDefs).mapToLong(MetricDefinition::getMetricId).boxed().collect(Collectors.toList());
        return Collections.singletonMap(applicationId, metricIds);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public APersistentObject getEntityForEntityDefinition(IEntityDefinition eDef) throws ServerException {
        APersistentObject entity = null;
        switch (eDef.getEntityType()) {
            case APPLICATION_COMPONENT: {
                entity = this.applicationComponentManager.getApplicationComponentSummaryInternal(eDef.getEntityId());
                break;
            }
            case APPLICATION_COMPONENT_NODE: {
                entity = this.applicationComponentManager.getApplicationComponentNodeSummaryInternal(eDef.getEntityId());
                break;
            }
            case BUSINESS_TRANSACTION: {
                entity = this.btService.getBusinessTransactionObjectSummaryInternal(eDef.getEntityId());
                break;
            }
            case APPLICATION: {
                entity = this.applicationManager.getApplicationInternal(eDef.getEntityId());
                break;
            }
            case BACKEND: {
                entity = this.applicationComponentManager.getUnresolvedBackendCallInfoInternal(eDef.getEntityId());
                break;
            }
            case APPLICATION_DIAGNOSTIC_DATA: {
                entity = this.applicationDiagnosticDataManager.getApplicationDiagnosticDataSummaryInternal(eDef.getEntityId());
                break;
            }
        }
        return entity;
    }

    @Override
    public void audit(EntityType entityType, Long entityId, String auditAction, long executionTimeMs)
    {
        new AuditInfo().setEntityType(entityType).setEntityId(entityId).setAuditAction(auditAction).setTimestamp(executionTimeMs).audit();
    }

    // Maps an incident to a policy-violation problem with a single affected entity, the incident's
    // health rule id and its start time in milliseconds.
    private ApplicationProblem getProblem(Incident incident)
    {
        ApplicationProblem problem = new ApplicationProblem();
        problem.setInternalType("INTERNAL_TYPE_INCIDENT");
        problem.setType("PROBLEM_TYPE_POLICY_VIOLATION");
        problem.setSeverity(incident.getSeverity());
        problem.setApplicationId(incident.getApplicationId());
        problem.setStartTimeMillisec(incident.getStartTime().getTime());
        problem.setSummary(incident.getDescription());
        problem.setProblemId(incident.getId());
        EntityDefinition[] affectedEntities = new EntityDefinition[1];
        affectedEntities[0] = incident.getAffectedEntityDefinition();
        problem.setAffectedEntities(affectedEntities);
        problem.setHealthRuleId(incident.getHealthRuleId());
        return problem;
    }

    // Maps an event summary to a problem. Deadlocks become the deadlock type, and most other event
    // types become PROBLEM_TYPE_OTHER. A diagnostic session needs a non-null subtype; if it
    // matches neither snapshot policy name, the type is left unset. The application id comes from
    // the caller, not from the event.
    private ApplicationProblem getProblem(EventSummary eventSummary, long applicationId)
    {
        ApplicationProblem problem = new ApplicationProblem();
        problem.setInternalType("INTERNAL_TYPE_EVENT");

        switch (eventSummary.getEventType())
        {
            case DIAGNOSTIC_SESSION:
                if (eventSummary.getSubType().equals(SnapshotPolicy.SLOW_DIAGNOSTIC_SESSION.name()))
                    problem.setType("PROBLEM_TYPE_ABNORMAL_SLOW_RATE");
                else if (eventSummary.getSubType().equals(SnapshotPolicy.ERROR_DIAGNOSTIC_SESSION.name()))
                    problem.setType("PROBLEM_TYPE_ABNORMAL_ERROR_RATE");
                break;
            case DEADLOCK:
                problem.setType("PROBLEM_TYPE_CODE_DEADLOCK");
                break;
            default:
                problem.setType("PROBLEM_TYPE_OTHER");
        }

        // Event notification severities are converted to the problem's severity scale by
        // NotificationSeverityHelper.
        problem.setSeverity(NotificationSeverityHelper.toSeverity(eventSummary.getSeverity()));
        problem.setProblemId(eventSummary.getId());
        problem.setApplicationId(applicationId);
        problem.setStartTimeMillisec(eventSummary.getEventTime().getTime());
        problem.setSummary(eventSummary.getEventSummary());
        problem.setAffectedEntities(eventSummary.getAffectedEntities());
        return problem;
    }

    // Maps a request segment to a critical problem: "STALL" becomes the stall type, and anything
    // else PROBLEM_TYPE_OTHER. The user experience must be non-null for the equals call. Only
    // positive ids become affected entities. Example: business transaction 12, component 0 and
    // node 7 give [business transaction 12, node 7].
    private ApplicationProblem getProblem(RequestSegmentData requestSegmentData, long applicationId)
    {
        ApplicationProblem problem = new ApplicationProblem();
        problem.setInternalType("INTERNAL_TYPE_RSD");
        problem.setProblemId(requestSegmentData.getId());

        if (requestSegmentData.getUserExperience().equals("STALL"))
            problem.setType("PROBLEM_TYPE_STALL");
        else
            problem.setType("PROBLEM_TYPE_OTHER");

        problem.setSeverity(Severity.CRITICAL);
        problem.setApplicationId(applicationId);
        problem.setStartTimeMillisec(requestSegmentData.getServerStartTime());
        problem.setSummary(requestSegmentData.getSummary());
        problem.setUrl(requestSegmentData.getURL());
        problem.setRequestUserExperience(requestSegmentData.getUserExperience());
        problem.setRequestExecutionTimeMs(requestSegmentData.getTimeTakenInMilliSecs());

        List<EntityDefinition> affectedEntities = new ArrayList<>();
        if (requestSegmentData.getBusinessTransactionId() > 0)
            affectedEntities.add(new EntityDefinition(EntityType.BUSINESS_TRANSACTION, requestSegmentData.getBusinessTransactionId()));

        if (requestSegmentData.getApplicationComponentId() > 0)
            affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, requestSegmentData.getApplicationComponentId()));

        if (requestSegmentData.getApplicationComponentNodeId() > 0)
            affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, requestSegmentData.getApplicationComponentNodeId()));

        problem.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));

        return problem;
    }

    // Query for CUSTOM events of ERROR severity on the given entity, or on the application when
    // the entity is null. Callers set the row cap themselves.
    private EventQueryScope getEventQueryScopeForCriticalCustom(long applicationId, EntityDefinition affectedEntity,
                                                                TimeRangeSpecifier timeRangeSpecifier)
    {
        EventQueryScope eventQueryScope = new EventQueryScope();
        setupAffectedEntities(eventQueryScope, applicationId, affectedEntity);
        eventQueryScope.setTimeRange(timeRangeSpecifier);
        EventType[] eventTypesCustom = new EventType[1];
        eventTypesCustom[0] = EventType.CUSTOM;
        eventQueryScope.setEventTypes(eventTypesCustom);
        NotificationSeverity[] errorSevs = new NotificationSeverity[1];
        errorSevs[0] = NotificationSeverity.ERROR;
        eventQueryScope.setSeverities(errorSevs);

        return eventQueryScope;
    }

    // Query for DIAGNOSTIC_SESSION events restricted to the given subtypes, on the entity or the
    // application.
    private EventQueryScope getEventQueryScopeForAbnormalRateDiagSessions(long applicationId, EntityDefinition affectedEntity,
                                                                          TimeRangeSpecifier timeRangeSpecifier, String[] eventSubTypes)
    {
        EventQueryScope eventQueryScope = new EventQueryScope();
        setupAffectedEntities(eventQueryScope, applicationId, affectedEntity);
        eventQueryScope.setTimeRange(timeRangeSpecifier);
        EventType[] eventTypes = new EventType[1];
        eventTypes[0] = EventType.DIAGNOSTIC_SESSION;
        eventQueryScope.setEventTypes(eventTypes);
        eventQueryScope.setSubTypes(eventSubTypes);

        return eventQueryScope;
    }

    // Always exactly one entity: the given one, or the application when it is null.
    private void setupAffectedEntities(EventQueryScope eventQueryScope, long applicationId, EntityDefinition affectedEntity)
    {
        List<EntityDefinition> eDefs = new ArrayList<>();
        if (affectedEntity != null)
            eDefs.add(affectedEntity);
        else
            eDefs.add(new EntityDefinition(EntityType.APPLICATION, applicationId));
        eventQueryScope.setAffectedEntities(eDefs.toArray(new EntityDefinition[eDefs.size()]));
    }

    // Returns false for a null array or a null target, and skips null elements while comparing by
    // equals.
    private boolean stringArrayHas(String[] strings, String aString)
    {
        if (strings == null || aString == null)
            return false;

        for (String s : strings)
        {
            if (s != null && s.equals(aString))
                return true;
        }

        return false;
    }

    // Builds a filter for stalled requests in one application. A business transaction, component
    // or node entity narrows it further; other types leave it at the application level.
    private RequestSegmentDataFilter getRSDFilterForStalls(long applicationId, EntityDefinition entityDef,
                                                           TimeRangeSpecifier timeRange)
    {
        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setApplicationIds(new long[] { applicationId });
        rsdFilter.setRangeSpecifier(timeRange);
        rsdFilter.setUserExperience(new String[] { RequestUserExperience.STALL.name() });

        if (entityDef.getEntityType() == EntityType.BUSINESS_TRANSACTION)
            rsdFilter.setBusinessTransactionIds(new long[] { entityDef.getEntityId() });
        else if (entityDef.getEntityType() == EntityType.APPLICATION_COMPONENT)
            rsdFilter.setApplicationComponentIds(new long[] { entityDef.getEntityId() });
        else if (entityDef.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE)
            rsdFilter.setApplicationComponentNodeIds(new long[] { entityDef.getEntityId() });

        rsdFilter.setMaxRows(MAX_EVENTS_OR_RSD);
        return rsdFilter;
    }

    // Keeps one segment per GUID-and-call-chain key. A later segment replaces the stored one only
    // when the stored one is incomplete (time below zero) and the later one is complete (zero or
    // more). Segments without a GUID are dropped; null or empty input gives an empty array.
    // Example: the same key seen with -1 and then 250 keeps 250, and 250 then -1 keeps 250.
    private RequestSegmentData[] mergeRequestSegmentDatas(RequestSegmentData[] rsds)
    {
        if (rsds == null || rsds.length == 0)
            return new RequestSegmentData[0];

        try
        {
            // Keeps one RSD per key; an incomplete stall (negative time taken) already
            // in the map is replaced by a completed one (time taken > -1) with the same key.

            HashMap<String, RequestSegmentData> guidToRSDMap = new HashMap<>();

            for (RequestSegmentData rsd : rsds)
            {
                // ignore stalls that have no GUID
                if (rsd.getRequestGUID() == null)
                    continue;

                // Because null GUIDs were skipped above, the id-only key is used here only when
                // the call chain is null.
                String key = getUniqueKeyForRSDStallsInThread(rsd);

                if (guidToRSDMap.containsKey(key))
                {
                    RequestSegmentData rsdFromMap = guidToRSDMap.get(key);
                    if (rsdFromMap.getTimeTakenInMilliSecs() < 0 && rsd.getTimeTakenInMilliSecs() > -1)
                        guidToRSDMap.put(key, rsd);
                }
                else
                {
                    guidToRSDMap.put(key, rsd);
                }
            }

            Collection<RequestSegmentData> coll = guidToRSDMap.values();
            // The merged segments come out of a HashMap, so their order is not the input order.
            return coll.toArray(new RequestSegmentData[guidToRSDMap.size()]);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error merging RequestSegmentData objects -- returning empty array: ", ex);
            // Any exception hands back the input array unmerged, so duplicates may appear.
            return rsds;
        }
    }

    // GUID and call chain are joined with no separator. Without both, the segment id is the key,
    // and such segments are never merged with each other.
    private String getUniqueKeyForRSDStallsInThread(RequestSegmentData rsd)
    {
        // Request GUID plus call chain identifies a thread within the request;
        // without both, the RSD id is used as the key.
        if (rsd.getRequestGUID() == null || rsd.getCallChain() == null)
            return Long.toString(rsd.getId());

        return rsd.getRequestGUID() + rsd.getCallChain();
    }

    // Unboxes in list order; a null element would throw NullPointerException.
    private long[] getLongArray(ArrayList<Long> list)
    {
        long[] longArray = new long[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            longArray[i] = list.get(i);
        }
        return longArray;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long[] getBusinessTransactionsUsingDataGatherer(long applicationId, long dataGathererConfigId) throws ServerException
    {
        List<Long> btIds = new ArrayList<>();
        Collection<ABusinessTransactionObject> resultList = btService.getAbtsForApplication(applicationId);
        for (ABusinessTransactionObject btObject : resultList)
        {
            if (btObject instanceof BusinessTransaction)
            {
                long[] dataGatherIds = ((BusinessTransaction) btObject).getDataGathererConfigIds();
                for (long anId : dataGatherIds)
                {
                    if (anId == dataGathererConfigId)
                    {
                        btIds.add(btObject.getId());
                        break;
                    }
                }
            }
        }

        Long[] btIdsLong = btIds.toArray(new Long[]{});
        return ArrayUtils.toPrimitive(btIdsLong);
    }

    @Override
    public String  generateTestEvents( long applicationId) {

        StringBuilder summary = new StringBuilder();

        Application application = null;
        ApplicationComponent[] applicationComponents = null;
        List<BusinessTransaction> businessTransactions = null;
        PolicyTemplate[] policies = null;

        try {
            // All lookups happen first; a failure in any of them goes to the catch before any
            // event is written.
            application = applicationManager.getApplicationById(applicationId);
            applicationComponents = applicationComponentManager.getAllApplicationComponents(applicationId);
            businessTransactions = this.btService.getAllNonExcludedBts(applicationId);
            policies = policyManager.getAllPoliciesForApplication(applicationId);

            // app level outside of component
            EventInternal  fakeEventBT = new EventInternal();
            Date timestampBT = new Date();
            fakeEventBT .addAffectedEntity( EntityType.APPLICATION, applicationId);
            fakeEventBT.setEventTime(timestampBT.getTime());
            fakeEventBT.setEventType(EventType.BT_SLA_VIOLATION);
            fakeEventBT.setSeverity(NotificationSeverity.INFO);
            StringBuilder eventSummaryBT = new StringBuilder();
            eventSummaryBT.append("Fake ").append(NotificationSeverity.INFO.name()).append(" ").
                    append(EventType.BT_SLA_VIOLATION.name()).
                    append(" event at ").append(timestampBT).
                    append(" for app ").append(application.getName());
            fakeEventBT.setEventSummary(eventSummaryBT.toString());
            // This single application owner is used for every event below, including component,
            // node and business transaction events.
            EventOwner eventOwner = new EventOwner(EntityType.APPLICATION, applicationId);
            eventManagerInternal.createEventInternal(eventOwner, fakeEventBT);
            summary.append("Succeeded - created test event '").append(eventSummaryBT.toString()).append("\n");




            // app level outside of component
            for(EventType eventType : eventTypesAll) {
                if(!isPolicyViolationEvent(eventType)) {

                    // LICENSE gets one INFO event per subtype string instead of one per severity:
                    // four events.
                    if(eventType == EventType.LICENSE) {
                        for (String subtypeForLicense : subtypesForLicense) {
                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSubType(subtypeForLicense);
                            fakeEvent.setSeverity(NotificationSeverity.INFO);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake ").append(eventType.name()).append(" ").append(subtypeForLicense).
                                    append(" event at ").append(timestamp).
                                    append(" for app ").append(application.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());
                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");

                        }

                    } else {

                        // One event for each NotificationSeverity value. With 62 non-policy types
                        // other than LICENSE, the application level creates 62 times the number of
                        // severities.
                        for (NotificationSeverity ns : NotificationSeverity.values()) {
                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSeverity(ns);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                    append(" event at ").append(timestamp).
                                    append(" for app ").append(application.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());
                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                        }

                        // APP_SERVER_RESTART also gets one extra INFO event that lists every
                        // component and node of the application as affected.
                        if (eventType == EventType.APP_SERVER_RESTART) {
                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            // add all components and nodes into an app event
                            for( ApplicationComponent ac :  applicationComponents) {
                                fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                                ApplicationComponentNode[] nodes = applicationComponentManager.getApplicationComponentNodesByComponentId(ac.getId());
                                for( ApplicationComponentNode node :  nodes) {
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
                                }
                            }
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSeverity(NotificationSeverity.INFO);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake DOT NET info ").append(eventType.name()).
                                    append(" event at ").append(timestamp).
                                    append(" for app ").append(application.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());
                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                        }
                    }
                } else {
                    // Policy types at the application level are tied only to OVERALL_APPLICATION
                    // templates; INFO is skipped, and the template type becomes the subtype.
                    for(PolicyTemplate policy : policies) {
                        if(policy.getType() == PolicyTemplateType.OVERALL_APPLICATION) {
                            for (NotificationSeverity ns : NotificationSeverity.values()) {
                                if(ns != NotificationSeverity.INFO){
                                    EventInternal fakeEvent = new EventInternal();
                                    Date timestamp = new Date();
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                    fakeEvent.addAffectedEntity(EntityType.POLICY, policy.getId());
                                    fakeEvent.setEventTime(timestamp.getTime());
                                    fakeEvent.setEventType(eventType);
                                    fakeEvent.setSeverity(ns);
                                    fakeEvent.setSubType(policy.getType().name());
                                    StringBuilder eventSummary = new StringBuilder();
                                    eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                            append(" event at ").append(timestamp).
                                            append(" for app ").append(application.getName()).
                                            append(" and policy ").append(policy.getName());
                                    fakeEvent.setEventSummary(eventSummary.toString());
                                    eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                    summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                }
                            }
                        }
                    }
                }
            }

            // component
            for (ApplicationComponent ac : applicationComponents) {

                // Components get every non-LICENSE, non-policy type per severity; no policy events
                // are created at component level.
                for (EventType eventType : eventTypesAll) {
                    if(eventType != EventType.LICENSE && !isPolicyViolationEvent(eventType) ) {
                        for (NotificationSeverity ns : NotificationSeverity.values()) {

                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSeverity(ns);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                    append(" event at ").append(timestamp).
                                    append(" for ").append(ac.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());

                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                        }

                    }
                }
                // component / node
                ApplicationComponentNode[] nodes = applicationComponentManager.getApplicationComponentNodesByComponentId(ac.getId());
                // Node events list the application, the component and the node, and each affected
                // entity is added separately.
                for( ApplicationComponentNode node : nodes ) {
                    for(EventType eventType : eventTypesAll) {
                        if(eventType != EventType.LICENSE) {
                            if(!isPolicyViolationEvent(eventType)) {

                                for (NotificationSeverity ns : NotificationSeverity.values()) {

                                    EventInternal fakeEvent = new EventInternal();
                                    Date timestamp = new Date();
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
                                    fakeEvent.setEventTime(timestamp.getTime());
                                    fakeEvent.setEventType(eventType);
                                    fakeEvent.setSeverity(ns);
                                    StringBuilder eventSummary = new StringBuilder();
                                    eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                            append(" event at ").append(timestamp).
                                            append(" for ").append(ac.getName()).append(" / ").append(node.getName());
                                    fakeEvent.setEventSummary(eventSummary.toString());

                                    eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                    summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                }
                            } else {

                                // At node level, policy types use only node health transaction
                                // performance, infrastructure, netviz and JMX templates, with the
                                // template type as subtype.
                                for(PolicyTemplate policy : policies) {
                                    if(policy.getType() == PolicyTemplateType.NODE_HEALTH_TRANSACTION_PERFORMANCE
                                            || policy.getType() == PolicyTemplateType.INFRASTRUCTURE
                                            || policy.getType() == PolicyTemplateType.NETVIZ
                                            || policy.getType() == PolicyTemplateType.JMX) {
                                        for(NotificationSeverity ns : NotificationSeverity.values()) {
                                            if(ns != NotificationSeverity.INFO)  {
                                                EventInternal fakeEvent = new EventInternal();
                                                Date timestamp = new Date();
                                                fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                                fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                                                fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
                                                fakeEvent.addAffectedEntity(EntityType.POLICY, policy.getId());
                                                fakeEvent.setEventTime(timestamp.getTime());
                                                fakeEvent.setEventType(eventType);
                                                fakeEvent.setSeverity(ns);
                                                fakeEvent.setSubType(policy.getType().name());
                                                StringBuilder eventSummary = new StringBuilder();
                                                eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                                        append(" event at ").append(timestamp).
                                                        append(" for ").append(ac.getName()).append(" / ").append(node.getName()).
                                                        append(" and policy ").append(policy.getName());
                                                fakeEvent.setEventSummary(eventSummary.toString());

                                                eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                                summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Business Transaction
            for (BusinessTransaction bt : businessTransactions) {
                // Business transactions get the same non-policy events per severity, and policy
                // events only for BUSINESS_TRANSACTION templates.
                for (EventType eventType : eventTypesAll) {
                    if(eventType != EventType.LICENSE) {

                        if(!isPolicyViolationEvent(eventType)) {
                            for (NotificationSeverity ns : NotificationSeverity.values()) {
                                EventInternal fakeEvent = new EventInternal();
                                Date timestamp = new Date();
                                fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                fakeEvent.addAffectedEntity(EntityType.BUSINESS_TRANSACTION, bt.getId());
                                fakeEvent.setEventTime(timestamp.getTime());
                                fakeEvent.setEventType(eventType);
                                fakeEvent.setSeverity(ns);
                                StringBuilder eventSummary = new StringBuilder();
                                eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                        append(" event at ").append(timestamp).
                                        append(" for ").append(bt.getName());
                                fakeEvent.setEventSummary(eventSummary.toString());
                                eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                            }
                        } else {


                            for(PolicyTemplate policy : policies) {
                                if(policy.getType() == PolicyTemplateType.BUSINESS_TRANSACTION) {

                                    for(NotificationSeverity ns : NotificationSeverity.values()) {
                                        if(ns != NotificationSeverity.INFO)  {
                                            EventInternal fakeEvent = new EventInternal();
                                            Date timestamp = new Date();
                                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                            fakeEvent.addAffectedEntity(EntityType.BUSINESS_TRANSACTION, bt.getId());
                                            fakeEvent.addAffectedEntity(EntityType.POLICY, policy.getId());
                                            fakeEvent.setEventTime(timestamp.getTime());
                                            fakeEvent.setEventType(eventType);
                                            fakeEvent.setSeverity(ns);
                                            fakeEvent.setSubType(policy.getType().name());
                                            StringBuilder eventSummary = new StringBuilder();
                                            eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                                    append(" event at ").append(timestamp).
                                                    append(" for ").append(bt.getName()).
                                                    append(" and policy ").append(policy.getName());
                                            fakeEvent.setEventSummary(eventSummary.toString());

                                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(ServerException se) {
            // The exception message is appended straight after this text, with no separator; only
            // ServerException is caught, so other exceptions reach the caller.
            summary.append("Failed to get components or bts to generate fake events");
            summary.append(se.getMessage());
        }

        return summary.toString();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getGeneralUserPreference() throws ServerException {
        UserPreference[] currentUserPreferencesOfKey = userPreferenceManager.getCurrentUserPreferencesOfKey(getUserPrefKeyForGeneralPreferences());
        if (currentUserPreferencesOfKey != null && currentUserPreferencesOfKey.length == 1) {
            return currentUserPreferencesOfKey[0];
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GeneralUserPreferences getGeneralUserPreferences() throws ServerException {
        UserPreference generalUserPref = getGeneralUserPreference();
        // Null unless the stored value really is GeneralUserPreferences.
        if (generalUserPref != null && generalUserPref.getValue() != null && generalUserPref.getValue() instanceof GeneralUserPreferences) {
            return (GeneralUserPreferences) generalUserPref.getValue();
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createGeneralUserPreference() throws ServerException {
        UserPreference newUserPref = new UserPreference();
        newUserPref.setPreferenceKey(getUserPrefKeyForGeneralPreferences());
        newUserPref.setName("GeneralUserPreferences");
        newUserPref.setValue(new GeneralUserPreferences());
        return userPreferenceManager.createUserPreference(newUserPref);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GeneralUserPreferences setGeneralUserPreference(String prefName, String prefValue) throws ServerException {
        UserPreference generalUserPref = getGeneralUserPreference();
        if (generalUserPref != null) {
            GeneralUserPreferences generalUserPreferences = (GeneralUserPreferences) generalUserPref.getValue();
            NameValuePair nameValuePair = NameValuePair.getByName(generalUserPreferences.getPreferences(), prefName);
            if (nameValuePair == null) {
                nameValuePair = new NameValuePair(prefName, prefValue);
                // ArrayUtils.add copies into a new array one element longer; the stored array is
                // not extended in place.
                NameValuePair[] updatedNameValuePairs = (NameValuePair[]) ArrayUtils.add(generalUserPreferences.getPreferences(), nameValuePair);
                generalUserPreferences.setPreferences(updatedNameValuePairs);
            } else {
                // An existing pair is changed in place inside the loaded value, and the update
                // below saves it.
                nameValuePair.setValue(prefValue);
            }
            return (GeneralUserPreferences) userPreferenceManager.updateUserPreference(generalUserPref).getValue();
        } else {
            throw new IllegalOperationException("GeneralUserPreferences do not exist.  They must be created before you can call set");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GeneralUserPreferences deleteGeneralUserPreference(String prefName) throws ServerException {
        UserPreference generalUserPref = getGeneralUserPreference();
        if (generalUserPref != null) {
            GeneralUserPreferences generalUserPreferences = (GeneralUserPreferences) generalUserPref.getValue();
            NameValuePair nameValuePair = NameValuePair.getByName(generalUserPreferences.getPreferences(), prefName);
            if (nameValuePair != null) {
                // removeElement drops only the first pair equal to the one found by name.
                NameValuePair[] updatedNameValuePairs = (NameValuePair[]) ArrayUtils.removeElement(generalUserPreferences.getPreferences(), nameValuePair);
                generalUserPreferences.setPreferences(updatedNameValuePairs);
            }
            return (GeneralUserPreferences) userPreferenceManager.updateUserPreference(generalUserPref).getValue();
        } else {
            throw new IllegalOperationException("GeneralUserPreferences do not exist.  They must be created before you can call delete");
        }
    }
    /**
     * For the set of name value pairs provided assure they are applied to the account
     *
     * @param updateValues array of account config properties to update
     * @return the updated set of account configurations
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NameValuePair[] setAccountConfigurationProps(NameValuePair[] updateValues) throws ServerException {

        // The existing properties are read once before the loop, so two entries with one new name
        // in the same call both take the add branch. Each entry is an update when its name already
        // exists and an add otherwise, and the result is a fresh read after all writes.
        List<NameValuePair> updatedValues = new ArrayList<NameValuePair>();

        NameValuePair[] existingPairs = accountConfigurationManager.getConfigurationProperties();

        for (NameValuePair nvp : updateValues) {
            // test to see if the pair already exists
            if(NameValuePair.getByName(existingPairs, nvp.getName()) != null) {

                accountConfigurationManager.updateConfigurationProperty(nvp);

            } else {
                accountConfigurationManager.addConfigurationProperty(nvp);
            }
        }

        return accountConfigurationManager.getConfigurationProperties();
    }

    // The type string is the lookup key for general preferences, so any change to it makes this
    // code look under a different key. The user id comes from getCurrentUserProto, not from the
    // identity-entity route used by the other preference methods.
    private  UserPreferenceKey getUserPrefKeyForGeneralPreferences() throws ServerException {
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType("GENERAL_USER_PREFENCES");
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER, identityManager.getCurrentUserProto().getId()));
        return preferenceKey;
    }

    // Linear scan of the ten policy-violation types, comparing enum constants by identity.
    private  boolean isPolicyViolationEvent( EventType eventType ) {
        for( EventType et : eventTypesPolicyViolations ) {
            if(et == eventType) {
                return true;
            }
        }
        return false;
    }

    // Linear map of value from [oldMin, oldMax] into [newMin, newMax], with values outside the old
    // range clamped to its ends. Objects.equals compares the boxed Floats by value, and equal
    // bounds return the midpoint of the new range, avoiding division by zero. Example: 150 in
    // [100, 300] mapped to [0.3, 0.7] gives (50 / 200) × 0.4 + 0.3 = 0.4.
    private float convertToRange(Float value, Float oldMin,  Float oldMax, Float newMin,  Float newMax) {

        if (Objects.equals(oldMin, oldMax)) {
            // empty source range: map to the midpoint of the target range
            return newMin + (newMax - newMin) / 2;
        }
        if (value < oldMin) {
            value = oldMin;
        } else if (value > oldMax) {
            value = oldMax;
        }

        // Absolute spans keep the arithmetic correct even if a caller passes the bounds reversed.
        float d0 = Math.abs(oldMax - oldMin);
        float d1 = Math.abs(newMax - newMin);

        float tmp1 = value - oldMin;
        tmp1 /= d0;
        tmp1  *= d1;
        tmp1 += newMin;

        return tmp1;
    }

}
