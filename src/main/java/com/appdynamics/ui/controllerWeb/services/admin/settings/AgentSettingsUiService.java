/*
 * Serves agent administration screens as JSON endpoints under "agent/setting/". It lists database,
 * machine and app server agents and checks or requests agent re-registration. It also enables,
 * disables and deletes agents and nodes, and reads or deletes app agent operation logs and
 * diagnostic stats. Every method gets a manager from getUIServiceLocator() and delegates to it;
 * the only shared state is the static logger. Failure handling differs by endpoint. The single-id
 * re-registration calls log and swallow exceptions, and the batch machine delete records a per-id
 * outcome. Everything else lets ServerException reach the caller.
 */
package com.appdynamics.ui.controllerWeb.services.admin.settings;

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
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;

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

@UiCodeGen
@Path("agent/setting/")
public class AgentSettingsUiService extends AUiService {
	/**
	 * Written to only by the single-id re-registration endpoints, which log failures here instead
	 * of rethrowing them.
	 */
	private static Logger logger = Logger.getLogger(AgentSettingsUiService.class.getName());

	public static final String DISABLE_AGENT_DESCRIPTION = "When set to true, instrumentation will be disabled on this node.";

	@GET
	@Path("getDBAgents")
	@Produces({ "application/json" })
	public DBAgentListItem[] getDBAgents() throws ServerException {
		DBAgentListItem[] dbAgentListItems;
		// Each DBAgent is converted to its list-item form in the order the manager returns them,
		// and an empty result gives an empty array.
		DBAgent[] dbAgents = getUIServiceLocator().getAgentManager().getDBAgents();
		ArrayList<DBAgentListItem> dbAgentListItemsArrayList = new ArrayList<DBAgentListItem>();
		for (DBAgent dbAgent : dbAgents) {
			DBAgentListItem dbAgentListItem = dbAgent.toListItem();
			dbAgentListItemsArrayList.add(dbAgentListItem);
		}
        // Passing an array of exactly the list's size lets toArray fill and return that same
        // array.
        dbAgentListItems = dbAgentListItemsArrayList.toArray(new DBAgentListItem[dbAgentListItemsArrayList.size()]);
		return dbAgentListItems;
	}

	@GET
	@Path("isAgentReRegistrationRequested")
	@Produces({"application/json"})
	public boolean isAgentReRegistrationRequested(@QueryParam("id") long id) throws ServerException {
        return getUIServiceLocator().getMachineInstanceManager().isAgentReRegistrationRequested(id);
	}

	@GET
	@Path("isDBAgentReRegistrationRequested")
	@Produces({"application/json"})
	public boolean isDBAgentReRegistrationRequested(@QueryParam("id") long id) throws ServerException {
		return getUIServiceLocator().getAgentManager().isDBAgentReRegistrationRequested(id);
	}

	@POST
	@Path("requestAgentsReregistration")
	public void requestAgentsReregistration(long[] ids) throws ServerException {
		// Ids are requested one at a time. If one call throws, the loop stops: ids before it have
		// already been requested and ids after it are not.
		for (long id : ids) {
			getUIServiceLocator().getMachineInstanceManager().requestAgentReregistration(id);
		}
	}

	@POST
	@Path("requestAgentReregistration")
	public void requestAgentReregistration(@QueryParam("id") long id) throws ServerException {
        // Any exception, not just ServerException, is logged as severe and swallowed, so the
        // client sees success. Only the message is logged, without the stack trace.
        try {
            getUIServiceLocator().getMachineInstanceManager().requestAgentReregistration(id);
        } catch (Exception e) {
            logger.severe(e.getMessage());
        }
	}

	@POST
	@Path("requestDBAgentReregistration")
	public void requestDBAgentReregistration(@QueryParam("id") long id) throws ServerException {
        try {
            // The manager takes a batch, so the single id is wrapped in a one-element array.
            getUIServiceLocator().getAgentManager().requestDBAgentReregistration(new long[]{id});
        } catch (Exception e) {
            logger.severe(e.getMessage());
        }
	}

	@GET
	@Path("allMachineAgents")
	@Produces("application/json")
	public MachineAgent[] getAllMachineAgents() throws ServerException {
        MachineAgent[] allMachineAgents = getUIServiceLocator().getAgentManager().getMachineAgents();
		return allMachineAgents;
	}

	@GET
	@Path("machine/{machineId}")
	@Produces("application/json")
	public MachineInstance getMachineById( @PathParam("machineId") final long machineId) throws ServerException {
		MachineInstance machineInstance = getUIServiceLocator().getMachineInstanceManager().getMachineById(machineId);
		return machineInstance;
	}

	@POST
	@Path("machineAgentsDelete")
	@Produces("application/json")
	public HashMap<Long,Boolean> deleteUnassociatedMachinebyId(long[] machineIds) throws ServerException {
		HashMap<Long,Boolean> deletedMachineStatus = new HashMap<Long,Boolean>();
		// Each id is attempted on its own, so a ServerException on one does not stop the rest. For
		// ids [5, 7] where 7 throws, the map holds 7=false alongside whatever 5 returned. A
		// duplicate id overwrites its earlier entry, and exceptions other than ServerException
		// still abort the whole call.
		for(long machineId:machineIds) {
			boolean result = false;
            try {
                result  = getUIServiceLocator().getMachineInstanceManager().deleteUnassociatedMachine(machineId);
            }catch (ServerException e) {
                result = false;
            }
			deletedMachineStatus.put(machineId,result);
		}
		return deletedMachineStatus;
	}

	@POST
	@Path("toggleMachineAgentEnable")
	@Consumes("application/json")
	public void toggleMachineAgentEnable(long[] entityIds, @QueryParam("enabledFlag") boolean enabledFlag,
                                 @QueryParam("entityType") EntityType entityType) throws
            ServerException {
        // The manager takes the flag first and the ids second, the reverse of this method's
        // parameter order.
        getUIServiceLocator().getMachineInstanceManager().toggleEnableForAgents(enabledFlag, entityIds,entityType);
    }

    // # # # # # # # # # # # # #
    // APP SERVER AGENT METHODS #
    // # # # # # # # # # # # # #

    @GET
    @Path("getAppServerAgents")
    @Produces("application/json")
    public AppServerAgent[] getAppServerAgents() throws ServerException {

        AppServerAgent[] appServerAgents = getUIServiceLocator().getAgentManager().getAppServerAgents();
        return appServerAgents;
    }

    @GET
    @Path("getAppServerAgentByNodeId/{nodeId}")
    @Produces("application/json")
    public AppServerAgent appServerAgentByComponentNodeId(@PathParam("nodeId") final long nodeId) throws ServerException {
        AppServerAgent appServerAgentByNode = getUIServiceLocator().getAgentManager().getAppServerAgentByNodeId(nodeId);
        return appServerAgentByNode;
    }

    @POST
    @Path("enableAppServerAgentForNode/{applicationComponentNodeId}")
    public void enableAppServerAgentForNode(@PathParam("applicationComponentNodeId") long applicationComponentNodeId)
            throws ServerException {
        getUIServiceLocator().getNodeAgentEnablerDisabler().enableAgentForNode(
                applicationComponentNodeId);

    }

    @POST
    @Path("disableAppServerAgentForNode/{applicationComponentNodeId}")
    public void disableAppServerAgentForNode(@PathParam("applicationComponentNodeId") long applicationComponentNodeId,
                                             @QueryParam("disableMonitoring") boolean disableMonitoring) throws ServerException {
        // disableMonitoring is passed through unchanged to decide how far the disable goes for
        // this node.
        getUIServiceLocator().getNodeAgentEnablerDisabler().disableAgentForNode(
                applicationComponentNodeId, disableMonitoring);
    }

    @POST
    @Path("deleteAppServerAgentForNodes")
    @Consumes("application/json")
    public void deleteAppServerAgentForNodes(long[] applicationComponentNodeIds) throws ServerException {
        getUIServiceLocator().getApplicationComponentManager().deleteApplicationComponentNodes(applicationComponentNodeIds);
    }

    @GET
    @Path("isAppServerAgentReregistrationForNodeRequested/{applicationComponentNodeId}")
    @Produces("application/json")
    public boolean isAppServerAgentReregistrationForNodeRequested(@PathParam("applicationComponentNodeId") long applicationComponentNodeId) throws ServerException {
        return getUIServiceLocator().getApplicationComponentManager().isAgentReRegistrationRequested(applicationComponentNodeId);
    }

    @POST
    @Path("requestAppServerAgentReregistrationForNodes")
    @Consumes("application/json")
    public void requestAppServerAgentReregistrationForNodes(long[] applicationComponentNodeIds) throws ServerException {
        // The whole id array goes to the manager in one call, unlike requestAgentsReregistration,
        // which loops per id.
        getUIServiceLocator().getApplicationComponentManager().requestAgentsReregistration(applicationComponentNodeIds);
    }


    @GET
    @Path("fetchAppAgentOperations")
    @Produces({"application/json"})
    public AgentOperationLog[] fetchAppAgentOperations(@QueryParam("nodeId") long nodeId)
            throws ServerException {
        IApplicationDiagnosticDataManager applicationDiagnosticDataManager = getUIServiceLocator().getApplicationDiagnosticDataManager();
        // The filter is restricted to a single node. The returned operations are then converted by
        // AgentOperationLog.setupAgentOperationLog into the log entries the UI shows.
        AppAgentOperationFilter nodeFilter = new AppAgentOperationFilter();
        nodeFilter.setApplicationComponentNodeId(nodeId);
        return AgentOperationLog.setupAgentOperationLog(applicationDiagnosticDataManager.getAgentOperations(nodeFilter));
    }

    @POST
    @Path("deleteAppAgentOperation")
    @Produces({"application/json"})
    public void deleteAppAgentOperations(@QueryParam("operationId") long operationId)
            throws ServerException {
        IApplicationDiagnosticDataManager applicationDiagnosticDataManager = getUIServiceLocator().getApplicationDiagnosticDataManager();
        // Only one operation id is accepted here, so it is wrapped for the batch delete call.
        applicationDiagnosticDataManager.deleteAppAgentOperations(new long[] {operationId});
    }


    @GET
    @Path("agentDiagnosticStats")
    @Produces("application/json")
    public AgentDiagnosticStats getAgentDiagnosticStats(@QueryParam("entityType") EntityType entityType, @QueryParam("entityId") long entityId,
        @QueryParam("timeRange") String timeRangeString)
            throws ServerException {
        // The raw time-range query string is parsed by the inherited getTimeRangeFromUrlParam, and
        // the entity type and id together identify whose diagnostic stats are fetched.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);
        EntityDefinition entityDefinition = new EntityDefinition(entityType, entityId);
        return getUIServiceLocator().getAgentManager().getAgentDiagnosticStats(entityDefinition, timeRangeSpecifier);
    }


}
