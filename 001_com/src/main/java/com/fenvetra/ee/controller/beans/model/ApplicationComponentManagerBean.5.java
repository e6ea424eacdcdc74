package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metricbrowser.event.ApplicationComponentMetricTreeEvent;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationComponentNodeIdPair;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import lombok.NonNull;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stateless EJB for tiers (application components) and their nodes. Node reads through the
 * account-aware helper only return nodes assigned to the current account, and cache updates are
 * deferred to after-commit listeners.
 */
@Stateless
@Local(value = {IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ApplicationComponentManagerBean extends
        AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity> implements
        IApplicationComponentManager, IApplicationComponentManagerInternal {

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private ApplicationComponentDao applicationComponentDao;

    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getApplicationComponentSummaryInternal(long id) {
        // This looks the tier up by primary key alone, without filtering by the current account.
        ApplicationComponentEntity component =
                getEntityManager().find(ApplicationComponentEntity.class, id);
        if (component == null) {
            return null;
        }
        ApplicationComponent applicationComponent = component.toSummaryDTO();
        // The summary DTO is given its node count before it is returned.
        decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
        return applicationComponent;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getMonitoredNodeIdsForComponent(long componentId) {
        return applicationComponentNodeDao.getMonitoredNodeIdsForComponent(componentId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodes() throws ServerException {
        long accountId = _getCurrentAccountId();
        return getAllMonitoredApplicationComponentNodesInternal(accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraField(
            @NonNull DomainColumn sortColumn, @NonNull SortDirection direction,
            @NonNull List<DomainColumn> filterColumns, @NonNull String filterQuery) throws ServerException {
        // Each null argument fails here with a NullPointerException that names the parameter,
        // before the account is looked up.
        if (sortColumn == null) throw new NullPointerException("sortColumn");
        if (direction == null) throw new NullPointerException("direction");
        if (filterColumns == null) throw new NullPointerException("filterColumns");
        if (filterQuery == null) throw new NullPointerException("filterQuery");

        long accountId = _getCurrentAccountId();
        return getAllMonitoredApplicationComponentNodeIdsWithExtraFieldInternal(accountId, sortColumn, direction,
                filterColumns, filterQuery);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesById(List<Long> ids) throws ServerException {
        long accountId = _getCurrentAccountId();
        return getAllMonitoredApplicationComponentNodesByIdInternal(accountId, ids);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode getApplicationComponentNodeById(long appComponentNodeId) throws ServerException {
        // This uses the account-scoped lookup without throwing, so it returns null both for a
        // missing node and for a node of another account.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        return node == null ? null : node.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode getApplicationComponentNodeByIdForExternalUser(long appComponentNodeId,
                                                                                   boolean nodeMetaInfoNeeded) throws ServerException {
        //we need to do permission check explicitly to enforce only view access for external/api use

        //get Application for the node
        ApplicationProto.Application application = metadataCache.getApplicationForNode(appComponentNodeId);
        // View access is checked on the application that owns the node, and this happens before
        // the node itself is loaded.
        checkPermission(new EntityDefinition(EntityType.APPLICATION, application.getId()), PermissionAction.VIEW, true);
        //get node ApplicationComponentNode
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        ApplicationComponentNode applicationComponentNode = null;
        if (node != null) {
            // The flag selects the full DTO with node meta info or the lighter summary DTO. A
            // missing or foreign node yields null either way.
            if (nodeMetaInfoNeeded) {
                applicationComponentNode = node.toDTO();
            } else {
                applicationComponentNode = node.toSummaryDTO();
            }
        }
        return applicationComponentNode;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getApplicationComponentNodeNameById(long appComponentNodeId) throws ServerException {
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        return node == null ? null : node.getName();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Long getApplicationComponentIdByNodeId(long appComponentNodeId) throws ServerException {
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        return node == null ? null : node.getComponent().getId();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AAppDynamicsAgent getAppAgentByComponentNodeId(long appComponentNodeId)
            throws ServerException {
        ApplicationComponentNodeEntity node = getApplicationComponentNodeEntity(appComponentNodeId, false, false);
        if (node == null) {
            return null;
        }

        AgentEntity agent = node.getAppAgent();
        if (agent != null) {
            return agent.toDTO();
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNodeEntity getApplicationComponentNodeEntity(
            long appComponentNodeId, boolean throwExceptionIfNotPresent, boolean checkIfNodeIsRegistered)
            throws ServerException {
        // The account comes from the current login, so results depend on who is calling.
        long accountId = _getCurrentAccountId();
        EntityManager entityManager = getEntityManager();
        return getApplicationComponentNodeEntity(appComponentNodeId, throwExceptionIfNotPresent, checkIfNodeIsRegistered,
                accountId, entityManager);
    }

    private ApplicationComponentNodeEntity getApplicationComponentNodeEntity(
            long appComponentNodeId, boolean throwExceptionIfNotPresent, boolean checkIfNodeIsRegistered, long accountId, EntityManager entityManager)
            throws ObjectNotFoundException, IllegalOperationException {
        // A node that exists but is not assigned to the current account is treated exactly like a
        // missing node, so callers cannot tell the two cases apart.
        ApplicationComponentNodeEntity node = entityManager.find(
                ApplicationComponentNodeEntity.class, appComponentNodeId);
        AccountEntity currentAccount = entityManager.find(AccountEntity.class, accountId);
        if (node != null && (!node.isAssignedToAccount(currentAccount))) {
            node = null;
        }

        // The not-found check runs before the registration check, so the registration check only
        // ever sees a node that exists and belongs to the account.
        if (throwExceptionIfNotPresent && node == null) {
            throw new ObjectNotFoundException("Invalid application component node id:"
                    + appComponentNodeId + " specified");
        }
        // An unregistered node is returned normally unless the caller asks for this check, in
        // which case it raises IllegalOperationException.
        if (checkIfNodeIsRegistered && node != null && node.isUnregistered()) {
            throw new IllegalOperationException("Operation is not supported for application component " +
                    "node whose component is not specified");
        }

        return node;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNodeEntity getApplicationComponentNodeByIdRaw(long appComponentNodeId, boolean cacheQuery) {
        return applicationComponentNodeDao.getApplicationComponentNodeByIdRaw(appComponentNodeId, cacheQuery);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode getApplicationComponentNodeSummaryInternal(long appComponentNodeId) {
        // This looks the node up by primary key alone, without checking the current account.
        ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, appComponentNodeId);
        if (node == null) {
            return null;
        }
        return node.toSummaryDTO();
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getAllApplicationComponentNodes(boolean disableAutoFlush) {
        return applicationComponentNodeDao.getAllApplicationComponentNodes(disableAutoFlush);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, List<ApplicationComponentNodeEntity>> getApplicationComponentToNodesMapping(Collection<Long> componentIds, boolean includeHistoricalNodes, boolean cacheQuery) {
        return doGetApplicationComponentToNodesMapping(componentIds, includeHistoricalNodes, cacheQuery, false);
    }

    private Map<Long, List<ApplicationComponentNodeEntity>> doGetApplicationComponentToNodesMapping(Collection<Long> componentIds, boolean includeHistoricalNodes, boolean cacheQuery, boolean prefetchAppAgentsOnly) {
        // An empty id collection returns an immutable empty map without querying.
        if (componentIds.isEmpty()) {
            return Collections.emptyMap();
        }

        List<ApplicationComponentNodeEntity> results = applicationComponentNodeDao
                .getComponentNodesForComponents(componentIds, includeHistoricalNodes, cacheQuery, prefetchAppAgentsOnly);

        Map<Long, List<ApplicationComponentNodeEntity>> mapping = new HashMap<Long, List<ApplicationComponentNodeEntity>>();

        // even though we have a valid results list for the entire set of componentIds, we need to build a map per ID
        for (ApplicationComponentNodeEntity node : results) {
            Long compId = node.getComponent().getId();
            List<ApplicationComponentNodeEntity> nodes = mapping.computeIfAbsent(compId, k -> new ArrayList<ApplicationComponentNodeEntity>());
            nodes.add(node);
        }

        // some IDs might have no nodes, create an empty list to correctly report that in the map
        Collection<Long> componentIdsNotInMapping = new HashSet<Long>(componentIds);
        componentIdsNotInMapping.removeAll(mapping.keySet());
        for (Long compId : componentIdsNotInMapping) {
            mapping.put(compId, Collections.<ApplicationComponentNodeEntity>emptyList());
        }

        return mapping;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AgentVersion getAppAgentVersionByComponentNodeId(long componentNodeId) {
        // A non-positive id gets the default AgentVersion without touching the cache.
        if (componentNodeId <= 0) {
            return new AgentVersion();
        }
        AgentProto.Agent agent = metadataCache.getAgentForNode(componentNodeId);
        // The cache is asked exactly one more time. If it still has no agent, the default
        // AgentVersion is returned rather than null.
        if (agent == null) {
            // make another attempt to see if it resolves
            agent = metadataCache.getAgentForNode(componentNodeId);
        }
        if (agent != null) {
            AgentProto.Agent.AgentVersion version = agent.getVersion();
            return new com.fenvetra.ee.util.version.AgentVersion(version.getMajor(), version.getMinor(),
                    version.getPoint(), version.getAgentPoint());
        }
        return new AgentVersion();
    }

    @Override
    public String getAppAgentVersionStrByComponentNodeId(long appComponentNodeId) throws ServerException {
        // View permission on the node is checked first. If no agent is known, the result is the
        // string form of the default AgentVersion.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, appComponentNodeId, PermissionAction.VIEW, true);
        return getAppAgentVersionByComponentNodeId(appComponentNodeId).toString();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getApplicationComponentByName(long applicationId,
                                                              String componentName) throws ServerException {
        // The lookup is by application id and name. Only a found tier gets its node count added,
        // and a missing one returns null.
        ApplicationComponent applicationComponent = _getByNameForApplication(applicationId, componentName, false);
        if (applicationComponent != null) {
            decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
            return applicationComponent;
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponent getAppComponentByNameForAppInternal(String componentName, long applicationId) {
        // An empty name or a non-positive application id returns null without any query.
        if (!StringUtils.isEmpty(componentName) && (applicationId > 0)) {
            ApplicationEntity applicationEntity = applicationDao.findById(applicationId);
            if (applicationEntity == null) {
                return null;
            }
            Optional<ApplicationComponentEntity> component = applicationComponentDao
                    .findAppComponentByCompName(applicationEntity, componentName);
            if (component.isPresent()) {

                ApplicationComponent applicationComponent = component.get().toDTO();
                decorateApplicationComponentDtoWithNodeCount(Collections.singletonList(applicationComponent));
                return applicationComponent;
            }
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getApplicationComponentNodesByName(long applicationId, String nodeName)
            throws ServerException {
        // An application outside the current account is reported as not existing rather than as a
        // permission failure.
        if (!checkAccount(applicationId)) {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }
        List<ApplicationComponentNodeEntity> entities = applicationComponentNodeDao
                .findAppComponentNodeByName(applicationId, nodeName);

        return AEntity.toDTOs(entities, ApplicationComponentNode.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getApplicationComponentNodeIdsByName(long applicationId, String nodeName) throws ServerException {
        if (!checkAccount(applicationId)) {
            throw new ObjectNotFoundException("Application with id:" + applicationId + " does not exist");
        }
        return applicationComponentNodeDao.findAppComponentNodeIdsByName(applicationId, nodeName);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public ApplicationComponent updateApplicationComponent(ApplicationComponent component) throws ServerException {
        // Edit permission on the tier itself is enough. Without it, the caller must be a system
        // role, an agent user, or hold CONFIG_COMPONENT on the owning application.
        EntityDefinition tierDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
        if (!checkPermission(tierDefinition, PermissionAction.EDIT, false)) {
            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, component.getApplicationId());
            if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() && !checkPermission(entityDefinition, PermissionAction.CONFIG_COMPONENT, false)) {
                throw new PermissionException("Current user does not have access to method updateApplicationComponent");
            }
        }
        return updateApplicationComponentInternal(component);
    }

    @VisibleForTesting
    ApplicationComponent updateApplicationComponentInternal(ApplicationComponent component) throws ServerException {
        final ApplicationComponentEntity result = _updateEntity(component, true);

        // This listener runs only after a successful commit, so a rolled-back update leaves the
        // tier cache entries in place.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                metadataCache.removeTiersRelatedCache(result.getId());
            }

        });

        optimisticLockRecoveryHelper.beforeReturn();

        registerUpdateMdsTierEntityTransactionListener(result);

        return result.toDTO();
    }

    @Override
    protected void validateOnUpdate(ApplicationComponent dto, ApplicationComponentEntity existingComponent)
            throws ServerException {
        ApplicationEntity application = existingComponent.getApplication();
        // Tiers of a built-in application may only be updated from the system account.
        if (application.isBuiltIn() && !_getCurrentAccount().isSystemAccount()) {
            throw new IllegalOperationException("Cannot update tier for built-in application");
        }
        ComponentTypeEntity componentType = existingComponent.getComponentType();
        // Changing the type is refused only when the current type is an app agent type and at
        // least one node is still monitored. Types without an agent type can always be changed.
        if ((!componentType.toDTO().equals(dto.getComponentType()))
                && (componentType.getAgentType() != null)
                && AgentTypeUtils.isAppAgentType(componentType.getAgentType())) {
            List<Long> monitoredNodeIds = getMonitoredNodeIdsForComponent(existingComponent.getId());
            if (!monitoredNodeIds.isEmpty()) {
                throw new IllegalOperationException("The [" + existingComponent.getName()
                        + "] tier type cannot be changed from [" + componentType.getName()
                        + "] since the type is already a managed application server type and the tier is currently being monitored by application agents");
            }
        }
    }

    @Override
    protected void setCustomUpdateProperties(ApplicationComponentEntity component, ApplicationComponent dto, ApplicationComponentEntity existingComponent) {
        // The match-point timestamp is copied from the stored entity, so an update built from the
        // DTO never replaces it.
        component.setMatchPointConfigChangeTimestamp(existingComponent.getMatchPointConfigChangeTimestamp());
        // A change of name or type queues a RENAME metric tree event scoped by account,
        // application and tier id.
        if (!component.getName().equals(existingComponent.getName())
                || !component.getComponentType().equals(existingComponent.getComponentType())) {
            eventProcessor
                    .enqueueEvent(new ApplicationComponentMetricTreeEvent(ApplicationMetricTreeEventType.RENAME,
                            component.getApplication().getAccount().getId(),
                            component.getApplication().getId(), component.getId()));
        }
        registerUpdateMdsTierEntityTransactionListener(component);
    }

    @Override
    public ApplicationComponentNode updateApplicationComponentNode(ApplicationComponentNode appComponentNode) throws ServerException {

        // System and agent users may update the node without the edit permission
        if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser()) {
            // Everyone else needs edit permission on this specific node.
            if (!checkPermission(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, appComponentNode.getId()), PermissionAction.EDIT, false)) {
                throw new PermissionException("Current user does not have access to method updateApplicationComponentNode");
            }
        }
        return updateApplicationComponentNodeInternal(appComponentNode);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNode updateApplicationComponentNodeInternal(ApplicationComponentNode appComponentNode)
            throws ServerException {

        ApplicationComponentNodeEntity existingNode = getComponentNodeForUpdate(appComponentNode.getId());
        final ApplicationComponentNodeEntity updatedNode =
                doApplicationComponentNodeUpdate(existingNode, appComponentNode, false, false);

        ApplicationComponentNode result = null;
        // Listeners are registered and a DTO is returned only when the update produced a node.
        // Otherwise the result is null.
        if (updatedNode != null) {
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    // Add the node to its machine's node list in the metadata cache.
                    if (updatedNode.getMachine() != null) {
                        metadataCache.addNodeToMachine(updatedNode.getMachine().getId(), updatedNode.getId());
                    }
                }
            });

            registerUpdateMdsNodeEntityTransactionListener(updatedNode);

            result = updatedNode.toDTO();
        }

        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void updateApplicationComponentNodesDisableStatus(long[] nodeIds, boolean disable, boolean disableMonitoring)
            throws ServerException {

        // The id set is captured here for the after-commit invalidation, with duplicate ids
        // collapsed. The listener is registered before the loop, but it only runs after a
        // successful commit.
        final Set<Long> nodes = new HashSet<Long>(Arrays.asList(ArrayUtils.toObject(nodeIds)));
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).invalidateAgentByNodeId(nodes);
            }
        });


        for (long nodeId : nodeIds) {
            ApplicationComponentNodeEntity node = getComponentNodeForUpdate(nodeId);

            // Nodes without an app agent are skipped without error. Both flags are always written
            // together on the agent.
            AgentEntity agentEntity = node.getAppAgent();
            if (agentEntity != null) {
                agentEntity.setDisable(disable);
                agentEntity.setDisableMonitoring(disableMonitoring);
                EntityManager entityManager = getEntityManager();
                // The audit session is attached before persist so that the persisted change
                // carries it.
                auditLogService.attachAuditSession(agentEntity);
                entityManager.persist(agentEntity);
            }
        }
    }

}
