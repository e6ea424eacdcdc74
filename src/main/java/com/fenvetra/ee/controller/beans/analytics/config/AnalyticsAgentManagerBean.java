/*
 * Stores analytics agents as AgentEntity rows and manages them: it registers or re-registers
 * agents by host name, lists and finds them, deletes them, and prunes agents whose connection
 * timestamp is more than 30 days old. It also keeps the tag and health values held in each
 * entity's property map. Questions about log source configuration go to a static cache that every
 * bean instance shares. refreshCache rebuilds that cache as a whole, and tag updates drop one
 * agent's entry. Tags are stored as properties prefixed "analytics-agent-tag-"; the prefix is
 * removed on read and added on write.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsLogSourceConfigEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as a stateless local session bean that any caller role may use, with GuiceInterceptor
 * applied to its calls.
 */
@Stateless
@Local(IAnalyticsAgentManager.class)
@PermitAll
@Interceptors({ GuiceInterceptor.class })
public class AnalyticsAgentManagerBean extends AControllerSessionBean implements IAnalyticsAgentManager {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsAgentManagerBean.class);
    
    // Query parameter names
    private static final String ACCOUNT_ID = "accountId";
    private static final String TYPE = "type";
    private static final String HOSTNAME = "hostName";
    private static final String EXPIRED_TIME = "expiredTime";
    
    // Loads every log source configuration for every agent and account, ordered by id, as the
    // input for a full cache rebuild.
    private static final String FIND_LSC_FOR_ALL_AGENTS = "select distinct lsc from AnalyticsLogSourceConfigEntity lsc order by lsc.id asc";
    
    // Matches the host name through a key of the entity's property map; newest start first, so
    // when duplicates exist the first row is the most recently started agent.
    private static final String FIND_ANALYTICS_AGENT_BY_HOST_NAME = "select distinct a from AgentEntity a where a.accountId = :accountId and a.type = '" + AgentType.ANALYTICS_AGENT + "' and a.properties['" + "analytics-agent-host-name" + "'] = :hostName order by a.lastAgentStartTimestamp desc";
    
    // Selects only ids so each expired agent can go through delete(); the property holds the
    // decimal text of epoch millis, and the parameter is bound as text in the same way.
    private static final String FIND_EXPIRED_ANALYTICS_AGENT_IDS = "select a.id from AgentEntity a where a.type = '" + AgentType.ANALYTICS_AGENT + "' and a.properties['" + "analytics-agent-connection-timestamp" + "'] <= :expiredTime";

    // Scoped to one account, with the type bound as a parameter; newest start first.
    private static final String FIND_ANALYTICS_AGENTS_FOR_ACCOUNT =
            "from AgentEntity a where a.accountId = :accountId and a.type = :type order by a.lastAgentStartTimestamp desc";
    
    // Not scoped to an account: it returns analytics agents from every account.
    private static final String FIND_ALL_ANALYTICS_AGENTS =
            "from AgentEntity a where a.type = 'ANALYTICS_AGENT'";

    @EJB(beanName = "AnalyticsAgentScopeManagerBean")
    private IAnalyticsAgentScopeRetriever analyticsAgentScopeManagerBean;
    
    // Static so every bean instance uses one cache, and volatile so a cache swapped in by
    // refreshCache is visible to other threads; it is empty until the first refresh.
    private static volatile AnalyticsAgentConfigurationCache analyticsAgentConfigurationCache = new AnalyticsAgentConfigurationCache();
    // Thirty days, which is 2,592,000,000 ms.
    private static final long EXPIRED_ANALYTICS_AGENT_TIME_MILLIS = TimeUnit.DAYS.toMillis(30);

    

    // Builds a complete new cache and then swaps the reference, so readers keep the old cache
    // until the swap; on any exception the error is logged and the previous cache stays in use.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshCache() {

        try {
            Query query = this.getEntityManager().createQuery(FIND_LSC_FOR_ALL_AGENTS, AnalyticsLogSourceConfigEntity.class);

            List<AnalyticsLogSourceConfigEntity> lscEntityList = query.getResultList();

            log.info("Refresh cache started. LSC return list is size [{}].", lscEntityList.size(), lscEntityList);

            analyticsAgentConfigurationCache = new AnalyticsAgentConfigurationCache(lscEntityList, this.analyticsAgentScopeManagerBean, this);
        }
        catch (Exception e) {
            log.error("Error occurred while refreshing analytics agent config cache", e);
        }

    }

    @Override
    public void deleteExpiredAnalyticsAgents() throws ServerException {
        // Example: with now at 3,000,000,000,000 ms, the cutoff is 2,997,408,000,000, and agents
        // whose last connection is at or before that are selected.
        long nowMinusExpiryMillis = ClockUtils.getCurrentTime() - EXPIRED_ANALYTICS_AGENT_TIME_MILLIS;

        Query query = getEntityManager().createQuery(FIND_EXPIRED_ANALYTICS_AGENT_IDS);
        query.setParameter(EXPIRED_TIME, String.valueOf(nowMinusExpiryMillis));
        List<Long> agentIdsToBeDeleted = (List<Long>) query.getResultList();

        // Deletes one at a time through delete() so each agent's scope mappings are removed too.
        for (Long id : agentIdsToBeDeleted) {
            this.delete(id);
        }

        if (agentIdsToBeDeleted.size() > 0)
        {
            log.info("[{}] Analytics Agents have been removed from the database as they have not connected in over [{}] days.", agentIdsToBeDeleted.size(), TimeUnit.MILLISECONDS.toDays(EXPIRED_ANALYTICS_AGENT_TIME_MILLIS));
        }

    }

    // Reuses the current account's agent with the same host name, or creates one; a reused agent
    // keeps its stored enabled state, and defaultEnabled applies only to a new agent.
    @Override
    public AAppDynamicsAgent register(String uniqueHostName, int majorVersion, int minorVersion, int pointRelease,
                                      int agentPointRelease, String agentRuntime, String installDir, Map<String, String> agentProperties,
                                      boolean defaultEnabled) throws ServerException
    {

        AgentEntity agentEntity = null;
        // A null host name skips the lookup, so a new entity is always created.
        if (uniqueHostName != null) {
            agentEntity = getAnalyticsAgentByHostName(uniqueHostName);
        }
        boolean isNew = false;
        if (agentEntity == null) {
            // Nope, lets create a new agent.
            agentEntity = new AgentEntity();
            isNew = true;
        } else {
            // Called only for an existing entity, before its fields are overwritten below.
            agentEntity.setEntityWriteLock();
        }

        boolean enabled = isNew ? defaultEnabled : !agentEntity.isDisable();

        AAppDynamicsAgent analyticsAgent = new AAppDynamicsAgent();
        analyticsAgent.setType(AgentType.ANALYTICS_AGENT);
        analyticsAgent.setMajorRelease(majorVersion);
        analyticsAgent.setMinorRelease(minorVersion);
        analyticsAgent.setPointRelease(pointRelease);
        analyticsAgent.setAgentPointRelease(agentPointRelease);
        String agentVersion = majorVersion + "." + minorVersion + "." + pointRelease + "." + agentPointRelease;
        analyticsAgent.setAgentVersion(agentVersion);
        analyticsAgent.setLatestAgentRuntime(agentRuntime);
        analyticsAgent.setInstallDir(installDir);
        analyticsAgent.setLastStartTime(new Date(ClockUtils.getCurrentTime()));
        analyticsAgent.setDisable(!enabled);

        // A null map is replaced by a new one; a map the caller passed in is changed by the puts
        // below.
        if(agentProperties == null) {
            agentProperties = new java.util.HashMap<String, String>();
        }
        String agentName = agentProperties.get("analytics-agent-name");
        if(agentName == null) {
            agentName = "Default Analytics Agent";
            agentProperties.put("analytics-agent-name", agentName);
        }
        // Host name and connection timestamp are always overwritten, so the host-name lookup and
        // the expiry query see this registration; the host name may be null here.
        agentProperties.put("analytics-agent-host-name", uniqueHostName);

        agentProperties.put("analytics-agent-connection-timestamp", String.valueOf(ClockUtils.getCurrentTime()));

        // The array is sized to the final map and filled in key-set iteration order.
        NameValuePair[] latestAgentProperties = new NameValuePair[agentProperties.size()];
        int n = 0;
        Set<String> agentPropertyNames = agentProperties.keySet();
        for(String name : agentPropertyNames) {
            String value = agentProperties.get(name);
            NameValuePair pair = new NameValuePair(name, value);
            latestAgentProperties[n++] = pair;
        }
        analyticsAgent.setLatestAgentProperties(latestAgentProperties);


        // create entity from dto
        EntityManager entityManager = getEntityManager();

        // Registers under the current account, then sets disable again, so the flag computed above
        // is the one persisted.
        agentEntity.registerAgentInfo(analyticsAgent, entityManager, _getCurrentAccountId());
        agentEntity.setDisable(!enabled);
        entityManager.persist(agentEntity);
        // Id and version are read only after persist and copied onto the returned DTO.
        analyticsAgent.setId(agentEntity.getId());
        analyticsAgent.setVersion(agentEntity.getVersion());

        return analyticsAgent;
    }

    @Override
    public List<AAppDynamicsAgent> getAllAnalyticsAgents() throws ServerException {

        List< AAppDynamicsAgent> allAgents = new ArrayList<>();
        Query query = getEntityManager().createQuery(FIND_ANALYTICS_AGENTS_FOR_ACCOUNT);
        query.setParameter(ACCOUNT_ID, _getCurrentAccountId());
        query.setParameter(TYPE, AgentType.ANALYTICS_AGENT);
        List<AgentEntity> agents = (List<AgentEntity>) query.getResultList();

        // Returns an empty list, never null, when the account has no agents.
        if (agents != null && agents.size() > 0) {
            for (AgentEntity a : agents) {
                allAgents.add(a.toDTO());
            }

        }
        return allAgents;
    }

    @Override
    public AAppDynamicsAgent getAnalyticsAgentById(long id) throws ServerException {

        // Stays null when no entity has this id.
        AAppDynamicsAgent agentDto = null;
        AgentEntity agentEntity = getAgentEntityById(id);
        if (agentEntity != null) {
            agentDto = agentEntity.toDTO();
        }
        return agentDto;
    }

    @Override
    public List<AgentEntity> getAllAgentEntities() throws ServerException {
        Query query = getEntityManager().createQuery(FIND_ALL_ANALYTICS_AGENTS);


        List<AgentEntity> agents = (List<AgentEntity>) query.getResultList();
        return agents;
    }

    // Returns null when no row exists, as JPA find does.
    private AgentEntity getAgentEntityById(Long agentId) throws ServerException {
        return getEntityManager().find(AgentEntity.class, agentId);
    }

    private AgentEntity getAnalyticsAgentByHostName(String hostName) throws  ServerException {
        Query query = getEntityManager().createQuery(FIND_ANALYTICS_AGENT_BY_HOST_NAME, AgentEntity.class);
        query.setParameter(ACCOUNT_ID, _getCurrentAccountId());
        query.setParameter(HOSTNAME, hostName);


        List<AgentEntity> analyticsAgents = (List<AgentEntity>)query.getResultList();

        // Returns null when nothing matches; otherwise the most recently started match.
        if (analyticsAgents.isEmpty()) return null;

        return analyticsAgents.get(0);

    }

    private SortedMap<String, String> getAgentPropertiesByAgentId(long agentId) throws ServerException {

        SortedMap<String, String> agentProperties;

        AgentEntity agentEntity = getAgentEntityById(agentId);

        if(agentEntity != null) {
            agentProperties = agentEntity.getProperties();
            return agentProperties;
        }
        else {
            // Returns an empty map rather than null, so callers can iterate without a check.
            return Collections.emptySortedMap();
        }
    }

    @Override
    public Map<String, String> getAnalyticsAgentTagsByAgentId(long agentId) throws ServerException {

        // Example: property "analytics-agent-tag-env" = "prod" becomes tag "env" = "prod"; other
        // properties are ignored.
        Map<String, String> agentTags = new HashMap<String, String>();

        SortedMap<String, String> agentProperties = this.getAgentPropertiesByAgentId(agentId);
        for(Map.Entry<String, String> pair : agentProperties.entrySet()) {
            String name = pair.getKey();
            if(name != null && name.startsWith("analytics-agent-tag-")) {
                String tagKey = name.replaceFirst("analytics-agent-tag-", "");
                agentTags.put(tagKey, pair.getValue());
            }

        }
        return  agentTags;
    }

    // Writes the connection timestamp that the expiry query reads.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateAgentTimestamp(Long agentId) throws ServerException {

            AgentEntity agentEntity = this.getAgentEntityById(agentId);

            if(agentEntity == null) {
                log.error("Agent not found with id [{}]", agentId);
                return;
            }

            SortedMap<String, String> agentProperties = agentEntity.getProperties();

            // A null or empty map is only logged; replace also writes nothing when the timestamp
            // key is absent.
            if(agentProperties != null && agentProperties.size() != 0) {
                String nowStr = String.valueOf(System.currentTimeMillis());
                agentProperties.replace("analytics-agent-connection-timestamp", nowStr);
            }
            else {
                log.error("agent property map [{}] did not contain any entries.", agentProperties);
            }

    }

    // Updates existing tags in place, then adds new ones; tags missing from agentTags are kept,
    // not deleted.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateAgentTagsForAgent(long agentId, Map<String, String> agentTags) throws ServerException {

        AgentEntity agentEntity = this.getAgentEntityById(agentId);
        if (agentEntity == null) {
            log.error("Agent not found with id [{}]", agentId);
            return;
        }
        SortedMap<String, String> agentProperties = agentEntity.getProperties();

        // Existing values change through setValue, because adding new keys while iterating could
        // throw ConcurrentModificationException; new keys wait for the second loop.
        for (Map.Entry<String, String> pair : agentProperties.entrySet()) {
            String name = pair.getKey();
            if (name != null && name.startsWith("analytics-agent-tag-")) {

                String tagKey = name.replaceFirst("analytics-agent-tag-", "");
                if (agentTags.containsKey(tagKey)) {
                    pair.setValue(agentTags.get(tagKey));
                    // Removes the key from the caller's map, so that map must be mutable, and
                    // afterwards it holds only tags that did not exist before.
                    agentTags.remove(tagKey);       // Map keys are unique, so each tagKey matches at most one entry.
                }

            }
        }

        // Tags left here are new and get the prefix added.
        for (Map.Entry<String, String> entry : agentTags.entrySet()) {
            String key = "analytics-agent-tag-" + entry.getKey();
            agentProperties.put(key, entry.getValue());
        }

        // Recomputes the cached tag hash from the updated properties, then drops this agent's
        // cached configuration entry.
        this.analyticsAgentConfigurationCache.setAgentTagsHashForAgent(agentId, this);

        this.analyticsAgentConfigurationCache.invalidateCacheEntryForAgent(agentId);

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateAgentHealthForAgent(long agentId, boolean bizTxnsHealthy, boolean logsHealthy) throws ServerException {

        // 1. retrieve properties from agent entity in the data store

        AgentEntity agentEntity = this.getAgentEntityById(agentId);
        if (agentEntity == null) {
            log.error("Agent not found with id [{}]", agentId);
            return;
        }
        // Writes go straight into the entity's property map without an explicit persist call.
        Map<String, String> agentProperties = agentEntity.getProperties();

        // 2. update the properties with the health info
        agentProperties.put("analytics-agent-biz-txns-healthy", String.valueOf(bizTxnsHealthy));
        agentProperties.put("analytics-agent-logs-healthy", String.valueOf(logsHealthy));
    }

    @Override
    public int getAgentTagsHashForAgent(long agentId) throws ServerException {

           // Passes this bean so the shared cache can read the agent's tags when it computes the
           // hash.
           return this.analyticsAgentConfigurationCache.getAgentTagsHashForAgent(agentId, this);


    }

    @Override
    public boolean hasAgentLogSourceConfigurationChanged(long agentId, long prevConfigHash) {
            // Compares the caller's previous hash with the state held in the shared cache.
            return this.analyticsAgentConfigurationCache.hasAgentLogSourceConfigurationChanged(agentId, prevConfigHash);
    }

    /**
     * Returns log source configurations assigned to an agent.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public LogSourceConfigurationAssignment getLscForAgent(Long agentId) throws ServerException {

        // The scope manager is passed so the cache can resolve which configurations apply to this
        // agent.
        return this.analyticsAgentConfigurationCache.getLscForAgent(agentId, this.analyticsAgentScopeManagerBean);
    }

    // Scope mappings are removed even when no entity exists; a missing entity is only logged at
    // debug level, with no exception.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(long agentId) throws ServerException {

        // Remove all scope mappings
        this.analyticsAgentScopeManagerBean.removeAgentScopeMappings(agentId);

        AgentEntity agentEntity = this.getAgentEntityById(agentId);

        if (agentEntity != null) {
            this.getEntityManager().remove(agentEntity);
        } else {
            log.debug("Agent not found with id [{}]", agentId);
        }

    }

}
