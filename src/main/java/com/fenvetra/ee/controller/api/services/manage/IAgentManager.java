package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.AgentDiagnosticStats;
import com.fenvetra.ee.controller.api.dto.AppServerAgent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.MachineAgent;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBAgent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local EJB view: only in-process callers, and DTOs are passed by reference, so changes a caller
 * makes to returned objects are not isolated.
 */
@Local
public interface IAgentManager {

	/**
	 * Looks up a single agent by node id, while the methods below return every agent of one kind
	 * as an array.
	 */
	public AppServerAgent getAppServerAgentByNodeId(long nodeId)
			throws ServerException;

    public AppServerAgent[] getAppServerAgents()
            throws ServerException;

	public MachineAgent[] getMachineAgents()
			throws ServerException;
	
    /**
     * DB agents use a separate DTO type from app server and machine agents, so each kind has its
     * own getter.
     */
    public DBAgent[] getDBAgents() throws ServerException;    

    /**
     * Returns names only, as plain strings, not DBAgent objects.
     */
    public String[] getAvailableDBAgentNames() throws ServerException;    

    /**
     * Return the agent diagnostic statistics (agent serialized size, number of keys, last commit time, scrubber status, etc.)
     * @param entityDefinition        can be {@link com.fenvetra.ee.controller.api.constants.EntityType#TIER},
     *                                {@link com.fenvetra.ee.controller.api.constants.EntityType#APPLICATION_COMPONENT_NODE}
     *                                or {@link com.fenvetra.ee.controller.api.constants.EntityType#MACHINE_AGENT}
     * @param timeRangeSpecifier       will be ignored for {@link com.fenvetra.ee.controller.api.constants.EntityType#MACHINE_AGENT}. For {@link com.fenvetra.ee.controller.api.constants.EntityType#TIER}
     *                                and {@link com.fenvetra.ee.controller.api.constants.EntityType#APPLICATION_COMPONENT_NODE}, a null timerangespecifier would query all the nodes under the tier or application
     *                                Otherwise, the agent stats which have start and (if available) end times falling within the timerangespecifier. For any metrics which are currently active, that are "open",
     *                                (agents which are alive, metrics which have started but have not ended within the specified range) the query will return
     *                                the metrics which started at anytime since the start of the specifed time range.
     * @return the agent diagnostic statistics
     * @throws ServerException
     *
     */
    AgentDiagnosticStats getAgentDiagnosticStats(EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;    

    /**
     * Same parameter and return types as
     * updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded. The compiler cannot catch a call
     * to the wrong one, so pick deliberately.
     */
    public AgentConfiguration updateAgentConfiguration(AgentConfiguration agentConfig) throws ServerException;

    /**
     * Updates the agent configuration and toggles the agent enable status if needed.
     * @param agentConfig
     * @throws ServerException
     */
    AgentConfiguration updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded(AgentConfiguration agentConfig) throws ServerException;

    // method to update agent Property
    // for all nodes in the application
    EntityDefinition[] updateAgentPropertyForAllNodes(long applicationId, Property property) throws ServerException;


	// method to update agent Property merge Property to be updated
	public boolean updateAgentProperty(HierarchicalConfigKey key, Property property) throws ServerException;


	/**
	 * Copy the agent configuration from the source key to the target key if the target key exists else
	 * create the target key configuration prior copying the configuration from the source key
	 *
	 * @param sourceKey
	 * @param targetKey
	 * @throws ServerException
	 */
	public void copyAgentConfiguration(HierarchicalConfigKey sourceKey, HierarchicalConfigKey targetKey)
			throws ServerException;

	/**
	 * Override the target's children configuration with the configuration of the target
	 *
	 * @param key
	 * @throws ServerException
	 */
	public void overrideChildrenAgentConfiguration(HierarchicalConfigKey key)
			throws ServerException;

	/**
	 * Delete the agent configuration at the given key
	 *
	 * @param key
	 * @throws ServerException
	 */
	public void deleteAgentConfigurationByKey(HierarchicalConfigKey key)
			throws ServerException;

	/**
	 * @param agentKeyId
	 * @throws ServerException
	 */
	public void deleteAgentConfigurationById(long agentKeyId)
			throws ServerException;

	/**
	 * Return the {@link AgentConfiguration}
	 *
	 * @param agentKey
	 * @param inherit
	 * @return Inherited Agent configuration when inherit is true, else the actual hierarchy
	 * @throws ServerException
	 */
	public AgentConfiguration getAgentConfiguration(HierarchicalConfigKey agentKey, boolean inherit)
			throws ServerException;

	/**
	 * Returns list of All summary agent configurations under given application
	 *
	 * @param applicationId
	 */
	public AgentConfiguration[] getAllSummaryAgentConfigurationsUnderApplication(long applicationId) throws ServerException;

    /**
     * Toggle agent enabled status for the specified entities
     *
     * @param enable Value indicating if the agent should be enabled
     * @param entityIds Value indicating the entity ids for which this should be toggled
     * @param entityType Value indicating the type of entity
     * @param includeChildren Value indicating whether children entities should be included
     * @throws ServerException
     */
    public void toggleAgentEnableForEntities(boolean enable, long[] entityIds, EntityType entityType, boolean includeChildren) throws ServerException;

    /**
     * Return true if node monitoring is disabled.
     */
    public boolean isNodeMonitoringDisabled(long nodeId);


    /**
     * Changes value of the agent disabled Property to
     * a new value for ALL agents that are found in any of the application specified in the first Parameter
     */
    public void setAgentDisabledPropertyOnAllAgentsOfApplications(long[] applicationIds, boolean newValue) throws ServerException;


     /**
     * Request agent reregistration for the specified DBAgents
     */
    public void requestDBAgentReregistration(long... dbAgentIds) throws ServerException;

    /**
     * Is agent reregistration being requested for the specified agent
     * @param dbAgentId Value indicating the db agent id
     * @return true if reregistration requested, else false
     * @throws ServerException
     */
    public boolean isDBAgentReRegistrationRequested(long dbAgentId) throws ServerException;


    /**
     * Takes a HierarchicalConfigKey, like overrideChildrenAgentConfiguration, so the two are easy
     * to confuse at a call site.
     */
    public void removeChildrenCustomAgentConfiguration(HierarchicalConfigKey key) throws ServerException;
    
    /**
     * Takes the whole AgentConfiguration, whereas deleteAgentConfigurationByKey and
     * deleteAgentConfigurationById take only a key or an id.
     */
    public void deleteCustomAgentConfiguration(AgentConfiguration agentConfiguration) throws ServerException;

    /**
     * Validate if there exists an agent request for the given parameters and the request is either waiting for approval or has been rejected. If true then deregister
     * existing request for the node.  If not then user has to approve it manually
     * @param strict                                                    Throw an exception in case the there exists an identical request. This is mainly to be used by UI when manually approving an existing agent request
     * @param applicationId     Value indicating the application id
     * @param tierName                                                  Value indicating the name of the tier to which the component will be registered to
     * @param nodeName                                                  Value indicating the name of the node to which the component will be registered to
     * @param componentName                                             Value indicating the name of the component
     * @param agentVersion              Value indicating the version of the agent
     * @param withinApplication
     */
    public void validateAgentRequest(boolean strict, long applicationId, String tierName, String nodeName, String componentName, String agentVersion, boolean withinApplication) throws ServerException;
}
