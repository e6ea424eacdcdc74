/*
 * Schedules many recurring controller maintenance jobs on container timers and sends each firing
 * to the service that does the work. doInit registers one timer per job and attaches a
 * ControllerTaskType constant as the timer info. doProcess reads that info back and switches on
 * it, so each job is made of three things: a constant, a createTimer call and a case. The three
 * cloud download timers are kept in static fields, so the time-skew task can cancel them and
 * re-create them at a new point within the minute. Several tasks share
 * retrieveAccountInfoAsPrivilegedUser, which runs account lookups under a temporary system login
 * and then restores the caller's security context.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.alerting.healthrules.processor.HealthRuleProcessor;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.controller.mds.config.BTDiscoveryManagerInternal;
import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.services.MetricProcessingMode;
import com.appdynamics.eum.dis.guice.EUMDisInjectorHolder;
import com.appdynamics.eventsvc.APMEventsConfigurationLoader;
import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.entitycache.IMetadataCacheLoader;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.IMetricReceiver;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.metric.query.MetricMetadataStatisticsService;
import com.appdynamics.metric.query.MetricPathMatcherCache;
import com.appdynamics.metric.query.MetricQueryAdminService;
import com.appdynamics.metric.query.MetricTreeCache;
import com.appdynamics.metric.query.RegexPatternCache;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metricbrowser.api.MetricBrowserAdmin;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.beans.agent.db.TopSummaryStatsDetailStringStore;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.agent.event.IStreamingLogsManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IStreamingMetricsManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IWarRoomManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestSegmentDataWriter;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryStore;
import com.fenvetra.ee.controller.beans.alerting.healthrules.HealthRuleExecutionStateCache;
import com.fenvetra.ee.controller.beans.alerting.healthrules.PolicyAggregationScopeStateCache;
import com.fenvetra.ee.controller.beans.analytics.account.IAnalyticsAccountManager;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQueryRequestManager;
import com.fenvetra.ee.controller.beans.blitz.BlitzRegistrationManager;
import com.fenvetra.ee.controller.beans.dbmon.SnapshotQueryMeasurementCollector;
import com.fenvetra.ee.controller.beans.dbmon.license.DBMonLicenseManager;
import com.fenvetra.ee.controller.beans.eumcloud.EUMCloudManagerBean;
import com.fenvetra.ee.controller.beans.eumcloud.EUMCloudRegistrationManager;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerEnvironmentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAgentReregistrationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.ILDAPConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.ILDAPSyncManager;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;
import com.sun.enterprise.security.SecurityContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Marker;

/**
 * Stateless bean exposed locally through ISchedulerTimerTask, with Guice injection applied by
 * GuiceInterceptor. doInit and doProcess override hooks declared by AScheduleTimerTask, which also
 * supplies createTimer. Any pooled instance may receive a timer callback, so state that must
 * outlive one callback, such as the download timer handles and the current skew alignment, is held
 * in static fields.
 */
@Stateless @Local(value={ISchedulerTimerTask.class})
@Interceptors({GuiceInterceptor.class})
public class ControllerTimerTaskBean
extends AScheduleTimerTask
{
    // System property names for task periods. The license and limits periods are read in the
    // static initializer. The purge period is read in doInit with a one-hour default.
    private static final String LICENSE_CHECKER_PERIOD_PROPERTY = "controllertimertask.license.checker.period";
    private static final String CONTROLLER_LIMITS_CHECKER_PERIOD_PROPERTY = "controllertimertask.controllerlimits.checker.period";
    private static final String EHCACHE_PURGE_PERIOD_PROPERTY = "controllertimertask.ehcache.purge.period";
    // Property read by getLdapSyncInterval, in milliseconds. Long.getLong falls back to one hour
    // when the property is unset or does not parse as a long.
    private static final String LDAP_SYNC_FREQUENCY = "appdynamics.ldap.sync.frequency";
    // Target offsets, in ms past the start of each minute, at which the three download timers
    // should fire. alignToInterval turns each offset into the delay until the next such point. The
    // metric, alert and event downloads therefore land about 40 s, 25 s and 55 s into every
    // minute, shifted by the measured cloud time skew once it is known.
    private static final long EUM_CLOUD_EXPECTED_DOWNLOAD_METRIC_DATA_SECOND_MS = 40000L;
    private static final long EUM_CLOUD_EXPECTED_DOWNLOAD_EVENT_DATA_SECOND_MS = 55000L;
    private static final long EUM_CLOUD_EXPECTED_DOWNLOAD_ALERT_EVENTS_SECOND_MS = 25000L;
    // Used only as the initial delay of EUM_APM_BT_INFO_UPLOAD, which then repeats every 30 s
    // without any minute alignment.
    private static final long EUM_CLOUD_EXPECTED_UPLOAD_BT_EVENTS_SECOND_MS = 13000L;
    
    // Period of LICENSE_CHECK in ms. It is assigned in the static block at the end of the class,
    // from the license checker property, with a five-minute default.
    public static final long LICENSE_CHECKER_PERIOD;
    // Used as both the first delay and the period of CONTROLLER_LIMITS_CHECKS, so the first check
    // runs one full period after init. The default is 15 minutes.
    private static final long controllerLimitsCheckerPeriod;
    private static final long CONTROLLER_ACCOUNT_SYNC_WITH_ANALYTICS_MSEC = 300000L;
    private static final long REFRESH_METRICS_ANALYTICS_PERIOD_MILLIS = 60000L;
    // 86,400,000 ms is 24 hours, so expired deployer environments are purged daily, starting at
    // init.
    private static final Long DEPLOYER_ENVIRONMENT_PURGE_PERIOD_MILLIS = 86400000L;
    private static final long APM_EVENTS_CONFIGURATION_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(1L);
	// Period of ENFORCE_HEALTH_RULE_LIMIT. The first run is immediate, then it repeats every ten
	// minutes.
	private static final long ENFORCE_HEALTH_RULE_LIMIT_INTERVAL = TimeUnit.MINUTES.toMillis(10);
    // Period of UPDATE_DEPLOYER_ENVIRONMENT_HEARTBEATS, two hours, with the first run at init.
    private static final Long DEPLOYER_ENVIRONMENT_UPDATE_HEARTBEAT_PERIOD_MILLIS =  TimeUnit.HOURS.toMillis(2L);

    // Timer info values. Each constant is passed to createTimer in doInit and matched again in
    // doProcess. A constant with no case in the switch reaches the default branch and only logs a
    // warning.
    private enum ControllerTaskType
    {
        LICENSE_CHECK,
        CONTROLLER_LIMITS_CHECKS,
        EHCACHE_PURGE,
        REPORT_METRICS,
        REFRESH_DELETED_ENTITIES_COUNTER,
        APP_AGENT_OPERATION_TIMER,
        PURGE_PASSWORD_RESET,
        PURGE_CONTEXTUAL_LOGGING,
        REFRESH_CONTEXTUAL_LOGGING,
        LDAP_SYNC_TIMER,
        EUM_CLOUD_TIME_SKEW,
        EUM_CLOUD_REGISTRATION,
        EUM_CLOUD_DOWNLOAD_METRIC_DATA,
        EUM_CLOUD_DOWNLOAD_EVENT_DATA,
        EUM_CLOUD_DOWNLOAD_ALERT_EVENTS,
        EUM_CLOUD_DOWNLOAD_SYNTH_EVENTS,
        EUM_CLOUD_UPLOAD_APP_CONFIG,
        EUM_CLOUD_REFRESH_CLOUD_CONFIG,
        EUM_APM_BT_INFO_UPLOAD,
        REFRESH_EUM_METRICS_COUNTS_FROM_DB,
        REFRESH_EUM_DIS_CACHE,
        REREGISTER_AGENTS,
        BLITZ_REGISTER_SOURCE,
        TRANSACTION_DISCOVERY_SESSION_PURGER,        
		WAR_ROOM_PURGE,
		TRIGGER_ANALYTICS_SCHEDULED_QUERIES,
        CONTROLLER_ACCOUNT_SYNC_WITH_ANALYTICS,
        STREAMING_METRIC_LOG_BUFFER_PURGE,
        PURGE_EXPIRED_DEPLOYER_ENVIRONMENTS,
        REFRESH_ENTITY_CACHE,
        DBMON_LICENSE_AUDIT,
        DBMON_PROCESS_SNAPSHOT_QUEUE,
        DBMON_INVALIDATE_SNAPSHOT_QUEUE,
        UPDATE_EUM_EVENT_SERVICE_KEY,
        SYNC_EUM_ADDS_COUNTS_WITH_DB,
        PATCH_REPLACE_HARDCODED_SAML_USER_PASSWORD,
        UPGRADE_ENCRYPTION_SCHEME,
        REFRESH_APM_EVENTS_CONFIGURATION,
        DIS_ENABLED_TRACKER,
		ENFORCE_HEALTH_RULE_LIMIT,
		UPDATE_DEPLOYER_ENVIRONMENT_HEARTBEATS,
		DRAIN_FEDERATED_BACKEND_SELF_PENDING_RESOLUTIONS,
		DRAIN_FEDERATED_UNRESOLVED_ENTITY_METADATA,
        REFRESH_FEDERATION_FRIENDS_CONFIG_CACHE,
        METRIC_TREE_CACHE_CLEANUP,
    }

    private static final Logger logger = Logger.getLogger(ControllerTimerTaskBean.class.getName());
    // Second logger that carries the CONTROLLER_TIMER_TASK_BEAN marker. It is used for the debug
    // messages of skipped analytics tasks and the errors of the federation tasks, all of which can
    // recur on every minute tick.
    private static final org.slf4j.Logger repLogger =
            RepetitiveMessageLogManager.getLogger(ControllerTimerTaskBean.class.getName(),
                    1,
                    TimeUnit.MINUTES.toMillis(10),
                    new Marker[]{Markers.CONTROLLER_TIMER_TASK_BEAN});
    // Handles of the three minute-aligned download timers. They are replaced only inside the reset
    // methods while holding the class lock, so the time-skew task can cancel the current timer
    // whichever pooled instance created it.
    private static Timer eumCloudDownloadMetricDataTimer;
    private static Timer eumCloudDownloadEventDataTimer;
    private static Timer eumCloudDownloadAlertEventsTimer;
    // Skew, in ms, that the download timers are currently aligned to. It starts at 0 from the
    // static block and changes only after a realignment. It is volatile because different timer
    // callbacks read and write it.
    private static volatile long eumCloudDownloadDataAlignMS;
    @EJB
    private IAccountManagerInternal accountManager;
    @EJB
    private IConfigurationManagerInternal configMgr;
    @EJB
    private IEventProcessorBus eventProcessor;
    @EJB
    private IControllerManagerInternal controllerMgr;
    @EJB
    private IApplicationDiagnosticDataManagerInternal addMgr;
    @EJB
    private IMetricQueryManagerInternal metricMgr;
    @EJB
    private IDBServerMetricQueryManagerInternal dbMetricMgr;
    @EJB
    private IApplicationComponentManagerInternal applicationComponentMgr;
    @EJB 
    private ILDAPSyncManager ldapSyncManager;
    @EJB
    private IEUMCloudManagerInternal eumcMgr;
    @EJB
    private IApplicationManagerInternal applicationManager;
    @EJB
    private IAgentReregistrationManagerInternal reregistrationMgr;
    @EJB
    private IEventReceiver eventReceiver;
    @EJB
    private IRequestSegmentDataWriter rsdDataWriter;
    @Inject
    private BTDiscoveryManagerInternal transactionDiscoveryManager;
    @EJB
    private IWarRoomManagerInternal warRoomManagerInternal;
    @EJB
    private IStreamingMetricsManagerInternal streamingMetricsManagerInternal;
    @EJB
    private IStreamingLogsManagerInternal streamingLogsManagerInternal;
    @EJB
    private IAnalyticsAccountManager analyticsAccountManager;
    @EJB
    private AnalyticsScheduledQueryRequestManager analyticsScheduledQueryRequestManager;
    // Controller database source passed to DisInjectorHolder.initialize on each
    // DIS_ENABLED_TRACKER tick.
    @Inject
    @ControllerDataSource
    private DataSource ds;
    @Inject
    private DBMonLicenseManager dbMonLicenseManager;
    @Inject
    private SnapshotQueryMeasurementCollector snapshotQueryMeasurementCollector;
    @EJB
    private IUserManagerInternal userManager;
    @EJB
    private ILDAPConfigurationManagerInternal ldapConfigurationManager;
    @Inject
    private HealthRuleProcessor healthRuleProcessor;
    @Inject
    private HealthRuleCacheManager healthRuleCacheManager;
    @Inject
    private IncidentManager incidentManagerInternal;
    @Inject
	private IFederationConfigManagerInternal federationConfigManager;
    @Inject
    private IFederationBackendManagerInternal federationBackendManager;
    @Inject
    private IFederationEntityMetadataManagerInternal federationEntityMetadataManager;
    @Inject
    private IMetadataCacheLoader metadataCacheLoader;
    @Inject
    private AgentBtConfigService agentBtConfigService;

    // Fetched from the Guice injector in a field initializer rather than injected. This means
    // GuiceEJBInjectorHolder must already hold an injector when the container constructs a bean
    // instance. The field is used by the purge and heartbeat tasks.
    private DeployerEnvironmentManagerInternal deployerEnvironmentManager = GuiceEJBInjectorHolder.getInjector().getInstance(DeployerEnvironmentManagerInternal.class);

    @EJB
    private IMetricReceiver metricReceiver;

    @Inject
    private MetricTreeCache metricTreeCache;
    @Inject
    private AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;

    @Inject
    private BackendConfigCacheService backendConfigCacheService;

    @Inject
    MetricBrowserAdmin metricBrowserAdmin;

    @Inject
    HealthRuleExecutionStateCache hrExecStateCache;

    @Inject
	private EventReactorProcessorInternal eventReactorProcessor;

    @Inject
    PolicyAggregationScopeStateCache policyAggregationScopeStateCache;

    @Inject
    private MetricQueryDataCache metricQueryDataCache;

    @Inject
    private AgentOperationService agentOperationService;

    @Inject
    private BackendService backendService;

    // Returns a whole number of seconds between 1 s and 60 s. Math.random()*60 lies in [0, 60),
    // the cast truncates it to 0..59, and the +1000 keeps the delay above zero. It staggers the
    // first synthetic-event download.
    static long randomizedInitialDelay() {
        return (long)(Math.random() * 60.0D) * 1000L + 1000L;
    }

    @Override
    protected void doInit()
    {
        // The license check runs at once and then every LICENSE_CHECKER_PERIOD, 300,000 ms by
        // default.
        createTimer(0L, LICENSE_CHECKER_PERIOD, ControllerTaskType.LICENSE_CHECK);
        createTimer(controllerLimitsCheckerPeriod, controllerLimitsCheckerPeriod, 
        		ControllerTaskType.CONTROLLER_LIMITS_CHECKS);
        // Purge period from a system property, one hour by default. It is used as both the first
        // delay and the period, so no purge happens at startup.
        long cacheEvictionPeriod = Long.getLong(EHCACHE_PURGE_PERIOD_PROPERTY, 3600000L);
		createTimer(cacheEvictionPeriod, cacheEvictionPeriod, ControllerTaskType.EHCACHE_PURGE);
		// Starts after five minutes, then ticks every minute. handlePerMinuteMetricsReporting
		// decides from the wall-clock minute which groups of metrics to report on each tick.
		createTimer(5 * 60 * 1000L, REFRESH_METRICS_ANALYTICS_PERIOD_MILLIS, ControllerTaskType.REPORT_METRICS);
		createTimer(0L, 5 * 60 * 1000L, ControllerTaskType.REFRESH_DELETED_ENTITIES_COUNTER);
        createTimer(17000L, 60000L, ControllerTaskType.APP_AGENT_OPERATION_TIMER);
        createTimer(0, 3600000L, ControllerTaskType.PURGE_PASSWORD_RESET);
        createTimer(0, 600000L, 
        		ControllerTaskType.PURGE_CONTEXTUAL_LOGGING);
        createTimer(0, 60000L, 
        		ControllerTaskType.REFRESH_CONTEXTUAL_LOGGING);
        // The first LDAP sync waits one full interval, then repeats at that interval. The value is
        // logged so the effective property setting can be seen.
        long ldapSyncFrequencyMills = getLdapSyncInterval();
        createTimer(ldapSyncFrequencyMills, ldapSyncFrequencyMills, ControllerTaskType.LDAP_SYNC_TIMER);
        logger.info("LDAP sync frequency set to: " + ldapSyncFrequencyMills);

        // Skew is measured every minute after a one-minute delay. The result feeds the realignment
        // of the download timers in doProcess.
        createTimer(60000L, 60000L, ControllerTaskType.EUM_CLOUD_TIME_SKEW);
        // Registration, like the app-config upload below, polls every second after a one-minute
        // start delay.
        createTimer(60000L, 1000L, ControllerTaskType.EUM_CLOUD_REGISTRATION);
        // The first alignment ignores skew because none has been measured yet. Example: if now mod
        // 60,000 is 10,000, then now − 40,000 leaves remainder 30,000, so the delay is 30,000 ms.
        // The first metric download then fires when the remainder is 40,000, that is 40 s into the
        // minute.
        resetEumCloudDownloadMetricDataTimer(alignToInterval(System.currentTimeMillis()
                - EUM_CLOUD_EXPECTED_DOWNLOAD_METRIC_DATA_SECOND_MS, 60000L), 60000L);
        resetEumCloudDownloadEventDataTimer(alignToInterval(System.currentTimeMillis()
                - EUM_CLOUD_EXPECTED_DOWNLOAD_EVENT_DATA_SECOND_MS, 60000L), 60000L);
        resetEumCloudDownloadAlertEventsTimer(alignToInterval(System.currentTimeMillis()
                - EUM_CLOUD_EXPECTED_DOWNLOAD_ALERT_EVENTS_SECOND_MS, 60000L), 60000L);
        // Randomized first run between 1 s and 60 s, then every minute.
        createTimer(randomizedInitialDelay(), TimeUnit.MINUTES.toMillis(1L),
           			ControllerTaskType.EUM_CLOUD_DOWNLOAD_SYNTH_EVENTS);
        
        // refresh cloud configuration cycle interval 5 mins
        createTimer(TimeUnit.SECONDS.toMillis(5), TimeUnit.MINUTES.toMillis(5),
        		ControllerTaskType.EUM_CLOUD_REFRESH_CLOUD_CONFIG);
        createTimer(60000L, 1000L, ControllerTaskType.EUM_CLOUD_UPLOAD_APP_CONFIG);
        createTimer(60000L, 60000L, ControllerTaskType.REFRESH_EUM_METRICS_COUNTS_FROM_DB);
        createTimer(60000L, 60000L, ControllerTaskType.REFRESH_EUM_DIS_CACHE);
        // Event-service key update every 30 s after one minute. ADD count sync every five minutes
        // after ten minutes.
        createTimer(60000L, 30000L, ControllerTaskType.UPDATE_EUM_EVENT_SERVICE_KEY);
        createTimer(10 * 60000L, 5 * 60000L, ControllerTaskType.SYNC_EUM_ADDS_COUNTS_WITH_DB);
        createTimer(EUM_CLOUD_EXPECTED_UPLOAD_BT_EVENTS_SECOND_MS, 30000L, ControllerTaskType.EUM_APM_BT_INFO_UPLOAD);
        createTimer(0L, 60000L, ControllerTaskType.BLITZ_REGISTER_SOURCE);
        // Converts the configured batch restart interval from minutes to ms. It is read once,
        // here. The result is both the first delay and the period.
        long agentReregistrationInterval = TimeUnit.MINUTES.toMillis(configMgr.getAgentBatchRestartIntervalMins());
        createTimer(agentReregistrationInterval, agentReregistrationInterval,
                        ControllerTaskType.REREGISTER_AGENTS);
        // run it every minute.
        createTimer(60000L, 60000L, ControllerTaskType.TRANSACTION_DISCOVERY_SESSION_PURGER);
        
		// War room purge starts after one minute and runs hourly.
		createTimer(60 * 1000L, 60 * 60 * 1000L, ControllerTaskType.WAR_ROOM_PURGE);

        // run the streaming log/metric buffer purge every 25 minutes, starting after 1 minute
        createTimer(60 * 1000L, 25 * 60 * 1000L,
                ControllerTaskType.STREAMING_METRIC_LOG_BUFFER_PURGE);

		// run controller-analytics account sync task at immediate basis. 
		// then run periodically every five minutes. 
		createTimer(0L, CONTROLLER_ACCOUNT_SYNC_WITH_ANALYTICS_MSEC, 
				ControllerTaskType.CONTROLLER_ACCOUNT_SYNC_WITH_ANALYTICS);

		// run analytics schedule task every minute
		createTimer(0L, 60000L, ControllerTaskType.TRIGGER_ANALYTICS_SCHEDULED_QUERIES);
		
		// run the expired environment purger immediately, then daily
        createTimer(0L, DEPLOYER_ENVIRONMENT_PURGE_PERIOD_MILLIS,
                ControllerTaskType.PURGE_EXPIRED_DEPLOYER_ENVIRONMENTS);

		// Refresh EntityCache every minute
		createTimer(0L, 60_000L, ControllerTaskType.REFRESH_ENTITY_CACHE);

        // run the expired environment purger immediately, then daily
        createTimer(0L, DEPLOYER_ENVIRONMENT_PURGE_PERIOD_MILLIS,
                ControllerTaskType.PURGE_EXPIRED_DEPLOYER_ENVIRONMENTS);

        // DB Monitoring license audit every 5 minutes
		createTimer(0L, 300_000L, ControllerTaskType.DBMON_LICENSE_AUDIT);

		// DB Monitoring process snapshot queue every 10 seconds
		createTimer(0L, 10_000L, ControllerTaskType.DBMON_PROCESS_SNAPSHOT_QUEUE);

        // DB Monitoring invalidate snapshot queue every minute
        createTimer(0L, 60_000L, ControllerTaskType.DBMON_INVALIDATE_SNAPSHOT_QUEUE);

        // The two federation drains and the friends-config refresh start at init and repeat every
        // minute. Each helper catches its own exceptions.
        createTimer(0L, TimeUnit.MINUTES.toMillis(1L), ControllerTaskType.DRAIN_FEDERATED_BACKEND_SELF_PENDING_RESOLUTIONS);

        createTimer(0L, TimeUnit.MINUTES.toMillis(1L), ControllerTaskType.DRAIN_FEDERATED_UNRESOLVED_ENTITY_METADATA);

        createTimer(0L, TimeUnit.MINUTES.toMillis(1L), ControllerTaskType.REFRESH_FEDERATION_FRIENDS_CONFIG_CACHE);

		// Metric tree cache cleanup starts at init and repeats every 30 minutes.
		createTimer(0L, TimeUnit.MINUTES.toMillis(30L), ControllerTaskType.METRIC_TREE_CACHE_CLEANUP);

		// These two tasks use the Date overload of createTimer. The start is five seconds past
		// ClockUtils' current time, rather than a delay and period pair.
		long currentTime = ClockUtils.getCurrentTime();
		//run for first time after 5 seconds.
		Date startTime = new Date(currentTime + TimeUnit.SECONDS.toMillis(5));
        createTimer(startTime, ControllerTaskType.PATCH_REPLACE_HARDCODED_SAML_USER_PASSWORD);
        createTimer(startTime, ControllerTaskType.UPGRADE_ENCRYPTION_SCHEME);

        // refresh the APM Events configuration every minute
        createTimer(APM_EVENTS_CONFIGURATION_REFRESH_INTERVAL, APM_EVENTS_CONFIGURATION_REFRESH_INTERVAL, ControllerTaskType.REFRESH_APM_EVENTS_CONFIGURATION);

        // Initialize DIS_ENABLED tracker
        createTimer(0L, 60000L, ControllerTaskType.DIS_ENABLED_TRACKER);

		// Check that number of health rules for each account does not exceed configured limit
		createTimer(0L, ENFORCE_HEALTH_RULE_LIMIT_INTERVAL, ControllerTaskType.ENFORCE_HEALTH_RULE_LIMIT);

        // Update deployer environment heartbeats every two hours
        createTimer(0L, DEPLOYER_ENVIRONMENT_UPDATE_HEARTBEAT_PERIOD_MILLIS,
                ControllerTaskType.UPDATE_DEPLOYER_ENVIRONMENT_HEARTBEATS);
    }
    
    // Cancels the current metric download timer, if any, and creates a new one with the given
    // delay and period. The cancel is inside try, so an exception from cancelling an expired or
    // already cancelled timer is only logged. The finally block still creates and stores the
    // replacement. The class lock stops two callers from each creating a timer and losing one
    // handle. On the first call from doInit the field is null, so only creation happens.
    private void resetEumCloudDownloadMetricDataTimer(long initialDelayMS, long repeatMS) {
        synchronized (ControllerTimerTaskBean.class) {
            try {
                if (eumCloudDownloadMetricDataTimer != null) {
                    eumCloudDownloadMetricDataTimer.cancel();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error cancelling EumCloudDownloadMetricDataTimer, probably " +
                        "timer is already cancelled or expired");
            } finally {
                eumCloudDownloadMetricDataTimer = createTimer(initialDelayMS, repeatMS,
                        ControllerTaskType.EUM_CLOUD_DOWNLOAD_METRIC_DATA);
            }
        }
    }
    
    // Same cancel-then-recreate sequence as the metric timer, for the event download timer, under
    // the same class lock.
    private void resetEumCloudDownloadEventDataTimer(long initialDelayMS, long repeatMS) {
        synchronized (ControllerTimerTaskBean.class) {
            try {
                if (eumCloudDownloadEventDataTimer != null) {
                    eumCloudDownloadEventDataTimer.cancel();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error cancelling EumCloudDownloadEventDataTimer, probably" +
                        " timer is already cancelled or expired");
            } finally {
                eumCloudDownloadEventDataTimer = createTimer(initialDelayMS, repeatMS,
                        ControllerTaskType.EUM_CLOUD_DOWNLOAD_EVENT_DATA);
            }
        }
    }
    
    // Same cancel-then-recreate sequence, for the crash alert download timer.
    private void resetEumCloudDownloadAlertEventsTimer(long initialDelayMS, long repeatMS) {
        synchronized (ControllerTimerTaskBean.class) {
            try {
                if (eumCloudDownloadAlertEventsTimer != null) {
                    eumCloudDownloadAlertEventsTimer.cancel();
                }
                
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error cancelling eumCloudDownloadAlertEventsTimer, " +
                        "probably timer is already cancelled or expired");
            } finally {
                eumCloudDownloadAlertEventsTimer = createTimer(initialDelayMS, repeatMS,
                        ControllerTaskType.EUM_CLOUD_DOWNLOAD_ALERT_EVENTS);
            }
        }
    }
    
    // Returns the ms from timeMS until the next multiple of intervalMS. For non-negative timeMS
    // the result lies in (0, intervalMS]. An exact multiple yields a full interval, not zero.
    // Example: time 125,000 with interval 60,000 gives 60,000 − 5,000 = 55,000.
    private static long alignToInterval(long timeMS, long intervalMS) {
        return intervalMS - timeMS % intervalMS;
    }

    // Called for each timer firing. It runs the single job named by the timer's info. Exceptions
    // from the called services are not caught here, apart from inside the helper methods that
    // catch their own.
    @Override
    protected void doProcess(Timer timer) throws IllegalStateException, ServerException, LoginException
    {
        // Expects the timer info to be a ControllerTaskType, as attached in doInit. A timer
        // created with other info would fail this cast with ClassCastException.
        ControllerTaskType taskType = (ControllerTaskType)timer.getInfo();
        switch (taskType)
        {
        case LICENSE_CHECK:
            ControllerLicenseChecker.getInstance().process();
            break;
        // Each call checks one registration or upload limit scope: controller, account,
        // application, custom metrics, events, and the two segment data kinds. Any event is
        // created only if that scope needs it.
        case CONTROLLER_LIMITS_CHECKS:
            metricMgr.createPerControllerMetricRegistrationLimitedEventsIfNecessary();
            metricMgr.createPerAccountMetricRegistrationLimitedEventsIfNecessary();
            metricMgr.createPerApplicationMetricRegistrationLimitedEventsIfNecessary();
            metricMgr.createPerApplicationCustomMetricRegistrationLimitedEventsIfNecessary();
            eventReceiver.createPerAccountEventUploadLimitedEventsIfNecessary();
            rsdDataWriter.createPerAccountRSDUploadLimitedEventsIfNecessary();
            rsdDataWriter.createPerAccountPSDUploadLimitedEventsIfNecessary();
            break;
        case EHCACHE_PURGE:
            configMgr.evictStaleCacheElementsInternal();
            break;
        case REPORT_METRICS:
            handlePerMinuteMetricsReporting();
            break;
        case REFRESH_DELETED_ENTITIES_COUNTER:
            controllerMgr.refreshDeletedEntities();
            break;
        case APP_AGENT_OPERATION_TIMER:
            agentOperationService.timeoutOldAppAgentOperations();
            break;
        case PURGE_PASSWORD_RESET:
            controllerMgr.purgePasswordReset();
            break;
        case PURGE_CONTEXTUAL_LOGGING:
            applicationComponentMgr.purgeContextualLogging();
            break;
        case REFRESH_CONTEXTUAL_LOGGING:
            applicationComponentMgr.refreshContextualLogging();
            break;
        case LDAP_SYNC_TIMER:
            ldapSyncManager.syncUsersGroupsForAllAccounts();
            break;
        case EUM_CLOUD_DOWNLOAD_METRIC_DATA: {
            eumcMgr.downloadMetricData();
            break;
        }
        case EUM_CLOUD_DOWNLOAD_EVENT_DATA: {
            eumcMgr.downloadEventData();
            break;
        }
        case EUM_CLOUD_DOWNLOAD_ALERT_EVENTS: {
            eumcMgr.downloadCrashAlertEvents();
            break;
        }
        case EUM_CLOUD_DOWNLOAD_SYNTH_EVENTS: {
            eumcMgr.downloadSynthEvents();
            break;
        }
        // Refreshes the license module with all accounts first (false means not just active ones),
        // then refreshes the cloud configuration.
        case EUM_CLOUD_REFRESH_CLOUD_CONFIG:
            eumcMgr.refreshEUMLicenseModule(retrieveAccountInfoAsPrivilegedUser(false));
            eumcMgr.refreshCloudConfiguration();
            break;
        case EUM_CLOUD_REGISTRATION:
            eumcMgr.registration();
            break;
        case EUM_CLOUD_UPLOAD_APP_CONFIG:
            eumcMgr.uploadAppConfiguration();
            break;
            case EUM_APM_BT_INFO_UPLOAD: {
            eumcMgr.uploadBTInfo();
            break;
        }
        // Measures skew first, then reads the new value from EUMCloudManagerBean's static getter.
        // A change of more than 1,000 ms from the stored alignment reschedules all three download
        // timers. Example: stored 0 and measured 3,000 gives a difference of 3,000 > 1,000, so the
        // timers are realigned. A later reading of 3,400 differs by 400, so they are left as they
        // are.
        case EUM_CLOUD_TIME_SKEW: {
            eumcMgr.timeSkew();
            long eumCloudTimeSkewMS = EUMCloudManagerBean.getEumCloudTimeSkewMS();
            if (Math.abs(eumCloudDownloadDataAlignMS - eumCloudTimeSkewMS) > 1000) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "Resetting EUM_CLOUD_DOWNLOAD_METRIC_DATA and " +
                            "EUM_CLOUD_DOWNLOAD_EVENT_DATA timer from " +
                            eumCloudDownloadDataAlignMS + " time skew to " + eumCloudTimeSkewMS);
                }
                
                // Adding the skew aligns to the cloud's clock. Example: with skew 3,000 and now
                // mod 60,000 = 10,000, now + 3,000 − 40,000 leaves remainder 33,000, so the delay
                // is 27,000 ms. The timer then fires at local remainder 37,000, which is 40,000 on
                // the cloud clock.
                resetEumCloudDownloadMetricDataTimer(alignToInterval(System.currentTimeMillis()
                        + eumCloudTimeSkewMS - EUM_CLOUD_EXPECTED_DOWNLOAD_METRIC_DATA_SECOND_MS,
                        60000L), 60000L);
                resetEumCloudDownloadEventDataTimer(alignToInterval(System.currentTimeMillis()
                        + eumCloudTimeSkewMS - EUM_CLOUD_EXPECTED_DOWNLOAD_EVENT_DATA_SECOND_MS,
                        60000L), 60000L);
                resetEumCloudDownloadAlertEventsTimer(alignToInterval(System.currentTimeMillis()
                        + eumCloudTimeSkewMS - EUM_CLOUD_EXPECTED_DOWNLOAD_ALERT_EVENTS_SECOND_MS,
                        60000L), 60000L);
                // Recorded only after all three timers are rebuilt, so small later changes within
                // 1,000 ms of this value cause no reschedule.
                eumCloudDownloadDataAlignMS = eumCloudTimeSkewMS;
            }
            break;
        }
        case REFRESH_EUM_METRICS_COUNTS_FROM_DB: {
            eumcMgr.refreshEumMetricsCountsFromDB();
            break;
        }
        case REFRESH_EUM_DIS_CACHE: {
            eumcMgr.refreshEUMDisCache();
            break;
        }
        case REREGISTER_AGENTS:
            reregistrationMgr.processAgentRegistrationRequests();
            break;
        case BLITZ_REGISTER_SOURCE:
            // The singleton may not exist yet early in startup. The tick then only logs a warning
            // and retries on the next minute.
            if (BlitzRegistrationManager.getInstance() != null) {
                BlitzRegistrationManager.getInstance().register();
            } else {
                logger.warning("Blitz registration manager not initialized yet");
            }
            break;
        case TRANSACTION_DISCOVERY_SESSION_PURGER:
            // Session timeout flag, in minutes, converted to ms before expiring discovery session
            // data.
            transactionDiscoveryManager.expireData(ControllerFlags.getInstance()
                    .getTransientSessionTimeoutInMins() * 60 * 1000);
            break;
        case WAR_ROOM_PURGE:
        	warRoomManagerInternal.purgeInactiveWarRooms();
        	break;
        case STREAMING_METRIC_LOG_BUFFER_PURGE: {
            streamingMetricsManagerInternal.purgeMetricBuffers();
            streamingLogsManagerInternal.purgeLogBuffers();
            break;
        }
        case CONTROLLER_ACCOUNT_SYNC_WITH_ANALYTICS: {
            // StringUtils.isEmpty treats both null and "" as not configured. The break leaves the
            // switch, so that tick does nothing beyond the debug message.
            if (StringUtils.isEmpty(configMgr.getAnalyticsEventServiceUrl())) {
                repLogger.debug("Event Service URL is not configured, so Analytics account synchronization will not be performed");
                break;
            }

            // Active accounts only. An empty result, including the empty set returned after a
            // ServerException, skips the sync call.
            Collection<AccountProto.Account> accounts = retrieveAccountInfoAsPrivilegedUser(true);
            if (accounts.size() > 0) {
                analyticsAccountManager.createUpdateAccounts(accounts);
            }
            break;
        }
        case TRIGGER_ANALYTICS_SCHEDULED_QUERIES: {
            if (StringUtils.isEmpty(configMgr.getAnalyticsEventServiceUrl())) {
                repLogger.debug("Event Service URL is not configured, so Analytics scheduled queries will not be executed");
                break;
            }
            analyticsScheduledQueryRequestManager.executeScheduledQueries();
            break;
        }
        case PURGE_EXPIRED_DEPLOYER_ENVIRONMENTS:
            // purge expired environments
            logger.log(Level.INFO, "Purging expired deployer environments");
            // Scheduled twice in doInit with the same type, so this case is reached by both
            // timers.
            deployerEnvironmentManager.purgeExpiredEnvironments();
            break;
            case REFRESH_ENTITY_CACHE:
                logger.log(Level.FINE, "Refreshing EntityCache");
                // Reloads the metadata entity cache every minute, bracketed by FINE-level log
                // lines.
                metadataCacheLoader.loadEntityCache(false);
                logger.log(Level.FINE, "Completed refreshing EntityCache");
		        break;
        case DBMON_LICENSE_AUDIT: {
            dbMonLicenseManager.audit();
            break;
        }
        case DBMON_PROCESS_SNAPSHOT_QUEUE: {
            snapshotQueryMeasurementCollector.processQueue();
            break;
        }
        case DBMON_INVALIDATE_SNAPSHOT_QUEUE: {
            snapshotQueryMeasurementCollector.invalidateDeletedAccounts();
            break;
        }
        case UPDATE_EUM_EVENT_SERVICE_KEY: {
            eumcMgr.updateEUMEventServiceKey();
            break;
        }
        case SYNC_EUM_ADDS_COUNTS_WITH_DB: {
            eumcMgr.syncEUMADDsCountsWithDB();
            break;
        }
        case PATCH_REPLACE_HARDCODED_SAML_USER_PASSWORD: {
            patchReplaceHardcodedSamlUserPassword();
            break;
        }
        case UPGRADE_ENCRYPTION_SCHEME: {
            upgradeEncryptionScheme();
            break;
        }
        case REFRESH_APM_EVENTS_CONFIGURATION: {
            // The reload and its notification run only while the global control-events flag is
            // set. Otherwise the tick does nothing.
            if(configMgr.getApmEventServiceGlobalControlEventsFlag()) {
                APMEventsConfigurationLoader.getInstance().reloadConfigurationAndSendNotification();
            }
            break;
        }
        case DIS_ENABLED_TRACKER: {
            // Initialize DIS Tracker and DIS features
            final MetricProcessingMode eumMetricProcessingMode =
                    MetricProcessingMode.valueOf(ControllerFlags.getInstance().getEumDisMetricProcessingMode());
            Injector injector = GuiceEJBInjectorHolder.getInjector();
            // Runs on every tick. The EUM DIS holder and the two EUM DIS setups below run only
            // when DisInjectorHolder then reports an injector as present.
            DisInjectorHolder.initialize(configMgr, ds, injector);
            if (DisInjectorHolder.getInjector().isPresent()) {
                EUMDisInjectorHolder.initialize(DisInjectorHolder.getInjector().get(), eumMetricProcessingMode);
                EUMCloudManagerBean.initEumDis();
                EUMCloudRegistrationManager.initEumDis();
            }
			break;
        }
		case ENFORCE_HEALTH_RULE_LIMIT: {
			healthRuleProcessor.enforceHealthRuleLimit();
			break;
        }
        case UPDATE_DEPLOYER_ENVIRONMENT_HEARTBEATS: {
            deployerEnvironmentManager.updateEnvironmentWithNewHeartbeat();
            break;
        }
        case DRAIN_FEDERATED_BACKEND_SELF_PENDING_RESOLUTIONS: {
            drainFederatedBackendSelfPendingResolutions();
            break;
        }
        case DRAIN_FEDERATED_UNRESOLVED_ENTITY_METADATA: {
            drainFederatedUnresolvedEntityMetadata();
            break;
        }
        case REFRESH_FEDERATION_FRIENDS_CONFIG_CACHE: {
            refreshFederationFriendsConfig();
            break;
        }
        case METRIC_TREE_CACHE_CLEANUP: {
        	cleanupMetricTreeCache();
        	break;
        }
        // Reached only for a constant with no case above. It logs and does nothing else.
        default:
            logger.warning("Execution of " + taskType + " task is not supported");
        }
    }
    
    // Fetches account protos under a temporary "system" login. onlyActiveAccounts chooses between
    // active accounts and all of them. If a "system"-named account is present, it is replaced in
    // the result by a copy carrying the plaintext access key from its entity. The container
    // SecurityContext is swapped for the login's subject and restored in finally, so callers keep
    // their own identity. A ServerException gives an empty set; a LoginException propagates to the
    // caller.
    private Collection<AccountProto.Account> retrieveAccountInfoAsPrivilegedUser(final boolean onlyActiveAccounts)
            throws LoginException {
        Collection<AccountProto.Account> accounts;
        // Saved so the finally block can restore whatever context was current before the system
        // login.
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();
        UserLoginContextWrapper userLoginContext = new AuditUserLoginContextWrapper(new UserLoginContext("system", "system",
                AuthUtil.SYSTEM_PASSWORD), true);
        try
        {
            // Logs in through the audit wrapper. The returned Subject becomes the current
            // SecurityContext, so the account manager calls run as that user.
            Subject systemUser = userLoginContext.login(true);

            SecurityContext.setCurrent(new SecurityContext(systemUser));
            
            if (onlyActiveAccounts) {
                accounts = accountManager.getAllActiveAccounts();
            } else {
                accounts = accountManager.getAllAccountProtos();
            }

            // Only the first account whose name equals "system" is taken; the loop stops there.
            AccountProto.Account systemAccount = null;
            for (AccountProto.Account account : accounts) {
                if ("system".equals(account.getName())) {
                    systemAccount = account;
                    break;
                }
            }
            if (systemAccount != null) {
                // The entity is looked up by the proto's global account name. The remove and add
                // require the collection returned by the account manager to be modifiable. The
                // rebuilt proto differs only in its access key.
                AccountEntity entity =
                        accountManager.getAccountEntityByGlobalAccountNameInternal(systemAccount.getGlobalAccountName());
                accounts.remove(systemAccount);
                accounts.add(AccountProto.Account.newBuilder(systemAccount).setAccessKey(entity.getAccessKeyInPlainText()).build());
            }

        }
        catch (ServerException e)
        {
            logger.severe("Unable to retrieve Account information from AccountManagerBean. Detailed message :" + e.getMessage());
            // Failure degrades to an immutable empty set, so callers see zero accounts rather than
            // an exception.
            accounts = Collections.<AccountProto.Account>emptySet();
        }
        finally
        {
            // Runs on success, on ServerException and on a propagating exception alike. It
            // restores the previous context and then logs the system user out.
            SecurityContext.reset(existingSecurityContext);
            userLoginContext.logout();
        }
        return accounts;
    }
    
    private long getLdapSyncInterval(){
    	// Interval in ms from the LDAP sync property, defaulting to 60 * 60 * 1000 = 3,600,000 ms
    	// (one hour).
    	return Long.getLong(LDAP_SYNC_FREQUENCY, 60*60*1000L);
    }

    // Passes a fixed literal to the user manager's patch method and logs the elapsed time in ms
    // and in whole seconds. A ServerException is logged as a warning and the timing is still
    // logged.
    private void patchReplaceHardcodedSamlUserPassword() {
        long startTime = ClockUtils.getCurrentTime();
        String hardCodedSamlUserPassword = "changeme";
        try {
            userManager.securityPatchHardcodedInternalUserPassword(hardCodedSamlUserPassword);
        } catch (ServerException x) {
            logger.log(Level.WARNING, "Failed to patch hardCodded passwords for registered users.", x);
        }
        long endTime = ClockUtils.getCurrentTime();
        logger.info("OneTime SAML users' hard-coded passwords - Took time in millisec-interval as: " +
                (endTime - startTime) + " & in seconds as: " + ((endTime - startTime) / 1000));
    }

    // Does nothing, without logging, unless the decryption utility reports itself initialized.
    // Otherwise it upgrades account access keys first and then the LDAP configuration, both to the
    // "scs" scheme. An exception from the account step skips the LDAP step. Any exception is
    // logged as severe and not rethrown.
    private void upgradeEncryptionScheme() {

        IScsDecryptionUtilityManager decryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();
        if (decryptionUtilityManager.isInitialized()) {

            logger.info("ID000272 Started task to upgrade Encryption Scheme.");
            
            try {
                boolean accountsUpgraded = accountManager.upgradeEncryptionScheme("scs");
                if (accountsUpgraded) {
                    logger.info("ID000272 Successfully upgraded Encryption Scheme for Account AccessKey");
                }

                boolean ldapConfigurationUpgraded = ldapConfigurationManager.upgradeEncryptionScheme("scs");
                if (ldapConfigurationUpgraded) {
                    logger.info("ID000272 Successfully upgraded Encryption Scheme for LDAP Configuration");
                }
            } catch (Exception exception) {
                logger.severe("ID000272 Failed to successfully upgrade Encryption Scheme - " + exception.getMessage());
            }
        }
    }

    // Drains the queue of self backend resolutions. Any exception is logged with its stack trace
    // and swallowed, so the tick ends normally.
    private void drainFederatedBackendSelfPendingResolutions() {
        try {
            this.federationBackendManager.drainSelfBackEndResolutionsQueue();
        } catch (Exception exception) {
            ControllerTimerTaskBean.repLogger.error(Markers.CONTROLLER_TIMER_TASK_BEAN,
                    "Failed to drain self pending resolutions for federated backends.", exception);
        }
    }

    // Drains the unresolved entity metadata queue, with the same catch-and-log handling as the
    // backend drain.
    private void drainFederatedUnresolvedEntityMetadata() {
        try {
            this.federationEntityMetadataManager.drainUnresolvedEntityMetadataQueue();
        } catch(Exception exception) {
            ControllerTimerTaskBean.repLogger.error(Markers.CONTROLLER_TIMER_TASK_BEAN,
                    "Failed to drain unresolved entity metadata.", exception);
        }
    }

    // Collects the keys of active accounts and refreshes the in-memory federation friends cache
    // with them. When the lookup fails with a ServerException, the refresh is still called with an
    // empty key list. Any exception thrown here is logged rather than rethrown.
    private void refreshFederationFriendsConfig() {
        try {
            Collection<AccountProto.Account> accounts = retrieveAccountInfoAsPrivilegedUser(true);
            java.util.Collection<String> accountKeys = accounts.stream().map(AccountProto.Account::getKey).collect(Collectors.toList());
            federationConfigManager.refreshFederationFriendsInMemoryCache(accountKeys);
        }  catch (Exception exception) {
            repLogger.error(Markers.CONTROLLER_TIMER_TASK_BEAN, "Unable to refresh federation friends config cache: " + exception.getMessage(), exception);
        }
    }

    private void cleanupMetricTreeCache() {
        // Delegates to the metric tree cache, every 30 minutes.
        metricTreeCache.cleanup();
    }

    static {
        // Reads both checker periods from system properties once, when the class loads: five
        // minutes for licenses, 15 for limits. The skew alignment starts at 0, so the first skew
        // measurement above 1,000 ms realigns the download timers.
        LICENSE_CHECKER_PERIOD = Long.getLong("controllertimertask.license.checker.period", 300000L).longValue();
        controllerLimitsCheckerPeriod = Long.getLong("controllertimertask.controllerlimits.checker.period", 900000L).longValue();
        eumCloudDownloadDataAlignMS = 0L;
    }

	// Returns at once when agent reporting is disabled. Otherwise it takes the current epoch
	// minute from ClockUtils: the first group reports when that minute is a multiple of 10,
	// metricMgr when it is a multiple of 5, and the rest on every call. The timer ticks once a
	// minute but is not aligned to minute boundaries, so a drifting or delayed tick can skip or
	// repeat a matching minute.
	private void handlePerMinuteMetricsReporting() {
		if (!AgentReportingHelper.enabled()) {
			return;
		}
		// Epoch ms truncated to whole minutes. Example: 1,700,000,400,000 ms is minute 28,333,340,
		// which is divisible by both 10 and 5, so both gated groups run on that tick. Epoch
		// minutes are far below Integer.MAX_VALUE, so the int cast keeps the value.
		int mins = (int) TimeUnit.MILLISECONDS.toMinutes(ClockUtils.getCurrentTime());
		//should run once every ten minutes
		if (mins % 10 == 0) {
			metricBrowserAdmin.reportMetrics();
			GuiceEJBInjectorHolder.getInjector()
					.getInstance(CacheAdmin.class)
					.reportMetrics();
			healthRuleProcessor.reportMetrics();
			applicationComponentMgr.reportMetrics();
            backendService.reportMetrics();
            backendConfigCacheService.reportMetrics();
            agentBtConfigService.reportMetrics();
            agentTransactionMatchPointConfigService.reportMetrics();
            metricQueryDataCache.reportMetrics();
            HealthRuleMetricDataCache.Factory.getMetricDataCache().reportMetrics();
            TopSummaryStatsMemoryStore.getInstance().reportMetrics();
            TopSummaryStatsDetailStringStore.getInstance().reportMetrics();
            healthRuleCacheManager.reportMetrics();
            hrExecStateCache.reportMetrics();
            policyAggregationScopeStateCache.reportMetrics();
        }

        if (mins % 5 == 0) {
			metricMgr.reportMetrics();
        }
		// This last group reports on every enabled tick, after any gated groups. Several services
		// are fetched from the Guice injector on each call rather than held in fields.
		metricReceiver.reportInternalDiagnosticMetrics();
		healthRuleCacheManager.monitorAsyncLoadHealthRulesIntoCache();
		this.incidentManagerInternal.reportIncidentProcessorQueueSize();
		this.eventReactorProcessor.reportActionExecutorQueueSize();
		GuiceEJBInjectorHolder.getInjector().getInstance(MetricConfigMapService.class).reportMetrics();
		GuiceEJBInjectorHolder.getInjector().getInstance(MetricMetadataStatisticsService.class).reportMetrics();
		GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryAdminService.class).reportMetrics();
		metricTreeCache.reportMetrics();
		GuiceEJBInjectorHolder.getInjector().getInstance(RegexPatternCache.class).reportMetrics();
		GuiceEJBInjectorHolder.getInjector().getInstance(MetricPathMatcherCache.class).reportMetrics();
	}
}
