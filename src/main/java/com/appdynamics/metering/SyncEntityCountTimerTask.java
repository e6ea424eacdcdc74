/*
 * Reconciles entity counts held by the controller with the meter totals kept by the limit manager
 * bridge, once at start-up and then every hour. Each run reads fresh counts from the DAOs and the
 * BT service and reads the stored totals for the same entity and scope type. It then writes only
 * the difference, so the stored totals end up equal to the fresh counts. Scoped sync maps each
 * counted entity id to its MDS guid and zeroes meters whose scope entity vanished.
 * Controller-scope sync keeps one fixed meter per entity type, and every touched meter then gets a
 * zero addCount call on the metering client.
 */
package com.appdynamics.metering;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.metering.LimitManagerResourceBridgeImpl;
import com.appdynamics.controller.mds.metering.client.MdsMeteringClient;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.NotMeteredException;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * doInit registers the repeating timer, and each firing reaches doProcess, which runs one full
 * sync pass.
 */
public class SyncEntityCountTimerTask extends ANoTxnScheduleTimerTask {
  private static final Logger log = LoggerFactory.getLogger(SyncEntityCountTimerTask.class);
  private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 5;
  private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60;
  private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;
  /**
   * Both sync paths share this logger for errors under the same message id, so a meter that keeps
   * failing on every run is throttled with the limits given by the three constants above.
   */
  private static final RepetitiveMessageLogger repLogger =
      new RepetitiveMessageLogger(ServiceMarker.METERING, ModuleMarker.METERING_CLIENT, log,
          DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS,
          DEFAULT_CACHE_MAX_ENTRY);

  /**
   * A zero delay means the first sync starts as soon as the timer is created, and the next ones
   * follow at the hourly period.
   */
  private static final long INITIAL_DELAY_MS = TimeUnit.MINUTES.toMillis(0);
  private static final long SYNC_PERIOD_MS = TimeUnit.HOURS.toMillis(1);

  private static final String CONTROLLER_ENTITY_TYPE = "Controller";
  /**
   * Every controller-scope meter uses this one fixed scope id, so that scope holds exactly one
   * TOTAL meter per entity type.
   */
  private static final String CONTROLLER_ENTITY_ID = "00000000-0000-0000-0000-0000000000CC";
  
  //ACCOUNT Scope
  //Node, Bt, External, App, Tier, Diagnostic Data
  private static final String ACCOUNT_ENTITY_TYPE =
      AuthMetadata.Account_ENTITY_TYPE_ID.getIdString();
  
  private static final String NODE_ENTITY_TYPE = TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString();
  private static final String BT_ENTITY_TYPE =
      TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString();
  private static final String BACKEND_ENTITY_TYPE =
      TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString();
  private static final String APP_ENTITY_TYPE =
      TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString();
  private static final String TIER_ENTITY_TYPE = TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString();
  private static final String ERROR_TYPE = TopologyMetadata.ERROR_ENTITY_TYPE_ID.getIdString();
  private static final String MEMORY_TYPE = TopologyMetadata.MEMORY_ENTITY_TYPE_ID.getIdString();
  private static final String COLLECTIONS_TYPE =
      TopologyMetadata.COLLECTIONS_ENTITY_TYPE_ID.getIdString();
  private static final String SEP_TYPE = TopologyMetadata.SERVICE_ENDPOINT_ENTITY_TYPE_ID.getIdString();
  private static final String STACK_TRACE_ENTITY_TYPE = TopologyMetadata.STACK_TRACE_ENTITY_TYPE_ID.getIdString();
  private static final String TRACKED_OBJ_ENTITY_TYPE = TopologyMetadata.TRACKED_OBJECT_ENTITY_TYPE_ID.getIdString();
  private static final String THREAD_TYPE = TopologyMetadata.THREAD_ENTITY_TYPE_ID.getIdString();

  private final MdsMappingRowManager mdsMappingRowManager;
  private final ApplicationComponentNodeDao applicationComponentNodeDao;
  private final BtService btService;
  private final UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;
  private final ApplicationDao applicationDao;
  private final ApplicationDiagnosticDataDao applicationDiagnosticDataDao;
  private final AccountDao accountDao;
  private final LimitManagerResourceBridgeImpl limitManagerResourceBridge;
  private final ApplicationComponentDao applicationComponentDao;
  private final MdsMeteringClient meteringClient;
  
  /**
   * The injector supplies every collaborator; the constructor only stores them and starts nothing.
   */
  @Inject
  public SyncEntityCountTimerTask(MdsMappingRowManager mdsMappingRowManager,
        ApplicationComponentNodeDao applicationComponentNodeDao,
      BtService btService, UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao,
      ApplicationDao applicationDao, ApplicationDiagnosticDataDao applicationDiagnosticDataDao,
      AccountDao accountDao, LimitManagerResourceBridgeImpl limitManagerResourceBridge,
      ApplicationComponentDao applicationComponentDao, MdsMeteringClient meteringClient) {
    this.mdsMappingRowManager = mdsMappingRowManager;
    this.applicationComponentDao = applicationComponentDao;
    this.applicationComponentNodeDao = applicationComponentNodeDao;
    this.btService = btService;
    this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
    this.applicationDao = applicationDao;
    this.applicationDiagnosticDataDao = applicationDiagnosticDataDao;
    this.accountDao = accountDao;
    this.limitManagerResourceBridge = limitManagerResourceBridge;
    this.meteringClient = meteringClient;
  }

  @Override
  protected void doInit() {
    // The null argument means the timer carries no info object, since doProcess does not read one.
    createTimer(INITIAL_DELAY_MS, SYNC_PERIOD_MS, null);
    log.info("Started metering entity sync timer");
  }

  @Override
  protected void doProcess(Timer timer) throws ServerException {
    // The lambda returns null because the wrapper expects a value-returning callback, and the sync
    // itself produces no result.
    RequestOrigin.runAsTimer(() -> {
      syncEntityCounts();
      return null;
    });
  }
  
  /**
   * With SUPPORTS, the method joins a caller's transaction if one exists and otherwise runs
   * without one. It is public so tests can trigger a full pass without a timer.
   */
  @TransactionAttribute(TransactionAttributeType.SUPPORTS)
  @VisibleForTesting
  public void syncEntityCounts() {
    log.info("Starting sync of Controller entity counts to metering service");
    // This is the only pair scoped by application rather than account: BT counts keyed by
    // application id go to APP-scope meters. Each call below is independent, but an exception
    // other than NotMeteredException ends the pass and skips every later call.
    syncEntityCounts(BT_ENTITY_TYPE, APP_ENTITY_TYPE,
        btService.getBtCountsByScopeType(EntityType.APPLICATION));
    syncEntityCounts(NODE_ENTITY_TYPE, ACCOUNT_ENTITY_TYPE,
        applicationComponentNodeDao.getCounts(EntityType.ACCOUNT));
    syncEntityCounts(BT_ENTITY_TYPE, ACCOUNT_ENTITY_TYPE,
        btService.getBtCountsByScopeType(EntityType.ACCOUNT));
    syncEntityCounts(BACKEND_ENTITY_TYPE, ACCOUNT_ENTITY_TYPE,
        unresolvedBackendCallInfoDao.getCounts(EntityType.ACCOUNT));
    syncEntityCounts(APP_ENTITY_TYPE, ACCOUNT_ENTITY_TYPE,
        applicationDao.getCounts(EntityType.ACCOUNT));
    syncEntityCounts(TIER_ENTITY_TYPE, ACCOUNT_ENTITY_TYPE,
        applicationComponentDao.getCounts(EntityType.ACCOUNT));
    // The diagnostic-data rows differ in the second argument. Error, stack trace, thread and
    // service endpoint pass APPLICATION_COMPONENT, while memory, collections and tracked object
    // pass APPLICATION_COMPONENT_NODE.
    syncEntityCounts(ERROR_TYPE, ACCOUNT_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.ACCOUNT,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.ERROR));
    syncEntityCounts(STACK_TRACE_ENTITY_TYPE, ACCOUNT_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.ACCOUNT,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.STACK_TRACE));
    syncEntityCounts(THREAD_TYPE, ACCOUNT_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.ACCOUNT,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.THREAD_TASK));
    syncEntityCounts(SEP_TYPE, ACCOUNT_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.ACCOUNT,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.SERVICE_ENDPOINT));
    syncEntityCounts(MEMORY_TYPE, ACCOUNT_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.ACCOUNT,
        EntityType.APPLICATION_COMPONENT_NODE, ApplicationDiagnosticDataType.MEMORY));
    syncEntityCounts(COLLECTIONS_TYPE, ACCOUNT_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.ACCOUNT,
        EntityType.APPLICATION_COMPONENT_NODE, ApplicationDiagnosticDataType.COLLECTIONS));
    syncEntityCounts(TRACKED_OBJ_ENTITY_TYPE, ACCOUNT_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.ACCOUNT,
        EntityType.APPLICATION_COMPONENT_NODE, ApplicationDiagnosticDataType.TRACKED_OBJECT));

    //CONTROLLER Scope
    syncControllerScopeEntityCounts(NODE_ENTITY_TYPE, applicationComponentNodeDao.getCounts(EntityType.CONTROLLER_INSTANCE));
    syncControllerScopeEntityCounts(BT_ENTITY_TYPE, btService.getBtCountsByScopeType(EntityType.CONTROLLER_INSTANCE));
    syncControllerScopeEntityCounts(BACKEND_ENTITY_TYPE, unresolvedBackendCallInfoDao.getCounts(EntityType.CONTROLLER_INSTANCE));
    syncControllerScopeEntityCounts(APP_ENTITY_TYPE, applicationDao.getCounts(EntityType.CONTROLLER_INSTANCE));
    // Account totals are synced only at controller scope and have no account-scope call above.
    syncControllerScopeEntityCounts(ACCOUNT_ENTITY_TYPE, accountDao.getCounts(EntityType.CONTROLLER_INSTANCE));
    syncControllerScopeEntityCounts(TIER_ENTITY_TYPE, applicationComponentDao.getCounts(EntityType.CONTROLLER_INSTANCE));
    syncControllerScopeEntityCounts(ERROR_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.CONTROLLER_INSTANCE,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.ERROR));
    syncControllerScopeEntityCounts(STACK_TRACE_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.CONTROLLER_INSTANCE,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.STACK_TRACE));
    syncControllerScopeEntityCounts(THREAD_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.CONTROLLER_INSTANCE,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.THREAD_TASK));
    syncControllerScopeEntityCounts(SEP_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.CONTROLLER_INSTANCE,
        EntityType.APPLICATION_COMPONENT, ApplicationDiagnosticDataType.SERVICE_ENDPOINT));
    syncControllerScopeEntityCounts(MEMORY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.CONTROLLER_INSTANCE,
        EntityType.APPLICATION_COMPONENT_NODE, ApplicationDiagnosticDataType.MEMORY));
    syncControllerScopeEntityCounts(COLLECTIONS_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.CONTROLLER_INSTANCE,
        EntityType.APPLICATION_COMPONENT_NODE, ApplicationDiagnosticDataType.COLLECTIONS));
    syncControllerScopeEntityCounts(TRACKED_OBJ_ENTITY_TYPE, applicationDiagnosticDataDao.getCounts(EntityType.CONTROLLER_INSTANCE,
        EntityType.APPLICATION_COMPONENT_NODE, ApplicationDiagnosticDataType.TRACKED_OBJECT));
    log.info("Completed sync of Controller entity counts to metering service");
  }
  
  /**
   * Rewrites the single controller-scope TOTAL meter for one entity type by adding the difference
   * between the fresh count and the stored one.
   */
  private void syncControllerScopeEntityCounts(String entityType, Map<Long, Long> entityCounts) {
    Map<MeterReference, Long> currentCounts =
        limitManagerResourceBridge.getTotalMeterCounts(entityType, CONTROLLER_ENTITY_TYPE);
    Map<MeterReference, Long> newCounts = new HashMap<>();
    MeterReference meterReference = new MeterReference(entityType,
        CONTROLLER_ENTITY_TYPE, CONTROLLER_ENTITY_ID, MeterType.TOTAL);
    // Only the count under key 1 is used as the controller-wide total, and any other keys in the
    // map are ignored.
    newCounts.put(meterReference, entityCounts.get(1L));
    // Worked example: a stored total of 40 and a fresh count of 42 give a delta of 2, so after the
    // add the stored total reads 42. With no stored total, the full fresh count is added.
    Long currentCount = currentCounts.get(meterReference);
    if (currentCount != null) {
      newCounts.compute(meterReference, (key, value) -> value - currentCount);
    }
    // There is no zeroing of stale meters here, because the key is fixed and so cannot disappear
    // from the fresh counts.
    limitManagerResourceBridge.addTotalMeterCounts(newCounts);
    try {
      // This sends a zero increment for the meter; a NotMeteredException is logged through the
      // throttled logger instead of ending the pass.
      meteringClient.addCount(meterReference, 0L);
    } catch (NotMeteredException e) {
      repLogger.throttleWithArgumentLogError("ID000315", e.getMessage(), e);
    }
    log.debug("ID000315 Updated Controller scope meter entity counts for entity type {}",
        entityType);
  }

  /**
   * Replaces stored TOTAL meters for one entity type under one MDS scope type with the fresh
   * per-scope counts. The keys of entityCounts are controller ids of the scope entity.
   */
  private void syncEntityCounts(String mdsEntityType, String mdsScopeEntityType, Map<Long, Long> entityCounts) {
    Optional<EntityType> scopeEntityTypeOpt = mdsMappingRowManager
        .getControllerEntityTypeForMdsEntityType(mdsScopeEntityType);
    // If the scope type has no controller mapping, the method returns before reading or writing
    // any meter, so those totals stay as they were until a later run.
    if (!scopeEntityTypeOpt.isPresent()) {
      repLogger.throttleWithArgumentLogError("ID000315",
          "Controller entity type not found for MDS entity type: " + mdsScopeEntityType);
      return;
    }
    EntityType scopeEntityType = scopeEntityTypeOpt.get();
    // These are all stored totals for this entity and scope pair. They are read before any write,
    // so every difference below is taken against the same snapshot.
    Map<MeterReference, Long> currentCounts = limitManagerResourceBridge
        .getTotalMeterCounts(mdsEntityType, mdsScopeEntityType);
    Map<MeterReference, Long> delta = new HashMap<>();
    // Each controller id is turned into its MDS guid to build the meter key. If two ids resolve to
    // the same guid, the later put replaces the earlier count.
    entityCounts.forEach((entityId, count) -> {
      String mdsScopeEntityId = mdsMappingRowManager.getMdsGuidForEntity(scopeEntityType, entityId);
      MeterReference meterReference =
          new MeterReference(mdsEntityType, mdsScopeEntityType, mdsScopeEntityId, MeterType.TOTAL);
      delta.put(meterReference, count);
    });
    // compute only replaces values of keys already present, so changing values while iterating the
    // key set leaves the map's structure unchanged. Meters that are stored but absent from
    // entityCounts are then given a delta that brings their stored total to zero.
    delta.keySet().forEach(meterReference -> {
      // Worked example: stored {A:5, B:3} and fresh {A:7, C:1} first give {A:2, C:1}. The step
      // after this adds B:-3, so the totals become A 7, B 0, C 1.
      Long currentCount = currentCounts.get(meterReference);
      if (currentCount != null) {
        delta.compute(meterReference, (key, value) -> value - currentCount);
      }
    });
    currentCounts.forEach((meterReference, currentCount) ->
        delta.putIfAbsent(meterReference, -currentCount));
    // All deltas go in one call, including the negative ones that bring vanished scopes down to
    // zero.
    limitManagerResourceBridge.addTotalMeterCounts(delta);
    // Every changed meter gets its own try, so a NotMeteredException on one meter is logged and
    // the remaining meters are still sent.
    delta.keySet().forEach(meterReference -> {
      try {
        meteringClient.addCount(meterReference, 0L);
      } catch (NotMeteredException e) {
        repLogger.throttleWithArgumentLogError("ID000315", e.getMessage(), e);
      }
    });
    log.debug("ID000315 Updated Account scope meter entity counts for entity type {}}",
        scopeEntityTypeOpt);
  }
}
