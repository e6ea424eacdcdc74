package com.appdynamics.platform.apm.db;

import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationComponentNodeIdPair;
import com.google.inject.ImplementedBy;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResourceData;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

@ImplementedBy(ApplicationComponentNodeDao.class)
public interface IApplicationComponentNodeDao {

    /**
     * Gets nodes including historical for given component ids
     *
     * @param componentIds
     * @return a Set of nodeIds
     */
    Set<Long> getNodesIncludingHistoricalForComponents(Set<Long> componentIds);

    /**
     * Get non-historical started nodes before given time
     * @param timestamp
     * @return
     * Node has opportunity to start on or before time equal to timestamp.
     * In other words only nodes with started time < time are returned.
     */
    Set<Long> findRegisteredNonHistoricalNodesStartedBeforeTime(long timestamp);

    /**
     * Gets all the component node ids for the passed application id.
     *
     * @param applicationId the application id
     * @return the list of application component node ids
     */
    List<Long> getAllApplicationComponentNodeIds(long applicationId);
    /**
     * Takes the same argument and returns the same type as getAllApplicationComponentNodeIds(long)
     * above; by its name it leaves out Faas nodes.
     */
    List<Long> getAllApplicationComponentNodeIdsFilterOutFaasNodes(long applicationId);
    /**
     * Gets all the component node ids for passed appId and agentType
     * @param applicationId
     * @param agentType
     * @return
     */
    List<ApplicationComponentNodeEntity> getNodesForAppByAgentType(long applicationId, AgentType agentType);

    /**
     * Given applicationIds, gets nodes for each application
     *
     * @param applicationIds
     * @return a Map of application component node ids (key) and all the nodes for each application
     */
    Map<Long, Set<Long>> getAllNonHistoricalNodeIdsByAppIds(List<Long> applicationIds);

    /**
     * Gets all the component node ids
     *
     * @return the list of application component node ids
     */
    Set<Long> getAllApplicationComponentNodeIds();

    /**
     * Gets all the component nodes for the passed application id.
     *
     * @param applicationId the application id
     * @return the list of application component nodes
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForApp(long applicationId);

    /**
     * Gets all the component nodes for the passed application id and component name
     *
     * @return the list of application component nodes
     */
    List<ApplicationComponentNodeEntity> getNodesByAppIdAndComponentNameAndNodeNames(long applicationId, String componentName, List<String> nodeNames);

    /**
     * Gets all the component nodes for the passed application id and node ids.
     *
     * @param applicationId the application id
     * @param nodeIds       the list of node ids
     * @return the list of application component nodes
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppWithIds(long applicationId, long... nodeIds);

    /**
     * Gets the component nodes for the passed agent types.
     *
     * @param applicationId The application id
     * @param agentTypes    the agent types
     * @return List of component nodes for the agent NodeTypes
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypes(long applicationId, AgentType... agentTypes);

    /**
     * Gets the component nodes for the passed agent types.
     *
     * @param applicationId The application id
     * @param agentTypes    the agent types
     * @param nodeIds       the node ids
     * @return List of component nodes for the agent NodeTypes
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndIds(long applicationId, AgentType[] agentTypes, long... nodeIds);

    /**
     * Gets the application component nodes for the passed agent types and component ids.
     *
     * @param applicationId the application id
     * @param agentTypes    the agent types
     * @param componentIds  the component ids
     * @return List of component nodes for the agent NodeTypes
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndComponentIds(long applicationId, AgentType[] agentTypes, long... componentIds);

    /**
     * Gets all the component nodes of the passed application in the passed tier ids.
     * @param applicationId id of the application
     * @param componentIds ids of the tiers whose nodes are returned
     * @return component nodes
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesByComponentId(long applicationId, long... componentIds);

    /**
     * Gets the node ids for the passed tier id.
     *
     * @param componentId the component id
     * @return the node ids for the app comp node
     */
    List<Long> getMonitoredNodeIdsForComponent(long componentId);

    /**
     * Gets the of an application component node.
     *
     * @param nodeId         the node id
     * @param dontThrowOnDel indicates if exception should not be thrown when dealing with deleted node
     * @return the application component node by id
     */
    ApplicationComponentNodeEntity getApplicationComponentNodeByIdRaw(long nodeId, boolean dontThrowOnDel);

    /**
     * Verifies the existence of application component nodes for the passed node ids.
     *
     * @param nodeIds           the node ids
     * @param includeUnmonitored indicates if existence should be checked for historical nodes too.
     * @return List of node ids which were found for the set of node ids.
     */
    List<Long> getExistingNodeIds(Set<Long> nodeIds, boolean includeUnmonitored);

    /**
     * Gets the application component nodes for the list of node ids
     *
     * @param nodeIdList List of node ids to search for
     * @return application component nodes for the passed node ids
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodesByIds(List<Long> nodeIdList);

    /**
     * No application or account id is passed, so the result is not narrowed to one application.
     * The comment after this line describes the getComponentNodesForComponents overload below it,
     * which lets historical, unmonitored and deleted nodes be included separately.
     */
    List<ApplicationComponentNodeEntity> getAllApplicationComponentNodes(boolean historical);
    /* gets all the component nodes for tier ids*/

    List<ApplicationComponentNodeEntity> getComponentNodesForComponents(Collection<Long> componentIds, boolean withHistorical,
                                                                        boolean withUnmonitored, boolean withDeleted);

    /**
     * Gets component nodes for list of components. NOTE: ONLY FETCHES FETCHED NODES SO CANNOT CACHE THE RESULTS
     * @param componentIds
     * @return
     */
    List<ApplicationComponentNodeEntity> getComponentNodesForComponents(Collection<Long> componentIds);

    /**
     * Gets the application component node for the passed name and component id.
     *
     * @param nodeName    the node name
     * @param componentId the component id
     * @return the node by name for app component
     */
    ApplicationComponentNodeEntity getNodeByNameForAppComponent(String nodeName, long componentId);

    /**
     * Find Application Component Node by name if it exists in the app. If not return null.
     *
     * @param applicationId
     * @param nodeName
     * @return
     */
    List<ApplicationComponentNodeEntity> findAppComponentNodeByName(long applicationId, String nodeName);

    /**
     * Find Application Component Node Ids by name across the app.
     *
     * @param applicationId
     * @param nodeName
     * @return
     */
    List<Long> findAppComponentNodeIdsByName(long applicationId, String nodeName);

    /**
     * finds App Component Node Ids by name across the app.
     *
     * @param applicationId
     * @param nodeNames
     * @return Map with keys as node names and values being an empty or populated list.
     */
    Map<String, List<Long>> findAppComponentNodeIdsByNames(long applicationId, Set<String> nodeNames);

    /**
     * Find all application component node by component. Caller should be ready to handle multiple nodes with same name.
     *
     * @param component
     * @return List of names
     */
    List<String> findComponentNodeNamesForComponent(ApplicationComponentEntity component);

    /**
     * Finds all historical nodes for the specified component.
     */
    List<ApplicationComponentNodeEntity> findHistoricalComponentNodeForComponent(long componentId);

    /**
     * Find all component nodes with the provided unique local id
     */
    List<ApplicationComponentNodeEntity> findComponentNodeByUniqueLocalId(String uniqueLocalId, long machineId);

    /**
     * Find all component nodes without a component id
     * @param accountId
     * @return List of ApplicationComponentNodeEntity without componentEntity
     */
    List<ApplicationComponentNodeEntity> findComponentNodesWithNoComponent(long accountId) throws UnauthorizedAccessException;

    /**
     * Get node ids by component id
     * @param componentId
     * @return
     */
    List<Long> getNodeIdsByComponentId(long componentId);

    /**
     * Get all (including remote historical) nodes registered to this appID.
     * We store all nodes in DB. Some of them may be not monitored any more (removed for example), and some of them could be started
     * by another agent. As all that nodes stays in DB, they can be found by UI and included into reporting.
     *
     * @param appId
     * @return
     */
    List<Long> findAllRegisteredNodeIdsForAppId(long appId);

    /**
     * Finds existing app agent nodes that have the same app agent type, node name, component name and application name.
     *
     * @param agentRegistrationInfo the registration info for an agent
     * @param accountId             the account id
     * @return the list of application component nodes
     */
    List<ApplicationComponentNodeEntity> findExistingAppAgentNodeByNodeComponentAndAppName(AgentRegistrationInfo agentRegistrationInfo, long accountId)
            throws UnauthorizedAccessException;

    /**
     * Finds all possible nodes matching passed meta info.
     *
     * @param applicationId the application Id
     * @param metaInfo      the app agent meta info sent by the an agent running with proactive app agent
     * @return the list of application component nodes
     */
    List<ApplicationComponentNodeEntity> findAllNodesMatchingMetaInfo(long applicationId, NameValuePair metaInfo);

    /**
     * Finds all meta info keys (property names) used at least once by any node registered in the application.
     *
     * @param applicationId the application id
     * @return the meta info keys
     */
    List<String> findAllMetaInfoKeysForApplicationNodes(long applicationId);

    /**
     * Finds application component nodes matching the natural key of the nodes from the passed array. This query is needed because we can have duplicate
     * node names in the DB (because historical nodes).
     *
     * @param nodeIds          the node ids
     * @param accountId        the account id
     * @return set of persisted application component node entities
     */
    List<ApplicationComponentNodeEntity> findNodesByIdPrefetchMetaInfo(long[] nodeIds, long accountId) throws UnauthorizedAccessException;

    /**
     * This method gets all monitored nodes for an account.
     * @param accountId - the account id
     * @return list of nodes
     */
    List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodes(long accountId);

    /**
     * This method gets all monitored nodes for an account. Return only limited fields for the UI. Uses paging parameters.
     * @param accountId - the account id
     * @return list of node pairs
     */
    List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraField(long accountId,
                                                                                                  @NonNull DomainColumn sortColumn,
                                                                                                  @NonNull SortDirection sortDirection,
                                                                                                  @NonNull List<DomainColumn> columns,
                                                                                                  @NonNull String extraField);

    /**
     * This method gets all monitored nodes for an account matching node ids
     * @param accountId
     * @param nodeIds
     * @return list of nodes
     */
    List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesById(long accountId, List<Long> nodeIds);

    /**
     * Returns a Set, so duplicate ids collapse. The historical flag picks which node state is
     * asked for.
     */
    Set<Long> getAllManagedNodeIdsOfHistoricalStateForAccount(long accountId, boolean historical);

    /**
     * Gets all the component node ids for passed machineInternalNameId and applicationId.
     *
     * @return the list of application component node ids
     */
    List<Long> findAppComponentNodeIdsByMachineInternalNameAndApplicationId(long machineInternalNameId, long applicationId);

    /**
     * finds App Component Node Ids by machineInternalNames across the account and application.
     *
     * @param accountId
     * @param machineInternalNameToCreationTime
     * @param applicationId
     * @return Map with keys as node names and values being an empty or populated list.
     */
    Map<Long, Long> findAppComponentNodeIdsByMachineInternalNamesAndApplicationId(long accountId, Set<Long> machineInternalNameToCreationTime, long applicationId);

    /**
     * This method returns available application component node ids for specific application id, agent processes on top of machine that represented by machine id
     */
    List<Long> getApplicationComponentNodeIdsByMachineId(long accountId, long applicationId, long machineId);

    /**
     * The result is a Set, so a node reached through more than one machine id appears once.
     * machineSplitSize is passed in alongside the ids rather than fixed here.
     */
    Set<Long> getApplicationComponentNodeIdsByMachineIds(Set<Long> machineIds, int machineSplitSize);

    Map<Long, Set<Long>> getApplicationComponentNodesByTierIds(Set<Long> tierIds);

    /**
     * Unlike the method above, the values hold ApplicationComponentNode DTOs rather than bare ids.
     */
    Map<Long, Set<ApplicationComponentNode>> getApplicationComponentNodeIdAndNameByTierIds(Set<Long> tierIds);

    /**
     * Finds the account's DB Collector nodes with the given node name on the machine with the given
     * internal name.
     */
    List<ApplicationComponentNodeEntity> getApplicationComponentNodeForDBCollector(long accountId, String nodeName, String machineInternalName);

    /**
     * Narrows a given list of node ids instead of loading by application. Columns and values are
     * passed as separate lists.
     */
    List<Long> filterApplicationComponentNodes(List<Long> nodeIds, List<DomainColumn> columns, List<String> values);

    /**
     * mostRecentDateToCheckForData is an int, which cannot hold a current epoch-millisecond value,
     * so it is in some other unit. Results come back as an array.
     */
    NodeResourceData[] getStaleNodesForApplications(Collection<Long> applicationIds, int mostRecentDateToCheckForData);
}
