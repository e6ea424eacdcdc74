/*
 * Serves the REST endpoints under the "applications" path segment, plus the stand-alone "users"
 * and "mark-nodes-historical" endpoints. Reads enter through sendEntityInfo, which checks access
 * and calls processRequest; that method resolves the application from URI segment 3 and dispatches
 * on segment 4 to the business transaction, tier, node, metric, snapshot, problem and event
 * handlers. Writes enter through createOrUpdateEntity, which separates user and node-history
 * requests from event creation, backend resolution and business transaction exclusion. Every
 * manager and service comes from the abstract getters, and most handlers report the time elapsed
 * since a start timestamp to TrackingServiceHelper in a finally block.
 */
package com.fenvetra.ee.controller.servlet.rest.common;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RSDDataCollectorFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.EntityTypeAndName;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IEntityDefinitionManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;
import com.fenvetra.ee.controller.servlet.api.metric.MetricApiService;
import com.fenvetra.ee.controller.servlet.rest.FetchHealthRuleViolationsTask;
import com.fenvetra.ee.controller.servlet.rest.RestServletUtils;
import com.fenvetra.ee.controller.servlet.rest.dto.ApplicationComponentNodeRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.ApplicationComponentRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.ApplicationRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.BackendRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.BusinessTransactionRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.EntityDefinitionRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.EventRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.MetricDataRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.MetricItemRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.NameValuePairRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.RequestSegmentDataRESTObject;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.thoughtworks.xstream.XStreamException;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Abstract base that turns request URIs and parameters into manager queries and writes the results
 * as REST DTOs. Concrete subclasses bind each abstract getter to a real manager.
 */
public abstract class AApplicationInfoRESTServlet extends ARESTServlet
{
	/**
	 * Names of the query parameters read by the snapshot, business transaction and node-history
	 * handlers. Each is looked up with isSetParameter before it is parsed, so a missing parameter
	 * leaves the matching filter field untouched.
	 */
	private static final String EXCLUDE = "exclude";
	private static final String DIAGNOSTIC_SESSION_GUID = "diagnostic-session-guid";
	private static final String BAD_REQUEST = "bad-request";
	private static final String DIAGNOSTIC_SNAPSHOT = "diagnostic-snapshot";
	private static final String ERROR_OCCURED = "error-occurred";
	private static final String END_REQUEST_ID = "end-request-id";
	private static final String STARTING_REQUEST_ID = "starting-request-id";
	private static final String ERROR_IDS = "error-ids";
	private static final String USER_PRINCIPAL_ID = "user-principal-id";
	private static final String SESSION_ID = "session-id";
	private static final String EXECUTION_TIME_IN_MILIS = "execution-time-in-milis";
	private static final String NEED_EXIT_CALLS = "need-exit-calls";
	private static final String NEED_PROPS = "need-props";
	private static final String FIRST_IN_CHAIN = "first-in-chain";
	private static final String USER_EXPERIENCE = "user-experience";
	private static final String BUSINESS_TRANSACTION_IDS = "business-transaction-ids";
	private static final String APPLICATION_COMPONENT_NODE_ID = "application-component-node-id";
	private static final String APPLICATION_COMPONENT_NODE_IDS = "application-component-node-ids";
	private static final String APPLICATION_COMPONENT_IDS = "application-component-ids";
	private static final String DEEP_DIVE_POLICY = "deep-dive-policy";
	private static final String ARCHIVED = "archived";
	private static final String GUIDS = "guids";    
	private static final String MARK_NODES_HISTORICAL = "mark-nodes-historical";
	/**
	 * URI segment values. APPLICATION_PREFIX must be at index 2 of the split URI, and the other
	 * prefixes are matched against index 4 by processRequest and createOrUpdateEntityInternal.
	 */
	private static final String APPLICATION_PREFIX = "applications";
	private static final String APPLICATION_COMPONENT_PREFIX = "tiers";
	private static final String APPLICATION_COMPONENT_NODE_PREFIX = "nodes";
	private static final String METRIC_DATA_PREFIX = "metric-data";
	private static final String METRICS_PREFIX = "metrics";
	private static final String PROBLEMS_PREFIX = "problems";
	private static final String EVENTS_PREFIX = "events";
	private static final String BUSINESS_TRANSACTION_PREFIX = "business-transactions";
	private static final String SNAPSHOTS_PREFIX = "request-snapshots";
	/**
	 * Separator between the parts of a metric path. splitMetricPath escapes it because "|" is
	 * alternation in a regex, and concatStrings rejoins parts with the same character.
	 */
	private static final String METRIC_PATH_SEPARATOR = "|";
	private static final String BACKENDS = "backends";

	/**
	 * Segment at index 2 that sends a write request to createOrUpdateUser instead of the
	 * application handlers.
	 */
	private static final String USERS = "users";
	/**
	 * Form parameters read by createOrUpdateUser. USER_ROLES is parsed as an array of role names,
	 * and ACCOUNT_NAME picks the account those names are resolved in.
	 */
	public static final String USER_NAME = "user-name";
	public static final String USER_ID = "user-id";
	public static final String USER_DISPLAY_NAME = "user-display-name";
	public static final String USER_ROLES = "user-roles";
	private static final String ACCOUNT_NAME = "account-name";
	public static final String USER_PASSWORD = "user-password";
	public static final String USER_EMAIL = "user-email";    
    private static final String SECURITY_PROVIDER_TYPE = "security-provider-type";
    /**
     * The data collector filter is built only when all three of these parameters are present. With
     * one or two of them, no collector filtering is applied.
     */
    private static final String DATA_COLLECTOR_TYPE = "data-collector-type";
    private static final String DATA_COLLECTOR_NAME = "data-collector-name";
    private static final String DATA_COLLECTOR_VALUE = "data-collector-value";
    
    /**
     * Sizing for the pool that runs FetchHealthRuleViolationsTask: a thread limit of 10 and a
     * queue of 50 pending tasks. Once the queue is full, execute throws
     * RejectedExecutionException, and processProblemsPrefixAsync answers with a busy error.
     */
    private static final int COREPOOL_SIZE_FETCH_HEALTH_RULE_VIOLATIONS = 10;
	private static final int QUEUE_SIZE_FETCH_HEALTH_RULE_VIOLATIONS = 50;
	/**
	 * Static pool shared by every instance of every subclass. It is registered under a fixed name,
	 * so all violation queries compete for the same 10 threads and 50 queue slots.
	 */
	private static final ExecutorService FETCH_HEALTH_RULE_VIOLATIONS_TASK_EXECUTOR = ExecutorRegistry.getInstance()
			                                                                                   .registerExecutorIfAbsent(
					                                                                                   "FetchHealthruleviolationsRestAPI",
					                                                                                   ExecutorConfig.builder()
							                                                                                   .threadLimits(
									                                                                                   COREPOOL_SIZE_FETCH_HEALTH_RULE_VIOLATIONS)
							                                                                                   .queueCapacity(
									                                                                                   QUEUE_SIZE_FETCH_HEALTH_RULE_VIOLATIONS)
							                                                                                   .keepAliveTime(1l).build())
			                                                                                   .get();
	/**
	 * Passed to AsyncContext.setTimeout. Under the Servlet API a value of zero or less means no
	 * timeout, so the async request stays open until it is completed.
	 */
	private static final int FETCH_HEALTH_RULE_VIOLATIONS_API_TIMEOUT = -1;
	
	/**
	 * Row cap used for event queries, and for snapshot queries when "maximum-results" is not
	 * given. Boxed, because the snapshot filter also takes a parsed Integer.
	 */
	private static final Integer NUM_MAX_RSD_FOR_REST_APIs = 600;
	private static final String MAX_RSD_FOR_REST_APIs = "maximum-results";
	
	/**
	 * Upper bound on the nodes marked historical per request. Ids beyond the first 25 taken from
	 * the set are ignored, not rejected.
	 */
	public static final int MAX_APP_NODES_TO_MARK_HISTORICAL = 25;
	
	/**
	 * Largest allowed look-back for LITE accounts: 1000 * 60 * 60 * 2 = 7,200,000 ms.
	 * checkTimeRangeSpecifier compares the request start time against it.
	 */
	private static final int LITE_EDITION_MAX_ALLOWED_TIME_RANGE = (1000 * 60 * 60) * 2; // 2 hour
    
	/**
	 * Returns user management
	 * 
	 * @return
	 */
	protected abstract IUserManager getUserMgr();
	
    /**
     * Returns user account management
     * 
     * @return
     */
    protected abstract IUserAccountManager getUserAccountMgr();
    
    /**
     * Returns entity definition manager
     * 
     * @return
     */
    protected abstract IEntityDefinitionManager getEntityDefMgr();

	/**
	 * Returns application management
	 * 
	 * @return
	 */
	protected abstract IApplicationManager getAppMgr();
	
	/**
	 * Returns application component management
	 * 
	 * @return
	 */
	protected abstract IApplicationComponentManager getAppCompMgr();
	
	/**
	 * Returns business transaction management
	 * 
	 * @return
	 */
	protected abstract IBusinessTransactionManager getBtMgr();
	
	/**
	 * Returns business transaction service
	 *
	 * @return
	 */
	protected abstract BtService getBtService();

	/**
	 * Returns service for resolving backends
	 * 
	 * @return
	 */
	protected abstract BackendService getBackendService();
	
	/**
	 * Returns metric query management
	 * 
	 * @return
	 */
	protected abstract IMetricQueryManager getMetricMgr();
	
	/**
	 * Returns policy manager
	 * 
	 * @return
	 */
	protected abstract IPolicyManager getPolicyMgr();
	
	/**
	 * Incident source handed to each FetchHealthRuleViolationsTask submitted by
	 * processProblemsPrefixAsync.
	 */
	protected abstract IncidentQueryService getIncidentQueryService();
	
	/**
	 * Returns metric browser
	 * 
	 * @return
	 */
	protected abstract MetricBrowserService getMetricBrowser();
	
	/**
	 * Returns event management
	 * 
	 * @return
	 */
	protected abstract IEventManager getEventMgr();
	
	/**
	 * Returns transaction snapshot management
	 * 
	 * @return
	 */
	protected abstract IRequestDataManager getRequestDataMgr();
	
	/**
	 * Returns account management
	 * 
	 * @return
	 */
	protected abstract IAccountManager getAccountMgr();
	
    /**
     * Returns account role manager
     * 
     * @return
     */
    protected abstract IAccountRoleManager getAccountRoleManager();
    
    /**
	 * Returns application diagnostic data manager
	 * 
	 * @return
	 */
	protected abstract IApplicationDiagnosticDataManager getAppDiagDataMgr();
	
	/**
	 * Returns {@link IConfigurationManagerInternal}
	 * @return {@link IConfigurationManagerInternal} instance
	 */
	protected abstract IConfigurationManagerInternal getConfigManager();
	
	/**
	 * Returns entity liveness tracker
	 * 
	 * @return
	 */
	protected abstract EntityLivenessTracker getEntityLivenessTracker();
    
    /**
     * Streams metric data straight to the response. writeMetricData uses it only when metric REST
     * API chunking is enabled in configuration.
     */
    protected abstract MetricApiService getMetricApiService();

	/**
	 * Logs rejected violation queries, malformed request bodies, failed backend resolutions and,
	 * at FINE, the business transaction ids changed.
	 */
	private static Logger logger = Logger.getLogger(AApplicationInfoRESTServlet.class
			.getName());

	/**
	 * Handles applications/{app}/business-transactions, optionally followed by one more segment.
	 * Five segments list all transactions and six look one up by id or name. The exclude flag and
	 * the time range are passed on to getBusinessTransactions.
	 */
	private void processBusinessTransactionPrefix(String[] split, HttpServletRequest request,
			HttpServletResponse response, Application application,
			TimeRangeSpecifier timeRangeSpecifier, long startTime) throws IOException, ServerException
	{
		//path is /controller/rest/applications/%s/business-transactions
		try
		{
			// Stays null for the five-segment form, which getBusinessTransactions treats as "all
			// transactions".
			String identifier = null;

			if (split.length == 5)
			{
				// Nothing here. We'll just leave this set to everything
			} else if (split.length == 6)
			{
				// Retrieve information for a specific business transaction
				identifier = split[5];
			} else
			{
				// Any length other than 5 or 6 ends here, and the finally block still records
				// telemetry for the attempt.
				throw new IllegalOperationException("Unsupported URI is specified");
			}

			boolean exclude = false;
			// When "exclude" is absent, active transactions are listed. When it is true, only the
			// excluded ones are listed.
			if (isSetParameter(request, EXCLUDE))
			{
				exclude = parse(Boolean.class, getParameter(request, EXCLUDE));
			}
			BusinessTransaction[] bts = getBusinessTransactions(
					application,
					identifier,
					exclude,
					timeRangeSpecifier);
			// Writes the (possibly empty) filtered array. A bad id or name has already thrown
			// inside getBusinessTransactions, so nothing is written in that case.
			writeDTOsToResponse(request, response, BusinessTransactionRESTObject.class,
					 bts);
		} finally
		{
			// Telemetry is sent under the "all transactions" key for the single-transaction form
			// and for rejected URIs alike.
			TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_ALL_BUSINESS_TRANSACTIONS_IN_A_BUSINESS_APPLICATION,System.currentTimeMillis()-startTime);
		}
	}

	/**
	 * Handles the tiers sub-tree: five segments list all tiers, six return one tier by id or name,
	 * and seven with "nodes" at index 6 list the nodes of that tier. The telemetry key is chosen
	 * per branch, so a URI rejected before any key is set sends no event.
	 */
	private void processApplicationComponentPrefix(String[] split, HttpServletRequest request,
			HttpServletResponse response, Application application,
			TimeRangeSpecifier timeRangeSpecifier, long startTime) throws IOException, ServerException
	{
		//path is /controller/rest/applications/%s/tiers
		PublicAPI api = null;
		try {
			// Segments are controller, rest, applications, {app}, tiers, so length 5 means no tier
			// identifier was given.
			if (split.length == 5)
			{
		        api = PublicAPI.RETRIEVE_ALL_TIERS_IN_A_BUSINESS_APPLICATION;
				// Retrieve information for all components
				ApplicationComponent[] applicationComponents;
				// A time range limits the listing to tiers live within it. Without one, every tier
				// is returned together with its node count.
				if (timeRangeSpecifier != null) {
					applicationComponents = getAppCompMgr()
							.getAllLiveApplicationComponents(application.getId(), timeRangeSpecifier);
				} else {
                	applicationComponents = getAppCompMgr().getAllApplicationComponentsWithNodeCounts(application.getId());
                }
				writeDTOsToResponse(request, response,
						ApplicationComponentRESTObject.class,
						applicationComponents);

			} else if (split.length == 6)
			{
				// Retrieve information for a specific tier
		        api = PublicAPI.RETRIEVE_TIER_INFORMATION_BY_TIER_NAME;
				// getApplicationComponent accepts a numeric id or a tier name, and throws
				// IllegalObjectStateException when neither matches.
				ApplicationComponent comp = getApplicationComponent(application, split[5]);
				writeDTOsToResponse(request, response,
						ApplicationComponentRESTObject.class, comp);
			} else
			{
				// The only valid choice here is the "nodes" subparram
				if (!split[6].equals(APPLICATION_COMPONENT_NODE_PREFIX))
				{
					// Reached for lengths of seven or more. Only "nodes" is accepted at index 6.
					throw new IllegalOperationException("Unsupported URI is specified");
				}
				// The tier is resolved first, so an unknown tier fails before any node query is
				// made.
				if (split.length == 7)
				{
					// Retrieve information for all nodes in the specified component
			        api = PublicAPI.RETRIEVE_NODE_INFORMATION_FOR_ALL_NODES_IN_A_TIER;
					ApplicationComponent comp = getApplicationComponent(application, split[5]);
					ApplicationComponentNode[] applicationComponentNodes;
					// Same live-versus-all choice as the tier listing, applied to the nodes of the
					// one tier.
					if (timeRangeSpecifier != null) {
						applicationComponentNodes = getAppCompMgr()
                            .getLiveApplicationComponentNodesByComponentId(comp.getId(),
                                                                            timeRangeSpecifier);
	        		} else {
	                    applicationComponentNodes = getAppCompMgr()
	                            .getApplicationComponentNodesByComponentId(comp.getId());
	        		}
					writeDTOsToResponse(request, response,
							ApplicationComponentNodeRESTObject.class,
							applicationComponentNodes);
				}
			}
		} finally {
			// The key stays null only if the URI was rejected before a branch assigned one, in
			// which case no telemetry is sent.
			if (api != null) {
				TrackingServiceHelper.sendTelemetryEvents(api,System.currentTimeMillis()-startTime);
			}			
		}
	}

	/**
	 * Handles applications/{app}/nodes: five segments list all nodes of the application, and six
	 * return the nodes matching an id or a name. Any other length is rejected after no key has
	 * been set, so it sends no telemetry.
	 */
	private void processApplicationComponentNodePrefix(String[] split, HttpServletRequest request, HttpServletResponse response, Application application, TimeRangeSpecifier timeRangeSpecifier, long startTime)
			throws IOException, ServerException {
		PublicAPI api = null;
		try {
			if (split.length == 5) {
				// Retrieve information for all nodes in application

				String appName = split[3];
		        // Only the telemetry key depends on the database monitoring name. The node query
		        // below is the same for both keys, since getApplication already mapped "_dbmon" to
		        // its application.
		        if (appName != null && appName.equalsIgnoreCase("_dbmon")) {
		            api = PublicAPI.GET_ALL_DATABASE_MONITORING_APPLICATION_NODES;
		        } else {
		            api = PublicAPI.RETRIEVE_NODE_INFORMATION_FOR_ALL_NODES_IN_A_BUSINESS_APPLICATION;
		        }
		        // The time range is passed even when it is null; the manager decides what a null
		        // range means for this query.
		        ApplicationComponentNode[] nodes = getAppCompMgr().getLiveApplicationComponentNodesWithNoMetaDataByApplicationId(application.getId(), timeRangeSpecifier);
		        writeDTOsToResponse(request, response, ApplicationComponentNodeRESTObject.class, nodes);

			} else if (split.length == 6) {
				api = PublicAPI.RETRIEVE_NODE_INFORMATION_BY_NODE_NAME;
				// A name lookup can match several nodes, so the result is an array even for a
				// single identifier.
				ApplicationComponentNode[] nodes = getApplicationComponentNodes(application, split[5]);
				writeDTOsToResponse(request, response, ApplicationComponentNodeRESTObject.class, nodes);
			} else {
				throw new IllegalOperationException("Unsupported URI is specified");
			}
		} finally {
			if (api != null) {
				TrackingServiceHelper.sendTelemetryEvents(api, System.currentTimeMillis() - startTime);
			}
		}
	}

	/**
	 * Returns one level of the metric tree for an application: the children of the "metric-path"
	 * parameter split on "|", or the top level when the parameter is absent or empty. The liveness
	 * status is passed through from the caller, which always uses ALL.
	 */
	private void processMetricsPrefix(String[] split, HttpServletRequest request,
			HttpServletResponse response, Application application,
			TimeRangeSpecifier timeRangeSpecifier, LivenessStatus entityLivenessStatus, long startTime) throws IOException, ServerException
	{
		try
		{
			//path is /controller/rest/applications/%s/metrics
			if (split.length != 5)
			{
				// The metric tree endpoint accepts no further path segments.
				throw new IllegalOperationException("Unsupported URI is specified");
			}
			//Get a metric path
			String metricPath = getParameterNullable(request, "metric-path");

			// Get metric tree for application
			AMetricTreeItem[] children = getMetricBrowser().getMetricTreeChildrenOfPathTillDepth(
					application.getId(), 1, timeRangeSpecifier, entityLivenessStatus, splitMetricPath(metricPath));
			// A null result becomes the shared empty array, so the response holds an empty list
			// instead of failing on null.
			if (children == null)
			{
				children = ContainerMetricTreeItem.EMPTY_TREEITEM_ARRAY;
			}
			writeDTOsToResponse(request, response, MetricItemRESTObject.class, children);
		}finally
		{
			// Telemetry is recorded for rejected URIs too, because it sits in the finally block.
			TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_METRIC_HIERACHY,System.currentTimeMillis()-startTime);
		}
	}

	/**
	 * Lists events for one application within a required time range. The query is filtered by the
	 * optional "event-types" and "severities" parameters and capped at 600 rows. Each result gets
	 * a deep link and names for its affected and triggering entities before it is written.
	 */
	private void processEventsPrefix(String[] split, HttpServletRequest request,
			HttpServletResponse response, Application application, long startTime) throws IOException, ServerException
	{
		// Default telemetry key. It is switched below only when segment 3 is exactly "_dbmon".
		PublicAPI api = PublicAPI.RETRIEVE_EVENT_DATA;
		try {
			//path is /controller/rest/applications/%s/events
			if (split.length >= 4 && "_dbmon".equals(split[3])) {
			    api = PublicAPI.GET_ALL_DATABASE_AGENT_EVENTS;
			}
			
			//Use timerange
			TimeRangeSpecifier timeRangeSpecifier = getRequiredTimeRangeSpecifier(
					request,
					getAccountMgr(),
					getUserAccountMgr());

			// The filter scopes the query to the application as the affected entity, so events
			// that name only other entities are not returned.
			EventQueryScope eventFilter = new EventQueryScope();

			// Retrieving the events within a given time range
			eventFilter.setTimeRange(timeRangeSpecifier);

			// fill in event types
			eventFilter.setEventTypes(RestServletUtils.safeGetEnums(request, EventType.class, "event-types"));

			// set max return rows
			// note that we are fixing the max number of rows to 600
			eventFilter.setMaxRows(NUM_MAX_RSD_FOR_REST_APIs);

			// fill in severities
			eventFilter.setSeverities(
					RestServletUtils.safeGetEnums(request, NotificationSeverity.class, "severities"));

			//Set the affected entities
			eventFilter.setAffectedEntities(new EntityDefinition[] { new EntityDefinition(
					EntityType.APPLICATION,
					application.getId()) });
			// Get events specific to an application
			EventSummary[] events = getEventMgr().getEventSummaries(eventFilter);
			// Converted to REST objects first, because the deep link and the entity names are set
			// on the REST objects, not on the DTOs.
			List<EventRESTObject> restObjs = RestServletUtils.convertDTOsToRESTObjects(
					EventRESTObject.class,
					events);
			
			// A trailing slash is added only when it is missing, so the link never carries a
			// doubled slash before "#".
			String controllerURL = getAccountMgr().getControllerUrlForCurrentAccount();
			if (!controllerURL.endsWith("/")) {
				controllerURL += "/";
			}
			// Each link points the controller UI at the event viewer for the event's id, appended
			// after the "#" fragment.
			for (EventRESTObject restObj : restObjs) {
				restObj.setDeepLinkUrl(controllerURL + "#" + "location=APP_EVENT_VIEWER_MODAL&eventSummary="	+ restObj.getId());
			}
			// Fills in entity names with one batched lookup, not one query per event.
			setEventObjEntityDefinitionNames(restObjs);
			RestServletUtils.writeDTOsToResponse(request, response, EventRESTObject.class, restObjs);

		} finally {
			TrackingServiceHelper.sendTelemetryEvents(api, System.currentTimeMillis()-startTime);
		}
	}

	/**
	 * Validates a problems URI, then hands the violation query to the shared pool and returns
	 * without writing a response. A per-account rate limit is applied first. Rejection by the
	 * limit or by a full pool writes an error with code ID000416 and completes the async context
	 * at once. Telemetry measures only the time up to submission, not the query itself.
	 */
	private void processProblemsPrefixAsync(String[] split, HttpServletRequest request,
                                            HttpServletResponse response,
                                            Application application,
                                            long startTime) throws ServerException
	{
		PublicAPI api = null;
		try {
			//path is /controller/rest/applications/%s/problems/(health|policy)-violations
			// The only valid subparam here is the health-rule and policy violations subparams
			if (split.length != 6
					|| (
							!split[5].equals("policy-violations") &&
									!split[5].equals("healthrule-violations")
			)) {
				// Exactly six segments are required, and index 5 must be "policy-violations" or
				// "healthrule-violations". Both values submit the same task below.
				throw new IllegalOperationException("Unsupported URI is specified");
			}
			// Only health rule violations set a telemetry key. The policy-violations form sends no
			// telemetry event.
			if (split[5].equals("healthrule-violations")) {
				api = PublicAPI.RETRIEVE_ALL_HEALTH_RULE_VIOLATIONS_IN_A_BUSINESS_APPLICATION;
			}

			// The time range is resolved before async mode starts, so a missing or invalid range
			// fails as an ordinary synchronous error.
			final TimeRangeSpecifier timeRangeSpecifier = getRequiredTimeRangeSpecifier(
					request,
					getAccountMgr(),
					getUserAccountMgr());

			// Per-second request limit for each account, read from configuration on every call.
			final double maxAllowedReqPerSec = getConfigManager().getMaxControllerRestApiRequestPerSecPerAccount();

			// From here on the response belongs to the async context. Every path below must either
			// pass it to the task or call complete() itself.
			final AsyncContext context = request.startAsync();
			// No timeout, so the request waits for as long as the task takes.
			context.setTimeout(FETCH_HEALTH_RULE_VIOLATIONS_API_TIMEOUT);
			// The account and the controller URL are read on the request thread, because the task
			// receives them as values and does not look them up itself.
			final Account account = getUserAccountMgr().getCurrentAccountDTO();
			final String controllerUrl = getAccountMgr().getControllerUrlForCurrentAccount();

			// The limit is checked per account id and request URI before any pool capacity is
			// used.
			if (RestServletUtils.isRequestRateUnderLimitForRestApi(maxAllowedReqPerSec, account.getId(), request.getRequestURI())) {
				// On success the context is passed to the task and is not completed here. The task
				// writes the response later, on a pool thread.
				try {
					// Executing the fetch task in a thread-pool
					FETCH_HEALTH_RULE_VIOLATIONS_TASK_EXECUTOR.execute(new FetchHealthRuleViolationsTask(
							context,
							application,
							controllerUrl,
							timeRangeSpecifier,
							getIncidentQueryService(),
							getEntityDefMgr()
					));
				} catch (RejectedExecutionException ex) {
					// something went wrong submitting the task to the thread-pool
					logger.log(Level.SEVERE, "ID000416 Request rejected as pool/queue is full", ex);
					// A full queue (more than 50 waiting tasks while all 10 threads are busy)
					// leads here.
					RestServletUtils.printErrorToResponse("Please try again after some time as server is busy processing pending requests", RestServletUtils.isXMLContentType(request), response, "ID000416");
					// Completed here because no task will ever own this context.
					context.complete();
				}
			} else {
				// number of allowed requests exceeded
				logger.log(Level.SEVERE, "ID000416 Exceeded allowed query rate limit");
				// Same error code as the full-pool case; only the message tells the two apart.
				RestServletUtils.printErrorToResponse("You have exceeded the number of allowed requests", RestServletUtils.isXMLContentType(request), response, "ID000416");
				// The context must be completed here as well, or the request would stay open
				// forever because of the -1 timeout.
				context.complete();
			}

		}finally {
			if (api != null) {
				TrackingServiceHelper.sendTelemetryEvents(api,System.currentTimeMillis()-startTime);
			}			
		}
	}

	/**
	 * Method deals with the URIs that starts with /applications with path param
	 */
	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException
	{
		// Taken before parsing and lookup, so every handler's telemetry includes URI handling and
		// application resolution.
		long startTime = System.currentTimeMillis();
		// Optional time range. The list branches treat null as "return everything" and non-null as
		// "only entities live in the range".
		TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier(request, getAccountMgr(), getUserAccountMgr(), true, null);

		//Split to check the information to retrieve
		String[] split = splitURI(request.getRequestURI());
		// Needs at least the controller, rest and applications segments.
		if (split.length < 3)
		{
			throw new IllegalOperationException("Unsupported URI is specified");
		}
		if (!split[2].equals(APPLICATION_PREFIX))
		{
			throw new IllegalOperationException("Unsupported URI is specified");
		}

		// Retrieve information for all applications
		if (split.length == 3)
		{
			// Only APM applications are listed. The live variant applies when a time range was
			// supplied.
			try
			{
				Application[] applications;
				if (timeRangeSpecifier != null) {
					applications = getAppMgr()
						.getLiveApplicationsByType(
							ApplicationType.APM,
							timeRangeSpecifier);
				} else {
					applications = getAppMgr().getApplicationsByType(ApplicationType.APM);
				}
				writeDTOsToResponse(request, response, ApplicationRESTObject.class,
						applications);
			} finally
			{
				TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_ALL_BUSINESS_APPLICATIONS,System.currentTimeMillis()-startTime);
			}
			return;
		}

		// Resolved before the segment-4 dispatch, so an unknown application fails for every
		// sub-resource with the same exception.
		Application application = getApplication(split[3]);

		// Fetching information for a specific business application
		if (split.length == 4)
		{
			// A single application is written with no telemetry event.
			writeDTOsToResponse(request, response, ApplicationRESTObject.class,
					application);
			return;
		}

		// Backends are checked before the switch and accept no deeper path.
		if (split[4].equals(BACKENDS))
		{
			if (split.length == 5)
			{
				// Lists backend calls not yet resolved to a tier or node. resolveBackends is the
				// write-side counterpart.
				try
				{
					writeDTOsToResponse(request, response, BackendRESTObject.class,
							getAppCompMgr().getAllUnresolvedBackendCallInfos(
									application.getId()));
				} finally
				{
					TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_ALL_REGISTERED_BACKENDS_IN_A_BUSINESS_APPLICATION,System.currentTimeMillis()-startTime);
				}				
			} else
			{
				throw new IllegalOperationException("Unsupported URI is specified");
			}
			return;
		}

		// Otherwise depending upon the fourth sub-param call the corresponding prefix handle method
		String fifthSection = split[4];
		// Each case gets the same startTime, so telemetry durations are measured from the start of
		// processRequest.
		switch(fifthSection)
		{
		case BUSINESS_TRANSACTION_PREFIX:
			processBusinessTransactionPrefix(split, request, response, application, timeRangeSpecifier, startTime);
			break;
		case APPLICATION_COMPONENT_PREFIX:
			processApplicationComponentPrefix(split, request, response, application, timeRangeSpecifier, startTime);
			break;
		case APPLICATION_COMPONENT_NODE_PREFIX:
			processApplicationComponentNodePrefix(split, request, response, application, timeRangeSpecifier, startTime);
			break;
		case METRIC_DATA_PREFIX:
			writeMetricData(request, response, application, startTime);
			break;
		case SNAPSHOTS_PREFIX:
			writeRequestSnapshots(request, response, application, startTime);
			break;
		case METRICS_PREFIX:
			// The metric tree is always queried with LivenessStatus.ALL from this endpoint.
			processMetricsPrefix(split, request, response, application, timeRangeSpecifier, LivenessStatus.ALL, startTime);
			break;
		case PROBLEMS_PREFIX:
			processProblemsPrefixAsync(split, request, response, application, startTime);
			break;
		case EVENTS_PREFIX:
			processEventsPrefix(split, request, response, application, startTime);
			break;
		default:
			// Unknown segment-4 values are rejected without telemetry.
			throw new IllegalOperationException("Unsupported URI is specified");
		}
	}

	/**
	 * Read entry point: access is verified before any URI parsing or data lookup.
	 */
	@Override
	protected void sendEntityInfo(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServerException
	{
		verifyAccess(getAccountMgr(),getUserAccountMgr());
		processRequest(request, response);
	}

	/**
	 * Set EntityDefinitionObject's entityDefiniton-name fields by looking up in name from the supplied Event's RESTObjects List
	 * @param eventObjs the list of Event's RESTObject
	 */
	private void setEventObjEntityDefinitionNames(List<EventRESTObject> eventObjs) {
		// Two passes over the events: the first collects entity ids grouped by type, one lookup
		// resolves them all, and the second writes the names back. This replaces one lookup per
		// entity with one call in total.
		Map<EntityType, Set<Long>> typeIdsMap = new HashMap<EntityType, Set<Long>>();
		if (eventObjs == null) {
			return;
		}
		// Affected entities and the triggering entity share one map, so an id that appears in both
		// roles is looked up once.
		for (EventRESTObject eventObj : eventObjs) {
			EntityDefinitionRESTObject[] affectedEntityDefObjs = eventObj.getAffectedEntities();
			if (affectedEntityDefObjs != null) {
				for (EntityDefinitionRESTObject affectedEntityDefObj : affectedEntityDefObjs) {
					if (affectedEntityDefObj != null) {
						RestServletUtils.addToTypeIdsMap(typeIdsMap, affectedEntityDefObj);
					}
				}
			}
			EntityDefinitionRESTObject triggeredEntityDefObj = eventObj.getTriggeredEntity();
			if (triggeredEntityDefObj != null) {
				RestServletUtils.addToTypeIdsMap(typeIdsMap, triggeredEntityDefObj);
			}
		}

		// Query the entity definition manager to get a mapping from <EntityType, EntityId> -> <EntityType, EntityId, Name>
		Map<EntityType, Map<Long, EntityTypeAndName>> typeIdsNamesMap = getEntityDefMgr().findTypesAndNamesForEntityTypeAndIds(typeIdsMap);
		// Only non-null entity objects are named. Null entries are skipped, just as they were when
		// the ids were collected.
		for (EventRESTObject eventObj : eventObjs) {
			EntityDefinitionRESTObject[] affectedEntityDefObjs = eventObj.getAffectedEntities();
			if (affectedEntityDefObjs != null) {
				for (EntityDefinitionRESTObject affectedEntityDefObj : affectedEntityDefObjs) {
					if (affectedEntityDefObj != null) { 
						String name = RestServletUtils.getNameFromTypeIdsNamesMap(typeIdsNamesMap, affectedEntityDefObj);
						affectedEntityDefObj.setName(name);
					}
				}
			}
			EntityDefinitionRESTObject triggeredEntityDefObj = eventObj.getTriggeredEntity();
			if (triggeredEntityDefObj != null) {
				String name = RestServletUtils.getNameFromTypeIdsNamesMap(typeIdsNamesMap, triggeredEntityDefObj);
				triggeredEntityDefObj.setName(name);
			}
		}
	}

	/**
	 * Turns a pipe-separated metric path into its parts. For example, "Overall Application
	 * Performance|Calls per Minute" becomes two parts, and null or "" becomes a zero-length array,
	 * which the metric browser receives as the tree root.
	 */
	private String[] splitMetricPath(String pathAsString)
	{
		if(StringUtils.isEmpty(pathAsString))
		{
			return new String[0];
		}
		// Escaped, because a bare "|" as a regex would match the empty string and split between
		// every character.
		String regex = "\\" + METRIC_PATH_SEPARATOR;
		return pathAsString.split(regex);
	}

	/**
	 * Builds a snapshot filter from the request and writes the matching snapshots with their stack
	 * trace details added. The time range is required and the application id is always set. Every
	 * other criterion is applied only when its parameter is present, and the row cap defaults to
	 * 600.
	 */
	private void writeRequestSnapshots(HttpServletRequest request,
			HttpServletResponse response, Application application, long startTime) throws ServerException, IOException
	{
		try {
			// All filter fields not set below keep whatever defaults RequestSegmentDataFilter
			// gives them.
			RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
			filter.setRangeSpecifier(getRequiredTimeRangeSpecifier(request,
					getAccountMgr(),
					getUserAccountMgr()));

			if(isSetParameter(request, GUIDS)) {
				filter.setGuids(parseArray(String.class,getParameter(request, GUIDS)));
			}

			// The application from the URI always limits the query, whatever other ids are given.
			filter.setApplicationIds(new long[] {application.getId()});

			if(isSetParameter(request, ARCHIVED)) {
				filter.setArchived(Boolean.parseBoolean(getParameter(request, ARCHIVED)));
			}

			if(isSetParameter(request, DEEP_DIVE_POLICY)) {
				filter.setDeepDivePolicy(parseArray(String.class,getParameter(request, DEEP_DIVE_POLICY)));
			}

			if(isSetParameter(request, APPLICATION_COMPONENT_IDS)) {
				// Ids are parsed as boxed Longs and converted to the primitive arrays the filter
				// expects.
				filter.setApplicationComponentIds(ArrayUtils.toPrimitive(parseArray(Long.class,getParameter(request, APPLICATION_COMPONENT_IDS))));
			}

			if(isSetParameter(request, APPLICATION_COMPONENT_NODE_IDS)) {
				filter.setApplicationComponentNodeIds(ArrayUtils.toPrimitive(parseArray(Long.class,getParameter(request, APPLICATION_COMPONENT_NODE_IDS))));
			}
			if(isSetParameter(request, BUSINESS_TRANSACTION_IDS)) {
				filter.setBusinessTransactionIds(ArrayUtils.toPrimitive(parseArray(Long.class,getParameter(request, BUSINESS_TRANSACTION_IDS))));
			}

			if(isSetParameter(request, USER_EXPERIENCE)) {
				filter.setUserExperience(parseArray(String.class,getParameter(request, USER_EXPERIENCE)));
			}
			if(isSetParameter(request, FIRST_IN_CHAIN)) {
				filter.setFirstInChain(parse(Boolean.class, getParameter(request, FIRST_IN_CHAIN)));
			}
			if(isSetParameter(request, NEED_PROPS)) {
				filter.setNeedProps(parse(Boolean.class, getParameter(request, NEED_PROPS)));
			}

			if(isSetParameter(request,NEED_EXIT_CALLS)) {
				filter.setNeedExitCalls(parse(Boolean.class, getParameter(request, NEED_EXIT_CALLS)));
			}

			if(isSetParameter(request,EXECUTION_TIME_IN_MILIS)) {
				filter.setExecutionTimeInMilis(parse(Long.class, getParameter(request, EXECUTION_TIME_IN_MILIS)));
			}

			if(isSetParameter(request, SESSION_ID)) {
				filter.setSessionId(parse(String.class, getParameter(request, SESSION_ID)));
			}

			if(isSetParameter(request, USER_PRINCIPAL_ID)) {
				filter.setUserPrincipalId(parse(String.class, getParameter(request, USER_PRINCIPAL_ID)));
			}

			if(isSetParameter(request, ERROR_IDS)) {
				filter.setErrorIDs(ArrayUtils.toPrimitive(parseArray(Long.class,getParameter(request, ERROR_IDS))));
			}

			if(isSetParameter(request, STARTING_REQUEST_ID)) {
				filter.setStartingRequestId(parse(Long.class, getParameter(request, STARTING_REQUEST_ID)));
			}

			if(isSetParameter(request, END_REQUEST_ID)) {
				filter.setEndRequestId(parse(Long.class, getParameter(request, END_REQUEST_ID)));
			}

			if(isSetParameter(request, ERROR_OCCURED)) {
				filter.setErrorOccured(parse(Boolean.class, getParameter(request, ERROR_OCCURED)));
			}

			if(isSetParameter(request, DIAGNOSTIC_SNAPSHOT)) {
				filter.setDiagnosticSnapshot(parse(Boolean.class, getParameter(request, DIAGNOSTIC_SNAPSHOT)));
			}

			if(isSetParameter(request, BAD_REQUEST)) {
				filter.setBadRequest(parse(Boolean.class, getParameter(request, BAD_REQUEST)));
			}

			if(isSetParameter(request, DIAGNOSTIC_SESSION_GUID)) {
				filter.setDiagnosticSessionGuid(parseArray(String.class, getParameter(request, DIAGNOSTIC_SESSION_GUID)));
			}

			// The collector filter needs all three parameters, because it pairs a collector type
			// with one name/value query.
			if(isSetParameter(request, DATA_COLLECTOR_TYPE) && isSetParameter(request, DATA_COLLECTOR_NAME) && isSetParameter(request, DATA_COLLECTOR_VALUE) ) {
				filter.setDataCollectorFilter(setDataCollectorFilter(getParameter(request, DATA_COLLECTOR_TYPE), getParameter(request, DATA_COLLECTOR_NAME), getParameter(request, DATA_COLLECTOR_VALUE)));				
			}
			// An explicit "maximum-results" replaces the default cap of 600. Without it, the
			// 600-row cap applies.
			if(isSetParameter(request, MAX_RSD_FOR_REST_APIs)) {
				filter.setMaxRows(parse(Integer.class, getParameter(request, MAX_RSD_FOR_REST_APIs)));
			}
			else{
				// setting the value to 600 to reduce number of rows returned from the DB in absence of max-results
				filter.setMaxRows(NUM_MAX_RSD_FOR_REST_APIs);
			}
			// A single query returns all matching snapshots, capped by maxRows.
			RequestSegmentData[] result = getRequestDataMgr().getRequestSegments(filter);
			List<RequestSegmentDataRESTObject> restObjects = RestServletUtils.convertDTOsToRESTObjects(RequestSegmentDataRESTObject.class, result);
			// Each snapshot may trigger one diagnostic data lookup per stack trace, so the number
			// of manager calls grows with snapshots times traces.
			for (RequestSegmentDataRESTObject restObject : restObjects) {
                addStackTraceDetails(restObject);
			}
			RestServletUtils.writeDTOsToResponse(request, response, RequestSegmentDataRESTObject.class, restObjects);
		}finally {
			TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_TRANSACTION_SNAPSHOTS,System.currentTimeMillis()-startTime);
		}
	}


	/**
	 * Adds stack trace details in the error details of the requestSegmentDataRESTObject.
	 *
	 * @param reqSegDataRestObj Has a list of stack traces List<StackTrace> that reference the application diagnostic
	 *                          data id. The stack trace details are fetched using the ADD id and added in the
	 *                          errorDetails in the RequestSegmentDataRESTObject.
	 * @throws ServerException
	 */
    private <T extends RequestSegmentDataRESTObject> void addStackTraceDetails(T reqSegDataRestObj) throws
                                                                                ServerException
    {
        // Adds the stack traces of one snapshot as name/value pairs in its error details. A null
        // object, or one with no stack traces, is left unchanged.
        if(reqSegDataRestObj == null){
            return;
        }
        StackTrace[] stackTraces = reqSegDataRestObj.getStackTraces();
        // The list is pre-sized to the trace count. Null traces, and lookups that return anything
        // other than one pair, add nothing to it.
        if(stackTraces != null && stackTraces.length > 0){
            List<NameValuePairRESTObject> nameValuePairRESTObjects = new ArrayList<NameValuePairRESTObject>(stackTraces.length);
            for(StackTrace stackTrace : stackTraces){
                if(stackTrace == null){
                    continue;
                }
                try {
                    long id = stackTrace.getApplicationDiagnosticDataId();
                    // Looked up by the trace's application diagnostic data id.
                    NameValuePair[] nameValuePair = getAppDiagDataMgr().getStackTraceNameValuePair(id);
                    // Only a result of exactly one pair is used. Zero or several pairs for an id
                    // are skipped silently.
                    if(nameValuePair != null && nameValuePair.length == 1){
                        NameValuePairRESTObject nameValuePairRESTObject = new NameValuePairRESTObject();
                        nameValuePairRESTObject.fromDTO(nameValuePair[0]);
                        nameValuePairRESTObjects.add(nameValuePairRESTObject);
                    }
                } catch (ServerException e) {
                    // The failure is rethrown with the failing diagnostic data id in the message.
                    // This stops the whole snapshot response, not only the one trace.
                    throw new InternalServerException(
                            String.format("Could not retrieve stack trace details for ADD with id: %d. %s.",
                                    stackTrace.getApplicationDiagnosticDataId(),
                                    e.getMessage()), e);
                }
            }
            // All pairs for the snapshot are added in a single call after the loop.
            reqSegDataRestObj.addStackTracesToErrorDetails(nameValuePairRESTObjects);
        }

    }

    /**
     * Write entry point. Users and node-history requests go to createOrUpdateNonAppEntityInternal.
     * Every other write is refused for agent users before createOrUpdateEntityInternal runs.
     */
    @Override
    protected void createOrUpdateEntity(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException
    {
    	// isNonApp verifies access itself, so the permission check runs even for requests later
    	// routed to the application path.
    	if (isNonApp(request))
    	{
    		createOrUpdateNonAppEntityInternal(request, response);
    	} else
    	{
    		// Applies only to application writes. Agent users can still reach the users and
    		// mark-nodes-historical endpoints.
    		if (UserLoginContext.isAgentUser())
    		{
    			throw new PermissionException("Current user does not have access to this method.");
    		}
    		createOrUpdateEntityInternal(request, response);
    	}
    }

    /**
     * Helper method to determine if the input request is for some non-apps entity
     * @param request
     * @return
     * @throws ServerException
     */
    protected boolean isNonApp(HttpServletRequest request) throws ServerException
    {

    	// Also checks access, so this check cannot be reached by a caller who skips the entry
    	// point's check.
    	verifyAccess(getAccountMgr(), getUserAccountMgr());

    	String[] split = splitURI(request.getRequestURI());

    	// True only for exactly three segments ending in "users" or "mark-nodes-historical".
    	// Longer URIs with those names are treated as application requests.
    	return (split.length == 3 && (split[2].equals(USERS) || split[2].equals(MARK_NODES_HISTORICAL)));
    }

    // Internal API call to create or update a stand alone entity of the controller
    protected void createOrUpdateNonAppEntityInternal(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException
    {
    	// Access is checked once more here, because subclasses may call this method directly.
    	verifyAccess(getAccountMgr(), getUserAccountMgr());
    	String[] split = splitURI(request.getRequestURI());
    	// A three-segment URI with any other name at index 2 does nothing and writes nothing.
    	if (split.length == 3)
    	{
    		if (split[2].equals(USERS))
    		{
    			createOrUpdateUser(request, response);
    		} else if (split[2].equals(MARK_NODES_HISTORICAL))
    		{
    			markApplicationComponentNodesHistorical(request, response);
    		}
    	}
    }

	/**
	 * Handles application writes: backend resolution, event creation and business transaction
	 * exclusion, chosen by segment 4. The telemetry key is set per branch, and backend resolution
	 * sends none.
	 */
	protected void createOrUpdateEntityInternal(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException
	{
	    long startTime = System.currentTimeMillis();
		PublicAPI api = null;
		try {
			verifyAccess(getAccountMgr(), getUserAccountMgr());
			String[] split = splitURI(request.getRequestURI());
			// At most five segments; the target is always applications/{app}/{section}.
			if (split.length > 5) {
				throw new IllegalOperationException("Unsupported URI is specified");
			}
			// For all the POST requests to application-info api we expect /controller/rest/applications to be the first path param
			if (!split[2].equals(APPLICATION_PREFIX)) {
				throw new IllegalOperationException("Unsupported URI is specified");
			}

			// Resolved before segment 4 is examined, so an unknown application fails for every
			// write section.
			Application application = getApplication(split[3]);
			// Backend resolution runs before any telemetry key is set, so it records no telemetry.
			if (split[4].equals(BACKENDS)) {
				resolveBackends(request, response);
				return;
			}

			//If the second part of URI is events prefix then fill up the EventSummary object from the request's parameters
			if (split[4].equals(EVENTS_PREFIX)) {
				// Default key for event creation. It is changed to the custom-event key further
				// down when the event type is CUSTOM.
				api = PublicAPI.CREATE_EVENTS;
				EventSummary eventSummary = new EventSummary();
				eventSummary.setEventSummary(getRequiredParameter(request, "summary", "Event summary"));
				NotificationSeverity severity = null;
				String severityStr = getRequiredParameter(request, "severity", "Event severity");
				if (severityStr != null && !severityStr.isEmpty()) {
					// Upper-cased first, so "info" and "INFO" both match. A name that is not a
					// constant throws IllegalArgumentException.
					severity = NotificationSeverity.valueOf(severityStr.toUpperCase());
				}
				// An empty severity string leaves severity null, which falls back to INFO.
				if (severity == null) {
					severity = NotificationSeverity.INFO;
				}
				// Start time and end time are both the current clock time, so the event has zero
				// duration.
				eventSummary.setEventTime(new Date(ClockUtils.getCurrentTime()));
				eventSummary.setEndTime(ClockUtils.getCurrentTime());
				String eventType = request.getParameter("eventtype");
				String node = request.getParameter("node");
				String tier = request.getParameter("tier");
				String bt = request.getParameter("bt");

				if (eventType != null) {
					// Unlike severity, the event type is not upper-cased and must match the
					// constant name exactly.
					eventSummary.setEventType(EventType.valueOf(eventType));
				} else {
					eventSummary.setEventType((EventType.APPLICATION_DEPLOYMENT));//default event type value.
				}
				List<EntityDefinition> affectedEntitiesList = new ArrayList<EntityDefinition>();
				affectedEntitiesList.add(new EntityDefinition(EntityType.APPLICATION, application.getId()));
				ApplicationComponent tierObject = null;
				ApplicationComponentNode nodeObject = null;
				BusinessTransaction btObject = null;
				// The tier is resolved first, because the node and business transaction checks
				// below both need it.
				if (tier != null && !tier.isEmpty()) {
					tierObject = getAppCompMgr().getApplicationComponentByName(application.getId(), tier);
					if (tierObject == null) {
						throw new IllegalOperationException("Call to create event on app " + application.getName() + " with tier that does not exist in that application " + tier);
					}
				}
				// A node name can occur in several tiers, so the node is picked by tier. For
				// example, with "node1" in tiers 3 and 7 and tier 7 requested, the copy whose
				// component id is 7 is chosen.
				if (node != null && !node.isEmpty()) {
					if (tierObject == null) {
						throw new IllegalOperationException("Call to create event on app " + application.getName() + " with a node specified but no tier specified");
					}
					ApplicationComponentNode[] nodes = getAppCompMgr().getApplicationComponentNodesByName(application.getId(), node);
					if (nodes == null) {
						throw new IllegalOperationException("Call to create event on app " + application.getName() + " with a node specified that does not exist " + node);
					}
					for (ApplicationComponentNode n : nodes) {
						if (n.getComponentId() == tierObject.getId()) {
							nodeObject = n;
							break;
						}
					}
					if (nodeObject == null) {
						throw new IllegalOperationException("Call to create event on app " + application.getName() + " with a node that did not belong to the tier. Node: "
								+ node + " with tier: " + tier);
					}
				}
				// Business transactions follow the same rule: the name is looked up in the
				// application and the match from the requested tier is kept.
				if (bt != null && !bt.isEmpty()) {
					if (tierObject == null) {
						throw new IllegalOperationException("Call to create event on app " + application.getName() + " with a bt specified but no tier specified");
					}
					BusinessTransaction[] bts = getBtMgr().getBusinessTransactionsByName(application.getId(), bt);
					if (bts == null) {
						throw new IllegalOperationException("Call to create event on app " + application.getName() + " with a bt specified that does not exist " + bt);
					}
					for (BusinessTransaction bte : bts) {
						if (bte.getComponentId() == tierObject.getId()) {
							btObject = bte;
							break;
						}
					}
					if (btObject == null) {
						throw new IllegalOperationException("Call to create event on app " + application.getName() + " with a bt that did not belong to the tier. BT: "
								+ bt + " with tier: " + tier);
					}
				}
				// Entities are appended in the order application, tier, node, business
				// transaction. The application is always the first entry.
				if (tierObject != null) {
					affectedEntitiesList.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierObject.getId()));
				}
				if (nodeObject != null) {
					affectedEntitiesList.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeObject.getId()));
				}
				if (btObject != null) {
					affectedEntitiesList.add(new EntityDefinition(EntityType.BUSINESS_TRANSACTION, btObject.getId()));
				}

				String subtype = request.getParameter("customeventtype");
				String[] names = request.getParameterValues("propertynames");
				String[] values = request.getParameterValues("propertyvalues");

				// Subtype and properties are used only for CUSTOM events. For other types they are
				// ignored even when they are sent.
				if (eventSummary.getEventType() == EventType.CUSTOM) {
					api = PublicAPI.CREATE_A_CUSTOM_EVENT;
					if (subtype != null && !subtype.isEmpty()) {
						eventSummary.setSubType(subtype);
					}
					// Names and values must be given together. Only one of the two arrays present
					// is an error.
					if ((names == null && values != null) || (names != null && values == null)) {
						throw new IllegalOperationException("names specified without values");
					}
					if (names != null) {
						// Paired by position: with names [a, b] and values [x], the request is
						// rejected. With names [a] and values [x], one STRING pair a=x is stored.
						if (names.length != values.length) {
							throw new IllegalOperationException("names and values don't match names: " + Arrays.toString(names) + " values: " + Arrays.toString(values));
						}

						TypedNameValuePair[] nvps = new TypedNameValuePair[names.length];
						for (int i = 0; i < names.length; i++) {
							String name = names[i];
							String value = values[i];
							TypedNameValuePair nvp = new TypedNameValuePair();
							nvp.setType(NameValuePairType.STRING);
							nvp.setName(name);
							nvp.setStringValue(value);
							nvps[i] = nvp;
						}
						eventSummary.setProperties(nvps);
					}
				}

				// Any value other than a case-insensitive "true" gives false, the same as leaving
				// it out.
				String archived = request.getParameter("archived");
				if (archived != null) {
					eventSummary.setArchived(Boolean.parseBoolean(archived));
				} else {
					eventSummary.setArchived(false);
				}


				eventSummary.setSeverity(severity);
				// REST APIs are by definition user-invoked events
				Identity currentIdentity = getUserMgr().getCurrentIdentity();
				// The current identity is recorded as the triggering entity.
				eventSummary.setTriggeredEntity(new EntityDefinition(EntityType.IDENTITY, currentIdentity.getId()));
                eventSummary.setAffectedEntities(affectedEntitiesList.toArray(new EntityDefinition[affectedEntitiesList.size()]));

				String commentStr = request.getParameter("comment");

				// The application owns the event. The optional "comment" parameter is passed as is
				// and may be null.
				long eventId = getEventMgr().createCustomEvent(new EventOwner(EntityType.APPLICATION, application.getId()), eventSummary, null, commentStr);
				PrintWriter writer = response.getWriter();
				// Plain-text success response with the new id, not a serialized DTO.
				writer.print("Successfully created the event id:" + eventId);
				return;
			}

			//Otherwise we expect only apps/<app-id>/business-transactions 5 paths
			if (!split[4].equals(BUSINESS_TRANSACTION_PREFIX)) {
				throw new IllegalOperationException("Unsupported URI is specified");
			}
			api = PublicAPI.INCLUDE_OR_EXCLUDE_A_BUSINESS_TRANSACTION_FROM_MONITORING;

			// A set, so a transaction listed twice in the body is included or excluded only once.
			Set<Long> ids = new HashSet<Long>();
			try {
				ObjectInputStream ois = xstream.createObjectInputStream(request.getInputStream());
				try {
					// The body is a stream of serialized objects with no count. Reading stops at
					// EOFException, which marks the normal end of the body.
					while (true) {
						BusinessTransactionRESTObject bt = (BusinessTransactionRESTObject)ois.readObject();
						ids.add(bt.getId());
					}
				} catch (EOFException e) {
					// That's fine.
				} catch (ClassNotFoundException e) {
					throw new InternalServerException(e);
				}
			} catch(XStreamException e){
				logger.log(Level.FINE, "Received malformed business transaction specification: " + e.toString());
				// Malformed XML is logged only at FINE and reported as a bad object state, without
				// the parser's details.
				throw new IllegalObjectStateException("Business transaction configuration request was malformed.");
			}
			long[] ids2 = ArrayUtils.toPrimitive(ids.toArray(new Long[ids.size()]));
			// The direction applies to every id in the body: true excludes them all, otherwise all
			// are included again.
			boolean exclude = parse(Boolean.class, getParameter(request, EXCLUDE));
			if (exclude)
			{
				getBtService().excludeBusinessTransactions(ids2);
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Excluded bts: " + ids);
				}				
			} else {
				getBtService().unExcludeBusinessTransactions(ids2);
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Unexcluded bts: " + ids);
				}
			}			

		} finally {
			// Null only for the backend path and for URIs rejected before a section was chosen.
			if (api != null) {
				TrackingServiceHelper.sendTelemetryEvents(api,System.currentTimeMillis()-startTime);
			}			
		}

	}

    /**
     * Creates new user if the USER_ID param is not set or updates an existing user
     * @param request
     * @param response
     * @throws IOException
     * @throws ServerException 
     */
	private void createOrUpdateUser(HttpServletRequest request, HttpServletResponse response) throws ServerException, IOException {
		// The user is built from form parameters and then either updated or created. Roles are
		// resolved by name in the named account or, when no account is given, in the current one.
		long startTime = System.currentTimeMillis();
		try {
			User user = new User();
			user.setId(getParameterAsLong(request, USER_ID));
			user.setName(request.getParameter(USER_NAME));
			user.setDisplayName(request.getParameter(USER_DISPLAY_NAME));
			user.setPassword(request.getParameter(USER_PASSWORD));
			user.setEmail(request.getParameter(USER_EMAIL));
			String securityProviderTypeString = request.getParameter(SECURITY_PROVIDER_TYPE);
			// When the provider type is absent, INTERNAL is used. An unknown name throws
			// IllegalArgumentException from valueOf.
			SecurityProviderType securityProviderType = securityProviderTypeString == null ? SecurityProviderType.INTERNAL : SecurityProviderType.valueOf(securityProviderTypeString);
			user.setSecurityProviderType(securityProviderType);
			String accountName = request.getParameter(ACCOUNT_NAME);
			
			List<AccountRole> accountRoles = new ArrayList<AccountRole>();
			// A null or empty account name means the roles and the new user belong to the caller's
			// account.
			boolean currentAccount = StringUtils.isEmpty(accountName);
			// Each role name must resolve. The first unknown name stops the request before any
			// user is saved.
			String[] rolesStr = parseArray(String.class, request.getParameter(USER_ROLES));
			for (String roleName : rolesStr)
			{
				AccountRole accountRole;
				if (currentAccount)
				{
					accountRole = getAccountRoleManager().getAccountRoleByAccountRoleNameOrKRoleNameCurrentAccount(roleName);
				} else
				{
					accountRole = getAccountRoleManager().getAccountRoleByAccountRoleNameOrKRoleNameForAccount(accountName, roleName);
				}
				if (accountRole == null)
				{
					throw new NullPointerException("Role name [" + roleName + "] does not map to any existing Role");
				}
				accountRoles.add(accountRole);
			}
			// The roles are stored as ids; the resolved role objects are not kept on the user.
			user.setAccountRoleIds(APersistentObject.getIds(accountRoles));
			// A positive user id means update, and any other id means create.
			if(user.getId() > 0) {
				//update the user
				IUserManager userManager = getUserMgr();
				User existingUser = userManager.getUserById(user.getId());
				//set the version of the existing user to avoid duplicate updation
				if(existingUser != null) {
					// The stored version is copied onto the new object so the update is applied
					// against the current row. When no user has that id, the version is left
					// unset.
					user.setVersion(existingUser.getVersion());	
				}
				userManager.updateUser(user);
			} else {
				try
				{
					if (currentAccount)
					{
						getUserMgr().createUser(user);
					} else
					{
						getUserMgr().createUserOfAccount(user, accountName);
					}
				} catch (ObjectAlreadyExistsException e)
				{
					// A duplicate user is answered with HTTP 409 and the exception message, not
					// with an error thrown to the caller.
					response.sendError(HttpServletResponse.SC_CONFLICT, e.getMessage());
				}
			}			
		} finally {
			TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CREATE_AND_MODIFY_APPDYNAMICS_USERS, System.currentTimeMillis()-startTime);
		}		
	}	
	
	/** Marks the provided node ids as historical, at most MAX_APP_NODES_TO_MARK_HISTORICAL per request,
	 * and writes the ids that were marked to the response.
	 * 
	 * @param request
	 * @param response
	 * @throws ServerException
	 * @throws IOException
	 */
	private void markApplicationComponentNodesHistorical(HttpServletRequest request, HttpServletResponse response) throws ServerException, IOException
	{
		long startTime = System.currentTimeMillis();
		try
		{
			// Duplicates are already removed by the set.
			Set<Long> nodeIds = parseNodeIds(request);
			// Collects only the ids actually marked, so the response reflects the 25-id cap.
			Collection<Long> rv = new HashSet<Long>();
			Iterator<Long> iter = nodeIds.iterator();
			int numNodesMarkedHistorical = 0;
			// With 30 distinct ids, only 25 are marked. Because a HashSet has no set order, which
			// 25 are chosen is not defined.
			while (iter.hasNext() && numNodesMarkedHistorical < MAX_APP_NODES_TO_MARK_HISTORICAL) {
				Long nodeId = iter.next();
				getAppCompMgr().markApplicationComponentNodeHistorical(nodeId, false);
				rv.add(nodeId);
				++numNodesMarkedHistorical;
			}
			// A hand-written XML-like body: one wrapper element holding a self-closing element for
			// each marked id.
			response.getWriter().println("<" + APPLICATION_COMPONENT_NODE_ID + ">");
			for (Long nodeId : rv)
			{
				response.getWriter().println("<" + nodeId + "/>");
			}
			response.getWriter().println("</" + APPLICATION_COMPONENT_NODE_ID + ">");		
		} finally
		{
		    TrackingServiceHelper.sendTelemetryEvents(PublicAPI.MARK_NODES_AS_HISTORICAL, System.currentTimeMillis()-startTime);
        }
	}

	private Set<Long> parseNodeIds(HttpServletRequest request) throws ServerException
	{
		Set<Long> nodeIds = new HashSet<Long>();
		
		// Form Argument
		if (request.getParameterValues(APPLICATION_COMPONENT_NODE_IDS).length != 1) {
			// The ids must come as exactly one parameter value, and several values are rejected.
			throw new IllegalObjectStateException(APPLICATION_COMPONENT_NODE_IDS + " argument is illegal");
		}
		// Comma-separated decimal ids: "12,15,12" becomes {12, 15}. Any part Long.parseLong cannot
		// parse, such as " 15" with a space, throws NumberFormatException.
		for (String nodeId : request.getParameterValues(APPLICATION_COMPONENT_NODE_IDS)[0].split(",")) {
			nodeIds.add(Long.parseLong(nodeId));
		}

		return nodeIds;
	}

	private void resolveBackends(HttpServletRequest request, HttpServletResponse response) throws IOException, ServerException
	{
		// Only backends that were resolved successfully are collected and echoed back in the
		// response.
		List<BackendRESTObject> resolvedBackends = new ArrayList<BackendRESTObject>();
		BackendRESTObject backend = null;
		try
		{
			ObjectInputStream ois = xstream.createObjectInputStream(request.getInputStream());
			while(true) {
				try {
					backend = (BackendRESTObject) ois.readObject();
					// A positive tier id takes precedence. The node id is looked at only when no
					// tier is given, and a backend with neither is skipped without being echoed.
					if(backend.getTierId() > 0)
					{
						getAppCompMgr().resolveBackendCallInfoToApplicationComponent(backend.getId(),
								backend.getTierId());
						resolvedBackends.add(backend);
					} else if (backend.getApplicationComponentNodeId() > 0){
						// Node resolution goes through the backend service, while tier resolution
						// above goes through the component manager.
						getBackendService().resolveBackendCallInfoToApplicationComponentNode(backend.getId(), 
								backend.getApplicationComponentNodeId());
						resolvedBackends.add(backend);
					}					
				} catch (EOFException e) {
					// That's fine.
					break;
				} catch (ClassNotFoundException e) {
					throw new InternalServerException(e);
				} catch (ServerException e) {
					// A failure for one backend is logged and the loop goes on to the next object.
					// That backend is left out of the response.
					logger.log(Level.WARNING, "Failing resolving backend id:" + backend.getId(), e);
				}
			}
		} catch(XStreamException e) {
			logger.log(Level.FINE, "Received malformed backend resolution request: " + e.toString());
			throw new IllegalObjectStateException("Backend resolution request was malformed.");
		}
		RestServletUtils.writeDTOsToResponse(request, response, BackendRESTObject.class, resolvedBackends);
	}

	private BusinessTransaction[] getOnlyBusinessTransactions(Application application,
			boolean showExcluded) throws ServerException
	{
		ABusinessTransactionObject[] btos;
		// Returns either the excluded transactions or the active ones, never both in one call.
		if (showExcluded)
		{
			btos = getBtService().getExcludedBusinessTransactions(application.getId());
		} else
		{
			btos = getBtService().getBusinessTransactionObjects(application.getId());
		}

		List<BusinessTransaction> bts = new ArrayList<BusinessTransaction>();
		// Keeps only entries that are BusinessTransaction instances; other kinds of transaction
		// objects are dropped.
		for (ABusinessTransactionObject bto : btos)
		{
			if (bto instanceof BusinessTransaction)
			{
				bts.add((BusinessTransaction) bto);
			}
		}

		return bts.toArray(new BusinessTransaction[bts.size()]);
	}
	
	private BusinessTransaction[] getBusinessTransactions(
			Application app,
			String identifier,
			boolean showExcluded,
			TimeRangeSpecifier timeRangeSpecifier) throws ServerException
	{
		// This is everything, so no need to distinguish between id and name
		if (identifier == null)
		{
			// With no identifier, the full list (active or excluded, as requested) is filtered by
			// liveness.
			return filterBusinessTransactions(getOnlyBusinessTransactions(app, showExcluded), timeRangeSpecifier);
		}

		// A business transactions id
		BusinessTransaction[] bts;
		try
		{
			// A numeric identifier is tried as an id first. A non-numeric one, such as "Checkout",
			// throws NumberFormatException, a RuntimeException, and is retried below as a name.
			long btId = Long.parseLong(identifier);
			BusinessTransaction bt = (BusinessTransaction) getBtService().getBusinessTransactionObject(
					btId);
			if (bt == null)
			{
				throw new IllegalObjectStateException("Invalid business transaction id " + btId
						+ " is specified");
			}
			bts = new BusinessTransaction[1];
			bts[0] = bt;
		} catch(RuntimeException e)
		{
			// Otherwise, treat this as a bt name
			bts = getBtMgr().getBusinessTransactionsByName(app.getId(), identifier);
			// A name with no match is rejected. A name that matches several transactions returns
			// them all.
			if (bts.length == 0)
			{
				throw new IllegalObjectStateException(
						"Invalid business transaction name " + identifier + " is specified");
			}
		}
		return filterBusinessTransactions(bts, timeRangeSpecifier);
	}
	
	@VisibleForTesting
	BusinessTransaction[] filterBusinessTransactions(BusinessTransaction[] bts,
			TimeRangeSpecifier timeRangeSpecifier) {
		// A null range returns the input array unchanged. Otherwise only transactions live in the
		// range are kept.
		if (timeRangeSpecifier != null) {
			return getEntityLivenessTracker()
					.filterObjects(
							EntityType.BUSINESS_TRANSACTION,
							bts,
							BusinessTransaction.class,
							true,
							timeRangeSpecifier);
		} else {
			return bts;
		}
			
	}
	
	private ApplicationComponent getApplicationComponent(Application app, String identifier) throws ServerException {
		ApplicationComponent component;
		try
		{
			// Numeric input such as "17" is looked up by id; input such as "web-tier" fails
			// parsing and is looked up by name within the application.
			long componentId = Long.parseLong(identifier);
			component = getAppCompMgr().getApplicationComponentById(componentId);
			if (component == null)
			{
				throw new IllegalObjectStateException("Invalid tier id " + componentId
						+ " is specified");
			}
		} catch (RuntimeException e)
		{
			// The name lookup is scoped to the application from the URI.
			component = getAppCompMgr().getApplicationComponentByName(
					app.getId(), identifier);
			if (component == null)
			{
				throw new IllegalObjectStateException("Invalid tier name " + identifier
						+ " is specified");
			}
		}
		return component;
	}

	private ApplicationComponentNode[] getApplicationComponentNodes(Application app, String identifier) throws ServerException {
		ApplicationComponentNode[] nodes;
		try
		{
			// Numeric input is looked up by id, then checked to belong to the URI's application. A
			// node of another application is reported as an invalid id.
			long nodeId = Long.parseLong(identifier);
			ApplicationComponentNode node = getAppCompMgr().getApplicationComponentNodeById(
					nodeId);
			if (node == null || getAppCompMgr().getApplicationIdByNodeId(nodeId) != app.getId())
			{
				throw new IllegalObjectStateException("Invalid node id " + nodeId
						+ " is specified");
			}
			nodes = new ApplicationComponentNode[1];
			nodes[0] = node;
		} catch (RuntimeException e)
		{
			// The name fallback can return several nodes with the same name, and only an empty
			// result is rejected.
			nodes = getAppCompMgr().getApplicationComponentNodesByName(app.getId(), identifier);
			if (nodes.length == 0)
			{
				throw new IllegalObjectStateException("Invalid node name "
						+ identifier + " is specified");
			}
		}
		return nodes;
	}

	private Application getApplication(String identifier) throws ServerException {
		Application application;
		// Matched case-insensitively: "_DBMON" also selects the database monitoring application.
		if ("_dbmon".equalsIgnoreCase(identifier)) {
			application = getAppMgr().getDBMonitoringApplication(); 
		} else {
			long applicationId;
			try
			{
				// Numeric identifiers select by id. Any other string becomes -1 and is looked up
				// by name.
				applicationId = Long.parseLong(identifier);
			} catch (NumberFormatException e) {
				applicationId = -1;
			}
			// The literal identifier "-1" also parses to -1 and is therefore looked up as the name
			// "-1".
			application = applicationId == -1 ? getAppMgr().getApplicationByName(identifier)
											  : getAppMgr().getApplicationById(applicationId);
		}
		if (application == null)
		{
			throw new IllegalObjectStateException("Invalid application id " + identifier
					+ " is specified");
		}
		return application;
	}
	
	private void writeMetricData(HttpServletRequest request,
			HttpServletResponse response,
			Application application, long startTime) throws ServerException, IOException
	{
		try {
			// The metric path and the time range are both required, and the time range must pass
			// the LITE edition check before any metric lookup.
			String metricPath = getRequiredParameter(request, "metric-path", "Metric path");
			TimeRangeSpecifier timeRangeSpecifier = getRequiredTimeRangeSpecifier(
					request,
					getAccountMgr(),
					getUserAccountMgr());
			
			// check if time range is permitted for Lite edition
			checkTimeRangeSpecifier(timeRangeSpecifier);
			
			// Each metric definition maps to the path parts it came from. Those parts are later
			// joined with "|" to label the response.
			Map<MetricDefinition, List<String>> metricDefVsPath = getMetricDefinitionsOfPath(
					application.getId(),
					metricPath,
					timeRangeSpecifier);
			
			// Get and write metric data based on configuration
			if (getConfigManager().isMetricRestApiChunkingEnabled()) {
				// With chunking on, the metric service writes the response itself, and the rollup
				// and use-cache-data parameters are not read here.
				getMetricApiService().getAndStreamMetricData(request, response, timeRangeSpecifier, metricDefVsPath);
			} else {
				// The key order fixed here is the order used to pair each definition with its data
				// in the loop below.
				MetricDefinition[] metricDefs = metricDefVsPath.keySet().toArray(new MetricDefinition[metricDefVsPath.size()]);

				//Retrieves the rollup, use-cache-data query param and get the metric data
				String rollupParam = request.getParameter("rollup");
				String useCacheDataParam = request.getParameter("use-cache-data");

				// Rollup defaults to true when "rollup" is absent. Only an explicit value that is
				// not "true" turns it off.
				boolean rollup = rollupParam == null
						|| Boolean.parseBoolean(rollupParam);
				// Cache use defaults to false and needs an explicit "true".
				boolean useCacheData = useCacheDataParam != null && Boolean.parseBoolean(useCacheDataParam);

				// The results are read by index, in step with metricDefs, so element i must belong
				// to definition i.
				MetricData[] metricData = getMetricMgr().getMetricDataForMetricDefinitions(
						metricDefs,
						timeRangeSpecifier,
						rollup,
						useCacheData);

				// Rolled-up slices are restamped with the requested start time, so every slice
				// reports the start of the range asked for.
				if (rollup) {
					//Patch the start time with the actual start time from the requested time range
					for (MetricData mData: metricData) {
						for (MetricDataTimeslice metricDataTimeslice: mData.getDataTimeslices()) {
							metricDataTimeslice.setStartTime(timeRangeSpecifier.getTimeRange().getStartTime());
						}
					}
				}

				//Retrieve the metricData and populate the respective rest-objects and finally write it to the response
				List<MetricDataRESTObject> restObjs = new ArrayList<MetricDataRESTObject>(
						metricDefs.length);
				// One REST object per definition, each labelled with its joined path.
				for (int i = 0; i < metricDefs.length; i++)
				{
					MetricDataRESTObject restObj = new MetricDataRESTObject();
					restObj.fromDTO(convertMetricDataForExternal(metricData[i], rollup));
					// For example, parts ["Overall Application Performance", "Calls per Minute"]
					// become "Overall Application Performance|Calls per Minute".
					restObj.setMetricPath(concatStrings(metricDefVsPath.get(metricDefs[i])));
					restObjs.add(restObj);
				}
				RestServletUtils.writeDTOsToResponse(request,
						response,
						MetricDataRESTObject.class,
						restObjs);			
			}
		} finally {
			TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_METRIC_DATA,System.currentTimeMillis()-startTime);
		}		
	}

	private MetricData convertMetricDataForExternal(MetricData metricData, boolean rollup) 
	{
		// Without rollup the input is returned as is. With rollup, a new MetricData is built that
		// shares the id, name and frequency but holds its own slice array.
		MetricData result = metricData;
		// Only rolled-up data has its placeholder slices replaced.
		if (rollup) {
			result = new MetricData();
			result.setMetricId(metricData.getMetricId());
			result.setMetricName(metricData.getMetricName());
			result.setFrequency(metricData.getFrequency());
			MetricDataTimeslice[] slices = metricData.getDataTimeslices();
			if (slices != null) {
				MetricDataTimeslice[] newSlices = new MetricDataTimeslice[slices.length];
				result.setDataTimeslices(newSlices);
				for (int i = 0 ;i < slices.length ;i++) {
					if (slices[i] != null) {
						MetricDataTimeslice newSlice = slices[i];
						MetricValue metricValue = slices[i].getMetricValue();
						if (metricValue != null) {
							// A value, count or current of -1 marks an empty slice. It is replaced
							// by zeros while keeping its start time and range flag; any other
							// slice is reused as it is.
							if (metricValue.getValue() == -1
									|| metricValue.getCount() == -1
									|| metricValue.getCurrent() == -1) {
								newSlice = new MetricDataTimeslice();
								MetricValue newMetricValue = new MetricValue();
								newMetricValue.setCount(0);
								newMetricValue.setSum(0);
								newMetricValue.setValue(0);
								newMetricValue.setCurrent(0);
								// Max and min are set to the opposite extremes, so any real sample
								// later compared against them would replace both.
								newMetricValue.setMax(Integer.MIN_VALUE);
								newMetricValue.setMin(Integer.MAX_VALUE);
								newMetricValue.setOccurances(0);
								newMetricValue.setStandardDeviation(0);
								newMetricValue.setUseRange(metricValue.isUseRange());
								newSlice.setMetricValue(newMetricValue);
								newSlice.setStartTime(slices[i].getStartTime());
							}
						}
						// Null input slices leave a null entry at the same index, so positions in
						// the array are preserved.
						newSlices[i] = newSlice;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Resolves a metric path to the matching definitions, each with the path parts it matched.
	 * writeMetricData joins those parts to label each result.
	 */
	protected abstract Map<MetricDefinition, List<String>> getMetricDefinitionsOfPath(long applicationId,
			String metricPath, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

	/**
	 * Only LITE accounts are limited. A start time 3 hours ago gives 10,800,000 ms, which exceeds
	 * 7,200,000 and is rejected; a null start time is not checked.
	 */
	private void checkTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
		AccountEdition edition = getCurrentAccountEdition();
		// we support LITE account range for last 2 hours only		
		if (edition == AccountEdition.LITE) {
			if (timeRangeSpecifier.getStartTime() != null) {
				long startTime = timeRangeSpecifier.getStartTime().getTime();
				if (ClockUtils.getCurrentTime() - startTime > LITE_EDITION_MAX_ALLOWED_TIME_RANGE) {
					throw new IllegalObjectStateException("Time ranges are supported for the past 2 hours for LITE account edition");
				}
			}
		}
	}

	/**
	 * Supplies the account edition used by the LITE time range check.
	 */
	protected abstract AccountEdition getCurrentAccountEdition() throws ServerException;

	/**
	 * Joins parts with "|" and no leading separator; an empty list gives "".
	 */
	private String concatStrings(List<String> eles)
	{
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		for (String ele : eles)
		{
			if(first)
			{
				buffer.append(ele);
				first = false;
			} else
			{
				buffer.append("|").append(ele);
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds the collector filter from its three parameters: the type as given, and the name and
	 * value as one query pair.
	 */
	private RSDDataCollectorFilter setDataCollectorFilter(String collectorType, String collectorName,
			String collectorValue) {
		RSDDataCollectorFilter filter = new RSDDataCollectorFilter();
		filter.setCollectorType(collectorType);
		filter.setQuery(new NameValuePair(collectorName, collectorValue));
		return filter;
	}

}
