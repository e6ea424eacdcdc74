package com.fenvetra.ee.controller.beans.analytics.config;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsAgentScopeEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsLogSourceConfigEntity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;

// A simple cache that:
// 1. Given controller start, creates a map:
     //AgentId -> Config1, Config2, Config3 etc
     //And
     //ConfigId->ConfigDto
// 2. Invalidates the AgentId -> Config part for a single agent on request, so that it is recomputed on the next lookup.
public class AnalyticsAgentConfigurationCache {


	// AnalyticsAgentConfigurationCacheEntry holds the Log Source Configuration Ids (List<Long> lscIds)
	// assigned to an agent by the controller as well as the hash code for the Log Source Configurations.
	private static class AnalyticsAgentConfigurationCacheEntry {

		private static final HashFunction HASH_FUNCTION = Hashing.murmur3_128();
		/**
		 * Each config adds "id|version-", so id 12 at version 3 adds "12|3-". A version bump
		 * changes the string and so the hash. The same configs added in another order give a
		 * different string and hash.
		 */
		private static final String LSC_ID_VERSION_FORMAT = "%d|%d-";

		private String configString = "";
		private Long configHash = null;
		private final List<Long> lscIds = new ArrayList<Long>();

		public void addConfig(AnalyticsLogSourceConfigDTO lscDto) {
			this.lscIds.add(lscDto.getId());
			// For now, we will just add the id/version pair to a large string, which we will hash when the
			// first agent requests the configuration hash (in longHashCode()). Since the configuration hash
			// is expected to be requested each time again, it will make sense to cache this value and make
			// it available each time the Cache Entry is requested from the map.
			// Note: that the above is a fragile design as any change in logic around how the configString
			// is built needs to be inmaintan with how hash is used when the agent controller sends a log
			// source configuration hash to the agent.
			this.configString += String.format(AnalyticsAgentConfigurationCacheEntry.LSC_ID_VERSION_FORMAT, lscDto.getId(), lscDto.getVersion());
		}

		public long longHashCode() {
			if (configHash == null) {
				// asLong() takes the first 8 bytes of the 128-bit murmur3 hash, so the agent
				// compares a 64-bit value.
				configHash = HASH_FUNCTION.hashString(configString, StandardCharsets.UTF_8).asLong();
				// The hash is computed once and cached. addConfig must not be called after the
				// first longHashCode(), or the agent's id list and its hash stop describing the
				// same configs.
				configString = null; // set the string to null so that we don't need to maintain large strings of all lsc assignments for agents.
			}

			return configHash.longValue();
		}

		public List<Long> getLscIds() {
			return this.lscIds;
		}
	}

	// Holds Analytics Agent Id ->(has) Log Source Configurations
	// Cache invalidation strategy: Scope Based
	//    - when a scope is deleted, updated, etc. we will invalidate the cache for all associated agents (recompute when next request comes)
	private final Map<Long, AnalyticsAgentConfigurationCacheEntry> agentIdToConfigCache = new ConcurrentHashMap<>();

	// Holds Log Source Configuration Id -> Log Source Configuration DTO
	private final Map<Long, AnalyticsLogSourceConfigDTO> lscIdToDto = new ConcurrentHashMap<>();

	// Holds Analytics Agent Id ->(has) Analytics-agent-tags hashCode
	private final Map<Long, Integer> agentIdToAgentTagHash = new ConcurrentHashMap<>();

	/**
	 * Default constructor that creates an empty cache.
	 */
	public AnalyticsAgentConfigurationCache() {
	}

	/**
	 * Constructor creates the cache and populates it using querying method.
	 * @param logSourceConfigEntities
	 * @param scopeRetriever
	 * @param agentManager
	 * @throws ServerException
	 */
	public AnalyticsAgentConfigurationCache(List<AnalyticsLogSourceConfigEntity> logSourceConfigEntities,
			IAnalyticsAgentScopeRetriever scopeRetriever,
			IAnalyticsAgentRetriever agentManager) throws ServerException {

		populateCaches(logSourceConfigEntities, scopeRetriever, agentManager);
	}

	/**
	 * Querying method that populates the cache from the logSourceConfigEntities, the scopeRetriever
	 * and the agentManager
	 * @param logSourceConfigEntities
	 * @param scopeRetriever
	 * @param agentManager
	 */
	private void populateCaches(List<AnalyticsLogSourceConfigEntity> logSourceConfigEntities,
								IAnalyticsAgentScopeRetriever scopeRetriever,
								IAnalyticsAgentRetriever agentManager) throws ServerException {

		// get a list of agent entities so that we only need to query the database once.
		List<AgentEntity> agentEntities = agentManager.getAllAgentEntities();
		for (AnalyticsLogSourceConfigEntity logSourceConfigEntity: logSourceConfigEntities) {
			// Configs are appended to each agent's entry in list order, and that order determines
			// the agent's hash.
			populateConfigCache(logSourceConfigEntity, scopeRetriever, agentEntities);
		}
		// the hashCode for the agent tags doesn't need to be invalidated upon scope changes, etc.,
		// so we only need to populate the cache on init.
		populateAgentTagsHashCache(agentEntities);
	}

	private void populateConfigCache(AnalyticsLogSourceConfigEntity logSourceConfigEntity,
						IAnalyticsAgentScopeRetriever scopeRetriever, List<AgentEntity> agentEntities) throws ServerException {

		AnalyticsLogSourceConfigDTO lscDto = logSourceConfigEntity.toDTO();
		Long logSourceConfigEntityId = logSourceConfigEntity.getId();
		Set<Long> associatedAgents = getAssociatedAgents(logSourceConfigEntity, scopeRetriever, agentEntities);
		setAgentToConfigCache(associatedAgents, lscDto);
		// The DTO is stored after the agent entries that reference its id have been updated.
		lscIdToDto.put(logSourceConfigEntityId, lscDto);
	}

	/**
	 * Utility method to query and then map all scoped agents to the log source configuration
	 * @param logSourceConfigEntity
	 * @param scopeRetriever
	 * @param agentEntities
	 * @return
	 */
	private Set<Long> getAssociatedAgents(AnalyticsLogSourceConfigEntity logSourceConfigEntity, IAnalyticsAgentScopeRetriever scopeRetriever, List<AgentEntity> agentEntities) throws ServerException {

		// A set, so an agent matched by several scopes of the same config gets that config only
		// once.
		Set<Long> agents = new HashSet<>();
		for (AnalyticsAgentScopeEntity analyticsAgentScopeEntity : logSourceConfigEntity.getAgentScopeEntities()) {
			agents.addAll(scopeRetriever.getAllAgentIdsForScope(analyticsAgentScopeEntity, agentEntities));
		}
		return agents;
	}

	// Collects the "analytics-agent-tag-" prefixed properties of each agent and caches the hash of the resulting tag map.
	private void populateAgentTagsHashCache(List<AgentEntity> agentEntities) {
		for (AgentEntity agentEntity : agentEntities) {
			Map<String, String> agentTags = new HashMap<>();
			SortedMap<String, String> agentProperties = agentEntity.getProperties();
			for (Map.Entry<String, String> pair : agentProperties.entrySet()) {
				String name = pair.getKey();
				// Property names can be null, so check before the prefix test.
				if (name != null && name.startsWith("analytics-agent-tag-")) {
					// replaceFirst takes a regex. This prefix has no special characters, so
					// "analytics-agent-tag-env" becomes "env".
					String tagKey = name.replaceFirst("analytics-agent-tag-", "");
					agentTags.put(tagKey, pair.getValue());
				}
			}
			// HashMap.hashCode() is the sum of its entry hashes, so property order does not
			// matter. An agent with no tag properties hashes to 0.
			agentIdToAgentTagHash.put(agentEntity.getId(), agentTags.hashCode());
		}
	}


	/**
	 * Queries the database by going through all scopes and then checks the Agent's <b>current</b> properties and tags to
	 * see if the agent (by id) is part of the scope or not. If they are, returns the entity to caller.
	 *
	 * @param agentId
	 * @return Set of AnalyticsLogSourceConfigDTO objects
	 */
	private Set<AnalyticsLogSourceConfigDTO> getLscIdsForAgent(Long agentId, IAnalyticsAgentScopeRetriever scopeRetriever) throws ServerException {
		Map<Long, AnalyticsLogSourceConfigDTO> lscMap = new HashMap<>();
		for (AnalyticsAgentScopeEntity analyticsAgentScopeEntity : scopeRetriever.getAllScopeEntities()) {
			//test - is agentId part of scope?
			if (scopeRetriever.isAgentInScope(agentId, analyticsAgentScopeEntity)) {
				for (AnalyticsLogSourceConfigEntity entity : analyticsAgentScopeEntity.getLscEntities()) {
					// Keyed by config id, so a config reached through several matching scopes is
					// returned once.
					lscMap.put(entity.getId(), entity.toDTO());
				}
			}
		}

		return new HashSet<>(lscMap.values());
	}

	private void setAgentToConfigCache(Set<Long> agentIds, AnalyticsLogSourceConfigDTO configDTO) {
		// for each Agent Id either:
		// 1. check cache, create cache entry for agent id with values Set<AnalyticsLogSourceConfigDTO>, and config DTO and add to this set
		// 2. OR use cache entry, add config string to the agent
		for (Long agentId: agentIds) {
			AnalyticsAgentConfigurationCacheEntry cacheEntry = getAgentConfigurationCacheEntry(agentId);
			if (cacheEntry == null) {
				// The new entry is already in the map before the config is added to it.
				cacheEntry = makeAgentConfigurationCacheEntry(agentId);
			}

			cacheEntry.addConfig(configDTO);
		}
	}

	/**
	 * Public method to check whether or not an agent has had changes in which log source configurations are assigned
	 * to the agent. This can happen when:
     *     1. An existing log source configuration is updated.
     *     2. A log source configuration scope is modified.
     *     3. A log source configuration scope no longer (or now does) scope an agent.
     *
	 * @param agentId AnalyticsAgentController bean request AnalyticsAgentId.
	 * @param prevConfigHash The hash of the which SHOULD be the hash of the log source configuration values associated
	 *                       with the <b>current</b> analytics agent.
	 * @return <b>True</b> when any of the three conditions above are met or changed, otherwise <b> False</b>
	 */
	public boolean hasAgentLogSourceConfigurationChanged(long agentId, long prevConfigHash) {
		AnalyticsAgentConfigurationCacheEntry cacheEntry = getAgentConfigurationCacheEntry(agentId);
		// A missing entry, e.g. after invalidateCacheEntryForAgent, always counts as changed, so
		// the agent fetches again and the entry is rebuilt.
		return (cacheEntry == null || prevConfigHash != cacheEntry.longHashCode());
	}

	/**
	 * Retrieve the log source configuration DTOs assigned to an agent, together with their hash.
	 * @param agentId
	 * @return Assignment holding the hash and the list of DTOs (possibly empty).
	 */
	public LogSourceConfigurationAssignment getLscForAgent(Long agentId, IAnalyticsAgentScopeRetriever scopeRetriever)  throws ServerException {
		AnalyticsAgentConfigurationCacheEntry cacheEntry = getAgentConfigurationCacheEntry(agentId);

		if (cacheEntry == null) { // we need to populate here as this might be an agent added or tag change after a controller start
			// The entry is filled completely before it is put in the map, so other threads never
			// see it half built.
			cacheEntry = new AnalyticsAgentConfigurationCacheEntry();
			// The result is a HashSet, so the order that feeds the hash is the set's iteration
			// order, not the order of scopes.
			Set<AnalyticsLogSourceConfigDTO> lscDtos = getLscIdsForAgent(agentId, scopeRetriever);
			for (AnalyticsLogSourceConfigDTO lscDto: lscDtos) {
				cacheEntry.addConfig(lscDto);
				lscIdToDto.put(lscDto.getId(), lscDto);
			}
			putAgentConfigurationCacheEntry(agentId, cacheEntry);
		}

		List<Long> lscIdList = cacheEntry.getLscIds();
		List<AnalyticsLogSourceConfigDTO> lscDtos = new ArrayList<>();
		for (Long lscId: lscIdList) {
			// DTOs come from lscIdToDto, not from the lookup above. Ids missing from that map are
			// skipped here, but they still count toward the hash.
			AnalyticsLogSourceConfigDTO lscDto = lscIdToDto.get(lscId);
			if (lscDto != null) {
				lscDtos.add(lscDto);
			}
		}

		return new LogSourceConfigurationAssignment(cacheEntry.longHashCode(), lscDtos);
	}

	/*
	 * Wrappers for cache entries.
	 *
	 */
	private AnalyticsAgentConfigurationCacheEntry getAgentConfigurationCacheEntry(long agentId) {
		return agentIdToConfigCache.get(agentId);
	}

	private AnalyticsAgentConfigurationCacheEntry makeAgentConfigurationCacheEntry(long agentId) {
		AnalyticsAgentConfigurationCacheEntry cacheEntry = new AnalyticsAgentConfigurationCacheEntry();
		agentIdToConfigCache.put(agentId, cacheEntry);
		return cacheEntry;
	}

	private void putAgentConfigurationCacheEntry(long agentId, AnalyticsAgentConfigurationCacheEntry cacheEntry) {
		agentIdToConfigCache.put(agentId, cacheEntry);
	}

	/**
	 * Delete the AgentConfigurationCacheEntry (the LSC ids for an agent) so that we recompute.
	 * Note: the log source configurations should already be reflective of this change
	 * (and will be recomputed with on the next request locally by this main entry point into the cache)
	 * @param agentId for agent.
	 */
	public void invalidateCacheEntryForAgent(long agentId) {
		// delete the AnalyticsAgentConfigurationCacheEntry from within the cache
		agentIdToConfigCache.remove(agentId);
	}

// agent tag hash methods.
	/**
	 * Returns the hashcode for the agent tags for a given agent
	 * @param agentId
	 * @param agentManagerBean
	 * @return
	 * @throws ServerException
	 */
	public int getAgentTagsHashForAgent(Long agentId, IAnalyticsAgentManager agentManagerBean) throws ServerException {
		// if we don't have the agent id in the cache then we set it here (synchronous means of populating the value
		// for one agent).
		if (!agentIdToAgentTagHash.containsKey(agentId)) {
			setAgentTagsHashForAgent(agentId, agentManagerBean);
		}

		// Non-null only because the branch above puts a value when the id is absent. If the
		// manager throws, the exception propagates and nothing is cached.
		return agentIdToAgentTagHash.get(agentId).intValue();
	}

	/**
	 * Set the agent id -> agent tag hash for the id.
	 * @param agentId id for the agent we wish to set.
	 * @throws ServerException
	 */
	public void setAgentTagsHashForAgent(long agentId, IAnalyticsAgentManager agentManagerBean) throws ServerException {
		// Overwrites any cached value. Callers use this to refresh one agent's tag hash outside
		// the hourly full refresh.
		agentIdToAgentTagHash.put(agentId, agentManagerBean.getAnalyticsAgentTagsByAgentId(agentId).hashCode());
	}
}
