package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local EJB interface for machines. Single-machine lookups return null when nothing matches, while
 * list lookups return an empty array. getAllMachines adds one entry per application a machine
 * belongs to, so its length can exceed the number of distinct machines; a machine used by two
 * applications gives two entries. Agent reregistration is a pending flag per machine:
 * requestAgentReregistration sets it, isAgentReRegistrationRequested reads it and
 * cancelAgentReregistrationRequest clears it. A machine marked non-historical is no longer
 * eligible for reuse.
 */
@Local
public interface IMachineInstanceManager {
	
	/**
	 * Returns the machine with the specified id
	 * 
	 * @param machineId
	 * @return null if not found
     * @throws ServerException
	 */
	public MachineInstance getMachineById(long machineId)
            throws ServerException;
	
	/**
     * Returns the machine with the specified name. 
     * 
     * @param machineName
     * @return null if not found
     * @throws ServerException
     */
    public MachineInstance getRunningMachineByName(String machineName)
            throws ServerException;

    /**
     * Returns all standalone machines. Standalone machines are those that aren't associated with any
     * node or an application
     * 
     * @return <code>MachineInstance</code> array or an empty array is none is found
     * @throws ServerException
     */
    public MachineInstance[] getAllStandaloneMachines() throws ServerException;
    
    /**
     * Returns all machines for the current account - if a machine is associated with more than
     * 1 application, 1 entry is added for that machine
     * @return <code>MachineInstance</code> array or an empty array is none is found
     * @throws ServerException
     */
    public MachineInstance[] getAllMachines() throws ServerException;
    
    /**
     * Returns full MachineInstance objects for one image id; the list lookups above document an
     * empty array, not null, when nothing matches.
     */
    public MachineInstance[] getAllMachinesForImage(long imageId) throws ServerException;
    /**
     * Returns full MachineInstance objects; getAllMachineIdsForApplication returns only ids, but
     * includes machines whether or not they are running.
     */
    public MachineInstance[] getAllMachinesForApplication(long applicationId) throws ServerException;
    
    /**
	 * @param machineId
	 * @return
     * @throws ServerException
	 */
	public AAppDynamicsAgent getMachineAgentByMachineId(long machineId) throws ServerException;
	
	/**
	 * Requests that the machine agent for the given machine Id reregister itself
	 * @param machineId
     * @throws ServerException
	 */
	void requestAgentReregistration(long machineId) throws ServerException;
	
	/**
	 * Returns whether agent for the given machine has been requested to reregister itself
	 * 
	 * @param machineId
     * @return true if an agent reregistration request is pending
     * @throws ServerException
	 */
	boolean isAgentReRegistrationRequested(long machineId) throws ServerException;
	
	/**
	 * Cancels the reregistration request for the agent on the given machine
	 * 
	 * @param machineId
     * @throws ServerException
	 */
	void cancelAgentReregistrationRequest(long machineId) throws ServerException;
	
	/**
	 * Enable/Disable the agents to disconnect to the Controller
	 * @param enableAgent true or false.
	 * @param machineIds - an array of machine instance of id's. 
	 * @param type - can be an application  or a node.
	 */
	void toggleEnableForAgents (boolean enableAgent, long[] machineIds,EntityType type) throws ServerException;
	
	/**
	 * Flag to keep agent disconnected
	 * @param machineId
	 * @return
	 * @throws ServerException
	 */
	boolean isAgentDisabled(long machineId) throws ServerException;
	
	/**
     * Deletes the machine instance with the highest startTime currently
     * not associted with any node and is older than maxLastReportedTime
     * 
     * @param maxLastReportedTime
     * @return
     * @throws ServerException
     */
    public boolean deleteUnassociatedMachine(long maxLastReportedTime) throws ServerException;
    
    /**
     * Returns Ids of all machines for an application (regardless whether they are currently running or not)
     * 
     * @param applicationId
     * @return
     * @throws ServerException
     */
    public long[] getAllMachineIdsForApplication(long applicationId) throws ServerException;
    
    /**
     * Returns whether there are any running app agents associated with the given machine Id
     * 
     * @param machineId
     * @param applicationId
     * @return
     * @throws ServerException 
     */
    public boolean isApplicationPresentOnMachine(long machineId, long applicationId) throws ServerException;
    
    /**
     * Flags a machine as being non-historical. This will prevent a machine to be considered for reuse
     * as it was moved from the requestInstanceId but still has the same name. Name is usually used
     * by Controller to lookup a recorded machine's state
     * 
     * @param machineId
     */
    public void markMachineNonHistorical(long machineId);
    
    /**
     * Marks the most recently running machine associated with the nodeId as non-historical
     * as the agent is started on a different physical machine
     * 
     * Historical machines are machines the same agent is started on from a snapshot image 
     * during the lifetime of that agent. When agent is killed and restarted
     * on this machine, it will not be historical anymore but will just be running
     * 
     * @param nodeId
     * @param agentType
     */
    public void markNodeNonHistorical(long nodeId, AgentType agentType);
    
    /**
     * Checks whether the specified machine can be reused as a machine on which an agent
     * can be provisioned. If it is marked as non historical i.e. its requestInstanceId
     * has changed, it cannot be reused
     * 
     * @param recoverdInstanceId
     * @param reserveForReuse
     * @return
     */
    public boolean isMachineEligibleForReuse(long recoverdInstanceId, boolean reserveForReuse);
    
}
