/*
 * Controls the switch between active and passive mode and everything that switch starts or stops.
 * activate and deactivate hold a process-wide write lock while they read the persisted mode from
 * the configuration manager and run activateInternal or deactivateInternal. isActive takes the
 * matching read lock, so a mode check waits for a switch in progress. Activation notifies
 * lifecycle handlers, initializes subsystems in a fixed order while a shared DurationTracker times
 * each step, purges data tables, and then starts the scheduled timers; deactivation cancels timers
 * and tears subsystems down. The bean also rebuilds per-application configuration caches in
 * parallel, ages and purges deleted-entity records, and purges old audit and password-reset rows.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.alerting.health.api.EntityHealthManager;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.alerting.healthrules.processor.HealthRuleProcessor;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.BtCacheService;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthFetcherInternal;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.appdynamics.controller.aip.infra.core.consistency.InfraCoreConsistencyCheckerFactory;
import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.controller.blitz.BlitzMetricLivenessLoader;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.metering.MeterConfigResourceBridge;
import com.appdynamics.controller.mds.metering.client.MdsMeteringClient;
import com.appdynamics.controller.mds.metering.client.MdsMeteringClientScheduler;
import com.appdynamics.controller.migration.BackgroundDataMigrationRunner;
import com.appdynamics.controller.sim.batch.SimMachineBulkRestartTimerTask;
import com.appdynamics.controller.sim.purger.UnusedMachineInstancePurgerTimerTask;
import com.appdynamics.dbmon.DBMonServiceStarter;
import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.services.MetricProcessingMode;
import com.appdynamics.disc.connectors.OutputConnector;
import com.appdynamics.distribution.platform.applications.unifiedapp.MdsInitializationHelper;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.eum.dis.guice.EUMDisInjectorHolder;
import com.appdynamics.events.dis.DisAdapter;
import com.appdynamics.eventsvc.APMEventsConfigurationLoader;
import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.shared.EventServiceException;
import com.appdynamics.metering.SyncEntityCountTimerTask;
import com.appdynamics.metric.query.IMetricDataWriter;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataWriterBean;
import com.appdynamics.metric.query.MetricTableUpdateCacheableFieldTask;
import com.appdynamics.metric.query.blitz.BlitzMetricQueryManager;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.pi.api.AnomalyDetectionService;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.v4.CustomDashboardMigrationService;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.mds.upgrade.ControllerMdsCoreUpgrade;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.metering.dto.MeterConfigDto;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.appdynamics.platform.services.threads.ScheduledTimer;
import com.appdynamics.platform.services.time.DurationTracker;
import com.appdynamics.purger.PurgerMetricIdCacheLoader;
import com.appdynamics.trackingservice.api.ControllerTrackingService;
import com.appdynamics.trackingservice.api.TrackingService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;
import com.mysql.cj.jdbc.MysqlDataSource;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.manage.AppServerChangeModeStatus;
import com.fenvetra.ee.controller.api.services.manage.IControllerManager;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.api.services.model.IActionScheduleManager;
import com.fenvetra.ee.controller.api.services.model.IRuleScheduleManager;
import com.fenvetra.ee.controller.beans.agent.HttpRequestActionPlanPasswordEncryptionTask;
import com.fenvetra.ee.controller.beans.agent.ProcessSnapshotArchivePropertiesOnlineDataUpgradeTask;
import com.fenvetra.ee.controller.beans.agent.ProcessSnapshotPropertiesOnlineDataUpgradeTask;
import com.fenvetra.ee.controller.beans.agent.db.MemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.agent.event.IEventDataWriter;
import com.fenvetra.ee.controller.beans.agent.request.IRequestSegmentDataWriter;
import com.fenvetra.ee.controller.beans.agent.request.ITopSummaryStatsWriter;
import com.fenvetra.ee.controller.beans.analytics.config.AnalyticsAgentHourlyTimerTask;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsAgentManager;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.blitz.BlitzRegistrationManager;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.timertasks.DBMonAccountDataValidatorTimerTask;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.timertasks.DBMonAccountSynchronizerTimerTask;
import com.fenvetra.ee.controller.beans.eumcloud.EUMCloudManagerBean;
import com.fenvetra.ee.controller.beans.events.EventProcessorBusTimerTaskBean;
import com.fenvetra.ee.controller.beans.license.LicenseValidator;
import com.fenvetra.ee.controller.beans.license.ModifiedLicenseFileChecker;
import com.fenvetra.ee.controller.beans.license.ModifiedLicenseFileCheckerTimerTask;
import com.fenvetra.ee.controller.beans.license.PersistAnalyticsLicenseUsageTimerTask;
import com.fenvetra.ee.controller.beans.license.PersistLicenseUsageTimerTask;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.manage.AppServerMode;
import com.fenvetra.ee.controller.beans.manage.ApplicationDiagnosticDataManagerBean;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.events.ActionSuppressionWindowTask;
import com.fenvetra.ee.controller.beans.mds.ControllerMdsDataConsistencyChecker;
import com.fenvetra.ee.controller.beans.model.AHierarchicalConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMemoryConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.beans.util.DataSourceUtil;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.DeletedEntity;
import com.fenvetra.ee.controller.entity.PasswordResetEntity;
import com.fenvetra.ee.controller.lifecycle.IControllerLifeCycleCallBackHandler;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.sun.enterprise.security.SecurityContext;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnit;
import javax.persistence.Query;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

import liquibase.logging.LogFactory;
import liquibase.logging.LogLevel;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Marker;

@Stateless
@Local(IControllerManager.class)
@Interceptors(GuiceInterceptor.class)
@AS3CodeGen(exclude = true)
public class ControllerManagerBean extends AControllerSessionBean implements IControllerManagerInternal {

    /**
     * System property read once at class load into AUDIT_PURGE_MAX_ROWS, which caps the rows that
     * purgeAuditLog passes to the audit manager on each call.
     */
    private static final String AUDIT_PURGE_MAX_ROWS_PROPERTY = "appdynamics.controller.audit.purge.max.rows";
    /**
     * Read once at class load. A value that is not an integer makes Integer.parseInt throw during
     * class initialization, so the bean class fails to load.
     */
    private static final String REFRESH_CACHES_POOL_SIZE_PROPERTY = "appdynamics.controller.refresh.pool.size";
    /**
     * Read by updateBusinessTransactionLimit through Integer.getInteger. When the property is
     * unset, the business transaction meter limit is left as it is.
     */
    private static final String BUSINESS_TRANSACTION_LIMIT_PROPERTY = "maximum.bts.per.application";
    static final String MDS_ONLINE_MIGRATION_EXECUTOR = "MdsOnlineMigrationExecutor";
    static final String CONFIG_CACHES_REFRESH = "config-caches-refresh";
    static final String METRIC_TABLE_MIGRATION_THREAD = "metricTableMigrationThread";
    private static final String BASELINE_MEMORY_DATA_STORE_REFRESHER_TIMER_TASK = "BaselineMemoryDataStoreRefresherTimerTask";
    /**
     * Defaults to 4 when the property is absent. A non-numeric value throws NumberFormatException
     * during class initialization.
     */
    static final int REFRESH_CACHES_POOL_SIZE = Integer.parseInt(System.getProperty(REFRESH_CACHES_POOL_SIZE_PROPERTY, "4"));
    /**
     * System property that getAuditLogFileLocation consults only when the configuration manager
     * returns no location or an empty one.
     */
    private static final String AUDIT_LOG_LOCATION = "audit.log.location";

    /**
     * Used only by getDeletedEntityIds, whose failures can repeat for every application and tier
     * during one cache refresh. It is obtained from RepetitiveMessageLogManager under
     * ApplicationDiagnosticDataManagerBean's name, with the arguments 1 and
     * TimeUnit.MINUTES.toMillis(1), which is 60000.
     */
    private static final RepetitiveMessageLogger repetitiveMessageLogger = (RepetitiveMessageLogger) RepetitiveMessageLogManager.getLogger(ApplicationDiagnosticDataManagerBean.class.getName(), 1, TimeUnit.MINUTES
        .toMillis(1), new Marker[]{Markers.DELETED_ENTITY_ID_CACHE_REFRESH});
    /**
     * Defaults to 100000 rows. It is parsed at class load like the other numeric properties, so a
     * bad value fails class initialization.
     */
    private static final int AUDIT_PURGE_MAX_ROWS = Integer.parseInt(System.getProperty(AUDIT_PURGE_MAX_ROWS_PROPERTY, "100000"));

    /**
     * Resolves the logs directory in three steps. First, the controller logs-dir system property
     * wins whenever it is set, even if that directory does not exist. Otherwise, logs under the
     * controller home is used if it exists. Otherwise the relative ../logs is used, resolved
     * against the JVM working directory. Example: with the property unset and a controller home
     * that has no logs folder, the result is ../logs.
     */
    public static File getControllerLogsDir() {
        String logsDirString = System.getProperty("com.appdynamics.controller.logs.dir");
        if (logsDirString != null) return new File(logsDirString);
        File logsDir = new File(KAppServerConstants.getControllerHomeDir(), "logs");
        // prefer the logs dir under the controller home, otherwise fall back to a relative one
        if (logsDir.exists()) return logsDir;
        else {
            // The relative fallback is returned without an existence check. If it is missing,
            // FileHandler later fails with an IOException, which initializeActivationLogger
            // catches and logs.
            logsDir = new File("..", "logs");
            return logsDir;
        }
    }

    /**
     * Builds ACTIVATION_LOGGER at class load. It writes to activation.log in the controller logs
     * directory and rotates across a number of files, each capped at a byte size; both come from
     * system properties, with defaults of 1000000 bytes and 4 files. It appends to existing files,
     * and each record is one line of the form date|message. Parent handlers are disabled, so
     * activation lines do not also reach the root logger's handlers. On IOException the logger is
     * still returned, only without the file handler.
     */
    private static Logger initializeActivationLogger() {
        Logger activationLogger = Logger.getLogger("com.appdynamics.controller.activation");
        File activationLogFile = new File(getControllerLogsDir(), "activation.log");

        // These parseInt calls sit outside the try below. A non-numeric size or count therefore
        // fails class initialization instead of being logged.
        int activationLogSize = Integer.parseInt(System.getProperty("com.appdynamics.controller.activation.log.size", "1000000"));
        int activationLogCount = Integer.parseInt(System.getProperty("com.appdynamics.controller.activation.log.count", "4"));
        Handler fileHandler = null;
        try {
            // The final true makes the handler append. With a count above 1 and no generation
            // placeholder in the path, java.util.logging adds a generation suffix after a dot,
            // giving activation.log.0, activation.log.1 and so on.
            fileHandler = new FileHandler(activationLogFile.getPath(), activationLogSize, activationLogCount, true);
            fileHandler.setLevel(Level.INFO);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    // formatMessage substitutes the record's parameters, so activation messages
                    // logged with {0}-style placeholders appear filled in. The audit formatter
                    // further down uses getMessage and leaves placeholders unfilled.
                    return new Date(record.getMillis()) + "|" + formatMessage(record) + "\n";
                }
            });
            activationLogger.addHandler(fileHandler);
            activationLogger.setLevel(Level.INFO);
            activationLogger.setUseParentHandlers(false);
        } catch (IOException e) {
            LOGGER.log(Level.INFO, "Error configuring activation logger", e);
        }
        return activationLogger;
    }

    /**
     * Static, so the timings of the latest activation are shared across pooled bean instances;
     * getStartupTimeInSeconds and getStartupInfo report them. activateInternal resets it at the
     * start of each activation.
     */
    private static final DurationTracker startupTracker = new DurationTracker();

    /**
     * activate and deactivate hold the write lock for the whole mode switch, and isActive takes
     * the read lock. Both are called while the write lock is already held: activate and deactivate
     * call isActive, and deactivateInternal calls it as well. A ReentrantReadWriteLock lets the
     * thread that holds the write lock also take the read lock, so these calls do not deadlock.
     */
    private static final ReadWriteLock globalLock = new ReentrantReadWriteLock();

    /**
     * Used only by initializeLicense, which creates its own EntityManager from it instead of using
     * the container-managed one.
     */
    @PersistenceUnit(unitName = "controller_pu")
    private EntityManagerFactory entityManagerFactory;

    /**
     * Filled lazily by safeGetCacheRefreshers on first use and null until then; it is per instance
     * because the bean is pooled.
     */
    private IApplicationCacheRefresher[] applicationCacheRefreshers;

    private static final Logger LOGGER = Logger.getLogger(ControllerManagerBean.class.getName());
    /**
     * Must stay declared after LOGGER. Static fields initialize in textual order, and
     * initializeActivationLogger logs through LOGGER when the file handler cannot be created.
     */
    private static final Logger ACTIVATION_LOGGER = initializeActivationLogger();

    /**
     * Metric path under which activateInternal reports totalActivationTime, which is the tracker's
     * total in milliseconds.
     */
    private static final String STARTUP_TIME_METRIC = "JVM|Startup Time (Secs)";

    @EJB(beanName = "MetricDataWriterTimerTaskBean")
    private ISchedulerTimerTask metricDataWriter;

    @EJB(beanName = "RSDWriterAndEventDataWriterPostProcessTimerTaskBean")
    private ISchedulerTimerTask
            requestSegmentDataAndEventDataPostProcessor;
    @Inject
    @Named("EntityHealthPurgerTimerTask")
    private ISchedulerTimerTask entityHealthPurger;
    @EJB(beanName = "MetricDataRollupTimerTaskBean")
    private ISchedulerTimerTask metricDataRollupProcessor;
    @EJB(beanName = "MetricDataPurgerTimerTaskBean")
    private ISchedulerTimerTask metricDataPurger;
    @EJB(beanName = "RequestDataWriterTimerTaskBean")
    private ISchedulerTimerTask requestDataWriter;
    @EJB(beanName = "ProcSnapReqPurgeTimerTaskBean")
    private ISchedulerTimerTask procSnapReqPurger;
    @EJB(beanName = "EventDataWriterTimerTaskBean")
    private ISchedulerTimerTask eventDataWriter;
    @EJB(beanName = "TransientEventManagerTimerTaskBean")
    private ISchedulerTimerTask transientEventDataWriter;
    @EJB(beanName = "MachineStateCheckerTimerTaskBean")
    private ISchedulerTimerTask machineStateChecker;
    @EJB(beanName = "DeleteMarkedMachineTimerTaskBean")
    private ISchedulerTimerTask deleteMarkedMachineTimerTaskBean;
    @EJB(beanName = "RSDAndEventMemoryDataStoreTimerTaskBean")
    private ISchedulerTimerTask rsdAndEventMemoryDataStore;
    @Inject
    @Named(BASELINE_MEMORY_DATA_STORE_REFRESHER_TIMER_TASK)
    private ISchedulerTimerTask baselineMemoryDataStore;
    @Inject
    @Named("HealthRuleProcessorTimerTask")
    private ISchedulerTimerTask healthRuleProcessorTimerTask;
    @Inject
    private ActionSuppressionWindowTask alertSuppression;
    @EJB(beanName = "BackendCallResolverTimerTaskBean")
    private ISchedulerTimerTask backendCallResolver;
    @EJB(beanName = "ControllerTimerTaskBean")
    private ISchedulerTimerTask controllerBackgroundTaskRunner;
    @Inject
    private BackgroundDataMigrationRunner backgroundDataMigrationRunner;
    @EJB(beanName = "AuditLogPurgerTimerTaskBean")
    private ISchedulerTimerTask auditLogPurgerTimerTaskBean;
    @EJB(beanName = "EUMInternalErrorEventTimerTaskBean")
    private ISchedulerTimerTask eumInternalErrorEventTimerTaskBean;

    @EJB(beanName = "EUMPollOnDemandSyntheticEventsTimerTaskBean")
    private ISchedulerTimerTask eumPollOnDemandSyntheticEventsTimerTaskBean;

    @EJB(beanName = "ApplicationPurgeTimerTaskBean")
    private ISchedulerTimerTask applicationPurgeTimerTaskBean;
    @EJB(beanName = "AccountPurgeTimerTaskBean")
    private ISchedulerTimerTask accountPurgeTimerTaskBean;
    @Inject
    @Named("AnomalyPurgerTimerTask")
    private ISchedulerTimerTask anomalyPurgerTimerTask;
    @EJB(beanName = "IncidentPurgeTimerTaskBean")
    private ISchedulerTimerTask incidentPurgeTimerTaskBean;
    /**
     * Typed as ScheduledTimer, the parameter type of initializeTimer and cancelTimer. The
     * ISchedulerTimerTask fields are passed to the same two methods.
     */
    @Inject
    private ScheduledTimer staleObjectPurger;
    @EJB(beanName = "StaleBackendPurgerTimerTaskBean")
    private ISchedulerTimerTask staleBackendPurger;
    @EJB(beanName = "EventProcessorBusTimerTaskBean")
    private ISchedulerTimerTask eventProcessorTimerTask;
    @EJB(beanName = "MinuteBasedAgentRequestCacheRefresherTimerTaskBean")
    private ISchedulerTimerTask minuteAgentRequestCacheRefresher;
    @EJB(beanName = "TopSummaryStatsWriterTimerTaskBean")
    private ISchedulerTimerTask topSummaryStatsWriterTimer;
    @EJB(beanName = "TopSummaryStatsPurgerTimerTask")
    private ISchedulerTimerTask topSummaryStatsPurgerTimer;
    @EJB(beanName = "TopSummaryStatsDetailStringStoreTimerTask")
    private ISchedulerTimerTask topSummaryStatsDetailStringStore;
    @EJB(beanName = "TopSummaryStatsRollupTimerTask")
    private ISchedulerTimerTask topSummaryStatsRollupTimerTask;
    @EJB(beanName = "HibernateMaintenanceTimerTaskBean")
    private ISchedulerTimerTask hibernateMaintenance;

    @EJB(beanName = "UiMetricDataCacheRecurringRetrievalTimerTaskBean")
    private ISchedulerTimerTask uiMetricDataCacheRecurringRetrievalTimerTask;

    @EJB(beanName = "SimBackgroundTaskManagerTimerTaskNoTxnBean")
    private ISchedulerTimerTask simBackgroundTaskNoTxnExecutor;

    @EJB(beanName = "ControllerMdsDataConsistencyCheckerTaskBean")
    private ISchedulerTimerTask controllerMdsDataConsistencyCheckerTaskBean;

    @EJB(beanName = "PurgeExpiredAnalyticsAgentTimerTaskBean")
    private ISchedulerTimerTask purgeExpiredAnalyticsAgentTimerTaskBean;

    @EJB(beanName = "FederatedEntityUpdatingTimerTaskBean")
    private ISchedulerTimerTask federatedEntityUpdatingTimeTaskBean;

    @Inject
    @Named("WildcardHealthRuleRefreshTimerTask")
    private ISchedulerTimerTask wildcardHealthRuleRefreshTimerTask;

    @Inject
    @Named("JmxTimeStampUpdateTimerTask")
    private ISchedulerTimerTask jmxTimeStampUpdateTimerTask;

    @Inject
    private AnalyticsAgentHourlyTimerTask analyticsAgentHourlyTimerTask;

    @Inject
    private UnusedMachineInstancePurgerTimerTask unusedMachineInstancePurgerTimerTask;

    @Inject
    private PersistLicenseUsageTimerTask persistLicenseUsageTimerTask;

    @Inject
    private PersistAnalyticsLicenseUsageTimerTask persistAnalyticsLicenseUsageTimerTask;

    @Inject
    private SimMachineBulkRestartTimerTask simMachineBulkRestartTimerTask;

    @EJB(beanName = "SimProcessPurgerTimerTask")
    private ISchedulerTimerTask simProcessPurgerTimerTask;
    @EJB(beanName = "SimMachinePurgerTimerTask")
    private ISchedulerTimerTask simMachinePurgerTimerTask;

    @Inject
    private ModifiedLicenseFileChecker modifiedLicenseFileChecker;

    @Inject
    private ModifiedLicenseFileCheckerTimerTask modifiedLicenseFileCheckerTimerTask;

    @Inject
    private SyncEntityCountTimerTask syncEntityCountTimerTask;

    @Inject
    private BackendResolutionBackgroundTimerTask backendResolutionBackgroundTimerTask;

    /**
     * These three managers are started on the common ForkJoinPool by the init*Async methods, and
     * activation does not wait for them. eventNotificationConfigMgr is also asked to shut down its
     * event reactors in deactivateInternal.
     */
    @EJB
    private IRuleScheduleManager ruleScheduleMgr;

    @Inject
    private IEventReactorManagerInternal eventNotificationConfigMgr;

    @Inject
    private IActionScheduleManager actionScheduleMgr;

    @Inject
    private IncidentManager incidentMgr;

    @EJB(beanName = "ApplicationDiagnosticDataWriterTimerTaskBean")
    private ISchedulerTimerTask applicationDiagnosticDataWriterTask;

    /**
     * cacheMetrics and deactivateInternal use this reference; initialize calls initialize on
     * metricQueryManager, which is the same interface injected a second time.
     */
    @EJB
    private IMetricQueryManagerInternal metricMgr;

    @Inject
    private IPolicyManagerInternal policyMgr;

    @Inject
    private HealthRuleCacheManager healthRuleCacheManager;

    @EJB
    private IConfigurationManagerInternal configMgr;
    @Inject
    private BlitzMetricQueryManager blitzMetricQueryManager;
    /**
     * Configuration cache holders. Each of these, together with several managers below and this
     * bean itself, appears in the array from safeGetCacheRefreshers and gets refreshCache(appId)
     * for every active application.
     */
    @Inject
    private AgentBtConfigService agentBtConfigService;
    @Inject
    private AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;
    @Inject
    private BtCacheService btCacheService;
    @Inject
    private BackendConfigCacheService backendConfigCacheService;
    @EJB
    private IDataGathererConfigManagerInternal dgMgr;

    @EJB
    private IInfoPointGathererConfigManagerInternal ipMgr;

    @EJB
    private IBackendMatchPointConfigManagerInternal bmpcMgr;

    @EJB
    private IServiceEndpointConfigManagerInternal sepMgr;
    @EJB
    private IMemoryConfigurationManagerInternal memoryConfigMgr;

    @EJB
    private IApplicationDiagnosticDataManagerInternal addMgr;

    @EJB
    private IApplicationComponentManagerInternal appCompMgr;

    @EJB
    private IJMXConfigManagerInternal jmxMgr;

    /**
     * Initialized near the start of initialize, where a failure aborts activation.
     * managePartitions purges it per metric resolution, and deactivateInternal shuts it down.
     */
    @EJB
    private IMetricDataWriter metricDataWriterBean;

    /**
     * These writers are driven directly by managePartitions during activation, each purge method
     * being called with true.
     */
    @EJB
    private IRequestSegmentDataWriter requestWriter;

    @EJB
    private IEventDataWriter eventWriter;

    @EJB
    private IApplicationManagerInternal appMgr;

    @EJB
    private
    ITopSummaryStatsWriter topSummaryStatsWriter;

    @Inject
    private HealthRuleProcessor healthRuleProcessor;

    @Inject
    private EventReactorProcessorInternal eventReactorProcessor;

    @EJB
    private IScheduledReportsManagerInternal scheduledReportsManager;

    /**
     * Same interface as metricMgr. initialize uses this field for its initialize call, while
     * cacheMetrics and shutdown use metricMgr.
     */
    @EJB
    private IMetricQueryManagerInternal metricQueryManager;
    @EJB
    private IAnalyticsConfigManagerInternal analyticsConfigMgr;
    @EJB
    private IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigMgr;
    @EJB
    private IAnalyticsAgentManager analyticsAgentManagerBean;
    /**
     * This bean's own container reference, so calls through it pass the EJB proxy and get the
     * container's transaction attributes. The MDS migration thread calls
     * migrateControllerDataIntoMds through it, and it is the last entry in the refresher array, so
     * refreshCache(appId) runs with SUPPORTS.
     */
    @EJB
    private IControllerManagerInternal self;
    /**
     * Second injections of the same interfaces as appCompMgr and ipMgr. initialize calls init on
     * these two, while the refresher array holds the other two fields.
     */
    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;
    @EJB
    private IInfoPointGathererConfigManagerInternal infoPointGathererConfigManager;
    /**
     * Initialized early in initialize, before the metric data writer, and shut down in
     * deactivateInternal after the processors.
     */
    @Inject
    private MdsDualWriteJournalManager mdsDualWriteJournalManager;
    /**
     * initMeteringClient configures the client and runs the scheduler at the end of initializeMds;
     * stopMds stops the scheduler before MDS.
     */
    @Inject
    private MdsMeteringClient meteringClient;

    @Inject
    private MdsMeteringClientScheduler meteringClientScheduler;
    @Inject
    private MeterConfigResourceBridge meterConfigResourceBridge;

    /**
     * Receives the deleted business transaction, backend, JMX rule and service endpoint id sets
     * that refreshCache(appId) computes.
     */
    @Inject
    private IConfigCache configCache;

    @Inject
    private IAsyncFederatedEntityHealthFetcherInternal federatedEntityHealthFetcherInternal;

    /**
     * Injected set of lifecycle handlers. Each handler gets activated() before any subsystem
     * starts in activateInternal, and deactivated() in deactivateInternal once the event processor
     * and SIM timers are cancelled.
     */
    @Inject
    private Set<IControllerLifeCycleCallBackHandler> callBackHandlers;

    @Inject
    private DBMonAccountSynchronizerTimerTask dbMonAccountSynchronizerTimerTask;

    @Inject
    private DBMonAccountDataValidatorTimerTask dbMonAccountDataValidatorTimerTask;

    @Inject
    private AnomalyDetectionService anomalyDetectionService;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    /**
     * The controller database. initializeMds, stopMds and getBridgeUpgradeConfiguration unwrap it
     * to MysqlDataSource to rebuild a JDBC URL. Per JDBC, unwrap throws SQLException when the pool
     * does not wrap that class.
     */
    @Inject
    @ControllerDataSource
    private DataSource dataSource;

    /**
     * Used only to open a REQUIRED transaction around the asynchronous migration into MDS in
     * initializeMds.
     */
    @Inject
    private IPersistenceManager persistenceManager;

    @Inject
    private LicenseValidator licenseValidator;

    @Inject
    private BackendService backendService;

    @Inject
    private EntityHealthManager entityHealthManager;

    @Inject
    private BlitzMetricLivenessLoader blitzMetricLivenessLoader;

    /**
     * controllerTrackingService sends the system-state telemetry at the end of initialize;
     * trackingService is shut down as the last step of deactivateInternal.
     */
    @Inject
    private ControllerTrackingService controllerTrackingService;

    @Inject
    private TrackingService trackingService;

    @Inject
    private PurgerMetricIdCacheLoader purgerMetricIdCacheLoader;

    @Inject private AutoUpgradeOldTransactionConfigToMdsTransactionConfigBackgroundTimerTask autoMigrationTxConfigV2TimerTask;

    /**
     * Named executors, one per task. The action plan executor runs the HTTP request action plan
     * migration. The config-caches-refresh executor runs the refreshCaches tasks and cacheMetrics.
     * The MDS executor runs the migration into MDS, and the metric-table executor runs the
     * cacheable-index migration.
     */
    @Inject
    @Named("httpRequestActionPlanTableMigrationThread")
    private ExecutorService httpRequestActionPlanTaskExecutorService;

    @Inject
    @Named(CONFIG_CACHES_REFRESH)
    private ExecutorService configCachesRefreshExecutorService;

    @Inject
    @Named(MDS_ONLINE_MIGRATION_EXECUTOR)
    private ExecutorService mdsOnlineMigrationExecutorService;

    @Inject
    @Named(METRIC_TABLE_MIGRATION_THREAD)
    private ExecutorService metricTableMigrationExecutorService;

    @Inject
    private CustomDashboardMigrationService customDashboardMigrationServiceV4;

    @Inject
    private AgentOperationService agentOperationService;


    /**
     * No-argument constructor the container uses to create pooled instances; the fields are
     * injected afterwards.
     */
    public ControllerManagerBean() {
    }

    /**
     * Sets only the listed collaborators; every other field stays null. A test that goes through
     * activateInternal, refreshCaches or other paths touching the remaining fields therefore gets
     * NullPointerExceptions. The concrete MetricDataWriterBean is stored in the IMetricDataWriter
     * field.
     */
    @VisibleForTesting
    ControllerManagerBean(DataSource dataSource, IConfigurationManagerInternal configManager, MdsMeteringClient meteringClient, MdsMeteringClientScheduler meteringClientScheduler,
                          IEventDataWriter eventWriter, IRequestSegmentDataWriter requestWriter,
                          ITopSummaryStatsWriter topSummaryStatsWriter, MetricDataWriterBean metricDataWriterBean,
                          EntityHealthManager entityHealthManager, BackendService backendService, ControllerTrackingService controllerTrackingService, TrackingService trackingService) {
        this();
        this.dataSource = dataSource;
        this.configMgr = configManager;
        this.meteringClient = meteringClient;
        this.meteringClientScheduler = meteringClientScheduler;
        this.eventWriter = eventWriter;
        this.requestWriter = requestWriter;
        this.topSummaryStatsWriter = topSummaryStatsWriter;
        this.metricDataWriterBean = metricDataWriterBean;
        this.backendService = backendService;
        this.entityHealthManager = entityHealthManager;
        this.controllerTrackingService = controllerTrackingService;
        this.trackingService = trackingService;
    }

    /**
     * Builds the refresher array on the first call and caches it on this instance. It is built
     * here rather than in a field initializer because injected fields are still null while the
     * object is constructed. refreshCachesForApplication walks the array in this order.
     * getCacheRefreshForAppTasks makes one task per entry, and there the order of execution is not
     * kept.
     */
    private IApplicationCacheRefresher[] safeGetCacheRefreshers() {
        if (applicationCacheRefreshers == null) {
            applicationCacheRefreshers = (new IApplicationCacheRefresher[]{
                                                                                  agentBtConfigService, agentTransactionMatchPointConfigService, backendConfigCacheService, dgMgr, ipMgr, bmpcMgr, btCacheService, memoryConfigMgr,
                                                                                  backendService, appCompMgr, jmxMgr, sepMgr, analyticsConfigMgr, analyticsDynamicServiceConfigMgr, self
                                                                          });
        }
        return applicationCacheRefreshers;
    }

    /**
     * Static, so refreshCaches calls from any pooled instance run one at a time.
     */
    private static final Object refreshCachesLock = new Object();

    /**
     * This bean's own refresher entry. For one application it stores the deleted business
     * transaction, backend and JMX rule id sets in the config cache, then stores each tier's
     * deleted service endpoint ids keyed by tier id. Every lookup goes through
     * getDeletedEntityIds, so a failing query leaves an empty set in that cache slot rather than
     * aborting the remaining slots.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long appId) {
        this.configCache.setDeletedBTsForApp(appId, getDeletedEntityIds(EntityType.BUSINESS_TRANSACTION, EntityType.APPLICATION, appId));
        this.configCache.setDeletedBackendsForApp(appId, getDeletedEntityIds(EntityType.BACKEND, EntityType.APPLICATION, appId));
        this.configCache.setDeletedJMXRuleIds(appId, getDeletedEntityIds(EntityType.JMX_CONFIG, EntityType.APPLICATION, appId));
        // An application with no tiers skips this loop, and no endpoint sets are written for it.
        for (Long tierId : this.metadataCache.getTierIdsByAppId(appId)) {
            this.configCache.setDeletedSEPADDIdsForTier(tierId.longValue(), getDeletedEntityIds(EntityType.SERVICE_END_POINT, EntityType.APPLICATION_COMPONENT, tierId.longValue()));
        }
    }

    /**
     * Wraps getDeletedEntitiesOfType and turns any RuntimeException into an empty set after
     * logging it through the repetitive logger, so one failing parent does not stop a cache
     * refresh. The boxed parent id is unboxed inside the try, so a null id also ends up as an
     * empty set.
     */
    private Set<Long> getDeletedEntityIds(EntityType entityType, EntityType parentEntityType, Long parentEntityId) {
        try {
            return getDeletedEntitiesOfType(new EntityDefinition(parentEntityType, parentEntityId.longValue()), entityType);
        } catch (RuntimeException ex) {
            repetitiveMessageLogger.error(Markers.DELETED_ENTITY_ID_CACHE_REFRESH,
                                          "Exception: " + ex.getMessage() + " while getting deleted entities of type: " + entityType
                                                  .name() + " parent entity type: " + parentEntityType
                                                  .name() + " id: " + parentEntityId, ex);
            return Collections.emptySet();
        }
    }

    /**
     * Returns the ids of DeletedEntity rows of one type recorded under one parent; types are
     * matched by their enum name strings. Under SUPPORTS it joins a caller's transaction if one
     * exists and otherwise runs without one. Duplicate ids collapse in the returned HashSet, and
     * no match gives an empty mutable set.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getDeletedEntitiesOfType(EntityDefinition parentEntity, EntityType deletedEntityType) {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush("select e.deletedEntityId from DeletedEntity e where e.parentEntityType = :parentEntityType and e.parentEntityId = :parentEntityId and e.deletedEntityType = :deletedEntityType");

        query.setParameter("parentEntityType", parentEntity.getEntityType().name());
        query.setParameter("parentEntityId", Long.valueOf(parentEntity.getEntityId()));
        query.setParameter("deletedEntityType", deletedEntityType.name());
        return new HashSet(query.getResultList());
    }


    private static final String FIND_ENTITIES_OF_TYPE_OF_PARENT = "select e.deletedEntityId from DeletedEntity e where e.parentEntityType = :parentEntityType and e.parentEntityId = :parentEntityId and e.deletedEntityType = :deletedEntityType";
    private static final String UPDATE_DELETED_ENTITIES_COUNTER = "update DeletedEntity e set e.counter = e.counter - 1";
    private static final String SELECT_DELETED_ENTITY_IDS_FOR_PURGE = "select e.id from DeletedEntity e where e.counter <= 0";


    /**
     * Ages and purges the deleted-entity table in one REQUIRED transaction. Each call lowers every
     * row's counter by one, then collects up to the configured batch size of ids whose counter is
     * zero or less and deletes them through DeleteEntitiesHelper. Example: a row stored with
     * counter 3 becomes eligible on the third call. A ServerException from the delete is logged
     * and swallowed, so the decrements still commit. A RuntimeException propagates, and the
     * container rolls the transaction back.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshDeletedEntities() {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery("update DeletedEntity e set e.counter = e.counter - 1");
        query.executeUpdate();

        Set<Long> ids = new HashSet<Long>();
        // setMaxResults bounds each delete batch, so a large backlog drains over several calls.
        // The Number cast accepts whichever numeric type the provider returns for the id column.
        List<?> resultList = entityManager.createQuery("select e.id from DeletedEntity e where e.counter <= 0").setMaxResults(ControllerFlags.getInstance().getMetadataDeletedEntitiesBatchSize()).getResultList();
        for (Object o : resultList) {
            long id = ((Number) o).longValue();
            ids.add(Long.valueOf(id));
        }
        try {
            this.deleteEntitiesHelper.deleteEntities(DeletedEntity.class, ids, entityManager);
        } catch (ServerException e) {
            LOGGER.log(Level.WARNING, "Failed to purge deleted entities", (Throwable) e);
        }
    }


    /**
     * Switches to active mode under the write lock, with audit logging suspended. The previous
     * audit flag is restored in finally, even on failure. Without forceActivate: if already active
     * it returns 409; otherwise activateInternal runs, ACTIVE is persisted and 200 is returned, or
     * 500 if persisting throws ServerException. A RuntimeException from activateInternal is not
     * caught and propagates after the lock and audit flag are restored. Under NEVER, calling it
     * inside a transaction is rejected by the container.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public AppServerChangeModeStatus activate(boolean forceActivate) {
        LOGGER.info("ID000001 Begin Activation");

        boolean currentAuditLoggerStatus = AuditManager.isAuditEnabled();
        // switch off the audit logging until the application is fully activated
        AuditManager.setAuditEnabled(false);

        globalLock.writeLock().lock();
        try {
            boolean active = isActive();
            AppServerChangeModeStatus status;
            // Forced mode keeps the persisted mode and only brings running services in line with
            // it. A persisted ACTIVE starts everything, and a persisted PASSIVE tears everything
            // down; both answer 200.
            if (forceActivate) {
                if (active) {
                    activateInternal();
                    status = new AppServerChangeModeStatus(200, "App Server started in " + AppServerMode.ACTIVE + " mode...");
                } else {
                    deactivateInternal();
                    status = new AppServerChangeModeStatus(200, "App Server started in " + AppServerMode.PASSIVE + " mode...");
                }
            } else {
                if (active) {
                    status = new AppServerChangeModeStatus(409, "App Server is already in " + AppServerMode.ACTIVE + " mode...");
                } else {
                    try {
                        activateInternal();
                        this.configMgr.setAppServerMode(AppServerMode.ACTIVE);
                        status = new AppServerChangeModeStatus(200, "App Server started in " + AppServerMode.ACTIVE + " mode...");
                    } catch (ServerException e) {
                        status = new AppServerChangeModeStatus(500, "Failed to set the App server mode to active" + e.getMessage());
                        LOGGER.log(Level.SEVERE, "Failed to set the App server mode to active", (Throwable) e);
                    }
                }
            }
            LOGGER.info(status.toString());
            return status;

        } finally {
            globalLock.writeLock().unlock();
            AuditManager.setAuditEnabled(currentAuditLoggerStatus);
        }
    }

    /**
     * Counterpart of activate for passive mode, under the same write lock. When active, PASSIVE is
     * persisted first and only then does deactivateInternal stop the services. If persisting
     * throws ServerException, nothing is stopped and 500 is returned. If already passive it
     * returns 409. The 200 status is built before deactivateInternal runs, so an exception from
     * teardown propagates instead of being returned. Audit logging is left untouched.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public AppServerChangeModeStatus deactivate() {
        globalLock.writeLock().lock();
        try {
            boolean active = isActive();
            AppServerChangeModeStatus status;
            if (active) {
                try {
                    this.configMgr.setAppServerMode(AppServerMode.PASSIVE);
                    status = new AppServerChangeModeStatus(200, "App Server moved to " + AppServerMode.PASSIVE + " mode...");
                    deactivateInternal();
                } catch (ServerException e) {
                    status = new AppServerChangeModeStatus(500, "Failed to set the App server mode to passive. " + e.getMessage());
                    LOGGER.log(Level.SEVERE, "Failed to set the App server mode to passive", (Throwable) e);
                }
            } else {
                status = new AppServerChangeModeStatus(409, "App Server is already in " + AppServerMode.PASSIVE + " mode...");
            }
            LOGGER.info(status.toString());
            return status;
        } finally {
            globalLock.writeLock().unlock();
        }
    }

    /**
     * initialize calls this right after initializeBlitz, which starts the configuration manager
     * whose getInstance() is passed here. The historical load is asynchronous, so the log line
     * marks its start, not its completion.
     */
    private void initializeEntityLivenessTracker() {
        this.blitzMetricLivenessLoader.initialize(BlitzConfigurationManager.getInstance());
        this.blitzMetricLivenessLoader.loadHistoricalLivenessDataAsync();
        LOGGER.info("ID000582 Started initializing historical liveness data loader.");
    }

    /**
     * Starts an asynchronous load and returns at once; activation does not wait for the JMX metric
     * id cache.
     */
    private void initializePurgerMetricIdLoader() {
        this.purgerMetricIdCacheLoader.loadJmxMetricIdAsync();
        LOGGER.info("ID000619 Started initializing purger metric id cache loader.");
    }

    /**
     * Starts DBMon with the shared Guice injector. initialize calls it before initializeMds;
     * stopDbmonService is the matching stop.
     */
    @Override
    public void initializeDbmonService() {
        DBMonServiceStarter.start(GuiceEJBInjectorHolder.getInjector());
    }

    /**
     * Starts MDS services with the controller database credentials. The same startup calls run in
     * both modes; passive mode only skips the data migration. MdsFlags is initialized on the
     * injector's instance before initializeMds runs. On an active controller the migration is
     * handed to the MDS executor, so activation does not wait for it, and a failure there is only
     * logged. Any exception in the synchronous part is logged and rethrown as RuntimeException,
     * which aborts activation.
     */
    @Override
    public void initializeMds() {
        boolean aipInfraEnabled = true;
        try {
            boolean isActive = isActive();
            if (isActive) {
                LOGGER.info("ID000250 Started initializing MDS.");
            } else {
                LOGGER.info("ID000250 Partially initializing MDS since controller is in passive mode.");
            }

            Injector injector = GuiceEJBInjectorHolder.getInjector();

            MdsFlags flags = injector.getInstance(MdsFlags.class);
            flags.initializeFlags();
            LOGGER.info("ID000250 Initializing MDS flags.");

            // This local variable shadows the dataSource field for the rest of the method.
            MysqlDataSource dataSource = this.dataSource.unwrap(MysqlDataSource.class);
            String serverName = dataSource.getServerName();
            int port = dataSource.getPortNumber();
            String dbUser = KAppServerConstants.getControllerDbUser();
            String dbPassword = DataSourceUtil.getControllerDbPassword(dataSource);
            String dbUrl = "jdbc:mysql://" + serverName + ":" + port;
            MdsInitializationHelper.initializeMds(injector, dbUser, dbPassword, dbUrl, true, configMgr.isEntitySearchSyncEnabled());

            LOGGER.info("ID000250 Started MDS services.");

            if (isActive) {
                // Calling through self rather than this makes the container apply the method's
                // REQUIRED attribute. The call joins the transaction block opened here on the
                // executor thread, and any exception is logged as a warning.
                mdsOnlineMigrationExecutorService.execute(() -> {
                    try {
                        persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
                            self.migrateControllerDataIntoMds();
                            return null;
                        });
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "ID000543: Unable to migrate controller data into MDS.", ex);
                    }
                });
            }
            // Metering setup runs last, after MDS services have started. stopMds stops the
            // metering scheduler before it stops MDS.
            if (aipInfraEnabled) {
                initMeteringClient();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000250 Failed initializing MDS.", ex);
            // The wrapper keeps the original exception as its cause. Neither initialize nor
            // activate catches it, so activation stops at this step.
            throw new RuntimeException(ex.getMessage(), ex);
        }

    }

    @Override
    public void stopDbmonService() {
        DBMonServiceStarter.stop(GuiceEJBInjectorHolder.getInjector());
    }

    /**
     * Reverses initializeMds. The metering scheduler is stopped first, so no metering run starts
     * against services that are being stopped; MDS is then stopped with the same credentials. The
     * URL adds the Connector/J option nullNamePatternMatchesAll=true. Here the AIP infra flag is
     * read from ControllerFlags. Failures are logged at SEVERE and swallowed, so
     * deactivateInternal continues with the remaining teardown.
     */
    @Override
    public void stopMds() {
        try {
            meteringClientScheduler.stop();
            MysqlDataSource dataSource = this.dataSource.unwrap(MysqlDataSource.class);
            String serverName = dataSource.getServerName();
            int port = dataSource.getPortNumber();
            String dbUser = KAppServerConstants.getControllerDbUser();
            String dbPassword = DataSourceUtil.getControllerDbPassword(dataSource);
            String dbUrl = "jdbc:mysql://" + serverName + ":" + port + "?nullNamePatternMatchesAll=true";
            MdsInitializationHelper.stopMds(GuiceEJBInjectorHolder.getInjector(), dbUser, dbPassword, dbUrl, ControllerFlags.getInstance().isAipInfraEnabled(), configMgr.isEntitySearchSyncEnabled());
            LOGGER.info("ID000250 Stopped MDS services");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed un-initializing MDS.", ex);
        }
    }

    /**
     * Registers every non-deleted account with the license validator, then reads the license file.
     * The query runs on an EntityManager created from the factory rather than the
     * container-managed one. Exceptions are not caught, so they abort activation.
     */
    private void initializeLicense() {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        @SuppressWarnings(value = "unchecked")
        List<AccountEntity> accounts = (List<AccountEntity>) entityManager.createQuery("select e from AccountEntity e where e.deleted = false").getResultList();
        for (AccountEntity account : accounts) {
            licenseValidator.accountCreated(account);
        }
        modifiedLicenseFileChecker.readLicenseFile();
    }

    /**
     * Creates the configuration manager if needed and a registration manager bound to it and
     * configMgr. The configuration manager is started before the registration manager, and
     * tearDownBlitz stops them in the reverse order.
     */
    private void initializeBlitz() {
        BlitzConfigurationManager blitzConfigurationManager = BlitzConfigurationManager.initializeIfNeeded(this.dataSource);
        BlitzRegistrationManager blitzRegistrationManager = BlitzRegistrationManager.initialize(blitzConfigurationManager, this.configMgr);
        blitzConfigurationManager.start();
        LOGGER.log(Level.INFO, "ID000266 Initializing blitz registration manager");
        blitzRegistrationManager.start();
    }

    /**
     * Stops and uninitializes the registration manager, then the configuration manager. Any
     * exception skips the remaining steps and is logged without the exception object, and
     * deactivation carries on.
     */
    private void tearDownBlitz() {
        try {
            BlitzRegistrationManager.getInstance().stop();
            BlitzRegistrationManager.uninitialize();
            BlitzConfigurationManager.getInstance().stop();
            BlitzConfigurationManager.uninitialize();
            LOGGER.log(Level.INFO, "Blitz shutdown successful");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Blitz shutdown unsuccessful");
        }
    }

    private void initializeMemoryDataStore() {
        MemoryDataStore.initializeCaches();
    }

    /**
     * Deletes one row from global_configuration_cluster by its fixed name, using plain JDBC.
     * try-with-resources closes the connection and the statement even on error. It runs right
     * after initializeAPMEvents during activation. SQL errors are logged at INFO and ignored, and
     * deleting a row that is not there is not an error.
     */
    void apmEventServiceCleanUp() {
        try (Connection conn = this.dataSource.getConnection();
                PreparedStatement ps = conn.prepareStatement(
                        "DELETE FROM global_configuration_cluster WHERE name = 'apm.eventservice.global.control"
                                + ".snapshots.flag'")) {
            ps.execute();
        } catch (SQLException e) {
            LOGGER.log(Level.INFO,
                       "Exception while executing [DELETE FROM global_configuration_cluster WHERE name = 'apm"
                               + ".eventservice"
                               + ".global.control.snapshots.flag']", e);
        }
    }

    /**
     * Loads the APM events configuration and adds the event service URL and key from configMgr. It
     * then converts the event and snapshot retention settings from hours to whole days, rounding
     * up, and builds the EventService from the resulting properties. An EventServiceException is
     * rethrown as RuntimeException, which aborts activation.
     */
    private void initializeAPMEvents() throws RuntimeException {
        LOGGER.log(Level.INFO, "ID000267 Initializing APM Events");
        APMEventsConfigurationLoader apmEventsConfigurationLoader = APMEventsConfigurationLoader.getInstance();
        apmEventsConfigurationLoader.initCache();
        apmEventsConfigurationLoader.addConfigurationProperty("apm.events.eventsvc.url", this.configMgr.getApmEventsEventServiceUrl());
        apmEventsConfigurationLoader.addConfigurationProperty("eventsvc.controller.auth.key", this.configMgr.getApmEventsEventServiceKey());
        Map<String, String> properties = apmEventsConfigurationLoader.getProperties();
        /* EventService configuration requires retention period in days, we'll round to the ceil of days when we want to save in hours; */
        properties.put("event.regular.retention.days", String.valueOf((this.configMgr.getEventsRetentionPeriod() + TimeUnit.DAYS
                .toHours(1) - 1L) / TimeUnit.DAYS.toHours(1)));
        // The same ceiling division applies to snapshot retention. Example: 36 hours gives (36 +
        // 24 - 1) / 24 = 2 days, 48 gives 2, 49 gives 3 and 0 gives 0.
        properties.put("rsd.regular.retention.days", String.valueOf((this.configMgr.getSnapshotsRetentionPeriod() + TimeUnit.DAYS
                .toHours(1) - 1L) / TimeUnit.DAYS.toHours(1)));
        try {
            EventService.build(properties);
        } catch (EventServiceException e) {
            LOGGER.log(Level.SEVERE, "ID000267 Error while initializing APM event service", (Throwable) e);
            throw new RuntimeException("Error while initializing APM event service", (Throwable) e);
        }
    }

    /**
     * Fetches the running EventService and shuts it down, waiting up to the configured
     * controller-shutdown timeout in seconds. From getInstance, an IllegalStateException is
     * treated as not running and logged at INFO, and any other exception as not initialized and
     * logged at WARNING. In both cases eventService stays null and nothing is shut down.
     */
    private void tearDownAPMEvents() {
        EventService eventService = null;
        try {
            eventService = EventService.getInstance();
        } catch (IllegalStateException e) {
            LOGGER.log(Level.INFO, "ID000267 APM event service is not running.");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "ID000267 APM event service was not initialized.");
        }
        if (eventService != null) {
            int duration = eventService.getEventServiceConfigurationManager()
                                       .getAwaitTerminationTimeoutSecondsForControllerShutdown();
            LOGGER.info("WaitToKillTimeout = " + duration);
            eventService.shutdownAndAwaitTermination(duration, TimeUnit.SECONDS);
        }
    }

    /**
     * Initializes the DIS injector from configMgr, the data source and the EJB injector. Only if
     * that yields an injector are the EUM DIS holder initialized and the processed-packet output
     * connector registered on the DisAdapter. The EUM processing mode is parsed first, so an
     * unknown mode name makes valueOf throw IllegalArgumentException before anything starts. Any
     * Throwable is logged and rethrown, which aborts activation.
     */
    private void startDisServices() {
        try {
            MetricProcessingMode eumMetricProcessingMode = MetricProcessingMode
                    .valueOf(ControllerFlags.getInstance().getEumDisMetricProcessingMode());
            Injector injector = GuiceEJBInjectorHolder.getInjector();
            DisInjectorHolder.initialize(this.configMgr, this.dataSource, injector);
            if (DisInjectorHolder.getInjector().isPresent()) {
                EUMDisInjectorHolder.initialize(DisInjectorHolder.getInjector().get(), eumMetricProcessingMode);
                // The anonymous TypeLiteral subclass keeps the generic type, so Guice looks up the
                // binding for OutputConnector<ProcessedPacket> rather than the raw
                // OutputConnector.
                OutputConnector<ProcessedPacket> outConnector = DisInjectorHolder
                        .getInjector()
                        .get()
                        .getInstance(Key.get(new TypeLiteral<OutputConnector<ProcessedPacket>>() {

                        }));
                DisAdapter disAdapter = GuiceEJBInjectorHolder.getInjector().getInstance(DisAdapter.class);
                disAdapter.registerOutputConnector(outConnector);
            }
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "DIS0001 DIS Service failed ", e);
            throw e;
        }
    }

    /**
     * Full activation sequence: reset the shared tracker, notify lifecycle handlers, and
     * initialize subsystems. Outside the test mode reported by isCactusTestingEnabled it then
     * purges data tables, and finally it starts the timers. The total and the per-step timings go
     * to both the main log and the activation log and are reported as the startup metric.
     * Exceptions from these steps propagate, so later steps and timers are not started.
     */
    private void activateInternal() {
        boolean testMode = KAppServerConstants.isCactusTestingEnabled();
        DurationTracker tracker = startupTracker;
        // The tracker is static and shared, so reset makes each activation's timings start from
        // zero rather than adding to a previous run.
        tracker.reset();
        doControllerActivatedCallBacks();
        initialize(testMode, tracker);
        if (!testMode)
            managePartitions(tracker);
        initializeTimers(testMode, tracker);

        long totalActivationTime = tracker.getTotalTime(TimeUnit.MILLISECONDS);
        LOGGER.log(Level.INFO, "ID000001 Activation Total: {0} ms, Details {1}",
                   new Object[]{Long.valueOf(totalActivationTime), tracker.toString(TimeUnit.MILLISECONDS)});
        ACTIVATION_LOGGER.log(Level.INFO, "ID000001 Activation Total: {0} ms, Details {1}",
                              new Object[]{Long.valueOf(totalActivationTime), tracker.toString(TimeUnit.MILLISECONDS)});

        AgentReportingHelper.reportAverageMetric(STARTUP_TIME_METRIC, totalActivationTime);
    }

    /**
     * Runs the synchronous startup of subsystems in a fixed order, labelling each step with
     * tracker.measure for the timings reported at the end. Steps up to the event processor timer
     * are not wrapped, so an exception there ends activation; several are explicitly rethrown as
     * RuntimeException. From the event processor bus onward each manager's init is wrapped and its
     * failure only logged; the optional cache refresh is wrapped too. Three managers start on the
     * common ForkJoinPool, and migrations and metric caching go to executors, so they can outlive
     * activation.
     */
    private void initialize(boolean testMode, DurationTracker tracker) {

        // Liquibase logging is switched off for startup and set to SEVERE near the end of this
        // method. If a step throws before that point, the level stays OFF.
        LogFactory logFactory = LogFactory.getInstance();
        logFactory.setDefaultLoggingLevel(LogLevel.OFF);
        PerfDataUtils.init();
        this.appMgr.init();
        applicationComponentManager.init();
        infoPointGathererConfigManager.init();
        mdsDualWriteJournalManager.init();
        try {
            metricDataWriterBean.init();
        } catch (Exception e) {
            String errorMessage = "MetricDataWriterBean initialization failed.";
            LOGGER.log(Level.SEVERE, errorMessage, e);
            throw new RuntimeException(errorMessage, e);
        }
        tracker.measure("InitMetricDataWriterBean");
        initializeDbmonService();
        tracker.measure("InitDbMon");
        initializeMds();
        tracker.measure("InitializeMds");

        initializeLicense();
        tracker.measure("InitLicense");

        initializeBlitz();
        tracker.measure("InitializeBlitz");
        initializeEntityLivenessTracker();
        tracker.measure("initializeEntityLivenessTracker");

        initializeMemoryDataStore();
        tracker.measure("InitializeMMDS");

        initializeAPMEvents();
        apmEventServiceCleanUp();
        tracker.measure("InitializeAPMEvents");

        startDisServices();
        tracker.measure("InitializeDIS");

        if (this.configMgr.isAnomalyDetectionEnabled()) {
            this.anomalyDetectionService.init();
        }

        // The V4 custom dashboard migration runs on every activation until configMgr reports it
        // done. A failure aborts activation, so the controller cannot go active while this
        // migration fails.
        if(!configMgr.isCustomDashboardV4MigrationDone()) {
            try {
                this.customDashboardMigrationServiceV4.init();
            } catch (Exception e) {
                String errorMessage = "CustomDashBoardV4 Migration failed.";
                LOGGER.log(Level.SEVERE, errorMessage, e);
                throw new RuntimeException(errorMessage, e);
            }
        }

        EUMCloudManagerBean.initEumDis();
        tracker.measure("Initialize EUM DIS in EUMCloudManagerBean");

        // Started here and stopped near the end of deactivateInternal.
        WindowsMySQLWatchdog.getInstance().start();

        activateAuditFileLogger();
        tracker.measure("InitAuditFileLogger");

        this.metricQueryManager.initialize();
        // Clears the entities loaded by the previous step from the EntityManager session, so later
        // steps do not keep managing them. The same call follows nearly every init below, and the
        // next line repeats it.
        detachAllEntitiesFromEntityManagerSession();
        tracker.measure("InitMQMB");

        detachAllEntitiesFromEntityManagerSession();

        // Agent configuration caches are preloaded only when the startup flag is on. Any exception
        // from refreshCaches is logged, and activation continues.
        if (ControllerFlags.getInstance().isLoadAgentConfigurationCachesOnStartupEnabled()) {
            try {
                this.refreshCaches();
                detachAllEntitiesFromEntityManagerSession();
                tracker.measure("RefreshCaches");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, " Exception during agent config cache load ", e);
            }
        }
        if (!testMode) {

            // Sets EventProcessorBusTimerTaskBean's static only-cancel-existing-timers-on-init
            // flag just around this init, and clears it in finally, so no other init sees it, even
            // if this one throws. This timer is not among those in initializeTimers;
            // deactivateInternal cancels it first.
            EventProcessorBusTimerTaskBean.setOnlyCancelExistingTimersOnInit();
            try {
                initializeTimer(eventProcessorTimerTask, "Event Processor");
            } finally {
                EventProcessorBusTimerTaskBean.resetOnlyCancelExistingTimersOnInit();
            }
            tracker.measure("InitEventProcessor");
        }

        try {
            this.eventProcessor.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000252 Initialized the Event Processor Bus");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000252 Failed initializing Event Processor Bus", ex);
        }
        tracker.measure("InitEventProcessorBus");




        // The health rule cache manager is initialized before the health rule processor, and both
        // come before the entity health manager and event reactor processor. Each init is wrapped,
        // so a failure is logged and the next manager still starts.
        try {
            this.healthRuleCacheManager.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000009 Initialized the Health Rule Cache Loader");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000009 Failed initializing Health Rule Cache Loader", ex);
        }
        tracker.measure("InitHealthRuleCacheLoader");


        try {
            this.healthRuleProcessor.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000009 Initialized the Health Rule Processor");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000009 Failed initializing Health Rule Processor", ex);
        }
        tracker.measure("InitHealthRuleProcessor");




        try {
            this.entityHealthManager.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000009 Initialized the Entity Health Manager");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000009 Failed initializing Entity Health Manager", ex);
        }
        tracker.measure("InitEntityHealthManager");



        try {
            this.eventReactorProcessor.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000010 Initialized the Event Reactor Processor");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000010 Failed initializing Event Reactor Processor", ex);
        }
        tracker.measure("InitEventReactorProcessor");

        try {
            this.scheduledReportsManager.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000011 Initialized the scheduled reports manager bean successfully");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000011 Failed initializing Scheduled reports manager", ex);
        }
        tracker.measure("InitScheduledReports");

        // The event reactor, rule schedule and action schedule managers start on the common
        // ForkJoinPool and are not awaited. The timers started later can therefore run before they
        // finish, and the measure after this call covers only the submission.
        initEventReactorMgrAsync();
        tracker.measure("InitEventNotificationConfig");

        initRuleScheduleMgrAsync();
        initActionScheduleMgrAsync();

        try {
            this.incidentMgr.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000337 Initialized the Incident Manager Bean");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000337 Failed initializing Incident Manager Bean", ex);
        }
        tracker.measure("InitIncidentManager");

        try {
            this.federatedEntityHealthFetcherInternal.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("ID000407 Successfully init the federated entity health fetcher bean");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ID000407 Failed initializing federated entity health fetcher", ex);
        }
        tracker.measure("InitFederatedEntityHealthFetcher");

        // Runs after initializeMds, which has already started the metering client that the meter
        // configuration belongs to.
        updateBusinessTransactionLimit();

        // Each migration runs only until configMgr reports it done, and never in test mode. They
        // are started on executors or as async tasks, so activation does not wait. Metric caching
        // is submitted to the same executor that refreshCaches uses.
        if (!testMode) {
            if (!this.configMgr.isMetricTableMigrationForCacheableIndexDone()) {
                MetricTableUpdateCacheableFieldTask.runMigration(configMgr, dataSource, metricTableMigrationExecutorService);
            }
            if (!this.configMgr.isProcessSnapshotPropertiesTableMigrationDone()) {
                ProcessSnapshotPropertiesOnlineDataUpgradeTask.runMigrationAsync(configMgr, dataSource);
            }
            if (!this.configMgr.isProcessSnapshotArchivePropertiesTableMigrationDone()) {
                ProcessSnapshotArchivePropertiesOnlineDataUpgradeTask.runMigrationAsync(configMgr, dataSource);
            }
            configCachesRefreshExecutorService.submit(this::cacheMetrics);
        }

        initializePurgerMetricIdLoader();

        logFactory.setDefaultLoggingLevel(LogLevel.SEVERE);

        // Unlike the migrations above, this one is not skipped in test mode.
        if (!this.configMgr.isHttpRequestActionPlanMigrationDone()) {
            HttpRequestActionPlanPasswordEncryptionTask.runMigration(configMgr, dataSource, httpRequestActionPlanTaskExecutorService);
        }

        // Telemetry is sent only outside test mode with backend usage tracking enabled;
        // submitTelemetryEvents then also requires an API key.
        if (!testMode && configMgr.isBackendUsageTrackingEnabled()) {
            submitTelemetryEvents();
            tracker.measure("SubmitSystemStateEvents");
        }
    }

    /**
     * Background task submitted from initialize. It times metricMgr.cacheMetrics and logs the
     * duration in whole seconds; for example, 4500 ms logs 4. Exceptions are logged and not
     * rethrown, so the executor's future completes normally.
     */
    private void cacheMetrics() {
        try {
            long startTimeCache = ClockUtils.getCurrentTime();
            LOGGER.log(Level.INFO, "ID000015 STARTED caching metrics");
            this.metricMgr.cacheMetrics();
            LOGGER.log(Level.INFO, "ID000015 FINISHED caching metrics in {0} sec", (ClockUtils.getCurrentTime() - startTimeCache) / 1000L);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, String.format("ID000015 Failed to cache metrics"), ex);
        }
    }


    /**
     * Only ServerException is caught here. Any other exception from init leaves the pool task
     * without this method logging it.
     */
    private void initRuleScheduleMgrAsync() {
        LOGGER.info("ID000013 Initializing Rule Schedule Manager async");
        ForkJoinPool.commonPool().execute(() -> {
            LOGGER.info("ID000013 Initializing Rule Schedule Manager async start");
            try {
                this.ruleScheduleMgr.init();
                LOGGER.info("ID000013 Initializing Rule Schedule Manager async finished");
            } catch (ServerException e) {
                LOGGER.log(Level.SEVERE, "ID000013 Failed initializing Rule Schedule Manager async", (Throwable) e);
            }
        });
    }

    /**
     * Submitted to the common pool and not awaited. Any Exception is logged at SEVERE, and the
     * controller stays active without this manager initialized.
     */
    private void initEventReactorMgrAsync() {
        LOGGER.info("ID000012 Initializing Event Reactor Manager async");
        ForkJoinPool.commonPool().execute(() -> {
            try {
                LOGGER.info("ID000012 Initialized the Event Notification Config Manager async started.");
                this.eventNotificationConfigMgr.init();
                detachAllEntitiesFromEntityManagerSession();
                LOGGER.info("ID000012 Initialized the Event Notification Config Manager async finished.");
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "ID000012 Failed initializing Event Notification Config Manager async.", ex);
            }
        });
    }

    /**
     * Same pattern as the event reactor init: it runs on the common pool, is not awaited, and any
     * Exception is logged.
     */
    private void initActionScheduleMgrAsync() {
        LOGGER.info("ID000014 Initializing Action Schedule Manager async");
        ForkJoinPool.commonPool().execute(() -> {
            try {
                LOGGER.info("ID000014 Initialized the Action Schedule Manager started");
                this.actionScheduleMgr.init();
                detachAllEntitiesFromEntityManagerSession();
                LOGGER.info("ID000014 Initialized the Action Schedule Manager Finished");
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "ID000014 Failed initializing Action Schedule Manager", ex);
            }
        });
    }

    /**
     * Starts each listed timer through initializeTimer, which logs and skips a timer whose init
     * fails, so one bad timer does not stop the others. Metric rollup and purging start only
     * outside test mode with MySQL writes enabled. The agent request cache refresher, the
     * background task runner, the purgers and the backend call resolver start only outside test
     * mode.
     */
    private void initializeTimers(boolean testMode, DurationTracker tracker) {
        LOGGER.log(Level.INFO, "ID000008 Started Initializing the Controller Timers");
        initializeTimer(this.metricDataWriter, "Metric Data Writer");
        initializeTimer(this.requestSegmentDataAndEventDataPostProcessor, "RSD and Event Data Post Processor");
        initializeTimer(this.entityHealthPurger, "Entity Health Purger");
        initializeTimer(this.simBackgroundTaskNoTxnExecutor, "SIM background no batch transaction processor");
        initializeTimer(this.requestDataWriter, "Request Data Writer");
        initializeTimer(this.applicationDiagnosticDataWriterTask, "Application Diagnostic Data Writer");
        initializeTimer(this.eventDataWriter, "Event Data Writer");
        initializeTimer(this.transientEventDataWriter, "Transient Event Channel");
        initializeTimer(this.machineStateChecker, "Machine State Checker");
        initializeTimer(this.deleteMarkedMachineTimerTaskBean, "DeleteMarkedMachineTimerTaskBean");
        initializeTimer(this.controllerMdsDataConsistencyCheckerTaskBean, "Checking controller-mds data consistency");
        initializeTimer(this.purgeExpiredAnalyticsAgentTimerTaskBean, "Stale Analytics Agent Purger");
        initializeTimer(this.unusedMachineInstancePurgerTimerTask, "Unused Machine Purger");
        initializeTimer(this.persistLicenseUsageTimerTask, "Persist License Usage");
        initializeTimer(this.persistAnalyticsLicenseUsageTimerTask, "Persist Analytics License Usage");
        initializeTimer(this.modifiedLicenseFileCheckerTimerTask, "Modified License File Checker");
        initializeTimer(this.syncEntityCountTimerTask, "Metering Entity Count Synchronizer");
        initializeTimer(this.federatedEntityUpdatingTimeTaskBean, "Updating federated entity statuses.");
        initializeTimer(this.simProcessPurgerTimerTask, "Sim Process Purger Timer Task");
        initializeTimer(this.simMachinePurgerTimerTask, "Sim Machine Purger Timer Task");
        initializeTimer(this.simMachineBulkRestartTimerTask, "Sim Machine Bulk Restart Timer Task");
        initializeTimer(this.dbMonAccountSynchronizerTimerTask, "DBMonAccountSynchronizer Timer Task");
        initializeTimer(this.dbMonAccountDataValidatorTimerTask, "DBMonAccountDataValidator Timer Task");
        initializeTimer(this.analyticsAgentHourlyTimerTask, "Refresh Analytics Agent Cache");
        initializeTimer(this.wildcardHealthRuleRefreshTimerTask, "Refresh policies for with wildcard metric expression");
        initializeTimer(this.jmxTimeStampUpdateTimerTask, "JMX last used timestamp updater timer task");
        initializeTimer(this.backendResolutionBackgroundTimerTask, "Resolves backends");
        initializeTimer(this.autoMigrationTxConfigV2TimerTask, "Auto migration to Tx Config 2.0");
        // deactivateInternal cancels these two whether or not they were started here.
        if (!testMode && configMgr.isMySqlWriteEnabled()) {
            initializeTimer(this.metricDataRollupProcessor, "Metric Data Rollup Processor");
            initializeTimer(this.metricDataPurger, "Metric Data PURGER");
        }
        initializeTimer(this.baselineMemoryDataStore, "Metric Baseline Data Store");
        initializeTimer(this.rsdAndEventMemoryDataStore, "Snapshot and Event Data Store");
        initializeTimer(this.procSnapReqPurger, "Process Snapshot purger");
        initializeTimer(this.topSummaryStatsWriterTimer, "Top Summary Stats Data Store");
        initializeTimer(this.topSummaryStatsPurgerTimer, "Top Summary Stats Data Purger");
        initializeTimer(this.topSummaryStatsDetailStringStore, "Top Summary Stats Detail String cache");
        initializeTimer(this.topSummaryStatsRollupTimerTask, "Top Summary Stats rollup");
        initializeTimer(this.hibernateMaintenance, "Hibernate Maintenance");

        if (!testMode) {
            initializeTimer(this.minuteAgentRequestCacheRefresher, "Minute based agent request cache refresher");
        }
        initializeTimer(this.uiMetricDataCacheRecurringRetrievalTimerTask, "UI metric data cache recurring retrieval");

        if (!testMode) {
            initializeTimer(this.controllerBackgroundTaskRunner, "(license manager, ehcache manager)");
            // The migration runner is started with start() rather than as a timer, and
            // deactivateInternal stops it with stop().
            backgroundDataMigrationRunner.start();

            initializeTimer(this.auditLogPurgerTimerTaskBean, "AuditLogPurgerTimerTaskBean");
            initializeTimer(this.eumInternalErrorEventTimerTaskBean, "EUMInternalErrorEventTimerTaskBean");
            initializeTimer(this.eumPollOnDemandSyntheticEventsTimerTaskBean, "EUMPollOnDemandSyntheticEventsTimerTaskBean");
            initializeTimer(this.applicationPurgeTimerTaskBean, "ApplicationPurgeTimerTaskBean");
            initializeTimer(this.accountPurgeTimerTaskBean, "AccountPurgeTimerTaskBean");
        }

        if (!testMode) {
            initializeTimer(this.staleObjectPurger, "Stale object purger");
        }
        if (!testMode) {
            initializeTimer(this.staleBackendPurger, "Stale Backend Purger");
        }
        if (!testMode) {
            initializeTimer(this.incidentPurgeTimerTaskBean, "Stale Incident purger");
            initializeTimer(this.anomalyPurgerTimerTask, "Stale Anomaly Purger");
        }

        initializeTimer(this.healthRuleProcessorTimerTask, "Policy Processor");
        initializeTimer(this.alertSuppression, "Alert Suppression Purge");
        if (!testMode) {
            initializeTimer(this.backendCallResolver, "Backend Call Resolver");
        }

        tracker.measure("InitTimers");
        LOGGER.log(Level.INFO, "ID000008 Finished Initializing Controller Timers");
    }

    /**
     * Runs the writers' purge methods, each called with true, before any timer starts;
     * activateInternal skips it in test mode. Snapshot, event, top summary stats and entity health
     * purges run only when the create-extra-partitions startup flag is on. The one-, ten- and
     * sixty-minute metric purges run whenever MySQL writes are enabled. None of these calls is
     * wrapped, so an exception aborts activation before the timers.
     */
    @VisibleForTesting
    void managePartitions(DurationTracker tracker) {

        if (ControllerFlags.getInstance().isCreateExtraPartitionsOnStartup()) {
            this.requestWriter.postProcessData(true);
            this.eventWriter.postProcessEvents(true);
            tracker.measure("PurgeRSDEventData");

            this.topSummaryStatsWriter.processFiveMinPurge(true);
            this.topSummaryStatsWriter.processOneHourPurge(true);
            this.topSummaryStatsWriter.processHalfDayPurge(true);
            this.topSummaryStatsWriter.processDetailStringPurge(true);
            tracker.measure("PurgeTSSData");

            this.entityHealthManager.processEntityHealthPurge(true);
            tracker.measure("PurgeEntityHealthData");
            LOGGER.log(Level.INFO, "ID000006 Purging perf data tables (except metrics) completed");
        }

        // This block is independent of the partitions flag above and depends only on MySQL writes
        // being enabled.
        if (configMgr.isMySqlWriteEnabled()) {
            this.metricDataWriterBean.processMetricPurges(MetricDataFrequency.ONE_MIN, true);
            this.metricDataWriterBean.processMetricPurges(MetricDataFrequency.TEN_MIN, true);
            this.metricDataWriterBean.processMetricPurges(MetricDataFrequency.SIXTY_MIN, true);
            detachAllEntitiesFromEntityManagerSession();
            tracker.measure("PurgeMetricData");
            LOGGER.log(Level.INFO, "ID000005 Purging metric data tables on activation completed");
        }
    }

    /**
     * Cancels the event processor and SIM timers and tells lifecycle handlers, then shuts down the
     * processors, the incident manager and the journal manager. It then cancels the remaining
     * timers and stops the audit file logger, metric writer, DBMon, MDS, metric query manager,
     * in-memory stores, Blitz, APM events, watchdog and tracking service. cancelTimer, the metric
     * writer shutdown, stopMds, tearDownBlitz and tearDownAPMEvents catch their own exceptions; an
     * exception from the other calls propagates to the caller.
     */
    private void deactivateInternal() {
        cancelTimer(this.eventProcessorTimerTask, "Event Processor");
        cancelTimer(this.simBackgroundTaskNoTxnExecutor, "SIM background no batch transaction processor");
        // Handlers learn of deactivation after the event processor and SIM timers stop but before
        // any processor shuts down; an exception from a handler ends teardown here.
        doControllerDeactivatedCallBacks();
        this.healthRuleProcessor.shutdown();
        this.eventReactorProcessor.shutdown();
        this.eventNotificationConfigMgr.shutdownEventReactors();
        this.incidentMgr.shutdown();
        this.mdsDualWriteJournalManager.shutdown();
        cancelTimer(this.metricDataWriter, "Metric Data Writer");
        cancelTimer(this.metricDataRollupProcessor, "Metric Data Rollup Processor");
        cancelTimer(this.requestSegmentDataAndEventDataPostProcessor, "RSD and Event Data Post Processor");
        cancelTimer(this.entityHealthPurger, "Entity Health Purger");
        cancelTimer(this.metricDataPurger, "Metric Data PURGER");
        cancelTimer(this.requestDataWriter, "Request Data Writer");
        cancelTimer(this.applicationDiagnosticDataWriterTask, "Application Diagnostic Data Writer");
        cancelTimer(this.eventDataWriter, "Event Data Writer");
        cancelTimer(this.transientEventDataWriter, "TransientEventTimerTask");
        cancelTimer(this.deleteMarkedMachineTimerTaskBean, "DeleteMarkedMachineTimerTaskBean");
        cancelTimer(this.machineStateChecker, "Machine State Checker");
        cancelTimer(this.baselineMemoryDataStore, "Metric Baseline Data store");
        cancelTimer(this.rsdAndEventMemoryDataStore, "Snapshot and Event Data Store");
        cancelTimer(this.procSnapReqPurger, "Process Snapshot purger");
        cancelTimer(this.minuteAgentRequestCacheRefresher, "Minute based agent request cache refresher");
        cancelTimer(this.healthRuleProcessorTimerTask, "Policy Processor");
        cancelTimer(this.applicationPurgeTimerTaskBean, "ApplicationPurgeTimerTaskBean");
        cancelTimer(this.accountPurgeTimerTaskBean, "AccountPurgeTimerTaskBean");
        cancelTimer(this.eumPollOnDemandSyntheticEventsTimerTaskBean, "EUMPollOnDemandSyntheticEventsTimerTaskBean");
        cancelTimer(this.eumInternalErrorEventTimerTaskBean, "EUMInternalErrorEventTimerTaskBean");
        cancelTimer(this.auditLogPurgerTimerTaskBean, "AuditLogPurgerTimerTaskBean");
        backgroundDataMigrationRunner.stop();
        cancelTimer(this.controllerBackgroundTaskRunner, "(license manager, ehcache manager)");
        cancelTimer(this.backendCallResolver, "Backend Call Resolver");
        cancelTimer(this.staleBackendPurger, "Stale Backend Purger");
        cancelTimer(this.staleObjectPurger, "Stale object purger");
        cancelTimer(this.incidentPurgeTimerTaskBean, "Stale Incident purger");
        cancelTimer(this.anomalyPurgerTimerTask, "Stale anomaly purger");
        cancelTimer(this.topSummaryStatsWriterTimer, "Top Summary Stats Data Store");
        cancelTimer(this.topSummaryStatsPurgerTimer, "Top Summary Stats Data Purger");
        cancelTimer(this.topSummaryStatsDetailStringStore, "Top Summary Stats Detail String cache");
        cancelTimer(this.topSummaryStatsRollupTimerTask, "Top Summary Stats rollup");
        cancelTimer(this.alertSuppression, "Alert Suppression purge");
        cancelTimer(this.purgeExpiredAnalyticsAgentTimerTaskBean, "Stale Analytics Agent Purger");
        cancelTimer(this.unusedMachineInstancePurgerTimerTask, "Unused Machine Purger");
        cancelTimer(this.persistLicenseUsageTimerTask, "Persist License Usage");
        cancelTimer(this.persistAnalyticsLicenseUsageTimerTask, "Persist Analytics License Usage");
        cancelTimer(this.modifiedLicenseFileCheckerTimerTask, "Modified License File Checker");
        cancelTimer(this.syncEntityCountTimerTask, "Metering Entity Count Synchronizer");
        cancelTimer(this.hibernateMaintenance, "Hibernate Maintenance");
        cancelTimer(this.federatedEntityUpdatingTimeTaskBean, "Updating federated entity statuses.");
        cancelTimer(this.simProcessPurgerTimerTask, "SimProcessPurger Timer task");
        cancelTimer(this.simMachinePurgerTimerTask, "SimMachinePurger Timer task");
        cancelTimer(this.simMachineBulkRestartTimerTask, "Sim Machine Bulk Restart Timer Task");
        cancelTimer(this.analyticsAgentHourlyTimerTask, "Refresh Analytics Agent Cache");
        cancelTimer(this.dbMonAccountSynchronizerTimerTask, "DBMonAccountSynchronizer Timer Task");
        cancelTimer(this.dbMonAccountDataValidatorTimerTask, "DBMonAccountDataValidator Timer Task");
        cancelTimer(this.wildcardHealthRuleRefreshTimerTask, "Refresh policies for with wildcard metric expression");
        cancelTimer(this.jmxTimeStampUpdateTimerTask, "JMX last used timestamp updater timer task");
        cancelTimer(this.backendResolutionBackgroundTimerTask, "Resolves backends");
        cancelTimer(this.autoMigrationTxConfigV2TimerTask, "Auto migration to Tx Config 2.0");
        deactivateAuditFileLogger();
        try {
            this.metricDataWriterBean.shutdown();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "MetricDataWriterBean shutdown failed.", e);
        }
        if (isActive())
            stopDbmonService();
        stopMds();
        this.metricMgr.shutdown();

        BaselineMemoryDataStore.Factory.shutdown();
        PerfDataUtils.shutdown();
        tearDownBlitz();
        tearDownAPMEvents();
        WindowsMySQLWatchdog.getInstance().stop();
        trackingService.shutdown();
    }

    /**
     * Starts one timer and detaches the entities its init loaded. Any Exception is logged at
     * SEVERE with the timer name and swallowed, so the caller moves on to the next timer; an Error
     * still propagates.
     */
    private void initializeTimer(ScheduledTimer task, String timerName) {
        try {
            LOGGER.info("Starting to initialize the " + timerName + " timer");
            task.init();
            detachAllEntitiesFromEntityManagerSession();
            LOGGER.info("Successfully initialized the " + timerName + " timer");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Problem initializing the " + timerName + " timer", e);
        }
    }

    /**
     * Logs and swallows any Exception so teardown continues with the next timer. A timer that was
     * never started, for example one skipped in test mode, still gets cancelTimers called.
     */
    private void cancelTimer(ScheduledTimer task, String timerName) {
        try {
            task.cancelTimers();
            LOGGER.info("ID000008 Successfully canceled the " + timerName + " timer");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ID000008 Problem cancelling the " + timerName + " timer", e);
        }
    }

    /**
     * When audit file logging is enabled, attaches an appending, rotating file handler to the
     * audit logger from AuditLogHelper. The size and count come from configMgr and the path from
     * getAuditLogFileLocation. Propagation to parent handlers is turned off, then the helper's
     * flag is set. The flag is set only after the handler is attached, so a failure leaves it
     * unset. Records are written as date|raw message; getMessage is used, so parameters are not
     * substituted.
     */
    private void activateAuditFileLogger() {
        boolean auditFileLoggerEnabled = this.configMgr.isAuditLogFileEnabled();
        if (auditFileLoggerEnabled) {
            LOGGER.info("Initializing audit file logger...");
            Logger auditLogger = AuditLogHelper.getAuditFileLogger();
            try {
                int auditLogSize = this.configMgr.getAuditLogFileSize();
                int auditLogFileCount = this.configMgr.getAuditLogFileCount();
                String auditLogFile = getAuditLogFileLocation();
                Handler fileHandler = new FileHandler(auditLogFile, auditLogSize, auditLogFileCount, true);
                fileHandler.setLevel(Level.INFO);
                fileHandler.setFormatter(new Formatter() {
                    public String format(LogRecord record) {
                        return new Date(record.getMillis()) + "|" + record.getMessage() + "\n";
                    }
                });
                auditLogger.addHandler(fileHandler);
                auditLogger.setLevel(Level.INFO);
                auditLogger.setUseParentHandlers(false);
                AuditLogHelper.setEnableAuditFileLog(true);
                LOGGER.info("Audit file logger initialized...");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Failed to initialize the audit logger.", e);
            }
        }
    }

    /**
     * Takes the first source that gives a value. The configured location is used if non-empty;
     * otherwise the audit.log.location system property if set, even to an empty string; otherwise
     * the default path. Example: a configured empty string with the property unset gives
     * ../../../../../logs/audit.log if that directory exists.
     */
    private String getAuditLogFileLocation() {
        String auditLogFile = this.configMgr.getAuditLogFileLocation();
        if (auditLogFile == null || auditLogFile.isEmpty()) {
            auditLogFile = System.getProperty(AUDIT_LOG_LOCATION);
            if (auditLogFile == null) {
                auditLogFile = getDefaultAuditLogFileLocation();
            }
        }
        return auditLogFile;
    }

    /**
     * Tries a logs directory five levels above the working directory, and if it does not exist
     * falls back to ../logs without checking it. The file name audit.log is joined with a forward
     * slash.
     */
    private String getDefaultAuditLogFileLocation() {
        String logs = "../../../../../logs";
        File logsDir = new File(logs);
        if (!logsDir.exists()) {
            logs = "../logs";
        }
        return logs + "/" + "audit.log";
    }

    /**
     * Acts only when audit file logging is enabled in configuration. It then closes every handler
     * on the audit logger and clears the helper's flag, so audit entries stop going to the file.
     */
    private void deactivateAuditFileLogger() {
        boolean auditFileLoggerEnabled = this.configMgr.isAuditLogFileEnabled();
        if (auditFileLoggerEnabled) {
            LOGGER.info("Deactivating audit file logger...");
            Logger auditLogger = AuditLogHelper.getAuditFileLogger();
            for (Handler handler : auditLogger.getHandlers()) {
                handler.close();
            }
            AuditLogHelper.setEnableAuditFileLog(false);
            LOGGER.info("Audit file logger deactivated...");
        }
    }

    private void initializeSecondLevelCache() {
        try {
            LOGGER.info("ID000002 Initializing the Second Level Cache");
            this.configMgr.refreshEntitiesCacheInternal();
            LOGGER.info("ID000002 Completed initializing the Second Level Cache");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to initialize the Second Level Cache", ex);
        }
    }



    /**
     * Reads the persisted mode under the read lock, so it waits while activate or deactivate holds
     * the write lock. Those methods call it themselves, which is allowed because the holder of the
     * write lock may also take the read lock.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isActive() {
        globalLock.readLock().lock();
        try {
            return isActiveNonBlocking();
        } finally {
            globalLock.readLock().unlock();
        }
    }

    /**
     * Same mode check without the lock, for callers that must not wait on a mode switch. During a
     * switch it can return the mode from before the switch.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isActiveNonBlocking() {
        return (this.configMgr.getAppServerMode() == AppServerMode.ACTIVE);
    }

    /**
     * Deletes audit rows older than the retention period, with hours converted to milliseconds and
     * at most AUDIT_PURGE_MAX_ROWS per call. It does nothing when auditing is off or retention is
     * 0. Example: retention 24 gives a cutoff of now minus 86400000 ms. The long literals keep the
     * product in long arithmetic; 720 hours is 2592000000 ms, which would overflow an int.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void purgeAuditLog() {
        if (this.configMgr.isAuditEnabled()) {
            int auditLogRetentionPeriod = this.configMgr.getAuditLogRetentionPeriod();
            if (auditLogRetentionPeriod != 0) {
                this.auditLogService
                        .getAuditManager()
                        .purgeAuditLog(System.currentTimeMillis() - auditLogRetentionPeriod * 60L * 60L * 1000L, AUDIT_PURGE_MAX_ROWS);
            }
        }
    }

    /**
     * The two controller-wide refresh tasks are held in fields, so refreshCaches submits the same
     * Callable instances on every call. They run on the refresh executor, not on the caller's
     * thread.
     */
    private final Callable<Void> configRefreshTask = new Callable<Void>() {
        public Void call() {
            ControllerManagerBean.this.configMgr.refreshCache();
            return null;
        }
    };
    private final Callable<Void> addRefreshTask = new Callable<Void>() {
        public Void call() {
            ControllerManagerBean.this.addMgr.refreshCaches();
            ControllerManagerBean.this.agentOperationService.refreshCaches();
            return null;
        }
    };

    /**
     * Rebuilds all configuration caches under the static lock, so overlapping calls from any
     * instance are serialized. The two controller-wide tasks are submitted first. Then one task
     * per refresher per active application runs through invokeAll, which blocks until all finish,
     * and the two futures are awaited. Per-app failures are logged inside each task, while a
     * controller-wide failure surfaces through get and is logged here. Example: 3 applications and
     * 15 refreshers give 45 tasks plus the 2. NOT_SUPPORTED runs this without a transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void refreshCaches() {
        synchronized (refreshCachesLock) {
            LOGGER.log(Level.INFO, "ID000007 Refreshing caches");
            Future<Void> configRefreshFuture = this.configCachesRefreshExecutorService.submit(this.configRefreshTask);
            Future<Void> addRefreshFuture = this.configCachesRefreshExecutorService.submit(this.addRefreshTask);

            List<Callable<Void>> tasks = new ArrayList<>();
            Collection<Long> applicationIds = this.appMgr.getAllActiveApplicationIds();
            for (Long l : applicationIds) {
                long appId = l;
                tasks.addAll(getCacheRefreshForAppTasks(appId));
            }
            try {
                this.configCachesRefreshExecutorService.invokeAll(tasks);

                // If the first get throws, the second future is not awaited, though its task still
                // runs on the executor.
                configRefreshFuture.get();
                addRefreshFuture.get();

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "ID000007 Exception in cache refresh ", e);
            }
            LOGGER.log(Level.INFO, "ID000007 Refreshed {0} apps", Integer.valueOf(applicationIds.size()));
        }
    }

    /**
     * Refreshes one application's caches one after another, in refresher order, on the calling
     * thread. Commit flush mode is enabled for the duration and disabled in finally. Unlike the
     * per-app tasks in refreshCaches, an exception from one refresher skips the remaining
     * refreshers and propagates.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void refreshCachesForApplication(long appId) {
        AHierarchicalConfigObjectPersistorBean.enableCommitFlushMode();
        try {
            LOGGER.log(Level.FINE, "Refresh caches started for app {0}", Long.valueOf(appId));
            for (IApplicationCacheRefresher refresher : safeGetCacheRefreshers()) {
                refresher.refreshCache(appId);
            }
            LOGGER.log(Level.FINE, "Refresh caches finished for app {0}", Long.valueOf(appId));
        } finally {
            AHierarchicalConfigObjectPersistorBean.disableCommitFlushMode();
        }
    }


    /**
     * A ServerException is logged as a warning using only its toString and is not rethrown, so
     * this method does not mark the REQUIRED transaction for rollback.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void purgeExpiredAnalyticsAgents() {
        try {
            this.analyticsAgentManagerBean.deleteExpiredAnalyticsAgents();
        } catch (ServerException e) {
            LOGGER.log(Level.WARNING, e.toString());
        }
    }

    /**
     * Builds one Callable per refresher for one application. Each task enables commit flush mode,
     * calls refreshCache and disables the mode in finally. The pair sits inside the task so that
     * it brackets that task's own work on whichever executor thread runs it. Exceptions are logged
     * with the refresher's toString and swallowed, so every task completes normally for invokeAll.
     */
    private Collection<Callable<Void>> getCacheRefreshForAppTasks(final long appId) {
        List<Callable<Void>> ret = new ArrayList<>();

        for (final IApplicationCacheRefresher refresher : safeGetCacheRefreshers()) {
            ret.add(() -> {
                AHierarchicalConfigObjectPersistorBean.enableCommitFlushMode();
                try {
                    refresher.refreshCache(appId);
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, refresher.toString(), ex);
                    return null;
                } finally {
                    AHierarchicalConfigObjectPersistorBean.disableCommitFlushMode();
                }
                return null;
            });
        }
        return ret;
    }


    /**
     * Deletes password-reset rows whose timestamp is more than 14400000 ms (4 hours) before now.
     * It uses a bulk JPQL delete built from the entity's simple name, with the cutoff as a
     * literal. The Date is formatted only when FINE logging is on.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void purgePasswordReset() {
        long beforeTS = System.currentTimeMillis() - 14400000L;

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Purge password reset entries older than " + new Date(beforeTS));
        }
        int affectedRows = getEntityManager()
                .createQuery("delete from " + PasswordResetEntity.class
                        .getSimpleName() + " where timestamp < " + beforeTS).executeUpdate();
        LOGGER.log(Level.FINE, "Purged {0} entities", Integer.valueOf(affectedRows));
    }


    /**
     * Runs deactivateInternal directly, without the global lock and without changing the persisted
     * mode.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void shutdown() {
        deactivateInternal();
    }


    /**
     * Total time of the latest activation from the static tracker, cast to int seconds.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getStartupTimeInSeconds() {
        return (int) startupTracker.getTotalTime(TimeUnit.SECONDS);
    }


    /**
     * The same per-step timings from the latest activation, as XML in seconds.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getStartupInfo() {
        return startupTracker.toXml(TimeUnit.SECONDS);
    }


    /**
     * Deletes the given entities in a REQUIRED transaction with this bean's container
     * EntityManager. A ServerException from the helper propagates to the caller.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteEntitiesInternal(Class<? extends AEntity> entityClass, Collection<Long> entityIds) throws ServerException {
        this.deleteEntitiesHelper.deleteEntities(entityClass, entityIds, getEntityManager());
    }

    /**
     * Copies controller data into MDS through ControllerMdsCoreUpgrade, using credentials from
     * getBridgeUpgradeConfiguration. Then, running as the system user, it creates default rules
     * for every account except root and system. initializeMds calls it through self from the
     * migration executor. SQLException and NamingException from building the configuration are
     * wrapped in RuntimeException; checked failures inside runAsSystem arrive already wrapped.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void migrateControllerDataIntoMds() {
        try {
            BridgeUpgradeConfiguration config = getBridgeUpgradeConfiguration();

            ControllerMdsCoreUpgrade coreUpgrade = GuiceEJBInjectorHolder.getInjector().getInstance(ControllerMdsCoreUpgrade.class);

            LOGGER.info("ID000250-Migrate Starting the data migration from controller into MDS modules...");
            long startTime = System.currentTimeMillis();
            coreUpgrade.upgrade(config);
            MdsAccountDualWriteResource accountResource = GuiceEJBInjectorHolder.getInjector().getInstance(MdsAccountDualWriteResource.class);
            runAsSystem(() -> {
                List<Model.Account> allAccounts = accountResource.getAllAccounts();
                MdsConfigResource configService = GuiceEJBInjectorHolder.getInjector().getInstance(MdsConfigResource.class);
                for (Model.Account account : allAccounts) {
                    // skip the "root" and "system" accounts
                    if (!account.getName().equals("root") &&
                            !account.getName().equals("system")) {
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("Creating default rules for account:" + account.getName());
                        }
                        configService.createDefaultRulesForAccount(account.getName());
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.fine("Created default rules for account:" + account.getName());
                        }
                    }
                }
                // The elapsed time covers both the core upgrade and all default-rule creation,
                // since startTime was taken before the upgrade.
                long endTime = System.currentTimeMillis();
                LOGGER.info("ID000250-Migrate Done with the data migration from controller into MDS modules. Total time taken: " + (endTime - startTime) + "ms");
                return null;
            });
        } catch (SQLException | NamingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sends system-state events only when a backend usage tracking API key is configured. Any
     * Throwable, including an Error, is caught and logged as a warning, so activation continues.
     */
    @VisibleForTesting
    void submitTelemetryEvents() {
        if (StringUtils.isNotEmpty(configMgr.getBackendUsageTrackingApiKey())) {
            try {
                controllerTrackingService.sendSystemEvents();
                LOGGER.log(Level.INFO, "ID000590 state_of_system telemetry message was delivered successfully.");
            } catch (Throwable t) {
                LOGGER.log(Level.WARNING, "ID000590 Failed to submit state_of_system telemetry message.", t);
            }
        } else {
            LOGGER.log(Level.WARNING, "ID000590 Telemetry write key is not available to submit system state messages.");
        }
    }

    /**
     * Builds a consistency checker from the same bridge configuration used for the migration and
     * the injected infra checker factory, and returns its result. A RuntimeException passes
     * through unchanged; checked exceptions such as SQLException are wrapped.
     */
    @Override
    public boolean checkControllerMdsDataConsistency() {
        try {
            BridgeUpgradeConfiguration config = getBridgeUpgradeConfiguration();

            Injector injector = GuiceEJBInjectorHolder.getInjector();
            ControllerMdsDataConsistencyChecker checker =
                    new ControllerMdsDataConsistencyChecker(
                            config,
                            injector.getInstance(InfraCoreConsistencyCheckerFactory.class)
                    );
            return checker.checkConsistency();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private BridgeUpgradeConfiguration getBridgeUpgradeConfiguration() throws SQLException, NamingException {
        MysqlDataSource dataSource = this.dataSource.unwrap(MysqlDataSource.class);
        String serverName = dataSource.getServerName();
        int port = dataSource.getPortNumber();
        String dbUser = KAppServerConstants.getControllerDbUser();
        String dbPassword = DataSourceUtil.getControllerDbPassword(dataSource);
        String dbUrl = "jdbc:mysql://" + serverName + ":" + port + "?useSSL=false&nullNamePatternMatchesAll=true";
        BridgeUpgradeConfiguration config = new BridgeUpgradeConfiguration();
        config.setDbUser(dbUser);
        config.setDbPassword(dbPassword);
        config.setDbUrl(dbUrl);
        return config;
    }

    /**
     * Limits the metering client to thirteen entity types, identified by their id strings: the
     * account type and twelve topology types. It then runs the scheduler, which stopMds stops.
     */
    private void initMeteringClient() {
        Set<String> supportedEntityTypes = new HashSet<>();

        supportedEntityTypes.add(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.ERROR_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.MEMORY_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.COLLECTIONS_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.SERVICE_ENDPOINT_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.STACK_TRACE_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.TRACKED_OBJECT_ENTITY_TYPE_ID.getIdString());
        supportedEntityTypes.add(TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString());

        meteringClient.setSupportedEntityTypes(supportedEntityTypes);
        meteringClientScheduler.run();
    }

    /**
     * Applies the maximum.bts.per.application system property as the hard limit of the TOTAL meter
     * that counts business transaction entities per application entity. Integer.getInteger returns
     * null when the property is unset or not a valid integer, and then nothing changes. The lookup
     * and the update run as the system user, and a missing meter configuration is only logged.
     * Example: -Dmaximum.bts.per.application=200 sets the hard limit to 200.
     */
    private void updateBusinessTransactionLimit() {
        Integer btVal = Integer.getInteger(BUSINESS_TRANSACTION_LIMIT_PROPERTY);
        LOGGER.fine("Business transaction limit: " + btVal);
        if (btVal == null) {
            LOGGER.fine("No value set for " + BUSINESS_TRANSACTION_LIMIT_PROPERTY);
        } else {
            runAsSystem(() -> {
                MeterReference meterReference = new MeterReference("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity",
                        "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity", MeterType.TOTAL);
                MeterConfigDto btDto = meterConfigResourceBridge.getByMeterReference(meterReference);
                if (btDto == null) {
                    LOGGER.warning("Meter reference not found. Business transaction limit was not updated");
                } else {
                    btDto.setHardMeterLimit(btVal);
                    meterConfigResourceBridge.createOrUpdate(btDto);
                    LOGGER.info("Business transaction limit per application set to: " + btVal);
                }
                return null;
            });
        }
    }

    /**
     * Handlers run in the injected set's iteration order. An exception from one skips the rest and
     * propagates out of activateInternal before any subsystem starts.
     */
    private void doControllerActivatedCallBacks() {
        callBackHandlers.forEach(IControllerLifeCycleCallBackHandler::activated);
    }

    /**
     * An exception from a handler here ends deactivateInternal before any processor is shut down.
     */
    private void doControllerDeactivatedCallBacks() {
        callBackHandlers.forEach(IControllerLifeCycleCallBackHandler::deactivated);
    }

    /**
     * Runs the callable with the current security context replaced by one for the subject returned
     * from a fresh UserLoginContext's login(true). In finally the saved context is passed to
     * SecurityContext.reset, and the login context is logged out; a LoginException from logout is
     * only logged. A RuntimeException from the callable passes through unchanged, while checked
     * exceptions, including a failed login, are wrapped in RuntimeException.
     */
    private <T> T runAsSystem(Callable<T> callable) {
        UserLoginContext loginContext = new UserLoginContext();

        SecurityContext existingContext = null;
        try {
            existingContext = SecurityContext.getCurrent();
            Subject systemUser = loginContext.login(true);
            SecurityContext.setCurrent(new SecurityContext(systemUser));
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            SecurityContext.reset(existingContext);
            try {
                loginContext.logout();
            } catch (LoginException e) {
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
}
