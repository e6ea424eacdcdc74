/*
 * Declares the EJB local view of the controller's configuration settings, adding cache control, an
 * internal setter and typed getters to IConfigurationManager. Each setting is read through its own
 * method that returns int, long, boolean, String or a settings object. Among the setters, only the
 * generic setConfigurationValueInternal takes a name and a value as strings. The methods that
 * change state declare the checked ServerException, and none of the getters do, so reads need no
 * exception handling.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.services.config.model.ProxyConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

import javax.ejb.Local;

@Local
public interface IConfigurationManagerInternal
extends IConfigurationManager {
	

	// =========================================================
	// Cache related
	// =========================================================	
	/** 
	 * Populate the configuration manager cache with the latest map
	 */
	void initCache();
	/**
	 * Reloads the configuration manager cache with all values.
	 */
	void refreshCache();
	
	/**
	 * Update only the entities configurations
	 */
	void refreshEntitiesCacheInternal() throws ServerException;
	
	/**
	 * Evict stale cache elements.
	 */
	void evictStaleCacheElementsInternal();

	
	// =========================================================
	// Internally visible configuration manager methods
	// =========================================================
	/** 
	 * Sets the specified configuration value. 
	 * If it is not reloadable flag, we need to refresh all cluster nodes.
	 */
	void setConfigurationValueInternal(
		String configurationName, String configurationValue, 
		boolean overrideFlag) 
	throws ServerException;
		

	// =========================================================
	// Settings
	// =========================================================
	public int getMaxDurationOneMinMetricDataMillis();

	/**
	 * This sits beside the Millis variant above, and both return int; the declarations don't say
	 * how the two values relate, so check the implementation before using one in place of the
	 * other.
	 */
	public int getMaxDurationOneMinMetricData();
	
	public int getOneMinMetricDataPartitionDuration();
	
	public int getOneMinMetricDataPartitionCount();
	
	public int getMaxDurationTenMinMetricDataMillis();

	public int getMaxDurationTenMinMetricData();

	public int getTenMinMetricDataPartitionDuration();

	public int getTenMinMetricDataPartitionCount();

	/**
	 * The one- and ten-minute millisecond durations are returned as int, so neither can exceed
	 * 2,147,483,647 ms, which is about 24.8 days. The sixty-minute one, kept for days, is a long.
	 */
	public long getMaxDurationSixtyMinMetricDataMillis();

	/**
	 * Unlike its Millis sibling above, this sixty-minute value is an int, so whatever unit it
	 * uses, it cannot exceed 2,147,483,647.
	 */
	public int getMaxDurationSixtyMinMetricData();

	public int getSixtyMinMetricDataPartitionDuration();

	public int getSixtyMinMetricDataPartitionCount();
	
	public boolean isControllerSAAS();

	/**
	 * AppServerMode has no import, so it resolves from this same package.
	 */
	public AppServerMode getAppServerMode();

	/**
	 * Unlike the getter above, this setter declares ServerException, so callers that change the
	 * mode must catch or rethrow it.
	 */
	public void setAppServerMode(AppServerMode appServerMode)
			throws ServerException ;

	public int getAccountPurgeApplicationLimit();
	
	public int getAccountPurgeLimit(); 
	

	public int getMaxNoOfDotNetAppAgentLUsPerMachine();

	public int getHealthRuleThreadPoolSize();

	public int getPolicyThreadPoolSize();

	public int getDigestThreadPoolSize();
	
	public int getEventProcessingQueueMaxAllowedBacklog();
	
	public int getCustomActionMaxNewActionsPerMin();

	public int getMaxEmailActionsPerMin();

	public int getMaxSMSActionsPerMin();

	public int getMaxHttpActionsPerMin();

	/**
	 * The JIRA caps are three separate getters: per account per minute, per health rule per
	 * minute, and requests per account per second.
	 */
	public int getAllowedJiraActionsPerMinPerAccount();
	
	public int getAllowedJiraActionsPerMinPerHealthrule();
	
	public int getAllowedJiraRequestsPerSecPerAccount();

	public int getAppAgentMaxNewActionsPerMin();

	public int getMachineAgentMaxNewActionsPerMin();
	
	public int getAppAgentPendingActionsTimeout();
	
	public int getMachineAgentPendingActionsTimeout();
	
	public int getAppAgentInProgressActionsTimeout();
	
	public int getMachineAgentInProgressActionsTimeout();
	
	public String getEventServiceVerificationURL();
	
	/**
	 * Unlike most getters here, these two take an application name, so their results can differ
	 * from one name to another.
	 */
	public String getCappsServiceProxyTo(String appName);
	
	public String getCappsServicePrefix(String appName);
	
	public int getEventServiceEventsRetrievalSize();
	
	public int getEventServiceSnapshotsRetrievalSize();
	
	public int getEventsMaxQuerySize();
	
	public int getLicenseUsageDataRetentionPeriod();
	
	public int getLicenseValidatorAccountsBatchNumber();
	
	public boolean isTrialLicenseDowngradeResetAgentEnabled();
	
	public int getMinimumLoadForRuleProcessing();
	
	/**
	 * This sits among the plain getters but acts on cache statistics, and it is the only method in
	 * this block that throws ServerException.
	 */
	public void resetCacheStatisticsInternal() throws ServerException;

	public int getEventDataMinimalResultSetSize();
	
	public int getEventDataMaxQueryAttempts();

	/**
	 * Both bucket sizes are long, but only the request one names its unit.
	 */
	public long getEventDataQueryTimeBucketSize();
	
	public long getRequestDataQueryTimeBucketSizeInMillis();
	
	public int getJmxEntityRegistrationFailureRetryCount();

	public int getJmxEntityRegistrationFailureRetryInterval();
	
	public int getWarRoomInactivityTimeout();
	
	public int getSnapshotsReadBatchSize();	
	
	public int getSnapshotsQueueSizeLimit();	
	
	public int getSnapshotsWriteBatchSize();
	
	public boolean isDBmonSnapshotsCaptureEnabled();
	
	public boolean loadEndToEndDataEnabled();
	
	/**
	 * There is no public modifier here, yet interface methods are implicitly public and abstract,
	 * so this is as visible as its public neighbours.
	 */
	String getControllerId();
	
	public int getPushNotificationDeviceStaleDurationInDays();
	
	public boolean isHealthRuleLimiterEnabled();
	
	/**
	 * The health rule limits are long and split by scope: per account, per controller, and one
	 * with no scope in its name. The declarations don't tie them to isHealthRuleLimiterEnabled
	 * above.
	 */
	public long getLimitForHealthRuleCountPerAccount();
	
	public long getLimitForHealthRuleEvalItemCountPerController();

	public long getLimitForHealthRuleEvalItemCount();
	
	public long getLimitForHealthRuleEvalItemCountPerAccount();
	
	public long getLimitForHealthRuleCountPerController();
	
	boolean isControllerMdsDataConsistencyCheckerEnabled();
	
	long getControllerMdsDataConsistencyCheckInterval();
	
	boolean usePolicyEvaluationSeverityOptimization();
		
	boolean isMdsEntitySimMachineAsyncDualWriteEnabled();
	
	boolean isMdsEntityNodeAsyncDualWriteEnabled();
	
	boolean isMdsEntityMachineAsyncDualWriteEnabled();
	
	int getEventHandlingThreadPoolSize();
	
	ProxyConfiguration getNonEumEventServiceProxySettings();
	
	/**
	 * The retention periods are int, and none of these names states a unit.
	 */
	int getApplicationRetentionPeriod();
	
	int getTierRetentionPeriod();
	
	int getInfoPointRetentionPeriod();
	
	int getErrorADDRetentionPeriod();
	
	int getSEPADDRetentionPeriod();
	
	int getBackendRetentionPeriod();
	
	boolean isMdsCommonDSEnabled();
	
	int getMdsCommonDSConnMax();
	
	int getMdsCommonDSConnMin();
	
	int getMaxOutstandingSelfBackendResolutionsLimit();
	
	int getFederationThreadPoolSize();
	
	boolean isFetchFederatedEntityStatusInParallelEnabled();
	
	int getNumThreadsForFetchingFederatedEntitiesHealth();
	
	int getMaxFederationFriendConfigurationsPermitted();
	
	int getMaxOutstandingSelfBackendResolutionsPerFriend();
	
	int getFederationResourceReadTimeOutMs();
	
	int getFederationResourceConnectTimeOutMs();
	
	boolean enableDashboardLimits();
	
	boolean applyDashboardLimitsToAllEntities();
	
	/**
	 * There are three separate BT purge limits: per execution, per transaction, and BTs fetched
	 * per application for stale evaluation.
	 */
	int getMaxBtToPurgePerExecution();
	
	int getMaxBtToFetchPerApplicationForStaleEvaluation();
	
	int getMaxBtToPurgePerTransaction();
	
	/**
	 * The Kafka settings are keyed by a String account id, so a numeric id must be turned into
	 * text first; isDisProducerEnabled and getDisDiagnosticLoggingMachineId take no account.
	 */
	String getKafkaUrl(String accountId);
	
	String getKafkaTopicName(String accountId);
	
	boolean isKafkaEnabled(String accountId);
	
	boolean isDisProducerEnabled();
	
	int getKafkaConfigPollInterval(String accountId);
	
	boolean isKafkaAsync(String accountId);
	
	int getKafkaNumOfThreads(String accountId);
	
	String getKafkaConsumerGroup(String accountId);
	
	boolean isSeekToLatestEnabled(String accountId);
	
	int getDisDiagnosticLoggingMachineId();

	/**
	 * By their names, the journal settings use mixed units: retention in milliseconds as a long,
	 * the purge interval in hours, and the task cap in minutes. Comparing them needs conversion;
	 * for example, one hour is 3,600,000 ms.
	 */
	long getEntityJournalRetentionTimeInMs();
	
	int getEntityJournalPurgeBatchSize();
	
	int getEntityJournalPurgeIntervalInHour();
	
	int getMaxEntityJournalPurgeTaskTimeInMin();
	
	boolean isZerofillDisabled();
	
	boolean isDuplicatePartitionAlteration();
	
	boolean isMetadataPushEnabled();
	
	/**
	 * This is separate from getControllerId above; both return String, and nothing here relates
	 * them.
	 */
	String getControllerUniqueId();
	
	boolean getAllowOverageForAnalytics();
	
	@Override
	public boolean isMetricRestApiChunkingEnabled();

	/**
	 * The purger interval is named in minutes while the metric duration is named in hours.
	 */
	int getShortLivedMetricPurgerTimeIntervalInMin();

	int getShortLivedMetricDurationInHour();

	/**
	 * This pairs with the setter below, which takes a long and, unlike the getter, declares
	 * ServerException.
	 */
	long getIncidentVersion2TimeStamp();

	void setIncidentVersion2TimeStamp(long incident2ReleaseTimeInMs)
			throws ServerException;
	
	boolean isShortLivedMetricPurgerEnabled();

	int getShortLivedMetricPurgerMaxItems();

	boolean isJmxMetricPurgingEnabled();

	boolean isEumMetricPurgingEnabled();

	boolean isPurgeStaleCustomMetricsEnabled();

	boolean isPurgeStaleDiskMetricsEnabled();

	boolean isPurgeStaleNetworkMetricsEnabled();

	boolean isPurgeStaleProcessMetricsEnabled();

	boolean isPurgeStaleVolumeMetricsEnabled();
	
	/**
	 * Each purger has its own expected count as an int; nothing here defines how long the period
	 * is.
	 */
	int getMetricPurgerExpectedCountPerPeriod();
	
	int getJmxInstanceNamePurgerExpectedCountPerPeriod();

    int getShortLivedMetricPurgerExpectedCountPerPeriod();

    int getEumMetricPurgerExpectedCountPerPeriod();

    int getNodePurgerExpectedCountPerPeriod();

    int getHistoricalNodePurgerExpectedCountPerPeriod();

    int getShortLivedBtsPurgerExpectedCountPerPeriod();

    int getBtsPurgerExpectedCountPerPeriod();

    int getAppAgentDataPurgerExpectedCountPerPeriod();

    int getAddStacktracesPurgerExpectedCountPerPeriod();

    int getAddCollectionsPurgerExpectedCountPerPeriod();

    int getAddErrorsPurgerExpectedCountPerPeriod();
    
    int getSnapshotReadOptimizationCacheMaximumSizeSnapshot();

    int getSnapshotReadOptimizationCacheMaximumSizeRSD();

    int getSnapshotReadOptimizationCacheExpirationMinute();
    
    /**
     * This long timestamp has a setter below that declares ServerException, like the other setters
     * in this interface.
     */
    long getEntityHealthAvailabilityTimestamp();
    
    void setEntityHealthAvailabilityTimestamp(long entityHealthAvailabilityTimestamp) throws ServerException;
    
    boolean isAnalyticsMetricsDISPublishEnabled();
    
    boolean isAnalyticsMetricsEmbeddedDISPublishEnabled();

	/**
	 * Like most flags here, this takes no argument.
	 */
	boolean isCloudWatchIntegrationEnabled();
}
