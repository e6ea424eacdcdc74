/*
 * Reads and deletes SIM machines through the controller's sim/v2/user/machines service, using an
 * empty base URL. Each public method turns its arguments into a path or query string relative to
 * that service. It then calls the inherited readGetUrl, readPostUrl or readDeleteUrl and casts the
 * untyped result to the type it asked for. Lookups by id use GET, the keys and bulk queries POST
 * request DTOs, and deletion reports success through a status DTO. The class keeps no state beyond
 * its ControllerInfo, so the methods can be called in any order.
 */
package com.appdynamics.restuiserviceclient.sim;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.common.rest.machines.SimDeleteMachineStatusDto;
import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;
import com.appdynamics.sim.controller.rest.machines.SimMachineExtendedDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineIdsRequestDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineKeysResponseDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesRequestDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesResponseDto;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.util.Strings;

public class SimMachinesServiceClient extends AControllerRestServiceClient
{
    private static final Logger logger = LoggerFactory.getLogger(SimMachinesServiceClient.class);

    public SimMachinesServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    @Override
    public String getBaseUrl()
    {
        return "";
    }

    @Override
    public String getServiceUrl()
    {
        return "sim/v2/user/machines";
    }

    public List<SimMachineFullUserDto> getMachines()
    {
        // The no-argument form asks for LITE format and the PHYSICAL,CONTAINER_AWARE types with no
        // id or tag filters. That gives the query
        // "?appIds=&tierIds=&nodeIds=&format=LITE&tags=&types=PHYSICAL,CONTAINER_AWARE".
        return getMachines("", "", "", "LITE", "","PHYSICAL,CONTAINER_AWARE");
    }

    public List<SimMachineFullUserDto> getMachines(String appIds, String tierIds, String nodeIds, String format, String tags, String types)
    {
        // Null filters become empty strings so the query never carries the text "null". Every
        // parameter is still sent, just with an empty value.
        appIds = appIds == null ? "" : appIds;
        tierIds = tierIds == null ? "" : tierIds;
        nodeIds = nodeIds == null ? "" : nodeIds;
        format = format == null ? "" : format;
        tags = tags == null ? "" : tags;
        types = types == null ? "" : types;

        // Values are concatenated exactly as given, so a comma-separated list such as "1,2" for
        // appIds appears unchanged as "appIds=1,2".
        List<SimMachineFullUserDto> machineList =
                (List<SimMachineFullUserDto>) readGetUrl("?appIds=" + appIds + "&tierIds=" + tierIds + "&nodeIds=" + nodeIds + "&format=" + format + "&tags=" + tags + "&types=" + types,
                        new TypeReference<List<SimMachineFullUserDto>>() {
                        });

        return machineList;
    }

    public SimMachineFullUserDto getMachine(long id)
    {
        logger.debug("Sim Machine id is "+id);
        // The id alone is the relative path, so id 7 requests "7" under the machines service.
        SimMachineFullUserDto simMachineFullUserDto = (SimMachineFullUserDto)  readGetUrl("" + id, new TypeReference<SimMachineFullUserDto>() {});
        logger.debug("SimMachineFullUserDto : " + simMachineFullUserDto);
        return simMachineFullUserDto;
    }

    public SimMachineExtendedDto getExtendedMachine(long id)
    {
        logger.debug("Sim Machine id is "+id);
        // This uses the same id path with an "extended" suffix, for example "7/extended", and the
        // reply is read as the richer SimMachineExtendedDto.
        SimMachineExtendedDto simMachineExtendedDto = (SimMachineExtendedDto) readGetUrl("" + id + "/" + "extended", new TypeReference<SimMachineExtendedDto>() {
        });
        logger.debug("SimMachineExtendedDto : " + simMachineExtendedDto);
        return simMachineExtendedDto;
    }

    public Long getMachineInstanceIdForSimMachineId(long id)
    {
        logger.debug("Sim Machine id is "+id);
        // Unlike the other lookups, the second argument here is a Long built from the id rather
        // than a TypeReference. The result is cast to Long.
        Long machineInstanceId = (Long) readGetUrl("" + id + "/" + "machineInstanceId", new Long(id));
        logger.debug("MachineInstanceIdForSimMachineId: " + id);
        return machineInstanceId;
    }

    public boolean deleteMachines()
    {
        // Delegates with an empty id list, which the overload sends as "deleteMachines?ids=" with
        // no ids.
        return deleteMachines("");
    }

    public boolean deleteMachines(String ids)
    {
        boolean deleteStatus = false;
        // TestNG's Strings.isNullOrEmpty maps a null argument to an empty string, so the query
        // never contains "null".
        ids = Strings.isNullOrEmpty(ids) ? "" : ids;
        logger.debug("Start deleting the Machine Details with ID: " + ids);
        // The DELETE carries no body. The returned value is exactly the DTO's status flag, because
        // the initial false is always overwritten on the next line.
        SimDeleteMachineStatusDto simDeleteMachineStatusDto = (SimDeleteMachineStatusDto) readDeleteUrl("deleteMachines?ids=" + ids, null, new TypeReference<SimDeleteMachineStatusDto>() {
        });
        deleteStatus = simDeleteMachineStatusDto.isStatus();
        logger.debug("Delete Status : " + deleteStatus);
        return deleteStatus;
    }

    public SimMachineKeysResponseDto getSimMachineKeys(SimMachineIdsRequestDto simMachineIdsRequestDto)
    {
        logger.debug("Get machine keys from new paginated UI");
    	// POSTs the id request DTO to the "keys" subpath and reads the reply as
    	// SimMachineKeysResponseDto.
    	SimMachineKeysResponseDto simMachineKeys = (SimMachineKeysResponseDto) readPostUrl("keys", simMachineIdsRequestDto, 
    			new TypeReference<SimMachineKeysResponseDto>(){});
        logger.debug("SimMachineKeys: " + simMachineKeys);
        return simMachineKeys;
    }
    
    public SimMachinesResponseDto getSimMachinesBulk(SimMachinesRequestDto simMachinesRequestDto)
    {
        logger.debug("Get machines bulk from ew paginated UI");
    	// POSTs the request DTO to the "bulk" subpath and returns the machines the controller
    	// sends back in a SimMachinesResponseDto.
    	SimMachinesResponseDto machineDtos = (SimMachinesResponseDto) readPostUrl("bulk", simMachinesRequestDto, 
    			new TypeReference<SimMachinesResponseDto>(){});
        logger.debug("SimMachineFullUserDtos by bulk api: " + machineDtos);
        return machineDtos;
    }

    public Set<AppTierNodeIdTuple> getAppTierNodeIdsForSimMachine(long id) {
        logger.debug("Get app-tier-node ids associated with machine agent with id: " + id);
        // For id 7 the path is "7/apmCorrelation". The TypeReference keeps the Set element type
        // for deserialization.
        Set<AppTierNodeIdTuple> appTierNodeIdTuples = (Set<AppTierNodeIdTuple>) readGetUrl("" + id + "/apmCorrelation",
                new TypeReference<Set<AppTierNodeIdTuple>>() {
                });
        // This debug message calls toString on the result directly, so the message string is built
        // on every call.
        logger.debug("AppTierNodeIdTuples for machine id: " + id + "\n" + appTierNodeIdTuples.toString());
        return appTierNodeIdTuples;
    }
}
