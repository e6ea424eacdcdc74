/*
 * Serves JAX-RS endpoints under "machinesnapshot" for reading, archiving and deleting machine
 * snapshots and for listing machine agents and the application node ids on a machine. Most methods
 * forward to one manager from the inherited UI service locator. Two methods join data from two
 * managers by machine id through a HashMap: snapshot summaries get host names filled in from the
 * agent list, and an application's agents are picked from all agents using the application's
 * machine ids. Time-range query strings are parsed by the inherited getTimeRangeFromUrlParam
 * before they reach the snapshot manager. The class holds no fields, so each request does its own
 * lookups.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.agent.util.collection.hppc.LongArrayList;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MachineAgent;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("machinesnapshot")
@UiCodeGen
public class MachineSnapshotUiService extends AUiService{

    @POST
    @Path("machineSnapshotDataSummaries")
    @Produces(MediaType.APPLICATION_JSON)
	public MachineSnapshotDataSummary[] getMachineSnaphotDataSummaries(MachineSnapshotFilter machineSnapshotFilter) throws ServerException{

        MachineSnapshotDataSummary[] machineDS = getUIServiceLocator().getMachineSnapshotManager().getMachineSnapshots(machineSnapshotFilter);
        MachineAgent[] machineAgents =  getUIServiceLocator().getAgentManager().getMachineAgents();

        // If two agents report the same machine id, the later one in the array overwrites the
        // earlier host name.
        Map<Long,String> mapMachineIdToName = new HashMap<Long, String>();
        for(int i=0;i< machineAgents.length;i++){
             MachineAgent mA = machineAgents[i];
            mapMachineIdToName.put(mA.getMachineId(),mA.getHostName());

        }
        for(int iMS = 0; iMS < machineDS.length;iMS++){
            MachineSnapshotDataSummary machDataSummary = machineDS[iMS];
            // Summaries whose machine id has no agent keep the name the manager gave them. For
            // example, with agents {5 -> "hostA"} and summaries for machines 5 and 9, only the
            // first is changed.
            if(mapMachineIdToName.containsKey(machDataSummary.getMachineId()))
                machDataSummary.setMachineName(mapMachineIdToName.get(machDataSummary.getMachineId()));
        }
		return machineDS;
	}


    @GET
    @Path("machineSnapshotData/{machineSnapshotId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MachineSnapshotData getMachineSnapshotData(@PathParam("machineSnapshotId") long machineSnapshotId,
                                                      @QueryParam("time-range") String timeRange) throws ServerException{

        // The raw query string is converted here, so the snapshot manager only ever sees a
        // TimeRangeSpecifier.
        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRange);
        return  getUIServiceLocator().getMachineSnapshotManager().getMachineSnapshotDataById(machineSnapshotId, trs);
    }


    @GET
    @Path("machineAgents/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MachineAgent[] getMachineAgents(@PathParam("applicationId") long applicationId) throws ServerException{
        long[] machineIdsForApplication =  getUIServiceLocator().getMachineInstanceManager().getAllMachineIdsForApplication(applicationId);
        MachineAgent[] allMachineAgents = getUIServiceLocator().getAgentManager().getMachineAgents();

        // Indexes every agent by machine id so each application machine id is resolved with one
        // lookup, and a later agent with a duplicate id replaces the earlier one.
        Map<Long,MachineAgent> mapMachineAgents = new HashMap<Long,  MachineAgent>();
        for(MachineAgent mA :  allMachineAgents){
            mapMachineAgents.put(mA.getMachineId(), mA);
        }
        List<MachineAgent> machineAgentsForApplication = new ArrayList<MachineAgent>();
        // The output follows the order of the application's machine ids, and ids with no agent are
        // dropped. Given ids [4, 7, 4] and an agent only for 4, the result is [agent4, agent4].
        for(long machineId : machineIdsForApplication) {
               if(mapMachineAgents.containsKey(machineId)){
                   machineAgentsForApplication.add(mapMachineAgents.get(machineId));
               }
        }
        // The array is pre-sized from the list, so its length equals the number of matched ids.
        return machineAgentsForApplication.toArray(new MachineAgent[machineAgentsForApplication.size()]);
    }





    @GET
    @Path("allMachineAgents")
    @Produces(MediaType.APPLICATION_JSON)
    public MachineAgent[] getAllMachineAgents() throws ServerException{
        // Returns the agent manager's full array with no application filter, unlike
        // getMachineAgents.
        MachineAgent[] allMachineAgents = getUIServiceLocator().getAgentManager().getMachineAgents();
        return allMachineAgents;
    }



    @GET
    @Path("appComponentNodesForMachine/{machineId}")
    @Produces(MediaType.APPLICATION_JSON)
    public long[] getAppComponentNodesForMachine(@PathParam("machineId") long machineId) throws ServerException{

         ApplicationComponentNode[] appNodesForMachine = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeSummariesByMachineId(machineId);

        // Only the node ids are kept, in the order the manager returned the nodes.
        LongArrayList appNodeIds = new LongArrayList();
        for(ApplicationComponentNode acNode : appNodesForMachine)
                                           appNodeIds.add(acNode.getId());
        return  appNodeIds.ToArray();
    }


    @POST
    @Path("archiveMachineSnapshots")
    @Consumes(MediaType.APPLICATION_JSON)
    public void archiveMachineSnapshots(long[] machineSnapshotIds,
                                        @QueryParam("time-range") String timeRangeString) throws ServerException{

        TimeRangeSpecifier trs = getTimeRangeFromUrlParam(timeRangeString);
        getUIServiceLocator().getMachineSnapshotManager().archiveMachineSnapshots(machineSnapshotIds,trs);
    }


    @POST
    @Path("deleteMachineSnapshots")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteMachineSnapshots(long[] machineSnapshotIds) throws ServerException{

            // Unlike archiveMachineSnapshots, no time range is parsed or passed here.
            getUIServiceLocator().getMachineSnapshotManager().deleteMachineSnapshotByIds(machineSnapshotIds);

    }




}
