package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEvent;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.NodeTypeEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({
    IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class ApplicationComponentManagerBean
    extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
    implements IApplicationComponentManager, IApplicationComponentManagerInternal
{

    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);

    @Inject
    private RequestContextProvider<RequestContext> requestContext;

    @Inject
    private ControllerMeteringClient meteringClient;

    /**
     * This bean's own local interface.
     */
    @EJB
    private IApplicationComponentManagerInternal myself;

    /**
     * Machine Instance Manager.
     */
    @Inject
    private IMachineInstanceManagerInternal machineMngr;

    /**
     * Node Type Manager.
     */
    @EJB
    private INodeTypeManagerInternal nodeTypeMngr;

    /**
     * Policy manager.
     */
    @Inject
    private IPolicyManagerInternal policyMgr;

    /**
     * Node dao.
     */
    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    /**
     * Account dao.
     */
    @Inject
    private AccountDao accountDao;

    /**
     * Node manager.
     */
    @Inject
    private INodeManager nodeManager;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    // Rules run in list order against each pair, and a REPLACE renames the caller's NameValuePair
    // object in place, so later rules see the new name and the input array's elements change too.
    // An exclude match is never undone by a later rule. With no rules, the same array is returned
    // rather than a copy.
    private NameValuePair[] applyRules (NameValuePair[] nameValuePairs, List<AgentChangeEventRules.Rule> rules){
        if (rules.isEmpty()) {
            return nameValuePairs;
        }
        List<NameValuePair> newNVPs = new ArrayList<NameValuePair>();
        for (NameValuePair nameValuePair : nameValuePairs) {
            boolean exclude = false;
            for (AgentChangeEventRules.Rule rule : rules){
                switch (rule.matchType){
                    case STARTS_WITH:
                        switch (rule.ruleType){
                            case EXCLUDE:
                                if (nameValuePair.getName().startsWith(rule.getRuleMatchString())){
                                    exclude = true;
                                }
                                break;
                            case REPLACE:
                                try {
                                    // A rule marked REPLACE that is not a ReplaceRule is logged
                                    // and skipped, and the pair is kept unchanged.
                                    AgentChangeEventRules.ReplaceRule replaceRule = (AgentChangeEventRules.ReplaceRule) rule;
                                    if (nameValuePair.getName().startsWith(rule.getRuleMatchString())){
                                        nameValuePair.setName(replaceRule.getReplaceWith());
                                    }
                                } catch (ClassCastException e){
                                    log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                                }
                                break;
                            default:
                                log.warn("Invalid rule type:" + rule.ruleType);
                                break;
                        }
                        break;
                    case EQUALS:
                        switch (rule.ruleType){
                            case EXCLUDE:
                                if (nameValuePair.getName().equals(rule.getRuleMatchString())){
                                    exclude = true;
                                }
                                break;
                            case REPLACE:
                                try {
                                    AgentChangeEventRules.ReplaceRule replaceRule = (AgentChangeEventRules.ReplaceRule) rule;
                                    if (nameValuePair.getName().equals(rule.getRuleMatchString())){
                                        nameValuePair.setName(replaceRule.getReplaceWith());
                                    }
                                } catch (ClassCastException e){
                                    log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                                }
                                break;
                            default:
                                log.warn("Invalid rule type:" + rule.ruleType);
                                break;
                        }
                        break;
                    default:
                        log.warn("Invalid match type:" + rule.matchType);
                }
            }
            if (!exclude){
                newNVPs.add(nameValuePair);
            }
        }

        // The result holds only the kept pairs, so it can be shorter than the input or empty.
        return newNVPs.toArray(new NameValuePair[newNVPs.size()]);
    }

    // This must run with no transaction active. It retries through myself rather than this, so the
    // container applies REQUIRES_NEW and every attempt gets a fresh transaction; a direct call
    // would skip the container and share one transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationComponentNodeEntity updateNodeHistoricalStateOptimisticLockRecovery(final long nodeId, final boolean historical, final boolean checkAccount) throws ServerException {
        String failureMsg = "Optimistic locking failures when attempting to set node id: " + nodeId + " historical state to " + historical;
        AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg) {

            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
                return myself.updateNodeHistoricalState(nodeId, historical, checkAccount);}
        };
        return (ApplicationComponentNodeEntity)optimisticLockRecoveryHelper.doEntityUpdate(strategy);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateNodeHistoricalState(final long appComponentNodeId, final boolean historical, final boolean checkAccount) throws ServerException {

        // The write-locked read makes a concurrent change to this node surface as an optimistic
        // lock failure, which the recovery wrapper can retry.
        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);
        // A node from another account is reported as not found, so the caller cannot tell it
        // exists.
        if (checkAccount && !node.isAssignedToAccount(_getCurrentAccountId())){
            throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
        }
        if (node.isHistorical() && !historical) {
            node.setHistorical(false);
        } else if (!node.isHistorical() && historical) {
            node.setHistorical(true);
        }
        // Policies are removed or re-enabled even when the historical flag already had the
        // requested value, so repeating a call also repeats this step.
        if (historical) {
            policyMgr.removeAffectedPolicies(EntityType.APPLICATION_COMPONENT_NODE, appComponentNodeId, true, false);
        } else {
            policyMgr.enableAffectedPolicies(EntityType.APPLICATION_COMPONENT_NODE, appComponentNodeId);
        }
        enqueueNodeHistoricalStateUpdateEvent(node);
        optimisticLockRecoveryHelper.beforeReturn();
        return node;
    }

    // Every call queues a lifecycle update. Metric tree events are queued only for registered
    // nodes: DELETE when the node is historical, ADD otherwise.
    private void enqueueNodeHistoricalStateUpdateEvent(ApplicationComponentNodeEntity node){
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), node.getId()));
        if (node.isUnregistered()){
            return;
        }
        if (node.isHistorical()){
            eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.DELETE, node.getComponent().getApplication().getAccount().getId(), node.getComponent().getApplication().getId(), node.getComponent().getId(), node.getId()));
        }
        else{
            eventProcessor.enqueueEvent(new ACNMetricTreeEvent(ApplicationMetricTreeEventType.ADD, node.getComponent().getApplication().getAccount().getId(), node.getComponent().getApplication().getId(), node.getComponent().getId(), node.getId()));
        }
    }

    // The machine is looked up before the node is locked, and both lookups run even when nothing
    // ends up moving.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateNodeForMoveAcrossMachinesInternal(final long appComponentNodeId, final long machineId, final AgentType agentType, AgentVersion agentVersion) throws ServerException {
        // find machine
        MachineInstanceEntity machineEntity = machineMngr.getMachine( machineId, true );

        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);

        // if machine has not changed, update not necessary
        final long oldMachineId = node.getMachine().getId();
        // The node moves only when the machine id differs and the agent type and version allow the
        // change. Otherwise the node keeps its machine and no account checks are done.
        if (oldMachineId != machineId && appAgentCanChangeNodeMachineAssociation(agentType, agentVersion, oldMachineId) ){
            log.info(String.format("Moving node %d to new machine. Old: %d (\"%s\").  New: %d (\"%s\").",
                                   appComponentNodeId,
                                   oldMachineId,
                                   node.getMachine().getName(),
                                   machineId,
                                   machineEntity.getName()));

            // Both account checks come after the move is logged, so a rejected move still leaves a
            // log line.
            if (!node.isAssignedToAccount(_getCurrentAccountId())){
                throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
            }
            if (!node.isAssignedToAccount(machineEntity.getAccountId())){
                throw new ObjectNotFoundException("Attempting to assign node with id " + appComponentNodeId + " from account " + node.getAccountId() + " to machine from account " + machineEntity.getAccountId());
            }

            final long appId = getApplicationIdByNodeId(node.getId());
            // An app id of -1 skips the presence check, so the new machine is not asked to
            // re-register on that path.
            if (appId != -1) {
                if (!machineMngr.isApplicationPresentOnMachine(machineId, appId)) {
                    // ask the new machine to re-register
                    machineMngr.requestAgentReregistration(machineId);
                }
            }

            node.setMachine( machineEntity );

            // clean up the old machine
            boolean didDelete = machineMngr.deleteMachineIfNecessary(oldMachineId);
            if (!didDelete){
                machineMngr.requestAgentReregistration(oldMachineId);
            }

            // The cache entry is dropped only after a successful commit, so a rolled-back move
            // leaves the cached machine-to-node relation in place.
            registerTransactionListener(new SuccessfulTransactionListener(){
                @Override
                protected void doSuccessfulAfterCompletion(){
                    metadataCache.removeMachineToNodesRelationsFromCache(oldMachineId, Collections.singleton(node.getId()));
                }
            });
            eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), node.getId()));
        }
        // This and the MDS listener run on every path, including when the node did not move.
        optimisticLockRecoveryHelper.beforeReturn();
        registerUpdateMdsNodeEntityTransactionListener(node);
        return node;
    }

    //This operation executes in its own transaction
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateNodeUniqueLocalId(long appComponentNodeId,
                                                                  String nodeUniqueLocalId) throws ServerException {
        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);
        if (!node.isAssignedToAccount(_getCurrentAccountId())){
            throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
        }
        node.setUniqueLocalId(nodeUniqueLocalId);
        optimisticLockRecoveryHelper.beforeReturn();
        registerUpdateMdsNodeEntityTransactionListener(node);
        return node;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationComponentNodeEntity resolveNodeTypeFromServerVersionOptimisticLockRecovery(final long nodeId, final String serverVersion) throws ServerException {
        // This check reads outside any transaction and takes no lock. The retried update runs only
        // when the node has no type, or has "Other" and a non-blank server version. In every other
        // case the node is returned unchanged and nothing is written.
        ApplicationComponentNodeEntity node = getApplicationComponentNodeByIdRaw(nodeId, true);
        if (node == null || !node.isAssignedToAccount(_getCurrentAccountId())) {
            throw new ObjectNotFoundException("Invalid application component node id:" + nodeId);
        }
        NodeTypeEntity nodeType = node.getNodeType();
        if (nodeType == null || (nodeType.getName().equals("Other") && !StringUtils.isBlank(serverVersion)) ) {
            String failureMsg = "Optimistic locking failures when attempting to resolve node type for node id: " + nodeId + " using server version " + serverVersion;
            AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg) {

                @Override
                public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
                    return myself.resolveNodeTypeFromServerVersion(nodeId, serverVersion);
                }
            };
            return (ApplicationComponentNodeEntity)optimisticLockRecoveryHelper.doEntityUpdate(strategy);
        } else {
            return node;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity resolveNodeTypeFromServerVersion(long appComponentNodeId, String serverVersion) throws ServerException {
        ApplicationComponentNodeEntity node = optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, appComponentNodeId);
        if (!node.isAssignedToAccount(_getCurrentAccountId())){
            throw new ObjectNotFoundException("Invalid application component node id:" + appComponentNodeId);
        }
        // The node type is written, and the MDS listener registered, only when the looked-up type
        // differs from the current one.
        NodeTypeEntity newNodeType = nodeTypeMngr.getNodeTypeByServerVersion(serverVersion);
        if (!node.getNodeType().equals(newNodeType)) {
            node.setNodeType(newNodeType);
            optimisticLockRecoveryHelper.beforeReturn();
            registerUpdateMdsNodeEntityTransactionListener(node);
        }
        return node;
    }

    /*
     * Updates the node's App Agent information through the optimistic lock recovery helper
     */
    private ApplicationComponentNodeEntity getUpdatedApplicationComponentNodeAgentInfo(final long nodeId, final AAppDynamicsAgent appAgent, final int noOfLicenseUnits, final boolean optimisticLockingRecovery) throws ServerException {
        // Retries go through myself so each attempt runs in its own REQUIRES_NEW transaction.
        return (ApplicationComponentNodeEntity)optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<ApplicationComponentNodeEntity>("Optimistic locking error while setting app agent info for node id:" + nodeId) {

            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException {
                return myself.updateApplicationComponentNodeAgentInfo(nodeId, appAgent, noOfLicenseUnits, optimisticLockingRecovery);}
        });
    }

    // The caller's appAgent is changed in place. A missing type is set to APP_AGENT, and a missing
    // last start time is set to the current clock time.
    private ApplicationComponentNodeEntity updateApplicationComponentNodeAgentInfoNoFlush(long nodeId, AAppDynamicsAgent appAgent, final int noOfLicenseUnits, boolean optimisticLockingRecovery) throws ServerException{
        if(appAgent.getType() == null) {
            // Default to an app agent when no agent type is given
            appAgent.setType(AgentType.APP_AGENT);
        }

        if (appAgent.getLastStartTime() == null) {
            appAgent.setLastStartTime(new Date(ClockUtils.getCurrentTime()));
        }
        EntityManager entityManager =  getEntityManager();
        // With recovery on, the node is read with a write lock. Otherwise it is a plain find, and
        // concurrent changes are not turned into a retryable conflict.
        ApplicationComponentNodeEntity node = optimisticLockingRecovery ? optimisticLockRecoveryHelper.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, nodeId) :
                                                                 (ApplicationComponentNodeEntity)entityManager.find(ApplicationComponentNodeEntity.class, nodeId);
        AgentEntity agent;
        // A node without an agent gets a new AgentEntity of the given type. An existing agent is
        // write-locked only when recovery is on.
        if (!node.isAppAgentPresent()) {
            agent = new AgentEntity();
            agent.setType(appAgent.getType());
            node.setAppAgent(agent);
        } else {
            agent = node.getAppAgent();
            if (optimisticLockingRecovery) {
                agent.setEntityWriteLock();
            }
        }
        agent.registerAgentInfo(appAgent, entityManager, node.getAccountId());
        // The license unit count is overwritten on every call, not added to.
        node.setNumberOfLicenseUnits(noOfLicenseUnits);
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForUpdate(node.getAccountId(), nodeId));
        registerUpdateMdsNodeEntityTransactionListener(node);
        return node;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity updateApplicationComponentNodeAgentInfo(long nodeId, AAppDynamicsAgent appAgent, final int noOfLicenseUnits, boolean optimisticLockingRecovery) throws ServerException{
        ApplicationComponentNodeEntity node = updateApplicationComponentNodeAgentInfoNoFlush(nodeId, appAgent, noOfLicenseUnits, optimisticLockingRecovery);
        optimisticLockRecoveryHelper.beforeReturn();
        return node;
    }

    /*
     * Updates the node's unique local id through the optimistic lock recovery helper
     */
    private ApplicationComponentNodeEntity updateNodeUniqueLocalIdOptimisticLockingRecovery(final long nodeId, final String nodeUniqueLocalId) throws ServerException {
        // Retries go through myself so each attempt runs in its own REQUIRES_NEW transaction.
        String failureMsg = "Optimistic locking failures when attempting to set unique local id: " + nodeUniqueLocalId + " for node id: " + nodeId;
        AEntityUpdateStrategy<ApplicationComponentNodeEntity> strategy = new AEntityUpdateStrategy<ApplicationComponentNodeEntity>(failureMsg) {

            @Override
            public ApplicationComponentNodeEntity doEntityUpdate() throws ServerException{
                return myself.updateNodeUniqueLocalId(nodeId, nodeUniqueLocalId);}
        };
        return (ApplicationComponentNodeEntity)(optimisticLockRecoveryHelper.doEntityUpdate(strategy));
    }





    private ApplicationComponentNodeEntity getApplicationComponentNode(String nodeUniqueLocalId, long machineId){
        // A null id returns null without querying.
        if (nodeUniqueLocalId == null){
            return null;
        }
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.findComponentNodeByUniqueLocalId(nodeUniqueLocalId, machineId);
        if (nodes.isEmpty()){
            return null;
        }
        // When more than one node matches, a warning is logged and the first node in DAO order is
        // returned.
        if (nodes.size() > 1){
            log.warn("Encountered multiple application component nodes with unique local id [" + nodeUniqueLocalId + "] assigned to machine id:" + machineId);
        }
        return nodes.get(0);
    }




    //This operation executes in its own transaction
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ApplicationComponentNodeEntity createApplicationComponentNode(String nodeUniqueLocalId,
                                                                         long machineId,
                                                                         String serverVersion,
                                                                         int numberOfLicenseUnits) throws ServerException {

        RequestContext context = requestContext.get();
        AccountEntity accountEntity = accountDao.findById(context.getAccountId());
        String mdsAccountId = accountEntity.getKey();
        Set<MeterReference> meterReferences = this.nodeManager.getMeterReferences(mdsAccountId);

        // Metering limits are checked before anything is built or persisted. The count is added
        // only after the entity is persisted.
        meteringClient.checkLimits(meterReferences);
        MachineInstanceEntity machine = getMachine( machineId );
        ApplicationComponentNode node = new ApplicationComponentNode();
        // The node name is the machine's internal name, a hyphen, and the unique local id. For
        // example, "host1" and "42" give "host1-42". A null id yields "host1-null" under Java
        // string concatenation.
        node.setName(machine.getInternalName() + "-" + nodeUniqueLocalId);
        node.setUniqueLocalId(nodeUniqueLocalId);
        node.setMachineId(machineId);
        node.setNodeType(nodeTypeMngr.getNodeTypeByServerVersion(serverVersion).toDTO());
        node.setAppAgentPresent(true);
        EntityManager entityManager =  getEntityManager();
        ApplicationComponentNodeEntity entity = new ApplicationComponentNodeEntity();
        // The audit session is attached before the DTO is copied in and the entity persisted.
        auditLogService.attachAuditSession( entity );
        entity.fromDTO(node, entityManager);
        entity.setNumberOfLicenseUnits(numberOfLicenseUnits);
        entity.setCreationTimestamp(ClockUtils.getCurrentTime());
        entityManager.persist(entity);
        eventProcessor.enqueueEvent(ACNLifecycleEvent.createForAdd(entity.getAccountId(), entity.getId()));
        log.info("ID000233 Created Node {} for Machine {}", entity.getId(),machineId);
        // One node adds exactly one to each meter reference.
        meteringClient.addCounts(meterReferences, 1L);
        doAfterCreateCallBacks(entity.getId(), EntityType.APPLICATION_COMPONENT_NODE);
        registerCreateMdsNodeEntityTransactionListener(entity);
        return entity;
    }

    // Runs inside the caller's transaction if there is one, and without a transaction otherwise.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesByComponentName(long appId
            , String componentName, List<String> nodeNames) {

        return applicationComponentNodeDao.getNodesByAppIdAndComponentNameAndNodeNames(appId, componentName, nodeNames);
    }
}
