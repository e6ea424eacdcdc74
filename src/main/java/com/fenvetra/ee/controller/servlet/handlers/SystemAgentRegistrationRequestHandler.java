/*
 * Registers a system agent and answers with the ids the agent should use. After the request is
 * parsed and the agent version checked, one of three paths runs. An agent sending a DB agent
 * launch id is registered as a DB agent and gets its agent id. A DB_COLLECTOR is bound to a node
 * and machine derived from its DB monitor config, reusing a matching node where one exists. Any
 * other type is handled as a machine agent, through the adapter or through the machine manager
 * plus auto-registration and licensing. Every path fills one response, which gets the account key
 * and is written once.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.controller.sim.internal.ISimMetricDedupConfigInternal;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerRole;
import com.appdynamics.licensing.LicenseManager;
import com.appdynamics.modules.apm.registration.agent.model.AgentAutoRegistrationInfo;
import com.appdynamics.modules.apm.registration.agent.service.AgentAutoRegistrationUtil;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.sim.controller.biz.legacy.Pre42RegistrationAdapter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IEventReceiverManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;
import com.fenvetra.ee.controller.api.util.DBMonMetadataUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.agent.event.ITransientEventManagerInternal;
import com.fenvetra.ee.controller.beans.dbmon.DBMonNamingHelper;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.SystemAgentRegistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.version.AgentVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MappedContextualLoggingType(ContextualLoggingType.SYSTEM_AGENT_REGISTRATION)
public class SystemAgentRegistrationRequestHandler extends AControllerAgentServletHandler<SystemAgentRegistrationRequest> {
    private final static Logger log = LoggerFactory.getLogger(SystemAgentRegistrationRequestHandler.class);
    private final INodeTypeManager nodeTypeMgr;
    private final IEventReceiverManager eventReceiver;
    private final ITransientEventManagerInternal transientMgr;
    private final IDBMonService dbMonitorConfigMgr;
    private final IAgentManagerInternal agentMgr;
    /**
     * Used in two places: shouldCallSimRegistration reads its bridge flag, and the machine-agent
     * branch calls it to register instead of the machine manager.
     */
    private final Pre42RegistrationAdapter simRegistrationAdapter;
    private final ISimMetricDedupConfigInternal simMetricDedupConfig;
    /**
     * Consulted only for MACHINE_AGENT and DOT_NET_MACHINE_AGENT: first to authorize the
     * application names, then for the license check after the machine is registered.
     */
    private final LicenseManager licenseManager;

    /**
     * Production entry point; it passes the global injector to the testing constructor.
     */
    public SystemAgentRegistrationRequestHandler(Context context) {
        this(context, GuiceEJBInjectorHolder.getInjector());
    }

    /**
     * Every collaborator is resolved once here and kept for the handler's lifetime. The event
     * receiver is looked up by bean name and the other beans by interface. The adapter, dedup
     * config and license manager come from the given injector, so a test can supply its own.
     */
    @VisibleForTesting
    SystemAgentRegistrationRequestHandler(Context context, Injector injector) {
        super(context, injector);
        this.nodeTypeMgr = context.getGlobalBeanInstance(INodeTypeManager.class);
        this.eventReceiver = context.getGlobalBeanInstanceByName("EventReceiverBean", IEventReceiverManager.class);
        this.transientMgr = context.getGlobalBeanInstance(ITransientEventManagerInternal.class);
        this.dbMonitorConfigMgr = context.getGlobalBeanInstance(IDBMonService.class);
        this.agentMgr = context.getGlobalBeanInstance(IAgentManagerInternal.class);
        this.simRegistrationAdapter = injector.getInstance(Pre42RegistrationAdapter.class);
        this.simMetricDedupConfig = injector.getInstance(ISimMetricDedupConfigInternal.class);
        this.licenseManager = injector.getInstance(LicenseManager.class);
    }

    @Override
    public String getURIIdentifier() {
        return "systemagentregistration";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, RequestReadException, ServerException {
        ILogger logger = getLegacyLogger();
        // Parsing comes first, and contextual logging can start only afterwards because it is
        // driven by the parsed request.
        SystemAgentRegistrationRequest registrationRequest = new SystemAgentRegistrationRequest(request, logger);
        startContextualLoggingIfApplicable(registrationRequest);

        AgentType agentType = registrationRequest.getAgentType();

        AgentVersion agentVersion = new AgentVersion(registrationRequest.getAgentVersion());
        // Runs for every agent type before any branch, so whatever the checker does with an
        // incompatible version happens before any machine, node or DB agent is created.
        this.agentVersionCompatibilityChecker.checkVersionCompatibility(agentVersion,
                registrationRequest.getSetOfApplicationNames(), registrationRequest.getApplicationComponentName(),
                registrationRequest.getApplicationComponentNodeName(), registrationRequest.getMachineInfo(),
                registrationRequest.getMachineID(), registrationRequest.getUniqueHostInformation(),
                registrationRequest.getAccountKey(), getContextualLogger());

        // The response reuses the request DTO type, built without a servlet request; each branch
        // fills it and it is written only at the end.
        SystemAgentRegistrationRequest registrationResponse = new SystemAgentRegistrationRequest(logger);
        setContextualLoggingAttribute(registrationResponse);

        long machineId;
        long nodeId;

        // A DB agent marks itself with the dbagent-launch-id property; with no property map or no
        // such key, launchId stays null and the agent type picks the branch.
        String launchId = null;
        Map<String, String> agentProperties = registrationRequest.getAgentProperties();
        if (agentProperties != null) {
            launchId = agentProperties.get("dbagent-launch-id");
        }

        // check if this a new DB agent registration request
        if (launchId != null) {
            // process new DB agent registration request
            AAppDynamicsAgent databaseAgent = agentMgr.registerDBAgent(registrationRequest.getUniqueHostInformation(),
                    registrationRequest.getJVMInfo(), registrationRequest.getInstallDir(),
                    registrationRequest.getAgentVersion(), agentProperties);
            // The DB agent's whole answer is its new id as the agent-id property; for example, id
            // 512 becomes {agent-id=512}, and the map is sized for that one entry.
            Map<String, String> agentProps = new HashMap<String, String>(1);
            long dbAgentId = databaseAgent.getId();
            String dbAgentIdString = String.valueOf(dbAgentId);
            agentProps.put("agent-id", dbAgentIdString);
            registrationResponse.setAgentProperties(agentProps);
            // DB agents receive the literal DBAGENT_MACHINE_ID as machine id and a null node id,
            // because no node or machine is looked up for them here.
            registrationResponse.initializeSystemAgent("DBAGENT_MACHINE_ID", null);
        }
        // Note that currently DB Collector nodes do not map to the normal and generic Java nodes. DB nodes have a different setup.
        else if (agentType == AgentType.DB_COLLECTOR) {
            String tierName = registrationRequest.getApplicationComponentName();
            String nodeName = registrationRequest.getApplicationComponentNodeName();

            boolean agent42 = agentVersion.greaterOrEqualsTo(new AgentVersion(4, 2, 0, 0));
            String nodeUniqueLocalId = agent42 ? nodeName : null;

            // For 4.2+ agent versions, "tierName" actually contains the dbmon config id
            DBMonitorConfig config = agent42 ?
                    dbMonitorConfigMgr.dbMonitorConfigStore().getById(Long.parseLong(tierName.replace("dbmon:", ""))) :
                    dbMonitorConfigMgr.dbMonitorConfigStore().getByName(nodeName);

            // A missing config fails the registration with IllegalArgumentException. For 4.2+ a
            // tier name of dbmon:17 is stripped to 17 and looked up by id. A tier name that is not
            // a number once the prefix is removed makes parseLong throw NumberFormatException
            // before this check.
            if (config == null) {
                throw new IllegalArgumentException("DBMon config [" + nodeName + "] doesn't exist.");
            }

            // Only 4.2+ agents must match the agent name stored on the config; older agents skip
            // this check.
            if (agent42) {
                validateDBCollectorAgentRegistration(config, registrationRequest.getAgentProperties());
            }

            // Starts absent and may be filled by the fast path below and then by the name search.
            // Whether it ends up present decides between reusing a node and registering a new
            // machine and node.
            Optional<ApplicationComponentNode> existingNode = Optional.absent();
            Collection<DBServer> dbServers =
                    context.getGlobalBeanInstance(IDBMonService.class).dbServerStore()
                            .getByConfig(config.getId());
            // The fast path applies only when the config has exactly one DB server, that server is
            // STANDALONE and the config has no sub-configs (a null or empty array). A null result
            // from the update call becomes absent again through fromNullable.
            if (dbServers.size() == 1) {
                DBServer dbServer = dbServers.iterator().next();
                if (dbServer.getRole() == DBServerRole.STANDALONE &&
                        ArrayUtils.isEmpty(config.getSubConfigs())) {
                    // try to optimize a common SE monitor scenario: one node and one machine
                    existingNode = Optional.fromNullable(
                            appCompMgr.updateDBMonStandaloneNodeAndMachineIfExist(dbServer.getNodeId(), config));
                }
            }

            // now search for a node by desired name and machine name
            if (!existingNode.isPresent()) {
                // The lookup names depend on the version. Pre-4.2 agents use the v1 machine name
                // built from the config name, 4.2+ agents the v2 name built from host name and
                // custom connection string, and the naming helper gets the matching boolean.
                existingNode = !agent42 ?
                        appCompMgr.getApplicationComponentNodeByNodeNameAndMachineInternalName(
                                DBMonNamingHelper.getNodeName(config, false),
                                DBMonMetadataUtil.getMachineName_v1(config.getName())) :

                        appCompMgr.getApplicationComponentNodeByNodeNameAndMachineInternalName(
                                DBMonNamingHelper.getNodeName(config, true),
                                DBMonMetadataUtil.getMachineName_v2(
                                        config.getHostname(),
                                        config.getCustomConnectionString()));
            }

            if (existingNode.isPresent()) {
                // Reusing a node keeps its existing node and machine ids; only the agent details
                // on that node are updated.
                nodeId = existingNode.get().getId();
                machineId = existingNode.get().getMachineId();
                appCompMgr.updateNodeWithNewAgent(registrationRequest.getJVMInfo(), AgentType.DB_COLLECTOR,
                        registrationRequest.getInstallDir(), registrationRequest.getAgentVersion(), 0, nodeId, true, true);
            } else {
                // With no match, a machine is registered from the host information. A node is then
                // created under the first application name in the request, with the request's tier
                // and node names and the new machine id.
                MachineInstance machine = this.machineMgr.registerMachine(registrationRequest.getUniqueHostInformation(),
                        "os.name", null, null, null, null, false, null);
                machineId = machine.getId();

                ApplicationComponentNode node = appCompMgr.registerApplicationComponentNode(
                        registrationRequest.getSetOfApplicationNames().iterator().next(), tierName, nodeName,
                        nodeUniqueLocalId, machineId, registrationRequest.getJVMInfo(),
                        AgentType.DB_COLLECTOR, registrationRequest.getInstallDir(), registrationRequest.getAgentVersion());
                nodeId = node.getId();
            }

            // Ids are sent as strings; for example, machine 3 and node 88 become "3" and "88".
            registrationResponse.initializeSystemAgent(String.valueOf(machineId), String.valueOf(nodeId));
            // The node's transient event channel is cleared after every DB collector registration,
            // whether the node was reused or new.
            this.transientMgr.clearTransientEventChannel(nodeId);
        }
        else {// Machine Agent registration
            // Machine agents and every other remaining type land here. The adapter path yields
            // only a machine id and skips auto-registration and licensing.
            if(shouldCallSimRegistration(agentType)){
                machineId = simRegistrationAdapter.callSimRegistration(registrationRequest.getAccessKey(), registrationRequest);
            }
            else{
                MachineInstance machine = this.machineMgr.registerMachine(
                        registrationRequest.getUniqueHostInformation(),
                        registrationRequest.getMachineInfo(),
                        registrationRequest.getJVMInfo(),
                        registrationRequest.getInstallDir(),
                        registrationRequest.getAgentVersion(),
                        registrationRequest.getAgentProperties(),
                        true,
                        agentType);

                AgentAutoRegistrationUtil registrationUtil = this.agentAutoRegistrationUtilBuilder.build(getContextualLogger());

                // Authorization runs after the machine is registered and before auto-registration.
                // Machine agent types get the names the license manager returns; any other type
                // keeps the requested names.
                Set<String> authorizedApplicationNames = authorizeAgentAndGetAppNames(registrationRequest);

                AgentAutoRegistrationInfo registrationInfo = new AgentAutoRegistrationInfo(registrationRequest.getUniqueHostInformation(),
                        registrationRequest.getApplicationComponentName(),
                        registrationRequest.getApplicationComponentNodeName(),
                        isMoveNodeRequested(registrationRequest),
                        registrationRequest.isForceAgentRegistrationConfig(),
                        authorizedApplicationNames,
                        registrationRequest.getAgentType());

                // Combines the registered machine with the request's tier, node, move-node flag,
                // force flag and authorized application names.
                registrationUtil.autoRegisterMachineAgent(registrationInfo, machine);

                machineId = machine.getId();

                if (agentType == AgentType.MACHINE_AGENT ||
                    agentType == AgentType.DOT_NET_MACHINE_AGENT) {
                    // This check needs the machine id assigned just above, so it has to follow
                    // registration.
                    licenseManager.systemAgentRegistrationLicenseCheck(
                        userAccMgr.getCurrentAccount().getId(),
                        registrationRequest.getAccessKey(),
                        agentType,
                        machineId);
                }
            }

            // Both machine-agent paths report the machine's first node id, if any. For example,
            // ids {42, 7} give "42", and a null or empty array gives a null node id.
            long[] nodeIds = this.machineMgr.getApplicationComponentNodeIdsForMachine(machineId);
            registrationResponse.initializeSystemAgent(String.valueOf(machineId),
                    nodeIds != null && nodeIds.length > 0 ? String.valueOf(nodeIds[0]) : null);

        }

        // Every branch, the DB agent one included, returns the current account's key.
        registrationResponse.setAccountKey(userAccMgr.getCurrentAccount().getKey());

        registrationResponse.writeToResponse(response);
    }

    /**
     * True when metric dedup is enabled for this agent type, or when the type is MACHINE_AGENT and
     * the adapter's bridge is on. For example, DOT_NET_MACHINE_AGENT with only the bridge on gives
     * false.
     */
    @VisibleForTesting
    boolean shouldCallSimRegistration(AgentType agentType) {
        return simMetricDedupConfig.isDedupEnabledForMachineAgentType(agentType)
                || (agentType == AgentType.MACHINE_AGENT && simRegistrationAdapter.isBridgeEnabled());
    }

    /**
     * Requires the dbagent-name property to equal the agent name stored on the config. A missing
     * map or key yields null, which does not match, so the call throws IllegalArgumentException
     * naming both values.
     */
    private void validateDBCollectorAgentRegistration(DBMonitorConfig cfg, Map<String, String> agentProperties) {
        // validate agent name
        String cfgAgentName = cfg.getAgentName();
        String agentName = agentProperties == null ? null : agentProperties.get("dbagent-name");
        if (!cfgAgentName.equals(agentName)) {
            throw new IllegalArgumentException("DB monitor config [" + cfg.getName() + "] is assigned to " +
                    "agent [" + cfgAgentName + "]. Incoming DB agent has incorrect name " +
                    "[" + agentName + "].");
        }
    }

    /**
     * For MACHINE_AGENT and DOT_NET_MACHINE_AGENT, the license manager authorizes the access key
     * and returns the application names to use. Any other type gets the requested names back
     * unchanged.
     */
    private Set<String> authorizeAgentAndGetAppNames(SystemAgentRegistrationRequest registrationRequest)
            throws LicenseException, ServerException {

        AgentType agentType = registrationRequest.getAgentType();
        if (agentType == AgentType.MACHINE_AGENT ||
            agentType == AgentType.DOT_NET_MACHINE_AGENT) {

            return licenseManager.authorizeSystemAgentRegistration(
                    registrationRequest.getAccessKey(),
                    agentType,
                    registrationRequest.getSetOfApplicationNames(),
                    registrationRequest.getUniqueHostInformation());
        }

        return registrationRequest.getSetOfApplicationNames();
    }

    /**
     * If a {@link ReregisterNodeTicket} exists for the request, determine whether the agent should be moved to a different node
     * @param registrationRequest
     * @return 'true' if a request has been entered to move this agent to a different node; 'false' if no request was entered or if there is no {@link ReregisterNodeTicket#isMoveNode()} flag
     */
    private boolean isMoveNodeRequested(SystemAgentRegistrationRequest registrationRequest) {
        ReregisterNodeTicket ticket = registrationRequest.getReregisterNodeTicket();
        if (ticket != null) {
            return ticket.isMoveNode();
        }
        return false;
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling system agent registration request. ";
    }
}
