/*
 * JAX-RS interface under "nodeUiService" for work on single nodes. Its read endpoints fetch nodes
 * by tier or id, node types, agents, performance and availability summaries, and IIS app pool data
 * for a component. Its write endpoints delete, rename or retype a node, move it to another tier,
 * or create an app-agent operation. Reads are GETs returning JSON; writes use POST or DELETE,
 * return nothing, and report failure only by exception. Ids are primitive longs taken from the
 * path.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.AvailabilityDataSummary;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("nodeUiService")
@UiCodeGen
public interface NodeUiService {

	@GET
	@Path("tiers/{tierId}/nodes")
	@Produces(MediaType.APPLICATION_JSON)
	ApplicationComponentNode[] getApplicationComponentNodesByComponentId(@PathParam("tierId") long tierId) throws ServerException;

	/**
	 * Takes no body and returns no entity; the node id comes only from the path.
	 */
	@DELETE
	@Path("deleteNode/{nodeId}")
	void deleteNode(@PathParam("nodeId") long nodeId) throws ServerException;

	/**
	 * The time range arrives as a raw string in the "time-range" query parameter. The availability
	 * endpoints below name it "timerange" and the IIS endpoint "timeRange", so clients must send
	 * each method's exact name.
	 */
	@GET
	@Path("nodePerformanceState/{nodeId}")
	@Produces(MediaType.APPLICATION_JSON)
	PerformanceStateSummary getNodePerformanceState(@PathParam("nodeId") long nodeId, @QueryParam("time-range") String timeRange) throws ServerException;

	@GET
	@Path("node/{nodeId}")
	@Produces(MediaType.APPLICATION_JSON)
	ApplicationComponentNode getApplicationComponentNodeById(@PathParam("nodeId") long nodeId) throws ServerException;

	@GET
	@Path("allNodeTypes")
	@Produces(MediaType.APPLICATION_JSON)
	NodeType[] getAllNodeTypes() throws ServerException;

	@POST
	@Path("editNodeProperties/{nodeId}")
	void editNodeProperties(@PathParam("nodeId") long nodeId,
			@QueryParam("newName") String newName, NodeType nodeType) throws ServerException;

	@GET
	@Path("appAgentByNodeId/{nodeId}")
	@Produces(MediaType.APPLICATION_JSON)
	AAppDynamicsAgent getAppAgentByComponentNodeId(@PathParam("nodeId") long nodeId) throws ServerException;

	@GET
	@Path("machineAgentByMachineId/{machineId}")
	@Produces(MediaType.APPLICATION_JSON)
	AAppDynamicsAgent getMachineAgentByMachineId(@PathParam("machineId") long machineId) throws ServerException;

	/**
	 * Both ids come from the path, node first and then the target tier.
	 * isAgentReRegistrationRequested, under the same "moveNode" prefix, reports as a boolean
	 * whether agent re-registration has been requested for a node id.
	 */
	@POST
	@Path("moveNode/{nodeId}/{tierId}")
	@Produces(MediaType.APPLICATION_JSON)
	void moveNode(@PathParam("nodeId")long nodeId, @PathParam("tierId")long tierId) throws ServerException;
	
	@GET
	@Path("moveNode/isAgentReRegistrationRequested/{nodeId}")
	@Produces(MediaType.APPLICATION_JSON)
	boolean isAgentReRegistrationRequested(@PathParam("nodeId")long nodeId) throws ServerException;
	
	/**
	 * App-agent and machine-agent availability use separate paths but identical parameters: a node
	 * id in the path and a "timerange" query string.
	 */
	@GET
	@Path("getAgentAvailabilitySummaryForNode/{nodeId}")
	@Produces(MediaType.APPLICATION_JSON)
	AvailabilityDataSummary getAgentAvailabilitySummaryForNode(@PathParam("nodeId")long nodeId, @QueryParam("timerange") String timeRange) throws ServerException;
	
	@GET
	@Path("getMachineAgentAvailabilitySummaryForNode/{nodeId}")
	@Produces(MediaType.APPLICATION_JSON)
	AvailabilityDataSummary getMachineAgentAvailabilitySummaryForNode(@PathParam("nodeId")long nodeId, @QueryParam("timerange") String timeRange) throws ServerException;

	/**
	 * Consumes a JSON AppAgentOperation body. AgentOperationLog.setupAgentOperationLog converts
	 * arrays of this same type into log entries.
	 */
	@POST
	@Path("createAppAgentOperationOnNode")
	@Consumes(MediaType.APPLICATION_JSON)
	void createAppAgentOperationOnNode(AppAgentOperation appAgentOperation) throws ServerException;


	/**
	 * Get all the IIS app pool data for the given component id.
	 */
	@GET
	@Path("getNodesIISAppPoolDataForComponent/{componentId}")
	@Produces(MediaType.APPLICATION_JSON)
	List<NodeIISAppPoolData> getNodesIISAppPoolDataForComponent(@PathParam("componentId") long componentId,
																@QueryParam("timeRange") String timeRange) throws Exception;
}
