package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import java.util.concurrent.TimeUnit;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Local stateless bean behind both configuration interfaces. Each getter reads one configuration
 * property by key and applies a fixed default only when the property is absent (null).
 */
@Stateless
@Local({IConfigurationManager.class, IConfigurationManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerBean extends AControllerSessionBean
                                   implements IConfigurationManagerInternal
{


  // Default minutes to store minute data in Timescale DB (4 hours)
  private final static Long TIMESCALE_MIN_DATA_RETENTION_MINUTES_DEFAULT = TimeUnit.HOURS.toMinutes(4);

  // Default minutes to store 10-minute data in Timescale DB (48 hours)
  private final static Long TIMESCALE_TEN_MIN_DATA_RETENTION_MINUTES_DEFAULT = TimeUnit.HOURS.toMinutes(48);

  // TimeUnit.MINUTES.toMillis(10) = 600000 ms. Unlike the retention defaults above, this value is
  // in milliseconds.
  private final static Long TIMESCALE_DB_CLIENT_IDLE_TIMEOUT_DEFAULT = TimeUnit.MINUTES.toMillis(10);

  private final static Integer TIMESCALE_DB_CLIENT_MAX_CONNECTIONS_DEFAULT = 20;

  // 12 * 60 = 720. It is used only when the periodicity property is absent.
  public static int NETVIZ_PURGER_TASK_PERIODICITY_DEFAULT = 12* 60;

  public static int NETVIZ_PURGER_EXPIRY_PERIOD_DEFAULT = 15;



  // SUPPORTS runs the read inside the caller's transaction if there is one, and without a
  // transaction otherwise. Methods without the annotation use the container's default attribute.
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsLdapAuthEnabled()
  {
    // Boolean.parseBoolean is true only for "true" in any letter case. Absent or any other text
    // gives false.
    final String mdsLdapAuthEnabled = (String) getSafeConfigurationPropertyValue("mds.ldap.auth.enabled");
    return Boolean.parseBoolean(mdsLdapAuthEnabled);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMdsSamlAuthEnabled()
  {
    final String mdsSamlAuthEnabled = (String) getSafeConfigurationPropertyValue("mds.saml.auth.enabled");
    return Boolean.parseBoolean(mdsSamlAuthEnabled);
  }

  @Override
  public boolean isMetadataPushEnabled()
  {
    return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("metadata.push.enabled"));
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetViz4_5MigrationDone()
  {
    final String alreadyDone =  (String)getSafeConfigurationPropertyValue("netviz.4_5.migration.done");
    // A missing property reads as not done, so the migration counts as pending until the flag is
    // stored as true.
    return (alreadyDone!=null) && (Boolean.parseBoolean(alreadyDone));
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetVizHealthRuleMigrationDone() {
    final String alreadyDone =  (String)getSafeConfigurationPropertyValue("netviz.healthrule.migration.done");
    return Boolean.parseBoolean(alreadyDone);
  }

  /***
   * If the administrator wishes to purge data sent by older NetViz agents immediately,
   * it is possible to use the following property to cause it.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean shallPurgeDataFromOlderAgents()
  {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.metadata.purger.purgeDataFromOlderAgents");
    return (value!=null) && (Boolean.parseBoolean(value));
  }

  @Override
  public int getEventIdGeneratorChunkSize() {
    final String value = (String)getSafeConfigurationPropertyValue("event.id.generator.chunk.size");
    // The default of 500 applies only when the property is absent. Stored text that is not an
    // integer makes Integer.parseInt throw NumberFormatException instead of falling back.
    return (value==null) ? 500 : Integer.parseInt(value);
  }


  @Override
  public int getSnapshotIdGeneratorChunkSize() {
    final String value = (String)getSafeConfigurationPropertyValue("snapshot.id.generator.chunk.size");
    return (value==null) ? 500 : Integer.parseInt(value);
  }

  @Override
  public int getEventsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("events.mysql.flush.interval");
    // Same rule for all flush intervals: 15 when absent, and NumberFormatException on non-numeric
    // text.
    return (value==null) ? 15 : Integer.parseInt(value);
  }

  @Override
  public int getSnapshotsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("snapshots.mysql.flush.interval");
    return (value==null) ? 15 : Integer.parseInt(value);
  }

  @Override
  public int getProcessSnapshotsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("process.snapshots.mysql.flush.interval");
    return (value==null) ? 15 : Integer.parseInt(value);
  }

  @Override
  public int getMachineSnapshotsMySQLFlushInterval() {
    final String value = (String)getSafeConfigurationPropertyValue("machine.snapshots.mysql.flush.interval");
    return (value==null) ? 15 : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMetadataPurgerTaskPeriodicity(){

    String value = (String) getSafeConfigurationPropertyValue("netviz.metadata.purger.periodicity");
    // Integer.parseInt accepts negative values and zero, so the stored value is returned
    // unchecked.
    return (value == null) ? NETVIZ_PURGER_TASK_PERIODICITY_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMetadataPurgerExpiryPeriod(){

    String value = (String) getSafeConfigurationPropertyValue("netviz.metadata.purger.expiryPeriod");
    return (value == null) ? NETVIZ_PURGER_EXPIRY_PERIOD_DEFAULT : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetVizAciIntegrationEnabled() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.aci.integration.enabled");
    return Boolean.parseBoolean(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizAppFlowMapLoadTimeThreshold() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.app.flowmap.load.time.threshold");
    return (value==null) ? 15 : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isNetVizLinkMetricBatchQueryEnabled() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.link.metric.batch.query.enabled");
    return Boolean.parseBoolean(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizLinkMetricBatchQuerySize() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.link.metric.batch.query.size");
    return (value==null) ? 5000 : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetvizMetricBrowserMaxFlowgroupsPerTier() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.metricbrowser.max.flowgroupspertier");
    return (value==null) ? 50000 : Integer.parseInt(value);
  }


  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMaxEntitiesLoadedFromDB() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.max.entities.loaded.from.db");
    return (value==null) ? 10000 : Integer.parseInt(value);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public int getNetVizMaxNetworkLinksInCache() {
    final String value = (String)getSafeConfigurationPropertyValue("netviz.metadata.max.networkLinks.in.cache");
    return (value==null) ? 10000 : Integer.parseInt(value);
  }

  @Override
  public String getControllerUniqueId() {
    final String value =  (String)getSafeConfigurationPropertyValue("controller.unique.id");
    // When the property is absent this returns the literal "default", so callers never receive
    // null here.
    return (value == null) ? "default" : value;
  }

    @Override
    public boolean getAllowOverageForAnalytics(){
        final String value =  (String)getSafeConfigurationPropertyValue("license.allow.analytics.overage");
        // A missing license overage property denies overage (false).
        return (value==null)?false:Boolean.parseBoolean(value);
    }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isMetricRestApiChunkingEnabled(){
    final String value =  (String)getSafeConfigurationPropertyValue("metric.rest.api.chunking.enabled");
    return (value==null)?false:Boolean.parseBoolean(value);
  }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getShortLivedMetricPurgerTimeIntervalInMin(){
        final String  minutes = (String)getSafeConfigurationPropertyValue("shortlived.metric.purger.time.interval.in.min");
        return (null == minutes) ? 30 : Integer.parseInt(minutes);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getShortLivedMetricDurationInHour(){
        final String hour = (String)getSafeConfigurationPropertyValue("shortlived.stale.metric.duration.in.hours");
        return (null == hour) ? 2 : Integer.parseInt(hour);
    }

  /**
   * This property keeps track of whether the Custom Dashboard migration to the V4 APIs is done or not.
   *
   * @return <b>true</b> if the Custom Dashboard migration to use new APIs is already done. <b>false</b> otherwise.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public boolean isCustomDashboardV4MigrationDone() {
    final String isDone = (String)getSafeConfigurationPropertyValue("com.appdynamics.platform.dashboard.v4.migration.done");
    // Reads the flag that setCustomDashboardV4MigrationDone writes as "true".
    return isDone != null && Boolean.parseBoolean(isDone);
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public void setCustomDashboardV4MigrationDone() throws ServerException {
    // Stores the text "true", which the reader above parses back as true.
    setConfigurationValueInternal("com.appdynamics.platform.dashboard.v4.migration.done", "true", false);
  }


  @Override
  public long getIncidentVersion2TimeStamp() {
    final String value = (String) getSafeConfigurationPropertyValue("incident.version.2.start.time");
    // No default here. An absent property passes null to Long.valueOf, which throws
    // NumberFormatException. setIncidentVersion2TimeStamp must have run first.
    return Long.valueOf(value);
  }

  @Override
  public void setIncidentVersion2TimeStamp(long timeStamp) throws ServerException {
    // Stored as decimal text via String.valueOf, so the getter can parse it back with
    // Long.valueOf.
    setConfigurationValueInternal(
            "incident.version.2.start.time",
            String.valueOf(timeStamp), false);
  }

  @Override
  public boolean isShortLivedMetricPurgerEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("shortlived.metric.purging.enabled");
    // Unlike most flags here, a missing property means enabled (true).
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public int getShortLivedMetricPurgerMaxItems() {
    // This property is cast to Integer, not String. A value held as text would throw
    // ClassCastException. The Integer is unboxed to int on return.
    final Integer value = (Integer) getSafeConfigurationPropertyValue("shortlived.metric.purging.maxitems");
    return (value == null) ? 1000 : value;
  }

  @Override
  public boolean isJmxMetricPurgingEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("metric.purging.jmx.enabled");
    // The purge defaults differ: JMX, custom, disk and network purging default to off. EUM,
    // process and volume purging default to on.
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isEumMetricPurgingEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("metric.purging.eum.enabled");
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleCustomMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.custom.enabled");
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleDiskMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.disk.enabled");
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleNetworkMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.network.enabled");
    return (value == null) ? false : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleProcessMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.process.enabled");
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public boolean isPurgeStaleVolumeMetricsEnabled() {
    final String value = (String) getSafeConfigurationPropertyValue("sim.metrics.purge.volume.enabled");
    return (value == null) ? true : Boolean.parseBoolean(value);
  }

  @Override
  public int getJmxInstanceNamePurgerExpectedCountPerPeriod() {
    // All expected-baseline counts are read as Integer objects, and each falls back to its own
    // default when absent.
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.jmx.instances.expected.baseline");
    return (count == null) ? 1000 : count;
  }

  @Override
  public int getMetricPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.metrics.expected.baseline");
    return (count == null) ? 5000 : count;
  }

  @Override
  public int getShortLivedMetricPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.metrics.shortlived.expected.baseline");
    return (count == null) ? 1000 : count;
  }

  @Override
  public int getEumMetricPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.metrics.eum.expected.baseline");
    return (count == null) ? 10000 : count;
  }

  @Override
  public int getNodePurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.nodes.expected.baseline");
    return (count == null) ? 2000 : count;
  }

  @Override
  public int getHistoricalNodePurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.nodes.historical.expected.baseline");
    return (count == null) ? 4000 : count;
  }

  @Override
  public int getShortLivedBtsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.bts.shortlived.expected.baseline");
    return (count == null) ? 100 : count;
  }

  @Override
  public int getBtsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.bts.expected.baseline");
    return (count == null) ? 1000 : count;
  }

  @Override
  public int getAppAgentDataPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.appagents.expected.baseline");
    return (count == null) ? 1000 : count;
  }

  @Override
  public int getAddStacktracesPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.add.stacktraces.expected.baseline");
    return (count == null) ? 10000 : count;
  }

  @Override
  public int getAddCollectionsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.add.collections.expected.baseline");
    return (count == null) ? 10 : count;
  }

  @Override
  public int getAddErrorsPurgerExpectedCountPerPeriod() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("purger.add.errors.expected.baseline");
    return (count == null) ? 10000 : count;
  }

  @Override
  public int getAppServerAgentMaxLimit() {
    final Integer count = (Integer) getSafeConfigurationPropertyValue("app.server.agent.max.limit");
    // Default cap of 100000 when the property is absent.
    return (count == null) ? 100000 : count;
  }

  @Override
  public int getSnapshotReadOptimizationCacheMaximumSizeSnapshot() {
    final Integer value = (Integer) getSafeConfigurationPropertyValue("snapshot.read.optimization.cache.maximum.size.snapshot");
    return (value == null) ? 1000 : value;
  }

  @Override
  public int getSnapshotReadOptimizationCacheMaximumSizeRSD() {
    final Integer value = (Integer) getSafeConfigurationPropertyValue("snapshot.read.optimization.cache.maximum.size.rsd");
    return (value == null) ? 20000 : value;
  }

  @Override
  public int getSnapshotReadOptimizationCacheExpirationMinute() {
    final Integer value = (Integer) getSafeConfigurationPropertyValue("snapshot.read.optimization.cache.expiration.minute");
    return (value == null) ? 10 : value;
  }

  @Override
  public long getEntityHealthAvailabilityTimestamp() {
    final String value = (String) getSafeConfigurationPropertyValue("entity.health.availability.time");
    // Like the incident timestamp, there is no default. An absent property makes Long.valueOf
    // throw NumberFormatException, so setEntityHealthAvailabilityTimestamp must have stored a
    // value first.
    return Long.valueOf(value);
  }

  @Override
  public void setEntityHealthAvailabilityTimestamp(long timeStamp) throws ServerException {
    setConfigurationValueInternal(
        "entity.health.availability.time",
        String.valueOf(timeStamp), false);  }

  @Override
  public String getPersistentDataStore() {
    // Returns null when the property is absent. Callers must handle null.
    return (String) getSafeConfigurationPropertyValue("appdynamics.persistent.data.store");
  }

  @Override
  public long getTimescaleMinDataRetentionInMin() {
    String minRetStr = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.min.retention");

    // The Long default is unboxed to long. Stored text is parsed as whole minutes.
    return (minRetStr == null) ? TIMESCALE_MIN_DATA_RETENTION_MINUTES_DEFAULT : Long.parseLong(minRetStr);
  }

  @Override
  public long getTimescaleTenMinDataRetentionInMin() {
    String tenMinRetStr = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.ten.min.retention");

    return (tenMinRetStr == null) ? TIMESCALE_TEN_MIN_DATA_RETENTION_MINUTES_DEFAULT : Long.parseLong(tenMinRetStr);
  }

  @Override
  public String getTimescaleJdbcUrl() {
    // The Timescale JDBC URL, user and password have no defaults and are null when absent.
    return (String) getSafeConfigurationPropertyValue("appdynamics.timescale.jdbc.url");
  }

  @Override
  public String getTimescaleDbUser() {
    return (String) getSafeConfigurationPropertyValue("appdynamics.timescale.db.user");
  }

  @Override
  public String getTimescaleDbPassword() {
    return (String) getSafeConfigurationPropertyValue("appdynamics.timescale.db.password");
  }


  @Override
  public long getTimescaleClientIdleTimeoutInMs() {
    String idleTimeoutString = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.client.idle.timeout");
    // The stored value is in milliseconds, the same unit as the default.
    return (idleTimeoutString == null) ? TIMESCALE_DB_CLIENT_IDLE_TIMEOUT_DEFAULT : Long.parseLong(idleTimeoutString);

  }

  @Override
  public int getTimescaleClientMaxConnections() {
    String maxConnStr = (String) getSafeConfigurationPropertyValue("appdynamics.timescale.client.max.connections");

    // A missing property gives 20 connections. Non-numeric text throws NumberFormatException.
    return (maxConnStr == null) ? TIMESCALE_DB_CLIENT_MAX_CONNECTIONS_DEFAULT : Integer.parseInt(maxConnStr);
  }

}
