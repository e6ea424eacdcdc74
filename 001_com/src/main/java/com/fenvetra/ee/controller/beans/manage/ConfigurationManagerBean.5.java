package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.trackingservice.api.TrackingService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.WrapperException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

/**
 * This is a stateless local session bean. Configuration items live in static maps, so every
 * instance sees the same data.
 */
@Stateless
@Local(
{IConfigurationManager.class, IConfigurationManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerBean extends AControllerSessionBean
implements IConfigurationManagerInternal
{
  private static final Logger         logger          = Logger.getLogger(ConfigurationManagerBean.class.getName());

  // This map is static, so all pooled instances of this stateless bean share it. It is a
  // concurrent map because refreshCache can change it while other instances read it.
  private static final
  ConcurrentHashMap<String, ConfigurationItem> itemsCache      = new ConcurrentHashMap<String, ConfigurationItem>();

  private static final Map<String, NumberConfigurationItem>  numberItemsCache;

  // This constant is used only as the default for the rsd cache size item below.
  private static final int SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_RSD_DEFAULT = 20000;
  // This constant is used only as the default for the snapshot cache expiration item below.
  private static final int SNAPSHOT_READ_OPTIMIZATION_CACHE_EXPIRATION_MINUTE_DEFAULT = 10;

  static
  {

    // The table is filled in a mutable local map first, because the final field can be assigned
    // only once.
    Map<String, NumberConfigurationItem> numConfigItemsCache = new HashMap<String, NumberConfigurationItem>();
    numConfigItemsCache.put("snapshot.read.optimization.cache.maximum.size.snapshot", new NumberConfigurationItem(1000, 1));
    numConfigItemsCache.put("snapshot.read.optimization.cache.maximum.size.rsd", new NumberConfigurationItem(SNAPSHOT_READ_OPTIMIZATION_CACHE_MAXIMUM_SIZE_RSD_DEFAULT, 1));
    numConfigItemsCache.put("snapshot.read.optimization.cache.expiration.minute", new NumberConfigurationItem(SNAPSHOT_READ_OPTIMIZATION_CACHE_EXPIRATION_MINUTE_DEFAULT, 1));

    numConfigItemsCache.put("purger.metrics.expected.baseline", new NumberConfigurationItem(5000, 1));
    numConfigItemsCache.put("purger.metrics.shortlived.expected.baseline", new NumberConfigurationItem(1000, 1));
    numConfigItemsCache.put("purger.metrics.eum.expected.baseline", new NumberConfigurationItem(10000, 1));
    numConfigItemsCache.put("purger.nodes.expected.baseline", new NumberConfigurationItem(2000, 1));
    numConfigItemsCache.put("purger.nodes.historical.expected.baseline", new NumberConfigurationItem(4000, 1));
    numConfigItemsCache.put("purger.bts.shortlived.expected.baseline", new NumberConfigurationItem(100, 1));
    numConfigItemsCache.put("purger.bts.expected.baseline", new NumberConfigurationItem(1000, 1));
    numConfigItemsCache.put("purger.appagents.expected.baseline", new NumberConfigurationItem(1000, 1));
    numConfigItemsCache.put("purger.add.stacktraces.expected.baseline", new NumberConfigurationItem(10000, 1));
    numConfigItemsCache.put("purger.add.collections.expected.baseline", new NumberConfigurationItem(10, 1));
    numConfigItemsCache.put("purger.add.errors.expected.baseline", new NumberConfigurationItem(10000, 1));
    numConfigItemsCache.put("purger.jmx.instances.expected.baseline", new NumberConfigurationItem(1000, 1));

    // The maximum is read from ControllerFlags once, when this class is initialized. Later flag
    // changes do not affect this table until the class is loaded again.
    numConfigItemsCache.put("metrics.min.retention.period", new NumberConfigurationItem(4, 1, ControllerFlags.getInstance().getMaxMetricsMinRetentionPeriodHours()));
    numConfigItemsCache.put("metrics.ten.min.retention.period", new NumberConfigurationItem(48, 2, ControllerFlags.getInstance().getMaxMetricsTenMinRetentionPeriodHours()));
    numConfigItemsCache.put("metrics.retention.period", new NumberConfigurationItem(365, 30, ControllerFlags.getInstance().getMaxMetricsRetentionPeriodDays()));
    numConfigItemsCache.put("max.jmx.instance.mapping.timestamp.update.cache.size", new NumberConfigurationItem(500000, 100));
    numConfigItemsCache.put("jmx.instance.mapping.timestamp.update.batch.size", new NumberConfigurationItem(500, 1));
    numConfigItemsCache.put("max.application.diagnostic.data.cache.size", new NumberConfigurationItem(300000, 100));
    numConfigItemsCache.put("node.purge.hard.delete.limit", new NumberConfigurationItem(4000, 100));
    numConfigItemsCache.put("node.purge.soft.delete.limit", new NumberConfigurationItem(1000, 250));
    numConfigItemsCache.put("stacktrace.application.diagnostic.data.delete.limit", new NumberConfigurationItem(20000, 1));
    numConfigItemsCache.put("error.application.diagnostic.data.delete.limit", new NumberConfigurationItem(20000, 1));

    numConfigItemsCache.put("node.retention.period", new NumberConfigurationItem(500, 1));
    numConfigItemsCache.put("application.retention.period", new NumberConfigurationItem(500, 1));
    numConfigItemsCache.put("tier.retention.period", new NumberConfigurationItem(500, 1));
    numConfigItemsCache.put("info.point.retention.period", new NumberConfigurationItem(500, 1));
    numConfigItemsCache.put("backend.retention.period", new NumberConfigurationItem(500, 1));
    numConfigItemsCache.put("error.add.retention.period", new NumberConfigurationItem(8760, 1));
    numConfigItemsCache.put("sep.add.retention.period", new NumberConfigurationItem(500, 1));
    numConfigItemsCache.put("snapshots.retention.period", new NumberConfigurationItem(336, 1, 840));
    numConfigItemsCache.put("process.snapshots.retention.period", new NumberConfigurationItem(336, 1, 840));
    numConfigItemsCache.put("machine.snapshots.retention.period", new NumberConfigurationItem(336, 1, 840));
    numConfigItemsCache.put("entity.health.retention.period", new NumberConfigurationItem(336, 1, 840));
    // The default of -1 is below the minimum of 0 and is valid only as the default.
    numConfigItemsCache.put("dis.diagnostics.machineId", new NumberConfigurationItem(-1, 0));
    numConfigItemsCache.put("events.retention.period", new NumberConfigurationItem(336, 1, 840));
    numConfigItemsCache.put("incidents.retention.period", new NumberConfigurationItem(336, 1));
    numConfigItemsCache.put("caches.retention.period", new NumberConfigurationItem(24, 1));
    numConfigItemsCache.put("baseline.cache.retention.period", new NumberConfigurationItem(24, 1));

    numConfigItemsCache.put("http.session.inactive.timeout", new NumberConfigurationItem(3600, 60));
    // The default of -1 is below the minimum of 60. It passes validate and safeGetValue only
    // because both accept the default before checking the range. Any other negative value is
    // rejected or clamped to 60.
    numConfigItemsCache.put("ui.inactivity.timeout", new NumberConfigurationItem(-1, 60));

    numConfigItemsCache.put("agent.session.timeout", new NumberConfigurationItem(300, 60));
    numConfigItemsCache.put("events.cache.retention.period", new NumberConfigurationItem(24, 1));
    numConfigItemsCache.put("eventcounts.cache.retention.period", new NumberConfigurationItem(336, 1));
    numConfigItemsCache.put("rsd.cache.retention.period", new NumberConfigurationItem(24, 1));
    numConfigItemsCache.put("psd.cache.retention.period", new NumberConfigurationItem(24, 1));
    numConfigItemsCache.put("msd.cache.retention.period", new NumberConfigurationItem(24, 1));

    numConfigItemsCache.put("metrics.buffer.size", new NumberConfigurationItem(40, 4));
    numConfigItemsCache.put("snapshots.buffer.size", new NumberConfigurationItem(200, 8));
    numConfigItemsCache.put("process.snapshots.buffer.size", new NumberConfigurationItem(100, 8));
    numConfigItemsCache.put("machine.snapshots.buffer.size", new NumberConfigurationItem(50, 8));
    numConfigItemsCache.put("entity.health.buffer.size", new NumberConfigurationItem(200, 8));
    numConfigItemsCache.put("events.buffer.size", new NumberConfigurationItem(80, 8));
    numConfigItemsCache.put("events.notification.clamp.size", new NumberConfigurationItem(100, 1));
    // The default equals the minimum, so any value below 15000 is rejected.
    numConfigItemsCache.put("mail.smtp.connectiontimeout", new NumberConfigurationItem(15000, 15000));

    numConfigItemsCache.put("mail.smtp.socketiotimeout", new NumberConfigurationItem(30000, 30000));
    numConfigItemsCache.put("node.permanent.deletion.period", new NumberConfigurationItem(720, 6));
    // The default of 0 is below the minimum of 24 and is accepted only as the default.
    numConfigItemsCache.put("backend.permanent.deletion.period", new NumberConfigurationItem(0, 24));
    numConfigItemsCache.put("application.diagnostic.data.retention.period.after.jvm.restart", new NumberConfigurationItem(0, 0, 168));
    numConfigItemsCache.put("stacktrace.application.diagnostic.data.retention.period.in.days", new NumberConfigurationItem(14, 7));
    numConfigItemsCache.put("stacktrace.application.diagnostic.data.purge.frequency.in.minutes", new NumberConfigurationItem(720, 15));
    // The default is 15 * 60 = 900 seconds.
    numConfigItemsCache.put("application.diagnostic.data.updating.period.in.seconds", new NumberConfigurationItem(15 * 60, 15));
    numConfigItemsCache.put("application.diagnostic.data.updating.batch.count", new NumberConfigurationItem(100, 0));
    numConfigItemsCache.put("federated.entity.status.updating.period.in.seconds", new NumberConfigurationItem(15 * 60, 0));
    numConfigItemsCache.put("federated.backend.resolution.cache.size", new NumberConfigurationItem(10000, 1000));
    numConfigItemsCache.put("federated.backend.resolution.cache.duration.in.minutes", new NumberConfigurationItem(2, 1));
    numConfigItemsCache.put("federated.unresolved.entities.queue.size", new NumberConfigurationItem(50, 1));
    numConfigItemsCache.put("federated.resolved.external.metadata.entity.cache.size", new NumberConfigurationItem(10000, 1000));

    // Federation connection and timeout settings
    numConfigItemsCache.put("federation.max.connection.per.route", new NumberConfigurationItem(100, 1));
    numConfigItemsCache.put("federation.resource.read.timout.ms", new NumberConfigurationItem(500, 500));
    numConfigItemsCache.put("federation.resource.connect.timout.ms", new NumberConfigurationItem(500, 500));
    numConfigItemsCache.put("federation.max.connection.total", new NumberConfigurationItem(1000, 1));
    numConfigItemsCache.put("federated.entity.status.updating.batch", new NumberConfigurationItem(5000, 1));
    numConfigItemsCache.put("federated.entity.resolution.maxRequestTries", new NumberConfigurationItem(5, 1));
    numConfigItemsCache.put("federation.max.outstanding.self.backend.resolutions", new NumberConfigurationItem(5000, 1000));
    numConfigItemsCache.put("federation.thread.pool.size", new NumberConfigurationItem(5, 1, 20));
    numConfigItemsCache.put("federation.max.friend.configs.permitted", new NumberConfigurationItem(50, 1, 100));
    numConfigItemsCache.put("federation.max.outstanding.self.backend.resolutions.per.friend", new NumberConfigurationItem(500, 1, 1000));
    numConfigItemsCache.put("federated.entity.health.fetch.thread.size", new NumberConfigurationItem(3, 1));

    numConfigItemsCache.put("write.thread.count", new NumberConfigurationItem(1, 1));

    numConfigItemsCache.put("read.thread.count", new NumberConfigurationItem(1, 1));
    numConfigItemsCache.put("tss.retention.period", new NumberConfigurationItem(336, 144, 720));
    numConfigItemsCache.put("tss.buffer.size", new NumberConfigurationItem(150, 8));
    numConfigItemsCache.put("tss.detailstring.retention.size", new NumberConfigurationItem(20, 1, 200));

    numConfigItemsCache.put("audit.log.retention.period", new NumberConfigurationItem(0, 720));

    numConfigItemsCache.put("concurrent.agent.restarts", new NumberConfigurationItem(100, 1));
    numConfigItemsCache.put("agent.restart.interval", new NumberConfigurationItem(5, 1));

    numConfigItemsCache.put("account.purge.limit", new NumberConfigurationItem(2, 2, 100));
    numConfigItemsCache.put("account.purge.application.limit", new NumberConfigurationItem(10, 10, 100));

    numConfigItemsCache.put("max.number.of.dotnet.appagent.license.units.per.machine", new NumberConfigurationItem(0, 0));
    // These upload limits default to 0, below their minimum of 1. The value 0 is accepted only
    // because it is the default.
    numConfigItemsCache.put("events.upload.limit.per.min", new NumberConfigurationItem(0, 1));
    numConfigItemsCache.put("rsds.upload.limit.per.min", new NumberConfigurationItem(0, 1));
    numConfigItemsCache.put("psds.upload.limit.per.min", new NumberConfigurationItem(0, 1));
    numConfigItemsCache.put("msds.upload.limit.per.min", new NumberConfigurationItem(0, 1));

    // These registration limits default to 0, below their minimum of 1, and 0 is accepted only as
    // the default.
    numConfigItemsCache.put("controller.metric.registration.limit", new NumberConfigurationItem(0, 1));
    numConfigItemsCache.put("metric.registration.limit", new NumberConfigurationItem(0, 1));
    numConfigItemsCache.put("application.metric.registration.limit", new NumberConfigurationItem(0, 1));
    numConfigItemsCache.put("application.custom.metric.registration.limit", new NumberConfigurationItem(0, 1));
    numConfigItemsCache.put("backend.registration.limit", new NumberConfigurationItem(0, 1));

    numConfigItemsCache.put("backend.config.resolution.interval",
        new NumberConfigurationItem(0, 0, 10));

    numConfigItemsCache.put("backend.config.resolution.batch.size",
        new NumberConfigurationItem(100, 0, 1000000));

    //thread pool sizes
    numConfigItemsCache.put("health.rule.thread.pool.size", new NumberConfigurationItem(4, 1, 40));
    numConfigItemsCache.put("policy.thread.pool.size", new NumberConfigurationItem(4, 1, 40));
    numConfigItemsCache.put("digest.thread.pool.size", new NumberConfigurationItem(4, 1, 40));

    //event processing queue
    numConfigItemsCache.put("event.processing.queue.max.allowed.backlog",
        new NumberConfigurationItem(Integer.MAX_VALUE, 0, Integer.MAX_VALUE));

    //custom action
    numConfigItemsCache.put("custom.action.max.new.actions.per.min", new NumberConfigurationItem(200, 0));

    //Alert action limits
    numConfigItemsCache.put("max.email.actions.per.min", new NumberConfigurationItem(100000, 0));
    numConfigItemsCache.put("max.sms.actions.per.min", new NumberConfigurationItem(100000, 0));
    numConfigItemsCache.put("max.http.actions.per.min", new NumberConfigurationItem(100000, 0));
    numConfigItemsCache.put("appdynamics.max.jira.actions.per.min.per.account", new NumberConfigurationItem(20, 0, 50));
    numConfigItemsCache.put("appdynamics.max.jira.requests.per.sec.per.account", new NumberConfigurationItem(60, 0, 120));
    numConfigItemsCache.put("appdynamics.max.jira.actions.per.min.per.healthrule", new NumberConfigurationItem(10, 0, 25));

    //App/machine agent new action limits
    numConfigItemsCache.put("app.agent.max.new.actions.per.min", new NumberConfigurationItem(5, 1));
    numConfigItemsCache.put("machine.agent.max.new.actions.per.min", new NumberConfigurationItem(15, 1));

    //app/machine agent action lifetime
    numConfigItemsCache.put("app.agent.pending.actions.timeout", new NumberConfigurationItem(1800000, 120000));
    numConfigItemsCache.put("machine.agent.pending.actions.timeout", new NumberConfigurationItem(1800000, 120000));

    //app/machine agent in-progress action timeouts
    numConfigItemsCache.put("app.agent.in-progress.actions.timeout", new NumberConfigurationItem(86400000, 180000));
    numConfigItemsCache.put("machine.agent.in-progress.actions.timeout", new NumberConfigurationItem(86400000, 180000));

    //License usage
    numConfigItemsCache.put("license.usage.data.retention.period", new NumberConfigurationItem(2, 2));
    numConfigItemsCache.put("license.validator.accounts.batch.number", new NumberConfigurationItem(100, 50));
    numConfigItemsCache.put("minimum.load.for.rule.processing", new NumberConfigurationItem(100, 50));

    //Events Service
    numConfigItemsCache.put("eventsvc.events.retrieval.size", new NumberConfigurationItem(5000, 0 + 100 , 0 + 1000000));
    numConfigItemsCache.put("eventsvc.snapshots.retrieval.size", new NumberConfigurationItem(5000, 0 + 100 , 0 + 1000000));

    // Rules
    numConfigItemsCache.put("metric.registration.failure.retry.count", new NumberConfigurationItem(3, 0));
    numConfigItemsCache.put("metric.registration.failure.retry.interval", new NumberConfigurationItem(200, 0));

    // War room inactivity timeout
    numConfigItemsCache.put("war.room.inactivity.timeout", new NumberConfigurationItem(60, 15));

    // Audit log file settings.
    numConfigItemsCache.put("audit.log.file.size", new NumberConfigurationItem(500000000, 5000000));
    numConfigItemsCache.put("audit.log.file.count", new NumberConfigurationItem(1, 1));

    //incident purge config
    numConfigItemsCache.put("appdynamics.incident.purge.batch.size", new NumberConfigurationItem(1000, 1));

    //DB Visibility
    numConfigItemsCache.put("dbmon.config.data.retentionperiod", new NumberConfigurationItem(10, 1, 50));
    numConfigItemsCache.put("dbmon.config.max.custommetric", new NumberConfigurationItem(20, 1, 50));
    numConfigItemsCache.put("dbmon.event.publisher.thread.pool.size", new NumberConfigurationItem(20, 5, 50));

    //event handling
    numConfigItemsCache.put("event.handling.thread.pool.size", new NumberConfigurationItem(4, 1, 40));

    // Entity search configuration settings.
    numConfigItemsCache.put("appdynamics.entitysearch.max.requests.per.sec.per.account", new NumberConfigurationItem(20, 0, 100));
    numConfigItemsCache.put("appdynamics.entitysearch.request.timeout", new NumberConfigurationItem(5000, 0, 30000));

    // UI async endpoint request timeout.
    numConfigItemsCache.put("appdynamics.ui.async.endpoint.request.timeout", new NumberConfigurationItem(90000, 0, 120000));

    // Maximum open period for incidents.
    numConfigItemsCache.put("appdynamics.incidents.max.open.period", new NumberConfigurationItem(72, 1, 336));

    // DbMon Data Queue configurations
    numConfigItemsCache.put("dbmon.data.snapshots.write.batch.size", new NumberConfigurationItem(1500, 1, 10000));
    numConfigItemsCache.put("dbmon.data.snapshots.queue.size.limit", new NumberConfigurationItem(50000, 1, 100000));
    numConfigItemsCache.put("dbmon.data.snapshots.queue.read.batch.size", new NumberConfigurationItem(15000, 1, 100000));

    // Controller REST rate limit per account.
    numConfigItemsCache.put("appdynamics.controller.rest.max.request.per.sec.per.account", new NumberConfigurationItem(50, 0, 100));

    //Config for transaction deletion
    //limit for deleting transactions per execution
    numConfigItemsCache.put("max.bt.to.purge.per.execution", new NumberConfigurationItem(1000, 0, 100000));
    //limit for fetching transactions per application
    numConfigItemsCache.put("max.bt.purge.fetch.per.application", new NumberConfigurationItem(1000, 0, 100000));
    //limit for deleting transactions per transaction
    numConfigItemsCache.put("max.bt.to.purge.per.transaction", new NumberConfigurationItem(10, 0, 10000));

    // App server agent limit
    numConfigItemsCache.put("app.server.agent.max.limit", new NumberConfigurationItem(100000, 100));

    // The table is wrapped once it is complete, so it cannot change after class initialization.
    // Any put on it throws UnsupportedOperationException.
    numberItemsCache = Collections.unmodifiableMap(numConfigItemsCache);
  }

  /**
   * Integral configuration item with a default, a minimum and an optional maximum value.
   */
  private static class NumberConfigurationItem {
    private final int defaultValue;
    private final int minValue;
    /**
     * A negative maximum means there is no upper bound. Both range checks test the sign, so a
     * maximum of 0 would still be enforced as a real bound.
     */
    private final int maxValue;
    //If maximum value for a configuration item isn't set, set it as -1

    public NumberConfigurationItem(int defaultValue, int minValue, int maxValue) {
      this.defaultValue = defaultValue;
      this.minValue = minValue;
      this.maxValue = maxValue;
    }

    /**
     * Creates an item without a maximum value.
     */
    public NumberConfigurationItem(int defaultValue, int minValue) {
      this.defaultValue = defaultValue;
      this.minValue = minValue;
      this.maxValue = -1;
    }

    /**
     * Validate user input
     * @param stringValue String to be deserialized to integer
     * @throws IllegalObjectStateException if the value is empty, not an integer, less than the minimum
     *         or more than the maximum; the default value is always accepted
     */
    private void validate(String propertyName, String stringValue) throws IllegalObjectStateException {
      // isEmpty is true for both null and "", so a null value gets this message instead of failing
      // in parseInt.
      if (StringUtils.isEmpty(stringValue)) {
        throw new IllegalObjectStateException("Empty value is not allowed for integer property " + propertyName);
      }

      int value;
      try {
        // parseInt rejects whitespace, decimals and values outside the int range, such as
        // "2147483648". Each of these is reported as an invalid integer rather than as out of
        // range.
        value = Integer.parseInt(stringValue);
      }
      catch (NumberFormatException e) {
        throw new IllegalObjectStateException("Invalid integer value " + stringValue + " for " + propertyName);
      }
      // The default check runs before the range checks on purpose. Several defaults lie outside
      // their own range, such as -1 with a minimum of 60 for ui.inactivity.timeout, or 0 with a
      // minimum of 720 for audit.log.retention.period. Moving this check later would make the
      // shipped default fail validation.
      if (value == defaultValue) {
        return; //default value is always valid
      }
      if (value < minValue) {
        throw new IllegalObjectStateException(propertyName + " cannot be less than " + minValue);
      }
      // The maximum is enforced only when it is non-negative; -1 marks an item with no upper
      // bound.
      if (maxValue >= 0 && value > maxValue) {
        throw new IllegalObjectStateException(propertyName + " cannot be more than " + maxValue);
      }
    }

    /**
     * @param value String to be deserialized to integer
     * @return the given value clamped to min and max, or the default if the value is null or invalid.
     */
    private int safeGetValue(String propertyName, String value) {
      try {
        // A null value returns the default without logging, unlike an unparsable one.
        if(value != null) {
          // Non-numeric text, blank text and values beyond the int range make valueOf throw.
          // Examples are "abc", "" and "2147483648". The catch below logs at SEVERE and returns
          // the default.
          int propertyValue = Integer.valueOf(value);
          if (propertyValue == defaultValue) {
            return propertyValue; //default value is always valid
          }
          // An out-of-range value is clamped, not replaced by the default. For
          // snapshots.retention.period (default 336, range 1 to 840), "0" gives 1, "1000" gives
          // 840 and "336" gives 336.
          if (propertyValue < minValue) {
            return minValue;
          }
          if (maxValue < 0){
            return propertyValue;
          }
          if(propertyValue <= maxValue){
            return propertyValue;
          }
          // The value is above a non-negative maximum, so the maximum is returned, for example 840
          // for an input of 1000.
          return maxValue;
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Invalid value [" + value + "] for configuration item [" + propertyName + "]. Using default value: " + this.defaultValue, e);
      }
      return defaultValue;
    }
  }

  @EJB
  protected IApplicationManagerInternal       applicationManager;
  @Inject
  private CacheAdmin entityCache;
  @Inject
  private IPermissionsManagerInternal permissionsManager;
  @Named("licenseModules") @Inject
  private LicenseModules licenseModules;
  @Inject
  private PubSubService pubSubService;
  @Inject
  private AuditLogService auditLogService;
  @ControllerDataSource @Inject
  private DataSource datasource;
  @Inject
  private TrackingService trackingService;
  @Inject
  private BackendConfigCacheService backendConfigCacheService;

  // The EJB container needs a public no-argument constructor.
  public ConfigurationManagerBean()
  {
  }

  // This lets tests supply a permissions manager directly, without container injection.
  @VisibleForTesting
  protected ConfigurationManagerBean(IPermissionsManagerInternal permissionsManager)
  {
    this.permissionManager = permissionsManager;
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.NEVER)
  public void initCache()
  {
    refreshCache();
  }

  @Override
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  public void refreshCache()
  {
    // This set holds the names seen in this load. It marks which cached entries survive the
    // refresh.
    Set<String> latestItemsFromDatabase = new HashSet<String>();

    try
      {
        // Entries are put before deleted names are removed. Concurrent readers of the static map
        // therefore keep seeing every surviving item and never a briefly empty cache. If a name
        // appears twice in the load, the later item wins. After the loop, retainAll on the key set
        // view drops map entries whose names were not in this load.
        for (ConfigurationItem item : getItemsFromDatabase())
          {
            itemsCache.put(item.getName(), item);
            latestItemsFromDatabase.add(item.getName());
          }
        // Remove deleted items from configuration cache
        itemsCache.keySet().retainAll(latestItemsFromDatabase);

          // Validation covers every cached item, but a failure is only logged. The item stays in
          // the cache with its stored value, and the remaining items and postRefreshCache still
          // run.
          for (ConfigurationItem item : itemsCache.values()) {
              //we validate some config items, e.g. default, min and max for integral config items.
              try {
                validateConfigPropertyValue(item.getName(), item.getValue());
              } catch (Exception e) {
                  logger.warning("Validation failed for property " + item.getName() + ": " + e.getMessage());
              }
          }
        // This runs only after the load and validation pass have finished without a
        // WrapperException.
        postRefreshCache();
      }
    catch (WrapperException e)
      {
        // A WrapperException is logged with an empty message and not rethrown. Items already put
        // stay in the cache, and if it is thrown before retainAll, deleted items are not removed
        // and postRefreshCache does not run.
        logger.log(Level.SEVERE, "", e);
      }
  }

}
