package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.google.common.base.Predicate;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsNameUtils;
import com.fenvetra.ee.controller.beans.manage.StaleEntityHelper;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityNotFoundException;

import org.apache.commons.collections.CollectionUtils;

/**
 * Stateless bean for tiers (application components) and their nodes. It also queues MDS dual-write
 * journal entries for tier and node changes, and these are only written after the surrounding
 * transaction commits.
 */
@Stateless
@Local({ IApplicationComponentManager.class, IApplicationComponentManagerInternal.class })
@Interceptors( { GuiceInterceptor.class })
public class ApplicationComponentManagerBean extends
        AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
        implements IApplicationComponentManager, IApplicationComponentManagerInternal {

    @EJB
    private IDBMonService dbMonService;

    @Inject
    private StaleEntityHelper staleEntityHelper;

    @Inject
    private IConfigCache configCache;

    @Inject
    private ApplicationDao applicationDao;

    @Inject
    private ApplicationComponentNodeDao applicationComponentNodeDao;

    @Inject
    private UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;

    @Inject
    private INodeManager nodeManager;
    
    @Inject
    private MdsDualWriteJournalManager mdsDualWriteJournalManager;

    @Inject
    private Set<IEntityLifeCycleCallBackHandler> callBackHandlers;

    @Inject
    @Apm
    private Predicate<ApplicationComponent> apmAppCompPredicate;

    @Inject
    @Apm
    private Predicate<ApplicationComponentNode> apmAppCompNodePredicate;

    @Inject
    private EntityLivenessTracker entityLivenessTracker;

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public UnresolvedBackendCallInfo[] getStaleBackendsForAccount() throws ServerException {

        long accountId = _getCurrentAccountId();

        // The backend retention period is in hours and is converted to milliseconds here. For
        // example, 24 hours becomes 24 * 60 * 60 * 1000 = 86,400,000 ms, so only applications
        // created more than a day ago are considered.
        long timeStamp = System.currentTimeMillis() - configManager.getBackendRetentionPeriod() * 60 * 60 * 1000;
        Collection<Long> applicationIds = applicationDao.getAllActiveAppIdsWithActiveAccountAndCreatedBefore(
                                                    timeStamp, accountId);

        // Returning early avoids querying backends with an empty id collection. An account with no
        // old-enough active applications has no stale backends.
        if(applicationIds.isEmpty()) {
            return new UnresolvedBackendCallInfo[0];
        }

        Map<Long, Set<Long>> appIdVsBackendIdMap = unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByApplicationIds(applicationIds);

        // No unresolved backends for these applications, so there is nothing to check for
        // staleness.
        if (appIdVsBackendIdMap.isEmpty()) {
            return new UnresolvedBackendCallInfo[0];
        }

        // The retention period is passed in hours, the same unit the helper also gets from
        // getStaleBackendsForApplication.
        Set<Long> staleBackendIds = staleEntityHelper.getStaleBackends(appIdVsBackendIdMap, configManager.getBackendRetentionPeriod());

        return unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByIds(staleBackendIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UnresolvedBackendCallInfo[] getStaleBackendsForApplication(long applicationId) throws ServerException {

        // If an app is created during retention interval, then by definition it does not have stale backends
        long retentionPeriodInHours = configManager.getBackendRetentionPeriod();
        // The application manager and the retention period in hours are handed to the helper,
        // which decides whether the app is younger than the window.
        if(staleEntityHelper.isAppCreatedDuringRetentionInterval(applicationId, applicationManager, retentionPeriodInHours))
            return new UnresolvedBackendCallInfo[0]; 

        // Get current snapshot of the resolved/non-resolved backends for the input application.
        Map<Long, Set<Long>> appIdVsBackendIdMap = unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByApplicationIds(Collections.singleton(applicationId));
        if(appIdVsBackendIdMap.isEmpty()) {
            return new UnresolvedBackendCallInfo[0];
        }

        // Determine the set of stale backends.
        Set<Long> staleBackendIds = staleEntityHelper.getStaleBackends(appIdVsBackendIdMap, configManager.getBackendRetentionPeriod());
        // Pull the data for the stale backends.
        return unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByIds(staleBackendIds);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    @Override
    public ApplicationMachine getApplicationMachine(long componentNodeId, long machineId) throws ServerException{

        // The permission check runs before any node data is loaded.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, componentNodeId, PermissionAction.VIEW, true);

        NodeProto.Node node = nodeManager.getNodeByNodeIdAndMachineId(machineId, componentNodeId);
        ApplicationMachine applicationMachine = new ApplicationMachine(node.getApplication(), node.getTier(), componentNodeId, machineId);
        applicationMachine.setApplicationComponentNodeName(node.getName());
        applicationMachine.setNodeUniqueLocalId(node.getUniqueLocalId());

        AccountProto.Account account = metadataCache.getAccountById(node.getAccount());
        // The edition is set only when the account carries one. Otherwise the ApplicationMachine
        // keeps its default.
        if (account.hasAccountEdition()) {
            AccountEdition accountEdition = AccountEdition.parseEdition(account.getAccountEdition());
            applicationMachine.setAccountEdition(accountEdition);
        }

        applicationMachine.setCoradiantIntegrationEnabled(account.getCoradiantIntegrationEnabled());
        
        return applicationMachine;

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getApplicationComponentNodeIdsByMachineId(long machineId) throws ServerException {

        // Node ids are limited to the application named "Database Monitoring" and to the current
        // account.
        Application app = applicationManager.getApplicationByName("Database Monitoring");
        return applicationComponentNodeDao.getApplicationComponentNodeIdsByMachineId(_getCurrentAccountId(), app.getId(), machineId);

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getApplicationIdForNode(long nodeId) {
        ApplicationProto.Application application = metadataCache.getApplicationForNode(nodeId);
        // -1 means the metadata cache has no application for this node.
        return application != null ? application.getId() : -1L;
    }

    // The DTO and account key are resolved now, inside the transaction. A missing account
    // therefore throws IllegalStateException before any listener is registered, and the caller's
    // transaction sees the failure.
    private void registerCreateMdsNodeEntityTransactionListener(final ApplicationComponentNodeEntity nodeEntity) {
        final ApplicationComponentNode dto = nodeEntity.toDTO();
        final String accountKey = getAccountKeyForAccountId(nodeEntity.getAccountId());

        // The journal entry is added only after a successful commit, so a rolled-back node create
        // leaves no MDS journal entry behind. It carries the DTO that was taken when the listener
        // was registered.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT_NODE, dto.getId(), JournalOperationType.CREATE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    // Same as the create listener, but it journals an UPDATE. The version comes from the DTO taken
    // at registration.
    private void registerUpdateMdsNodeEntityTransactionListener(final ApplicationComponentNodeEntity nodeEntity) {
        final ApplicationComponentNode dto = nodeEntity.toDTO();
        final String accountKey = getAccountKeyForAccountId(nodeEntity.getAccountId());

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT_NODE, dto.getId(), JournalOperationType.UPDATE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    // Fails fast when the metadata cache has no account for this id, instead of journaling with a
    // null key.
    private String getAccountKeyForAccountId(long accountId) {
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        if (account == null) {
            throw new IllegalStateException("Could not find account: " + accountId);
        }
        return account.getKey();
    }

    // Unlike the node listeners, the account key is read through the tier's application and
    // account entities rather than the metadata cache.
    private void registerCreateMdsTierEntityTransactionListener(final ApplicationComponentEntity tierEntity) {
        final ApplicationComponent dto = tierEntity.toDTO();
        final String accountKey = tierEntity.getApplication().getAccount().getKey();
        
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() { // update MDS if tx is committed.
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT, dto.getId(), JournalOperationType.CREATE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    private void registerUpdateMdsTierEntityTransactionListener(final ApplicationComponentEntity tierEntity) {
        final ApplicationComponent dto = tierEntity.toDTO();
        final String accountKey = tierEntity.getApplication().getAccount().getKey();

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() { // update MDS if tx is committed.
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT, dto.getId(), JournalOperationType.UPDATE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    // A DELETE journal entry still carries the tier DTO taken before the delete, so the id and
    // version stay available after the commit.
    private void registerDeleteMdsTierEntityTransactionListener(final ApplicationComponentEntity tierEntity) {
        final ApplicationComponent dto = tierEntity.toDTO();
        final String accountKey = tierEntity.getApplication().getAccount().getKey();

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() { // update MDS if tx is committed.
                MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), accountKey,
                        EntityType.APPLICATION_COMPONENT, dto.getId(), JournalOperationType.DELETE, dto);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    // The resolve-backend timestamp is only refreshed for each application after the commit
    // succeeds. A rollback leaves the config cache unchanged.
    private void registerSetResolveBackendModifiedTimestampTransactionListenter(final Collection<Long> applicationIds) {

        registerTransactionListener(new SuccessfulTransactionListener() {

            @Override
            protected void doSuccessfulAfterCompletion() {
                for(final long applicationId : applicationIds) {
                    configCache.setResolveBackendModifiedTimestampToCurrentForApp(applicationId);
                } 
            }
        });
    }

    // Handlers run in the iteration order of the injected set. If one handler throws, the
    // remaining handlers are skipped and the exception propagates.
    private void doAfterCreateCallBacks(Long entityId, EntityType entityType) throws ServerException {
        for (IEntityLifeCycleCallBackHandler handler : callBackHandlers) {
            handler.afterCreate(entityId, entityType);
        }
    }

    // Runs before the delete, so handlers can still see the entities. Any handler exception aborts
    // the loop and reaches the caller.
    private void doBeforeDeleteCallBacks(Set<Long> entityIds, EntityType entityType) throws ServerException {
        for (IEntityLifeCycleCallBackHandler handler : callBackHandlers) {
            handler.beforeDelete(entityIds, entityType);
        }
    }

    // Visibility is decided entirely by the injected @Apm predicate.
    @Override
    public boolean isApplicationComponentVisible(ApplicationComponent applicationComponent) {
        return apmAppCompPredicate.apply(applicationComponent);
    }

    @Override
    public boolean isApplicationComponentNodeVisible(ApplicationComponentNode applicationComponentNode) {
        return apmAppCompNodePredicate.apply(applicationComponentNode);
    }

    /**
     * Calculates the number of live nodes. It uses the timeRangeSpecifier to get the number of
     * nodes that were alive during the timeRangeSpecifier.
     */
    @Override
    public int getNumberOfLiveNodes(long tierId, TimeRangeSpecifier timeRangeSpecifier) {
        Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);

        int numberOfLiveNodes = 0;

        // With the liveness filter off, every node in the tier counts as live regardless of the
        // time range. For example, a tier with 5 nodes reports 5.
        if (!entityLivenessTracker.isEntityLivenessFilterEnabled()) {
            numberOfLiveNodes = nodeIds.size();
        }
        else {
            // Each node is checked against the tracker for the given range, so the cost grows with
            // the number of nodes in the tier.
            for (Long nodeId : nodeIds) {
                if (entityLivenessTracker.wasAlive(
                        new MemoryEfficientEntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId),
                        timeRangeSpecifier)) {
                    numberOfLiveNodes++;
                }
            }
        }

        return numberOfLiveNodes;
    }

    @Override
    public ApplicationComponentNode getAppComponentNodeWithFixedDBCollectorName(long nodeId) throws ServerException {
        ApplicationComponentNode node;
        try {
            node = getApplicationComponentNodeById(nodeId);
        } catch (EntityNotFoundException enfe) {
            // The wrapped cause is the cause of the EntityNotFoundException, not the exception
            // itself.
            throw new IllegalObjectStateException("Node data is in an invalid state.", enfe.getCause());
        }
        // Only nodes whose node type is named "DB Collector" are renamed. A null node or null node
        // type leaves the node as fetched.
        if (isApplicationComponentNodeDBCollectorType(node)) {
            // A DB Collector node takes the name of its DB monitor configuration.
            String name = getDBCollectorNameByNode(node);
            node.setName(name);
        }
        return node;
    }

    private static boolean isApplicationComponentNodeDBCollectorType(ApplicationComponentNode applicationComponentNode) {
        if (applicationComponentNode == null || applicationComponentNode.getNodeType() == null) {
            return false;
        }
        return "DB Collector".equals(applicationComponentNode.getNodeType().getName());
    }

    // The name falls back to an empty string when there is no DB server for the node or no monitor
    // config for that server. A DB Collector node can therefore end up with an empty name.
    private String getDBCollectorNameByNode(ApplicationComponentNode node) throws ServerException {
        String name = "";
        if (node == null) {
            return name;
        }
        DBServer dbServer = dbMonService.dbServerStore().getByNode(node.getId());
        if (dbServer != null) {
            DBMonitorConfig dbMonitorConfig = dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId());
            if (dbMonitorConfig != null) {
                name = dbMonitorConfig.getName();
            }
        }
        return name;
    }

    // Allows to get LiveNodeCount info for AppCompomentDTO.
    private void decorateApplicationComponentDtoWithLiveNodeCount(Collection<ApplicationComponent> applicationComponents, TimeRangeSpecifier range) {
        // A null or empty collection is left untouched. Unlike getNumberOfLiveNodes, this always
        // counts through the liveness tracker, even when the liveness filter is disabled.
        if (CollectionUtils.isNotEmpty(applicationComponents)) {
            for (ApplicationComponent applicationComponent : applicationComponents) {
                long tierId = applicationComponent.getId();
                Set<Long> nodeIds = metadataCache.getNodeIdsByTierId(tierId);

                int liveNodes = 0;
                for (long nodeId : nodeIds) {
                    if (entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(
                            EntityType.APPLICATION_COMPONENT_NODE, nodeId), range)) {
                        liveNodes++;
                    }
                }

                // This overwrites the DTO's node count with the live count for the range.
                applicationComponent.setNumberOfApplicationComponentNodes(liveNodes);
            }
        }
    }

    // Treats a node as non-APM when its name is an analytics node name.
    public static class AnalyticsAppCompNodeMatcher implements NonApmApplicationComponentNodeMatcher {

        @Override
        public boolean apply(ApplicationComponentNode input) {
            return AnalyticsNameUtils.isAnalyticsNodeName(input.getName());
        }

    }

    // Treats a tier as non-APM when its name is an analytics tier name.
    public static class AnalyticsAppCompMatcher implements NonApmApplicationComponentMatcher {

        @Override
        public boolean apply(ApplicationComponent input) {
            return AnalyticsNameUtils.isAnalyticsTierName(input.getName());
        }

    }

    // Per-agent-type rules for excluding or replacing startup options, system properties and
    // environment variables when agent change events are compared.
    private static class AgentChangeEventRules {

        /**
         * The prefix form, with a trailing underscore, is matched. Names starting with it are
         * mapped to the plain name below.
         */
        private static final String JAVA_MAIN_CLASS_NAME_WITH_SUFFIX = "JAVA_MAIN_CLASS_";
        private static final String JAVA_MAIN_CLASS_NAME = "JAVA_MAIN_CLASS";

        private enum PropertyType {
            STARTUP_OPTIONS, SYSTEM_PROP, ENV_PROP;
        }

        private enum RuleType {
            EXCLUDE, REPLACE;
        }

        private enum MatchType {
            STARTS_WITH, EQUALS;
        }

        private static class Rule {
            private final MatchType matchType;
            private final RuleType ruleType;
            private final String ruleMatchString;

            Rule(String ruleMatchString, MatchType matchType, RuleType ruleType) {
                this.ruleMatchString = ruleMatchString;
                this.matchType = matchType;
                this.ruleType = ruleType;
            }

            private String getRuleMatchString() {
                return ruleMatchString;
            }
        }

        private static class ReplaceRule extends Rule {
            private final String replaceWith;

            ReplaceRule(String ruleMatchString, MatchType matchType, String replaceWith) {
                super(ruleMatchString, matchType, RuleType.REPLACE);
                this.replaceWith = replaceWith;
            }

            private String getReplaceWith() {
                return replaceWith;
            }
        }

        /**
         * The two replace entries hold identical rules but are kept apart, so Java and proxy-based
         * agents can diverge without affecting each other.
         */
        private enum Rules {

            VMSTARTUP_OPTIONS_EXCLUSIONS_PROXY(Collections.singletonList(new Rule("-Dcomm=", MatchType.STARTS_WITH,
                    RuleType.EXCLUDE))),
            /**
             * "comm" is a prefix match, so every system property name starting with those letters
             * is excluded. The LogFactory property must match exactly.
             */
            SYSTEM_PROP_EXCLUSIONS_PROXY(Arrays.asList(new Rule("comm", MatchType.STARTS_WITH, RuleType.EXCLUDE),
                    new Rule("org.apache.commons.logging.LogFactory", MatchType.EQUALS, RuleType.EXCLUDE))),
            ENV_VARIABLES_REPLACE_PROXY(Collections.singletonList(new ReplaceRule(JAVA_MAIN_CLASS_NAME_WITH_SUFFIX,
                    MatchType.STARTS_WITH, JAVA_MAIN_CLASS_NAME))),
            ENV_VARIABLES_REPLACE_JAVA(Collections.singletonList(new ReplaceRule(JAVA_MAIN_CLASS_NAME_WITH_SUFFIX,
                    MatchType.STARTS_WITH, JAVA_MAIN_CLASS_NAME)));

            private final List<Rule> rules;

            Rules(List<Rule> rules) {
                this.rules = rules;
            }

            /**
             * Proxy-based agent types get the proxy exclusions and the proxy replace rule.
             * APP_AGENT gets no exclusions and only the env-variable replace rule. Any other agent
             * type, or any combination not listed, gets an empty list.
             */
            private static List<Rule> getRules(AgentType agentType, PropertyType propertyType, RuleType ruleType) {
                switch (agentType) {
                case PHP_APP_AGENT:
                case NODEJS_APP_AGENT:
                case NATIVE_APP_AGENT:
                case NATIVE_SDK:
                case NATIVE_DYNAMIC:
                case NATIVE_WEB_SERVER:
                case GOLANG_SDK:
                case WMB_AGENT:
                case PYTHON_APP_AGENT:
                    switch (ruleType) {
                    case EXCLUDE:
                        switch (propertyType) {
                        case STARTUP_OPTIONS:
                            return VMSTARTUP_OPTIONS_EXCLUSIONS_PROXY.rules;
                        case SYSTEM_PROP:
                            return SYSTEM_PROP_EXCLUSIONS_PROXY.rules;
                        default:
                            return Collections.emptyList();
                        }
                    case REPLACE:
                        switch (propertyType) {
                        case ENV_PROP:
                            return ENV_VARIABLES_REPLACE_PROXY.rules;
                        default:
                            return Collections.emptyList();
                        }
                    default:
                        return Collections.emptyList();
                    }

                case APP_AGENT:
                    switch (ruleType) {
                    case EXCLUDE:
                        switch (propertyType) {

                        default:
                            return Collections.emptyList();
                        }
                    case REPLACE:
                        switch (propertyType) {
                        case ENV_PROP:
                            return ENV_VARIABLES_REPLACE_JAVA.rules;
                        default:
                            return Collections.emptyList();
                        }
                    default:
                        return Collections.emptyList();
                    }
                default:
                    return Collections.emptyList();
                }
            }
        }
    }
}
