package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.apm.backend.PurgerDeletedBackendInfo;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedResolvedBackendResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RegistrationObjects;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lookup, registration, resolution and deletion of unresolved backend call infos; it also extends
 * IApplicationCacheRefresher.
 */
public interface BackendService extends IApplicationCacheRefresher
{

    /**
     * DTO array form; the entity list form below declares no checked exception.
     */
    public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(long applicationID) throws ServerException;

    public  List<UnresolvedBackendCallInfoEntity> getAllUnresolvedBackendCallInfoEntities(long applicationId);

    /**
     * Returns a set of backends which are "Active" but have no backend metrics associated with them.
     *
     * @param maxAllowedBackendCreationTimestamp only backends created before this time are returned.
     * @param unresolvedBackendIdToStartFrom backend id the scan starts after.
     * @param limit
     * @return Set of unaccounted for backends.
     */
    public Set<Long> getAllUnresolvedBackendsWithNoBackendMetrics(long maxAllowedBackendCreationTimestamp, long unresolvedBackendIdToStartFrom, int limit);

    /**
     * Matches backends of one application against SHA-1 strings of their identifier properties.
     */
    public  List<UnresolvedBackendCallInfoEntity> getBackendsBySha1OfIdentifierProperties(long applicationId,
                                                                                       List<String> sha1OfIdentifierPropsList);

    /**
     * Takes a Collection rather than varargs and, unlike the getUnresolvedBackendCallInfosById
     * overloads, declares no ServerException.
     */
    UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfosById(Collection<Long> backendIds);

    /**
     * Retrieve all the unresolved backend call info rows for the given application id.
     */
    public List<UnresolvedBackendCallInfo> getAllBackendDtosByApplicationId(long applicationId);

    /**
     * Keyed by Long, with NodeResolutionInfo values.
     */
    public ConcurrentHashMap<Long, NodeResolutionInfo> getAllUnresolvedBackendCallInfoMap(long applicationId);

    /**
     * Retrieve the backend call info for the given backend ID.
     *
     * @param backendID
     */
    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoById(long backendID) throws ServerException;

    /**
     * Fetches the Backend Call Infos specified by the given unresolved backend call ids.
     *
     * @param errorIfNoResults
     * @param backendIds
     * @throws ServerException
     */
    public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(boolean errorIfNoResults,
                                                                         long... backendIds) throws ServerException;

    /**
     * @see #getUnresolvedBackendCallInfosById(boolean, long...)
     *
     * @param backendIds
     * @throws ServerException
     */
    public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(long... backendIds) throws ServerException;

    /**
     * Fetches the ucbi entity by DTO.
     *
     * @param backendCallInfo
     */
    public UnresolvedBackendCallInfoEntity getUnresolvedBackendCallInfo(UnresolvedBackendCallInfo backendCallInfo);

    /**
     * Varargs id lookup named for tolerating errors; the errorIfNoResults overload takes that
     * choice as an explicit flag.
     */
    public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosByIdErrorsOK(long... backendIds) throws ServerException;

    /**
     * internal call to get the backend call info that does not perform permission checks.
     */
    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoInternal(long backendID);

    /**
     * Returns a Set, so the order of the given ids is not kept.
     * BackendPerformanceRequestStatsServiceImpl takes the application id from whichever element
     * comes first.
     */
    public Set<UnresolvedBackendCallInfoEntity> getUnresolvedBackendCallInfoEntities(long[] backendIds) throws ServerException;

    /**
     * Rows are untyped Object[]; callers cast each column themselves, as
     * TempBackendInfo.createFromDbArray does.
     */
    public List<Object[]> getBackendsResolvedToOnlyNodesForApplication(long applicationId);

    public List<Object[]> getBackendsResolvedToOnlyComponentsForApplication(long applicationId);

    public List<Object[]> getBackendsResolvedToNodesInOtherAppsForApplication(long applicationId);

    public UnresolvedBackendCallInfoEntity getBackendCallInternal(long backendId) throws ServerException;

    /**
     * Counterpart of getBackendCallInternal named for not failing on a missing id; both still
     * declare ServerException.
     */
    public UnresolvedBackendCallInfoEntity getBackendCallInternalNoErrorIfNotFound(long backendId) throws ServerException;

    /**
     * Same as the three-argument form without the includeDeleted choice.
     */
    public UnresolvedBackendCallInfoEntity getBackendCall(long backendID, boolean createNew) throws ServerException;

    public UnresolvedBackendCallInfoEntity getBackendCall(long backendID, boolean includeDeleted, boolean createNew) throws ServerException;

    /**
     * Nested concurrent maps: each Long key holds a TimestampedObject wrapping a
     * Long-to-NodeResolutionInfo map.
     */
    public ConcurrentHashMap<Long, TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>>> getBackendsCache();

    /**
     * Retrieve all resolved backend call infos for the given component.
     *
     * @param componentId
     * @throws ObjectNotFoundException
     * @throws ServerException
     */
    public UnresolvedBackendCallInfo[] getResolvedBackendCallInfosForApplicationComponent(long componentId) throws ObjectNotFoundException, ServerException;

    /**
     * Get all the backends for the given app ID.
     *
     * @param applicationId
     */
    public List<UnresolvedBackendCallInfoEntity> getAllBackendsByApplicationId(long applicationId);

    /**
     * Gets the resolution info for all backends of the given account's applications based on their current resolution details.
     *
     * @param accountId
     */
    public Map<Long, NodeResolutionInfo> getBackendResolutionInfo(long accountId);

    /**
     * Batch registration for the calls one node reports, named to allow duplicates; the single-DTO
     * form below is named to reject them.
     */
    public RegistrationObjects<UnresolvedBackendCallInfo> registerUnresolvedBackendCallsDupsOk(long componentNodeId, Collection<UnresolvedBackendCallInfo> unresolvedBackendCalls, ILogger logger) throws ServerException;

    public UnresolvedBackendCallInfo registerUnresolvedBackendCallDupsNotOk(UnresolvedBackendCallInfo dto) throws ServerException;

    /**
     * Un-resolves a BackendCall
     *
     * @param backendId
     */
    public void unresolveBackEnd(long backendId) throws ServerException;


    /**
     * Resolve the backend call to a federated backend
     *
     * @param backendId
     * @throws ServerException
     */
    public void resolveBackendCallInfoToFederatedBackend(long backendId) throws ServerException;

    /**
     * Resolve the given backend call entity to a federated backend.
     * 
     * @param backendCallEntity
     * @throws ServerException
     */
    public void resolveBackendCallInfoToFederatedBackendInternal(UnresolvedBackendCallInfoEntity backendCallEntity) throws ServerException;

    /**
     * Lists the backend calls of one application that are resolved to a federated backend.
     */
    public List<FederatedResolvedBackendResolution> getBackendCallsResolvedToFederatedBackend(long applicationId);


    /**
     * Resolve the backend call represented by the given backend ID to an application component.
     * @param backendID
     * @param componentId
     * @throws ServerException
     */
    public void resolveBackendCallInfoToApplicationComponent(long backendID, long componentId) throws ServerException;

    /**
     * Resolve the backend call represented by the given backend ID to an application component node.
     *
     * @param backendID
     * @param nodeId
     * @throws ServerException
     */
    public void resolveBackendCallInfoToApplicationComponentNode(long backendID, long nodeId) throws ServerException;

    /**
     * Queues the given backends reported by one node for resolution, logging through the caller's
     * logger.
     */
    public void addBackendsToResolutionQueue(Set<Long> backendIds, long componentNodeId, ILogger logger);

    /**
     * Resolves the given backends to the node identified by nodeId.
     *
     * @param backendIds  : set of backend ids
     * @param nodeId      : node_id to which the given backends are to be resolved
     * @param logger
     */
    public void resolveBackendsToNode(Set<Long> backendIds, long nodeId, ILogger logger);

    /**
     * Returns the ids from backendCallIds that pass the column filters.
     */
    public List<Long> filterUnresolvedBackendCallInfoEntities(List<Long> backendCallIds, List<DomainColumn> columns,
                                                              List<String> filterList);

    /**
     * Sorts ids by name and returns them as a new list; the type sort below has the same form.
     */
    public List<Long> sortUnresolvedBackendCallInfoEntitiesByName(List<Long> backendCallInfoIds, boolean sortAscending);

    public List<Long> sortUnresolvedBackendCallInfoEntitiesByType(List<Long> backendCallInfoIds, boolean sortAscending);

    public UnresolvedBackendCallInfo setUnresolvedBackendCallInfoDisplayName(long backendID, String name)
            throws ServerException;

    public UnresolvedBackendCallInfo markUnresolvedBackendCallInfoAsDb2OnzOS(long backendId, boolean isDb2OnzOS) throws ServerException;

    /**
     * Allows users to visualize a custom backend node.
     *
     * @param backendID
     * @param visualization
     * @throws ServerException
     */
    public UnresolvedBackendCallInfo setUnresolvedBackendCallInfoVisualization(long backendID, NameValuePair[] visualization) throws ServerException;

    /**
     * Returns an int count, unlike deleteBackendCallInfos, which takes varargs and returns
     * nothing.
     */
    public int deleteBackendCallInfosInternal(Collection<Long> backendIds) throws ServerException;

    /**
     * Updates the detected backend metrics timestamp.
     *
     * @param backendIds list of backends to update.
     * @param timestamp timestamp supplied to the backend node.
     * @throws ServerException
     */
    public int setDetectedBackendMetricsTimestamp(Set<Long> backendIds, long timestamp) throws ServerException;

    /**
     * Detect metric and insert in db
     */
    public void detectNewBackendMetrics();

    public void deleteBackendCallInfos(long... backendIds) throws ServerException;

    /**
     * Works in batches of batchSize and reports the outcome in PurgerDeletedBackendInfo.
     */
    PurgerDeletedBackendInfo deleteStaleBackends(long batchSize);

    public void resolveBackendsToNodes();

    /**
     * Cleans up orphaned backend metrics
     */
    public void deleteOrphanedBackendMetrics();

    /**
     * Removes unnecessary capture metric meter backend references.
     *
     * @throws ServerException
     */
    public int deleteOrphanedBackendMetricsBucket() throws ServerException;

    /**
     * Delete Backends with given IDs
     */
    public void deleteBackends(Collection<Long> backendIds) throws ServerException;

    public void reportMetrics();

    /**
     * Hook into system when some kind of object is being deleted
     *
     * @param clazz
     * @param ids
     */
    public void onBeforeDelete(Class<? extends APersistentObject> clazz, Set<Long> ids) throws ServerException;

}
