package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.util.ProductTypeMapper;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Stateless bean serving tier and node lookups, either from the metadata cache or through the node
 * DAO, with optional liveness filtering by time range.
 */
@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
		implements IApplicationComponentManager, IApplicationComponentManagerInternal {
	private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

	private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(
			"com.appdynamics.APPLICATION_COMPONENT_MANAGER_BEAN",
			10,
			TimeUnit.MINUTES.toMillis(1),
			new Marker[]{Markers.APPLICATION_COMPONENT_MANAGER_BEAN});

	// Self-reference through the container, not this, so calls made on it pass through the EJB
	// proxy and the transaction attribute of the called method applies; a plain this call would
	// skip that.
	@EJB
	private IApplicationComponentManagerInternal myself;

	@Inject
	private ApplicationComponentNodeDao applicationComponentNodeDao;

	@Inject
	private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

	@Inject
	private EntityLivenessTracker entityLivenessTracker;

	@Override
	public List<ApplicationComponentNode> getNodesMetadataFromCache(long[] tierIds) {
		// Merging into a set collapses node ids repeated across tier ids; an empty tierIds array
		// gives an empty list.
		Set<Long> nodeIdSet = new HashSet<>();
		for (long tierId : tierIds) {
			nodeIdSet.addAll(metadataCache.getNodeIdsByTierId(tierId));
		}

		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getAliveNodesMetadataFromCache(long[] tierIds, TimeRangeSpecifier timeRangeSpecifier) {
		// Liveness is filtered per tier before merging; a repeated tier id adds nothing new.
		Set<Long> nodeIdSet = new HashSet<>();
		for (long tierId : tierIds) {
			Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);
			nodeIdSet.addAll(getAliveEntityIds(nodeIds, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
		}

		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getStaleNodesMetadataFromCache(long[] tierIds, TimeRangeSpecifier timeRangeSpecifier){
		Set<Long> nodeIdSet	= new HashSet<>();
		for (long tierId : tierIds) {
			Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);
			nodeIdSet.addAll(getStaleEntityIds(nodeIds, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
		}

		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getNodesMetadataFromCache(long applicationId) {
		Set<Long> nodeIdSet = metadataCache.getNodeIdsByAppId(applicationId);
		return _getNodesFromCacheByNodeIds(nodeIdSet);
	}

	@Override
	public List<ApplicationComponentNode> getAliveNodesMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
		Set<Long> nodeIdSet = metadataCache.getNodeIdsByAppId(applicationId);
		return _getNodesFromCacheByNodeIds(getAliveEntityIds(nodeIdSet, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
	}

	@Override
	public List<ApplicationComponentNode> getStaleNodesMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
		Set<Long> nodeIdSet = metadataCache.getNodeIdsByAppId(applicationId);
		return _getNodesFromCacheByNodeIds(getStaleEntityIds(nodeIdSet, EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier));
	}

	// With the filter off, the input set itself is returned, not a copy, so callers must not
	// modify the result.
	private Set<Long> getAliveEntityIds(Set<Long> entityIdSet, EntityType entityType, TimeRangeSpecifier timeRangeSpecifier) {
		if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
			return entityIdSet;
		}
		return entityIdSet.stream()
				.filter(entityId -> entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(entityType, entityId), timeRangeSpecifier))
				.collect(Collectors.toSet());
	}

	// Not the complement of getAliveEntityIds when the filter is off: every id then counts as
	// alive and none as stale, so this returns an empty set rather than the input.
	private Set<Long> getStaleEntityIds(Set<Long> entityIdSet, EntityType entityType, TimeRangeSpecifier timeRangeSpecifier) {
		if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
			return Collections.emptySet();
		}
		return entityIdSet.stream()
				.filter(entityId -> !entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(entityType, entityId), timeRangeSpecifier))
				.collect(Collectors.toSet());
	}

	@VisibleForTesting
	List<ApplicationComponentNode> _getNodesFromCacheByNodeIds(Set<Long> nodeIdSet) {
		// An empty id set returns here without touching the cache.
		List<ApplicationComponentNode> nodeList = new ArrayList<>(nodeIdSet.size());
		if (CollectionUtils.isEmpty(nodeIdSet)) {
			return nodeList;
		}

		Map<Long, NodeProto.Node> nodeIdVsNodes = metadataCache.getNodesByIds(nodeIdSet);

		// Tier ids are gathered first so all tiers come back from one batch lookup instead of one
		// lookup per node.
		Set<Long> tierIdSet = new HashSet<>();
		for (NodeProto.Node node : nodeIdVsNodes.values()) {
			if (node != null) {
				tierIdSet.add(node.getTier());
			}
		}

		Map<Long, TierProto.Tier> tierIdVsTiers = metadataCache.getTiersByIds(tierIdSet);

		for (NodeProto.Node nodeProto : nodeIdVsNodes.values()) {
			// Null entries and historical nodes are dropped, so the result can be shorter than the
			// id set.
			if (nodeProto == null || nodeProto.getHistorical()) {
				continue;
			}
			TierProto.Tier tierProto = tierIdVsTiers.get(nodeProto.getTier());
			ApplicationComponentNode node = new ApplicationComponentNode();
			if (tierProto != null) {
				node.setApplicationComponentName(tierProto.getName());
				node.setComponentId(tierProto.getId());
				AgentType agentType = AgentType.valueOf(tierProto.getAgentType());
				node.setComponentType(getComponentTypeFromTierProto(tierProto, agentType));
			} else {
				repetitiveMessageLogger.info(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
						"ID000486 There is no tier for node name: {}, id: {}.", nodeProto.getName(), nodeProto.getId());
			}
			node.setDummyNode(nodeProto.getDummy());
			node.setHistorical(nodeProto.getHistorical());
			node.setId(nodeProto.getId());
			node.setName(nodeProto.getName());
			node.setUniqueLocalId(nodeProto.getUniqueLocalId());
			node.setUnmanaged(nodeProto.getUnmanaged());
			node.setUnregistered(nodeProto.getUnregistered());

			nodeList.add(node);
		}
		return nodeList;
	}

	@Override
	public List<ApplicationComponent> getTiersMetadataFromCache(long applicationId) {
		Map<Long, TierProto.Tier> tierIdVsTiers = metadataCache.getTiersByAppId(applicationId);
		List<ApplicationComponent> tierList = new ArrayList<>(tierIdVsTiers.size());

		for (TierProto.Tier tierProto : tierIdVsTiers.values()) {
			ApplicationComponent tier = tierProtoToDTO(tierProto);
			tierList.add(tier);
		}
		return tierList;
	}

	@Override
	public List<ApplicationComponent> getAliveTiersMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier) {
		Set<Long> aliveTierIds = getAliveEntityIds(metadataCache.getTierIdsByAppId(applicationId),
				EntityType.APPLICATION_COMPONENT, timeRangeSpecifier);
		return getTierEntitiesByIds(aliveTierIds);
	}

	@Override
	public List<ApplicationComponent> getStaleTiersMetadataFromCache(long applicationId, TimeRangeSpecifier timeRangeSpecifier){
		Set<Long> staleTierIds = getStaleEntityIds(metadataCache.getTierIdsByAppId(applicationId),
				EntityType.APPLICATION_COMPONENT, timeRangeSpecifier);
		return getTierEntitiesByIds(staleTierIds);
	}

	private List<ApplicationComponent> getTierEntitiesByIds(Set<Long> tierIds) {
		List<ApplicationComponent> tierList = new ArrayList<>();
		tierIds.forEach(tierId -> {
			TierProto.Tier tierProto = metadataCache.getTierById(tierId);
			ApplicationComponent tier = tierProtoToDTO(tierProto);
			tierList.add(tier);
		});
		return tierList;
	}

	private ApplicationComponent tierProtoToDTO(TierProto.Tier tierProto) {
		ApplicationComponent tier = new ApplicationComponent();
		tier.setId(tierProto.getId());
		tier.setName(tierProto.getName());
		tier.setApplicationId(tierProto.getAppId());
		tier.setBtTimestampMillis(tierProto.getBtTimestampMillis());
		tier.setDiscoveredBTLimit(tierProto.getDiscoveredBTLimit());
		// Records whether the limit was present, so an unset field, read back as the protobuf
		// default of 0, can be told apart from an explicit limit of 0.
		tier.setDiscoveredBTLimitSet(tierProto.hasDiscoveredBTLimit());
		AgentType agentType = AgentType.valueOf(tierProto.getAgentType());
		tier.setComponentType(getComponentTypeFromTierProto(tierProto, agentType));
		// Set only when present, so the DTO keeps its own default otherwise.
		if (tierProto.hasFaasType()) {
			tier.setFaasType(tierProto.getFaasType());
		}
		return tier;
	}

	private ComponentType getComponentTypeFromTierProto(TierProto.Tier tierProto, AgentType agentType) {
		ComponentType componentType = new ComponentType();
		componentType.setAgentType(agentType);
		componentType.setName(tierProto.getComponentType());
		java.util.Optional<String> productType = ProductTypeMapper.getProductType(agentType, tierProto.getProductType());
		// Product type is set only when the mapper yields one for this agent type.
		productType.ifPresent(type -> componentType.setProductType(type));
		return componentType;
	}

	@Override
	public List<ApplicationComponent> getTiersMetadataFromCache(Set<Long> tierIds) {
		Map<Long, TierProto.Tier> tierIdVsTiers = metadataCache.getTiersByIds(tierIds);
		List<ApplicationComponent> tierList = new ArrayList<>(tierIdVsTiers.size());

		for (TierProto.Tier tierProto : tierIdVsTiers.values()) {
			ApplicationComponent tier = tierProtoToDTO(tierProto);
			tierList.add(tier);
		}
		return tierList;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponent[] getAllApplicationComponents(long applicationId) throws ServerException {
		return _getAllForApplication(applicationId, false);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ApplicationComponent[] getAllApplicationComponentsWithNodeCounts(long applicationId) throws ServerException {
		ApplicationComponent[] applicationComponents = _getAllForApplication(applicationId, false);
		decorateApplicationComponentDtoWithNodeCount(Arrays.asList(applicationComponents));
		return applicationComponents;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getApplicationComponentNodesByComponentId(long applicationComponentId) {
		List<ApplicationComponentNodeEntity> applicationComponentNodes = applicationComponentNodeDao.getComponentNodesForComponents(ImmutableSet.of(applicationComponentId));
		return AEntity.toDTOs(applicationComponentNodes, ApplicationComponentNode.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getLiveApplicationComponentNodesByComponentId(long applicationComponentId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
		ApplicationComponentNode[] nodes = getApplicationComponentNodesByComponentId(applicationComponentId);
		// Narrows the DAO result to nodes the liveness tracker reports for the given range.
		return entityLivenessTracker.filterObjects(EntityType.APPLICATION_COMPONENT_NODE, nodes, ApplicationComponentNode.class, true, timeRangeSpecifier);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Set<Long> filterLiveTiers(Set<Long> tierIds, TimeRangeSpecifier timeRangeSpecifier) {
		if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
			return tierIds;
		}
		Set<Long> liveTiers = new HashSet<>();

		for (Long tierId : tierIds) {
			Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);
			for (Long nodeId : nodeIds) {
				MemoryEfficientEntityDefinition document = new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
				if (entityLivenessTracker.wasAlive(document, timeRangeSpecifier)) {
					liveTiers.add(tierId);
					// One live node settles the tier, so the remaining nodes are not checked.
					break;
				}
			}

		}

		return liveTiers;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ApplicationComponentNode[] getApplicationComponentNodesWithNoMetaDataByComponentId(long applicationComponentId) throws ServerException {
		ApplicationComponentEntity component = this.getApplicationComponentEntity(applicationComponentId, true);
		return AEntity.toSummaryDTOs(component.getApplicationComponentNodes(true), ApplicationComponentNode.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Long> getNodeIdsByComponentId(long componentId) {
		return applicationComponentNodeDao.getNodeIdsByComponentId(componentId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getApplicationComponentNodesById(long... ids) throws ServerException {

		// Null or empty ids give an empty array.
		if (ArrayUtils.isEmpty(ids)) {
			return new ApplicationComponentNode[]{};
		}

		Collection<ApplicationComponentNodeEntity> nodes = new ArrayList<ApplicationComponentNodeEntity>(ids.length);

		for (long id : ids) {
			// Ids with no entity are skipped, so the result may be shorter than ids and its
			// positions do not line up with them.
			ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(id, false, false);
			if (node != null) {
				nodes.add(node);
			}
		}

		return AEntity.toSummaryDTOs(nodes, ApplicationComponentNode.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponent[] getApplicationComponentsById(long... unfilteredIds) throws ServerException {

		// Null or empty ids give an empty array before any lookup.
		if (ArrayUtils.isEmpty(unfilteredIds)) {
			return new ApplicationComponent[]{};
		}

		List<ApplicationComponentEntity> components = lookupTiersByIds(unfilteredIds);
		ApplicationComponent[] applicationComponents = AEntity.toSummaryDTOs(components, ApplicationComponent.class);
		decorateApplicationComponentDtoWithNodeCount(Arrays.asList(applicationComponents));
		return applicationComponents;
	}

	// Ids with no entity are left out; the list is immutable.
	private List<ApplicationComponentEntity> lookupTiersByIds(long... tierIds) throws ServerException {

		ImmutableList.Builder<ApplicationComponentEntity> componentsBuilder = ImmutableList.builder();
		for (long id : tierIds) {
			ApplicationComponentEntity component = this.getApplicationComponentEntity(id, false);

			if (component != null) {
				componentsBuilder.add(component);
			}
		}

		return componentsBuilder.build();
	}

	/**
	 * Decorates the application component dtos with their node counts.
	 */
	private void decorateApplicationComponentDtoWithNodeCount(Collection<ApplicationComponent> applicationComponents) {
		// Null or empty input returns without a DAO call.
		if (applicationComponents == null || applicationComponents.isEmpty()) {
			return;
		}

		List<Long> tierIds = applicationComponents.stream().map(comp -> comp.getId()).collect(Collectors.toList());
		// One batched count query for all tiers rather than one per tier.
		Map<Long, Integer> tierIdToNodeCountMap = applicationComponentNodeDao.getApplicationComponentNodeCountMapByTierIds(tierIds);
		for (ApplicationComponent applicationComponent : applicationComponents) {
			// Tiers absent from the count map get 0, e.g. a tier with no nodes.
			int numberOfNodes = tierIdToNodeCountMap.getOrDefault(applicationComponent.getId(), 0);
			applicationComponent.setNumberOfApplicationComponentNodes(numberOfNodes);
		}
	}

	// Each attempt the helper makes goes through myself, so the internal update runs as its own
	// container-managed call rather than inside this method's context. failureMsg names the
	// machine and node ids so a failed recovery can be traced.
	private ApplicationComponentNodeEntity updateNodeForMoveAcrossMachinesOptimisticLockingRecovery(
			final long nodeId, final long machineID, final AgentType agentType, final AgentVersion agentVersion) throws ServerException {
		String failureMsg = "Optimistic locking failures when attempting to set machine id: " + machineID + " for node id: " + nodeId;
		AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg){
			@Override
			public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
				return myself.updateNodeForMoveAcrossMachinesInternal(nodeId, machineID, agentType, agentVersion);
			}
		};
		return optimisticLockRecoveryHelper.doEntityUpdate(strategy);
	}


	private ApplicationComponentNodeEntity getApplicationComponentNodeEntity(String applicationName,
																	 String applicationComponentName, String applicationComponentNodeName) throws UnauthorizedAccessException {

		List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findExistingAppAgentNodeByNodeComponentAndAppName(_getCurrentAccountId(),
				applicationName, applicationComponentName, applicationComponentNodeName);

		// No match gives null. With duplicates a warning is logged and the first row the DAO
		// returned is used.
		if (nodes.isEmpty()) {
			return null;
		} else if (nodes.size() > 1) {
			log.warn("Encountered multiple application component nodes with name [" + applicationComponentNodeName +
					"] assigned to application [" + applicationName + "] and component [" + applicationComponentName + "]");
		}

		return nodes.get(0);
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String[] getApplicationComponentNodeMetaInfoKeys(long applicationId) throws ServerException {

		// The result is not used; the call only has to run before the key query, and any exception
		// it throws ends the method.
		applicationManager.getApplicationEntity(applicationId, true);

		List<String> results =
				applicationComponentNodeDao.findAllMetaInfoKeysForApplicationNodes(applicationId);

		return results.toArray(new String[results.size()]);
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationComponentNode[] getApplicationComponentNodesByNodeMetaInfo(long applicationId, NameValuePair nodeMetaInfo) throws ServerException {

		// Name and value must both be non-null, checked before the application is looked up or any
		// node is queried.
		if (nodeMetaInfo == null || nodeMetaInfo.getName() == null || nodeMetaInfo.getValue() == null) {
			throw new IllegalOperationException("Node meta info and the corresponding name-value state must be defined");
		}

		// Result unused; the call runs first so any exception it throws stops the node query.
		applicationManager.getApplicationEntity(applicationId, true);

		List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findAllNodesMatchingMetaInfo(applicationId, nodeMetaInfo);
		return AEntity.toSummaryDTOs(nodes, ApplicationComponentNode.class);
	}

}
