package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationComponentNodeIdPair;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingSession;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NodeMetaInfo;
import com.fenvetra.ee.controller.api.dto.NodeResourceData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ContextualLoggingSessionEntity;
import com.fenvetra.ee.controller.entity.NameValuePairComponentUtil;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import lombok.NonNull;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
        implements IApplicationComponentManager, IApplicationComponentManagerInternal {

    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

    @Inject
    private StaleEntityHelper staleEntityHelper;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private ApplicationComponentDao applicationComponentDao;

    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @Inject
    private ControllerFlags.DTO controllerFlags;


    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public NodeMetaInfo[] getAllNodeMetaInfoForApplicationComponentNodes(long... nodeIds) throws ServerException {
        // A null or zero-length argument returns an empty array without a query.
        if (ArrayUtils.isEmpty(nodeIds)) {
            return new NodeMetaInfo[0];
        }
        // Results arrive in no guaranteed order, so they are keyed by id here and then re-read in
        // the caller's order below.
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findNodesByIdPrefetchMetaInfo(nodeIds, _getCurrentAccountId());
        Map<Long, NodeMetaInfo> nodeId2MetaInfo = new HashMap<>();
        for (ApplicationComponentNodeEntity node : nodes) {
        	nodeId2MetaInfo.put(node.getId(), new NodeMetaInfo(node.getId(), NameValuePairComponentUtil.toDTOs(node.getMetaInfo())));
        }

        List<NodeMetaInfo> nodeMetaInfo = new ArrayList<>();
        // The output has one slot per input id, in input order, duplicates included. An id with no
        // matching node for the current account yields a null at its position rather than being
        // dropped.
        for(long nodeId : nodeIds) {
        	NodeMetaInfo retrievedMetaInfo = nodeId2MetaInfo.get(nodeId);
            nodeMetaInfo.add(retrievedMetaInfo);
        }

        return nodeMetaInfo.toArray(new NodeMetaInfo[nodeMetaInfo.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<Long> filterApplicationComponentNodes(List<Long> nodeIds, List<DomainColumn> filteringColumns, List<String> filteringCriterias) {
        List<Long> filteredNodeIds = applicationComponentNodeDao.filterApplicationComponentNodes(nodeIds, filteringColumns, filteringCriterias);
        return filteredNodeIds;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<Long> filterApplicationComponentIdsBy(List<Long> tierIds, List<DomainColumn> filteringColumns, List<String> filteringCriterias) {
        List<Long> filteredTierIds = applicationComponentDao.filterApplicationComponentIdsBy(tierIds, filteringColumns, filteringCriterias);
        return filteredTierIds;
    }
    
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<Long> filterApplicationComponentNodesByTierName(List<Long> nodeIds, String tierName) {
        return metadataCache.filterNodesByTierNameAndHistorical(nodeIds, tierName);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
	public Set<ApplicationComponent> getByIds(Set<Long> ids) {
        List<ApplicationComponentEntity> entities = applicationComponentDao.findByIds(ids);
        // Collecting into a Set means the result order follows the Set rather than the order of
        // the ids.
        Set<ApplicationComponent> applicationComponents = entities.stream().map(entity -> entity.toDTO()).collect(Collectors.toSet());
        // Node counts are filled in after conversion, on the same DTO instances that are returned.
        decorateApplicationComponentDtoWithNodeCount(applicationComponents);
        return applicationComponents;
	}

    // The set is never modified after publication. refreshContextualLogging builds a new set and
    // swaps the reference, so readers see either the old or the new snapshot and never a
    // half-built one.
    private static volatile Set<String> activeContextualLoggingSessions = new HashSet();

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isContextualLoggingSessionActive(long nodeId, ContextualLoggingType type) {
        return activeContextualLoggingSessions.contains(getContextualLoggingKey(nodeId, type));
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void startContextualLoggingSession(long nodeId, String[] requestTypes, long durationInMinutes) throws ServerException {
        // The cap is 24 * 60 = 1440 minutes.
        if (durationInMinutes > 24 * 60) {
            throw new IllegalObjectStateException("Can't use duration longer than a day");
        }
        long currentTime = ClockUtils.getCurrentTime();
        // Minutes are converted to milliseconds. For example, 30 minutes gives an end time of
        // start + 1,800,000.
        startContextualLoggingSession(nodeId, requestTypes, currentTime, currentTime + 60 * 1000 * durationInMinutes);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void startContextualLoggingSession(long nodeId, String[] requestTypes, long startTime, long endTime) throws ServerException {
        // The node is resolved before any session is created, so every session row references the
        // resolved node's id.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(nodeId, true, false);
        EntityManager entityManager = getEntityManager();
        for (String type : requestTypes) {
            ContextualLoggingSession session = new ContextualLoggingSession();
            session.setNodeId(node.getId());
            // valueOf throws IllegalArgumentException for a name that is not a
            // ContextualLoggingType constant. Under the REQUIRED transaction, this runtime
            // exception rolls back sessions already persisted in this loop.
            session.setType(ContextualLoggingType.valueOf(type));
            session.setStartTime(startTime);
            session.setEndTime(endTime);
            ContextualLoggingSessionEntity entity = new ContextualLoggingSessionEntity();
            entity.fromDTO(session, entityManager);
            entityManager.persist(entity);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public ContextualLoggingSession[] getContextualLoggingSessions(long applicationId) throws ServerException {
        ApplicationEntity application = applicationManager.getApplicationEntity(applicationId, true);
        Collection<ContextualLoggingSession> forApplication = ContextualLoggingSessionEntity.getForApplication(application.getId(), getEntityManager());
        return forApplication.toArray(new ContextualLoggingSession[forApplication.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void purgeContextualLogging() {
        // Removes sessions relative to the current clock time. The count is only used for debug
        // logging.
        int affectedRows = ContextualLoggingSessionEntity.deleteSessionsBefore(ClockUtils.getCurrentTime(), getEntityManager());
        if (log.isDebugEnabled()) {
            log.debug("Purged " + affectedRows + " rows");
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void refreshContextualLogging() {
        // Only sessions active at the current time go into the new snapshot. A session that has
        // ended drops out on the next refresh.
        List<ContextualLoggingSessionEntity> activeSessions = ContextualLoggingSessionEntity.findActiveSessions(ClockUtils.getCurrentTime(), getEntityManager());
        Set<String> set = new HashSet();
        for (ContextualLoggingSessionEntity i : activeSessions) {
            set.add(getContextualLoggingKey(i.getNode().getId(), i.getType()));
        }
        // Single volatile write; see the field comment.
        activeContextualLoggingSessions = set;
    }

    // The key is the node id, a colon and the type's toString. For node 42 this gives "42:"
    // followed by the type name. isContextualLoggingSessionActive must build its key the same way.
    private String getContextualLoggingKey(Long id, ContextualLoggingType type) {
        return id.toString() + ":" + type.toString();
    }

	@Override
	public boolean wasTierAlive(long tierId, TimeRangeSpecifier timeRangeSpecifier) {
		// When the liveness filter is disabled, every tier counts as alive for any time range.
		return !entityLivenessTracker.isEntityLivenessFilterEnabled() || entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT, tierId), timeRangeSpecifier);
	}

	@Override
	public boolean wasNodeAlive(long nodeId, TimeRangeSpecifier timeRangeSpecifier) {
		// Same rule as wasTierAlive, applied to nodes.
		return !entityLivenessTracker.isEntityLivenessFilterEnabled() || entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId), timeRangeSpecifier);
	}

	@Override
	public Set<Long> getAliveNodeIds(List<Long> allNodeIds, TimeRangeSpecifier timeRangeSpecifier) {
		// Duplicate ids in the input collapse to one entry.
		return getAliveEntityIds(new HashSet<>(allNodeIds), EntityType.APPLICATION_COMPONENT_NODE, timeRangeSpecifier);
	}

    private boolean appAgentCanChangeNodeMachineAssociation(AgentType type, AgentVersion version, long oldMachineId) {
        return controllerFlags.isNodeMachineReassociationEnabled();
    }

    // -1 marks "not yet read". Any other value is the cached upper bound for tier ids, read once
    // from the schema and kept for the life of the class.
    private static volatile int maxTierIdVal = -1;

    // Synchronized so that only one thread runs the schema query. The field is re-checked under
    // the lock because another thread may have filled it while this one waited.
    private static synchronized int initMaxTierId(EntityManager entityManager) {
        int maxTierIdTmp = maxTierIdVal;
        if (maxTierIdTmp != -1) {
            return maxTierIdTmp;
        }
        String typeStr = entityManager
                .createNativeQuery("SELECT data_type "
                                   + "  FROM information_schema.columns "
                                   + "  WHERE table_schema = 'controller' "
                                   + "    AND table_name = 'metricdata_min' "
                                   + "    AND column_name = 'application_component_instance_id'")
        .getSingleResult()
        .toString();
        // The cap depends on the declared type of the tier id column in metricdata_min. A column
        // reported as "int" allows Integer.MAX_VALUE; any other type gets 65535.
        if ("int".equals(typeStr)) {
            maxTierIdTmp = Integer.MAX_VALUE;
        } else {
            maxTierIdTmp = 65535;
        }
        // The field is written only after the cap is fully computed, so unsynchronized readers in
        // getMaxTierId see either -1 or a final value.
        maxTierIdVal = maxTierIdTmp;
        return maxTierIdTmp;
    }


    // This is the lock-free fast path. It falls back to the synchronized initializer only while
    // the value is still -1.
    private static int getMaxTierId(EntityManager entityManager) {
        int maxTierIdTmp = maxTierIdVal;
        if (maxTierIdTmp != -1) {
            return maxTierIdTmp;
        }
        return initMaxTierId(entityManager);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void init() {
        initComponentIDsToSkip();
    }


    // Builds the skip set from two id sources and then checks existing tiers against the
    // schema-derived cap.
    private void initComponentIDsToSkip() {
        EntityManager entityManager = getEntityManager();
        Set<Long> ids = new HashSet<>();
        ids.addAll(applicationComponentDao.findEumFakeComponentIds());
        ids.addAll(applicationComponentDao.findApplicationComponentIds());
        // The set is published as an unmodifiable instance through a volatile field, so readers
        // never see it being filled.
        componentIDsToSkip = Collections.unmodifiableSet(ids);

        // check for overflow
        int maxTierId = getMaxTierId(entityManager);
        Set<Long> overflowTierIDs = applicationComponentDao.findTierIdsGreaterThan(maxTierId);

        // An overflow is only logged. Initialization still completes and the offending tier ids
        // stay in place.
        if (!overflowTierIDs.isEmpty()) {
            log.error("Found tier ids greater than max allowed value. Tier ids " + overflowTierIDs + ", max value "
                      + maxTierId);
        }
    }

    private static volatile Set<Long> componentIDsToSkip;

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesInternal(long accountId) {
        return applicationComponentNodeDao.getAllMonitoredApplicationComponentNodes(accountId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraFieldInternal(long accountId,
                                                                                                                @NonNull  DomainColumn sortColumn,
                                                                                                                @NonNull  SortDirection direction,
                                                                                                                @NonNull  List<DomainColumn> filterColumns,
                                                                                                                @NonNull  String filterQuery) {
        // These explicit checks name the offending parameter in the NullPointerException message.
        if (sortColumn == null) {
            throw new NullPointerException("sortColumn");
        }
        if (direction == null) {
            throw new NullPointerException("direction");
        }
        if (filterColumns == null) {
            throw new NullPointerException("filterColumns");
        }
        if (filterQuery == null) {
            throw new NullPointerException("filterQuery");
        }

        return applicationComponentNodeDao.getAllMonitoredApplicationComponentNodeIdsWithExtraField(accountId,
                sortColumn,
                direction,
                filterColumns,
                filterQuery);
    }

    // Removes pairs whose node belongs to a tier with product type "faas". Nodes missing from the
    // metadata cache, and tiers that resolve to null, are kept.
    private List<ApplicationComponentNodeIdPair> filterOutFaasNodes(List<ApplicationComponentNodeIdPair> applicationComponentNodeIdPairs) {

        // Short-circuits so that empty input never reaches the cache lookups.
        if (applicationComponentNodeIdPairs.isEmpty()) {
            return Collections.emptyList();
        }

        Map<Long, NodeProto.Node> nodeIdToNodeMap = metadataCache.getNodesByIds(
                applicationComponentNodeIdPairs.stream().map(node -> node.getId()).collect(Collectors.toSet()));

        Map<Long, List<NodeProto.Node>> tierIdToNodesMap = nodeIdToNodeMap.values().stream().collect(
                Collectors.groupingBy(node -> node.getTier()));

        Map<Long, TierProto.Tier> tierIdToTierMap =  metadataCache.getTiersByIds(tierIdToNodesMap.keySet());

        Set<Long> faasNodes = tierIdToTierMap.entrySet()
                .stream()
                .filter(entry -> entry.getValue() != null)
                .filter(entry -> "faas".equals(entry.getValue().getProductType()))
                .map(Map.Entry::getKey)
                .flatMap(key -> tierIdToNodesMap.get(key).stream())
                .map(node -> node.getId())
                .collect(Collectors.toSet());

        return applicationComponentNodeIdPairs.stream()
                .filter(pair -> !faasNodes.contains(pair.getId()))
                .collect(Collectors.toList());
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesByIdInternal(long accountId,
                                                                                                    List<Long> ids) {
        return applicationComponentNodeDao.getAllMonitoredApplicationComponentNodesById(accountId, ids);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void updateBTTimestampForComponent(long componentId) {
        // An unknown component id is silently ignored. No timestamp is set and no listener is
        // registered.
        ApplicationComponentEntity component = getEntityManager().find(ApplicationComponentEntity.class, componentId);
        if (component != null) {
            component.setBtTimestampMillis(ClockUtils.getCurrentTime());
            // The id is copied into a final local so the anonymous listener can capture it.
            final long tierId = component.getId();
            // The tier cache is refreshed only after a successful commit, so it never reflects a
            // change that was rolled back.
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    metadataCache.updateTierCache(tierId);
                }
            });

            registerUpdateMdsTierEntityTransactionListener(component);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void setApplicationComponentDiscoveredBTLimit(long compId, Integer discoveredBTLimit) throws ServerException {
        // The permission check runs before the limit is validated or the entity is loaded.
        checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT, compId), PermissionAction.CONFIG_TRANSACTION_DETECTION, true);
        // Null and any value >= 0 are accepted; only negative limits are rejected.
        if (discoveredBTLimit != null && discoveredBTLimit < 0) {
            throw new IllegalObjectStateException("Limit must be null or non-negative (tier " + compId + ")");
        }

        final ApplicationComponentEntity appCompEntity = getApplicationComponentEntity(compId, true);
        appCompEntity.setDiscoveredBTLimit(discoveredBTLimit);

        // As in updateBTTimestampForComponent, the cache refresh waits for a successful commit.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                metadataCache.updateTierCache(compId);
            }
        });

        registerUpdateMdsTierEntityTransactionListener(appCompEntity);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Integer getApplicationComponentDiscoveredBTLimit(long compId) throws ServerException {
        final ApplicationComponentEntity appCompEntity = getApplicationComponentEntity(compId, true);
        return appCompEntity.getDiscoveredBTLimit();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentEntity getApplicationComponentEntityInternal(long componentId, boolean exceptionOnError) throws ServerException {
        EntityManager entityManager = getEntityManager();
        ApplicationComponentEntity component = entityManager.find(ApplicationComponentEntity.class, componentId);
        if (component == null && exceptionOnError) {
            throw new ObjectNotFoundException("Component of id " + componentId + " does not exist.");
        }
        return component;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Integer getApplicationComponentDiscoveredBTLimitInternal(long compId) throws ServerException {
        // This version reads from the metadata cache rather than the database, so it reflects the
        // last cache update.
        TierProto.Tier tier = metadataCache.getTierById(compId);
        if (tier == null) {
            throw new ObjectNotFoundException("Tier with Id: " + compId + " not found");
        }

        // A tier without a discovered BT limit set yields null rather than a default number.
        return (tier.hasDiscoveredBTLimit()) ? tier.getDiscoveredBTLimit() : null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent[] getStaleTiersForAccount() throws ServerException {
        long accountId = _getCurrentAccountId();

        // Tier retention is in hours. For example, 24 hours gives a cutoff of now - 86,400,000 ms;
        // only applications created before the cutoff are considered.
        long timeStamp = System.currentTimeMillis() - (configManager.getTierRetentionPeriod() * 60 * 60 * 1000);
        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountAndCreatedBefore(timeStamp, accountId);

        // With no qualifying applications the method returns an empty array without querying
        // tiers.
        if (applicationIds.isEmpty()) {
            return new ApplicationComponent[0];
        }
        Map<Long, Set<Long>> appVsTierMap = applicationComponentDao.findAllAppComponentsForAppIdList(applicationIds);
        Set<Long> staleTierIds = staleEntityHelper.getStaleTiers(appVsTierMap, configManager.getTierRetentionPeriod());
        return getApplicationComponentsById(ArrayUtils.toPrimitive(staleTierIds.toArray(new Long[staleTierIds.size()])));
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponent[] getStaleTiersForApplication(long applicationId) throws ServerException {
        long retentionPeriodInHours = configManager.getTierRetentionPeriod();

        // An application created within the retention interval has no stale tiers yet.
        if (staleEntityHelper.isAppCreatedDuringRetentionInterval(applicationId, applicationManager, retentionPeriodInHours)) {
            return new ApplicationComponent[0];
        }

        // Tier ids come from the metadata cache, not from the database.
        Set<Long> tierIds = metadataCache.getTierIdsByAppId(applicationId);
        if (tierIds.isEmpty()) {
            return new ApplicationComponent[0];
        }

        Map<Long, Set<Long>> appIdVsTierIdMap = new HashMap<>();
        appIdVsTierIdMap.put(applicationId, tierIds);

        Set<Long> staleTierIds = staleEntityHelper.getStaleTiers(appIdVsTierIdMap, configManager.getTierRetentionPeriod());

        return getApplicationComponentsById(ArrayUtils.toPrimitive(staleTierIds.toArray(new Long[staleTierIds.size()])));
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NodeResourceData[] getStaleNodesForCurrentAccount() throws ServerException {
        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountId(_getCurrentAccountId());
        if (applicationIds.isEmpty()) {
            return new NodeResourceData[0];
        }
        // The number of stale nodes returned is capped by the controller flag.
        return applicationComponentNodeDao.getStaleNodesForApplications(applicationIds, controllerFlags.getMaxStaleEntityReturnCount());
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NodeResourceData[] getStaleNodesForApplication(long applicationId) throws ServerException {
        // The result is discarded; the call is made only for its lookup of the application before
        // any node query runs.
        applicationManager.getApplicationEntity(applicationId, true);
        return applicationComponentNodeDao.getStaleNodesForApplications(Collections.singleton(applicationId), controllerFlags.getMaxStaleEntityReturnCount());
    }

}
