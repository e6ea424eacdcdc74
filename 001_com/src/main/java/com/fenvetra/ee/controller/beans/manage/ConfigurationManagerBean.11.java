package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import java.util.concurrent.TimeUnit;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Stateless bean exposed through both local interfaces. Each getter reads one configuration key.
 * Where a key may be absent, the getter either supplies its own default or requires the key to be
 * present.
 */
@Stateless
@Interceptors(GuiceInterceptor.class)
@Local(
  {
    IConfigurationManager.class, IConfigurationManagerInternal.class
  })
public class ConfigurationManagerBean extends AControllerSessionBean implements
                                                                    IConfigurationManagerInternal {
  // One day in milliseconds (86,400,000). Used when the journal retention key is absent.
  public static final long MDS_JOURNAL_RETENTION_TIME_IN_MS_DEFAULT = TimeUnit.DAYS.toMillis(1);


  /**
   * Returns the AAS service execution host name.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getAasServiceExecutionHostName() {
    // Returns the stored string as is, with no default applied.
    return getConfigurationItem("aas.service.execution.host").getValue();
  }

  /**
   * Returns the number of times a service should be retried
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getAasMaxServiceRetry() {
    String maxServiceRetry = (String) getSafeConfigurationPropertyValue(
        "aas.max.service.retry");

    // The key must be present and hold a decimal int. A null or non-numeric value makes
    // Integer.parseInt throw NumberFormatException.
    return Integer.parseInt(maxServiceRetry);
  }

  /**
   * Returns the read time out for a REST Invocation
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getAasReadTimeoutMillis() {
    String readTimeout = (String) getSafeConfigurationPropertyValue(
        "aas.read.time.out.millis");
    return Integer.parseInt(readTimeout);
  }

  /**
   * Returns the AAS service ACL token.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getAasServiceAclToken() {
    // Returns the stored token string as is, with no default applied.
    return getConfigurationItem("aas.service.acl.token").getValue();
  }

  /**
   * Returns the ACL token for the AAS discovery service.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getAasDiscoveryAclToken() {
    return getConfigurationItem("aas.discovery.acl.token").getValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getSystemUseNotificationMessage() {
    // Returns null when the key is absent. No default text is supplied.
    return (String) getSafeConfigurationPropertyValue("system.use.notification.message");
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getDBMonServiceURL() {
    return (String) getSafeConfigurationPropertyValue("dbmon.service.remote.url");
  }

  /**
  *
  * {@inheritDoc}
  */
 @Override
 @TransactionAttribute(TransactionAttributeType.SUPPORTS)
 public int getDBMonConfigDataRetentionPeriod() {
   // Unboxing requires the stored value to be a non-null Integer. A missing key throws
   // NullPointerException, and a String value throws ClassCastException.
   return (Integer) getSafeConfigurationPropertyValue("dbmon.config.data.retentionperiod");
 }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isCacheBTMetrics() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("bt.metric.cache.enabled");
    // Opt-in flag: absent or any value other than case-insensitive "true" gives false.
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  // Constant; no configuration key is read. This method and the others below without
  // @TransactionAttribute take the bean's default transaction attribute instead of SUPPORTS.
  @Override
  public boolean isRSDcountCacheEnabled() {
    return false;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getPushNotificationDeviceStaleDurationInDays() {
    String days = (String) getSafeConfigurationPropertyValue("push.notification.device.stale.duration");
    // Absent key gives 15 days. A present value must be a decimal int.
    return days != null ? Integer.parseInt(days) : 15;
  }

  @Override
  public int getIncidentPurgeBatchSize() {
    // Same unboxing rule as the retention period: the value must be stored as a non-null Integer.
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.incident.purge.batch.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleEvalItemCount() {
	String limit = (String) getSafeConfigurationPropertyValue("appdynamics.health.rule.eval.item.limit");
	// Absent means no practical limit, since Long.MAX_VALUE cannot be reached by an item count.
	return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleEvalItemCountPerController() {
	String limit = (String)getSafeConfigurationPropertyValue("appdynamics.health.rule.eval.item.limit.per.controller");
	// Same no-limit default as the global eval item limit.
	return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleEvalItemCountPerAccount() {
	String limit = (String)getSafeConfigurationPropertyValue("appdynamics.health.rule.eval.item.limit.per.account");
	// Same no-limit default as the global eval item limit.
	return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleCountPerController() {
    String limit = (String) getSafeConfigurationPropertyValue("appdynamics.health.rule.count.per.controller.limit");
    // Same no-limit default as the other health rule limits.
    return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public long getLimitForHealthRuleCountPerAccount() {
    String limit = (String) getSafeConfigurationPropertyValue("appdynamics.health.rule.count.limit.per.account");
    // Same no-limit default as the other health rule limits.
    return limit != null ? Long.parseLong(limit) : Long.MAX_VALUE;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isHealthRuleLimiterEnabled() {
	String isEnabled = (String)getSafeConfigurationPropertyValue("appdynamics.health.rule.limiter.enabled");
    // Opt-in: the limiter stays off unless the key is explicitly "true".
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  public boolean isControllerMdsDataConsistencyCheckerEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue
        ("controller.mds.data.consistency.checker.enabled");
    // Opt-out flag: an absent key leaves the checker enabled, and only an explicit non-"true"
    // value disables it.
    return isEnabled == null ? true : Boolean.parseBoolean(isEnabled);
  }

  @Override
  public long getControllerMdsDataConsistencyCheckInterval() {
    String interval = (String) getSafeConfigurationPropertyValue
        ("controller.mds.data.consistency.check.interval");
    // Absent key gives 60. A present value must parse as a long.
    return interval == null ? 60L : Long.parseLong(interval);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isAuthResultCacheEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("appdynamics.auth.result.cache.enabled");
    // Boolean.parseBoolean returns false for null, so an absent key disables the cache.
    return Boolean.parseBoolean(isEnabled);
  }

  @Override
  public boolean isMdsCommonDSEnabled(){
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.common.data.source");
    // Opt-out like the consistency checker: absent means the common data source is used.
    return isEnabled == null ? true : Boolean.parseBoolean(isEnabled);
  }

  @Override
  public int getMdsCommonDSConnMax(){
    String conns = (String) getSafeConfigurationPropertyValue("mds.common.db.connection.max");
    // Absent min and max keys both default to 100, so by default the pool size is fixed at 100.
    return conns == null ? 100 : Integer.parseInt(conns);
  }

  @Override
  public int getMdsCommonDSConnMin(){
    String conns = (String) getSafeConfigurationPropertyValue("mds.common.db.connection.min");
    return conns == null ? 100 : Integer.parseInt(conns);
  }

  @Override
  public long getEntityJournalRetentionTimeInMs() {
    String retentionTime = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.retention.time.in.ms");
    // A present value must parse as a long number of milliseconds.
    return retentionTime == null ? MDS_JOURNAL_RETENTION_TIME_IN_MS_DEFAULT : Long.parseLong(retentionTime);
  }

  @Override
  public int getEntityJournalPurgeBatchSize() {
    String size = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.purge.batch.size");
    // Absent key gives 1000 rows per purge batch.
    return size == null ? 1000 : Integer.parseInt(size);
  }

  @Override
  public int getEntityJournalPurgeIntervalInHour() {
    String hours = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.purge.interval.in.hour");
    // Absent key gives a 4 hour purge interval.
    return hours == null ? 4 : Integer.parseInt(hours);
  }

  @Override
  public int getMaxEntityJournalPurgeTaskTimeInMin() {
    String minutes = (String) getSafeConfigurationPropertyValue
      ("mds.entity.journal.purge.time.max.in.min");
    // Absent key caps a purge task at 30 minutes.
    return minutes == null ? 30 : Integer.parseInt(minutes);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isEntitySearchSyncEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("appdynamics.entity.search.sync.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsEntitySimMachineAsyncDualWriteEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.entity.sim.machine.async.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsEntityNodeAsyncDualWriteEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.entity.node.async.dual.write.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsEntityMachineAsyncDualWriteEnabled() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("mds.entity.machine.async.dual.write.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean usePolicyEvaluationSeverityOptimization() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("appdynamics.policy.evaluation.severity.optimization.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public String getRcaHostname() {
    return getConfigurationItem("rca.service.hostname").getValue();
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getEventHandlingThreadPoolSize() {
    // Must be stored as a non-null Integer; the cast does not parse strings.
    return (Integer) getSafeConfigurationPropertyValue("event.handling.thread.pool.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxEntitySearchRequestsPerSecPerAccount() {
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.entitysearch.max.requests.per.sec.per.account");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxControllerRestApiRequestPerSecPerAccount() {
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.controller.rest.max.request.per.sec.per.account");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getEntitySearchRequestTimeout() {
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.entitysearch.request.timeout");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getAsyncEndpointRequestTimeout() {
    return (Integer) getSafeConfigurationPropertyValue("appdynamics.ui.async.endpoint.request.timeout");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isIntegratedConfigCache() {
    String isEnabled = (String) getSafeConfigurationPropertyValue("integrated.config.cache.enabled");
    return isEnabled != null && Boolean.parseBoolean(isEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMetricTableMigrationForCacheableIndexDone() {
    // Records whether a one-time migration has already run. Absent means it has not.
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.metric.table.cacheable.index.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isProcessSnapshotPropertiesTableMigrationDone() {
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.process.snapshot.properties.table.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isProcessSnapshotArchivePropertiesTableMigrationDone() {
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.process.snapshot.archive.properties.table.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isHttpRequestActionPlanMigrationDone() {
    String alreadyDone = (String) getSafeConfigurationPropertyValue("appdynamics.http_request_action_plan.table.migration.done");
    return alreadyDone != null && Boolean.parseBoolean(alreadyDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxOutstandingSelfBackendResolutionsLimit() {
    // Must be stored as a non-null Integer; the cast does not parse strings.
    return (Integer) getSafeConfigurationPropertyValue("federation.max.outstanding.self.backend.resolutions");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getFederationThreadPoolSize() {
    return (Integer) getSafeConfigurationPropertyValue("federation.thread.pool.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isFetchFederatedEntityStatusInParallelEnabled() {
    // Absent key gives false, so entity status is fetched sequentially unless explicitly enabled.
    return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("fetch.federation.entity.status.in.parallel"));
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNumThreadsForFetchingFederatedEntitiesHealth() {
    return (Integer) getSafeConfigurationPropertyValue("federated.entity.health.fetch.thread.size");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxFederationFriendConfigurationsPermitted() {
    return (Integer) getSafeConfigurationPropertyValue("federation.max.friend.configs.permitted");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getMaxOutstandingSelfBackendResolutionsPerFriend() {
    return (Integer) getSafeConfigurationPropertyValue("federation.max.outstanding.self.backend.resolutions.per.friend");
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean enableDashboardLimits() {
      ConfigurationItem item = getConfigurationItem("appdynamics.controller.dashboard.limit.enabled");
      if (item != null) {
          String isEnabled = item.getValue();
          // Boolean.valueOf returns the shared Boolean.TRUE instance, so this identity check holds
          // exactly when the value parses as true. A missing item yields false.
          return Boolean.valueOf(isEnabled) == Boolean.TRUE;
      }
      return false;
  }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean applyDashboardLimitsToAllEntities() {
    	ConfigurationItem item = getConfigurationItem("appdynamics.controller.dashboard.limit.all.entities");
    	 if (item != null) {
             // Yields the same value as item above; when the parsed value is not true the method
             // returns false.
             String isEnabled = getConfigurationItem("appdynamics.controller.dashboard.limit.all.entities").getValue();
             return Boolean.valueOf(isEnabled) == Boolean.TRUE;
         }
         return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getGdprCustomEmail() {
        return getConfigurationItem("gdpr.custom.email").getValue();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getGdprCustomCompany() {
        return getConfigurationItem("gdpr.custom.company").getValue();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getGdprCustomText() {
        return getConfigurationItem("gdpr.custom.text").getValue();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxBtToPurgePerExecution() {
      // Must be stored as a non-null Integer; the cast does not parse strings.
      return (Integer) getSafeConfigurationPropertyValue("max.bt.to.purge.per.execution");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxBtToFetchPerApplicationForStaleEvaluation() {
      return (Integer) getSafeConfigurationPropertyValue("max.bt.purge.fetch.per.application");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxBtToPurgePerTransaction() {
      return (Integer) getSafeConfigurationPropertyValue("max.bt.to.purge.per.transaction");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getDisDiagnosticLoggingMachineId() {
      return (Integer) getSafeConfigurationPropertyValue("dis.diagnostics.machineId");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getKafkaUrl(String source){
      // The per-source key wins. For source "foo", "kafka.foo.url" is read first, and
      // "kafka.default.url" is used only when that key is absent.
      return (String) ((getSafeConfigurationPropertyValue("kafka." + source + ".url") == null) ?
          getSafeConfigurationPropertyValue("kafka.default.url") : getSafeConfigurationPropertyValue("kafka." + source + ".url"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isSeekToLatestEnabled(String topicPrefix){
      // The key is built from the prefix, for example "kafka.metrics.seek.latest" for prefix
      // "metrics". Absent means false.
      return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("kafka." + topicPrefix + ".seek.latest"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getKafkaTopicName(String topicPrefix){
      // No default: an absent key yields null.
      return (String) getSafeConfigurationPropertyValue("kafka." + topicPrefix + ".topic.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isDisProducerEnabled(){
      return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("dis.metrics.producer.enabled"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isKafkaEnabled(String source){
      Boolean isEnabled = Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("kafka." + source + ".enabled"));
      // Kafka counts as enabled only when the flag parses as true and this app server runs in
      // ACTIVE mode. Any other mode returns false, whatever the flag says.
      Boolean isActive = getAppServerMode() == AppServerMode.ACTIVE ? true : false;
      return isEnabled && isActive;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getKafkaConfigPollInterval(String source){
      // Absent interval yields 0. A present value must be a decimal int string.
      if (getSafeConfigurationPropertyValue("kafka." + source + ".refresh.interval") == null){
        return 0;
      }
      return Integer.parseInt((String)getSafeConfigurationPropertyValue("kafka." + source + ".refresh.interval"));
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isKafkaAsync(String source){
      return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("kafka." + source + ".async"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getKafkaNumOfThreads(String source){
      // Absent thread count yields 0. A present value must be a decimal int string.
      if (getSafeConfigurationPropertyValue("kafka." + source + ".num.threads") == null){
        return 0;
      }
      return Integer.parseInt((String)getSafeConfigurationPropertyValue("kafka." + source + ".num.threads"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getKafkaConsumerGroup(String source){
      // No default: an absent key yields null.
      return (String)getSafeConfigurationPropertyValue("kafka." + source + ".consumer.group");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isZerofillDisabled() {
        // Absent or non-"true" keeps zero fill active.
        return Boolean.parseBoolean((String)getSafeConfigurationPropertyValue("disable.zero.fill"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isDuplicatePartitionAlteration() {
        String duplicatePartitionAlteration = (String)getSafeConfigurationPropertyValue(
                "appdynamics.controller.duplicate.partition.alteration");
        // Absent or non-"true" gives false.
        return Boolean.parseBoolean(duplicatePartitionAlteration);
    }
}
