/*
 * Manages agents on the controller side. It checks incoming agent requests against the metadata
 * cache and the license manager, and it keeps agent configurations at application, tier and node
 * level through the inherited hierarchical persistor. It lists app server and machine agents,
 * showing only those tied to applications the caller can see. It also registers, lists, expires
 * and re-registers database agents. Database agent state is split between the injected record
 * keeper and static fields shared by every pooled instance: a TTL cache of re-registration tickets
 * and a per-account map of the last expiry-deletion time. Expiry deletion runs on demand from
 * getDBAgents and recordAgentConfigRequestTime, is rate-limited per account, and goes through the
 * bean's own proxy so its REQUIRED transaction applies even though both callers are marked NEVER.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.licensing.LicenseManager;
import com.appdynamics.licensing.enforcement.LicenseExclusion;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.AgentDao;
import com.appdynamics.sim.controller.biz.agents.ISimAgentCache;
import com.appdynamics.sim.controller.biz.agents.SimAgent;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.appdynamics.util.entity.dto.NodeEntityToAppServerAgentDtoConverter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.ApplicationComponentNodeProperties;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.AgentDiagnosticStats;
import com.fenvetra.ee.controller.api.dto.AppServerAgent;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.MachineAgent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBAgent;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AHierarchicalConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.GlobalConfig;
import com.fenvetra.ee.controller.beans.model.HierarchicalConfig;
import com.fenvetra.ee.controller.beans.model.Hierarchy;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentConfigurationEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;
import com.fenvetra.ee.util.cache.MaxTTLCache;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.LoggerFactory;

@HierarchicalConfig(globalConfig = @GlobalConfig(entity = AgentConfigurationEntity.class,
                                                 dto = AgentConfiguration.class),
                    subConfig = {})
@Hierarchy({EntityType.APPLICATION, EntityType.APPLICATION_COMPONENT, EntityType.APPLICATION_COMPONENT_NODE})
@Stateless
@Local(value = {IAgentManager.class, IAgentManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class AgentManagerBean
        extends AHierarchicalConfigObjectPersistorBean
        implements IAgentManagerInternal
{
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(AgentManagerBean.class);

    @Inject
    private IMachineInstanceManagerInternal machineMgr;

    @EJB
    private IMetricQueryManagerInternal metricMgr;

    @EJB
    private IApplicationComponentManagerInternal appCompMgr;

    @EJB
    private IApplicationBatchImportManagerInternal appBatchManager;

    @EJB
    private IApplicationManagerInternal appMgr;

    // This is the bean's own container proxy. Calls made through it go through the EJB container,
    // so their transaction attributes take effect; a plain call on this would skip them.
    @EJB
    private IAgentManagerInternal myself;

    @EJB
    private IDBMonService dbMonService;

    // This read-only metadata view supplies machines, nodes, agents and tier-to-node lookups for
    // request validation and enable toggling, without going through the entity manager.
    @Inject
    private IMetadataCache entityCache;

    // If any exclusion matches the requesting machine, the license check is turned off for that
    // request; the existence and account checks still run.
    @Inject
    private Set<LicenseExclusion> licenseExclusions;

    @Inject
    private LicenseManager licenseManager;

    @Inject
    private ISimAgentCache simAgentCache;

    @Inject
    private AgentDao agentDao;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @Inject
    private NodeEntityToAppServerAgentDtoConverter nodeEntityToAppServerAgentDtoConverter;

    @Inject
    private AgentDiagnosticStatsCalculator agentDiagnosticStatsCalculator;

    // Holds the per-account database agent records and the clock. Its now() supplies agent start
    // times, expiry cutoffs and deletion intervals, so replacing the clock shifts all of them
    // together.
    @Inject
    private DBAgentRecordKeeper dbAgentRecordKeeper;

    /**
     * Pending re-registration requests, purged once they exceed the cache's maximum time to live.
     */
    private static final MaxTTLCache<Long, ReregisterNodeTicket> databaseAgentIdToReregistrationRequest =
        new MaxTTLCache<>(300);

    // Warnings from the database agent methods are written through this java.util.logging logger.
    private static final Logger logger = Logger.getLogger(AgentManagerBean.class.getName());

    // Maps account id to the epoch-millis time of the last expiry deletion. It is static, so every
    // pooled instance shares it. An account with no entry has had no deletion since the class was
    // loaded, which switches the first-run rule on in
    // deleteExpiredDBAgentsThatHaveLaunchIdsIfAppropriate.
    private static final Map<Long, Long> lastDBAgentDeletionTimeByAccountId = new ConcurrentHashMap<>();

    // This JPQL joins a machine to its agent and the agent's property map; index(p) matches on the
    // map key. It returns (agent id, property value) rows for the dbagent-name key, limited to a
    // DB_AGENT on a non-historical, non-stopped machine of the given account. The enum constants
    // are spliced in as string literals when the class initialises.
    private static final String FIND_DB_AGENT_ID_AND_NAME_BY_MACHINE_ID = 
            "select a.id, p from MachineInstanceEntity e join e.machineAgent a join a.properties p" +
            " where e.accountId = :accountId" +
            " and e.historical = false" +
            " and e.status != '" + MachineInstanceStatus.STOPPED + "'" +
            " and e.id = :machineId" +
            " and a.type = '" + AgentType.DB_AGENT + "'" +
            " and index(p) = '" + "dbagent-name" + "'";

    // Matches DB_AGENT ids in the account that last started before the cutoff and have a
    // dbagent-launch-id key in their properties. Agents without a launch id never match, so this
    // cleanup never removes them.
    @VisibleForTesting
    public static final String FIND_EXPIRED_AGENT_IDS_TO_REMOVE = 
            "select distinct a.id" +
            " from AgentEntity a" +
            " where a.accountId = :accountId" +
            " and a.lastAgentStartTimestamp < :lastAgentStartTimestamp" +
            " and a.type = '" + AgentType.DB_AGENT + "'" +
            " and '" + "dbagent-launch-id" + "' in indices(a.properties)";
    
    // Appended only when there are unexpired ids to exclude, so the agentIds parameter is never
    // bound to an empty collection.
    private static final String FIND_EXPIRED_AGENT_IDS_TO_REMOVE_SUFFIX = " and a.id not in (:agentIds)";

    // Sorting newest start first lets getDBAgentByLaunchId take element zero as the most recently
    // started agent when several share a launch id.
    @VisibleForTesting
    public static final String FIND_DB_AGENT_BY_LAUNCH_ID = 
            "select a from AgentEntity a" +
            " where a.accountId = :accountId" +
            " and a.type = '" + AgentType.DB_AGENT + "'" +
            " and a.properties['" + "dbagent-launch-id" + "'] = :launchId" +
            " order by a.lastAgentStartTimestamp desc";

    // Matches on id, account and DB_AGENT type together, so an id from another account or of
    // another agent type yields no row.
    private static final String FIND_DB_AGENT_BY_ID_ACCOUNT_TYPE =
            "select a from AgentEntity a" +
            " where a.id = :id" +
            " and a.accountId = :accountId" +
            " and a.type = '" + AgentType.DB_AGENT + "'";

    // This test constructor sets only the inherited permission manager. Every injected field stays
    // null unless a test sets it.
    @VisibleForTesting
    protected AgentManagerBean(IPermissionsManagerInternal permissionsManager) {
        this.permissionManager = permissionsManager;
    }

    // Runs as a creation listener for applications; assertType rejects any other class. It stores
    // one application-level configuration per app agent type, each with default properties, so
    // every new application starts with a global config for each type.
    @Override
    public void onCreate(APersistentObject object)
        throws ServerException
    {
        ConfigObjectListenerHelper.assertType(object.getClass(), Application.class);

        // create default global agent configs on this application
        for (AgentConfiguration agentConfig : getDefaultAgentConfigurationOfAgentTypes(object.getId())) {
            super.createGlobalHierarchicalConfig(agentConfig, false);
        }
    }

    // Walks every known agent type and keeps only those SimplifiedAgentType classes as app agents,
    // so the result holds one default configuration per app agent type. It is empty only if no
    // type qualifies.
    @Override
    public Collection<AgentConfiguration> getDefaultAgentConfigurationOfAgentTypes(long applicationId)
    {
        Collection<AgentConfiguration> agentConfigurations = new ArrayList<>();

        for (AgentType agentType : AgentType.getAgentTypes()) {
            if (!SimplifiedAgentType.isAppAgent(agentType)) continue;
            agentConfigurations.add(getAgentConfigurationOfAgentType(applicationId, agentType));
        }

        return agentConfigurations;
    }

    /**
     * Creates an agent configuration for needed types with default values
     */
    private AgentConfiguration getAgentConfigurationOfAgentType(long applicationId, AgentType agentType)
    {
        // The config is keyed on the application entity plus the agent type. The override flag is
        // set and the property list comes from the shared default node properties.
        EntityDefinition attachedEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey configKey = new HierarchicalConfigKey(attachedEntity, agentType);

        AgentConfiguration globalConfig = new AgentConfiguration();
        globalConfig.setHierarchicalConfigKey(configKey);
        globalConfig.setOverride(true);
        globalConfig.setProperties(ApplicationComponentNodeProperties.getDefaultAgentConfiguration());

        return globalConfig;
    }

    // Before entities are deleted, this removes their global agent configs for every app agent
    // type. The class is mapped to an entity type first; if it has no mapping, the exception is
    // thrown before anything is deleted.
    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> ids)
        throws ServerException
    {
        Collection<AgentType> agentTypes = new ArrayList<>();

        for (AgentType agentType : AgentType.getAgentTypes()) {
            if (!SimplifiedAgentType.isAppAgent(agentType)) continue;
            agentTypes.add(agentType);
        }

        EntityType entityType = classToEntityType(objectClass);
        if (entityType == null) {
            throw new IllegalOperationException("Class to be deleted is not" + "supported");
        }

        deleteGlobalHierarchicalConfig(entityType, agentTypes, ids);
    }

    /**
     * Validate whether the agent sending the request is allowed to, optionally checking its license.
     *
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void validateAgentRequest(AControllerRequest controllerRequest, boolean checkLicense,
                                     AccountProto.Account currentAccount)
            throws ServerException {
        // Only app agent requests carry a component node id. For machine requests the -1
        // placeholder is passed on and is never read, because the machine branch does not use the
        // node id.
        boolean isAppAgentRequest = controllerRequest.isAppAgentRequest();
        long componentNodeId = -1;
        if (isAppAgentRequest) {
            final IAppAgentRequest AppAgentRequest = (IAppAgentRequest) controllerRequest;
            componentNodeId = AppAgentRequest.getComponentNodeId();
        }

        validateAgentRequest(currentAccount, isAppAgentRequest, componentNodeId, controllerRequest.getRemoteAddr(),
                controllerRequest.getRemoteHost(), controllerRequest.getAccessKey(),
                controllerRequest.getMachineId(), checkLicense);
    }

    // Resolves the account from the current login context and then runs the same checks as the
    // request-based overload.
    @Override
    public void validateAgentRequest(boolean isAgentRequest, long componentNodeId, String remoteAddr,
                                     String remoteHost, String accessKey, String machineIdStr, boolean checkLicense)
            throws ServerException
    {
        AccountProto.Account currentAccount = _getCurrentAccountProto();
        validateAgentRequest(currentAccount, isAgentRequest, componentNodeId, remoteAddr,
                remoteHost, accessKey, machineIdStr, checkLicense);
    }

    /**
     * 1. Cannot accept an request that came for agent w/o machine agent
     * 
     * 2. Attempting to check license for metric requests.
     * 
     * @param isAgentRequest Is app agent request or machine agent request.
     * @param componentNodeId Application component node id.
     * @param remoteAddr Remote IP.
     * @param remoteHost Remote hostname.
     * @param accessKey Account access key in the request.
     * @param machineIdStr Remote machine id.
     * @param checkLicense If license should be checked
     * @throws ServerException
     */
    void validateAgentRequest(AccountProto.Account currentAccount, boolean isAgentRequest, long componentNodeId,
                              String remoteAddr, String remoteHost, String accessKey, String machineIdStr,
                              boolean checkLicense)
            throws ServerException
    {
        // App agent requests are checked through their node. Everything else is checked through
        // the machine id, except the database agent sentinel. Rejections of the two expected kinds
        // are marked so the interceptor does not log them, then rethrown unchanged. Any other
        // ServerException passes through as it is.
        try {
            if (isAgentRequest) {
                validateApplicationComponentNode(currentAccount, remoteAddr, remoteHost, accessKey, machineIdStr,
                    componentNodeId, checkLicense);
            } else {
                // A literal machine id of DBAGENT_MACHINE_ID means a database agent with no
                // machine instance. For it, only the access key is verified against the DB_AGENT
                // type, with zero passed for both numeric arguments; no machine lookup happens.
                if ("DBAGENT_MACHINE_ID".equals(machineIdStr)) {
                    licenseManager.verifyAccountAccessKey(currentAccount, accessKey, AgentType.DB_AGENT, 0L, 0L);
                } else {
                    // For this branch the machine id must be numeric; parseLong throws
                    // NumberFormatException, which the catch clause does not cover.
                    EntityDefinition machineEntity =new EntityDefinition(EntityType.MACHINE_INSTANCE,
                            Long.parseLong(machineIdStr));
                    // The first exclusion that matches ends the loop; one match is enough to skip
                    // the license step in validateMachine.
                    for (LicenseExclusion licenseExclusion : licenseExclusions) {
                        if (licenseExclusion.isExcluded(machineEntity)) {
                            checkLicense = false;
                            break;
                        }
                    }
                    validateMachine(currentAccount, remoteAddr, remoteHost, accessKey, machineIdStr, checkLicense);
                }
            }
        } catch (IllegalOperationException | LicenseException ioe) {
            ioe.disableLoggingExceptionInInterceptor();
            throw ioe;
        }
    }

    /**
     * Validates machine agent related information in the request.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @VisibleForTesting
    void validateMachine(AControllerRequest request, boolean enableMachineLicenseCheck,
                         AccountProto.Account currentAccount)
            throws ServerException
    {
        // Test entry point that unpacks address, host, access key and machine id from the request
        // and runs the private check.
        validateMachine(currentAccount, request.getRemoteAddr(), request.getRemoteHost(),
                request.getAccessKey(), request.getMachineId(), enableMachineLicenseCheck);
    }

    /**
     * Checks if the machine id in the controller request is a valid machine and it has
     * associated agent license. If, license check is enabled, verifies if the requesting agent
     * is within the valid agent license, else rejects the agent.
     *
     */
    private void validateMachine(AccountProto.Account currentAccount, String remoteAddr, String remoteHost, String accessKey,
                                 String machineIdStr, boolean enableMachineLicenseCheck)
            throws ServerException
    {
        // Checks run in a fixed order: existence, then account ownership (only when the controller
        // flag is on), then, if licensing is requested, agent presence and license authorization.
        final long machineId = Long.parseLong(machineIdStr);

        // A machine missing from the cache is rejected whatever the license flag says.
        final MachineInstanceProto.MachineInstance machine = entityCache.getMachineById(machineId);
        if (machine == null) {
            throw new IllegalOperationException("Invalid machine [id:" + machineId + ", IP:" + remoteAddr + ", Host:"
                                                + remoteHost + "]. Application/Tier/Node that this machine agent"
                                                + " was associated with, may have been deleted. The machine agent"
                                                + " should attempt to re-register itself or you can reassociate this"
                                                + " machine agent with another Application component node next time the"
                                                + " machine agent is started");
        }

        // verify account ownership
        if (ControllerFlags.getInstance().isAccountMembershipChecksInMetricUploadEnabled()
                && !AccountEntity.matches(currentAccount.getId(), machine.getAccount())) {
            // Reached only when the membership flag is enabled and the account id from the request
            // does not match the machine's account.
            throw new IllegalOperationException("Invalid machine [id:" + machineId + ", IP:" + remoteAddr + ", Host:"
                                                + remoteHost + "]. Request came for account:" + currentAccount.getId()
                                                + " but machine is associated with a" + " different account:" + machine.getAccount());
        }

        // Not checking if license is valid or the machine counts towards the license
        if (!enableMachineLicenseCheck) {
            // With the license check off, a machine passes on existence and ownership alone, even
            // if it has no agent record.
            return;
        }

        // The license manager needs the machine's agent, so a machine without one is rejected
        // before authorization.
        if (!machine.hasAgent()) {
            throw new IllegalOperationException("Invalid machine [id:" + machineId + ", IP:" + remoteAddr + ", Host:"
                                                + remoteHost + "]. This machine is not associated with a machine"
                                                + " agent in the database.");
        }

        // Authorizes the access key for this machine's agent and enforces the license. Its
        // exceptions reach validateAgentRequest, which marks the expected kinds as not to be
        // logged.
        licenseManager.authorizeSystemAgentAndCheckLicense(accessKey, machine);
    }

    /**
     * Checks that the node exists, belongs to the account and the machine, and optionally checks its license.
     */
    @VisibleForTesting
    void validateApplicationComponentNode(AccountProto.Account currentAccount, String remoteAddr, String remoteHost, String accessKey,
                                          String machineIdStr, long componentNodeId, boolean enableNodeLicenseCheck)
            throws ServerException
    {
        // Node checks run in order: exists, same account (flag-gated), registered to a tier,
        // managed on a machine, on the machine the request names, then license. The first failure
        // throws, so later checks assume the earlier ones passed.
        final NodeProto.Node node = entityCache.getNodeById(componentNodeId);
        if (node == null) {
            throw new IllegalOperationException("Invalid application tier node [id:" + componentNodeId
                                                + ", IP:" + remoteAddr + ", Host:" + remoteHost + "]."
                                                + " Application/Tier/Node that this app server agent was associated with"
                                                + " may have been deleted. The app server agent should attempt to re-register"
                                                + " itself or you can reassociate this app server agent with another"
                                                + " Application/Tier/Node next time the App Server JVM is started");
        }

        // verify account ownership
        if (ControllerFlags.getInstance().isAccountMembershipChecksInMetricUploadEnabled()
                && !AccountEntity.matches(currentAccount.getId(), node.getAccount())) {
            throw new IllegalOperationException("Cannot process agent request for account:" + currentAccount.getId()
                                                + " as the node id:" + componentNodeId + " is associated with a"
                                                + " different account:" + node.getAccount());
        }

        // An unregistered node has no tier, so it is refused before any machine or license check.
        if (node.getUnregistered()) {
            throw new IllegalOperationException("Cannot process request as the node id:"
                                                + componentNodeId + " is not associated to any application tier."
                                                + " First associate the node to application tier");
        }

        // An unmanaged node has no machine, so the machine-id comparison below would be
        // meaningless for it.
        if (node.getUnmanaged()) {
            throw new IllegalOperationException("Cannot process request as the node id:"
                                                + componentNodeId + " is not associated to any machine.");
        }

        // The node must sit on the machine the request claims. For example, a node on machine 7
        // sent with machine id "8" is rejected.
        long machineId = Long.parseLong(machineIdStr);
        if (node.getMachine() != machineId) {
            throw new IllegalOperationException("Application component node id:" + componentNodeId
                                                + " is not associated to machine id:" + machineId);
        }

        // Not checking if license is valid or the node counts towards the cores
        if (!enableNodeLicenseCheck) {
            return;
        }

        // The proto stores the agent type as an int, so it is compared against the enum ordinal. A
        // DB collector skips both the agent-presence check and the license check.
        boolean isDBCollector = (AgentType.DB_COLLECTOR.ordinal() == node.getAgentType());

        // don't check license for db collector
        if (isDBCollector) {
            return;
        } else if (!node.hasAgent()) {
            throw new IllegalOperationException("Invalid application tier node [id:" + componentNodeId
                                                + ", IP:" + remoteAddr + ", Host:" + remoteHost + "]. This node"
                                                + " is not associated with an app server agent in the database.");
        }

        // Only app agent nodes that passed every earlier check reach this; it authorizes the
        // access key against the node and enforces the license.
        licenseManager.authorizeAppAgentAndCheckLicense(accessKey, node);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public AppServerAgent getAppServerAgentByNodeId(long id)
            throws ServerException {

        // Returns null in three cases: the node is missing, the converter yields null, or the
        // node's application is not in the visible set. Callers cannot tell these apart.
        ApplicationComponentNodeEntity node = appCompMgr.getApplicationComponentNodeEntity(id, false, true);
        if (null == node) {
            return null;
        }

        AppServerAgent appServerAgent = nodeEntityToAppServerAgentDtoConverter.createAppServerAgentFromApplicationComponentNodeEntity(node);

        // Visibility is membership of the agent's application id in the ids the application
        // manager returns.
        if (null != appServerAgent && getAllowedApplicationId().contains(appServerAgent.getApplicationId())) {
            return appServerAgent;
        }

        // user does not have permissions on the Application
        return null;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public AppServerAgent[] getAppServerAgents()
            throws ServerException {
        // Builds the visible application set once and reuses it for every node instead of querying
        // per node.
        List<AppServerAgent> appServerAgents = new ArrayList<>();

        // first gets ApplicationComponentNodeEntity ...
        List<ApplicationComponentNodeEntity> nodes = appCompMgr.getAllMonitoredApplicationComponentNodes();
        Set<Long> allowedApplicationId = getAllowedApplicationId();

        // ... which further gets converted to AppServerAgent
        for (ApplicationComponentNodeEntity node : nodes) {
            AppServerAgent appServerAgent = nodeEntityToAppServerAgentDtoConverter.createAppServerAgentFromApplicationComponentNodeEntity(node);

            // A node is dropped when it has no DTO, when its application is not visible, or when
            // it is a DB collector; DB collectors are never listed as app server agents.
            if (appServerAgent == null
                    || !allowedApplicationId.contains(appServerAgent.getApplicationId())
                    || appServerAgent.getAgentDetails().getType() == AgentType.DB_COLLECTOR) {
                // skip agents of applications the user has no permissions on, and db collectors
                continue;
            }

            appServerAgents.add(appServerAgent);
        }

        return appServerAgents.toArray(new AppServerAgent[appServerAgents.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MachineAgent[] getMachineAgents()
            throws ServerException
    {
        // Gathers all monitored machine ids first so the simulated-agent lookup is one batch call
        // rather than one call per machine.
        List<MachineInstanceEntity> machines = machineMgr.getAllMonitoredMachines();
        ImmutableSet.Builder<Long> machineInstanceIdsBuilder = ImmutableSet.builder();
        for (MachineInstanceEntity machineInstanceEntity : machines) {
            machineInstanceIdsBuilder.add(machineInstanceEntity.getId());
        }

        final Set<Long> machineInstanceIds = machineInstanceIdsBuilder.build();
        Map<Long, SimAgent> machineInstanceIdToSimAgent = simAgentCache.getByMachineInstanceIdsBatch(machineInstanceIds);

        // gets the applications for all monitored machine agents
        HashMap<Long, List<Long>> appLookup = createAppLookUpByMachineId();

        // The application lookup and the visible set are built once, before the loop over
        // machines.
        Set<Long> allowedApplicationId = getAllowedApplicationId();
        List<MachineAgent> machineAgents = new ArrayList<MachineAgent>();

        for (MachineInstanceEntity machine : machines) {
            // Machines whose agent is a database agent or DB collector are left out, so only other
            // machine agent types can appear in the result.
            final AgentType agentType = machine.getMachineAgent().getType();
            // skip the database agent and db collector agent.
            // only the java machine agent should be included in the user facing list of agents.
            if (agentType == AgentType.DB_AGENT || agentType == AgentType.DB_COLLECTOR) {
                continue;
            }

            long machineId = machine.getId();
            MachineAgent machineAgent = new MachineAgent();
            machineAgent.setAgentDetails(machine.getMachineAgent().toSummaryDTO());
            machineAgent.setHostName(machine.getIpAddress());
            machineAgent.setMachineId(machineId);
            boolean addMachineAgent = false;
            // A null result means the machine has no application rows at all; that is what marks
            // it standalone below.
            List<Long> machineAppIds = appLookup.get(machineId);

            if (machineAppIds != null) {
                // Null application ids are skipped, and duplicates collapse in the set. The array
                // stored on the DTO holds every non-null id, including applications the caller
                // cannot see.
                Set<Long> appIdsSet = new HashSet<Long>();
                for (Long appId : machineAppIds) {
                    if (appId == null) {
                        continue;
                    }
                    appIdsSet.add(appId);
                    // Once a visible application is found the flag stays true, so one visible
                    // application is enough to include the machine.
                    if (!addMachineAgent) {
                        addMachineAgent = allowedApplicationId.contains(appId);
                    }
                }
                machineAgent.setApplicationIds(ArrayUtils.setToPrimitiveArray(appIdsSet));
            }

            boolean isPhysicalOrContainerAware = false;
            // A machine with no simulated-agent entry is treated as physical. Only physical and
            // container-aware machines are listed.
            Optional<SimAgent> simAgent = Optional.fromNullable(machineInstanceIdToSimAgent.get(machineId));
            SimMachineType machineType = SimMachineType.PHYSICAL;
            if (simAgent.isPresent()) {
                machineType = simAgent.get().getSimMachineType();
            }
            if (machineType == SimMachineType.PHYSICAL
                    || machineType == SimMachineType.CONTAINER_AWARE) {
                isPhysicalOrContainerAware = true;
            }

            // Inclusion needs both conditions: standalone or tied to a visible application, and
            // physical or container-aware. For example, apps [3, null, 5] with visible {5} give
            // ids {3, 5} and include the machine only if it is physical or container-aware.
            machineAgent.setStandalone(machineAppIds == null);
            if (machineAgent.isStandalone() || addMachineAgent) {
                if (isPhysicalOrContainerAware) {
                    machineAgents.add(machineAgent);
                }
            }
        }

        return machineAgents.toArray(new MachineAgent[machineAgents.size()]);
    }

    private Set<Long> getAllowedApplicationId()
            throws ServerException
    {
        // The visible set is the id set of every application the application manager returns,
        // hidden ones included. The listing methods treat membership in it as permission to see an
        // agent.
        final APersistentObject[] objects = appMgr.getAllApplicationsIncludingHidden();
        return com.fenvetra.ee.controller.api.dto.Application.getIdSet(Arrays.asList(objects));
    }

    /**
     * Machine id to application id lookup
     *
     */
    private HashMap<Long, List<Long>> createAppLookUpByMachineId()
            throws ServerException
    {
        // Each row is [machineId, appId]. A new list starts whenever the machine id differs from
        // the previous row's, so rows for one machine are expected to be adjacent. For example,
        // (1,10),(1,11),(2,10) gives {1:[10,11], 2:[10]}. A machine id that reappears later starts
        // a fresh list, which replaces the earlier one in the map.
        List<Object[]> maToAppIds = machineMgr.getAppIdsForAllMonitoredMachines();
        Long prevMachineId = null;
        HashMap<Long, List<Long>> appLookup = new HashMap<Long, List<Long>>();
        List<Long> appIds = null;

        for (Object[] row : maToAppIds) {
            Long machineId = (Long) row[0];
            Long appId = (Long) row[1];

            if (!machineId.equals(prevMachineId)) {
                appIds = new ArrayList<Long>();
                prevMachineId = machineId;
                appLookup.put(machineId, appIds);
            }

            // Null application ids are kept here and filtered out later by getMachineAgents.
            appIds.add(appId);
        }// for each row

        return appLookup;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AgentDiagnosticStats getAgentDiagnosticStats(EntityDefinition scope, TimeRangeSpecifier range)
            throws ServerException
    {
        // Delegates the whole calculation and passes along the inherited configManager.
        return agentDiagnosticStatsCalculator.calculateStats(scope, range, configManager);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void copyAgentConfiguration(HierarchicalConfigKey src, HierarchicalConfigKey dest)
            throws ServerException
    {
        // Dest is a follower
        checkPermission(dest.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        // NOTE: src is a leader and not checked
        super.copyGlobalConfiguration(src, dest, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteCustomAgentConfiguration(AgentConfiguration configuration)
            throws ServerException
    {
        // configuration is a follower
        checkPermission(configuration.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        // deleteAgentConfigurationByKey repeats the permission check and also refuses to delete a
        // root configuration.
        deleteAgentConfigurationByKey(configuration.getHierarchicalConfigKey());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeChildrenCustomAgentConfiguration(HierarchicalConfigKey parentKey)
            throws ServerException
    {
        checkPermission(parentKey.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        // The parent must exist. It is set to override and its change timestamp is updated before
        // the children's custom configs are removed, so the parent's values are the ones in force
        // afterwards.
        AGlobalHierarchicalConfigEntity globalEntity = getGlobalConfigEntityByKey(parentKey, true);
        globalEntity.setOverride(true);
        globalEntity.updateConfigChangeTimestamp();

        // Need to delete all the children configs if they have custom configuration
        Set<EntityDefinition> childDefs = getAllChildrenConfigurations(parentKey);
        Set<Long> nodeIds = new HashSet<>();
        Set<Long> tierIds = new HashSet<>();

        // Children are grouped by level. Any child that is neither a tier nor a node throws, and
        // the parent update above is already done by then, within the same transaction.
        for (EntityDefinition entityDefinition : childDefs) {
            if (EntityType.APPLICATION_COMPONENT.equals(entityDefinition.getEntityType())) {
                tierIds.add(entityDefinition.getEntityId());
            } else if (EntityType.APPLICATION_COMPONENT_NODE.equals(entityDefinition.getEntityType())) {
                nodeIds.add(entityDefinition.getEntityId());
            } else {
                throw new InternalServerException("Invalid EntityType for removing custom config");
            }
        }

        // Deletion calls are issued only for non-empty groups, and each one covers only the parent
        // key's agent type.
        if (tierIds.size() > 0) {
            this.deleteGlobalHierarchicalConfig(EntityType.APPLICATION_COMPONENT, Collections.singleton(parentKey.getAgentType()), tierIds);
        }

        if (nodeIds.size() > 0) {
            this.deleteGlobalHierarchicalConfig(EntityType.APPLICATION_COMPONENT_NODE, Collections.singleton(parentKey.getAgentType()), nodeIds);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AgentConfiguration updateAgentConfiguration(AgentConfiguration configuration)
            throws ServerException
    {
        // Requires config permission on the entity the configuration is attached to, then saves
        // through the inherited persistor.
        checkPermission(configuration.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        return super.updateGlobalHierarchicalConfig(configuration, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AgentConfiguration updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded(AgentConfiguration configuration)
            throws ServerException
    {
        checkPermission(configuration.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        // After saving, the first property named disable-agent drives enabling or disabling the
        // agents under the configuration's entity. Only that one property is acted on, because the
        // loop breaks after it.
        AgentConfiguration agentConfiguration =  super.updateGlobalHierarchicalConfig(configuration, false);

        Property[] properties = agentConfiguration.getProperties();
        if (null != properties) {
            for (Property property : properties) {
                if (!property.getDefinition().getName().equals("disable-agent")) {
                    continue;
                }

                // update application component node / node associated with the application

                // if the agent state is enabled, disableMonitoringFlag has to be false
                boolean enabledFlag = !Boolean.parseBoolean(property.getStringValue());
                // A config change never sets the monitoring-disabled flag. For example,
                // disable-agent "true" gives enabledFlag false, which disables the agents while
                // leaving monitoring flagged as on.
                boolean disableMonitoringFlag = false;

                long[] entityIds;
                EntityType entityType;
                // An application passes its own id. A tier is expanded to its node ids from the
                // cache and handled as nodes, because toggleAgentEnableForEntities only accepts
                // applications and nodes. A node passes itself. Any other entity type throws.
                switch (agentConfiguration.getAttachedEntity().getEntityType()) {
                    case APPLICATION:
                        entityIds = new long[] {agentConfiguration.getAttachedEntity().getEntityId()};
                        entityType = EntityType.APPLICATION;
                        break;
                    case APPLICATION_COMPONENT:
                        // For example, a tier with nodes {4, 9} becomes entity ids [4, 9] of node
                        // type.
                        final Set<Long> nodeIds = entityCache.getNodeIdsByTierId(
                                agentConfiguration.getAttachedEntity().getEntityId());

                        entityIds = ArrayUtils.setToPrimitiveArray(nodeIds);
                        entityType = EntityType.APPLICATION_COMPONENT_NODE;
                        break;
                    case APPLICATION_COMPONENT_NODE:
                        entityIds = new long[] {agentConfiguration.getAttachedEntity().getEntityId()};
                        entityType = EntityType.APPLICATION_COMPONENT_NODE;
                        break;
                    default:
                        throw new IllegalOperationException("Entity type not supported:"
                                + agentConfiguration.getAttachedEntity().getEntityType());
                }

                toggleAgentEnableForEntities(enabledFlag, entityIds, entityType, disableMonitoringFlag);
                break;
            }// for each property
        }

        return agentConfiguration;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EntityDefinition[] updateAgentPropertyForAllNodes(long appId, Property newValue)
            throws ServerException
    {
        // Writes one property into every existing configuration of the application: first at
        // application level for each app agent type, then tiers, then nodes. It returns the
        // entities whose stored value actually changed. An application can be listed once per
        // agent type that changed.
        EntityDefinition appEntity = new EntityDefinition(EntityType.APPLICATION, appId);
        checkPermission(appEntity, PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        // need to get a list of all the app component nodes in this app
        List<EntityDefinition> changedList = new ArrayList<>();

        // changes app config
        final AgentType[] allAppAgentTypes= AgentType.getAllAppAgents();
        for (AgentType agentType : allAppAgentTypes) {
            updateNodePropertyForEntity(EntityType.APPLICATION, appId, agentType, newValue, changedList);
        }

        // changes the tier config
        final ApplicationComponent[] comps = appCompMgr.getAllApplicationComponents(appId);
        for (ApplicationComponent comp : comps) {
            for (AgentType agentType : allAppAgentTypes) {
                // Lookups do not fall back to ancestors, so a tier with no config of its own
                // returns null and is skipped. The loop stops at the first agent type that has a
                // config, whether or not its value changed.
                AgentConfiguration customConfigForNode =
                    updateNodePropertyForEntity(EntityType.APPLICATION_COMPONENT, comp.getId(), agentType, newValue, changedList);
                if (customConfigForNode != null) {
                    // we assume if a custom config is defined at a certain agent type, then it applies to all agent types under the same agent version
                    break;
                }
            }
        }

        final ApplicationComponentNode[] nodes = appCompMgr.getApplicationComponentNodesByApplicationId(appId);
        for (ApplicationComponentNode node : nodes) {
            // A node with no app agent is looked up under the plain APP_AGENT type.
            updateNodePropertyForEntity(EntityType.APPLICATION_COMPONENT_NODE, node.getId(),
                node.getAppAgent() == null ? AgentType.APP_AGENT : node.getAppAgent().getType(), newValue, changedList);
        }

        return changedList.toArray(new EntityDefinition[changedList.size()]);
    }

    // Returns the config found even when nothing changed, so callers can tell "exists" apart from
    // "was updated".
    private AgentConfiguration updateNodePropertyForEntity(EntityType entityType, long entityId,
            AgentType agentType, Property newValue, List<EntityDefinition> changedList)
            throws ServerException
    {
        HierarchicalConfigKey key = new HierarchicalConfigKey();
        key.setAttachedEntity(new EntityDefinition(entityType, entityId));
        key.setAgentType(agentType);
        AgentConfiguration customConfigForNode = getAgentConfiguration(key, false);

        if (updateNodeProperty(customConfigForNode, newValue)) {
            changedList.add(new EntityDefinition(entityType, entityId));
        }
        return customConfigForNode;
    }

    // Null means there is nothing to update. When the value changed, the new array is saved
    // through updateAgentConfiguration, which repeats the permission check.
    private boolean updateNodeProperty(AgentConfiguration customConfigForNode, Property newValue)
        throws ServerException
    {
        if (customConfigForNode != null) {
            Property[] props = customConfigForNode.getProperties();
            // The holder acts as an output parameter from updatePropertyArray. The identity
            // comparison with Boolean.TRUE works because only the Boolean constants are ever
            // stored in it.
            AtomicReference<Boolean> changed = new AtomicReference<>(Boolean.FALSE);
            props = updatePropertyArray(props, newValue, changed);
            if (changed.get() == Boolean.TRUE) {
                customConfigForNode.setProperties(props);
                updateAgentConfiguration(customConfigForNode);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the property in the array, appending it if it is not present.
     *
     * @param changed - an output parameter that tells the caller if the array was actually changed
     */
    private Property[] updatePropertyArray(Property[] props, Property newProperty, AtomicReference<Boolean> changed)
    {
        // Matching is by definition name. A matching property is changed in place, so the same
        // array comes back. A missing one is appended into a new array one slot longer.
        changed.set(Boolean.FALSE);
        for (Property prop : props) {
            if (prop.getDefinition().getName().equals(newProperty.getDefinition().getName())) {
                // we found the property to change
                if (!prop.getStringValue().equals(newProperty.getStringValue())) {
                    changed.set(Boolean.TRUE);
                    // For example, with [a=1, b=2] and new b=3, b is updated inside the existing
                    // object. New c=4 instead yields [a=1, b=2, c=4], and changed is true.
                    prop.setStringValue(newProperty.getStringValue());
                }
                // Returning on the first name match means a duplicate name later in the array is
                // never touched.
                return props;
            }
        }

        Property[] newProps = new Property[props.length + 1];
        System.arraycopy(props, 0, newProps, 0, props.length);
        newProps[newProps.length - 1] = newProperty;
        changed.set(Boolean.TRUE);
        return newProps;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public boolean updateAgentProperty(HierarchicalConfigKey key, Property property)
            throws ServerException
    {
        // Works only on the configuration stored at the key's own level, since ancestors are not
        // consulted. It returns false when no such configuration exists.
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        AgentConfigurationEntity existingEntity = getAgentConfigurationEntity(key, false);
        if (existingEntity == null) {
            return false;
        }

        EntityManager entityManager = getEntityManager();

        // The existing entity is copied to a DTO and rebuilt as a new entity. The new entity is
        // then merged, so the change goes through the audited DTO-to-entity path.
        AgentConfiguration dto = existingEntity.toDTO();
        Property[] properties = dto.getProperties();
        // Whether a property with the same name already exists decides between add and update.
        Property propertyToUpdate = Property.getProperty(properties, property.getDefinition().getName());

        // Update DTO then convert back to entity so that we get audit
        AgentConfigurationEntity entity = new AgentConfigurationEntity();
        entity.fromDTO(dto, entityManager);

        if (propertyToUpdate == null) {
            entity.addAgentConfigurationProperty(property, entityManager);
        } else {
            entity.updateAgentConfigurationProperty(property, entityManager);
        }

        entity = entityManager.merge(entity);
        // The audit session is attached to the managed instance returned by merge, not to the
        // detached copy built above.
        auditLogService.attachAuditSession(entity);

        return true;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AgentConfiguration createAgentConfiguration(AgentConfiguration dto)
            throws ServerException
    {
        // Requires config permission on the target entity, then creates the configuration as a
        // global hierarchical config.
        checkPermission(dto.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        return super.createGlobalHierarchicalConfig(dto, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Collection<AgentConfigurationEntity> generateAgentConfigurationEntitiesForBatchImport(
            Collection<AgentConfiguration> agentConfigurations, MySQLBatchImportData batchImportData)
            throws ServerException
    {
        // Loads the target application entity and hands it, with the configurations, to the batch
        // import manager, which builds the entity objects.
        ApplicationEntity applicationEntity  = appMgr.getApplicationEntity(batchImportData.getApplicationId(), true);
        return appBatchManager.generateEntitiesForBatchImport(agentConfigurations,
            AgentConfigurationEntity.class, Optional.of(applicationEntity));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public AgentConfigurationEntity getAgentConfigurationEntity(HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException {
        // The result map is keyed by DTO class, and the first agent configuration entry is
        // returned. An empty list gives null.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, true);
        Map<Class, List<AHierarchicalConfigEntity>> entityMap = super.safeGetGlobalAndSubConfigurationEntitiesAt(key,
                filter, false);

        List<AHierarchicalConfigEntity> list = entityMap.get(AgentConfiguration.class);
        if (list.isEmpty()) {
            return null;
        } else {
            return (AgentConfigurationEntity) list.get(0);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public AgentConfiguration getAgentConfiguration(HierarchicalConfigKey key, boolean checkAncestors)
            throws ServerException
    {
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, true);
        // The DTO counterpart of getAgentConfigurationEntity: same filter, null when nothing is
        // found, otherwise element zero.
        APersistentObject[] agentConfigArray = super.safeGetGlobalAndSubConfigurationsAt(key, filter,
            AgentConfiguration.class);

        if (agentConfigArray.length == 0)
            return null;
        else
            return (AgentConfiguration) agentConfigArray[0];
    }

    private AgentConfigurationEntity getAgentConfigurationEntityInternal(HierarchicalConfigKey key,
        boolean checkAncestors) throws ServerException {
        // Identical to getAgentConfigurationEntity except that true is passed as the last lookup
        // argument.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, true);
        Map<Class, List<AHierarchicalConfigEntity>> entityMap = super.safeGetGlobalAndSubConfigurationEntitiesAt(key,
            filter, true);

        List<AHierarchicalConfigEntity> list = entityMap.get(AgentConfiguration.class);
        if (list.isEmpty()) {
            return null;
        } else {
            return (AgentConfigurationEntity) list.get(0);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void overrideChildrenAgentConfiguration(HierarchicalConfigKey parentKey)
            throws ServerException
    {
        checkPermission(parentKey.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        // Requires permission on the parent before the inherited persistor overrides the
        // children's configurations.
        super.overrideChildrenConfigurations(parentKey);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AgentConfiguration[] getAllSummaryAgentConfigurationsUnderApplication(long applicationId)
            throws ServerException
    {
        EntityDefinition def = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // The cast assumes the persistor returns an array whose runtime type is
        // AgentConfiguration[].
        return (AgentConfiguration[]) super.getAllGlobalConfigurations(def);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AgentConfigurationEntity getAgentConfigurationByComponentNodeIdInternal(long componentNodeId)
            throws ServerException
    {
        // A node with no resolvable config key yields null. Otherwise the lookup includes
        // ancestors, so a node without its own config gets its nearest ancestor's.
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentNodeIdInternal(componentNodeId);
        if (key == null) return null;

        return getAgentConfigurationEntityInternal(key, true);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAgentConfigurationByKey(HierarchicalConfigKey key)
            throws ServerException
    {
        // The root check comes before the permission check, and both come before anything is
        // deleted.
        validateNotRoot(key);
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        deleteGlobalHierarchicalConfig(key.getAttachedEntity().getEntityType(),
                Collections.singleton(key.getAgentType()), Collections.singleton(key.getAttachedEntity().getEntityId()));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAgentConfigurationById(long id)
            throws ServerException
    {
        // Loads the entity by id and derives its key, then deletes exactly that entity id,
        // applying the same root and permission checks as deleting by key.
        AgentConfigurationEntity entity = (AgentConfigurationEntity) getGlobalConfigEntityById(AgentConfiguration.class, id, true);

        HierarchicalConfigKey key = entity.getHierarchicalConfigKey().toDTO();
        validateNotRoot(key);
        checkPermission(key.getAttachedEntity(), PermissionAction.CONFIG_AGENT_PROPERTIES, true);

        deleteGlobalHierarchicalConfigEntities(key.getAttachedEntity().getEntityType(),
                Collections.singleton(key.getAgentType()), Collections.singleton(key.getAttachedEntity().getEntityId()),
                Collections.singletonList(id));
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public AgentConfiguration[] getAgentConfigsByEntityDef(EntityDefinition entityDef)
    {
        // Same runtime-array assumption as getAllSummaryAgentConfigurationsUnderApplication.
        return (AgentConfiguration[]) super.getGlobalConfigsByEntityDef(entityDef);
    }

    // Builds a boolean disable-agent property whose default is "false"; the value is "true" when
    // the agent is to be disabled.
    private Property getProperty(boolean agentDisabledPropertyValue) {
        PropertyDefinition propertyDefinition = new PropertyDefinition();
        propertyDefinition.setType(PropertyType.BOOLEAN);
        propertyDefinition.setDefaultStringValue("false");
        propertyDefinition.setName("disable-agent");

        Property property = new Property();
        property.setDefinition(propertyDefinition);
        property.setStringValue(agentDisabledPropertyValue ? "true" : "false");
        return property;
    }

    /**
     * Update all tiers and nodes under the agent entities id passed in.
     *
     * @param entityIds Id of entities for the give type
     * @param entityType The type of entity
     * @return node ids of the given application or the node id passed in
     * @throws IllegalOperationException
     */
    private long[] getNodesFromEntities(long[] entityIds, EntityType entityType)
        throws IllegalOperationException {
        long[] nodeIds;
        switch (entityType) {
            case APPLICATION:
                nodeIds = appCompMgr.getAllApplicationComponentNodeIds(entityIds);
                break;
            case APPLICATION_COMPONENT_NODE:
                nodeIds = entityIds;
                break;
            default:
                throw new IllegalOperationException("Entity type not supported:"
                    + entityType);
        }
        return nodeIds;

    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isNodeMonitoringDisabled(long nodeId) {
        // Reads the cache only. It returns false when the node has no agent or the proto field was
        // never set.
        final AgentProto.Agent agent = entityCache.getAgentForNode(nodeId);
        if ((agent != null) && agent.hasIsDisableMonitoring()) {
            return agent.getIsDisableMonitoring();
        }

        return false;
    }

    /**
     * Enables / disables the agents, and optionally marks it as a fully disabled agent.
     * @throws ServerException 
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void toggleAgentEnableForEntities(boolean agentEnableFlag, long[] entityIds, EntityType entityType,
                                             boolean disableMonitoringFlag)
        throws ServerException
    {
        // Enabling always clears the monitoring-disabled flag, whatever the caller passed.
        if (agentEnableFlag) {
            // ignore disableMonitoringFlag
            disableMonitoringFlag = false;
        }

        switch (entityType) {
            case APPLICATION:
                // For applications, the disable-agent property is also rewritten in every
                // application, tier and node configuration. For nodes, only the status flags below
                // change.
                setAgentDisabledPropertyOnAllAgentsOfApplications(entityIds, !agentEnableFlag);
                break;
            case APPLICATION_COMPONENT_NODE:
                // no need to do anything else for actual node
                break;
            default:
                throw new IllegalOperationException("Entity type not supported:"
                    + entityType);
        }

        // For example, disabling application 12 with the monitoring flag set writes disable-agent
        // "true" across its configs, then marks all of its nodes disabled with monitoring
        // disabled.
        final long[] nodeIds = getNodesFromEntities(entityIds, entityType);
        appCompMgr.updateApplicationComponentNodesDisableStatus(nodeIds, !agentEnableFlag, disableMonitoringFlag);
    }

    /**
     * Set the given disable property flag on all the child tiers/nodes for a given application.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void setAgentDisabledPropertyOnAllAgentsOfApplications(long[] applicationIds, boolean agentDisabledPropertyValue) throws ServerException {
        // Null or empty input does nothing, so no permission check runs either.
        if (applicationIds == null || applicationIds.length == 0) {
            return;
        }
        Property property = getProperty(agentDisabledPropertyValue);

        for (long appId : applicationIds) {
            // Each application goes through updateAgentPropertyForAllNodes, so each is
            // permission-checked on its own.
            updateAgentPropertyForAllNodes(appId, property);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AAppDynamicsAgent registerDBAgent(String hostInternalName, String agentRuntime,
            String agentInstallDir, String agentVersion, Map<String, String> agentProperties)
            throws ServerException {
        // create or update the agent
        AgentEntity agentEntity = null;
        // If the agent reports a launch id, the newest agent in this account with the same launch
        // id is reused, so a restarted agent updates its existing record instead of creating a new
        // one.
        String launchId = null;
        if (agentProperties != null) {
            launchId = agentProperties.get("dbagent-launch-id");
        }
        if (launchId != null) {
            agentEntity = getDBAgentByLaunchId(launchId);
        }
        boolean isNew = false;
        // A new entity is persisted only after registerAgentInfo has filled it. An existing one is
        // write-locked before it is modified.
        if (agentEntity == null) {
            agentEntity = new AgentEntity();
            // persist later
            isNew = true;
        } else {
            agentEntity.setEntityWriteLock();
        }

        // translate DB agent object
        AAppDynamicsAgent databaseAgent = new AAppDynamicsAgent();
        databaseAgent.setAgentVersion(agentVersion);
        databaseAgent.setType(AgentType.DB_AGENT);
        databaseAgent.setInstallDir(agentInstallDir);
        databaseAgent.setLatestAgentRuntime(agentRuntime);

        // The start time comes from the record keeper's clock, which is the same clock expiry is
        // measured against.
        final Instant nowInstant = dbAgentRecordKeeper.now();
        databaseAgent.setLastStartTime(Date.from(nowInstant));
        
        // set properties
        if (agentProperties == null) {
            // A caller-supplied map is changed in place. The default name is added if missing, and
            // the host name is always set.
            agentProperties = new HashMap<String, String>();
        }
        String agentName = agentProperties.get("dbagent-name");
        if (agentName == null) {
            agentName = "Default Database Agent";
            agentProperties.put("dbagent-name", agentName);
        }
        // set the host name as a property for easier searches
        agentProperties.put("dbagent-host-name", hostInternalName);
        
        // convert String keyed Map to NameValuePair[]
        NameValuePair[] latestAgentProperties = new NameValuePair[agentProperties.size()];
        // Array order follows the map's key-set iteration order.
        int n = 0;
        Set<String> agentPropertyNames = agentProperties.keySet();
        for (String name : agentPropertyNames) {
            String value = agentProperties.get(name);
            NameValuePair pair = new NameValuePair(name, value);
            latestAgentProperties[n] = pair;
            n++;
        }
        databaseAgent.setLatestAgentProperties(latestAgentProperties);

        EntityManager entityManager = getEntityManager();
        agentEntity.registerAgentInfo(databaseAgent, entityManager, _getCurrentAccountId());
        if (isNew) {
            entityManager.persist(agentEntity);
        }
        // flush to ensure the ID is assigned
        entityManager.flush();

        // The flush above assigns the id of a new entity before the summary is built, so the
        // record keeper stores the real agent id.
        DBAgent dbAgent = toDBAgent(agentEntity);
        dbAgentRecordKeeper.registerDBAgent(_getCurrentAccountId(), dbAgent);
        return agentEntity.toDTO();
    }

    private DBAgent toDBAgent(AgentEntity databaseAgentEntity) {
        // Name and host come from the property map and are null when the key is absent.
        Map<String, String> agentProperties = databaseAgentEntity.getProperties();
        String agentName = agentProperties.get("dbagent-name");
        String hostName = agentProperties.get("dbagent-host-name");

        DBAgent dbAgent = new DBAgent();
        dbAgent.setAgentDetails(databaseAgentEntity.toSummaryDTO());
        dbAgent.setAgentName(agentName);
        dbAgent.setHostName(hostName);
        return dbAgent;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public boolean registerExistingDBAgent(long agentId, long accountId) {
        // Runs with no transaction. It looks the agent up by id, account and type, returns false
        // when there is no match, and otherwise records the first match under the given account
        // rather than the current one.
        Query query = getEntityManager().createQuery(FIND_DB_AGENT_BY_ID_ACCOUNT_TYPE);
        query.setParameter("id", agentId);
        query.setParameter("accountId", accountId);

        List<AgentEntity> agentEntities = query.getResultList();
        if (agentEntities.isEmpty()) {
            return false;
        }

        AgentEntity agentEntity = agentEntities.get(0);
        DBAgent dbAgent = toDBAgent(agentEntity);
        dbAgentRecordKeeper.registerDBAgent(accountId, dbAgent);
        return true;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public String[] getAvailableDBAgentNames()
            throws ServerException {
        // get agent names in configs first
        List<DBMonitorConfig> dbMonConfigs;
        try {
            // A failure to read monitor configs, including any Throwable, is logged and treated as
            // having no configs. Names are still returned from the record keeper.
            dbMonConfigs = this.dbMonService.dbMonitorConfigStore().getAll();
        } catch (Throwable t) {
            // log a warning and continue without configs
            logger.log(Level.WARNING, "Could not retrieve configs", t);
            dbMonConfigs = Collections.emptyList();
        }

        Set<String> agentNamesInConfigsAsSet = new HashSet<String>();
        for (DBMonitorConfig dbMonConfig : dbMonConfigs) {
            String name = dbMonConfig.getAgentName();
            agentNamesInConfigsAsSet.add(name);
        }

        return dbAgentRecordKeeper.getAvailableDBAgentNames(_getCurrentAccountId(), agentNamesInConfigsAsSet);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public DBAgent[] getDBAgents()
            throws ServerException {
        try {
            // An expiry purge is attempted before listing. Its failure is logged and the listing
            // still returns.
            deleteExpiredDBAgentsThatHaveLaunchIdsIfAppropriate();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Could not purge expired database agents if appropriate", ex);
        }

        return dbAgentRecordKeeper.getDBAgents(_getCurrentAccountId());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String[] getAgentIdAndNameByMachineId(long machineId)
            throws ServerException {
        // Only the first row is used. For example, raw row [42, "db-a"] becomes {"42", "db-a"}.
        // With no row the method returns null.
        Query query = getEntityManager().createQuery(FIND_DB_AGENT_ID_AND_NAME_BY_MACHINE_ID);
        query.setParameter("accountId", _getCurrentAccountId());
        query.setParameter("machineId", machineId);
        List<Object[]> agentIdAndNameList = (List<Object[]>) query.getResultList();
        if (agentIdAndNameList.isEmpty()) {
            return null;
        }
        Object[] rawRow = agentIdAndNameList.get(0);

        String[] row = new String[2];
        row[0] = String.valueOf(rawRow[0]);
        row[1] = String.valueOf(rawRow[1]);

        return row;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public String getAgentNameByAgentId(long agentId)
            throws ServerException {
        // The record keeper returns null for an id it does not know in this account; the
        // re-registration methods treat that as not found.
        return dbAgentRecordKeeper.getAgentName(_getCurrentAccountId(), agentId);
    }

    private AgentEntity getDBAgentByLaunchId(String launchId) throws ServerException {
        Query query = getEntityManager().createQuery(FIND_DB_AGENT_BY_LAUNCH_ID, AgentEntity.class);
        query.setParameter("accountId", _getCurrentAccountId());
        query.setParameter("launchId", launchId);

        // Several agents can share a launch id; the query's sort makes element zero the newest.
        List<AgentEntity> dbAgents = query.getResultList();
        if (dbAgents.isEmpty()) {
            return null;
        }
        
        // the most recently started agent comes first due to the sort
        return dbAgents.get(0);
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public Long getAuthoritativeDBAgentId(String dbAgentName) throws ServerException {
        return dbAgentRecordKeeper.getAuthoritativeAgentId(_getCurrentAccountId(), dbAgentName);
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public void recordAgentConfigRequestTime(Long agentId) throws ServerException {
        // The config request time is recorded first, so the purge that follows already counts this
        // agent as seen.
        dbAgentRecordKeeper.recordConfigRequestTime(_getCurrentAccountId(), agentId);

        try {
            // this is effectively a delete job, done on demand
            deleteExpiredDBAgentsThatHaveLaunchIdsIfAppropriate();
        } catch (Exception ex) {
            logger.log(Level.WARNING,
                "Could not purge expired database agents if appropriate while recording config request time for agent "
                    + agentId, ex);
        }
    }

    /**
     * If it's been long enough since the last deletion, deletes expired DB Agents that have launch IDs,
     * where expired DB Agents are ones that we haven't seen a config request from recently.
     * This only applies to DB Agents that have launch IDs; agents without launch IDs are never deleted here.
     */
    private void deleteExpiredDBAgentsThatHaveLaunchIdsIfAppropriate() throws ServerException {
        // this is effectively a delete job, done on demand

        boolean performDeletion = false;
        // An account's first deletion happens only once the record keeper has existed longer than
        // the expiry period, so agents have time to report after a restart. For example, with
        // 30-minute expiry and the keeper created at 10:00, a call at 10:20 does nothing and
        // records nothing; a call at 10:31 deletes and records 10:31.
        long accountId = _getCurrentAccountId();
        if (!lastDBAgentDeletionTimeByAccountId.containsKey(accountId)) {
            // this is our first time deleting for this account, so make sure it is long enough since our last restart
            int expiryMinutes = KAppServerConstants.getDBAgentRecordExpiryMinutes();
            long expiryMillis = TimeUnit.MINUTES.toMillis(expiryMinutes);
            long now = dbAgentRecordKeeper.now().toEpochMilli();
            long nowMinusExpiryMillis = now - expiryMillis;

            if (dbAgentRecordKeeper.getCreationInstant().toEpochMilli() < nowMinusExpiryMillis) {
                // only delete agents if the record keeper has existed for longer than the expiry period,
                // and record this deletion time
                lastDBAgentDeletionTimeByAccountId.put(accountId, now);
                performDeletion = true;
            }
        } else {
            // Later deletions need strictly more than the interval since the last one. For
            // example, with a 5-minute interval and the last deletion at 10:31:00, a call at
            // 10:36:00 (a difference of exactly 300000 ms) is skipped, but 10:36:01 deletes.
            int deleteEveryMinutes = KAppServerConstants.getDBAgentDeleteExpiredRecordMinutes();

            long deleteEveryMillis = TimeUnit.MINUTES.toMillis(deleteEveryMinutes);
            long lastDeletionTime = lastDBAgentDeletionTimeByAccountId.get(accountId);
            long now = dbAgentRecordKeeper.now().toEpochMilli();
            long diff = now - lastDeletionTime;
            if (diff > deleteEveryMillis) {
                // only delete agents if the deletion interval has passed since the last deletion,
                // and record this deletion time
                lastDBAgentDeletionTimeByAccountId.put(accountId, now);

                performDeletion = true;
            }
        }

        // The deletion time is stored before deleting, so a failed attempt still waits a full
        // interval before the next try.
        if (performDeletion) {
            // delete DB Agents that haven't been seen recently
            // called through the bean proxy so that its transaction attribute applies
            myself.deleteExpiredDBAgentsThatHaveLaunchIds();
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @VisibleForTesting
    @Override
    public void clearDBAgentRecordKeeper() throws ServerException {
        // Clears only the current account's records.
        dbAgentRecordKeeper.clearAllRecords(_getCurrentAccountId());
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @VisibleForTesting
    @Override
    public boolean isDBAgentRecordKeeperEmpty() throws ServerException {
        return dbAgentRecordKeeper.isEmpty(_getCurrentAccountId());
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @VisibleForTesting
    @Override
    public void setDBAgentDeletionClock(Clock dbAgentDeletionClock) {
        // Changing the clock moves start times, the first-run check, deletion intervals and expiry
        // cutoffs together.
        dbAgentRecordKeeper.setClock(dbAgentDeletionClock);
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @VisibleForTesting
    @Override
    public Map<Long, Long> getLastDBAgentDeletionTimeByAccountId() {
        // Returns the live static map itself, so changes made through it affect every instance.
        return lastDBAgentDeletionTimeByAccountId;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteExpiredDBAgentsThatHaveLaunchIds()
            throws ServerException {
        // Agents the record keeper still counts as unexpired are excluded even when their start
        // time is old.
        Set<Long> unexpiredAgentIds = dbAgentRecordKeeper.getUnexpiredAgentIds(_getCurrentAccountId());

        // exclude the unexpired agent ids in the query
        String queryString = FIND_EXPIRED_AGENT_IDS_TO_REMOVE;
        if (!unexpiredAgentIds.isEmpty()) {
            queryString += FIND_EXPIRED_AGENT_IDS_TO_REMOVE_SUFFIX;
        }

        try {
            Query query = getEntityManager().createQuery(queryString);
            query.setParameter("accountId", _getCurrentAccountId());

            // get number of millis in the past
            final Instant nowInstant = dbAgentRecordKeeper.now();
            // For example, now = 1,000,000,000 ms with 30-minute expiry gives a cutoff of
            // 998,200,000. Launch-id agents started before that and not in the unexpired set are
            // deleted.
            long deleteWithStartTimeBeforeMillis = nowInstant.toEpochMilli()
                    - TimeUnit.MINUTES.toMillis(KAppServerConstants.getDBAgentRecordExpiryMinutes());

            query.setParameter("lastAgentStartTimestamp", deleteWithStartTimeBeforeMillis);
            if (!unexpiredAgentIds.isEmpty()) {
                query.setParameter("agentIds", unexpiredAgentIds);
            }
            List<Long> idsToRemove = query.getResultList();

            // The delete helper is called only when there are ids to remove.
            if (!idsToRemove.isEmpty()) {
                deleteEntitiesHelper.deleteEntities(AgentEntity.class, idsToRemove, getEntityManager());
            }
        } catch (Throwable t) {
            // swallow the exception so the transaction does not fail
            logger.log(Level.WARNING, "Could not delete expired db agents with launch ids", t);
        }
    }

    @Override
    public boolean isDBAgentReRegistrationRequested(long agentId) throws ServerException {
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, _getCurrentAccountId());
        // A user without the system role needs the view permission on the account. Here
        // checkPermission is used for its boolean result, and a false result becomes a
        // PermissionException.
        if (!UserLoginContext.isSystemRole()) {
            if (!checkPermission(entityDefinition, PermissionAction.VIEW_DB_AGENT_REG, false)) {
                throw new PermissionException("Current user does not have access to method");
            }
        }

        return isDBAgentReRegistrationRequestedInternal(agentId);
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected boolean isDBAgentReRegistrationRequestedInternal(long agentId) throws ServerException {
        // An unknown agent id raises the same not-found message wherever it is used. Reading the
        // flag does not remove the pending ticket.
        String dbAgentName = getAgentNameByAgentId(agentId);
        if (dbAgentName == null) {
            // don't disclose information about when agent is not present
            throw new IllegalOperationException(String.format("Database agent id %d not found in account", agentId));
        }

        return databaseAgentIdToReregistrationRequest.containsKey(agentId);
    }

    @Override
    public void purgeAgents(long accountId) throws ServerException {
        // Removes every database agent of the given account; an absent Optional means there are
        // none and nothing is deleted.
        final Optional<Collection<Long>> agents = agentDao.getAgentIds(accountId, AgentType.DB_AGENT);
        if (agents.isPresent()) {
            deleteEntitiesHelper.deleteEntities(AgentEntity.class, agents.get(), getEntityManager());
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public ReregisterNodeTicket getPendingDBAgentReregistrationRequest(long agentId) throws ServerException {
        String dbAgentName = getAgentNameByAgentId(agentId);
        if (dbAgentName == null) {
            // don't disclose information about when agent is not present
            throw new IllegalOperationException(String.format("Database agent id %d not found in account", agentId));
        }

        // The ticket is removed as it is returned, so a given request is handed out only once.
        return databaseAgentIdToReregistrationRequest.remove(agentId);
    }

    @Override
    public void requestDBAgentReregistration(long... agentIds) throws ServerException {
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, _getCurrentAccountId());
        // agent users and the system role are always allowed
        if (!UserLoginContext.isAgentUser()
            && !UserLoginContext.isSystemRole()
            && !checkPermission(entityDefinition, PermissionAction.UPDATE_DB_AGENT_REG, false)) {
            throw new PermissionException("Current user doesn't have access to this method.");
        }

        // Duplicate ids collapse but order is kept; for example, (5, 7, 5) becomes {5, 7}.
        Set<Long> agentIdsAsSet = new LinkedHashSet<Long>();
        for (long agentId : agentIds) {
            agentIdsAsSet.add(agentId);
        }

        requestDBAgentReregistrationInternal(false, agentIdsAsSet);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestAllDBAgentReregistrationInternal(long accountId) throws ServerException {
        // Covers every unexpired agent of the given account. The membership check is skipped
        // because the ids come from the record keeper itself.
        Set<Long> allUnexpiredAgentIds = dbAgentRecordKeeper.getUnexpiredAgentIds(accountId);
        requestDBAgentReregistrationInternal(true, allUnexpiredAgentIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void requestDBAgentReregistrationInternal(
        boolean skipCheck, Collection<Long> agentIds) throws ServerException {
        Set<Long> allowedAgentIdSet = null;
        // Without skipping, only ids the record keeper knows as unexpired in the current account
        // are accepted.
        if (!skipCheck) {
            // fetch the agent ids known for the current account
            allowedAgentIdSet = dbAgentRecordKeeper.getUnexpiredAgentIds(_getCurrentAccountId());
        }

        for (long agentId : agentIds) {
            // Tickets go into the static cache one at a time, outside any transaction. For
            // example, with ids {5, 9} and allowed {5}, 5 gets a ticket before 9 throws.
            if (!skipCheck && !allowedAgentIdSet.contains(agentId)) {
                // unknown agent id or not in the current account
                throw new IllegalOperationException(String.format("Database agent id %d not found in account", agentId));
            }

            // A fresh ticket replaces any pending one for the same agent and starts its time to
            // live again.
            ReregisterNodeTicket ticket = new ReregisterNodeTicket();
            databaseAgentIdToReregistrationRequest.put(agentId, ticket);
        }
    }

    private Set<String> getApplicationNamesForMachine(long machineId) {
        Set<String> applicationNames = new HashSet<>();

        // Collects the distinct names of applications that own registered nodes on the machine.
        // Nodes with no application or no name are skipped, so the set may be empty.
        Set<Long> nodesForMachine = entityCache.getRegisteredNodesForMachine(machineId);
        for (Long nodeId : nodesForMachine) {
            ApplicationProto.Application applicationForNode = entityCache.getApplicationForNode(nodeId);
            if ((applicationForNode != null) && applicationForNode.hasName()) {
                applicationNames.add(applicationForNode.getName());
            }
        }

        return applicationNames;
    }

    // Wires every injected dependency directly; the inherited permission manager is not set by
    // this constructor.
    AgentManagerBean(IMachineInstanceManagerInternal machineMgr, IMetricQueryManagerInternal metricMgr,
                     IApplicationComponentManagerInternal appCompMgr, IApplicationBatchImportManagerInternal appBatchManager,
                     IApplicationManagerInternal appMgr, IAgentManagerInternal myself, IDBMonService dbMonService,
                     IMetadataCache entityCache, Set<LicenseExclusion> licenseExclusions,
                     LicenseManager licenseManager, ISimAgentCache simAgentCache, AgentDao agentDao,
                     AuditLogService auditLogService, DeleteEntitiesHelper deleteEntitiesHelper,
                     NodeEntityToAppServerAgentDtoConverter nodeEntityToAppServerAgentDtoConverter,
                     AgentDiagnosticStatsCalculator agentDiagnosticStatsCalculator,
                     DBAgentRecordKeeper databaseAgentRecordKeeper) {
        this.machineMgr = machineMgr;
        this.metricMgr = metricMgr;
        this.appCompMgr = appCompMgr;
        this.appBatchManager = appBatchManager;
        this.appMgr = appMgr;
        this.myself  = myself;
        this.dbMonService = dbMonService;
        this.entityCache = entityCache;
        this.licenseExclusions = licenseExclusions;
        this.licenseManager = licenseManager;
        this.simAgentCache = simAgentCache;
        this.agentDao = agentDao;
        this.auditLogService = auditLogService;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.nodeEntityToAppServerAgentDtoConverter = nodeEntityToAppServerAgentDtoConverter;
        this.agentDiagnosticStatsCalculator = agentDiagnosticStatsCalculator;
        this.dbAgentRecordKeeper = databaseAgentRecordKeeper;
    }

    // The container creates the bean through this no-argument constructor and then fills the @EJB
    // and @Inject fields.
    public AgentManagerBean() {}
}
