package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.HibernateQueryStatisticSummary;
import com.fenvetra.ee.controller.api.dto.HibernateQueryStatistics;
import com.fenvetra.ee.controller.api.dto.SecondLevelCacheStatistics;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * EJB local business interface: callers in the same application reach the implementation through
 * the container. Arguments and results pass by reference without serialization, so the returned
 * arrays and DTOs need not be Serializable.
 */
@Local
public interface IConfigurationManager {
	// just for testing do not call directly
	@AS3CodeGen(exclude = true)
	public abstract void setControllerFlag(String flag, String value) throws Exception;

	/**
	 * Takes a primitive boolean and declares no checked exception, unlike setControllerFlag above.
	 * Callers cannot pass null and need no try block.
	 */
	@AS3CodeGen(exclude = true)
	public abstract void setNewAgentBackendResolutionEnabled(boolean enabled);

	/**
	 * Both the argument and the result are the Boolean wrapper, so null is a legal argument.
	 * Unboxing the result without a null check throws NullPointerException if an implementation
	 * returns null. IllegalOperationException is checked, so every caller must handle or declare
	 * it.
	 */
	@AS3CodeGen(exclude = true)
	Boolean setTierSpecificBackendResolutionConfigSentToAgents(Boolean enabled) throws IllegalOperationException;

	/**
	 * Every statistics and cache operation from here to evictCollectionsFromHibernateCache
	 * declares the checked ServerException. A new caller has to handle it even for read-only
	 * statistics.
	 */
	@AS3CodeGen(exclude = true)
	SecondLevelCacheStatistics[] getCacheStatistics() throws ServerException;

	@AS3CodeGen(exclude = true)
	HibernateQueryStatisticSummary getHibernateQueryStatisticsSummary() throws ServerException;

	@AS3CodeGen(exclude = true)
	HibernateQueryStatistics[] getHibernateQueryStatistics() throws ServerException;

	@AS3CodeGen(exclude = true)
	void resetCacheStatistics() throws ServerException;

	/**
	 * Takes no argument, so it cannot target a single entity class; use
	 * evictEntityClassFromHibernateCache for that.
	 */
	@AS3CodeGen(exclude = true)
	void clearEntitiesCache() throws ServerException;

	@AS3CodeGen(exclude = true)
	void evictStaleCacheElements() throws ServerException;


	@AS3CodeGen(exclude = true)
	public void refreshEntitiesCache() throws ServerException;

	/**
	 * The query cache is chosen by a String name, so a misspelt or renamed cache name still
	 * compiles and only shows up at run time.
	 */
	@AS3CodeGen(exclude = true)
	void clearHibernateQueryCache(String queryCacheName) throws ServerException;

	/**
	 * The entity class is passed by name rather than as a Class object. Renaming the entity class
	 * leaves existing callers compiling with a stale name.
	 */
	@AS3CodeGen(exclude = true)
	void evictEntityClassFromHibernateCache(String entityClassName) throws ServerException;

	/**
	 * The collection is also named by a plain String, so the compiler does not check it either.
	 */
	@AS3CodeGen(exclude = true)
	void evictCollectionsFromHibernateCache(String collectionName) throws ServerException;

	/**
	 * Returns a Controller configuration item. If the configuration is dynamic
	 * the value may be retrieved from a cache. Otherwise the name, type and
	 * configDefaultValue meta attributes will be set. All values are returned as
	 * strings regardless of the underlying type just like in the
	 * controller-info.xml file.
	 *
	 * @param name - The name of the configuration item, e.g. appdynamics.foo.bar.
	 * @return The corresponding ConfigurationItem. If the configuration item is
	 *         dynamic its type will be set to DYNAMIC, its effectiveValue will be set to
	 *         either the database value, if present, or the config value from
	 *         controller-info.xml, if present, or otherwise to the default value, and
	 *         its modifiedTime to the date when the value was modified in
	 *         the database or to null if it does not exist in the DB. All values
	 *         are returned as strings regardless of the underlying type.
	 */
	@AS3CodeGen(exclude = true)
	public ConfigurationItem getConfigurationItem(String name);

	/**
	 * Returns all dynamic controller configuration items. All values are returned
	 * as strings regardless of the underlying type just like in the
	 * controller-info.xml file.
	 *
	 * @throws - ServerException
	 *           If there are multivalued properties in the database as might
	 *           happen if two Controllers in the same cluster have different
	 *           configuration item defaults, set once to the value of one and
	 *           again to the value of the other.
	 * @return All dynamic ConfigurationItems, each one having its effectiveValue
	 *         set to either the database value, if present, or the Controller wide
	 *         config value from controller-info.xml, if present, or otherwise to the
	 *         default value, and its modifiedTime to the date when the value was
	 *         modified in the database or to null if it does not exist in the DB.
	 *         All values are returned as strings regardless of the underlying
	 *         type. In order to set the values of ALL dynamic Controller
	 *         configuration items to either the value in controller-info.xml or to
	 *         the default value call clearDynamicConfigs()
	 */
	public ConfigurationItem[] getAllConfigurationItems() throws ServerException;

	/**
	 * Takes the value as a String, the same form in which getConfigurationItem and
	 * getAllConfigurationItems report every value. A numeric or boolean item must be formatted as
	 * text by the caller.
	 */
	public void setConfigurationValue(String name, String value) throws ServerException;

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain 60-min aggregate metrics data, in days */
	int getMetricsRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain 10-min aggregate metrics data, in hours */
	int getMetricsTenMinRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain 1-min metrics data, in hours */
	int getMetricsMinRetentionPeriod();

	/*
	* The following are the configuration parameters related to AppDynamics Blitz.
	* AppDynamics Blitz is a feature by which data is read from a separate service, instead of from mysql.
	* */

	/**
	 * is Blitz enabled. Irrespective of the value of cacheBTMetrics, blitz will always be configured to read from MySQL
	 */
	boolean isBlitzEnabled();

	/**
	 * Is local caching enabled (in mysql)
	 */
	boolean isBlitzReadCacheBaselineEnabled();

	/**
	 * Are writes to blitz read enabled.
	 */
	boolean isBlitzReadEnabled();

	/**
	 * Are writes to mysql, in addition to writes to Blitz enabled. Enabling this setting has performance cost
	 * and should only be enabled to ensure Blitz is functioning correctly.
	 */
	boolean isMySqlWriteEnabled();

	/**
	 * Do freshness checks when caching metric ids.
	 */
	boolean isBlitzStalenessCheckEnabled();

	/** Retrieves the time period for which to retain 10-min aggregate blitz metrics data, in hours */
	int getBlitzMetricsTenMinRetentionPeriod();

	/** Retrieves the time period for which to retain 1-min blitz metrics data, in hours */
	int getBlitzMetricsMinRetentionPeriod();


    /**
     * A unique branding that identifies the current appdynamics installation. This key is used during the write
     * to mysql
     */
    String getBlitzSourceKey();

    /**
     * Returns the REST root URL of blitz. (e.g. http://host:port/rest/blitz).
     */
    String getBlitzClientReadUrl();

    int getBlitzReadMetricBatchSize();

	@AS3CodeGen(exclude = true)
	/** Retrieves the number of nodes to be deleted in one iteration */
	int getMaxNodesToHardDelete();

	@AS3CodeGen(exclude = true)
	/** Retrieves the number of nodes to query in one iteration */
	int getMaxNodesToSoftDelete();

	@AS3CodeGen(exclude = true)
	/** Retrieves the number of stack trace docuemnts to be purged in a single attempt */
	int getMaxStackTraceAddToDelete();

	@AS3CodeGen(exclude = true)
	/** Retrieves the number of error documents to be purged in a single attempt */
	int getMaxErrorAddToDelete();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain nodes */
	int getNodeRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves Max Size of ADD cache */
	int getMaxADDCacheSize();

	@AS3CodeGen(exclude = true)
	/** Retrieves Max Size of JMX time stamp Update cache */
	int getMaxJmxTimeStampUpdateCacheSize();

	@AS3CodeGen(exclude = true)
	 int getJMXTimeStampUpdateBatchSize();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain snapshots */
	int getSnapshotsRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain process snapshots/ETL's */
	int getProcessSnapshotsRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain machine snapshots/ETL's */
	int getMachineSnapshotsRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain entity health data */
	int getEntityHealthRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain events */
	int getEventsRetentionPeriod();
	
	@AS3CodeGen(exclude = true)
    /** Retrieves the time period for which to buffer events in the in-memory Cache */
    int getEventCountsCacheRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to retain incidents */
	int getIncidentsRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** The max period that an incident is allowed to go unresovled */
	int getIncidentsMaxOpenPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to buffer metrics in the in-memory EHCache */
	int getMetricCacheRetentionPeriod();
	
	@AS3CodeGen(exclude = true)
    /** The size for which to buffer metric cache data */
    int getMetricsBufferSize();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to buffer baselines in the in-memory EHCache */
	int getBaselineCacheRetentionPeriod();
	
	@AS3CodeGen(exclude = true)
    int getWriteParallelThreadCount();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to buffer requests in the in-memory EHCache */
	int getRequestCacheRetentionPeriod();
	
	@AS3CodeGen(exclude = true)
    int getReadParallelThreadCount();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to buffer snapshots in the in-memory EHCache */
	int getProcessSnapshotCacheRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to buffer snapshots in the in-memory EHCache */
	int getMachineSnapshotCacheRetentionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which to buffer events in the in-memory EHCache */
	int getEventsCacheRetentionPeriod();

	@AS3CodeGen(exclude = true)
    /**
     * The number of snapshots to batch for persistence to the RequestSnapshot
     * table. It is strongly recommended that this be kept < 400 to stay
     * within MySQL insert parameter limits.
     */
	int getSnapshotsBufferSize();

	@AS3CodeGen(exclude = true)
	int getProcessSnapshotsBufferSize();

	@AS3CodeGen(exclude = true)
	int getMachineSnapshotsBufferSize();

	@AS3CodeGen(exclude = true)
	int getEntityHealthBufferSize();

	@AS3CodeGen(exclude = true)
	int getEventsBufferSize();

	@AS3CodeGen(exclude = true)
	/** Retrieves the number limit counter for events notification  */
	int getEventsNotificationEmailClamp();

	@AS3CodeGen(exclude = true)
	/** Retrieves the SMTP connection timeout */
	int getMailSMTPConnectionTimeout();

	@AS3CodeGen(exclude = true)
	/** Retrieves the SMTP socket I/O timeout */
	int getMailSMTPSocketIOTimeout();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which AppDynamics Agent's data will be displayed in the UI after AppD Agent deletion */
	int getNodePermanentDeletionPeriod();

	@AS3CodeGen(exclude = true)
	/** Retrieves the time period for which the exit calls are reported after deletion from Code Instrumentation */
	int getBackendPermanentDeletionPeriod();

	/**
	 * Indicates whether the Controller is configured to run in multi-tenant model
	 * or in single tenant mode.
	 *
	 * @return True if this Controller is deployed in multi tenant model.
	 */
	@AS3CodeGen(exclude = true)
	public boolean isControllerMultiTenant();

	@AS3CodeGen(exclude = true)
	public boolean isApplicationBatchImportFeatureEnabled();
	
	/**
	 * Whether the dashboard metrics should be cached or not.
	 */
	@AS3CodeGen(exclude = true)
	public boolean disableDashboardMetricsCaching();

	@AS3CodeGen(exclude = true)
	/**
	 * Gets how long we store application diagnostic data after a JVM restarts
	 */
	int getApplicationDiagnosticDataRetentionPeriodAfterJVMRestart();

	/**
	 * Retrieves the time period for which stack traces will be retained in the
	 * controller. Stack traces beyond this period are hard deleted
	 */
	@AS3CodeGen(exclude = true)
	int getStacktraceApplicationDiagnosticDataRetentionPeriod();

	/**
	 * How often a stack trace document is flushed after it's initial write
	 * into the database. A single ETL having stack traces, will write multiple
	 * snapshots with a hundred stack traces in them. In order to avoid
	 * contention in the database, the snapshot stack traces are aggregated and
	 * flushed periodically.
	 *
	 * @return - The time period in minutes.
	 */
	@Deprecated
	@AS3CodeGen(exclude = true)
	int getStacktraceApplicationDiagnosticDataPurgeFrequencyInMinutes();

	@AS3CodeGen(exclude = true)
	/** Should we purge stack trace docuemnts on initialize*/
	boolean isADDPurgeEnabled();

	/**
	 * Frequency which the stack trace information gets updated regarding the
	 * currently active threads. Shall be a value when the document is inactive
	 * for twice of this period. Needs to be bigger than the ETL transmit period
	 * in the agent, (i.e. at east sure that ths stack trace document of an
	 * active thread won't be deleted in between snapshots in a branch)
	 */
	@AS3CodeGen(exclude = true)
	int getApplicationDiagnosticDataUpdatingPeriod();

	/**
	 * The number of threads that periodically updates the stack traces in one
	 * iteration. ( should be bigger than the node pulling the updates )
	 */
	@AS3CodeGen(exclude = true)
	int getApplicationDiagnosticDataUpdatingBatchCount();

	/**
	 * frequency that the timer to mark unhealthy federated will run
	 */
	@AS3CodeGen(exclude = true)
	public int getFederatedEntityStatusUpdatingPeriod();

    /**
     * Max cache size for federated backend resolution.
     */
	@AS3CodeGen(exclude = true)
    int getFederatedBackendResolutionCacheSize();

	/**
	 * Duration in minutes till which external entities resolved will be considered for being picked from cache or not
	 * to decide canResolve true or false
	 */
	@AS3CodeGen(exclude = true)
	int getFederatedBackendResolutionCacheDurationInMinutes();

	/**
	 * Whether Federated backend resolution cache will be used or not.
	 */
	@AS3CodeGen(exclude = true)
	boolean isFederatedBackendResolutionCacheEnabled();

	@AS3CodeGen(exclude = true)
	public int getFederatedEntityStatusUpdatingBatchSize();

	/**
	 * maximum number of times that i will try to resolve a federated entity before i declare it as "unresolvable" and
	 * give up
	 */
	@AS3CodeGen(exclude = true)
	public int getFederatedEntityResolutionMaxRequestTries();

	/**
	 * size of the queue between accountInfoRequest collection thread and unresolved remote entities
	 */
	@AS3CodeGen(exclude = true)
	int getAccountInfoVsUnresolvedFederationEntitiesQueueSize();

	/**
	 * size of the cache holding results of Remote entities resolved by external metadata lookup successfully
	 */
	@AS3CodeGen(exclude = true)
	int getFederatedResolvedExternalMetadataEntityResolutionCacheSize();

	/**
	 * the maximum number of connections to a remote controller
	 */
	@AS3CodeGen(exclude = true)
	public int getFederationMaximumConnectionsPerRoute();

	/**
	 * The max total number of connections to all remote controllers
	 */
	@AS3CodeGen(exclude = true)
	int getFederationMaximumConnectionsTotal();

	/**
	 * Gets an identifier for the current server. For now its the id of the host.
	 */
	@AS3CodeGen(exclude = true)
	public String getServerId();

	/**
	 * Gets an identifier that should be the same across all controller nodes... essentially a license number maybe a
	 * hashcode of the path to controller-info.xml in case the license is physical. Initial implementation is to provide
	 * something static but configurable that will get propogated to agents and will enable us to detect a set of agents
	 * talking to the same controllers. We'll need to to handle configuration errors of multiple tenants with the same
	 * vendor Id
	 */
	@AS3CodeGen(exclude = true)
	public String getVendorId();

	@AS3CodeGen(exclude = true)
	public String getSchemaVersion();

	@AS3CodeGen(exclude = true)
	public String getImplementationVersion();

	/**
	 * return null if not set
	 */
	@AS3CodeGen(exclude = true)
	public String getPerformanceProfile();

	/**
	 * return null if not set
	 */
	@AS3CodeGen(exclude = true)
	public String getScsKeystorePassword();

	@AS3CodeGen(exclude = true)
	public boolean isSecurityPatchFixedSamlUserPassword();

	/*
	* If the controller is big
	*/
	@AS3CodeGen(exclude = true)
	boolean isBigController();

    @AS3CodeGen(exclude = true)
    int getTopSummaryStatsBufferSize();

    @AS3CodeGen(exclude = true)
    int getTopSummaryStatsFiveMinuteRetentionPeriod();

    @AS3CodeGen(exclude = true)
    int getTopSummaryStatsOneHourRetentionPeriod();

    @AS3CodeGen(exclude = true)
    int getTopSummaryStatsTwelveHourRetentionPeriod();

    @AS3CodeGen(exclude = true)
    int getTopSummaryStatsDetailStringRetentionSize();

    /**
     * returns true if auditing is enabled.
     */
    @AS3CodeGen(exclude = true)
    boolean isAuditEnabled();

    /**
     * returns true if the changes stored in audit trail should be persisted.
     */
    @AS3CodeGen(exclude = true)
    boolean isChangesColumnPersisted();

    /*
     * Returns the Audit log retention period
     */
    @AS3CodeGen(exclude = true)
    int getAuditLogRetentionPeriod();


	@AS3CodeGen(exclude = true)
	public boolean getUsageDataEnabledForOnPrem();

	@AS3CodeGen(exclude = true)
	public boolean getUsageDataEnabledForOnSaas();

	/**
	 * Returns the total number of Agnets that can be restarted in one batch.
	 *
	 * @return total number of Agnets that can be restarted in one batch.
	 */
	@AS3CodeGen(exclude = true)
	int getAgentBatchRestartSize();

	/**
	 * Returns the interval between subsequent agent restarts.
	 *
	 * @return interval between subsequent agent restarts
	 */
	@AS3CodeGen(exclude = true)
	int getAgentBatchRestartIntervalMins();

	/**
	 * @return The number of Event documents that can be "uploaded" by a node per minute.
	 */
	@AS3CodeGen(exclude = true)
	int getEventsUploadLimitPerMin();

	/**
	 * @return The number of Request Snapshot Data documents that can be "uploaded" by a node per minute.
	 */
	@AS3CodeGen(exclude = true)
    int getRSDsUploadLimitPerMin();

	/**
	 * @return The number of Process Snapshot Data documents that can be "uploaded" by a node per minute.
	 */
	@AS3CodeGen(exclude = true)
    int getPSDsUploadLimitPerMin();

	/**
	 * @return The number of Machine Snapshot Data documents that can be "uploaded" by a node per minute.
	 */
	@AS3CodeGen(exclude = true)
    int getMSDsUploadLimitPerMin();

	@AS3CodeGen(exclude = true)
	int getControllerMetricRegistrationLimit();

	@AS3CodeGen(exclude = true)
	int getAccountMetricRegistrationLimit();

	@AS3CodeGen(exclude = true)
	int getApplicationMetricRegistrationLimit();

	@AS3CodeGen(exclude = true)
	int getApplicationCustomMetricRegistrationLimit();
	
	public int getBackendRegistrationLimit();

	/* Below this comment are license usage related configs */

	@AS3CodeGen(exclude = true)
	boolean isLicenseUsagePersistingEnabled();

	@AS3CodeGen(exclude = true)
	String getLicenseUsageAccountName();

	@AS3CodeGen(exclude = true)
	String getLicenseUsageApplicationName();

	@AS3CodeGen(exclude = true)
	String getLicenseUsageComponentName();

	@AS3CodeGen(exclude = true)
	String getLicenseUsageNodeName();
	
	/* config for EUM */
	boolean isEumWebAnalyzeEnabled();
	
	/* config for EUM Web Lite */
	boolean isEumWebLiteEnabled() throws ServerException;
	
	/* config for EUM Mobile Lite */
    boolean isEumMobileLiteEnabled() throws ServerException;

    @AS3CodeGen(exclude = true)
    String getPushNotificationServiceURI();

    @AS3CodeGen(exclude = true)
    boolean isPushNotificationServiceEnabled();

    public boolean getApmEventServiceGlobalControlEventsFlag();

    public boolean getApmEventServiceEventMysqlWriteFlag();

    public boolean nonEumEventsUseOnPremiseEventSvc();

    public String getApmEventsEventServiceUrl();

    public String getApmEventsEventServiceKey();

    public String getDbMonEventServiceUrl();

    public String getDbMonEventServiceKey();

    public String getAnalyticsEventServiceUrl();

    public String getAnalyticsEventServiceKey();

    // start normalized/schema based events config
    public String getMetadataEventServiceUrl();

    public String getMetadataEventServiceKey();
    // end normalized/schema based events config

    public Boolean onPremiseEventServiceProxyUsesSsl();

    /**
     * Same wrapper type as onPremiseEventServiceProxyUsesSsl, so the same null handling applies
     * before unboxing.
     */
    public Boolean saasEventServiceProxyUsesSsl();

	@AS3CodeGen(exclude = true)
	public int getAnalyticsScheduledQueriesBatchSize();

	public boolean isAnalyticsRelevantFieldsEnabled();

	public boolean isAnalyticsADQLQueryChunkingEnabled();

	public boolean isAnalyticsBusinessOutcomesFlowmapEnabled();

	public boolean isAnalyticsDecisionTreeAnalysisEnabled();

	public boolean isAnalyticsTypeConversionEnabled();

	public boolean isAnalyticsLandingPageEnabled();

    public boolean isAnalyticsAutoDataCollectionEnabled();

    public String getEumCloudHostName();

    public String getEumSyntheticShepherdHostName();
    
    public String getEumSyntheticSchedulerHostName();
    
    public boolean isEumSyntheticOnpremInstallation();
    
    public String getEumAnalyticsServiceHostName();

    public String getEumBeaconHostName();
    
    public String getEumBeaconHostNameHttps();
    
    public String getEumJsAgentCdnHostHttp();
    public String getEumJsAgentCdnHostHttps();
    public boolean isEumJsAgentCdnHostHttpsDefined();

    public String getEumScreenshotHost();

    public String getUiUsageTrackingUrl();
    public String getUiUsageIdentifyUrl();
    public String getUiUsageTrackingApiKey();
    public String getNewUiUsageTrackingApiKey();

	/*Gets the Amplitude API key for tracking new UI usage*/
    public String getUiUsageTrackingAmplitudeApiKey();

	public boolean getUiUsageEnabled();

	public String getBackendUsageTrackingApiKey();

	public boolean isBackendUsageTrackingEnabled();

    public boolean isSendEumAppInstrumentedTrackEventEnabled();

	/**
	 * <p>	Http Session can be created with time out value. Beyond that it destroys itself.	</p>
     * <p>	When this session time out was there on UI side, that API spawns a big task of 	</p>
     * <p>	culling all old sessions.											 				</p>
     * <p>	Now UI has this generic timer config. It'll ping server every this seconds. 	</p>
     * <p>	So the session needs to be alive for that much time. 							</p>
     *
     * <p>	Returned value will be in seconds!!!											</p>
     */
	int getHttpSessionInactiveTimeout();


	/**
	 * <p>	Sometimes UI will become dead 					</p>
	 * <p>	We don't want to keep them running in the browser.					</p>
	 *
	 * <p>	Returned value will be in seconds!!!											</p>
	 */
	public int getUiInactivityTimeout();

	/**
	 * 	How long can an agent session live without a heart beat?
	 * 	Essentially used when we get orphan nodes wh/ still kickin.
	 *
	 * @return The time in seconds.
	 */
	public int getAgentSessionTimeout();

	/**
	 * Returns whether audit logs should be saved in a file.
	 */
	public boolean isAuditLogFileEnabled();

	/**
	 * The location where audit log files should be saved
	 */
	public String getAuditLogFileLocation();

	/**
	 * The max size of an audit log file in MB
	 */
	public int getAuditLogFileSize();

	/**
	 * The maximum number of audit log files along with the currently active log file that can exists at a given time.
	 */
	public int getAuditLogFileCount();

	public boolean isAasMultitenantCustomActionLocalExecutionEnabled();

    public boolean isAasRemoteExecutionEnabled();

	public String getAasServiceDiscoveryHostName();

	public String getAasServiceExecutionHostName();

	public int getAasMaxServiceRetry();

	public int getAasReadTimeoutMillis();

	public String getAasServiceAclToken();

	public String getAasDiscoveryAclToken();
	/**
	 * Get the System Use Notification Message
	 */
	public String getSystemUseNotificationMessage();

	/**
	 * Get the root url for the DBMon service.
	 * @return DB Mon service URL
	 */
	public String getDBMonServiceURL();

	/**
	 * Get the time period for which associated config history will be
	 * retained after a config is deleted.
	 * @return The number of days config data is retained
	 */
	public int getDBMonConfigDataRetentionPeriod();

	public boolean isCacheBTMetrics();
	public boolean isRSDcountCacheEnabled();

	/**
	 * Gets the max number of documents to be removed in one iteration only
	 */
	public int getIncidentPurgeBatchSize();

	/**
	 * <p>	root cause analysis service url.	</p>
	 *
	 * @return - RCA service url.	</p>
	 */
	public String getRcaHostname();
	
	/**
	 * <p>	Backend configuration resolution invocation interval in seconds	</p>
	 *
	 * @return - Backend configuration resolution invocation interval in seconds	</p>
	 */
	public int getBackendConfigResolutionInterval();
	
	/**
	 * <p>	Backend configuration resolution Batch Size (number of configurations to be resolved in one iteration) </p>
	 *
	 * @return - Backend configuration batch size</p>
	 */
	public int getBackendConfigResolutionBatchSize();
	
	/**
	 * <p>	Whether the search is done in sync mode(searches app boundaries, tiers, nodes etc.)
	 *
	 * @return - Whether the search is done in sync mode
	 */
	public boolean isEntitySearchSyncEnabled();
	/*
	 * Max request in EntityTypeMetricProvider.getAppAgentNodes per second
	 */
	public int getMaxEntitySearchRequestsPerSecPerAccount();
	/*
	 * Max request in Controller Rest Api per second
	 */
	public int getMaxControllerRestApiRequestPerSecPerAccount();
	
	/**
	 * Timeout given in the Thread waitng to get results
	 */
	public int getEntitySearchRequestTimeout();
	

	/**
	 * Timeout given in the Thread waitng to get results from Asynchronous api
	 */
	public int getAsyncEndpointRequestTimeout();

    /**
	 * Returns true if config cache is integrated with the else part, fase otherwise
	 */
	public boolean isIntegratedConfigCache();
    
	/**
	 * This interface offers no way to mark this migration done. The same holds for the two process
	 * snapshot migration flags below and the NetViz flags; compare
	 * setCustomDashboardV4MigrationDone.
	 */
	public boolean isMetricTableMigrationForCacheableIndexDone();

    public boolean isProcessSnapshotPropertiesTableMigrationDone();

    public boolean isProcessSnapshotArchivePropertiesTableMigrationDone();

    /**
     * Returns true if the http request action plan type migration is done.
     */
    public boolean isHttpRequestActionPlanMigrationDone();

    /**
     * get the custom gdpr config for given url and company
     */
    public String getGdprCustomEmail();
    public String getGdprCustomCompany();
    public String getGdprCustomText();
    /**
	 * Returns true if ldap auth is enabled
	 */
    public boolean isMdsLdapAuthEnabled();

    /**
	 * Returns true if saml auth is enabled
	 */
    public boolean isMdsSamlAuthEnabled();

	public boolean isAuthResultCacheEnabled();

    public boolean isNetViz4_5MigrationDone();

    public boolean isNetVizHealthRuleMigrationDone();

    /**
     * Fetching the frequency controlling the task to purge metadata past expiry period.
     */
    public int getNetVizMetadataPurgerTaskPeriodicity();

    /**
     * Fetching the time-period for which data would be purged in the background that exceeds expiry
     */
    public int getNetVizMetadataPurgerExpiryPeriod();

    public boolean isNetVizAciIntegrationEnabled();

    public boolean isNetVizLinkMetricBatchQueryEnabled();

    public int getNetVizLinkMetricBatchQuerySize();

    public int getNetVizAppFlowMapLoadTimeThreshold();

    public int getNetvizMetricBrowserMaxFlowgroupsPerTier();

    public int getNetVizMaxEntitiesLoadedFromDB();

    public int getNetVizMaxNetworkLinksInCache();

    public boolean shallPurgeDataFromOlderAgents();
    
    /* No of events generated at a time */
    public int getEventIdGeneratorChunkSize();
    
    /* No of request snapshots generated at a time */
    public int getSnapshotIdGeneratorChunkSize();
    
	/* Interval to flush Events to MySQL database in milliseconds */    
    public int getEventsMySQLFlushInterval();
    
	/* Interval to flush Snapshots to MySQL database in milliseconds */    
    public int getSnapshotsMySQLFlushInterval();
    
	/* Interval to flush Process Snapshots to MySQL database in milliseconds */    
    public int getProcessSnapshotsMySQLFlushInterval();
    
	/* Interval to flush Machine Snapshots to MySQL database in milliseconds */    
    public int getMachineSnapshotsMySQLFlushInterval();

    public boolean isAnomalyDetectionEnabled();

    public boolean isRcaSnapshotListEnabled();
    
    public String getKafkaInputTopicForAnomalyDetection();
    
    public String getKafkaBootstrapServersForAnomalyDetection();
    
    public String getKafkaGroupIdForAnomalyDetection();
    
    public int getKafkaConsumerThreadsForAnomalyDetection();
    
    public String getAnomalyDetectionServiceUrl();
    
    public long getKafkaPollTimeoutMillisForAnomalyDetection();
    
    public String getSchemaRegistryUrlForAnomalyDetectionConsumer();

    public String getSchemaRegistryUrlForAnomalyDetectionConfigProducer();

    public boolean isSchemaRegistryEnabledForAnomalyDetection();

    public String getBootstrapServersForAnomalyDetectionConfigProducer();

    public String getKafkaOutputTopicForAnomalyDetectionConfig();

    public boolean isAnomalyDetectionKafkaConsumerSSLEnabled();

    public boolean isAnomalyDetectionKafkaProducerSSLEnabled();

    /**
	 * Returns if metric rest api chunking is enabled
	 */
	public boolean isMetricRestApiChunkingEnabled();
    
    /**
	 * Returns the app server agent max limit
	 */
    @AS3CodeGen(exclude = true)
	public int getAppServerAgentMaxLimit();

    /*
     * Returns if web primary metrics collection is enabled or not
     */
	public boolean isEumWebPrimaryMetricEnabled();

    /*
     * Returns if feature -- metric query based on their granularity has been enabled
     */
    public boolean isMetricQueryServiceEnabledWithGranularity();
    
	/**
	 * Read side of the only migration flag this interface can also set, through
	 * setCustomDashboardV4MigrationDone below.
	 */
	public boolean isCustomDashboardV4MigrationDone();

    /**
     * Takes no argument, so through this interface the flag can only be turned on, never back off.
     * Unlike its getter, it declares the checked ServerException.
     */
    public void setCustomDashboardV4MigrationDone() throws ServerException;

	public String getPersistentDataStore();

    /**
     * Returns long, unlike the int retention getters above, so converting to milliseconds needs no
     * widening. For example, 30 days is 43200 minutes, or 2592000000 ms, which fits in long but
     * not in int.
     */
    public long getTimescaleMinDataRetentionInMin();

    /**
     * Same long minutes as the one-minute retention above, so the same conversion holds without
     * overflow.
     */
    public long getTimescaleTenMinDataRetentionInMin();

	// timescale connection config
    public String getTimescaleJdbcUrl();

    public String getTimescaleDbUser();

    public String getTimescaleDbPassword();

    public long getTimescaleClientIdleTimeoutInMs();

    public int getTimescaleClientMaxConnections();
}
