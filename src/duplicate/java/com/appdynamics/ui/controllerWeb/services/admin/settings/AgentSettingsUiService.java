package com.appdynamics.ui.controllerWeb.services.admin.settings;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.ui.api.apm.infrastructure.AgentOperationLog;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentDiagnosticStats;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.dto.AppServerAgent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MachineAgent;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBAgent;
import com.fenvetra.ee.controller.api.dto.dbmon.DBAgentListItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Allows enabling, disabling, deleting and re-registering agents, and viewing agent
 * diagnostics.
 */
@Path("agent/setting/")
@UiCodeGen
public class AgentSettingsUiService extends AUiService {

    /**
     * One logger is shared by all instances. Only the two single-agent re-registration endpoints
     * write to it, and they log only the exception message.
     */
    private static Logger logger = Logger.getLogger(AgentSettingsUiService.class.getName());

    /**
     * Public so other classes can reuse this text for the disable-agent setting; nothing in this
     * class reads it.
     */
    public static final String DISABLE_AGENT_DESCRIPTION = "When set to true, instrumentation will be disabled on this node.";

    /**
     * GET agent/setting/getDBAgents
     * <p>
     * Returns the DB agents as list items.
     *
     * @return array of DB agent list items
     * @throws ServerException
     */
    @GET
    @Path("getDBAgents")
    @Produces("application/json")
    public DBAgentListItem[] getDBAgents() throws ServerException {
        // The manager supplies every DB agent, and each one is converted to its list-item form
        // before it goes to the UI.
        DBAgent[] dbAgents = getUIServiceLocator().getAgentManager().getDBAgents();

        ArrayList<DBAgentListItem> dbAgentListItems = new ArrayList<DBAgentListItem>();

        // One list item per agent, in the manager's array order; an empty agent array gives an
        // empty response array.
        for (DBAgent dbAgent : dbAgents) {
            DBAgentListItem dbAgentListItem = dbAgent.toListItem();
            dbAgentListItems.add(dbAgentListItem);
        }

        // Sizing the target array exactly lets toArray fill it in place instead of allocating a
        // second array.
        return dbAgentListItems.toArray(new DBAgentListItem[dbAgentListItems.size()]);
    }

    /**
     * GET agent/setting/isAgentReRegistrationRequested
     * <p>
     * Checks if re-registration was requested for the given machine agent.
     *
     * @param agentId
     *            Agent ID
     * @return true if re-registration was requested, false otherwise
     * @throws ServerException
     */
    @GET
    @Path("isAgentReRegistrationRequested")
    @Produces("application/json")
    public boolean isAgentReRegistrationRequested(@QueryParam("id") long agentId) throws ServerException {
        // Machine agent ids are resolved by the machine instance manager, while DB agent ids go
        // through the agent manager below.
        return getUIServiceLocator().getMachineInstanceManager().isAgentReRegistrationRequested(agentId);
    }

    /**
     * GET agent/setting/isDBAgentReRegistrationRequested
     * <p>
     * Checks if re-registration was requested for the given DB agent.
     *
     * @param agentId
     *            DB Agent ID
     * @return true if re-registration was requested, false otherwise
     * @throws ServerException
     */
    @GET
    @Path("isDBAgentReRegistrationRequested")
    @Produces("application/json")
    public boolean isDBAgentReRegistrationRequested(@QueryParam("id") long agentId) throws ServerException {

        // DB agent ids are looked up through the agent manager, unlike the machine agent check
        // above.
        return getUIServiceLocator().getAgentManager().isDBAgentReRegistrationRequested(agentId);
    }

    /**
     * POST agent/setting/requestAgentsReregistration
     * <p>
     * Requests re-registration for each of the given agents.
     *
     * @param ids
     *            agent IDs
     */
    @POST
    @Path("requestAgentsReregistration")
    public void requestAgentsReregistration(long[] ids) throws ServerException {

        // Each id is requested separately with no catch, so a ServerException stops the loop. Ids
        // before it stay requested and ids after it are never attempted.
        for (long id : ids) {
            getUIServiceLocator().getMachineInstanceManager().requestAgentReregistration(id);
        }
    }

    /**
     * POST agent/setting/requestAgentReregistration
     * <p>
     * Requests re-registration for a specific agent; failures are logged.
     *
     * @param agentId
     *            Agent ID
     */
    @POST
    @Path("requestAgentReregistration")
    public void requestAgentReregistration(@QueryParam("id") long agentId) throws ServerException {
        // Any exception is logged and swallowed, so the client always sees success.
        // isAgentReRegistrationRequested can be queried to learn whether the request took effect.
        try {
            getUIServiceLocator().getMachineInstanceManager().requestAgentReregistration(agentId);
        } catch (Exception e) {
            // Only the message is logged, without the stack trace.
            logger.severe(e.getMessage());
        }
    }

    /**
     * POST agent/setting/requestDBAgentReregistration
     * <p>
     * Requests re-registration for a specific DB agent; failures are logged.
     *
     * @param agentId
     *            DB Agent ID
     */
    @POST
    @Path("requestDBAgentReregistration")
    public void requestDBAgentReregistration(@QueryParam("id") long agentId) throws ServerException {
        // Same handling as the machine agent variant: failures are logged and never reach the
        // caller.
        try {
            getUIServiceLocator().getAgentManager().requestDBAgentReregistration(agentId);
        } catch (Exception e) {
            logger.severe(e.getMessage());
        }
    }

    /**
     * GET agent/setting/allMachineAgents
     * <p>
     * Returns all machine agents.
     *
     * @throws ServerException
     */
    @GET
    @Path("allMachineAgents")
    @Produces("application/json")
    public MachineAgent[] getAllMachineAgents() throws ServerException {
        // Returned exactly as the agent manager gives it, with no filtering or conversion.
        MachineAgent[] allMachineAgents = getUIServiceLocator().getAgentManager().getMachineAgents();
        return allMachineAgents;
    }

    /**
     * GET agent/setting/machine/{machineId}
     * <p>
     * Returns the details of a specific machine.
     *
     * @throws ServerException
     */
    @GET
    @Path("machine/{machineId}")
    @Produces("application/json")
    public MachineInstance getMachineById(@PathParam("machineId") long machineId) throws ServerException {
        // Returned without a null check; the manager decides what an unknown id yields.
        MachineInstance machineInstance = getUIServiceLocator().getMachineInstanceManager().getMachineById(machineId);
        return machineInstance;
    }

    /**
     * POST agent/setting/machineAgentsDelete
     * <p>
     * Deletes unassociated machine instances by their IDs.
     *
     * @param machineIds
     *            machine IDs
     * @return map of machine ID to whether it was deleted
     */
    @POST
    @Path("machineAgentsDelete")
    @Produces("application/json")
    public HashMap<Long, Boolean> deleteUnassociatedMachinebyId(long[] machineIds) throws ServerException {
        // Keys are the requested machine ids. If an id appears twice, only the result of its last
        // attempt is kept.
        HashMap<Long, Boolean> deletedMachineStatus = new HashMap<Long, Boolean>();
        for (long machineId : machineIds) {
            boolean result;
            // The per-id catch keeps one failing machine from aborting the rest, and a
            // ServerException is reported as false. For input [5, 7] where 7 throws, the result is
            // {5=true, 7=false} if 5 was deleted. Other exception types still propagate and end
            // the whole call.
            try {
                result = getUIServiceLocator().getMachineInstanceManager().deleteUnassociatedMachine(machineId);
            } catch (ServerException e) {
                result = false;
            }
            deletedMachineStatus.put(machineId, result);
        }

        return deletedMachineStatus;
    }

    /**
     * POST agent/setting/toggleMachineAgentEnable
     * <p>
     * Sets the enabled status of the agents of the given entities.
     *
     * @param enabledFlag
     *            Enable or disable flag
     * @param entityType
     *            Type of the entities
     * @param entityIds
     *            entity IDs
     * @throws ServerException
     */
    @POST
    @Path("toggleMachineAgentEnable")
    @Consumes("application/json")
    public void toggleMachineAgentEnable(long[] entityIds, @QueryParam("enabledFlag") boolean enabledFlag,
            @QueryParam("entityType") EntityType entityType) throws ServerException {

        // The whole batch goes to the manager in one call, and entityType tells it how to
        // interpret the ids. The manager decides how unknown or mixed ids are treated.
        getUIServiceLocator().getMachineInstanceManager().toggleEnableForAgents(enabledFlag, entityIds, entityType);
    }

    /**
     * GET agent/setting/getAppServerAgents
     * <p>
     * Returns all app server agents.
     *
     * @return an array of app server agents
     */
    @GET
    @Path("getAppServerAgents")
    @Produces("application/json")
    public AppServerAgent[] getAppServerAgents() throws ServerException {
        return getUIServiceLocator().getAgentManager().getAppServerAgents();
    }

    /**
     * GET agent/setting/getAppServerAgentByNodeId/{nodeId}
     * <p>
     * Returns the app server agent of an application component node.
     *
     * @param applicationComponentNodeId
     *            App server node ID
     * @return an app server agent
     * @throws ServerException
     */
    @GET
    @Path("getAppServerAgentByNodeId/{nodeId}")
    @Produces("application/json")
    public AppServerAgent appServerAgentByComponentNodeId(@PathParam("nodeId") long applicationComponentNodeId)
            throws ServerException {
        // The path value is an application component node id, not an agent id.
        return getUIServiceLocator().getAgentManager().getAppServerAgentByNodeId(applicationComponentNodeId);
    }

    /**
     * POST agent/setting/enableAppServerAgentForNode/{applicationComponentNodeId}
     * <p>
     * Enables the agent of an application server node.
     *
     * @param applicationComponentNodeId
     *            App server node ID
     * @throws ServerException
     */
    @POST
    @Path("enableAppServerAgentForNode/{applicationComponentNodeId}")
    public void enableAppServerAgentForNode(@PathParam("applicationComponentNodeId") long applicationComponentNodeId)
            throws ServerException {
        getUIServiceLocator().getNodeAgentEnablerDisabler().enableAgentForNode(applicationComponentNodeId);
    }

    /**
     * POST agent/setting/disableAppServerAgentForNode/{applicationComponentNodeId}
     * <p>
     * Disables the agent of an application server node.
     *
     * @param applicationComponentNodeId
     *            App server node ID
     * @param disableMonitoring
     *            a disable monitoring flag (optional - default is false)
     * @throws ServerException
     */
    @POST
    @Path("disableAppServerAgentForNode/{applicationComponentNodeId}")
    public void disableAppServerAgentForNode(@PathParam("applicationComponentNodeId") long applicationComponentNodeId,
            @QueryParam("disableMonitoring") boolean disableMonitoring) throws ServerException {
        // When the disableMonitoring query parameter is absent, JAX-RS supplies false for the
        // primitive boolean.
        getUIServiceLocator().getNodeAgentEnablerDisabler().disableAgentForNode(applicationComponentNodeId,
                disableMonitoring);
    }

    /**
     * POST agent/setting/deleteAppServerAgentForNodes
     * <p>
     * Deletes application server nodes.
     *
     * @param applicationComponentNodeIds
     *            App server node IDs
     * @throws ServerException
     */
    @POST
    @Path("deleteAppServerAgentForNodes")
    @Consumes("application/json")
    public void deleteAppServerAgentForNodes(long[] applicationComponentNodeIds) throws ServerException {
        // Node deletion is delegated to the application component manager in a single batch call.
        getUIServiceLocator().getApplicationComponentManager().deleteApplicationComponentNodes(
                applicationComponentNodeIds);
    }

    /**
     * GET agent/setting/isAppServerAgentReregistrationForNodeRequested/{applicationComponentNodeId}
     * <p>
     * Checks if re-registration was requested for the agent of an application server node.
     *
     * @param applicationComponentNodeId
     *            App server node ID
     * @return true if application server reregistration was requested, false if not
     * @throws ServerException
     */
    @GET
    @Path("isAppServerAgentReregistrationForNodeRequested/{applicationComponentNodeId}")
    @Produces("application/json")
    public boolean isAppServerAgentReregistrationForNodeRequested(
            @PathParam("applicationComponentNodeId") long applicationComponentNodeId) throws ServerException {
        // For app server agents, re-registration state is keyed by node id and kept by the
        // application component manager, not by the machine or DB agent managers.
        return getUIServiceLocator().getApplicationComponentManager().isAgentReRegistrationRequested(
                applicationComponentNodeId);
    }

    /**
     * POST agent/setting/requestAppServerAgentReregistrationForNodes
     * <p>
     * Requests re-registration for the agents of the given application server nodes.
     *
     * @param applicationComponentNodeIds
     *            App server node IDs
     */
    @POST
    @Path("requestAppServerAgentReregistrationForNodes")
    @Consumes("application/json")
    public void requestAppServerAgentReregistrationForNodes(long[] applicationComponentNodeIds) throws ServerException {
        // The whole id array is passed in one call, unlike requestAgentsReregistration, which
        // loops over ids.
        getUIServiceLocator().getApplicationComponentManager().requestAgentsReregistration(
                applicationComponentNodeIds);
    }

    /**
     * GET agent/setting/fetchAppAgentOperations
     * <p>
     * Returns the agent operations of a specific app server node.
     *
     * @param nodeId
     *            App Server Node ID
     * @return list of Agent Operation Log Objects
     * @throws ServerException
     */
    @GET
    @Path("fetchAppAgentOperations")
    @Produces("application/json")
    public AgentOperationLog[] fetchAppAgentOperations(@QueryParam("nodeId") long nodeId) throws ServerException {
        AgentOperationService agentOperationService = getUIServiceLocator().getAgentOperationService();
        // Only the node id is set on the filter; every other filter field keeps its default.
        AppAgentOperationFilter nodeFilter = new AppAgentOperationFilter();
        nodeFilter.setApplicationComponentNodeId(nodeId);
        // Raw operations from the service are converted into UI log objects before they are
        // returned.
        return AgentOperationLog.setupAgentOperationLog(agentOperationService.getAgentOperations(nodeFilter));
    }

    /**
     * GET agent/setting/deleteAppAgentOperation
     * <p>
     * Deletes an app agent operation.
     *
     * @param operationId
     *            Operation ID
     * @throws ServerException
     */
    @GET
    @Path("deleteAppAgentOperation")
    @Produces("application/json")
    public void deleteAppAgentOperations(@QueryParam("operationId") long operationId) throws ServerException {
        final AgentOperationService agentOperationService = getUIServiceLocator().getAgentOperationService();
        // Exactly one operation id is passed, despite the plural method name.
        agentOperationService.deleteAppAgentOperations(operationId);
    }

    /**
     * GET agent/setting/agentDiagnosticStats
     * <p>
     * Returns diagnostic statistics of the agent of an entity for a time range.
     *
     * @param entityType
     *            entity type
     * @param entityId
     *            entity ID
     * @param timeRangeString
     *            time range specifier
     * @return the agent diagnostic stats
     */
    @GET
    @Path("agentDiagnosticStats")
    @Produces("application/json")
    public AgentDiagnosticStats getAgentDiagnosticStats(@QueryParam("entityType") EntityType entityType,
            @QueryParam("entityId") long entityId, @QueryParam("timeRange") String timeRangeString)
            throws ServerException {
        // The raw URL parameter is parsed into a time range by the base class helper before the
        // entity reference is built.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        // When the entityType query parameter is absent, JAX-RS passes null here.
        EntityDefinition entityDefinition = new EntityDefinition(entityType, entityId);

        return getUIServiceLocator().getAgentManager().getAgentDiagnosticStats(entityDefinition, timeRangeSpecifier);
    }
}
