/*
 * Declares a container-local EJB view that extends the public component manager, the application
 * cache refresher and the config object listener contracts. It adds lookups of components and
 * nodes by application, account, id, name, machine and agent type, along with registration, update
 * and delete operations that return either DTOs or entity objects. Reads served from caches come
 * as overloads keyed either by one long application id or by a long[] of ids, some narrowed by a
 * TimeRangeSpecifier. Most mutating methods declare the checked ServerException, so callers must
 * handle it.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.modules.apm.registration.agent.model.AgentRegistrationInfo;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationComponentNodeIdPair;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.AgentConfigurationEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.rest.controller.request.NodeProperties;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

import lombok.NonNull;

/**
 * Local means the container exposes this view only to callers inside the same application, and
 * arguments are passed by reference rather than copied.
 */
@Local
public interface IApplicationComponentManagerInternal extends IApplicationComponentManager, IApplicationCacheRefresher, IConfigObjectListener {

    /**
     * Returns an array rather than a List and declares ServerException, unlike the cache-backed
     * lookups further down.
     */
    ApplicationComponent[] getAllApplicationComponentsInternal(long applicationId) throws ServerException;

    /**
     * Returns a Set, so the ids come back with no duplicates and no defined order.
     */
    Set<Long> getAllAccountComponentIds(long accountId);

    Set<Long> getAllAccountComponentNodeIds(long accountId);

    /**
     * Takes a Set, so a caller holding a List of ids has to convert it first, which also collapses
     * any repeated id.
     */
    Map<Long, Set<Long>> getAccountIdVsComponentIds(Set<Long> componentIds);

    Set<Long> getAllApplicationComponentNodeIds(long applicationId);

    /**
     * A null argument cannot bind to the primitive long, so a call passing null resolves to the
     * long[] overload instead; an int argument widens to long and lands here.
     */
    List<ApplicationComponentNode> getNodesMetadataFromCache(long applicationId);

    /**
     * This overload takes an application id; the one below takes a long[] of tier ids. The
     * parameter type alone picks between them, so passing a single tier id as a plain long lands
     * here instead.
     */
    List<ApplicationComponentNode> getAliveNodesMetadataFromCache(long applicationId, TimeRangeSpecifier timeRange);

    /**
     * Takes the same application id and TimeRangeSpecifier as the alive variant above, so the two
     * calls can be made with identical arguments.
     */
    List<ApplicationComponentNode> getStaleNodesMetadataFromCache(long applicationId, TimeRangeSpecifier timeRange);

    /**
     * The long[] overloads are matched by array type. A tier id list has to be turned into a
     * long[] before the call, or the application-id overload is chosen.
     */
    List<ApplicationComponentNode> getNodesMetadataFromCache(long[] tierIds);

    /**
     * Like its application-id twin, this declares no checked exception, so callers need no try
     * block.
     */
    List<ApplicationComponentNode> getAliveNodesMetadataFromCache(long[] tierIds, TimeRangeSpecifier timeRange);

    List<ApplicationComponentNode> getStaleNodesMetadataFromCache(long[] tierIds, TimeRangeSpecifier timeRange);

    /**
     * Declares ServerException while the alive and stale tier variants do not, so only this one
     * forces callers to handle it.
     */
    List<ApplicationComponent> getTiersMetadataFromCache(long applicationId) throws ServerException;

    List<ApplicationComponent> getAliveTiersMetadataFromCache(long applicationId, TimeRangeSpecifier timeRange);

    List<ApplicationComponent> getStaleTiersMetadataFromCache(long applicationId, TimeRangeSpecifier timeRange);

    /**
     * Overloaded by parameter type: a Set argument selects this version and a long selects the
     * application-id version.
     */
    List<ApplicationComponent> getTiersMetadataFromCache(Set<Long> componentIds) throws ServerException;

    /**
     * componentIds is varargs, so calling with only the application id passes an empty array, not
     * null.
     */
    List<ApplicationComponentEntity> getApplicationComponentsByIds(long applicationId, long... componentIds);

    ApplicationComponentNodeEntity getComponentNodeForUpdate(long nodeId) throws ServerException;

    /**
     * Redeclared with Override, so the compiler checks that it matches a method of one of the
     * extended interfaces; calling it with no ids passes an empty array.
     */
    @Override
    ApplicationComponent[] getApplicationComponentsById(long... componentIds) throws ServerException;

    List<ApplicationComponentEntity> getApplicationComponentsByNames(long applicationId, List<String> componentNames);

    /**
     * Takes one component name and a List of node names, so several nodes of the same component
     * can be fetched in one call.
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesByComponentName(long applicationId, String componentName, List<String> nodeNames);

    Set<Long> getExistingApplicationComponentNodeIds(long applicationId, long... nodeIds);

    
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForApp(long applicationId);

    ApplicationComponentNode[] getNodesByApplicationId(long applicationId);

    List<ApplicationComponentNodeEntity> getExistingApplicationComponentNodes(long applicationId, long... nodeIds);

    /**
     * agentTypes is varargs, so omitting it passes an empty AgentType array.
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypes(long applicationId, AgentType ... agentTypes);

    /**
     * Only the last parameter can be varargs, so agentTypes must be built as an explicit AgentType
     * array while the node ids may be listed inline.
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndIds(long applicationId, AgentType[] agentTypes, long... nodeIds);

    /**
     * Same shape as the ids variant above; both take an AgentType array then long varargs, so a
     * call can select the wrong one only by name.
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndComponentIds(long applicationId, AgentType[] agentTypes, long... componentIds);

    List<ApplicationComponentNodeEntity> getApplicationComponentNodesByComponentId(long applicationId, long ... componentIds);

    /**
     * The overload is chosen by argument type, and the return type differs with it: the single-id
     * version gives a Set of Long, this array version gives a long[].
     */
    long[] getAllApplicationComponentNodeIds(long[] applicationIds);

    List<Long> getApplicationComponentNodeIdsByName(long applicationId, String nodeName) throws ServerException;

    List<Long> getApplicationComponentNodeIdsByMachineId(long machineId) throws ServerException;

    String[] getApplicationComponentNodeNamesByIds(long... nodeIds) throws ServerException;

    /**
     * The boxed Long return can be null, unlike the primitive long of the by-name lookup below, so
     * unboxing it without a check can throw NullPointerException.
     */
    Long getApplicationComponentIdByNodeId(long nodeId) throws ServerException;

    long getApplicationComponentIdByName(long applicationId, String componentName) throws ServerException;

    @Override
    long getApplicationIdByNodeId(long nodeId) throws ServerException;

    List<Long> getMonitoredNodeIdsForComponent(long componentId) throws ServerException;

    ApplicationComponentNode updateApplicationComponentNodeMachineId(long nodeId, String machineInternalName, String machineInfo, AgentType type, AgentVersion version) throws ServerException;

     /**
      * Overloaded with the next method: this one names the account as a String and takes eleven
      * arguments including agentTypeId and the validate flag, while the other takes a numeric
      * accountId and nine arguments.
      */
     ApplicationComponentNode registerApplicationComponentNode(String applicationName, String tierName, String nodeName, String machineName, AgentType agentType,
                                                               String accountName, final String hostName, final String uniqueLocalId, final int agentTypeId, final AgentRegistrationInfo registrationInfo, boolean validate) throws ServerException;

    /**
     * Here the agent version is a plain String rather than an AgentVersion object.
     */
    ApplicationComponentNode registerApplicationComponentNode(String applicationName, String tierName, String nodeName, String machineUniqueKey,
                                                          long accountId, String hostName, AgentType agentType, String agentVersion, final String uniqueLocalId) throws ServerException;

    ApplicationComponentNode updateDBMonStandaloneNodeAndMachineIfExist(long nodeId, DBMonitorConfig dbMonitorConfig) throws ServerException;

    /**
     * final on parameters of an abstract method has no effect on callers or implementers; it only
     * shows in this signature.
     */
    ApplicationComponentNodeEntity createApplicationComponentNode(final String nodeName,
                                                                    final long componentId,
                                                                    String machineUniqueKey, final int agentTypeId) throws ServerException;

    ApplicationComponentNode updateApplicationComponentNodeInternal(ApplicationComponentNode nodeDto) throws ServerException;

    /**
     * Takes exactly the same arguments as updateNodeHistoricalState below, so the two are told
     * apart only by name.
     */
    ApplicationComponentNodeEntity updateNodeHistoricalStateOptimisticLockRecovery(final long nodeId, final boolean historical, final boolean registered) throws ServerException;

    ApplicationComponentNodeEntity updateNodeHistoricalState(final long nodeId, final boolean historical, final boolean registered) throws ServerException;

    ApplicationComponentNodeEntity updateNodeForMoveAcrossMachinesInternal(long nodeId, long machineId, AgentType agentType, AgentVersion agentVersion) throws ServerException;

    ApplicationComponentNodeEntity updateNodeUniqueLocalId(long nodeId, String uniqueLocalId) throws ServerException;

    ApplicationComponentNodeEntity resolveNodeTypeFromServerVersion(long nodeId, String serverVersion) throws ServerException;

    /**
     * getDeleted is a flag chosen by the caller; the Internal twin below has the identical
     * signature.
     */
    ApplicationComponentEntity getApplicationComponentEntity(long appComponentId, boolean getDeleted) throws ServerException ;

    ApplicationComponentEntity getApplicationComponentEntityInternal(long appComponentId, boolean getDeleted) throws ServerException;

    ApplicationComponent getApplicationComponentSummaryInternal(long componentId) throws ServerException;

    ApplicationComponentNodeEntity getApplicationComponentNodeByIdRaw(long entityId, boolean getDeleted) throws ServerException;

    ApplicationComponentNode getApplicationComponentNodeSummaryInternal(long nodeId) throws ServerException;

    /**
     * removeDeleted is the only input, so this returns nodes across every application rather than
     * one.
     */
    List<ApplicationComponentNodeEntity> getAllApplicationComponentNodes(boolean removeDeleted) throws ServerException;

    /**
     * componentIds is a Collection, so either a List or a Set can be passed, and the result is
     * keyed by Long ids.
     */
    Map<Long, List<ApplicationComponentNodeEntity>> getApplicationComponentToNodesMapping(Collection<Long> componentIds
            , boolean includeHistoricalNodes, boolean cacheQuery);

    /**
     * Takes a NodeProperties argument and returns a NodeProperties, so callers should use the
     * returned value.
     */
    NodeProperties getApplicationComponentNodeAgentConfiguration(long entityId, NodeProperties nodePropertes) throws ServerException;

    AgentVersion getAppAgentVersionByComponentNodeId(long entityId) throws ServerException;

    List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodes() throws ServerException;

    /**
     * Each parameter carries Lombok's NonNull, so callers must not pass null for the sort column,
     * direction, column list or extra field.
     */
    List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraField(
            @NonNull DomainColumn sortColumn,
            @NonNull SortDirection sortDirection,
            @NonNull List<DomainColumn> domainColumnList,
            @NonNull String extraField
    ) throws ServerException;

    List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesById(List<Long> nodesId) throws ServerException;

    /**
     * Has the same argument shape as resolveNodeTypeFromServerVersion, a node id and a version
     * String, so only the name separates the two.
     */
    ApplicationComponentNodeEntity resolveNodeTypeFromServerVersionOptimisticLockRecovery(long nodeId, String version) throws ServerException;

    void deleteApplicationComponentInternal(long entityId) throws ServerException;


    /**
     * Takes three values of which two are adjacent booleans, getDeleted and updating, so swapping
     * them still compiles.
     */
    ApplicationComponentNodeEntity getApplicationComponentNodeEntity(long nodeId,
                                                                     boolean getDeleted, boolean updating) throws ServerException ;

    Set<Long> getAllManagedNodeIdsOfHistoricalStateForAccount(long accountId, boolean historical);

    List<Long> getNodeIdsByComponentId(long componentId);

    long getDestinationApplicationIdForUnresolvedBackendCallInfoInternal(long backendCallInfoId) throws ServerException;


    /**
     * Combines an agent DTO, a numeric agent type id and a registered flag in one update,
     * returning the node entity.
     */
    ApplicationComponentNodeEntity updateApplicationComponentNodeAgentInfo(final long componentNodeId,
                                                                         final AAppDynamicsAgent appAgent,
                                                                         final int agentTypeId,
                                                                         final boolean registered) throws ServerException;

    /**
     * The three NameValuePair arrays share one type, so passing them in the wrong order still
     * compiles.
     */
    AgentEntity updateApplicationComponentNodeAgentRuntimeState(final long componentNodeId,
                                                                  final String[] runtimeEnvironments,
                                                                  final NameValuePair[] runtimeProperties,
                                                                  final NameValuePair[] environmentProperties,
                                                                  final NameValuePair[] systemProperties) throws ServerException;

    ApplicationComponentNodeEntity updateApplicationComponentNode(long nodeId, String nodeName,
                                                                      long componentId, boolean isMoveNodeRequestedByUI,
                                                                      AgentType requestingAgentType, String lastKnownTierAndAppConfig)
            throws ServerException;

    /**
     * Takes an array of node ids with two boolean flags and returns nothing, so outcomes reach
     * callers only through ServerException.
     */
    void updateApplicationComponentNodesDisableStatus(long[] nodesId, boolean disabled, boolean throwExceptionOnNodeNotFound) throws ServerException;


    ReregisterNodeTicket getPendingAgentReregistrationRequest(long nodeId, boolean deleted) throws ServerException;

    UnresolvedBackendCallInfo getUnresolvedBackendCallInfoInternal(long backendCallInfoId) throws ServerException;

    ApplicationComponentNode getReusableNodeSummary(IAppAgentControllerConfigurationRequest args, String newNodeName) throws ServerException;

    /**
     * Start and end times are plain long values; the interface fixes neither their unit nor any
     * order between them.
     */
    void startContextualLoggingSession(long nodeId, final String[] loggerNames, final long startTime, final long endTime) throws ServerException;

    void purgeContextualLogging();

     void refreshContextualLogging();

    /**
     * Returns an int count and declares no checked exception, unlike the per-node variant below.
     */
    int markNodesHistorical();

    boolean markApplicationComponentNodeHistoricalInternal(final long nodeId, boolean historical) throws ServerException;

    String getLastKnownTierAndAppConfig(long nodeId) throws ServerException;

    /**
     * Returns void while doUpdateLastKnownTierAndApp below takes the same two arguments and
     * returns the updated entity.
     */
    void setLastKnownTierAndAppConfigOptimisticLockRecovery(final long nodeId,
                                                            final String config) throws ServerException;

    ApplicationComponentNodeEntity doUpdateLastKnownTierAndApp(final long nodeId,
                                                                   final String config) throws ServerException;

    

    /**
     * Override ties this to a method of one of the extended interfaces, so its signature must keep
     * matching that parent.
     */
    @Override
    void refreshCache(long applicationId);

    /**
     * VisibleForTesting is a Guava marker with no runtime effect; it records that the method is
     * exposed for tests.
     */
    @VisibleForTesting
    List<AgentConfigurationEntity> getAgentConfigurationEntities(EntityType entityType, Set<Long> entityIds);

    void init();


    ApplicationComponent getAppComponentByNameForAppInternal(String appComponentName, long applicationId) throws ServerException;

    /**
     * Each Internal variant in this group takes an accountId first, followed by the arguments of
     * its non-Internal counterpart above.
     */
    List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesInternal(long accountId) throws ServerException;

    /**
     * Same NonNull rule as the counterpart above: none of the four sort and column arguments may
     * be null.
     */
    List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraFieldInternal(long accountId,
                                                                                                          @NonNull DomainColumn sortColumn,
                                                                                                          @NonNull SortDirection sortDirection,
                                                                                                          @NonNull List<DomainColumn> domainColumnList,
                                                                                                          @NonNull String extraField) throws ServerException;

    List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesByIdInternal(long accountId, List<Long> nodesId) throws ServerException;

    void updateBTTimestampForComponent(long componentId) throws ServerException;

    /**
     * limit is a boxed Integer, so null can be passed, and both getters below may likewise return
     * null.
     */
    void setApplicationComponentDiscoveredBTLimit(long componentId, Integer limit) throws ServerException;

    Integer getApplicationComponentDiscoveredBTLimit(long componentId) throws ServerException;

    Integer getApplicationComponentDiscoveredBTLimitInternal(long componentId) throws ServerException;

    /**
     * Returns a Guava Optional instead of null, and declares UnauthorizedAccessException rather
     * than ServerException.
     */
    Optional<ApplicationComponentNode> getApplicationComponentNodeByNodeNameAndMachineInternalName(String nodeName, String internalMachineName) throws UnauthorizedAccessException;

    /**
     * checksEntitlements is a caller-chosen flag passed with the DTO being created.
     */
    ApplicationComponent createApplicationComponentInternal(ApplicationComponent applicationComponent, boolean checksEntitlements) throws ServerException;

    void postApplicationComponentBatchCreate(ApplicationComponentEntity componentEntity) throws ServerException;

    void deleteApplicationComponentNodeBatch(Set<Long> ids) throws ServerException;

    /**
     * restart and enabled are adjacent booleans, and the int agentTypeId sits next to the long
     * nodeId, so swapped arguments still compile.
     */
    ApplicationComponentNodeEntity updateNodeWithNewAgent(String nodeName, AgentType type, String uniqueHostId, String agentVersion, int agentTypeId, long nodeId, boolean restart, boolean enabled) throws ServerException;

    List<Long> filterApplicationComponentNodes(List<Long> allApplicationComponentNodeIds, List<DomainColumn> domainColumns, List<String> filterParams);

    List<Long> filterApplicationComponentNodesByTierName(List<Long> nodesInApp, String name);

    /**
     * Takes component ids and returns a List of ids, so the result can be passed on to other
     * id-based lookups.
     */
    List<Long> filterApplicationComponentIdsBy(List<Long> applicationComponentsIds, List<DomainColumn> domainColumns, List<String> filterParams);

    UnresolvedBackendCallInfoEntity getBackendCallInternal(long backendCallId) throws ServerException;

    /**
     * Shares its signature with getBackendCallInternal above, so only the name distinguishes the
     * two.
     */
    UnresolvedBackendCallInfoEntity getBackendCallInternalNoErrorIfNotFound(long backendCallId) throws ServerException;

    void reportMetrics();

    void clearSecondLevelCacheForAppComponents();

    boolean isOverFlowBackend(long backendCallId) throws ServerException;

    /**
     * Takes and returns Sets, so repeated ids in the input are already collapsed before the call.
     */
    Set<ApplicationComponent> getByIds(Set<Long> ids);

    /**
     * Takes a Set of tier ids and a TimeRangeSpecifier and returns a Set, so the result can go
     * straight into other Set-based calls.
     */
    Set<Long> filterLiveTiers(Set<Long> tierIds, TimeRangeSpecifier tr);

    boolean wasTierAlive(long tierId, TimeRangeSpecifier tr);

    boolean wasNodeAlive(long nodeId, TimeRangeSpecifier tr);

    /**
     * Takes a List but returns a Set, so repeated ids in the input cannot appear twice in the
     * result.
     */
    Set<Long> getAliveNodeIds(List<Long> nodeIds, TimeRangeSpecifier tr);

}
