/*
 * Gathers health data for applications that belong to friend (federated) accounts and hands it to
 * a polling caller through short-lived sessions. Both start methods work the same way. Each
 * creates a session under a random id in activeSessions and groups the requested federated apps by
 * friend account key. It then registers one runnable per account on the session and runs it on the
 * injected executor. Each runnable looks its session up again by id, calls the friend controller
 * over HTTP, turns the reply into per-app node and transaction counts, loads them into the session
 * and marks itself complete in a finally block. getHealthData polls a session by id and drops it
 * once it reports finished, while the tier flow-map path also caches results per app, tier set and
 * time range so a repeat request can skip the remote call.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.controller.api.metadata.cache.TierCachedDto;
import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResult;
import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResultAccount;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestData;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestDataAccount;
import com.appdynamics.apm.federation.api.FederatedTierHealthResult;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationCrossControllerResource;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthFetcherInternal;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTierHealthData;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTierHealthResponse;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All shared state lives in the two Guava caches, which the caller thread and the executor threads
 * running the inner runnables read and write.
 */
public class FederatedEntityHealthFetcher implements IAsyncFederatedEntityHealthFetcherInternal
{
    private static final Logger log = LoggerFactory.getLogger(FederatedEntityHealthFetcher.class);

    /**
     * Name qualifying the ExecutorService parameter of the constructor, so the injector supplies
     * the executor bound under this name.
     */
    static final String FEDERATED_ENTITY_HEALTH_FETCHER = "federated-entity-health-fetcher";

    /**
     * Sessions by id. Entries expire two minutes after being put, and each is put only once when
     * it starts, so a session disappears two minutes after creation however often it is polled. A
     * runnable that starts later, or a later poll, then finds nothing.
     */
    private final Cache<String, FederatedEntityHealthFetchingSession> activeSessions = CacheBuilder.newBuilder()
            .expireAfterWrite(2, TimeUnit.MINUTES)
            .build();
    /**
     * Finished per-app health, keyed by the local id of the federated app, the set of local tier
     * ids and the time range. It holds at most 10000 entries, each dropped five minutes after its
     * last read or write. Only AsyncFederatedEntityHealthFetchingTask writes it and only
     * generateAppIdMapsForFlowMap reads it, so the account flow-map path never uses it.
     */
    private final Cache<FederatedEntityHealthFetchedDataCacheKey, FederatedTierHealthData> federatedEntityHealthCache = CacheBuilder.newBuilder()
            .maximumSize(10000)
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .build();

    /**
     * Runs one runnable per friend account and is assigned only in the constructor.
     */
    private ExecutorService executorService;
    /**
     * Every warning in this class goes through this injected logger with the health-fetching
     * marker, while the class logger is used only for debug output.
     */
    private final Logger repetitiveLogger;

    private final IFederationConfigManagerInternal federationConfigManagerInternal;
    private final IFederationEntityMetadataManagerInternal federationEntityMetadataManagerInternal;
    private final FederationConfigurationService configurationService;
    private final IFederationClientFactory federationClientFactory;
    private final AccountResource accountManager;
    private final ApmMetadataCache metadataCache;

    /**
     * All collaborators come from the injector, and the executor is the one bound under
     * FEDERATED_ENTITY_HEALTH_FETCHER.
     */
    @Inject
    FederatedEntityHealthFetcher(@ApmRepetitiveLogger(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING) Logger repetitiveLogger,
                                 IFederationConfigManagerInternal federationConfigManagerInternal,
                                 IFederationEntityMetadataManagerInternal federationEntityMetadataManagerInternal,
                                 FederationConfigurationService configurationService,
                                 IFederationClientFactory federationClientFactory,
                                 AccountResource accountManager, ApmMetadataCache metadataCache,
                                 @Named(FEDERATED_ENTITY_HEALTH_FETCHER) ExecutorService executorService)
    {
        this.repetitiveLogger = repetitiveLogger;
        this.federationConfigManagerInternal = federationConfigManagerInternal;
        this.federationEntityMetadataManagerInternal = federationEntityMetadataManagerInternal;
        this.configurationService = configurationService;
        this.federationClientFactory = federationClientFactory;
        this.accountManager = accountManager;
        this.metadataCache = metadataCache;
        this.executorService = executorService;
    }

    /**
     * Nothing to set up: both caches are built when the fields are initialised and every
     * collaborator arrives through the constructor.
     */
    @Override
    public void init() {

    }

    /**
     * Starts a tier flow-map fetch. Map keys are local ids of federated apps and values are the
     * local tier ids connected to each. Requests are submitted to the executor before this
     * returns, and the returned id is what getHealthData must be polled with.
     */
    public String startAsyncFetchingSession(Map<Long, List<Long>> federatedAppIdToLocalTierIdsMap, TimeRangeSpecifier timeRangeSpecifier) throws ServerException
    {
        String sessionId = UUID.randomUUID().toString();

        // Read once here and passed to every runnable as a plain value, so the tasks never ask the
        // account manager themselves.
        String localAccountKey = accountManager.getCurrentAccountKey();

        FederatedEntityHealthFetchingSession session = new FederatedEntityHealthFetchingSession();
        // The session must be in the cache before any runnable is submitted, because each runnable
        // finds its session only by id and returns at once if the lookup misses.
        activeSessions.put(sessionId, session);

        splitAndSendFetchRequests(localAccountKey, sessionId, session, federatedAppIdToLocalTierIdsMap, timeRangeSpecifier);

        if(log.isDebugEnabled()) {
            log.debug("Fetching session id: {} started.", sessionId);
        }

        return sessionId;
    }

    /**
     * Takes the first tier id, in iteration order, that the metadata cache knows and returns the
     * app id of that tier. It returns -1 for a null collection or when no tier is found. Example:
     * lists [4, 8] then [9], with tier 4 unknown and tier 8 in app 3, return 3 without tier 9
     * being looked up.
     */
    @VisibleForTesting
    long getLocalAppIdOfFlowMap(Collection<List<Long>> localTierIdsInFlowMap)
    {
        long appId = -1;

        if (localTierIdsInFlowMap == null)
        {
            return appId;
        }

        for (List<Long> localTierIds : localTierIdsInFlowMap)
        {
            for (Long localTierId : localTierIds)
            {
                Optional<TierCachedDto> tierOpt = metadataCache.getTierById(localTierId);
                if (tierOpt.isPresent())
                {
                    appId = tierOpt.get().getAppId();
                    // This leaves only the inner loop; the check after it ends the outer loop once
                    // an app id has been set.
                    break;
                }
            }
            if (appId != -1)
            {
                return appId;
            }
        }

        return appId;
    }

    /**
     * Fills the two caller-owned maps. The first maps each friend account key to the union of
     * local tier ids tied to that account's apps. The second maps each friend account key to a map
     * from an app's friend-side id to its local id. Apps with cached health are loaded straight
     * into the session and left out of both maps, so no request is sent for them. Apps whose
     * metadata can't be read, that aren't federated applications, or that have no resolvable
     * friend account are logged and skipped.
     */
    @VisibleForTesting
    void generateAppIdMapsForFlowMap(Map<Long, List<Long>> federatedAppIdToLocalTierIdsMap,
                                                       TimeRangeSpecifier timeRangeSpecifier,
                                                       FederatedEntityHealthFetchingSession session,
                                                       String sessionId,
                                                       Map<String, Set<Long>> federatedAccountKeyToLocalTierIdsConnectedToIt,
                                                       Map<String, Map<Long, Long>> federatedAccountKeyToFederatedAppIdToLocalIdForAppMap)
    {

        try
        {

            // Both early returns still pass through the finally block: with a null input map and
            // empty, non-null output maps, the session is marked done there.
            if (federatedAppIdToLocalTierIdsMap == null)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Session with id: " + sessionId + " does not have any federated apps in the flow map");
                return;
            }

            if(federatedAccountKeyToLocalTierIdsConnectedToIt == null
                    || federatedAccountKeyToFederatedAppIdToLocalIdForAppMap == null)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Trying to generate account maps with no maps passed for session with id: " + sessionId);
                return;
            }

            // Create account -> Set of tier Ids that connect to this account
            for (Map.Entry<Long, List<Long>> entry : federatedAppIdToLocalTierIdsMap.entrySet())
            {
                Long federatedAppId = entry.getKey();
                List<Long> tierIdsConnectedToFederatedapp = federatedAppIdToLocalTierIdsMap.get(federatedAppId);
                // The tier list is wrapped in a HashSet so the key is built from the same kind of
                // set the flow runnable uses when it stores results, with order and duplicates
                // ignored.
                FederatedTierHealthData cachedHealthData = federatedEntityHealthCache.getIfPresent(FederatedEntityHealthFetchedDataCacheKey.buildCacheKey(federatedAppId, new HashSet<>(tierIdsConnectedToFederatedapp), timeRangeSpecifier));
                if (null != cachedHealthData)
                {
                    if(log.isDebugEnabled()) {
                        log.debug("Local Id for federated app: {} served from cache.", entry.getKey());
                    }
                    // A cache hit is pushed into the session right away on the caller's thread,
                    // before any runnable exists for this session.
                    session.loadDataIntoSession(cachedHealthData);
                    continue;
                }

                if(log.isDebugEnabled()) {
                    log.debug("Local Id for federated app: {} in session: {}", entry.getKey(), sessionId);
                }
                FederationResolvedExternalMetadata federatedApp;
                // Only ServerException is caught per app. Any other exception leaves the loop,
                // although the finally block still runs.
                try
                {
                    federatedApp = federationEntityMetadataManagerInternal.findExternalEntityMetadataById(entry.getKey());
                }
                catch (ServerException ex)
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Exception: " + ex.getMessage() + " while getting federated app with"
                                    + "local id: " + entry.getKey(), ex);
                    continue;
                }

                // Could be null if its not a federated app.
                if (null == federatedApp || !EntityType.FEDERATED_APPLICATION.equals(federatedApp.getEntityType()))
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Federated app with id:" + entry.getKey() + " not found.");
                    continue;
                }

                // The friend account key is taken from the federated entity id of this extracted
                // account metadata, not from the app's own metadata.
                FederationResolvedExternalMetadata friendAccountMetadata =
                        federationEntityMetadataManagerInternal.extractFederatedAccountInfo(federatedApp.getId());
                if (friendAccountMetadata == null)
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Failed to extract friend account metadata from given friend application Id: {}",
                            federatedApp.getId());
                    continue;
                }

                String federatedAccountKey = friendAccountMetadata.getFederatedEntityId();

                // Apps of the same friend account share one entry, so their tiers merge into one
                // set and later into a single request for that account.
                Set<Long> tierIdsConnectedToAccount = federatedAccountKeyToLocalTierIdsConnectedToIt.computeIfAbsent(federatedAccountKey, k -> new HashSet<>());

                // Tiers are added before the id parse below. An app whose friend-side id isn't
                // numeric still adds its tiers to the account request but gets no entry for
                // mapping results back.
                tierIdsConnectedToAccount.addAll(entry.getValue());

                Map<Long, Long> federatedAppIdToLocalIdForAppMapForAccount = federatedAccountKeyToFederatedAppIdToLocalIdForAppMap.computeIfAbsent(federatedAccountKey, k -> new HashMap<>());

                try
                {
                    // The key is the app id as the friend controller knows it, parsed from the
                    // federated entity id. The flow runnable maps each reply entry back to a local
                    // id through it.
                    federatedAppIdToLocalIdForAppMapForAccount.put(Long.parseLong(federatedApp.getFederatedEntityId()),
                            federatedApp.getId());
                }
                catch (NumberFormatException ex)
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Exception:" + ex.getMessage() + " when fetching federated tier health.", ex);
                }
            }
        } finally
        {
            // An empty account map means every app was served from cache or skipped. No runnable
            // will be registered for this session, so nothing else would mark it done.
            if (null != federatedAccountKeyToLocalTierIdsConnectedToIt && federatedAccountKeyToLocalTierIdsConnectedToIt.isEmpty())
            {
                // Nothing left to fetch, so the session can finish now.
                session.markDone();
            }
        }
    }

    /**
     * Sends one AsyncFederatedEntityHealthFetchingTask per friend account. A null or empty flow
     * map ends the session at once without any request.
     */
    private void splitAndSendFetchRequests(String localAccountKey,
                                           String sessionId,
                                           FederatedEntityHealthFetchingSession session,
                                           Map<Long, List<Long>> federatedAppIdToLocalTierIdsMap,
                                           TimeRangeSpecifier timeRangeSpecifier)
    {

        if(log.isDebugEnabled()) {
            log.debug("Starting fetching for session with id: {}", sessionId);
        }

        if(federatedAppIdToLocalTierIdsMap == null || federatedAppIdToLocalTierIdsMap.isEmpty())
        {
            if(log.isDebugEnabled()) {
                log.debug("Session with id: {} being marked as done as the flow map has no federated apps", sessionId);
            }
            session.markDone();
            return;
        }

        long localAppIdOfFlowMap = getLocalAppIdOfFlowMap(federatedAppIdToLocalTierIdsMap.values());

        // -1 is the not-found value of getLocalAppIdOfFlowMap; with no local app the session ends
        // here and nothing is sent.
        if (localAppIdOfFlowMap == -1)
        {
            repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                    "No local app id found for local account key: " + localAccountKey);

            session.markDone();

            return;
        }

        // Both maps are filled by generateAppIdMapsForFlowMap. Because both entries for an account
        // key are created together, the per-account id map fetched below exists for every key of
        // the tier map.
        Map<String, Set<Long>> federatedAccountKeyToLocalTierIdsConnectedToIt = new HashMap<>();
        Map<String, Map<Long, Long>> federatedAccountKeyToFederatedAppIdToLocalIdForAppMap = new HashMap<>();

        generateAppIdMapsForFlowMap(federatedAppIdToLocalTierIdsMap, timeRangeSpecifier, session, sessionId,
                federatedAccountKeyToLocalTierIdsConnectedToIt, federatedAccountKeyToFederatedAppIdToLocalIdForAppMap);

        for (Map.Entry<String, Set<Long>> entry : federatedAccountKeyToLocalTierIdsConnectedToIt.entrySet())
        {
            String friendAccountKey = entry.getKey();
            Set<Long> localTierIds = entry.getValue();
            // Union of friend-side tier ids that call into any of this account's local tiers; it
            // becomes the upstream part of the request.
            Set<Long> upstreamFederatedTiersForAccount = new HashSet<>();

            for (Long localTierId : localTierIds)
            {
                // Any exception for one tier is logged and that tier adds no upstream ids. The
                // request for the account is still sent, possibly with an empty upstream set.
                try
                {
                    Set<Long> upstreamFederatedTiersForTier = federationEntityMetadataManagerInternal.getUpstreamFederatedExternalTierIdsCallingIntoLocalTier(localTierId, friendAccountKey);
                    upstreamFederatedTiersForAccount.addAll(upstreamFederatedTiersForTier);
                }
                catch (Exception ex)
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Exception: " + ex.getMessage() + " while getting upstream tiers for local tier Id: " +
                                    localTierId + ". Friend account key: " + friendAccountKey, ex);
                }
            }

            // A separate id per runnable lets the session track each runnable's completion on its
            // own.
            String runnableId = UUID.randomUUID().toString();
            // Each runnable gets the whole flow map, not just this account's share, because it
            // looks tier lists up by local app id when it caches results.
            AsyncFederatedEntityHealthFetchingTask runnable = new AsyncFederatedEntityHealthFetchingTask(localAccountKey,
                    friendAccountKey, upstreamFederatedTiersForAccount, localTierIds, federatedAccountKeyToFederatedAppIdToLocalIdForAppMap.get(friendAccountKey),
                    timeRangeSpecifier, localAppIdOfFlowMap, federatedAppIdToLocalTierIdsMap, sessionId, runnableId);

            // Registered before execute, so the id is known to the session before the runnable's
            // finally block can mark it complete.
            session.registerRunnable(runnableId);

            executorService.execute(runnable);
        }
    }

    /**
     * Starts an account flow-map fetch. localAppIdsInFlowMap is sent to friend controllers, and
     * localIdsForFederatedAppsInFlowMap names the federated apps whose health is wanted. The
     * health cache is neither read nor written on this path, and the returned id is polled through
     * getHealthData.
     */
    public String startAccountFlowMapFetchingSession(List<Long> localAppIdsInFlowMap, List<Long> localIdsForFederatedAppsInFlowMap,
                                                     TimeRangeSpecifier timeRangeSpecifier) throws ServerException
    {
        String sessionId = UUID.randomUUID().toString();

        String localAccountKey = accountManager.getCurrentAccountKey();

        FederatedEntityHealthFetchingSession session = new FederatedEntityHealthFetchingSession();
        // Put before splitting for the same reason as in startAsyncFetchingSession: runnables find
        // the session only by id.
        activeSessions.put(sessionId, session);

        splitAndSendRequestsForAccountFlowMap(localAccountKey, sessionId, session,
                localAppIdsInFlowMap, localIdsForFederatedAppsInFlowMap, timeRangeSpecifier);

        if(log.isDebugEnabled()) {
            log.debug("Account fetching session id: {} started.", sessionId);
        }

        return sessionId;
    }


    /**
     * Groups the given federated apps by friend account key and, per account, maps each app's
     * friend-side id to the local id passed in. Null input returns an immutable empty map. Ids
     * whose lookup throws ServerException, that aren't federated applications, or whose friend
     * account can't be resolved are logged and skipped. Example: local ids 11 and 12 under account
     * key K with friend-side ids "5" and "6" give {K: {5: 11, 6: 12}}.
     */
    @VisibleForTesting
    Map<String,Map<Long,Long>> generateAppIdMapsForFlowAccountMap(List<Long> localIdsForFederatedApps, String sessionId)
    {

        if (localIdsForFederatedApps == null)
        {
            repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                    "Trying to fetch health data for account flow map with no federated apps for session with id: " + sessionId);
            return Collections.emptyMap();
        }

        Map<String, Map<Long, Long>> accountKeyToFederatedAppIdToLocalIfForFederatedAppMap = new HashMap<>();

        for (Long localIdForFederatedApp : localIdsForFederatedApps)
        {
            if(log.isDebugEnabled()) {
                log.debug("Local Id for federated app: {} in session: {}", localIdForFederatedApp, sessionId);
            }

            FederationResolvedExternalMetadata federatedApp;
            try
            {
                federatedApp = federationEntityMetadataManagerInternal.findExternalEntityMetadataById(localIdForFederatedApp);
            }
            catch (ServerException ex)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Exception: " + ex.getMessage() + " while getting federated app with"
                                + " local id: " + localIdForFederatedApp);
                continue;
            }

            // Could be null if its not a federated app.
            if (null == federatedApp || !EntityType.FEDERATED_APPLICATION.equals(federatedApp.getEntityType()))
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Federated meta data with id:" + localIdForFederatedApp + " is either null OR not an app. "
                                + "This is being ignored");
                continue;
            }

            FederationResolvedExternalMetadata friendAccountMetadata =
                    federationEntityMetadataManagerInternal.extractFederatedAccountInfo(federatedApp.getId());

            if (friendAccountMetadata == null)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Failed to extract friend account metadata from given friend application Id: {}",
                        federatedApp.getId());
                continue;
            }

            String federatedAccountKey = friendAccountMetadata.getFederatedEntityId();

            // The account entry is created before the parse, so an account whose only app has a
            // non-numeric id still gets an empty inner map and therefore a runnable.
            Map<Long, Long> federatedAppIdToLocalIdForAppMap = accountKeyToFederatedAppIdToLocalIfForFederatedAppMap.computeIfAbsent(federatedAccountKey, k -> new HashMap<>());
            try
            {
                federatedAppIdToLocalIdForAppMap.put(Long.parseLong(federatedApp.getFederatedEntityId()), localIdForFederatedApp);
            }
            catch (NumberFormatException ex)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Exception:" + ex.getMessage() + " while parsing metadata for federated app with local id: "
                                + localIdForFederatedApp, ex);
            }
        }

        return accountKeyToFederatedAppIdToLocalIfForFederatedAppMap;
    }

    /**
     * Sends one AsyncFederatedEntityHealthFetchingTaskForAccount per friend account, or ends the
     * session at once when no federated app is given or none resolves to an account.
     */
    private void splitAndSendRequestsForAccountFlowMap(String localAccountKey,
                                           String sessionId,
                                           FederatedEntityHealthFetchingSession session,
                                           List<Long> localAppIdsInFlowMap,
                                           List<Long> localIdsForFederatedApps,
                                           TimeRangeSpecifier timeRangeSpecifier)
    {
        if(log.isDebugEnabled()) {
            log.debug("Starting fetching for session with id: {}", sessionId);
        }

        if(localIdsForFederatedApps == null || localIdsForFederatedApps.isEmpty())
        {
            if(log.isDebugEnabled()) {
                log.debug("Session with id: {} being marked as done as the flow map has no federated apps", sessionId);
            }
            session.markDone();
            return;
        }

        Map<String,Map<Long,Long>> accountKeyToFederatedAppIdToLocalIfForFederatedAppMap = generateAppIdMapsForFlowAccountMap(localIdsForFederatedApps, sessionId);

        if (accountKeyToFederatedAppIdToLocalIfForFederatedAppMap.isEmpty())
        {
            // No friend account to fetch from, so the session can finish now.
            session.markDone();
            return;
        }

        for (Map.Entry<String, Map<Long, Long>> entry : accountKeyToFederatedAppIdToLocalIfForFederatedAppMap.entrySet())
        {
            String runnableId = UUID.randomUUID().toString();
            // Each runnable gets its own HashSet copy of the local app ids, so duplicates are
            // dropped and the caller's list isn't shared between threads.
            AsyncFederatedEntityHealthFetchingTaskForAccount runnable = new AsyncFederatedEntityHealthFetchingTaskForAccount(localAccountKey,
                    entry.getKey(), new HashSet<>(localAppIdsInFlowMap), entry.getValue(),
                    timeRangeSpecifier, sessionId, runnableId);
            // Registered before execute, as on the tier path, so completion is never reported for
            // an id the session doesn't yet know.
            session.registerRunnable(runnableId);
            executorService.execute(runnable);
        }
    }

    /**
     * Returns whatever the session holds so far. An id that is unknown, already ended, or past the
     * two-minute expiry gets a response with null data and the finished flag set, and further
     * polls for it keep getting that same answer.
     */
    public FederatedTierHealthResponse getHealthData(String sessionId)
    {
        FederatedEntityHealthFetchingSession session = activeSessions.getIfPresent(sessionId);

        if (session == null)
        {
            repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                    "UI is polling for session with id: " + sessionId + " but not found in cache. Telling UI to stop polling.");
            FederatedTierHealthResponse result = new FederatedTierHealthResponse(null, true);
            return result;
        }

        FederatedTierHealthResponse result = session.getDataForSession();

        // Once finished, the session is removed, so this is the last response carrying its data;
        // later polls with this id take the missing-session branch.
        if (result.isFinishedFetching())
        {
            // The finished session is no longer needed in the active sessions cache.
            activeSessions.invalidate(sessionId);

            if(log.isDebugEnabled()) {
                log.debug("Session with id: {} finally polled from UI also. Ending it.", sessionId);
            }
        }

        return result;
    }

    /**
     * Drops every cached entry for the given local federated app id, whatever tier set or time
     * range it was stored with. The key set is scanned because the id is only one part of each
     * key. Data already loaded into sessions is not touched.
     */
    @Override
    public void invalidateCache(Long federatedAppId)
    {
        for (FederatedEntityHealthFetchedDataCacheKey cacheKey : federatedEntityHealthCache.asMap().keySet())
        {
            long localFederatedAppId = cacheKey.getLocalIdForFederatedApp();
            if (localFederatedAppId == federatedAppId)
            {
                federatedEntityHealthCache.invalidate(cacheKey);
            }
        }
    }

    /**
     * Account flow-map runnable for one friend account. It asks the friend controller for tier and
     * BT health of the given local apps and loads one FederatedTierHealthData per mapped federated
     * app into the session, without caching anything.
     */
    private class AsyncFederatedEntityHealthFetchingTaskForAccount implements Runnable {

        private final String localAccountKey;
        private final String friendAccountKey;
        private final Set<Long> localAppIds;
        private final Map<Long, Long> federatedAppIdToLocalIdForFederatedAppMap;
        private final TimeRangeSpecifier timeRangeSpecifier;
        private final String sessionId;
        private final String runnableId;

        AsyncFederatedEntityHealthFetchingTaskForAccount(String localAccountKey, String friendAccountKey,
                                              Set<Long> localAppIds,
                                              Map<Long, Long> federatedAppIdToLocalIdForFederatedAppMap,
                                              TimeRangeSpecifier timeRangeSpecifier,
                                              String sessionId, String runnableId)
        {
            this.localAccountKey = localAccountKey;
            this.friendAccountKey = friendAccountKey;
            this.localAppIds = localAppIds;
            this.federatedAppIdToLocalIdForFederatedAppMap = federatedAppIdToLocalIdForFederatedAppMap;
            this.timeRangeSpecifier = timeRangeSpecifier;
            this.sessionId = sessionId;
            this.runnableId = runnableId;
        }

        /**
         * Builds one app's record from the reply. componentCount counts the non-null tier
         * summaries, node counts are summed per state, and nodeCount is their total. Example:
         * summaries {normal 3, warning 1}, {normal 2, critical 1} and a null give 2 components, 5
         * normal, 1 warning, 1 critical and 7 nodes. Transaction counts are copied from
         * btHealthData and left unset when it is null.
         */
        private FederatedTierHealthData getHealthData(Long localIdForFederatedApp,
                                                      PerformanceStateSummary btHealthData,
                                                      List<PerformanceStateSummary> tierHealthData) {

            FederatedTierHealthData result = new FederatedTierHealthData(localIdForFederatedApp);

            long componentCount = 0;
            long normalNodes = 0;
            long warningNodes = 0;
            long criticalNodes = 0;
            long unknownNodes = 0;

            if(tierHealthData != null) {
                for (PerformanceStateSummary summary : tierHealthData) {
                    if (summary != null) {
                        componentCount++;
                        warningNodes += summary.getWarning();
                        criticalNodes += summary.getCritical();
                        unknownNodes += summary.getUnknown();
                        normalNodes += summary.getNormal();
                    }
                }
            }

            long nodeCount =  normalNodes + warningNodes + criticalNodes + unknownNodes;
            result.setComponentCount(componentCount);
            result.setNodeCount(nodeCount);

            result.setNormalNodes(normalNodes);
            result.setCriticalNodes(criticalNodes);
            result.setWarningNodes(warningNodes);
            result.setUnknownNodes(unknownNodes);

            if(btHealthData != null) {
                result.setNormalTransactions(btHealthData.getNormal());
                result.setWarningTransactions(btHealthData.getWarning());
                result.setCriticalTransactions(btHealthData.getCritical());
                result.setUnknownTransactions(btHealthData.getUnknown());
            }

            return result;
        }

        @Override
        public void run()
        {
            if(log.isDebugEnabled()) {
                log.debug("Fetching health data for friend account: {}.", friendAccountKey);
            }

            // The session is looked up by id at run time rather than held directly, so a runnable
            // that starts after the session expired does nothing and marks nothing complete.
            FederatedEntityHealthFetchingSession session = activeSessions.getIfPresent(sessionId);

            if (session == null)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Session with id: " + sessionId + " has already terminated from the cache. Not proceesing it");
                return;
            }

            try
            {
                FederatedFriendConfig friendConfig =
                        federationConfigManagerInternal.getFederatedFriendConfigForFriendAccount(localAccountKey, friendAccountKey);

                // The return below sits inside the try, so the finally block still marks this
                // runnable complete even though no data is loaded for the account.
                if (friendConfig == null)
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Friend config with account key:" + friendAccountKey + " not found. Local account key:" + localAccountKey);
                    return;
                }

                FederatedTierHealthRequestDataAccount requestData = new FederatedTierHealthRequestDataAccount(localAppIds,
                        localAccountKey, friendAccountKey, timeRangeSpecifier);

                FederationCrossControllerResource federationClient = federationClientFactory.getFederationCrossControllerClient(friendConfig);

                // One HTTP call per friend account; an IOException from it is logged below and the
                // account contributes no data.
                FederatedBtAndTierHealthResultAccount healthData = federationClient.getTierAndBtHealthForAccountFlowMap(requestData);

                if (healthData == null)
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Null returned for health for account flow map. " + "Session Id:" + sessionId +
                                    "Local Account Key: " + localAccountKey + ". Friend Account Key: " + friendAccountKey);
                    return;
                }

                Map<Long,List<PerformanceStateSummary>> federatedAppIdsToTierHealthData = healthData.getAppIdsToTierHealthData();
                Map<Long,PerformanceStateSummary> federatedAppIdsToBTHealthData = healthData.getAppIdsToBtHealthData();

                // The loop is driven by the BT map, so an app present only in the tier map is not
                // loaded. An app missing from the tier map gets a null list, which getHealthData
                // treats as zero components.
                for(Map.Entry<Long, PerformanceStateSummary> entry : federatedAppIdsToBTHealthData.entrySet())
                {
                    Long federatedAppId = entry.getKey();

                    Long localIdForFderatedApp = federatedAppIdToLocalIdForFederatedAppMap.get(federatedAppId);

                    // An app the friend reports that isn't in this account's id map is logged and
                    // skipped.
                    if(localIdForFderatedApp == null) {
                        repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                                "Local id for federated app Id:" + federatedAppId + " not found for friend account key: " + friendAccountKey);
                        continue;
                    }

                    FederatedTierHealthData federatedTierHealthData = getHealthData(localIdForFderatedApp,
                            entry.getValue(), federatedAppIdsToTierHealthData.get(federatedAppId));

                    session.loadDataIntoSession(federatedTierHealthData);
                }

            }
            catch (IOException ex)
            {
                // Only IOException is caught; any other exception propagates out of run after the
                // finally block has run.
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "IOException: " + ex.getMessage() + " while fetching health data for account with key: "
                                + friendAccountKey + ". Local account key: " + localAccountKey, ex);
            }
            finally
            {
                // Runs on every exit once the session has been found, early returns included, so
                // this runnable is reported complete exactly once.
                session.markRunnableComplete(runnableId);
            }

        }
    }

    /**
     * Tier flow-map runnable for one friend account. It sends the upstream tier ids and the local
     * tiers tied to that account, groups the per-tier health in the reply by local federated app
     * id, then loads one record per app into the session and caches it.
     */
    private class AsyncFederatedEntityHealthFetchingTask implements Runnable
    {
        private final String localAccountKey;
        private final String friendAccountKey;
        /**
         * Friend-side tier ids found calling into the tiers of localTierIdsInFlowMap.
         */
        private final Set<Long> upstreamTiersForAccount;
        /**
         * Union of the local tier ids for this account's apps only, not every tier in the flow
         * map.
         */
        private final Set<Long> localTierIdsInFlowMap;
        private final Map<Long, Long> federatedAppIdToLocalIdForAppMapForAccount;
        private final TimeRangeSpecifier timeRangeSpecifier;
        private final long localAppIdOfFlowMap;
        /**
         * The whole flow map from local federated app id to local tier ids; it is read only to
         * build cache keys.
         */
        private final Map<Long, List<Long>> localIdForFederatedAppToLocalTierIdsMap;
        private final String sessionId;
        private final String runnableId;

        AsyncFederatedEntityHealthFetchingTask(String localAccountKey, String friendAccountKey,
                                               Set<Long> upstreamTiersForAccount,
                                               Set<Long> localTierIdsInFlowMap,
                                               Map<Long, Long> federatedAppIdToLocalIdForAppMapForAccount,
                                               TimeRangeSpecifier timeRangeSpecifier,
                                               long localAppIdOfFlowMap,
                                               Map<Long, List<Long>> localIdForFederatedAppToLocalTierIdsMap,
                                               String sessionId, String runnableId)
        {
            this.localAccountKey = localAccountKey;
            this.friendAccountKey = friendAccountKey;
            this.upstreamTiersForAccount = upstreamTiersForAccount;
            this.localTierIdsInFlowMap = localTierIdsInFlowMap;
            this.federatedAppIdToLocalIdForAppMapForAccount = federatedAppIdToLocalIdForAppMapForAccount;
            this.timeRangeSpecifier = timeRangeSpecifier;
            this.localAppIdOfFlowMap = localAppIdOfFlowMap;
            this.localIdForFederatedAppToLocalTierIdsMap = localIdForFederatedAppToLocalTierIdsMap;
            this.sessionId = sessionId;
            this.runnableId = runnableId;
        }

        /**
         * A client is obtained from the factory on each call, built from the friend's config.
         */
        private FederatedBtAndTierHealthResult fetchDataByHttp(FederatedFriendConfig friendConfig,
                                                               FederatedTierHealthRequestData requestData) throws IOException
        {
            FederationCrossControllerResource
                    federationClient = federationClientFactory.getFederationCrossControllerClient(friendConfig);
            return federationClient.getTierHealth(requestData);
        }

        /**
         * Same sums as the account path's builder, but componentCount is the set size, so a stats
         * entry without a node summary still counts as a component while adding no nodes. Example:
         * three stats, one with a null summary and the others {normal 4} and {warning 2}, give 3
         * components and 6 nodes.
         */
        private FederatedTierHealthData getHealthDataForFederatedTiers(Long localIdForFederatedApp,
                                                                       Set<HealthMetricStats> healthMetricStats,
                                                                       PerformanceStateSummary btStateSummary)
        {
            FederatedTierHealthData result = new FederatedTierHealthData(localIdForFederatedApp);

            long normalNodes = 0;
            long warningNodes = 0;
            long criticalNodes = 0;
            long unknownNodes = 0;

            for (HealthMetricStats stats : healthMetricStats)
            {
                PerformanceStateSummary nodesPerformanceStateSummary = stats.getNodesPerformanceStateSummary();
                if (nodesPerformanceStateSummary != null)
                {
                    warningNodes += nodesPerformanceStateSummary.getWarning();
                    criticalNodes += nodesPerformanceStateSummary.getCritical();
                    unknownNodes += nodesPerformanceStateSummary.getUnknown();
                    normalNodes += nodesPerformanceStateSummary.getNormal();
                }
            }

            long nodeCount = normalNodes + warningNodes + criticalNodes + unknownNodes;
            long componentCount = healthMetricStats.size();
            result.setComponentCount(componentCount);
            result.setNodeCount(nodeCount);
            result.setNormalNodes(normalNodes);
            result.setCriticalNodes(criticalNodes);
            result.setWarningNodes(warningNodes);
            result.setUnknownNodes(unknownNodes);

            if (btStateSummary != null)
            {
                result.setNormalTransactions(btStateSummary.getNormal());
                result.setWarningTransactions(btStateSummary.getWarning());
                result.setCriticalTransactions(btStateSummary.getCritical());
                result.setUnknownTransactions(btStateSummary.getUnknown());
            }

            return result;
        }

        /**
         * For each local federated app in the grouped reply, builds its record, loads it into the
         * session and caches it. The cache key uses the app's local id, the full tier list the
         * flow map holds for that app, and the time range. generateAppIdMapsForFlowMap checks the
         * same key, so a later session with the same app, tiers and range is served without a
         * request.
         */
        private void loadDataIntoSession(Map<Long, Set<HealthMetricStats>> localFederatedAppIdToTierHealthMap,
                                         Map<Long, PerformanceStateSummary> localIdForFederatedAppToBTHealth,
                                         FederatedEntityHealthFetchingSession session)
        {
            if (localFederatedAppIdToTierHealthMap == null)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(), "No data to load into session");
                return;
            }

            for (Map.Entry<Long, Set<HealthMetricStats>> entry : localFederatedAppIdToTierHealthMap.entrySet())
            {
                Long localFederatedAppId = entry.getKey();
                List<Long> localTierIds = localIdForFederatedAppToLocalTierIdsMap.get(localFederatedAppId);

                FederatedTierHealthData federatedTierHealthData = getHealthDataForFederatedTiers(localFederatedAppId,
                        entry.getValue(), localIdForFederatedAppToBTHealth.get(localFederatedAppId));

                session.loadDataIntoSession(federatedTierHealthData);

                federatedEntityHealthCache.put(FederatedEntityHealthFetchedDataCacheKey.buildCacheKey(localFederatedAppId,
                        new HashSet<>(localTierIds), timeRangeSpecifier),
                        federatedTierHealthData);
            }
        }

        @Override
        public void run()
        {
            FederatedEntityHealthFetchingSession session = activeSessions.getIfPresent(sessionId);

            if (session == null)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "Session with id: " + sessionId + " has already terminated from the cache. Not proceesing it");
                return;
            }

            try
            {
                FederatedFriendConfig friendConfig =
                        federationConfigManagerInternal.getFederatedFriendConfigForFriendAccount(localAccountKey, friendAccountKey);

                if (friendConfig == null)
                {
                    repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                            "Friend config with account key:" + friendAccountKey + " not found. Current account key: " + localAccountKey);
                    return;
                }

                // Both tier sets are sent as primitive arrays, together with both account keys and
                // the local app id from getLocalAppIdOfFlowMap.
                FederatedTierHealthRequestData requestData = new FederatedTierHealthRequestData(
                        ArrayUtils.setToPrimitiveArray(upstreamTiersForAccount), timeRangeSpecifier,
                        ArrayUtils.setToPrimitiveArray(localTierIdsInFlowMap), localAccountKey, friendAccountKey, localAppIdOfFlowMap);

                FederatedBtAndTierHealthResult healthData = fetchDataByHttp(friendConfig, requestData);

                Map<Long, FederatedTierHealthResult> allTierHealthData = healthData.getTierHealthData();
                Map<Long, PerformanceStateSummary> allAppsBTHealthData = healthData.getBtStateSummary();

                Map<Long, Set<HealthMetricStats>> localFederatedAppIdToTierHealthMap = new HashMap<>();
                Map<Long, PerformanceStateSummary> localFederatedAppIdToBTHealth = new HashMap<>();

                // Reply entries are per friend-side tier. Each carries the friend-side app id,
                // which this account's map turns into the local federated app id; null entries and
                // unmapped apps are dropped.
                for (Map.Entry<Long, FederatedTierHealthResult> entry : allTierHealthData.entrySet())
                {

                    FederatedTierHealthResult tierHealthData = entry.getValue();

                    if (tierHealthData == null)
                    {
                        continue;
                    }

                    Long localIdForFederatedApp =
                            federatedAppIdToLocalIdForAppMapForAccount.get(tierHealthData.getLocalAppId());

                    if (localIdForFederatedApp == null) {
                        continue;
                    }

                    // Tiers of the same app accumulate in one set, so the app ends up as a single
                    // record.
                    Set<HealthMetricStats> tierHealthStats = localFederatedAppIdToTierHealthMap.get(localIdForFederatedApp);

                    if (tierHealthStats == null)
                    {
                        tierHealthStats = new HashSet<>();
                        localFederatedAppIdToTierHealthMap.put(localIdForFederatedApp, tierHealthStats);
                    }

                    tierHealthStats.add(tierHealthData.getTierHealth());

                    // The app's BT summary is looked up by friend-side app id and written again
                    // for each of its tiers with the same value. It is null when the reply has no
                    // BT entry for that app.
                    localFederatedAppIdToBTHealth.put(localIdForFederatedApp,
                            allAppsBTHealthData.get(tierHealthData.getLocalAppId()));
                }

                // Grouping finishes before anything is loaded, so each app enters the session and
                // the cache once, with all of its tiers.
                loadDataIntoSession(localFederatedAppIdToTierHealthMap, localFederatedAppIdToBTHealth, session);

            }
            catch (IOException ex)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATED_ENTITY_HEALTH_FETCHING.getMarker(),
                        "IOException: " + ex.getMessage() + " while fetching data by HTTP for friend account: "
                                + friendAccountKey + ". Local account key: " + localAccountKey, ex);
            } finally
            {
                // As on the account path, this runs on every exit once the session was found, so
                // the session hears of this runnable's completion exactly once.
                session.markRunnableComplete(runnableId);
            }
        }
    }
}
