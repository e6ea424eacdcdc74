package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingSession;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeMetaInfo;
import com.fenvetra.ee.controller.api.dto.NodeResourceData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnregisteredComponentNode;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;

import java.util.List;

import javax.ejb.Local;

/**
 * Defines the interface for handling application component related metadata.
 */
@Local
public interface IApplicationComponentManager
{
    /**
     * Create an application component.
     *
     * @param applicationComponent component to create
     * @throws ObjectNotFoundException        <code>applicationComponent</code> is not associated to a valid
     *                                        application id.
     * @throws ObjectAlreadyExistsException   An application component with the same name already exists for the
     *                                        application.
     * @throws IllegalObjectStateException    Invalid properties or invalid property values are supplied.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                        ...
     */
    ApplicationComponent createApplicationComponent(ApplicationComponent applicationComponent) throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    /**
     * Same as {@link #createApplicationComponent(ApplicationComponent)}, but with control over whether to verify specific permissions.<br />
     * <br />
     * If no versions of this method exist (including those with the default <code>useAcl</code> value of true),
     * no permission checks will be executed at the controller.
     *
     * @param applicationComponent component to create
     * @return the created component
     * @throws ObjectNotFoundException        <code>applicationComponent</code> is not associated to a valid
     *                                        application id.
     * @throws ObjectAlreadyExistsException   An application component with the same name already exists for the
     *                                        application.
     * @throws IllegalObjectStateException    Invalid properties or invalid property values are supplied.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                        ...
     */
    ApplicationComponent createApplicationComponentWithPermissionCheck(ApplicationComponent applicationComponent) throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    /**
     * Create an application component node.
     *
     * @param applicationComponentNode component node to create
     * @throws ObjectNotFoundException        <code>applicationComponentNode</code> is not associated to a valid
     *                                        application component id.
     * @throws ObjectAlreadyExistsException   An application component node with the same name already exists for the
     *                                        application.
     * @throws IllegalObjectStateException    Invalid properties or invalid property values are supplied. In particular,
     *                                        the application id cannot be derived by traversing the
     *                                        application/application component relationship
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                        ...
     */
    ApplicationComponentNode createApplicationComponentNode(ApplicationComponentNode applicationComponentNode)
            throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    /**
     * Update an application component.
     *
     * @param applicationComponent application component to update
     * @return the updated application component
     * @throws ObjectNotFoundException      <code>applicationComponent</code> application component
     * @throws ObjectAlreadyExistsException An application component with the same name already exists for the
     *                                      application.
     * @throws IllegalOperationException             <code>applicationComponent.id</code> cannot be null; to add new application
     *                                      component use {@link #createApplicationComponent(ApplicationComponent)}
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                      ...
     */
    ApplicationComponent updateApplicationComponent(ApplicationComponent applicationComponent)
            throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalOperationException, ServerException;

    /**
     * Update an application component node.
     *
     * @param applicationComponentNode application component node to update
     * @return the updated application component node
     * @throws ObjectNotFoundException      <code>applicationComponentNode</code> application component
     * @throws ObjectAlreadyExistsException An application component node with the same name already exists for the
     *                                      application.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                      ...
     */
    ApplicationComponentNode updateApplicationComponentNode(ApplicationComponentNode applicationComponentNode)
            throws ObjectNotFoundException, ObjectAlreadyExistsException, ServerException;

    /**
     * Delete an application component and all orphaned dependent objects.
     *
     * @param applicationComponentId the application component id
     * @throws ObjectNotFoundException invalid application component id
     * @throws IllegalOperationException
     *                                 Application component cannot be deleted because it is being referred by a
     *                                 Business Transaction.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                 ...
     */
    void deleteApplicationComponent(long applicationComponentId) throws ObjectNotFoundException, IllegalOperationException, ServerException;

    /**
     * Delete a batch of application components and all orphaned dependent objects. If an application component id is
     * invalid, it will be skipped.
     *
     * @param applicationComponentIds the application component ids
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                 ...
     * @throws ObjectNotFoundException ...
     * @throws IllegalOperationException            ...
     */
    void deleteApplicationComponents(long[] applicationComponentIds) throws ObjectNotFoundException, IllegalOperationException, ServerException;

    /**
     * Delete selected application component nodes.<br />
     * <br />
     * Any business transactions that reference the deleted nodes will be marked as partially resolved.
     *
     * @param applicationComponentNodeIds ids of nodes to delete
     * @throws ObjectNotFoundException none of the nodes exist
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                 ...
     */
    void deleteApplicationComponentNodes(long[] applicationComponentNodeIds) throws ObjectNotFoundException, ServerException;

    /**
     * Delete a single application component node.
     *
     * @param applicationComponentNodeId id of node to delete
     * @throws ObjectNotFoundException node does not exist
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *                                 ...
     */
    void deleteApplicationComponentNode(long applicationComponentNodeId) throws ObjectNotFoundException, ServerException;

    /**
     * Get the names of all application components for an application id. If no application components are found
     * for the application id, an empty array list is returned.
     *
     * @param applicationId the application id
     * @return the names of all application components for an application id
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    String[] getAllApplicationComponentNames(long applicationId) throws ServerException;

    /**
     * Get application components for an application id. If no application components are found
     * for the application id, an empty array list is returned.
     *
     * @param applicationId the application id
     * @return the application components for an application id
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponent[] getAllApplicationComponents(long applicationId) throws ServerException;

    /**
     * Get the names and node counts for each application component of an application. The returned objects will have
     * only the following fields set:
     * <ul>
     *     <li>id</li>
     *     <li>name</li>
     *     <li>nodeCount</li>
     * </ul>
     * <br />
     * The summary filter will still be honored.
     *
     * @param applicationId
     * @return ...
     * @throws ServerException
     */
    ApplicationComponent[] getAllApplicationComponentsWithNodeCounts(long applicationId) throws ServerException;

    /**
     * Similar to {@link #getAllApplicationComponentsWithNodeCounts(long)}, but includes only the application components
     * with at least one matching node within the <code>timeRange</code>.
     *
     * @param applicationId
     * @param timeRange
     * @return ...
     * @throws ServerException ...
     */
    ApplicationComponent[] getAllLiveApplicationComponents(final long applicationId,
                    final TimeRangeSpecifier timeRange)
        throws ServerException;

    /**
     * Get an application component by id.
     *
     * @param applicationComponentId the application component id
     * @return the application component with the specified id or null if no components found
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponent getApplicationComponentById(long applicationComponentId) throws ServerException;

    /**
     * Get an application component by name and application ID.
     *
     * @param applicationId          ...
     * @param applicationComponentName the application component name
     * @return an application component with specified name or null if no components are found
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponent getApplicationComponentByName(long applicationId, String applicationComponentName) throws ServerException;

    /**
     * Get the application component associated with the given node.
     *
     * @param applicationComponentNodeId ...
     * @return the component
     * @throws ServerException ...
     */
    ApplicationComponent getApplicationComponentByNodeId(long applicationComponentNodeId) throws ServerException;

    /**
     * Get application component nodes by application id and node name. If no application component nodes are
     * found for these criteria, an  empty list is returned.
     *
     * @param applicationId   the application id
     * @param nodeName the node name
     * @return array of component nodes
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode[] getApplicationComponentNodesByName(long applicationId, String nodeName) throws ServerException;

    /**
     * Gets application component node summaries by machine id. If no application component nodes are
     * found for these criteria, an  empty list is returned.<p>
     *
     * <i>Note: It is possible that multiple ids of application component nodes
     * are returned for this single machine. Therefore if you want to know the applications that are running on a
     * particular machine then:
     *
     * (1) For each machine id, fetch the application component nodes with the machine id
     * (2) Then fetch the application component by id using the application component id in the nodes from step (1).</i>
     *
     * @param machineId the machine id
     * @return the application component node summaries
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode[] getApplicationComponentNodeSummariesByMachineId(long machineId) throws ServerException;

    /**
     * Get an application component node by id.
     * <p><b>This method can return components that are not visible by default for the current account</b></p>
     *
     * @param applicationComponentNodeId the application component node id
     * @return the application component node with a specified id
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode getApplicationComponentNodeById(long applicationComponentNodeId) throws ServerException;

    /**
     * Get an application component node by id.
     * @param applicationComponentNodeId
     * @param forEmbeddedViewer
     * @return ...
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode getApplicationComponentNodeByIdForExternalUser(long applicationComponentNodeId, boolean forEmbeddedViewer) throws ServerException;

    /**
     * Get an application component node name for a given node id.
     *
     * @param applicationComponentNodeId the application component node id
     * @return the name of the application component node with a specified id
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    String getApplicationComponentNodeNameById(long applicationComponentNodeId) throws ServerException;


    /**
     * Returns a list of app agent running inside an application component node.
     *
     * @param applicationComponentNodeId
     * @return list of agents associated with the application component node.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    AAppDynamicsAgent getAppAgentByComponentNodeId(long applicationComponentNodeId) throws ServerException;

    /**
     * Gets a list of unregistered but requested to be reregistered application component nodes
     *
     * @return Array of unregistered components
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    UnregisteredComponentNode[] getUnRegisteredComponentNodes() throws ServerException;


    /**
     * Get all the backend call data labeled by either a UnresolvedBackend ID or by application component ID.
     * @param applicationId id of the application to get data for
     * @return list of unresolved backend call data items associated with the application id.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(long applicationId) throws ServerException;

    /**
     * Get a actual list of UnresolvedBackendCallInfo objects that is tied to an application component.  This list is generally built
     * from backend calls made from an application component and resolved to a component in the same application.  This method
     * should be preferred over {@link #getResolvedBackendCallInfosForApplicationComponent(long)} because for the most part
     * the actual UnresolvedBackendCallInfo data is needed.
     *
     * @param applicationComponentId id of the application component to find resolved back end call data for
     * @return list of unresolved backend call data items associated with the application component id.
     * @throws ObjectNotFoundException ...
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    UnresolvedBackendCallInfo[] getResolvedBackendCallInfosForApplicationComponent(long applicationComponentId) throws ObjectNotFoundException, ServerException;

    /**
     * Get an unresolved backend call by id.
     *
     * @param unresolvedBackendCallInfoId the unresolved backend call info id
     * @return the unresolved backend call with the specified id or null if no components found
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    UnresolvedBackendCallInfo getUnresolvedBackendCallInfoById(long unresolvedBackendCallInfoId) throws ServerException;

    /**
     * Get unresolved backend calls by id.
     *
     * @param unresolvedBackendCallInfoIds ...
     * @return list of unresolved backend call data items
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(long... unresolvedBackendCallInfoIds) throws ServerException;

    /**
     * Get unresolved backend calls by id, taking error arguments which indicate the failure mode for any
     * invalid or not-found backend IDs.
     *
     * @param unresolvedBackendCallInfoIds ...
     * @return list of unresolved backend call data items
     * @throws ServerException ...
     */
    UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosByIdErrorsOK(long ... unresolvedBackendCallInfoIds) throws ServerException;

    /**
     * Deletes the unresolved backend calls with the given ids.
     *
     * @param unresolvedBackendCallInfoIds ids of the unresolved backend calls to delete
     */
    void deleteBackendCallInfos(long... unresolvedBackendCallInfoIds) throws ServerException;

    /**
     * For the given unresolved backend call info, match to the
     * ApplicationComponent and resolve it.
     *
     * @param unresolvedBackendCallInfoId id of the un-resolved backend
     * @param applicationComponentId      id of application component that is going to be matched
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void resolveBackendCallInfoToApplicationComponent(long unresolvedBackendCallInfoId, long applicationComponentId) throws ServerException;

    /**
     * Set the display name of the given unresolved backend call info.
     *
     * @param unresolvedBackendCallInfoId unresolved backend id
     * @param displayName                 name to display
     * @return the updated unresolved backend call info with the new display name
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    UnresolvedBackendCallInfo setUnresolvedBackendCallInfoDisplayName(long unresolvedBackendCallInfoId, String displayName) throws ServerException;

    /**
     * Mark an unresolved backend as being or not being a db2onzosDB backend. This is used by
     * the DB Monitoring agent to set a custom flag on
     * all DB2 resource collectors on the z/OS platform
     * @param unresolvedBackendCallInfoId The ID of the UnresolvedBackendCallInfo
     * @param isDb2OnzOS ...
     * @return the modified UnresolvedBackendCallInfo
     * @throws ServerException Thrown if there are any errors talking with
     *          the backend storage layer
     */
    UnresolvedBackendCallInfo markUnresolvedBackendCallInfoAsDb2OnzOS(final long unresolvedBackendCallInfoId, final boolean isDb2OnzOS)
                    throws ServerException;

    /**
     * Set the visualization value of the given unresolved backend call info.
     *
     * @param unresolvedBackendCallInfoId unresolved backend id
     * @param visualizations
     * @return the updated unresolved backend call info with the new display name
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    UnresolvedBackendCallInfo setUnresolvedBackendCallInfoVisualization(long unresolvedBackendCallInfoId, NameValuePair[] visualizations) throws ServerException;

    /**
     * Requests an agent reregistration for selected application component node.
     *
     * @param applicationComponentNodeId node to re-register
     * @throws ObjectNotFoundException node does not exist
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void requestAgentReregistration(long applicationComponentNodeId) throws ServerException;

    /**
     * Requests an agent reregistration for selected application component nodes.
     *
     * @param applicationComponentNodeIds
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void requestAgentsReregistration(long[] applicationComponentNodeIds) throws ServerException;

    /**
     * Requests an agent reregistration using existing node/agent name but under a new component.
     *
     * @param applicationComponentNodeId
     * @param applicationComponentId
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void requestAgentReregistrationWithNewComponentAssignment(long applicationComponentNodeId, long applicationComponentId) throws ServerException;

    /**
     * Checks status of reregistration for given application component node.
     *
     * @param applicationComponentNodeId
     * @return ...
     * @throws ObjectNotFoundException node does not exist
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    boolean isAgentReRegistrationRequested(long applicationComponentNodeId) throws ServerException;

    /**
     * Cancels reregistration request for selected application component node.
     *
     * @param applicationComponentNodeId
     * @throws ObjectNotFoundException node does not exist
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    void cancelAgentReregistrationRequest(long applicationComponentNodeId) throws ServerException;

    /**
     * Get multiple application component nodes by id.
     *
     * @param applicationComponentNodeIds the application component node id
     * @return the application component nodes with the specified ids from the account of the current user, or empty list if no components found
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode[] getApplicationComponentNodesById(long... applicationComponentNodeIds) throws ServerException;

    /**
     * Get all application component nodes for a particular application component of the current user account.
     *
     * @param applicationComponentId id of the component
     * @return array of component nodes
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode[] getApplicationComponentNodesByComponentId(long applicationComponentId) throws ServerException;

    /**
     * Get all live nodes for a particular application component of the current user's account.
     * A convenience method which takes a component ID and produces its Application ID.
     * The two-specifier TimeRange goes into effect here.
     *
     * @param applicationComponentId ...
     * @return array of component nodes
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode[] getLiveApplicationComponentNodesByComponentId(final long applicationComponentId,
                    final TimeRangeSpecifier timeRange)
        throws ServerException;

    /**
     * Get all application component nodes for a particular application component of the current user account.
     *
     * @param applicationComponentId id of the component
     * @return array of component nodes with zero nodeMetaInfo count
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode[] getApplicationComponentNodesWithNoMetaDataByComponentId(long applicationComponentId) throws ServerException;

    /**
     * Get all application component nodes for a particular application id
     *
     * @param applicationId id of the application
     * @return array of component nodes for the given application
     */
    ApplicationComponentNode[] getApplicationComponentNodesByApplicationId(long applicationId);

    /**
     * Unlike the array-returning node lookups in this interface, this one returns a java.util.List
     * and declares no checked ServerException. It filters on two ids, the machine id first and
     * then the application id. Both are longs, so passing them in the wrong order still compiles.
     */
    @AS3CodeGen(exclude = true)
    List<ApplicationComponentNode> getApplicationComponentNodesByMachineIdAndAppId(long machineId,
                    long applicationId);

    /**
     * Given the application id and a time range specifier,
     * finds nodes of the application which are linked to a machine, but do not have nodeMetaInfo
     *
     * @param applicationId id of the application for which to find nodes
     * @param timeRange     ...
     * @return array of component nodes with zero nodeMetaInfo count
     *         An array of 0 size if zero elements are found matching this query
     */
    ApplicationComponentNode[] getLiveApplicationComponentNodesWithNoMetaDataByApplicationId(final long applicationId,
                    final TimeRangeSpecifier timeRange);

    /**
     * Get multiple application components by id.
     *
     * @param applicationComponentIds the application component id
     * @return the application component with the specified id or null if no components found
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponent[] getApplicationComponentsById(long... applicationComponentIds) throws ServerException;

    /**
     * Gets a list of all keys in NodeMetaInfo of the nodes of the requested application.
     *
     * @param applicationId application whose nodes' metadata is retrieved
     * @return Array of unique node meta keys for a given application
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    String[] getApplicationComponentNodeMetaInfoKeys(long applicationId) throws ServerException;

    /**
     * Gets a list of application component nodes for a given application which have desired meta data
     *
     * @param applicationId the application whose nodes are meant to be searched
     * @param nodeMetaInfo           nodeMetaInfo entry to match
     * @return array of matching nodes
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    ApplicationComponentNode[] getApplicationComponentNodesByNodeMetaInfo(long applicationId, NameValuePair nodeMetaInfo) throws ServerException;

    /**
     * Gets all meta data associated with each application component nodes in the request
     *
     * @param applicationComponentNodeIds set of application component node ids
     * @return array list of all meta property data associated with each of the application component nodes
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    NodeMetaInfo[] getAllNodeMetaInfoForApplicationComponentNodes(long... applicationComponentNodeIds) throws ServerException;


    /**
     * Updates the historical property to true or false
     *
     * @param applicationComponentNodeId node to veto (mark as historical)
     * @param historicalProperty historical property value to set
     * @throws ObjectNotFoundException node does not exist
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    boolean markApplicationComponentNodeHistorical(long applicationComponentNodeId, boolean historicalProperty) throws ServerException;

    /**
     * Updates the historical property of a transaction to true or false
     *
     * @param applicationComponentNodeId node to veto (mark as historical)
     * @param historicalProperty historical property value to set
     * @throws ObjectNotFoundException node does not exist
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *          ...
     */
    boolean markApplicationComponentNodeHistoricalTxnRequired(long applicationComponentNodeId, boolean historicalProperty) throws ServerException;

    /**
     * Starts a set of contextual logging sessions lasting the specified amount of time
     * @param nodeId
     * @param requestTypes
     * @param durationInMinutes
     * @throws ServerException
     */
    void startContextualLoggingSession(long nodeId, String[] requestTypes, long durationInMinutes)
            throws ServerException;

    /**
     * Retrieves all existing AND created contextual logging sessions for the specified application
     * @param applicationId
     * @return
     * @throws ServerException
     */
    ContextualLoggingSession[] getContextualLoggingSessions(long applicationId)
            throws ServerException;

    /**
     * Return application ID for node
     *
     * @param appComponentNodeId ...
     * @return ...
     */
    long getApplicationIdForNode(long appComponentNodeId);

    /**
     * Looks up a node summary by names only. The application is named by applicationName here,
     * while the overload below also takes an applicationId. machineOSType is a plain int rather
     * than an enum, so nothing in the signature limits which codes a caller can pass. The agent
     * type, machine path and app agent version describe the registering agent alongside the names.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode getReusableNodeSummary(String applicationName,
            String applicationComponentName,
            String nodeName,
            String machineName, AgentType agentType, String machinePath, String appAgentVersion, int machineOSType)
      throws ServerException;

    /**
     * Same lookup as the overload above, with applicationId added next to applicationName. Both
     * identify the application, so a caller should pass a name and an id that refer to the same
     * one. Several adjacent parameters are Strings, so keep the order in step with the other
     * overload; a swapped name and path still compile.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode getReusableNodeSummary(String applicationName,
            long applicationId,
            String applicationComponentName,
            String nodeName,
            String machineName, AgentType agentType, String machinePath, String appAgentVersion, int machineOSType)
            throws ServerException;

    /**
     * Moves the node identified by nodeId onto the machine with the given internal name and
     * machine info. All three String parameters are plain Strings, so confusing them is not
     * caught at compile time.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode updateMachineForApplicationComponentNode(long nodeId,
            String machineInternalName,
            String machineInfo,
            AgentType agentType,
            String agentVersion) throws ServerException;

    /**
     * Registers a node from the names an agent reports. keepComponentNodeNameUnique controls
     * whether the node name must stay unique, and the longer overload below adds runtime and
     * process details. Seven String parameters sit in two runs split only by agentType, so the
     * compiler does not check their order. The order is applicationName, applicationComponentName,
     * componentNode and machineName, then machinePath, appAgentVersion and machineAgentVersion.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode registerApplicationComponentNode(
                    final String applicationName,
                    final String applicationComponentName,
                    final String componentNode,
                    final String machineName,
                    final AgentType agentType,
                    final String machinePath,
                    final String appAgentVersion,
                    final String machineAgentVersion,
                    final int machineOSType,
                    final boolean keepComponentNodeNameUnique)
        throws ServerException;

    /**
     * Extends the overload above with runtimeNodeId, processName, runtimeVersion and
     * immediateRegistration. These are appended after the same ten parameters, in the same order.
     * A change to the shared parameters of one overload has to be made to both, or their callers
     * drift apart. immediateRegistration has no counterpart in the shorter form.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode registerApplicationComponentNode(
        final String applicationName,
        final String applicationComponentName,
        final String componentNode,
        final String machineName,
        final AgentType agentType,
        final String machinePath,
        final String appAgentVersion,
        final String machineAgentVersion,
        final int machineOSType,
        final boolean keepComponentNodeNameUnique,
        final String runtimeNodeId,
        final String processName,
        final String runtimeVersion,
        final boolean immediateRegistration)
        throws ServerException;

    /**
     * Applies up to four kinds of change to a node's agent runtime state in one call.
     * aKeysToRemove carries keys only, while aPairsToAdd, aPairsToUpdate and aPairsToForceAdd
     * carry name/value pairs. Callers must put each change in the array that matches its intent,
     * because the same pair in the add array and in the force-add array is a different request.
     * The overload below adds a flag for the last reported state.
     */
    @AS3CodeGen(exclude = true)
    void updateApplicationComponentNodeAgentRuntimeStateOptimisticLockingRecovery(
            long appComponentNodeId, String[] aKeysToRemove, NameValuePair[] aPairsToAdd,
            NameValuePair[] aPairsToUpdate,
            NameValuePair[] aPairsToForceAdd)
            throws ServerException;

    /**
     * Same as the overload above, plus updateLastReportedAgentRuntimeState, which chooses whether
     * the last reported agent runtime state is also updated. Pass it explicitly where that choice
     * matters, because the shorter overload does not state which value it implies.
     */
    @AS3CodeGen(exclude = true)
    void updateApplicationComponentNodeAgentRuntimeStateOptimisticLockingRecovery(
            long appComponentNodeId, String[] aKeysToRemove, NameValuePair[] aPairsToAdd,
            NameValuePair[] aPairsToUpdate,
            NameValuePair[] aPairsToForceAdd, boolean updateLastReportedAgentRuntimeState)
            throws ServerException;

    /**
     * Maps a node id to its application id and declares ServerException, while
     * getApplicationIdForNode does the same mapping with no checked exception. Both return a
     * primitive long, so neither can report a missing node as null.
     */
    @AS3CodeGen(exclude = true)
    long getApplicationIdByNodeId(long applicationComponentNodeId) throws ServerException;

    /**
     * Sets several node fields at once: the name used for re-registration, the owning component,
     * txnRequired, the agent type, the last known tier and application and the historical flag. Every one is a
     * required parameter, and no overload leaves any of them out. txnRequired and isHistorical are
     * both booleans, so swapping them compiles.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode updateApplicationComponentNodeOptimisticLockingRecovery(long nodeId, String reRegisterNodeName, long applicationComponentId, boolean txnRequired, AgentType agentType, String lastKnowTierAndApp, boolean isHistorical) throws ServerException;

    /**
     * Renames a node to newName. This is kept apart from updateApplicationComponentNode, whose
     * contract throws ObjectAlreadyExistsException for a duplicate name, whereas this method
     * declares only ServerException.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode setApplicationComponentNodeNameByReusingNodeNames(long applicationComponentNodeId, String newName) throws ServerException;

    /**
     * Removes dummy application component node for machineId and appId pair.
     * If machineId or appId are invalid then this call will be no-op
     * @param machineId machine ID of concern
     * @param appId application ID of concern
     * @return true if dummy node was removed otherwise false
     * @throws ServerException
     */
    @AS3CodeGen(exclude = true)
    boolean deleteDummyApplicationComponentNodeForMachine(long machineId, long appId)
            throws ServerException;

    /**
     * Same as {@link IApplicationComponentManager#createApplicationComponent(ApplicationComponent)} - the
     * {@code allowDuplicateNames} argument doesn't apply (default behavior for API is no duplicates)
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponent createApplicationComponentDupsOk(ApplicationComponent applicationComponent, boolean
        allowDuplicateNames) throws ServerException;

    /**
     * Same as {@link #createApplicationComponentNode(ApplicationComponentNode)} - the
     * {@code allowDuplicateNames} argument doesn't apply (default behavior for API is no duplicates)
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode createApplicationComponentNodeDupsOk(ApplicationComponentNode applicationComponentNode)
            throws ServerException;

    /**
     * Overload with allowDuplicateNames spelled out. The single-argument form above says the flag
     * does not apply there and defaults to no duplicates. Pass true here only when a duplicate
     * node name is intended.
     */
    @AS3CodeGen(exclude = true)
    ApplicationComponentNode createApplicationComponentNodeDupsOk(ApplicationComponentNode applicationComponentNode,
                                                                  boolean allowDuplicateNames)
            throws ServerException;

    /**
     * Returns one node's app agent version as a String, without the agent object that
     * getAppAgentByComponentNodeId returns.
     */
    @AS3CodeGen(exclude = true)
    String getAppAgentVersionStrByComponentNodeId(long applicationComponentNodeId) throws ServerException;

    /**
     * Checks one logging type on one node. Unlike startContextualLoggingSession and
     * getContextualLoggingSessions, it declares no checked exception. Sessions are started with a
     * duration in minutes, so a session reported active here can still run out soon after.
     */
    boolean isContextualLoggingSessionActive(long nodeId,
            final ContextualLoggingType loggingType)
    ;

    /**
     * Retrieves all the application components that haven't heartbeated recently for current controller account.
     * The maximum age of components returned is specified by
     * {@link com.fenvetra.ee.controller.api.constants.PropertyConstants#NODE_STALE_COMPONENT_THRESHOLD}
     * @return
     * @throws ServerException
     */
    ApplicationComponent[] getStaleTiersForAccount() throws ServerException;

    /**
     * Retrieves all the application components that haven't heartbeated recently for the argument application.
     * The maximum age of components returned is specified by
     * {@link com.fenvetra.ee.controller.api.constants.PropertyConstants#NODE_STALE_COMPONENT_THRESHOLD}
     * @param applicationID
     * @return
     * @throws ServerException
     */
    ApplicationComponent[] getStaleTiersForApplication(final long applicationID) throws ServerException;

    /**
     * Retrieves all the backend call sites that haven't heartbeated recently for the argument application.
     * The maximum age of components returned is specified by
     * {@link com.fenvetra.ee.controller.api.constants.PropertyConstants#DB_STALE_RESOURCE_THRESHOLD}
     * @param applicationID
     * @return
     * @throws ServerException
     */
    UnresolvedBackendCallInfo[] getStaleBackendsForApplication(final long applicationID) throws ServerException;

    /**
     * Retrieves all the backend call sites that haven't heartbeated recently for current controller account
     * The maximum age of components returned is specified by
     * {@link com.fenvetra.ee.controller.api.constants.PropertyConstants#DB_STALE_RESOURCE_THRESHOLD}
     * @return
     * @throws ServerException
     */
    UnresolvedBackendCallInfo[] getStaleBackendsForAccount() throws ServerException;

    /**
     * Retrieves all database nodes that haven't heartbeated recently for current controller account
     * The maximum age of components returned is specified by
     * {@link com.fenvetra.ee.controller.api.constants.PropertyConstants#DB_STALE_RESOURCE_THRESHOLD}
     * @return
     * @throws ServerException
     */
    NodeResourceData[] getStaleNodesForCurrentAccount() throws ServerException;

    /**
     * Retrieves all nodes that haven't heartbeated recently for the argument application
     * The maximum age of components returned is specified by
     * {@link com.fenvetra.ee.controller.api.constants.PropertyConstants#DB_STALE_RESOURCE_THRESHOLD}
     * @param applicationId
     * @return
     * @throws ServerException
     */
    NodeResourceData[] getStaleNodesForApplication(final long applicationId)
        throws ServerException;

    /**
     *
     * Checks if the application belongs to the context of current user
     * @param applicationComponent ...
     * @return ...
     */
    boolean isApplicationComponentVisible(ApplicationComponent applicationComponent);

    /**
     * Checks if the node belongs to current context
     *
     * @param applicationComponentNode ...
     * @return ...
     */
    boolean isApplicationComponentNodeVisible(ApplicationComponentNode applicationComponentNode);

    /**
     * Get a count of live nodes of the given Application Component ID.
     *
     * @param applicationComponentId application component to count for
     * @param timeRange      ...
     * @return ...
     */
    int getNumberOfLiveNodes(long applicationComponentId,
                             TimeRangeSpecifier timeRange);

    /**
     * Looks up the pairing of one node and one machine. The order is componentNodeId then
     * machineId, the reverse of deleteDummyApplicationComponentNodeForMachine and
     * getApplicationComponentNodesByMachineIdAndAppId. All of these are longs, so a swapped pair
     * compiles.
     */
    @AS3CodeGen(exclude = true)
    ApplicationMachine getApplicationMachine(long componentNodeId, long machineId) throws ServerException;

    /**
     * Retrieves the application component node that is considered a DB collector. It should have the real DB collector name.
     * DB collector means it is hosting the agent that is collecting data and send it to the controllers
     * @param applicationComponentNodeID
     * @return
     * @throws ServerException
     */
    ApplicationComponentNode getAppComponentNodeWithFixedDBCollectorName(long applicationComponentNodeID)
        throws ServerException;

}
