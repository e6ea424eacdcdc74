package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.entity.AgentConfigurationEntity;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;

import java.time.Clock;
import java.util.Collection;
import java.util.Map;

/**
 * Internal agent operations that sit alongside the public IAgentManager. These include validating
 * registration requests and creating agent configurations or looking them up by entity, node or
 * machine. The interface also covers the DB agent lifecycle. DB agents are tracked by launch id in
 * a singleton record keeper. Agents whose launch id is absent from the authoritative list are
 * deleted, and the time of each deletion is kept per account using the clock set through
 * setDBAgentDeletionClock. Existing DB agents can be registered to an account, and re-registration
 * can be requested for chosen agents or for every agent of an account. As an
 * IConfigObjectListener, it also reacts to configuration object changes.
 */
public interface IAgentManagerInternal extends IAgentManager, IConfigObjectListener
{
    /**
     * Validate if we can create a new Agent with passed AController request  data
     * 
     * @param controllerRequest
     * @param newAgentEntry
     * @param account
     * @throws ServerException
     */
    void validateAgentRequest(AControllerRequest controllerRequest, boolean newAgentEntry,
                              AccountProto.Account account) throws ServerException;

	/**
     * Create new or get an existing agent configuration entity based on entityDefinition
     * and agentType.
     * @param key
     * @param wrap
     * @return
     * @throws ServerException 
     */
    AgentConfigurationEntity getAgentConfigurationEntity(HierarchicalConfigKey key,
    		boolean wrap) throws ServerException;

    /**
     * Retrieve all agent configuration objects for a given EntityDefinition
     * 
     * @param entDef
     * @return
     */
    AgentConfiguration[] getAgentConfigsByEntityDef(EntityDefinition entDef);
    
    /**
     * Creates an agent configuration based on information from an existing configuration.
     * @param source
     * @return
     * @throws ServerException
     */
	public AgentConfiguration createAgentConfiguration(AgentConfiguration source) throws ServerException;
    
    /**
     * Retrieve an agent configuration entity by component nodeId
     * @param nodeId
     * @return
     * @throws ServerException 
     */
    public AgentConfigurationEntity getAgentConfigurationByComponentNodeIdInternal(long nodeId) throws ServerException;
    
    /**
     * Retrieve agent ID and name by machine ID
     * @param machineId
     * @return
     */
    public String[] getAgentIdAndNameByMachineId(long machineId) throws ServerException;

    /**
     * Retrieve agent name by agent id.
     * @param id
     * @return agent name
     */
    public String getAgentNameByAgentId(long id) throws ServerException;
    
    /**
     * Clears DB agent records from the singleton bean that tracks DB agents launch instances.
     * 
     * @throws ServerException
     */
    void clearDBAgentRecordKeeper() throws ServerException;
    
    /**
     * Returns true if DB agent launch instance records are empty.
     * 
     * @throws ServerException
     */
    boolean isDBAgentRecordKeeperEmpty() throws ServerException;
    
    /**
     * Sets cluster clock on the singleton bean that tracks DB agents launch instances.
     *  
     * @param clock
     */
    public void setDBAgentDeletionClock(Clock clock);
    
    /**
     * Gets last DB agents deletion timestamp by account IDs.
     * @return
     */
    public Map<Long, Long> getLastDBAgentDeletionTimeByAccountId();
    
    /**
     * Finds and deletes any DB agents that are expired (launchId not in authoritative list)
     *
     * @throws ServerException
     */
    void deleteExpiredDBAgentsThatHaveLaunchIds() throws ServerException;
    
    /**
     * Records the config request time of the agent with the given ID.
     * 
     * @throws ServerException 
     */
    void recordAgentConfigRequestTime(Long agentId) throws ServerException;
    
    /**
     * Find the ID of the authoritative DB Agent
     * @param AgentUniqueId
     * @return
     */
    Long getAuthoritativeDBAgentId(String AgentUniqueId) throws ServerException;
    
    /**
     * Finds and assigns ownership of an existing DB agent (i.e. managed vm) to its account
     * @param agentId
     * @param accountId
     */
    boolean registerExistingDBAgent(long agentId, long accountId);
    
    /**
     * Registers a DB agent
     * @param launchId
     * @param name
     * @param systemInfo
     * @param agentType
     * @param agentRuntimeProperties
     */
    public AAppDynamicsAgent registerDBAgent(String launchId, String name, String systemInfo, String agentType,
                                             Map<String, String> agentRuntimeProperties) throws ServerException;
    
    /**
     * Finds whether a reregister request is needed.
     * @param id
     * @return
     */
    public ReregisterNodeTicket getPendingDBAgentReregistrationRequest(long id) throws ServerException;
    
    /**
     * Deletes the database agents of the given account
     *
     * @param accountId
     * @throws ServerException
     */
    void purgeAgents(long accountId) throws ServerException;
    
    /**
     * Requests the DB agent re-registration.
     * @param synchronous
     * @param agentIds Agents to restart
     * @throws ServerException
     */
    void requestDBAgentReregistrationInternal(boolean synchronous, Collection<Long> agentIds) throws ServerException;
    
    /**
     * Requests the all DB agent re-registration.
     * @param accountId account that owns all the agents.
     * @throws ServerException
     */
    void requestAllDBAgentReregistrationInternal(long accountId) throws ServerException;
    
    /**
     * Generates all the agent configurations for a batch import
     * @param agentConfigs
     * @param data
     * @throws ServerException 
     */
    Collection<AgentConfigurationEntity> generateAgentConfigurationEntitiesForBatchImport(Collection<AgentConfiguration> agentConfigs, MySQLBatchImportData data)
        throws ServerException;
    
    /**
     * Get the default agent configurations for all agent types
     * 
     * @param applicationId
     * @return
     */
    Collection<AgentConfiguration> getDefaultAgentConfigurationOfAgentTypes(long applicationId);
}
