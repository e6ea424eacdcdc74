package com.appdynamics.metric.query;
import com.appdynamics.controller.api.sim.metrics.ISimMetricConfigMapManager;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentDiagnosticMetrics;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.CLRMetrics;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.HardwarePerformanceMetrics;
import com.fenvetra.ee.controller.api.constants.JVMMetrics;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.NodejsProcessMetrics;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IHealthMetricDefinitionManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.metrics.dbmon.HardwareMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors(value = {GuiceInterceptor.class})
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity>
	  implements IMetricQueryManager, IMetricQueryManagerInternal
{
  // Throttles repeated limit messages so a flood of rejected registrations does not flood the log.
  private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS,
          ModuleMarker.QUERY_SERVICE, MetricQueryManagerBean.LOGGER, 2L, 60L, 1000L);
  @Inject
  private IPolicyManagerInternal policyMgr;
  @Inject
  private CustomDashboardServiceInternal customDashboardMgr;
  @EJB
  private IApplicationManagerInternal appMgr;
  @EJB
  private IHealthMetricDefinitionManagerInternal hMDMgr;
  @Inject
  private MetricMetadataService metricMetadataService;
  @Inject
  private MetricConfigMapService metricConfigMapService;
  @Inject
  private ISimMetricConfigMapManager simMetricConfigMapManager;
  @Inject
  private MetricTreeCache metricTreeCache;
  @Inject
  private MetricHierarchyModificationService metricHierarchyModificationService;

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
  public MetricNode getMetricNode(long appId, String metricNamePrefix, MetricTreeRootType rootType, MemoryEfficientEntityDefinition entityDefinition) {
    // The cached tree is keyed by application, root type and entity. The prefix then selects a
    // subtree within it.
    MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, rootType, entityDefinition);
    MetricNode parent = metricTreeCache.get(key);
    return parent.getMetricNodeOfPath(metricNamePrefix);
  }

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
  public MetricNode getMetricNodeForQueueMetricsFromDownstreamApps(long appId, String metricPrefix, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> configMapEntities) {
    // Passing -1 instead of appId makes the key span every application, so the lookup returns
    // metric ids owned by other applications too. The loop below keeps only those.
    MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(-1L, rootType, configMapEntities);

    Set<Long> metricIDs = this.metricConfigMapService.getMetrics(key);

    List<MetricProto.Metric> metrics = this.metricMetadataService.getMetricsProtos(new ArrayList<>(metricIDs));
    List<MetricProto.Metric> crossAppMetrics = new ArrayList<>();
    for (MetricProto.Metric metric : metrics) {
      // Ids with no metadata come back as null entries and are skipped rather than failing the
      // whole query.
      if (metric == null) {
        continue;
      }

      // Metrics owned by appId itself are dropped. Only metrics reported from other applications
      // make up this tree.
      if (metric.getApplicationId() != appId)
      {
        // Account-level cross-application metrics are skipped even when another application owns
        // them, so they never appear in this tree.
        if (metric.getName().startsWith(BusinessTransactionMetrics.ACCOUNT_LEVEL_CROSS_APP_METRICS_PREFIX)) {
          continue;
        }
        crossAppMetrics.add(metric);
      }
    }

    // This tree is built fresh for each call from the filtered list and is not stored in
    // metricTreeCache.
    MetricNode parent = MetricTreeCache.buildMetricTree(appId, crossAppMetrics);
    parent = parent.getMetricNodeOfPath(metricPrefix);
    return parent;
  }

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void onCreate(final APersistentObject object)
          throws ServerException
  {
    ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
    long applicationid = object.getId();
    // Database-monitoring applications get HardwareMetrics under "Hardware Resources"; all others
    // get HardwarePerformanceMetrics under the same label.
    if (this.appMgr.isDBMonitoringApplication(applicationid)) {
      registerApplicationMetrics(applicationid, HardwareMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.MACHINE_AGENT, false, false, true, true, "Hardware Resources");
    }
    else
    {
      registerApplicationMetrics(applicationid, HardwarePerformanceMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.MACHINE_AGENT, false, false, true, true, "Hardware Resources");
    }

    registerApplicationMetrics(applicationid, NodejsProcessMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.APP_AGENT, false, false, true, true, "Node.js");

    registerApplicationMetrics(applicationid, JVMMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.APP_AGENT, false, false, true, true, "JVM");

    registerApplicationMetrics(applicationid, CLRMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, AgentType.APP_AGENT, false, false, true, true, "CLR");

    // Agent diagnostic metrics are registered twice, once for app agents and once for machine
    // agents. Both registrations use the "Agent|Machine|Availability" path.
    registerApplicationMetrics(applicationid, AgentDiagnosticMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.COLLECTIVE, AgentType.APP_AGENT, true, true, true, true, "Agent", "Agent|Machine|Availability");

    registerApplicationMetrics(applicationid, AgentDiagnosticMetrics.class, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.COLLECTIVE, AgentType.MACHINE_AGENT, true, true, true, false, "Agent|Machine|Availability");
  }

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void onBeforeDelete(Class<? extends APersistentObject> objectClass, final Set<Long> objectIds)
          throws ServerException
  {
    if (Account.class == objectClass) {
      accountsDeleted(objectIds);
    } else if (Application.class == objectClass) {
      // Order matters. Hierarchy nodes go first, then the metrics of the deleted applications plus
      // metrics that other applications hold about them, then the registration limit counters.
      this.metricHierarchyModificationService.deleteNodesByApplicationIds(objectIds);
      Set<Long> metrics = getAllEntityIdsForApplications(objectIds);
      metrics.addAll(getMetricsAssociatedWithAppsFromOtherApps(objectIds));
      deleteMetricsWithReferencesInternal(metrics);
      clearMetricRegistrationLimits(objectIds);

      // Diagnostic metrics are unregistered only after the transaction commits. A rolled-back
      // delete leaves them registered.
      registerTransactionListener(new SuccessfulTransactionListener()
      {
        @Override
        protected void doSuccessfulAfterCompletion() {
          for (Long app : objectIds) {
            AgentDiagnosticMetricsReporter.getInstance().unregisterApplicationDiagnosticMetrics(app);
          }
        }
      });
    }
    else if (ApplicationComponent.class == objectClass) {
      deleteMetrics(objectIds, EntityType.APPLICATION_COMPONENT);
    } else if (MobileApplication.class == objectClass) {
      deleteMetrics(objectIds, EntityType.MOBILE_APPLICATION);
    } else if (ApplicationComponentNode.class == objectClass)
    {
      // Deleting a node deliberately removes no metrics here.
      return;
    }
    else if (BusinessTransaction.class == objectClass) {
      deleteMetrics(objectIds, EntityType.BUSINESS_TRANSACTION);
    } else if (BusinessTransactionGroup.class == objectClass) {
      deleteMetrics(objectIds, EntityType.BUSINESS_TRANSACTION_GROUP);
    } else if (ApplicationDiagnosticData.class == objectClass) {
      onApplicationDiagnosticDataDelete(objectIds);
    } else if (CustomExitPointDefinition.class == objectClass) {
      deleteMetrics(objectIds, EntityType.CUSTOM_EXIT_POINT_DEFINITION);
    } else if (UnresolvedBackendCallInfo.class == objectClass) {
      onUnresolvedBackendCallInfoDelete(objectIds);
    } else if (DBServer.class == objectClass) {
      deleteMetrics(objectIds, EntityType.DB_SERVER);
    } else {
      // Any class not listed is rejected, so a new deletable type must be added as a branch here.
      throw new UnsupportedOperationException("Metric deletion not supported for object: " + objectClass.getSimpleName());
    }
  }

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void deleteMetricsWithReferencesInternal(Set<Long> metricIds)
          throws ServerException
  {
    deleteMetricsWithReferencesInternal(metricIds, -1);
  }

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void deleteMetricsWithReferencesInternal(Set<Long> metricIds, int deleteEntityQueryTimeoutSeconds)
          throws ServerException
  {
    // An empty set returns here, so none of the dependent managers are called for a no-op delete.
    if (metricIds.isEmpty()) {
      return;
    }
    // References are removed before the metric rows: dashboard widget series, then policies, then
    // health metric definitions. This way nothing is left pointing at a deleted metric id. The sim
    // config map cleanup is asynchronous and is not awaited before the rows are deleted.
    this.customDashboardMgr.bulkDeleteAllWidgetSeriesContainingMetrics(metricIds);
    this.policyMgr.bulkDeletePoliciesContainingMetrics(metricIds);
    this.hMDMgr.onBeforeDelete(Metric.class, metricIds);
    this.simMetricConfigMapManager.deleteMetricConfigMapsByMetricIdsAsync(metricIds);
    deleteMetricsNoReferencesInternal(metricIds, deleteEntityQueryTimeoutSeconds);
  }

  // Checks whether one more metric named metricName may be registered. Each exceeded limit is
  // recorded as event state and logged through the throttled logger.
  @VisibleForTesting
  long checkMetricLimits(String metricName, long appId, long accountId, long nodeId, long machineId)
  {
    long controllerLimit = this.configManager.getControllerMetricRegistrationLimit();
    long accountLimit = this.configManager.getAccountMetricRegistrationLimit();
    long appLimit = this.configManager.getApplicationMetricRegistrationLimit();
    long appCustomMetricLimit = this.configManager.getApplicationCustomMetricRegistrationLimit();

    // Limits are checked from widest to narrowest: controller, account, application, then
    // application custom metrics. The first limit exceeded decides the result. The controller
    // check always uses 1L as the owning id.
    boolean limitExceeded = checkMetricRegistrationLimitExceeded(1L, appId, controllerLimit, metricName, EntityType.CONTROLLER_INSTANCE, false);

    if (limitExceeded) {
      addToMetricRegistrationLimitedEventState(accountId, nodeId, machineId, controllerLimit, EntityType.CONTROLLER_INSTANCE, false);
      REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Controller level Metric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(controllerLimit));
      // -3 means a registration limit was reached, and 0 means the metric may be created. Callers
      // pass this value on as the result.
      return -3L;
    }
    limitExceeded = checkMetricRegistrationLimitExceeded(accountId, appId, accountLimit, metricName, EntityType.ACCOUNT, false);

    if (limitExceeded) {
      addToMetricRegistrationLimitedEventState(accountId, nodeId, machineId, accountLimit, EntityType.ACCOUNT, false);
      REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Account level Metric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(accountLimit));
      return -3L;
    }
    limitExceeded = checkMetricRegistrationLimitExceeded(accountId, appId, appLimit, metricName, EntityType.APPLICATION, false);

    if (limitExceeded) {
      // The application-level event state is keyed by appId. The controller and account levels
      // above are keyed by accountId.
      addToMetricRegistrationLimitedEventState(appId, nodeId, machineId, appLimit, EntityType.APPLICATION, false);
      REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Application level Metric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(appLimit));
      return -3L;
    }
    // The custom-metric limit applies only to custom metric names, in addition to the general
    // application limit checked above.
    if (isCustomMetricName(metricName)) {
      limitExceeded = checkMetricRegistrationLimitExceeded(accountId, appId, appCustomMetricLimit, metricName, EntityType.APPLICATION, true);

      if (limitExceeded) {
        addToMetricRegistrationLimitedEventState(appId, nodeId, machineId, appCustomMetricLimit, EntityType.APPLICATION, true);
        REPETITIVE_LOGGER.throttleWithArgumentLogInfo("ID000366", "Application level CustomMetric registration limit reached, accountId [{}], appId [{}], nodeId [{}], machineId [{}], limit [{}]", Long.valueOf(accountId), Long.valueOf(appId), Long.valueOf(nodeId), Long.valueOf(machineId), Long.valueOf(appCustomMetricLimit));
        return -3L;
      }
    }
    return 0L;
  }

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public long createDerivedMetricInternal(long appId, String derivedMetricName, long[] metricIdList, MetricTimeRollupType timeRollupDefault, MetricClusterRollupType clusterRollupDefault, MetricHoleHandlingType holeDefault)
          throws ServerException
  {
    ApplicationEntity app = checkAppSecurity(appId);
    long accountId = app.getAccount().getId();
    // A non-negative id means the name already exists in this application. Duplicates are rejected
    // before any limit is checked.
    if (getMetricIdByName(appId, true, derivedMetricName) >= 0L) {
      throw new IllegalArgumentException("Metric name already used: " + derivedMetricName);
    }

    long status = checkMetricLimits(derivedMetricName, appId, accountId, 0L, 0L);
    // The limit status (-3) is returned in place of a metric id, so callers must treat a negative
    // result as "not created".
    if (status != 0L) {
      return status;
    }

    long virtualId;
    // With no constituent metrics, the caller's rollup and hole-handling defaults are used.
    // Otherwise the defaults are ignored and the types come from the constituents.
    if ((metricIdList == null) || (metricIdList.length == 0)) {
      virtualId = createMetricDupsNotOkInternal(app, derivedMetricName, timeRollupDefault, clusterRollupDefault, holeDefault, AgentType.APP_AGENT, true, null, Optional.absent());

      // Counters always grow by one metric, plus one custom metric when the name is custom. A
      // custom name gives (1, 1) and any other name gives (1, 0).
      int customMetricCount = isCustomMetricName(derivedMetricName) ? 1 : 0;

      adjustAllMetricLimitCounters(accountId, appId, 1, customMetricCount);
      this.eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, Collections.singleton(Long.valueOf(virtualId))));
      // Invalidation is deferred until commit. A rolled-back creation therefore leaves the config
      // map and tree caches as they were.
      invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(Long.valueOf(appId)));
      return virtualId;
    }
    MetricItem[] rollups = getRollupTypesFromDB(metricIdList);
    // The first constituent's types are the reference. Every other constituent must match all
    // three, or creation fails before anything is written.
    MetricClusterRollupType clusterRollup = rollups[0].getClusterRollupType();
    MetricTimeRollupType timeRollup = rollups[0].getTimeRollupType();
    MetricHoleHandlingType holeType = rollups[0].getHoleHandlingType();
    for (MetricItem rollup : rollups) {
      if (rollup.getHoleHandlingType() != holeType) {
        throw new IllegalArgumentException("All metrics that comprise a derived metric must have the same hole handling type:" + rollup.getMetricId());
      }
      if (rollup.getClusterRollupType() != clusterRollup) {
        throw new IllegalArgumentException("All metrics that comprise a derived metric must have the same cluster rollup type:" + rollup.getMetricId());
      }
      if (rollup.getTimeRollupType() != timeRollup) {
        throw new IllegalArgumentException("All metrics that comprise a derived metric must have the same time rollup type:" + rollup.getMetricId());
      }

    }

    virtualId = createMetricDupsNotOkInternal(app, derivedMetricName, timeRollup, clusterRollup, holeType, AgentType.APP_AGENT, true, null, Optional.absent(), metricIdList);

    int customMetricCount = isCustomMetricName(derivedMetricName) ? 1 : 0;
    adjustAllMetricLimitCounters(accountId, appId, 1, customMetricCount);
    this.eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, Collections.singleton(Long.valueOf(virtualId))));

    invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(Long.valueOf(appId)));
    return virtualId;
  }

  // Clears both application-scoped caches for appIds, but only if the surrounding transaction
  // completes successfully.
  private void invalidateMetricConfigMapCacheAfterTXCompletion(Set<Long> appIds) {
    registerTransactionListener(new SuccessfulTransactionListener()
    {
      @Override
      protected void doSuccessfulAfterCompletion() {
        MetricQueryManagerBean.this.metricConfigMapService.invalidateApplications(appIds);
        MetricQueryManagerBean.this.metricTreeCache.invalidateApplications(appIds);
      }
    });
  }

  @Override
  @PermitAll
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public long createDerivedMetric(long appId, String derivedMetricName, long[] metricIdList, MetricTimeRollupType timeRollupDefault, MetricClusterRollupType clusterRollupDefault, MetricHoleHandlingType holeDefault)
          throws ServerException
  {
    // Public entry point. It runs the same checks and creation as the internal variant.
    return createDerivedMetricInternal(appId, derivedMetricName, metricIdList, timeRollupDefault, clusterRollupDefault, holeDefault);
  }
}
