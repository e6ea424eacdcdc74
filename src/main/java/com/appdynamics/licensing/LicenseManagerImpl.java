/*
 * Decides whether an agent may register with, or keep reporting to, an account, using three steps:
 * checking its access key, asking the agent-auth bridge whether its host and application fall
 * within a license rule's scope, and leasing or verifying a license through the enforcer bridge.
 * Most entry points first load the account from the metadata cache and return early for the system
 * account. They then resolve a license rule id from the key, build a LeaseKey from account key,
 * rule id, node or machine id and module type, and lease. LicenseException failures are usually
 * recorded as account events, deduplicated per message for 15 minutes through a per-account map
 * shared across calls, then rethrown. Reporting checks run through an inner Callable, executed
 * under an impersonated root context when the request comes from a timer.
 */
package com.appdynamics.licensing;

import com.appdynamics.apm.controller.api.producttype.LicenseByProductTypeFilter;
import com.appdynamics.controller.mds.license.AgentAuthResourceBridge;
import com.appdynamics.controller.mds.license.LicenseEnforcerResourceBridge;
import com.appdynamics.controller.mds.license.LicenseRuleResourceBridge;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto.Account;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.license.dto.AgentAuthRequestDto;
import com.appdynamics.platform.services.license.dto.AgentAuthResponseDto;
import com.appdynamics.platform.services.license.dto.AgentAuthStatus;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.platform.services.license.dto.LicenseStatus;
import com.appdynamics.platform.services.license.dto.LicenseStatusResponseDto;
import com.appdynamics.platform.services.license.model.LeaseKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the injected collaborators, the only mutable state is the per-account event dedup map,
 * so a single instance can serve concurrent requests through its ConcurrentHashMaps.
 */
public class LicenseManagerImpl implements LicenseManager {
    // Message count threshold for the repetitive message logger
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 5;
    // 1 minute expiration for cache turnover time
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 60;
    //Maximum Cache Entry is 1000
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000;
    private static final Logger log = LoggerFactory.getLogger(LicenseManagerImpl.class.getName());
    /**
     * Shared by every instance and built from the three limits above. All throttled warnings and
     * errors in this class go through it with LOG_ID, while plain log carries only debug and trace
     * output.
     */
    private static final RepetitiveMessageLogger repLogger = new RepetitiveMessageLogger(ServiceMarker.CONTROLLER_BEANS,
            ModuleMarker.LICENSE,
            log, DEFAULT_CACHE_MAX_MESSAGE_COUNT, DEFAULT_CACHE_TURNOVER_TIME_SECS, DEFAULT_CACHE_MAX_ENTRY);
    /**
     * Passed as the first argument of every repLogger call and prefixed to the debug lines written
     * by getLicenseRuleId.
     */
    private static final String LOG_ID = "ID000344";

    /**
     * Placeholder printed in messages when the host, the license rule name or the display string
     * of an agent type is not available.
     */
    private static final String UNKNOWN_TYPE = "<UNKNOWN>";
    /**
     * Reason text used when the key is present but resolves to neither a license rule nor the
     * account's own key.
     */
    private static final String INCORRECT_LICENSE_ACCESS_KEY_MSG = "Invalid access key.";
    /**
     * Reason text used when the key is null or empty, before any rule lookup is attempted.
     */
    private static final String MISSING_ACCESS_KEY_MSG = "Missing access key.";

    /**
     * Matches ASCII letters, digits, hyphens and spaces, including the empty string. Hyphens and
     * spaces therefore do not count as special characters in the diagnostics built by
     * getLicenseRuleId.
     */
    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[a-zA-Z0-9- ]*$");

    /**
     * Mapping of agent type to MDS License Module Type. This is used to build the LeaseKey
     */
    private static final Map<AgentType, String> AGENT_TYPE_TO_MDS_LICENSE_MODULE_TYPE_MAP =
            ImmutableMap.<AgentType, String>builder()
                    .put(AgentType.SERVICE_AVAIL_MACHINE_AGENT, LicenseModuleType.SERVICE_AVAIL_MON.name())
                    .put(AgentType.APP_AGENT, LicenseModuleType.JAVA.name())
                    .put(AgentType.DOT_NET_APP_AGENT, LicenseModuleType.DOT_NET.name())
                    .put(AgentType.GOLANG_SDK, LicenseModuleType.GOLANG_SDK.name())
                    .put(AgentType.WMB_AGENT, LicenseModuleType.WMB_AGENT.name())
                    .put(AgentType.MACHINE_AGENT, LicenseModuleType.MACHINE_AGENT.name())
                    .put(AgentType.SIM_MACHINE_AGENT, LicenseModuleType.SIM_MACHINE_AGENT.name())
                    .put(AgentType.DOT_NET_MACHINE_AGENT, LicenseModuleType.MACHINE_AGENT.name())
                    .put(AgentType.PHP_MACHINE_AGENT, LicenseModuleType.MACHINE_AGENT.name())
                    .put(AgentType.NODEJS_MACHINE_AGENT, LicenseModuleType.MACHINE_AGENT.name())
                    .put(AgentType.PYTHON_APP_AGENT, LicenseModuleType.PYTHON.name())
                    .put(AgentType.PHP_APP_AGENT, LicenseModuleType.PHP.name())
                    .put(AgentType.NODEJS_APP_AGENT, LicenseModuleType.NODEJS.name())
                    .put(AgentType.NATIVE_SDK, LicenseModuleType.NATIVE_SDK.name())
                    .put(AgentType.NATIVE_WEB_SERVER, LicenseModuleType.NATIVE_WEB_SERVER.name())
                    .put(AgentType.NETVIZ_AGENT, LicenseModuleType.NETVIZ.name())
                    .build();

    /**
     * This is used when displaying messages about incorrect agent configuration errors.
     */
    private static final Map<AgentType, String> AGENT_TYPE_TO_STRING_MAP =
            ImmutableMap.<AgentType, String>builder()
                    .put(AgentType.SERVICE_AVAIL_MACHINE_AGENT, "Service Availability")
                    .put(AgentType.APP_AGENT, "Java")
                    .put(AgentType.DOT_NET_APP_AGENT, ".NET")
                    .put(AgentType.GOLANG_SDK, "Golang SDK")
                    .put(AgentType.WMB_AGENT, "WMB/IIB")
                    .put(AgentType.MACHINE_AGENT, "Machine")
                    .put(AgentType.DOT_NET_MACHINE_AGENT, "Machine")
                    .put(AgentType.SIM_MACHINE_AGENT, "Server Visibility")
                    .put(AgentType.PYTHON_APP_AGENT, "Python")
                    .put(AgentType.PHP_APP_AGENT, "PHP")
                    .put(AgentType.NODEJS_APP_AGENT, "Node.js")
                    .put(AgentType.NATIVE_SDK, "SDK")
                    .put(AgentType.NATIVE_WEB_SERVER, "Web Server")
                    .put(AgentType.NETVIZ_AGENT, "Network Visibility")
                    .put(AgentType.DB_AGENT, "Database Visibility")
                    .put(AgentType.DB_COLLECTOR, "Database Collector")
                    .put(AgentType.ANALYTICS_AGENT, "Analytics")
                    .build();

    /**
     * Supplies the account id for the two registration authorizations, which take no account id
     * argument, unlike the other entry points.
     */
    private final RequestContextProvider<RequestContext> contextProvider;
    /**
     * Used only to test whether an application already exists by name; existing applications skip
     * the per-application scope check.
     */
    private final IApplicationManagerInternal applicationManager;
    /**
     * Source of accounts, nodes, tiers, machines and applications. The private getters below turn
     * a null lookup result into ObjectNotFoundException.
     */
    private final IMetadataCache metadataCache;
    /**
     * Receives the license events created by createLicenseExceptionEventIfNecessary, owned by the
     * account.
     */
    private final IEventManagerInternal eventManager;
    /**
     * This service and the session service below are used only by runWithOverride, which logs in
     * as system, runs the check and logs out again.
     */
    private final RequestContextLoginService requestContextLoginService;
    private final RequestContextSessionService requestContextSessionService;
    /**
     * Answers the scope question: is this key, host and optional application authorized?
     */
    private final AgentAuthResourceBridge agentAuthResourceBridge;
    /**
     * Performs lease, verifyLicenseAvailable and release against LeaseKeys built in this class.
     */
    private final LicenseEnforcerResourceBridge licenseEnforcerResourceBridge;
    /**
     * Looks up rules by access key or by id, and reports whether an account has any rules at all.
     */
    private final LicenseRuleResourceBridge licenseRuleResourceBridge;
    /**
     * Decides from a tier's product type whether an app agent consumes a license; a false result
     * skips all license checks.
     */
    private final LicenseByProductTypeFilter licenseByProductTypeFilter;

    /**
     * Keyed by account id, then exception message, with the event time last used for that message
     * as the value. createLicenseExceptionEventIfNecessary reads and updates it across concurrent
     * requests.
     */
    private final ConcurrentHashMap<Long, ConcurrentHashMap<String, Long>> accountIdVsExceptionMsgVsTimestamp;

    /**
     * Called by Guice injection; it stores the collaborators and starts with an empty event dedup
     * map.
     */
    @Inject
    public LicenseManagerImpl (
            RequestContextProvider<RequestContext> contextProvider,
            IApplicationManagerInternal applicationManager,
            IMetadataCache metadataCache,
            IEventManagerInternal eventManager,
            RequestContextLoginService requestContextLoginService,
            RequestContextSessionService requestContextSessionService,
            final AgentAuthResourceBridge agentAuthResourceBridge,
            final LicenseEnforcerResourceBridge licenseEnforcerResourceBridge,
            final LicenseRuleResourceBridge licenseRuleResourceBridge,
            final LicenseByProductTypeFilter licenseByProductTypeFilter)
    {
        this.contextProvider = contextProvider;
        this.applicationManager = applicationManager;
        this.metadataCache = metadataCache;
        this.eventManager = eventManager;
        this.requestContextLoginService = requestContextLoginService;
        this.requestContextSessionService = requestContextSessionService;
        this.agentAuthResourceBridge = agentAuthResourceBridge;
        this.licenseEnforcerResourceBridge = licenseEnforcerResourceBridge;
        this.licenseRuleResourceBridge = licenseRuleResourceBridge;
        this.licenseByProductTypeFilter = licenseByProductTypeFilter;

        accountIdVsExceptionMsgVsTimestamp = new ConcurrentHashMap<>();
    }

    /**
     * Verifies that the account access key is valid
     */
    @Override
    public void verifyAccountAccessKey (
            final Account account,
            final String accessKey,
            final AgentType agentType,
            final long nodeId,
            final long machineId)
        throws LicenseException, ServerException
    {
        // Compares with the account's own key only, so a key belonging to a license rule fails
        // here even when that rule exists.
        if (!isAccountAccessKey(account, accessKey)) {
            // A null rule id keeps the message free of a rule lookup. Node and machine ids only
            // add node, tier, application and host names to the text.
            String message = getLeaseErrorMsg(null, agentType,
                    nodeId, machineId, "Access key used is not the account access key.");
            LicenseException exception = new LicenseException(message, "Not Authorized; Invalid Configuration");
            // The event subtype becomes "Not Authorized; Invalid Configuration". When a caller
            // catches and records this exception again, the dedup map finds the timestamp just
            // stored and skips a second event.
            createLicenseExceptionEventIfNecessary(account.getId(), exception);
            throw exception;
        }
    }

    /**
     * This method verifies if the agent can be authorized based on scope rules. Also, this method will return the name
     * of those applications the agent is allowed to report data.
     */
    @Override
    public Set<String> authorizeSystemAgentRegistration (
            final String accessKey,
            final AgentType agentType,
            final Set<String> applicationNames,
            final String uniqueHostId)
        throws LicenseException, ServerException
    {
        // Account comes from the request context rather than an argument; getAccount throws
        // ObjectNotFoundException when the cache has no such account.
        long accountId = contextProvider.get().getAccountId();
        Account account = getAccount(accountId);
        // The system account gets every requested name back as a new mutable set, with no bridge
        // calls.
        if (AccountEntity.isSystemAccount(account))
            return new HashSet<>(applicationNames);

        // With no license rules there is no scope to enforce, so every requested name is returned
        // unchanged.
        if (!hasLicenseRules(account)) {
            return new HashSet<>(applicationNames);
        }

        // A null application name asks about controller scope. A failure here rejects the whole
        // registration and records an event, so no names are returned.
        try {
            // Verify the agent host is authorized to report to this Controller.
            authorizeAgent(agentType, accessKey, null, uniqueHostId);
        } catch (LicenseException e) {
            createLicenseExceptionEventIfNecessary(accountId, e);
            throw e;
        }
        Set<String> authorizedApps = new HashSet<>();
        for (String applicationName : applicationNames) {
            // Applications that already exist are accepted without a scope check; only names that
            // would create a new application are checked.
            ApplicationEntity application = applicationManager.getApplicationEntityByName(applicationName);
            // if the app exists, we don't want to check if the host is authorized to report to this App.
            if (application != null) {
                authorizedApps.add(applicationName);
                continue;
            }
            // A rejection here only drops that application and logs at trace, without an event.
            // Example: for {A, B, C}, where A exists, B passes and C is rejected, the result is
            // {A, B}.
            try {
                // Applications the agent is not authorized for are skipped.
                authorizeAgent(agentType, accessKey, applicationName, uniqueHostId);
                authorizedApps.add(applicationName);
            } catch (LicenseException e) {
                if (log.isTraceEnabled()) {
                    log.trace(e.getMessage(), e);
                }
            }
        }
        return authorizedApps;
    }

    /**
     * Public API to check if a system agent should be allowed to register
     */
    @Override
    public void systemAgentRegistrationLicenseCheck (
            final long accountId,
            final String accessKey,
            final AgentType agentType,
            final long machineId)
        throws LicenseException, ServerException
    {
        // Runs before the try block, so a missing key throws LicenseException without creating an
        // account event. The supplier builds the message only on failure.
        validateAccessKey(accessKey, () -> getLeaseErrorMsg(null,
                agentType, 0, machineId, MISSING_ACCESS_KEY_MSG));
        Account account = getAccount(accountId);
        if (AccountEntity.isSystemAccount(account))
            return;
        try {
            // Database collectors return false after the account-key check, so no lease is taken;
            // machine and network visibility agents go on to lease. Unsupported types throw
            // IllegalArgumentException, which this catch does not intercept.
            boolean isAvailabilityMonitoringAgent = verifySystemAgentAndCheckAccessKey(account,
                    accessKey, agentType, machineId);
            if (!isAvailabilityMonitoringAgent)
                return;
            // Null when the account has no rules and the key is the account key; otherwise a rule
            // id, or LicenseException if neither matches.
            String licenseRuleId = getLicenseRuleId(account, accessKey, () ->
                    getLeaseErrorMsg(null, agentType, 0, machineId, INCORRECT_LICENSE_ACCESS_KEY_MSG));
            // Node id is 0, so the lease id follows the agent type's metering from the machine id,
            // and the module type comes from the agentType argument.
            LeaseKey leaseKey = getLeaseKeyForSystemAgent(account.getKey(), licenseRuleId, agentType, machineId);
            lease(leaseKey, agentType, 0, machineId);
        } catch (LicenseException e) {
            createLicenseExceptionEventIfNecessary(accountId, e);
            throw e;
        }
    }

    /**
     * Checks the license for a service availability monitoring target
     */
    public void samAgentLicenseCheck(
            final long accountId,
            final String accessKey,
            final long samTargetId)
        throws LicenseException, ServerException
    {
        // Fixed agent type: every call is metered as a service availability agent, whatever the
        // caller.
        AgentType agentType = AgentType.SERVICE_AVAIL_MACHINE_AGENT;
        // Machine id 0 leaves the host out of the message, and node id 0 leaves out node, tier and
        // application.
        validateAccessKey(accessKey, () -> getLeaseErrorMsg(null, agentType, 0, 0, MISSING_ACCESS_KEY_MSG));
        Account account = getAccount(accountId);
        if (AccountEntity.isSystemAccount(account))
            return;
        try {
            // The lease key has a null rule id and uses the target id as lease id, so each
            // monitoring target takes its own lease under the service availability module.
            LeaseKey leaseKey = new LeaseKey(account.getKey(), null,
                    samTargetId, LicenseModuleType.SERVICE_AVAIL_MON.name());
            lease(leaseKey, agentType, 0, 0);
        } catch (LicenseException e) {
            createLicenseExceptionEventIfNecessary(accountId, e);
            throw e;
        }
    }

    /**
     * Public API to check if an app agent should be allowed to register for an application
     */
    @Override
    public void authorizeAppAgentRegistration (
            final String accessKey,
            final AgentType agentType,
            final String productType,
            final String applicationName,
            final String nodeName,
            final String uniqueHostId)
        throws LicenseException, ServerException
    {
        // Uses the reason-taking getAuthErrorMsg overload (agent type first), which makes no
        // bridge call.
        validateAccessKey(accessKey, () -> getAuthErrorMsg(agentType, uniqueHostId, applicationName,
                MISSING_ACCESS_KEY_MSG));
        long accountId = contextProvider.get().getAccountId();
        Account account = getAccount(accountId);
        if (AccountEntity.isSystemAccount(account))
            return;

        // Product types the filter rejects return before the rule lookup, the availability check
        // and the scope check.
        if (!licenseByProductTypeFilter.shouldConsumeLicense(productType))
            return;

        // Read straight from the map, so this path yields null for an unmapped type instead of
        // throwing ObjectNotFoundException as getLicenseModuleType does.
        String licenseModuleType = AGENT_TYPE_TO_MDS_LICENSE_MODULE_TYPE_MAP.get(agentType);

        // Resolve the license rule for the access key.
        String licenseRuleId = getLicenseRuleId(account, accessKey, () ->
                getAuthErrorMsg(agentType, uniqueHostId, applicationName, INCORRECT_LICENSE_ACCESS_KEY_MSG));

        // Check license availability for the node or machine, even if it is not registered yet.
        Optional<Long> machineIdOpt = metadataCache.getMachineIdByAccountAndMachineInternalName(accountId, uniqueHostId);
        // -1 when the host has no machine record yet; it is then used both as a lease id and as
        // the machine to search for nodes.
        long machineId = machineIdOpt.isPresent() ? machineIdOpt.get() : -1;
        // Stays -1 when no registered node on the machine has the requested name, so the
        // availability check runs against lease id -1.
        long leaseId = -1;
        MeteringType meteringType = MeteringType.forAgentType(agentType);
        switch (meteringType) {
            case BY_NODE:
                // The first registered node on the machine whose name equals nodeName supplies the
                // lease id, so node names are matched per host.
                Set<Long> nodeIds = metadataCache.getRegisteredNodesForMachine(machineId);
                for (long nodeId : nodeIds) {
                    NodeProto.Node node = metadataCache.getNodeById(nodeId);
                    if (nodeName.equals(node.getName())) {
                        leaseId = nodeId;
                        break;
                    }
                }
                break;
            case BY_MACHINE:
                leaseId = machineId;
                break;
            // Any other metering type logs a throttled error and throws IllegalArgumentException,
            // which is not turned into an event.
            default:
                String message = "Metering type not found for agent type:" + agentType;
                repLogger.throttleWithArgumentLogError(LOG_ID, message);
                throw new IllegalArgumentException(message, null);
        }
        // Example: a by-machine agent on a host not yet registered builds a key with lease id -1
        // and the rule id from the access key.
        LeaseKey leaseKey = new LeaseKey(account.getKey(), licenseRuleId, leaseId, licenseModuleType);
        // Calls verifyLicenseAvailable instead of lease; the lease itself is taken by the
        // license-check methods.
        LicenseStatusResponseDto licenseStatusResponseDto = licenseEnforcerResourceBridge
                .verifyLicenseAvailable(leaseKey);
        // Thrown without an account event and with a null subtype. The String-host overload of
        // getLeaseErrorMsg puts the raw host id in the message, and node id 0 omits node details.
        if (licenseStatusResponseDto.getStatus() != LicenseStatus.SUCCESS) {
            String message = getLeaseErrorMsg(licenseRuleId, agentType, 0,
                uniqueHostId, licenseStatusResponseDto.getReason());
            throw new LicenseException(message, null);
        }

        // The scope check runs only for accounts with license rules, and only its failure creates
        // an account event on this path.
        if (hasLicenseRules(account)) {
            try {
                authorizeAgent(agentType, accessKey, applicationName, uniqueHostId);
            } catch (LicenseException e) {
                createLicenseExceptionEventIfNecessary(accountId, e);
                throw e;
            }
        }
    }

    /**
     * Public API to check if an app agent should be allowed to register for an application
     */
    @Override
    public void appAgentRegistrationLicenseCheck (
            final long accountId,
            final String accessKey,
            final AgentType agentType,
            final long nodeId,
            final long machineId)
        throws LicenseException, ServerException
    {
        validateAccessKey(accessKey, () -> getLeaseErrorMsg(null,
                agentType, nodeId, machineId, MISSING_ACCESS_KEY_MSG));
        Account account = getAccount(accountId);
        if (AccountEntity.isSystemAccount(account))
            return;

        // Throws ObjectNotFoundException when the node or its tier is missing from the cache,
        // before any license work.
        String productType = getProductType(nodeId);
        if (!licenseByProductTypeFilter.shouldConsumeLicense(productType))
            return;

        // A non-app agent type throws IllegalArgumentException outside the try, so no event is
        // created for it.
        verifyAppAgent(agentType);

        try {
            String licenseRuleId = getLicenseRuleId(account, accessKey, () ->
                    getLeaseErrorMsg(null, agentType, nodeId, machineId, INCORRECT_LICENSE_ACCESS_KEY_MSG));
            // The lease id follows the agentType argument's metering, but the module type comes
            // from the node's stored agent type, or the machine's when nodeId <= 0.
            LeaseKey leaseKey = getLeaseKey(account, licenseRuleId, agentType, nodeId, machineId);
            // agent metering is based on node or machine
            lease(leaseKey, agentType, nodeId, machineId);
        } catch (LicenseException e) {
            createLicenseExceptionEventIfNecessary(accountId, e);
            throw e;
        }
    }

    /**
     * Walks node to tier to read the product type; either missing record surfaces as
     * ObjectNotFoundException.
     */
    private String getProductType(long nodeId)
            throws ObjectNotFoundException {
        NodeProto.Node node = getNode(nodeId);
        TierProto.Tier tier = getTier(node.getTier());
        return tier.getProductType();
    }

    /**
     * Release a license from the pool.
     */
    @Override
    public void releaseLicense(
            final long accountId,
            final String accessKey,
            final AgentType agentType,
            final long nodeId,
            final long machineId)
        throws ServerException
    {
        // An empty key only produces a throttled warning and returns, so no lease is released. The
        // system account is not skipped in this method.
        if (accessKey.isEmpty()) {
            // getErrorMsg puts this text first and adds agent, node, tier, application and host
            // details, with no rule since the id passed is null.
            String message = getErrorMsg("Unable to release license. " + MISSING_ACCESS_KEY_MSG,
                    null, agentType, nodeId, machineId);
            repLogger.throttleWithArgumentLogWarn(LOG_ID, message);
            return;
        }

        try {
            Account account = getAccount(accountId);
            String licenseRuleId = getLicenseRuleId(account, accessKey, () ->
                    getLeaseErrorMsg(null, agentType, nodeId, machineId, INCORRECT_LICENSE_ACCESS_KEY_MSG));
            LeaseKey leaseKey = getLeaseKey(account, licenseRuleId, agentType, nodeId, machineId);
            licenseEnforcerResourceBridge.release(leaseKey);
        } catch (ServerException e) {
            // Lookup and release failures caught as ServerException are logged and swallowed, so
            // callers do not see them.
            repLogger.throttleWithArgumentLogWarn(LOG_ID, e.getMessage(), e);
        }
    }

    /**
     * App agent authorization and app agent license check, called when an app agent is sending metrics and events.
     */
    @Override
    public void authorizeAppAgentAndCheckLicense(
            final String accessKey,
            final NodeProto.Node node)
        throws ServerException
    {
        // The account is taken from the node record itself, not from the request context.
        long accountId = node.getAccount();
        Account account = getAccount(accountId);
        if (AccountEntity.isSystemAccount(account))
            return;

        String productType = getProductType(node.getId());
        if (!licenseByProductTypeFilter.shouldConsumeLicense(productType))
            return;

        // The stored string must name an AgentType constant; otherwise valueOf throws
        // IllegalArgumentException.
        AgentType agentType = AgentType.valueOf(node.getAgentType());
        verifyAppAgent(agentType);

        try {
            long nodeId = node.getId();
            long machineId = node.getMachine();
            // The account key must be in UUID form; UUID.fromString throws
            // IllegalArgumentException otherwise.
            UUID mdsAccountId = UUID.fromString(account.getKey());
            // The callable does key validation, rule lookup, scope check and lease. Because it
            // runs inside the try, a missing key on this path does create an account event.
            Callable<Void> callable = new AgentAuthAndLicenseCheckCallable(account, agentType, accessKey, nodeId, machineId);
            runWithOverrideIfTimer(mdsAccountId, callable);
        } catch (LicenseException e) {
            createLicenseExceptionEventIfNecessary(accountId, e);
            throw e;
        }
    }

    /**
     * Reporting-time counterpart for machine-level agents: it validates the key, skips the system
     * account, lets database collectors stop after the account-key check, and runs the lease for
     * the rest through the same callable with node id 0.
     */
    @Override
    public void authorizeSystemAgentAndCheckLicense(
            final String accessKey,
            final MachineInstanceProto.MachineInstance machine)
        throws LicenseException, ServerException
    {
        // Read before the key check so the missing-key message can name the agent type; an unknown
        // stored name throws IllegalArgumentException first.
        AgentType agentType = AgentType.valueOf(machine.getAgent());
        validateAccessKey(accessKey, () -> getLeaseErrorMsg(null,
                agentType, 0, machine.getId(), MISSING_ACCESS_KEY_MSG));
        long accountId = machine.getAccount();
        Account account = getAccount(accountId);
        if (AccountEntity.isSystemAccount(account))
            return;
        try {
            boolean isAvailabilityMonitoringAgent = verifySystemAgentAndCheckAccessKey(account, accessKey,
                    agentType, machine.getId());
            if (!isAvailabilityMonitoringAgent)
                return;
            UUID mdsAccountId = UUID.fromString(account.getKey());
            // Node id 0 makes the callable send a null application name to the scope check and
            // lease by machine.
            Callable<Void> callable = new AgentAuthAndLicenseCheckCallable(account, agentType, accessKey, 0, machine.getId());
            runWithOverrideIfTimer(mdsAccountId, callable);
        } catch (LicenseException e) {
            createLicenseExceptionEventIfNecessary(accountId, e);
            throw e;
        }
    }

    /**
     * Creates a license event for the account the first time an exception message occurs. The same message within
     * the next 15 minutes does not trigger another event; after 15 minutes it triggers a new one.
     */
    private void createLicenseExceptionEventIfNecessary(final long accountId, final LicenseException exception)
        throws ServerException
    {
        // Created on first use for the account and shared by all later calls for it.
        Map<String, Long> exceptionMsgVsTimestamp = licenseExceptionMessagesForAccount(accountId);
        String exceptionMessage = exception.getMessage();
        // 15 mins interval
        Long latestTimestamp = exceptionMsgVsTimestamp.get(exceptionMessage);
        long currentTime = ClockUtils.getCurrentTime();
        // 15 * 60 * 1000 = 900000, the 15 minutes in milliseconds.
        if (latestTimestamp == null || (currentTime - latestTimestamp) > 15 * 60 * 1000) {
            EventInternal event = new EventInternal();
            event.setEventTime(currentTime);
            event.setEndTime(currentTime);
            event.setEventSummary(exceptionMessage);
            event.setEventType(EventType.LICENSE);
            // Each event gets a fresh random GUID, so repeated events for one message stay
            // distinct.
            event.setGuid(UUID.randomUUID().toString());
            event.setSeverity(NotificationSeverity.WARN);
            event.setTriggeredEntity(new EntityDefinition(EntityType.ACCOUNT, accountId));
            event.setEventDetails(new HashMap<>());
            // Subtype is "Not Authorized; Invalid Configuration", "License Limit Reached" or null,
            // depending on where the exception was built.
            event.setSubType(exception.getExceptionType());
            event.setAffectedEntities(Collections.singletonMap(EntityType.ACCOUNT, Collections.singleton(accountId)));
            eventManager.createEventInternal(new EventOwner(EntityType.ACCOUNT, accountId), event);
            // Stored only after createEventInternal returns, so if event creation throws, the next
            // occurrence tries again.
            exceptionMsgVsTimestamp.put(exceptionMessage, currentTime);
        }
    }

    /**
     * Get-or-create with putIfAbsent. If two threads race, the loser's new map is discarded and
     * both use the one that was stored, so messages for an account never split across maps.
     */
    @NonNull
    private Map<String, Long> licenseExceptionMessagesForAccount(long accountId) {
        Map<String, Long> messageMap = accountIdVsExceptionMsgVsTimestamp.get(accountId);
        if (messageMap != null)
            return messageMap;
        ConcurrentHashMap<String, Long> newMap = new ConcurrentHashMap<>();
        messageMap = accountIdVsExceptionMsgVsTimestamp.putIfAbsent(accountId, newMap);
        if (messageMap == null)
            return newMap;
        return messageMap;
    }

    /**
     * Checks the system agent type. Machine and network visibility agents need a license lease; database collectors
     * only need to use the account access key. Other agent types throw IllegalArgumentException.
     *
     * @return true if the agent needs a license lease
     */
    private boolean verifySystemAgentAndCheckAccessKey(
            final Account account,
            final String accessKey,
            final AgentType agentType,
            final long machineId)
        throws LicenseException, ServerException
    {
        SimplifiedAgentType sat = SimplifiedAgentType.getSimplifiedAgentType(agentType);
        switch (sat) {
            case MACHINE_AGENT:
                return true;
            case DB_COLLECTOR:
                // this check is not needed for any machine agent.
                verifyAccountAccessKey(account, accessKey, agentType, 0, machineId);
                return false;
            case NETVIZ_AGENT:
                return true;
        }
        // Reached by any simplified type not listed above, including app agents, and not turned
        // into an account event.
        throw new IllegalArgumentException(
                String.format("Agent type %s not supported", AgentTypeUtils.toPrettyAgentTypeString(agentType)));
    }

    /**
     * Throws IllegalArgumentException rather than LicenseException, so the callers' event-creating
     * catch blocks are not involved.
     */
    private void verifyAppAgent(AgentType agentType) {
        if (!SimplifiedAgentType.isAppAgent(agentType))
            throw new IllegalArgumentException(
                    String.format("Agent type %s not supported", AgentTypeUtils.toPrettyAgentTypeString(agentType)));
    }

    /**
     * Sends key, host and optional application to the auth bridge. Any status other than
     * AUTHORIZED throws. Building the message costs one more bridge call, looking up the rule by
     * access key.
     */
    private void authorizeAgent(
            final AgentType agentType,
            final String accessKey,
            final String applicationName,
            final String uniqueHostId)
            throws LicenseException, ServerException
    {
        AgentAuthRequestDto authRequest = new AgentAuthRequestDto();
        authRequest.setAccessKey(accessKey);
        authRequest.setApplicationName(applicationName);
        authRequest.setUniqueHostId(uniqueHostId);
        AgentAuthResponseDto authResponse = agentAuthResourceBridge
                .checkAgentAuth(authRequest);
        if (!authResponse.getStatus().equals(AgentAuthStatus.AUTHORIZED)) {
            // Picks the overload whose first parameter is the access key; a missing rule shows as
            // "<UNKNOWN>" and no reason text is appended.
            String message = getAuthErrorMsg(accessKey, agentType, uniqueHostId, applicationName);
            throw new LicenseException(message, "Not Authorized; Invalid Configuration");
        }
    }

    /**
     * @throws LicenseException if the agent should be denied
     */
    private void lease(
            final LeaseKey leaseKey,
            final AgentType agentType,
            final long nodeId,
            final long machineId)
        throws LicenseException, ServerException
    {
        LicenseStatusResponseDto licenseStatusResponse = licenseEnforcerResourceBridge.lease(leaseKey);
        final LicenseStatus status = licenseStatusResponse.getStatus();
        if (status != LicenseStatus.SUCCESS) {
            String message = getLeaseErrorMsg(leaseKey.getLicenseRuleId(), agentType,
                    nodeId, machineId, licenseStatusResponse.getReason());
            throw new LicenseException(message, getAgentEventSubtype(status));
        }
    }

    /**
     * Example: a Java agent, an empty host, application "A" and MISSING_ACCESS_KEY_MSG give: Java
     * agent on host "<UNKNOWN>" is not authorized to report to application "A". Reason: Missing
     * access key.
     */
    private String getAuthErrorMsg(final AgentType agentType,
                                    String uniqueHostId,
                                    String applicationName,
                                    String reason) {
        String host = StringUtils.isEmpty(uniqueHostId) ? UNKNOWN_TYPE : uniqueHostId;
        return String.format("%s agent on host \"%s\" is not authorized to report to application \"%s\". Reason: %s",
                getAgentTypeString(agentType), host, applicationName, reason);
    }

    /**
     * Chooses controller-scope wording when the application name is null or empty, and
     * application-scope wording otherwise.
     */
    private String getAuthErrorMsg(final String accessKey,
                                    final AgentType agentType,
                                    String uniqueHostId,
                                    String applicationName)
                                            throws ServerException {
        String host = StringUtils.isEmpty(uniqueHostId) ? UNKNOWN_TYPE : uniqueHostId;
        LicenseRuleDto licenseRule = licenseRuleResourceBridge.getByAccessKey(accessKey);
        String ruleName = licenseRule != null ? licenseRule.getName() : UNKNOWN_TYPE;
        if (!StringUtils.isEmpty(applicationName)) {
            return String.format("%s agent on host \"%s\" is not authorized to report to application " +
                    "\"%s\". The host or application is not included in the scope for license rule " +
                    "\"%s\"", getAgentTypeString(agentType), host, applicationName, ruleName);
        } else {
            return String.format("%s agent on host \"%s\" is not authorized to report to this Controller. " +
                    "The host is not included in the server scope for license rule " +
                    "\"%s\"", getAgentTypeString(agentType), host, ruleName);
        }
    }

    /**
     * A type absent from AGENT_TYPE_TO_STRING_MAP logs a throttled error and yields "<UNKNOWN>",
     * so message building never fails on the agent type.
     */
    @VisibleForTesting
    String getAgentTypeString(final AgentType agentType) {
        String agentTypeString = AGENT_TYPE_TO_STRING_MAP.get(agentType);
        if (agentTypeString == null) {
            String message =
                    "Agent type string not found for agent type:" + AgentTypeUtils.toPrettyAgentTypeString(agentType);
            repLogger.throttleWithArgumentLogError(LOG_ID, message);
            return UNKNOWN_TYPE;
        }
        return agentTypeString;
    }

    /**
     * Resolves the machine id to a host name and delegates. Java picks this overload when the
     * fourth argument is a long and the other when it is a String.
     */
    private String getLeaseErrorMsg(final String licenseRuleId,
                                    final AgentType agentType,
                                    final long nodeId,
                                    final long machineId,
                                    final String reason) {
        return getLeaseErrorMsg(licenseRuleId, agentType, nodeId, getUniqueHostId(machineId), reason);
    }

    /**
     * Machine ids of 0 or below give null, so callers pass 0 to leave the host out. A missing
     * machine logs a warning and also gives null, instead of failing the message.
     */
    private String getUniqueHostId(long machineId) {
        String uniqueHostId = null;
        try {
            uniqueHostId = machineId > 0 ? getMachineName(machineId) : null;
        } catch (ObjectNotFoundException e) {
            repLogger.throttleWithArgumentLogWarn(LOG_ID, e.getMessage(), e);
        }
        return uniqueHostId;
    }

    /**
     * Example: "Agent license request denied. Agent type: Java; Node: n1; Tier: t1; Application:
     * a1; Host: h1; License Rule: r1; Reason: x". Node parts are dropped when nodeId <= 0, host
     * when empty, rule when the id is null, reason when empty.
     */
    private String getLeaseErrorMsg(final String licenseRuleId,
                                                 final AgentType agentType,
                                                 final long nodeId,
                                                 final String uniqueHostId,
                                                 String reason) {
        StringBuilder stringBuilder = new StringBuilder("Agent license request denied.");
        stringBuilder
                .append(" Agent type: ")
                .append(getAgentTypeString(agentType));
        appendNodeTierApp(nodeId, stringBuilder);

        if (!StringUtils.isEmpty(uniqueHostId))
            stringBuilder.append("; Host: ").append(uniqueHostId);
        if (licenseRuleId != null) {
            // Costs one rule-bridge call per message whenever a rule id is known, as in lease
            // failures.
            LicenseRuleDto licenseRule = licenseRuleResourceBridge.getById(licenseRuleId);
            stringBuilder.append("; License Rule: ").append(licenseRule.getName());
        }

        if (!StringUtils.isEmpty(reason)) {
            stringBuilder.append("; Reason: ").append(reason);
        }
        return stringBuilder.toString();
    }

    /**
     * Same layout as getLeaseErrorMsg, except the caller's reason leads the text and no "Reason:"
     * part is appended.
     */
    private String getErrorMsg(final String reason,
                               final String licenseRuleId,
                               final AgentType agentType,
                               final long nodeId,
                               final long machineId) {
        StringBuilder stringBuilder = new StringBuilder(reason);
        stringBuilder
                .append(" Agent type: ")
                .append(getAgentTypeString(agentType));
        appendNodeTierApp(nodeId, stringBuilder);
        String uniqueHostId = getUniqueHostId(machineId);
        if (!StringUtils.isEmpty(uniqueHostId))
            stringBuilder.append("; Host: ").append(uniqueHostId);
        if (licenseRuleId != null) {
            LicenseRuleDto licenseRule = licenseRuleResourceBridge.getById(licenseRuleId);
            stringBuilder.append("; License Rule: ").append(licenseRule.getName());
        }
        return stringBuilder.toString();
    }

    /**
     * Node and tier share one try, so a missing node also drops the tier; the application lookup
     * is separate and can still succeed. Nothing is appended when nodeId <= 0.
     */
    private void appendNodeTierApp(long nodeId, StringBuilder stringBuilder) {
        if (nodeId > 0) {
            try {
                NodeProto.Node node = getNode(nodeId);
                stringBuilder.append("; Node: ").append(node.getName());
                TierProto.Tier tier = getTier(node.getTier());
                stringBuilder.append("; Tier: ").append(tier.getName());
            } catch (ObjectNotFoundException e) {
                repLogger.throttleWithArgumentLogWarn(LOG_ID, e.getMessage(), e);
            }

            try {
                String appName = getAppNameForNode(nodeId);
                stringBuilder.append("; Application: ").append(appName);
            } catch (ObjectNotFoundException e) {
                repLogger.throttleWithArgumentLogWarn(LOG_ID, e.getMessage(), e);
            }
        }
    }

    /**
     * With rules present, only a key that matches a rule succeeds, even the account key. With no
     * rules, only the account key succeeds and yields null, meaning lease without a rule. An empty
     * key always fails.
     */
    private String getLicenseRuleId(Account account, String accessKey, Supplier<String> exceptionMessageSupplier)
            throws LicenseException, ServerException
    {
        if (!StringUtils.isEmpty(accessKey)) {
            if (hasLicenseRules(account)) {
                LicenseRuleDto licenseRule = licenseRuleResourceBridge.getByAccessKey(accessKey);
                if (licenseRule != null)
                    return licenseRule.getId();
            } else if (isAccountAccessKey(account, accessKey)) {
                return null;
            }
        }

        // The supplier runs only here, so the message's cache and bridge lookups happen only on
        // failure.
        String baseMessage = exceptionMessageSupplier.get();
        StringBuilder extendedMessageBuilder = new StringBuilder(baseMessage);
        // Example: key "ab c-1" logs length 6, UUID false, special characters false (space and
        // hyphen are allowed), whitespace true. These details go to the log only; the exception
        // carries the base message.
        extendedMessageBuilder.append("; Access key length: ").append(accessKey.length());
        extendedMessageBuilder.append("; In UUID format: ").append(isUUID(accessKey));
        extendedMessageBuilder.append("; Has special characters: ").append(containsSpecialCharacter(accessKey));
        extendedMessageBuilder.append("; Contains whitespace: ").append(containsWhitespaces(accessKey));
        String extendedMessage = extendedMessageBuilder.toString();

        repLogger.throttleWithArgumentLogWarn(LOG_ID, extendedMessage);
        if (log.isDebugEnabled()) {
            log.debug(LOG_ID + " " + extendedMessage);
            // A stack trace of the current call is written at debug level, to show which entry
            // point rejected the key.
            log.debug(LOG_ID + " " + getStackTrace());
        }
        // Null subtype, so events from an unresolved key carry no subtype.
        throw new LicenseException(baseMessage, null);
    }

    private void validateAccessKey(String accessKey, Supplier<String> exceptionMessageSupplier)
            throws LicenseException
    {
        // Both null and empty count as missing; the message supplier is evaluated only when the
        // check fails.
        if (accessKey != null && !accessKey.isEmpty())
            return;
        String baseMessage = exceptionMessageSupplier.get();
        throw new LicenseException(baseMessage, "Not Authorized; Invalid Configuration");
    }

    /**
     * Each call goes to the rule bridge; some paths call it more than once per request, for
     * example getLicenseRuleId and then authorizeAppAgentRegistration.
     */
    private boolean hasLicenseRules(Account account) {
        String mdsAccountId = account.getKey();
        // The account key must be a UUID string, or UUID.fromString throws
        // IllegalArgumentException.
        boolean hasLicenseRules = licenseRuleResourceBridge.hasLicenseRules(UUID.fromString(mdsAccountId));
        if (log.isDebugEnabled()) {
            log.debug("Account {} has license rules? {}", account.getId(), hasLicenseRules);
        }
        return hasLicenseRules;
    }

    /**
     * Receives account.getKey() as accountId. Unlike getLeaseKey, it takes the module type from
     * the agentType argument instead of the stored node or machine record.
     */
    private LeaseKey getLeaseKeyForSystemAgent(String accountId, String licenseRuleId, AgentType agentType,
                                               long machineId)
            throws ObjectNotFoundException
    {
        long leaseId = getLeaseId(agentType, 0, machineId);
        String licenseModuleType = getLicenseModuleType(agentType);
        return new LeaseKey(accountId, licenseRuleId, leaseId, licenseModuleType);
    }

    private LeaseKey getLeaseKey(
            final Account account,
            final String licenseRuleId,
            final AgentType agentType,
            final long nodeId,
            final long machineId)
        throws ObjectNotFoundException
    {
        // For a BY_NODE type the lease id is nodeId, for BY_MACHINE it is machineId; unknown
        // metering throws IllegalArgumentException.
        long leaseId = getLeaseId(agentType, nodeId, machineId);
        String licenseModuleType = getLicenseModuleType(nodeId, machineId);
        return new LeaseKey(account.getKey(), licenseRuleId, leaseId, licenseModuleType);
    }

    /**
     * Prefers the stored agent type of the node when nodeId > 0 and falls back to the machine's.
     * Example: nodeId 0 and a machine stored as DOT_NET_MACHINE_AGENT give the module name
     * MACHINE_AGENT.
     */
    private String getLicenseModuleType (final long nodeId, final long machineId)
            throws ObjectNotFoundException
    {
        AgentType agentType = null;
        if (nodeId > 0) {
            NodeProto.Node node = metadataCache.getNodeById(nodeId);
            if (node == null)
                throw new ObjectNotFoundException(String.format("Node with id %d not found", nodeId));
            agentType = AgentType.valueOf(node.getAgentType());
        }
        // Null only when nodeId <= 0, since valueOf never returns null; an unknown stored name
        // throws IllegalArgumentException instead.
        if (agentType == null) {
            MachineInstanceProto.MachineInstance machineInstance = metadataCache.getMachineById(machineId);
            if (machineInstance == null)
                throw new ObjectNotFoundException(String.format("Machine with id %d not found", machineId));
            agentType = AgentType.valueOf(machineInstance.getAgent());
        }
        return getLicenseModuleType(agentType);
    }

    /**
     * Agent types absent from the module map throw ObjectNotFoundException, which lease-key
     * callers propagate.
     */
    @VisibleForTesting
    String getLicenseModuleType (final AgentType agentType)
            throws ObjectNotFoundException
    {
        String licenseModuleType = AGENT_TYPE_TO_MDS_LICENSE_MODULE_TYPE_MAP.get(agentType);
        if (licenseModuleType == null)
            throw new ObjectNotFoundException(
                    String.format("License module type not found for agent type %s", getAgentTypeString(agentType)));
        return licenseModuleType;
    }

    private long getLeaseId(final AgentType agentType, final long nodeId, final long machineId)
    {
        // Example: node 7 on machine 42 gives lease id 7 for a BY_NODE type and 42 for BY_MACHINE.
        MeteringType meteringType = MeteringType.forAgentType(agentType);
        switch (meteringType) {
            case BY_NODE:
                return nodeId;
            case BY_MACHINE:
                return machineId;
            default:
                String message = "Metering type not found for agent type:" + getAgentTypeString(agentType);
                repLogger.throttleWithArgumentLogError(LOG_ID, message);
                throw new IllegalArgumentException(message, null);
        }
    }

    /**
     * ServerException and runtime exceptions pass through unchanged; any other checked exception
     * from the callable is wrapped in RuntimeException. Requests not started by a timer run the
     * callable directly in the current context.
     */
    private <T> T runWithOverrideIfTimer (
            final UUID mdsAccountId,
            final Callable<T> callable)
            throws LicenseException, ServerException
    {
        try {
            // Timer-initiated calls run as root, impersonating the account.
            return RequestOrigin.isTimer() ? runWithOverride(mdsAccountId, callable) : callable.call();
        } catch (ServerException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Login must come before the root-context run, and logout in finally runs even when the
     * callable throws.
     */
    private <T> T runWithOverride (
            final UUID mdsAccountId,
            final Callable<T> callable)
            throws Exception
    {
        try {
            requestContextLoginService.loginAsSystem();
            // The root principal impersonates the account's key, so the cache and bridge calls
            // inside the callable act for that account.
            return requestContextSessionService.runAsRootContextWithOverrideIfSystem(callable,
                    PrincipalFactory.createRootAndImpersonate(mdsAccountId.toString()));
        } finally {
            requestContextLoginService.logout();
        }
    }

    /**
     * Requires a non-null account key, since equals is called on it; a null agent key simply
     * compares false. The debug line records only the account id.
     */
    private boolean isAccountAccessKey(Account account, String accessKey) {
        String accountAccessKey = account.getAccessKey();
        boolean equals = accountAccessKey.equals(accessKey);
        if (!equals && log.isDebugEnabled()) {
            log.debug("Access key for account {} does not match access key provided by the agent", account.getId());
        }
        return equals;
    }

    /**
     * Retrieves account for the account ID passed
     */
    private Account getAccount(long accountId) throws ObjectNotFoundException {
        // The shared account lookup for every entry point; a missing account aborts with
        // ObjectNotFoundException before any license logic.
        Account account = metadataCache.getAccountById(accountId);
        if (account == null)
            throw new ObjectNotFoundException("Account not found: " + accountId);
        return account;
    }

    /**
     * Retrieves the application name for the nodeId passed
     */
    private String getAppNameForNode(long nodeId) throws ObjectNotFoundException {
        // Used both for message text and for the scope check's application name; a node without an
        // application throws.
        ApplicationProto.Application application = metadataCache.getApplicationForNode(nodeId);
        if (application == null)
            throw new ObjectNotFoundException("Application not found for node: " + nodeId);
        return application.getName();
    }

    /**
     * Retrieves the tier for the tierId passed
     */
    private TierProto.Tier getTier(long tierId) throws ObjectNotFoundException {
        // Tier lookup used for product type and message text; a missing tier throws.
        TierProto.Tier tier = metadataCache.getTierById(tierId);
        if (tier == null)
            throw new ObjectNotFoundException(String.format("Tier with id %d not found", tierId));
        return tier;
    }

    /**
     * Retrieves the node for the nodeId passed
     */
    private NodeProto.Node getNode(long nodeId) throws ObjectNotFoundException {
        // Node lookup used for product type and message text; a missing node throws.
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node == null)
            throw new ObjectNotFoundException(String.format("Node with id %d not found", nodeId));
        return node;
    }

    /**
     * Retrieves the machine name for the machineId passed
     */
    private String getMachineName(long machineId) throws ObjectNotFoundException {
        // The machine name is the host id given to the scope check; a missing machine throws here,
        // though message building catches it.
        MachineInstanceProto.MachineInstance machine = metadataCache.getMachineById(machineId);
        if (machine == null)
            throw new ObjectNotFoundException(String.format("Machine with id %d not found", machineId));
        return machine.getName();
    }

    /**
     * The three limit statuses map to "License Limit Reached"; any other non-success status leaves
     * the event subtype null.
     */
    private String getAgentEventSubtype(LicenseStatus status) {
        String exceptionType = null;
        if (status == LicenseStatus.CONTROLLER_LIMIT_EXCEEDED || status == LicenseStatus.ACCOUNT_LIMIT_EXCEEDED
                || status == LicenseStatus.LICENSE_RULE_LIMIT_EXCEEDED)
        {
            exceptionType = "License Limit Reached";
        }
        return exceptionType;
    }

    /**
     * True when UUID.fromString parses the text without an IllegalArgumentException; used only for
     * the key diagnostics.
     */
    private boolean isUUID(String text) {
        try {
            UUID.fromString(text);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * True when the text contains a character outside letters, digits, hyphen and space.
     */
    private boolean containsSpecialCharacter(String text) {
        Matcher matcher = ALPHANUMERIC_PATTERN.matcher(text);
        return !matcher.matches();
    }

    /**
     * Looks only for the space character, so tabs or line breaks are not reported.
     */
    private boolean containsWhitespaces(String text) {
        return text.indexOf(' ') >= 0;
    }

    /**
     * A new Throwable captures the current call stack without throwing; the text is used only for
     * debug logging.
     */
    private String getStackTrace() {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        new Throwable().printStackTrace(printWriter);
        return stringWriter.toString();
    }

    /**
     * A non-static inner class, so call() can use the outer instance's private helpers. One
     * instance is built per check, holding that check's inputs.
     */
    private class AgentAuthAndLicenseCheckCallable implements Callable<Void> {

        private Account account;
        private AgentType agentType;
        private String accessKey;
        private long nodeId;
        private long machineId;

        public AgentAuthAndLicenseCheckCallable(Account account, AgentType agentType, String accessKey, long nodeId,
                                                long machineId) {
            this.account = account;
            this.agentType = agentType;
            this.accessKey = accessKey;
            this.nodeId = nodeId;
            this.machineId = machineId;
        }

        @Override
        public Void call()
                throws LicenseException, ServerException
        {
            // For authorizeAppAgentAndCheckLicense this is the only key validation, and it runs
            // inside the caller's event-creating try.
            validateAccessKey(accessKey, () -> getLeaseErrorMsg(null,
                    agentType, nodeId, machineId, MISSING_ACCESS_KEY_MSG));
            String licenseRuleId = getLicenseRuleId(account, accessKey, () ->
                    getLeaseErrorMsg(null, agentType, nodeId, machineId, INCORRECT_LICENSE_ACCESS_KEY_MSG));
            // Application name is sent only for node-level checks; a node with no application
            // throws ObjectNotFoundException.
            String applicationName = nodeId > 0 ? getAppNameForNode(nodeId) : null;
            // Unlike message building, a missing machine here aborts the check with
            // ObjectNotFoundException.
            String uniqueHostId = getMachineName(machineId);
            // A non-null rule id means the account has rules, so only those accounts get the scope
            // check; account-key agents go straight to the lease.
            if (licenseRuleId != null) {
                authorizeAgent(agentType, accessKey, applicationName, uniqueHostId);
            }
            LeaseKey leaseKey = getLeaseKey(account, licenseRuleId, agentType, nodeId, machineId);
            lease(leaseKey, agentType, nodeId, machineId);
            // Void result; the check succeeds by returning without an exception.
            return null;
        }
    }
}
