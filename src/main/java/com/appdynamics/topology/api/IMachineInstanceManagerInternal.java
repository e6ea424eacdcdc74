package com.appdynamics.topology.api;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB view that adds internal operations to IMachineInstanceManager and also receives
 * config-object events.
 */
@Local
public interface IMachineInstanceManagerInternal extends IMachineInstanceManager, IConfigObjectListener
{
    /**
     * Interface field, so it is implicitly public static final and shared by every implementation.
     */
    String UNRESOLVED_IP_ADDRESS = "UNRESOLVED";

    MachineInstance registerMachine(String hostName, String hostId, String osName, String ipAddress, String agentVersion, Map<String, String> agentProperties,
                                    boolean allowDuplicates, AgentType agentType) throws ServerException;

    MachineInstance createMachineDupsOK(String machineName, String hostId) throws ServerException;

    /**
     * Creates a machine.
     *
     * @param machineName
     *      The machine name
     * @param machineInfo
     *      The machine info, from which the OS type is read
     * @param accountId
     *      The account id
     * @return
     *      The created machine instance
     * @throws ServerException
     */
    MachineInstance createMachine(String machineName, String machineInfo, long accountId) throws ServerException;

    /**
     * Updates the machine agent info
     *
     * @param machineId
     *      The machine id
     * @param agentInfo
     *      The agent info
     * @return
     *      The updated machine entity
     * @throws ServerException
     */
    MachineInstanceEntity updateMachineAgentInfo (long machineId, AAppDynamicsAgent agentInfo) throws ServerException;

    MachineInstanceEntity updateMachineStatus(long machineID, MachineInstanceStatus status) throws ServerException;

    MachineInstanceEntity updateMachineName(long machineID, String newMachineName) throws ServerException;

    List<MachineInstanceEntity> getAllMonitoredMachines() throws ServerException;

    /**
     * Rows come back as untyped Object arrays, so callers cast each column themselves.
     */
    List<Object[]> getAppIdsForAllMonitoredMachines() throws ServerException;

    List<MachineInstanceEntity> getAllMachineEntitiesInternal();

    /**
     * Returns a primitive array and takes the account from the call context. The Internal variant
     * below takes the account id explicitly and returns a List.
     */
    long[] getApplicationComponentNodeIdsForMachine(long machineId) throws ServerException;

    List<Long> getApplicationComponentNodeIdsForMachineInternal(long accountId, long machineId) throws ServerException;


    Collection<Long> getApplicationIdsOfMachine(long machineId) throws ServerException;

    /**
     * Returns the machine.
     *
     * @param machineId
     *      The machine instance id
     * @param historical
     *      Whether the machine is historical
     * @return
     *      The machine entity
     * @throws ServerException
     */
    MachineInstanceEntity getMachine(long machineId, boolean historical) throws ServerException;

    /**
     * Returns the machine (raw query).
     *
     * @param machineId
     *      The machine instance id
     * @param historical
     *      Whether the machine is historical
     * @return
     *      The machine entity
     * @throws ServerException
     */
    MachineInstanceEntity getMachineByIdRaw(long machineId, boolean historical) throws ServerException;


    /**
     * Returns an Optional and declares no ServerException, unlike getMachine and
     * getMachineByIdRaw.
     */
    Optional<MachineInstance> getMachineByIdInternal(long machineId);


    /**
     * Updates the machine historical state with optimistic locking error recovery.
     *
     * @param machineId
     *      The machine instance id
     * @param historical
     *      Whether the machine is marked historical
     * @param enabled
     *      Whether the machine is marked enabled
     * @return
     *      The updated machine entity
     * @throws ServerException
     */
    MachineInstanceEntity updateMachineHistoricalStateOptimisticLockRecovery(long machineId, boolean historical, boolean enabled) throws ServerException;

    /**
     * Updates the machine historical state.
     *
     * @param machineId
     *      The machine instance id
     * @param historical
     *      Whether the machine is marked historical
     * @param enabled
     *      Whether the machine is marked enabled
     * @return
     *      The updated machine entity
     * @throws ServerException
     */
    MachineInstanceEntity updateMachineHistoricalState(long machineId, boolean historical, boolean enabled) throws ServerException;


    /**
     * Updates the status of a machine instance.
     *
     * @param machineId
     *      The machine id
     * @param status
     *      The status to set
     * @return
     *      The updated machine entity
     * @throws ServerException
     */
    MachineInstanceEntity setMachineStatusOptimisticLockingRecovery(long machineId, MachineInstanceStatus status) throws ServerException;


    boolean deleteMachineIfNecessary(long machineId) throws ServerException;

    /**
     * Requests re-registration of this machine's agent with the component set to the supplied component id.
     *
     * @param machineId
     *      The machine instance id
     * @param componentId
     *      The component id to assign
     * @throws ServerException
     */
    void requestAgentReregistrationWithNewComponentAssignment(final long machineId, final long componentId) throws ServerException;

    /**
     * Returns a pending request for agent reregistration for a machine instance.
     *
     * @param machineId
     *      The machine instance id
     * @param autoCreateTicket
     *      Whether to create the ticket if it does not exist yet
     * @return
     *      The reregistration ticket
     * @throws ServerException
     */
    ReregisterNodeTicket getPendingAgentReregistrationRequest(final long machineId, final boolean autoCreateTicket) throws ServerException;

    /**
	 * Deletes the given machines.
	 *
	 * @param machineIds - The list of machine ids to delete.
	 */
	void deleteMachines(Set<Long> machineIds) throws ServerException;


    /**
     * The result is a Map of Sets, so no id repeats within one entry.
     */
    Map<Long, Set<Long>> getMachineIdsByAccountIds(Set<Long> accountIds);

    /**
     * batchSize is supplied by the caller. The result is a Set, so ids are unique.
     */
    Set<Long> getMachineIdsByAccountId(final long accountId, int batchSize);

    Set<Long> findMachineIdsMarkedForDelete(int batchSize);

    List<MachineInstanceEntity> getAllMonitoredMachinesInternal(long accountId) throws ServerException;

    /**
     * componentNodeId is varargs, so a call with no ids compiles and passes an empty array.
     */
    void requestAgentsReregistrationInternal(boolean created, long... componentNodeId) throws ServerException;

    /**
     * Varargs, so calling with no ids is legal and passes an empty array.
     */
    List<MachineInstanceEntity> getMachineInstancesForMachineInstanceIds(long... machineInstanceIds) throws ServerException;

    MachineInstanceEntity getMachineInstanceByName(String machineInstanceName) throws ServerException;

    /**
     * Returns an Optional and declares no checked exception, so callers must handle an empty
     * result themselves.
     */
    Optional<Long> getAccountIdOfMachineIdInternal(final long machineId);

    Collection<Long> getAllMachineIdsInternal();
}
