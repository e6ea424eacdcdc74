/*
 * Serves health data for federated flow maps: given a request naming a local and a friend account,
 * it works out which local tiers and business transactions matter, keeps those that belong to the
 * current account, and returns tier health stats plus per-application counts of BT performance
 * states. Both public entry points run an account VIEW permission check, which system-role callers
 * skip, then hand off to a protected internal method that does no checks of its own. The tier
 * request builds its ID sets from requested tiers and upstream federated tiers. The account
 * request derives them from BT_PERF metric names of resolved federated apps. Both share the
 * account filters and the per-application grouping helpers below.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.bt.api.BtPerformanceService;
import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.controller.api.metadata.cache.BtCachedDto;
import com.appdynamics.apm.controller.api.metadata.cache.MetricCachedDto;
import com.appdynamics.apm.controller.api.metadata.cache.TierCachedDto;
import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResult;
import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResultAccount;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestData;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestDataAccount;
import com.appdynamics.apm.federation.api.FederatedTierHealthResult;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthSupplierInternal;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.metric.query.MetricQueryConfigMapKey;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IHealthMetricsManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederatedEntityHealthSupplier implements
    IAsyncFederatedEntityHealthSupplierInternal {
  
  /**
   * Used only for debug messages about IDs missing from the metadata cache; request-level warnings
   * go through the injected marker-tagged logger below.
   */
  private final static Logger log = LoggerFactory.getLogger(FederatedEntityHealthSupplier.class);

  private final Logger repetitiveLogger;

  /**
   * Used only by the account flow map path, to pull BT and tier IDs out of metric names.
   */
  private final FederatedEntityHealthDataFetchingUtils federatedEntityHealthDataFetchingUtils;
  private final IHealthMetricsManagerInternal healthMetricsManagerInternal;
  private final IFederationEntityMetadataManagerInternal federationEntityMetadataManagerInternal;
  private final IFederationConfigManagerInternal federationConfigManagerInternal;
  private final BtPerformanceService btPerformanceService;

  /**
   * Supplies the current account ID that every collected BT and tier ID is filtered against before
   * any health query runs.
   */
  private final AccountResource accountManager;

  private final MetricConfigMapService metricConfigMapService;
  /**
   * Resolves BT, tier and metric IDs to cached records. A missing record comes back as an empty
   * Optional, and callers skip it rather than fail.
   */
  private final ApmMetadataCache metadataCache;

  private final IPermissionsManager permissionsManager;

  /**
   * The constructor has no access modifier, so outside this package instances come from the Guice
   * injector. Dependencies are stored unchanged and never reassigned.
   */
  @Inject
  FederatedEntityHealthSupplier(
      @ApmRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER) Logger repetitiveLogger,
      FederatedEntityHealthDataFetchingUtils federatedEntityHealthDataFetchingUtils,
      IHealthMetricsManagerInternal healthMetricsManagerInternal,
      IFederationEntityMetadataManagerInternal federationEntityMetadataManagerInternal,
      IFederationConfigManagerInternal federationConfigManagerInternal,
      BtPerformanceService btPerformanceService,
      
      AccountResource accountManager,
      MetricConfigMapService metricConfigMapService,
      ApmMetadataCache metadataCache,
      IPermissionsManager permissionsManager
    ) {
    

    this.repetitiveLogger = repetitiveLogger;
    this.federatedEntityHealthDataFetchingUtils = federatedEntityHealthDataFetchingUtils;
    this.healthMetricsManagerInternal = healthMetricsManagerInternal;
    this.federationEntityMetadataManagerInternal = federationEntityMetadataManagerInternal;
    this.federationConfigManagerInternal = federationConfigManagerInternal;
    this.btPerformanceService = btPerformanceService;
    this.accountManager = accountManager;
    this.metricConfigMapService = metricConfigMapService;
    this.metadataCache = metadataCache;
    this.permissionsManager = permissionsManager;
  }

  /**
   * The permission check must come first, because the internal method and the health batch call it
   * makes do not check permissions.
   */
  @Override
  public FederatedBtAndTierHealthResult getHealthForLocalTiers(FederatedTierHealthRequestData requestData)
      throws ServerException {
    checkPermissionForGet();

    return getHealthForLocalTiersInternal(requestData);
  }

  /**
   * Skips the permission check, so callers must run checkPermissionForGet first. Every early
   * return hands back a result with no tier data set; only the return after an empty tier lookup
   * sets BT data.
   */
  protected FederatedBtAndTierHealthResult getHealthForLocalTiersInternal(
      FederatedTierHealthRequestData requestData) throws ServerException {
    // Created before any validation, so every rejected request still gets a non-null, empty result
    // rather than null.
    FederatedBtAndTierHealthResult result = new FederatedBtAndTierHealthResult();

    // The keys are tested with isEmpty, so a whitespace-only key passes here, whereas the account
    // flow map path rejects it with isBlank.
    if ((requestData == null) || StringUtils.isEmpty(requestData.getFederatedAccountKey())
        || StringUtils.isEmpty(requestData.getAccountKey())) {
      repetitiveLogger
          .warn(
              ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
              "Received health request for BT/Tier with empty request object or empty local or friend account key. Returning empty data.");
      return result;
    }

    String localAccountKey = requestData.getAccountKey();
    String friendAccountKey = requestData.getFederatedAccountKey();
    // The config found for this local/friend pair supplies the config key that scopes every
    // federation metadata lookup below.
    FederatedFriendConfig federationConfig = federationConfigManagerInternal
        .getFederatedFriendConfigForFriendAccount(localAccountKey, friendAccountKey);

    if (federationConfig == null) {
      repetitiveLogger
          .warn(
              ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
              "Received health request for BT/Tier with missing federation-config for  local/federated account key pair: {}/{}. Returning empty" +
              " health result data.", localAccountKey, friendAccountKey);
      return result;
    }

    // Sets remove duplicates across sources. For example, tier 5 named in the request and also
    // reached from an upstream federated tier is queried only once.
    Set<Long> allLocalTierIdsToQuery = new HashSet<Long>();
    Set<Long> allBTIdsToQuery = new HashSet<Long>();
    long[] localTierIdsInRequest = requestData.getLocalTierIdsToQuery();
    // Each requested local tier is queried itself, along with the local BTs on it that call into
    // the federated application shown on the flow map.
    if ((localTierIdsInRequest != null) && (localTierIdsInRequest.length > 0)) {
      for (long localTierIdInRequest : localTierIdsInRequest) {
        allLocalTierIdsToQuery.add(localTierIdInRequest);
        allBTIdsToQuery
            .addAll(federationEntityMetadataManagerInternal
                .getLocalBtIdsOnLocalTierCallingIntoFederatedApp(localTierIdInRequest,
                    requestData.getFederatedAppIdOfFlowMap(), federationConfig.getConfigKey()));
      }
    }

    // Each upstream tier of the friend account adds the local tiers and local BTs that it calls
    // into.
    long[] federatedUpStreamTierIds = requestData.getFederatedUpstreamTiers();
    if ((federatedUpStreamTierIds != null) && (federatedUpStreamTierIds.length > 0)) {
      for (long federatedUpStreamTierId : federatedUpStreamTierIds) {
        allLocalTierIdsToQuery
            .addAll(federationEntityMetadataManagerInternal
                .getLocalTiersCalledFromExternalFederatedTier(federationConfig.getConfigKey(),
                    federatedUpStreamTierId));
        allBTIdsToQuery.addAll(federationEntityMetadataManagerInternal
            .getLocalBtIdsCalledFromExternalTier(federationConfig.getConfigKey(),
                federatedUpStreamTierId));
      }
    }

    // Filtering happens before any health query. It drops null IDs, IDs absent from the cache and
    // IDs owned by other accounts, so nothing outside the current account is reported.
    long currentAccountId = accountManager.getCurrentAccountId();
    allBTIdsToQuery = getOnlyBTIdsOfCurrentAccount(allBTIdsToQuery, currentAccountId);
    allLocalTierIdsToQuery = getOnlyTierIdsOfCurrentAccount(allLocalTierIdsToQuery, currentAccountId);
    // With nothing left to query, the result is returned with neither BT nor tier data set.
    if (allLocalTierIdsToQuery.isEmpty() && allBTIdsToQuery.isEmpty()) {
      return result;
    }

    Map<Long, Optional<TierCachedDto>> localTiers = metadataCache
        .getTiersByIds(allLocalTierIdsToQuery);

    // The query set is replaced by the key set the cache returns. An empty key set means there are
    // no tiers to report, so only BT summaries are attached.
    allLocalTierIdsToQuery = localTiers.keySet();
    if (allLocalTierIdsToQuery.isEmpty()) {
      result.setBtStateSummary((getAppIdsVsBTPerfSummaries(allBTIdsToQuery, requestData.getTimeRangeSpecifier())));
      return result;
    }
    // The batch health API takes a primitive array, so the boxed set is converted first.
    long[] localTierIdsUnBoxedArray = ArrayUtils
        .setToPrimitiveArray(allLocalTierIdsToQuery);

    Map<Long, HealthMetricStats> tierHealthData = healthMetricsManagerInternal
        .getHealthMetricStatsInBatchNoPermCheck(EntityType.APPLICATION_COMPONENT,
            localTierIdsUnBoxedArray, requestData.getTimeRangeSpecifier(),
            false, true);

    // Now, transpose the tier health data into the data structure we need for the response. Just a map - tier id -> health data
    
    Map<Long, FederatedTierHealthResult> tierHealthMap = new HashMap<>();
    // Tiers with an empty cache entry are skipped, so the map can hold fewer entries than
    // localTiers. A cached tier with no stats gets a result whose health is null, because the map
    // lookup returns null for it.
    for (Entry<Long, Optional<TierCachedDto>> tierEntry : localTiers
        .entrySet()) {
      Optional<TierCachedDto> tierOpt = tierEntry.getValue();
      if (!tierOpt.isPresent()) {
        log.debug(
            "Tier {} not found for account {} - skipping health data.",
            tierEntry.getKey(), currentAccountId);
        continue;
      }
      tierHealthMap.put(tierEntry.getKey(), new FederatedTierHealthResult(
          tierOpt.get().getAppId(), tierHealthData.get(tierEntry.getKey())));
    }
    result.setTierHealthData(tierHealthMap);
    // BT summaries use the same account-filtered BT set and time range as the tier health query.
    result.setBtStateSummary((getAppIdsVsBTPerfSummaries(allBTIdsToQuery, requestData.getTimeRangeSpecifier())));
    
    return result;
  }

  /**
   * Same pattern as getHealthForLocalTiers: the permission check runs before the unchecked
   * internal method.
   */
  @Override
  public FederatedBtAndTierHealthResultAccount getTierAndBtHealthForAccountFlowMap(
      FederatedTierHealthRequestDataAccount requestData) throws ServerException {
    checkPermissionForGet();

    return getTierAndBTHealthForAccountFlowMapInternal(requestData);
  }

  /**
   * requestData must be non-null, because its getters are called straight away. Each early return
   * below hands back an empty result with neither map set.
   */
  protected FederatedBtAndTierHealthResultAccount getTierAndBTHealthForAccountFlowMapInternal(
      FederatedTierHealthRequestDataAccount requestData) throws ServerException {
    FederatedBtAndTierHealthResultAccount result = new FederatedBtAndTierHealthResultAccount();

    String federatedAccountKey = requestData.getFederatedAccountKey();
    // isBlank treats a whitespace-only key as missing, so it is rejected along with null and empty
    // keys.
    if (StringUtils.isBlank(federatedAccountKey)) {
      repetitiveLogger
          .warn(
              ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
              "Received health request for account flow map with empty federated account key. Returning empty data.");
      return result;
    }

    String localAccountKey = requestData.getAccountKey();
    if (StringUtils.isBlank(localAccountKey)) {
      repetitiveLogger
          .warn(
              ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
              "Received health request for account flow map with empty local account key. Returning empty data.");
      return result;
    }

    FederatedFriendConfig federationConfig = federationConfigManagerInternal
        .getFederatedFriendConfigForFriendAccount(localAccountKey,
            federatedAccountKey);

    if (federationConfig == null) {
      repetitiveLogger
          .warn(
              ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
              "Received health request for account flow map with missing federation-config for  local/federated account key pair: {}/{}. Returning empty" +
              " health result data.", localAccountKey, federatedAccountKey);
      return result;
    }

    Set<Long> federatedAppIds = requestData.getFederatedAppIds();
    if ((federatedAppIds == null) || federatedAppIds.isEmpty()) {
      repetitiveLogger
          .warn(
              ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
              "Received request from account key: {} with empty federated appIds. Returning empty data.",
              federatedAccountKey);
      return result;
    }

    TimeRangeSpecifier timeRangeSpecifier = requestData.getTimeRangeSpecifier();

    // Find local app defs for each federated app Ids
    Set<MemoryEfficientEntityDefinition> localDefsForFederatedApps = new HashSet<MemoryEfficientEntityDefinition>();
    // Each federated app ID is resolved, under this federation config, to the local entity that
    // stands for it. IDs that do not resolve are logged and skipped, so the definition set can end
    // up smaller than the request or empty.
    for (Long federatedAppId : federatedAppIds) {
      FederationResolvedExternalMetadata federatedApp = federationEntityMetadataManagerInternal
          .findExternalEntityMetadata(federationConfig.getConfigKey(),
              String.valueOf(federatedAppId),
              EntityType.FEDERATED_APPLICATION);

      if (federatedApp == null) {
        repetitiveLogger
            .warn(
                ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
                "Did not find local app for federated app Id: {} Federated account key: {}. This is ignored",
                federatedAppId, federatedAccountKey);
        continue;
      }

      localDefsForFederatedApps
          .add(new MemoryEfficientEntityDefinition(
              EntityType.FEDERATED_APPLICATION, federatedApp.getId()));
    }

    // Find all metrics recorded from these app entities
    MetricQueryConfigMapKey cacheKey = MetricQueryConfigMapKey.create(
        -1L, MetricTreeRootType.BT_PERF, localDefsForFederatedApps);

    Set<Long> allMetricIds = metricConfigMapService.getMetrics(cacheKey);

    if ((allMetricIds == null) || allMetricIds.isEmpty()) {
      repetitiveLogger
          .warn(
              ApmMarker.FEDERATED_ENTITY_HEALTH_SUPPLIER.getMarker(),
              "No metrics found for friend account: {}. Returning empty data",
              federatedAccountKey);
      return result;
    }

    // The set is copied into a list because the cache's batch metric lookup takes a list.
    List<Long> metricIdsList = new ArrayList<>();
    metricIdsList.addAll(allMetricIds);
    Map<Long, Optional<MetricCachedDto>> metrics = metadataCache
        .getMetricsByIds(metricIdsList);

    // From local metric names, find BT and Tier Ids
    Set<Long> allLocalTierIdsToQuery = new HashSet<>();
    Set<Long> allBTIdsToQuery = new HashSet<>();

    // Only metrics present in the cache are parsed. The utility receives both ID sets and fills
    // them from each metric name, and its return value, if any, is ignored.
    for (Entry<Long, Optional<MetricCachedDto>> metricEntry : metrics.entrySet()) {
      Optional<MetricCachedDto> metricOpt = metricEntry.getValue();
      if (!metricOpt.isPresent()) {
        log.debug(
            "Metric {} not found for friend account: {} - skipping health data for metric.",
            metricEntry.getKey(), federatedAccountKey);
        continue;
      }
      federatedEntityHealthDataFetchingUtils
          .extractBothBTAndTierIdFromMetricName(metricOpt.get().getName(),
              allBTIdsToQuery, allLocalTierIdsToQuery);
    }

    // The same account filter as the tier path runs before any health or performance query.
    long currentAccountId = accountManager.getCurrentAccountId();
    allBTIdsToQuery = getOnlyBTIdsOfCurrentAccount(allBTIdsToQuery, currentAccountId);
    allLocalTierIdsToQuery = getOnlyTierIdsOfCurrentAccount(allLocalTierIdsToQuery, currentAccountId);

    // Unlike the tier path, both maps are set here even when there is nothing to report; each
    // helper returns a non-null map, empty when no IDs survive.
    result.setAppIdsToBtHealthData(getAppIdsVsBTPerfSummaries(allBTIdsToQuery, timeRangeSpecifier));
    
    result.setAppIdsToTierHealthData(getAppIdsToTierHealthSummary(allLocalTierIdsToQuery, timeRangeSpecifier));

    return result;
  }
  
  /**
   * Returns a new set and never null. Example with current account 5 and input {1, 2, 3}, where BT
   * 2 is not cached and BT 3 belongs to account 9: the result is {1}.
   */
  private Set<Long> getOnlyBTIdsOfCurrentAccount(Set<Long> btIds, long currentAccountId) {
    Set<Long> btIdsOfCurrentAccount = new HashSet<Long>();
    if (btIds == null || btIds.isEmpty()) return btIdsOfCurrentAccount;
    
    for (Long btId : btIds) {
      if (btId == null) continue;
      Optional<BtCachedDto> btOpt = metadataCache.getBtById(btId);
      if(!btOpt.isPresent()) continue;
      Long accountIdOfBT = btOpt.get().getAccountId();
      // The boxed account ID is unboxed here to compare with the primitive current account ID.
      if (accountIdOfBT == currentAccountId) {
        btIdsOfCurrentAccount.add(btId);
      }
    }
    return btIdsOfCurrentAccount;
  }

  /**
   * Works like the BT filter, but asks the cache for the tier's account ID directly instead of
   * loading the tier record, and skips tiers whose account is unknown.
   */
  private Set<Long> getOnlyTierIdsOfCurrentAccount(Set<Long> tierIds, long currentAccountId) {
    Set<Long> tierIdsOfCurrentAccount = new HashSet<Long>();
    if (tierIds == null || tierIds.isEmpty()) return tierIdsOfCurrentAccount;
    
    for (Long tierId : tierIds) {
      if (tierId == null) continue;
      Optional<Long> accountIdForTierOpt = metadataCache.getAccountIdForTier(tierId);
      if (!accountIdForTierOpt.isPresent()) continue;
      
      long accountIdOfApplication = accountIdForTierOpt.get();
      if (accountIdOfApplication == currentAccountId) {
        tierIdsOfCurrentAccount.add(tierId);
      }
    }
    return tierIdsOfCurrentAccount;
  }

  /**
   * Groups BT IDs by application, makes one performance-service call per application, and counts
   * each non-null summary's overall state into one summary for that app. Example: BTs 10 and 11 in
   * app 7 and BT 12 in app 8 give two calls and a map with keys 7 and 8. BTs not in the cache are
   * left out.
   */
  private Map<Long, PerformanceStateSummary> getAppIdsVsBTPerfSummaries(Set<Long> allBTIdsToQuery, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
    Map<Long, Set<Long>> appIdsToBTIdsSet = new HashMap<>();

    for (Long btId : allBTIdsToQuery) {
      Optional<BtCachedDto> btOpt = metadataCache.getBtById(btId);
      if (!btOpt.isPresent()) continue;
      long appId = btOpt.get().getApplicationId();
      Set<Long> btIdsForApp = appIdsToBTIdsSet.get(appId);
      if (btIdsForApp == null) {
        btIdsForApp = new HashSet<Long>();
        appIdsToBTIdsSet.put(appId, btIdsForApp);
      }
      btIdsForApp.add(btId);
    }

    // Now go over each app id / bt id pair and determine the performance summary
    Map<Long, PerformanceStateSummary> appIdToBTHealthSummary = new HashMap<>();
    for (Entry<Long, Set<Long>> entry : appIdsToBTIdsSet.entrySet()) {
      long appId = entry.getKey();
      long[] btIds = ArrayUtils
          .setToPrimitiveArray(entry.getValue());
      BusinessTransactionObjectPerformanceSummary[] summaries = btPerformanceService
          .getBtPerformanceSummariesForBtIds(appId, btIds,
              timeRangeSpecifier);

      PerformanceStateSummary btSummaryForApp = new PerformanceStateSummary();

      // An application whose call returns null or no summaries still gets an entry, holding a
      // freshly created, uncounted summary.
      if ((summaries != null) && (summaries.length > 0)) {
        for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
          if (summary != null) {
            btSummaryForApp.increment(summary.getOverallPerformanceState());
          }
        }
      }
      appIdToBTHealthSummary.put(appId, btSummaryForApp);
    }
    return appIdToBTHealthSummary;
  }

  /**
   * Fetches health stats for all tiers in one batch, then collects each tier's node performance
   * summary into a list keyed by that tier's application. Example: tiers 4 and 5 in app 2 give {2:
   * [summary of 4, summary of 5]}, in map iteration order.
   */
  private Map<Long, List<PerformanceStateSummary>> getAppIdsToTierHealthSummary(
      Set<Long> allTierIdsToQuery, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {

    long[] localTierIds = ArrayUtils
        .setToPrimitiveArray(allTierIdsToQuery);

    Map<Long, HealthMetricStats> tierHealthData = healthMetricsManagerInternal
        .getHealthMetricStatsInBatchNoPermCheck(EntityType.APPLICATION_COMPONENT,
            localTierIds, timeRangeSpecifier, false,
            true);
    
    
    Map<Long, List<PerformanceStateSummary>> appIdVsTierHealthSummary = new HashMap<Long, List<PerformanceStateSummary>>();
    
    // Tiers with null stats, a null node summary or no cached tier record are left out, so an
    // application appears only if at least one of its tiers passes every check.
    if (tierHealthData != null) {
      for (Entry<Long, HealthMetricStats> entry : tierHealthData.entrySet()) {
        Long tierId = entry.getKey();
        HealthMetricStats tierHealth = entry.getValue();
        
        if (tierHealth == null) continue;
        
        PerformanceStateSummary nodesSummary = tierHealth.getNodesPerformanceStateSummary();
        
        if (nodesSummary == null) continue;
        
        Optional<TierCachedDto> tierOpt = metadataCache.getTierById(tierId);
        if (!tierOpt.isPresent()) continue;
        Long localAppId = tierOpt.get().getAppId();
       
        List<PerformanceStateSummary> listForThisApp = appIdVsTierHealthSummary.get(localAppId);
        
        if (listForThisApp == null) {
          listForThisApp = new ArrayList<PerformanceStateSummary>();
          appIdVsTierHealthSummary.put(localAppId, listForThisApp);
        }
        
        listForThisApp.add(nodesSummary);
      }
    }
    
    return appIdVsTierHealthSummary;
  }
  
  /**
   * System-role callers bypass the check. Any other caller needs VIEW permission on the account
   * entity, or a PermissionException stops the request before any data is read.
   */
  protected void checkPermissionForGet() throws ServerException {
    if (!UserLoginContext.isSystemRole()) {
      if (!permissionsManager.checkPermission(new EntityDefinition(
          EntityType.ACCOUNT), PermissionAction.VIEW, false))
        throw new PermissionException(
            "User does not have permission to execute this method.");
    }
  }

}
