/*
 * Builds the reply an agent receives when it asks the controller for its configuration, filling an
 * AgentControllerConfigurationResponse one section at a time. buildConfigurationResponse is the
 * single entry point: it reads the machine and node ids from the ApplicationMachine, then calls
 * one helper per section in a fixed order. Most helpers pass a timestamp from the request to an
 * injected manager, service or cache and wrap the result with Assignable.of. Most sections are
 * gated on the agent version, the agent type or the features the agent declares, so older or other
 * agents get an older format or nothing. The composer keeps no per-request state: its fields are
 * injected collaborators set once in the constructor, and each call works only on its request, its
 * response and its loggers.
 */
package com.fenvetra.ee.controller.autoregistration;

import appdynamics.pb.Config;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.agentoperation.AppAgentOperationInfoHolder;
import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtCacheService;
import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.controller.arc.rest.Assignable;
import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationResponse;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.LegacyApplicationConfigurationService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.AgentVersions;
import com.fenvetra.ee.controller.DefaultBackendDiscoveryConfigs;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountProfile;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfigs;
import com.fenvetra.ee.controller.api.dto.AnalyticsConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfig;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.InfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederationFriendsConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotNodeRequest;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.agent.request.processsnapshot.IProcessSnapshotManagerInternal;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.AutoDiscoveryRulesService;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMemoryConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.INodeManager;
import com.fenvetra.ee.rest.controller.request.AsyncTransactionConfigs;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import com.fenvetra.ee.rest.controller.request.InfoPointGathererConfigs;
import com.fenvetra.ee.rest.controller.request.LatestConfigChangeInfo;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import com.fenvetra.ee.rest.controller.request.spi.controller.AgentSupportedFeatures;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;

/**
 * A template class that constructs the personalized configuration and directives for an agent.
 */
@VisibleForTesting
public class ConfigurationResponseComposer {

    /**
     * Every field below is final and assigned only in the injected constructor, so the composer
     * itself holds no state that changes between calls.
     */
    private final INodeManager nodeManager;
    private final AgentBtConfigService agentBtConfigService;
    private final AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;
    private final IUserAccountManager userAccMgr;
    private final IDataGathererConfigManagerInternal dataGathererConfigMgr;
    private final IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr;
    private final IBackendMatchPointConfigManagerInternal backendMatchPointConfigMgr;
    private final IMemoryConfigurationManagerInternal memoryConfigMgr;
    /**
     * Serves two sections: the node's diagnostic data config on every 3.0+ request, and the tier's
     * thread-task diagnostic data when a 3.6+ agent asks for a full update.
     */
    private final IApplicationDiagnosticDataManagerInternal addMgr;
    private final IConfigurationManagerInternal configMgr;
    private final IJMXConfigManagerInternal jmxConfigMgr;
    private final IAccountManager accountMgr;
    private final ActionSuppressionWindowService actionSuppressionWindowService;
    /**
     * Supplies service endpoint definitions and, for 4.1+ agents, service endpoint match configs,
     * both looked up by tier id rather than node id.
     */
    private final IServiceEndpointConfigManagerInternal sepConfigManager;
    /**
     * Used only for Node.js app agents at 3.8 or later, to fetch pending process snapshot requests
     * for the node.
     */
    private final IProcessSnapshotManagerInternal procSnapMgr;
    private final AsyncTransactionConfigService asyncTransactionConfigService;
    private final IAnalyticsConfigManagerInternal analyticsConfigManger;
    private final IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigManager;
    private final IAgentManagerInternal agentMgr;
    private final IApplicationComponentManagerInternal appCompMgr;
    /**
     * Shared cache read by several helpers: on-demand diagnostic sessions by tier, deleted BT,
     * backend, JMX rule and service endpoint ids, pending agent operations by node, and federation
     * configs by account key.
     */
    private final IConfigCache configCache;
    /**
     * Source of the background BT list (3.2+), the analytics-enabled BT list (4.0+) and the log
     * GUID injection BT list (4.2+), each read with its own request timestamp.
     */
    private final BtCacheService btCacheService;
    private final AutoDiscoveryRulesService autodiscoveryRulesService;
    private final LegacyApplicationConfigurationService legacyAppConfigService;
    private final BackendService backendService;
    /**
     * Supplies the metric name length limit sent to every agent and the switches for federation,
     * agentless analytics and analytics auto data collection; the JMX timestamp switch is read
     * from ControllerFlags.getInstance() instead of from this field.
     */
    private final ControllerFlags.DTO controllerFlags;
    private final AgentOperationService agentOperationService;

    /**
     * Package-private constructor for Guice; it only stores its arguments and does no null checks,
     * so a missing collaborator would show up as a NullPointerException only when the helper that
     * uses it runs.
     */
    @Inject
    ConfigurationResponseComposer(final INodeManager nodeManager, final AgentBtConfigService agentBtConfigService,
            final AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService,
            final IUserAccountManager userAccMgr, final IDataGathererConfigManagerInternal dataGathererConfigMgr,
            final IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr,
            final IBackendMatchPointConfigManagerInternal backendMatchPointConfigMgr,
            final IMemoryConfigurationManagerInternal memoryConfigMgr,
            final IApplicationDiagnosticDataManagerInternal addMgr, final IConfigurationManagerInternal configMgr,
            final IJMXConfigManagerInternal jmxConfigMgr, final IAccountManager accountMgr,
            final ActionSuppressionWindowService actionSuppressionWindowService,
            final IServiceEndpointConfigManagerInternal sepConfigManager,
            final IProcessSnapshotManagerInternal procSnapMgr,
            AsyncTransactionConfigService asyncTransactionConfigService,
            IAnalyticsConfigManagerInternal analyticsConfigManger,
            IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigManager,
            IAgentManagerInternal agentMgr, IApplicationComponentManagerInternal appCompMgr, IConfigCache configCache,
            BtCacheService btCacheService, AutoDiscoveryRulesService autodiscoveryRulesService,
            LegacyApplicationConfigurationService legacyAppConfigService,
            AgentOperationService agentOperationService, BackendService backendService,
            ControllerFlags.DTO controllerFlags) {
        super();
        this.nodeManager = nodeManager;
        this.agentBtConfigService = agentBtConfigService;
        this.agentTransactionMatchPointConfigService = agentTransactionMatchPointConfigService;
        this.userAccMgr = userAccMgr;
        this.dataGathererConfigMgr = dataGathererConfigMgr;
        this.infoPointGathererConfigMgr = infoPointGathererConfigMgr;
        this.backendMatchPointConfigMgr = backendMatchPointConfigMgr;
        this.memoryConfigMgr = memoryConfigMgr;
        this.addMgr = addMgr;
        this.configMgr = configMgr;
        this.jmxConfigMgr = jmxConfigMgr;
        this.accountMgr = accountMgr;
        this.actionSuppressionWindowService = actionSuppressionWindowService;
        this.sepConfigManager = sepConfigManager;
        this.procSnapMgr = procSnapMgr;
        this.asyncTransactionConfigService = asyncTransactionConfigService;
        this.analyticsConfigManger = analyticsConfigManger;
        this.analyticsDynamicServiceConfigManager = analyticsDynamicServiceConfigManager;
        this.agentMgr = agentMgr;
        this.appCompMgr = appCompMgr;
        this.configCache = configCache;
        this.btCacheService = btCacheService;
        this.autodiscoveryRulesService = autodiscoveryRulesService;
        this.legacyAppConfigService = legacyAppConfigService;
        this.agentOperationService = agentOperationService;
        this.backendService = backendService;
        this.controllerFlags = controllerFlags;
    }

    /**
     * Creates one fresh response and fills it through helper calls in a fixed order, then returns
     * it. The application configuration read at the start is reused by the EUM and agent-disabled
     * steps, so it is fetched once. A ServerException from any helper that declares it, or an
     * unchecked exception such as the IllegalStateException for an unknown account edition, ends
     * the build with no response. Only the stop-reporting, type-conversion and account-key steps
     * catch their own failures and carry on.
     */
    public AgentControllerConfigurationResponse buildConfigurationResponse(final AgentControllerConfigurationRequest request, final ApplicationMachine appMachine, final AgentVersion agentVersion
            , final boolean disableAgent, final Logger executionTimeLogger, final ContextualLogger contextualLogger)
            throws ServerException {

        // machineId and componentNodeId key most lookups below; the tier id from
        // getApplicationComponentId and the application id from getApplicationId are read from
        // appMachine separately where a section is per tier or per application.
        final long machineId = appMachine.getMachineId();
        final long componentNodeId = appMachine.getApplicationComponentNodeId();
        final AgentType agentType = request.getAgentType();
        // applicationID stays a string here; helpers that need a number call Long.parseLong or
        // Long.valueOf themselves, and the non-originating BT and stop-reporting steps skip their
        // work when it is null.
        final String applicationID = request.getApplicationID();

        // The agent's last application config timestamp is passed to the service; the result may
        // be null, and the EUM and agent-disabled steps that reuse it both check for null before
        // using it.
        final ApplicationConfiguration applicationConfiguration =
                legacyAppConfigService.getApplicationConfiguration(
                        machineId, componentNodeId, request.getApplicationConfigTimestamp());
        final AgentControllerConfigurationResponse response = new AgentControllerConfigurationResponse();

        // apply default configuration
        response.setApplicationConfiguration(Assignable.of(applicationConfiguration));
        // Sent to every agent with no version or type check, taken straight from the injected
        // controller flags.
        response.setMaxMetricNameLength(Assignable.of(controllerFlags.getMetricNameMaxLength()));


        // Set the incremental transaction discovery configurations
        setTransactionMatchPointConfigurations(request, machineId, componentNodeId, response);
        //The SnapshotConfig for the node is returned as the session map if the Agent is >= 3_2_0 else we send
        //back the Set of BTs.
        setOnDemandSnapshotConfig(appMachine.getApplicationComponentId(), response, agentVersion, contextualLogger);
        // The BT SLA config and the non-originating BT config are read with two separate request
        // timestamps, so each part is tracked on its own.
        setExistingBTConfiguration(request, machineId, componentNodeId, response);
        setNonOriginatingBTConfigIfNeeded(request, applicationID, machineId, componentNodeId, response);
        setNodeProperties(request, componentNodeId, response);
        setDataGathererConfigurations(request, componentNodeId, response);
        // Info point configs are filtered inside the helper for agents below 3.9, so the version
        // is passed along with the logger used for per-config info lines.
        setInfoPointDataGathererConfigs(request, componentNodeId, response, agentVersion, contextualLogger);
        setAsyncTransactionConfigs(request, componentNodeId, response, agentVersion);
        setCustomExitPointDefinitionsIfNeeded(request, componentNodeId, agentType, response, agentVersion);
        // set cache configuration
        if (agentVersion.compareTo(AgentVersions.VERSION_3_0_0_0) >= 0) {
            // These four sections go only to agents at 3.0 or later; for older agents the four
            // response fields are never assigned.
            setCacheConfigurationIfNeeded(request, componentNodeId, response);
            setMemoryConfigurationIfNeeded(request, componentNodeId, response);
            setApplicationDiagnosticDataInfoIfNeeded(request, componentNodeId, response);
            setAppAgentOperationStatusIfNeeded(request, componentNodeId, response);
        }
        setBackgroundTransactionInfoIfNeeded(request, componentNodeId, response, agentVersion);
        // Decides between the full BT list and a BT delta, and adds the discovered BT limit; the
        // choice depends on both the agent version and isFullConfigUpdateRequested, and the two
        // calls inside it must not both run for one request.
        sendAllBTsAndUnresolvedBackendsIfNeeded(request, machineId, componentNodeId, response, appMachine,
                agentVersion);
        // Deleted entity ids are collected per application or per tier, not per node, and the set
        // of entity kinds grows with the agent version.
        setDeletedEntityInfoIfNeeded(response, appMachine, agentVersion, contextualLogger);
        setJMXConfigurationIfNeeded(request, agentType, response, agentVersion, applicationID, executionTimeLogger);
        setEUMConfigurationIfNeeded(response, applicationConfiguration, agentVersion);
        setAccountTypeInformationIfNeeded(request, agentType, response, appMachine, agentVersion);
        setFullThreadTaskInfoIfNeeded(request, machineId, componentNodeId, response, agentVersion);
        // Records whether this request asked for a full update; the same flag also drives the full
        // BT list and the thread task section.
        if (executionTimeLogger.isDebugEnabled()) {
        	executionTimeLogger.debug("|full-config-update-requested|" + request.isFullConfigUpdateRequested());
        }
        //verify if agent should stop sending events from a machine or node
        setStopAgentReportingEventsIfNeeded(machineId, componentNodeId, response, agentVersion, applicationID,
                contextualLogger);

        // set service endpoint configurations if needed
        setServiceEndpointConfigurationIfNeeded(request, agentType, response, appMachine,
                agentVersion);

        // set process snapshot configuration if needed
        setProcessSnapshotConfigurationIfNeeded(request, componentNodeId, agentType, response,
                                                agentVersion);

        //Analytics BT config
        setAnalyticsBTConfigIfNeeded(request, componentNodeId, response, agentVersion);

        // Only 4.2+ agents receive the log GUID injection BT list.
        setLogGuidInjectionConfigIfNeeded(request, componentNodeId, response, agentVersion);

        setAnalyticsDataGathererConfigIfNeeded(request, componentNodeId, response, agentVersion);

        setAnalyticsConfigIfNeeded(request, componentNodeId, response, agentType, agentVersion, contextualLogger);

        // logDebug is passed as true here, so a missing federation config for the account is
        // written at debug level.
        setFederationConfigIfNeeded(request, componentNodeId, response, agentType, agentVersion, true, contextualLogger);

        // Read once and handed to the two analytics steps below; the other helpers that need
        // declared features read them from the request directly.
        AgentSupportedFeatures agentSupportedFeatures = request.getAgentSupportedFeatures();
        setAnalyticsDynamicServiceConfigIfNeeded(request, componentNodeId, response, agentType, agentVersion, agentSupportedFeatures, contextualLogger);

        setAnalyticsTypeConversionConfigIfNeeded(request, componentNodeId, response, agentType, agentSupportedFeatures, contextualLogger);

        // Must see the same applicationConfiguration as the start of the build; inside it the
        // caller's disableAgent flag is applied after the application-wide flag.
        setAgentDisabledIfNeeded(response, agentVersion,applicationConfiguration,disableAgent);
        
        // Runs last; it returns without touching the response when the agent lacks BackendConfigV2
        // support or the service returns no config.
        setAutodiscoveryBackendConfigsHolder(request, machineId,  componentNodeId, response, contextualLogger);
        
        return response;
    }

    /**
     * Marks the agent as disabled when all agents of the application are disabled (agents 4.0 and later)
     * or when disabling was requested by the caller.
     */
    private void setAgentDisabledIfNeeded(final AgentControllerConfigurationResponse response, final AgentVersion agentVersion ,final ApplicationConfiguration appConf, final boolean disableAgent) {
        // Example: a 4.1 agent whose application has isAllAgentsDisabled false gets agentDisabled
        // false here, and if disableAgent is also true the second block overwrites it with true. A
        // 3.9 agent with disableAgent false gets no agentDisabled value at all, and a null appConf
        // is treated the same way.
        if (appConf != null && agentVersion.greaterOrEqualsTo(AgentVersions.VERSION_4_0_0_0)) {
            final boolean allAgentDisabled = appConf.isAllAgentsDisabled();
            response.setAgentDisabled(Assignable.of(allAgentDisabled));
        }
        if (disableAgent) {
            response.setAgentDisabled(Assignable.of(true));
        }
    }

    /**
     * Two status flows meet here. Statuses the agent reports in its request are forwarded to
     * agentOperationService first. Then the cached operations for this node are read, their
     * updated statuses are forwarded too, and their operation info is returned to the agent. A
     * null or empty request map skips the first call, and a null holder leaves the response field
     * unset.
     */
    @VisibleForTesting
    void setAppAgentOperationStatusIfNeeded(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentControllerConfigurationResponse response) {
        Map<Long, AppAgentOperationStatus> operationStatus = request.getAppAgentOperationStatus();
        if (operationStatus != null && !operationStatus.isEmpty()) {
            this.agentOperationService.appAgentOperationsStatusChanges(operationStatus);
        }

        AppAgentOperationInfoHolder infoHolder = this.configCache.getOperationsForNodeAndClearCache(componentNodeId);
        if (infoHolder != null) {
            Map<Long, AppAgentOperationStatus> opIdVsNewStatus = infoHolder.getUpdatedStatuses();
            // Unlike the request map this one is not checked for null; only an empty map skips the
            // status call, while the operation info is set either way.
            if (!opIdVsNewStatus.isEmpty()) {
                this.agentOperationService.appAgentOperationsStatusChanges(opIdVsNewStatus);
            }
            response.setAppAgentOperationInfo(Assignable.of(infoHolder.getOperationInfo()));
        }
    }

    /**
     * Sent on every 3.0+ request regardless of full-update state; the node's cached diagnostic
     * data config is looked up with the agent's own diagnostic data timestamp.
     */
    private void setApplicationDiagnosticDataInfoIfNeeded(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentControllerConfigurationResponse response) throws ServerException {
        response.setApplicationDiagnosticDataInfo(Assignable.of(addMgr.getCachedLatestConfigForNode(componentNodeId,
                request.getApplicationDiagnosticDataInfoTimestamp())));
    }

    /**
     * The version gate lives in the caller; here the node's memory config is always fetched with
     * the agent's memory config timestamp and set, even when the manager returns null.
     */
    private void setMemoryConfigurationIfNeeded(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentControllerConfigurationResponse response) {
        // memory configuration
        response.setMemoryConfigurationInfo(Assignable.of(memoryConfigMgr.getCachedLatestMemoryConfigForNode(
                componentNodeId, request.getMemoryConfigurationInfoTimestamp())));
    }

    /**
     * Shares memoryConfigMgr with the memory section but uses its own request timestamp, so the
     * cache and memory configs are tracked separately.
     */
    private void setCacheConfigurationIfNeeded(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentControllerConfigurationResponse response) {
        // cache configuration
        response.setCacheConfigurationInfo(Assignable.of(memoryConfigMgr.getCachedLatestCacheConfigForNode(
                componentNodeId, request.getCacheConfigurationInfoTimestamp())));
    }

    /**
     * Sent to every agent with no version check; the BT SLA config is looked up by machine and
     * node with the agent's BT SLA timestamp.
     */
    private void setExistingBTConfiguration(final AgentControllerConfigurationRequest request, final long machineId,
            final long componentNodeId, final AgentControllerConfigurationResponse response) throws ServerException {
        response.setBtConfiguration(Assignable.of(agentBtConfigService.getBtConfigAfterTimestamp(machineId,
                componentNodeId, request.getBtSlaConfigTimestamp())));
    }

    /**
     * A null applicationID leaves the field unset; a non-numeric one makes Long.parseLong throw
     * NumberFormatException, which is not caught here and ends the whole build.
     */
    private void setNonOriginatingBTConfigIfNeeded(final AgentControllerConfigurationRequest request,
            final String applicationID, final long machineId, final long componentNodeId,
            final AgentControllerConfigurationResponse response) throws ServerException {
        if (applicationID != null) {
            response.setNonOriginatingBtConfiguration(Assignable.of(
                    agentBtConfigService.getNonOriginatingBtConfigAfterTimestamp(machineId, componentNodeId,
                            request.getBtSlaConfigNonOriginatingTimestamp(), Long.parseLong(applicationID))));
        }
    }

    /**
     * The node properties the agent sent in its request are passed to the manager together with
     * the node id, and the manager's answer is what the agent gets back.
     */
    private void setNodeProperties(final AgentControllerConfigurationRequest request, final long componentNodeId,
            final AgentControllerConfigurationResponse response) throws ServerException {
        // set application component node properties
        response.setNodeProperties(Assignable.of(appCompMgr.getApplicationComponentNodeAgentConfiguration(
                componentNodeId, request.getNodeProperties())));
    }

    /**
     * Sent to every agent with no version check, using the data gatherer timestamp from the
     * request.
     */
    private void setDataGathererConfigurations(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentControllerConfigurationResponse response) {
        // set data gatherer configurations
        response.setDataGathererConfigurations(Assignable.of(dataGathererConfigMgr.getCachedLatestConfigForNode(
                componentNodeId, request.getDataGathererConfigTimestamp())));
    }

    /**
     * Agents below 3.7.9 never receive the stop-reporting flag; the check itself lives in
     * setStopAgentReportingEvents.
     */
    private void setStopAgentReportingEventsIfNeeded(final long machineId, final long componentNodeId,
            final AgentControllerConfigurationResponse response, final AgentVersion agentVersion,
            final String applicationID, final ContextualLogger contextualLogger) {
        if (agentVersion.compareTo(AgentVersions.VERSION_3_7_9_0) >= 0) {
            setStopAgentReportingEvents(machineId, componentNodeId, response, applicationID, contextualLogger);
        }
    }

    /**
     * Sends the transaction match point rules in up to two formats. A null holder still assigns
     * matchPointConfigurations, explicitly with null, and leaves both serialized fields unset.
     * Otherwise the pre-4.3 format is always set, and the 4.3 rule list, when present, is
     * serialized into exactly one of two byte fields chosen by the agent's declared features.
     */
    private void setTransactionMatchPointConfigurations(final AgentControllerConfigurationRequest request,
            final long machineId, final long componentNodeId, final AgentControllerConfigurationResponse response)
            throws ServerException {
        final TxConfigHolder txConfigHolder =
                agentTransactionMatchPointConfigService.getTransactionMatchPointConfigForNodeAfterTimestamp(machineId,
                        componentNodeId, request.getTransactionConfigurationTimestamp());
        if (txConfigHolder == null) {
            response.setMatchPointConfigurations(Assignable.of(null));
            return;
        }
        //Oldest Tx MatchPointConfigurations
        TransactionMatchPointConfigurations cachedTxConfigInOldFormat = txConfigHolder.getTxConfigInPre4Dot3Format();
        // The pre-4.3 format is sent whenever a holder exists, even when the 4.3 format is also
        // sent below.
        response.setMatchPointConfigurations(Assignable.of(cachedTxConfigInOldFormat));

        //Latest BT config
        List<Config.Rule> txMatchPointConfigInNewFormat = txConfigHolder.getTxConfigIn4Dot3Format();

        // Example: an agent declaring match point config V2 gets a TxMatchRuleHolder carrying the
        // rules plus the holder's last change timestamp; an agent without it gets a bare RuleArr
        // of the same rules with no timestamp. A null rule list sets neither field.
        if (txMatchPointConfigInNewFormat != null) {
            if (request.getAgentSupportedFeatures().supportsTransactionMatchPointConfigV2()) {
                Config.TxMatchRuleHolder.Builder builder = Config.TxMatchRuleHolder.newBuilder()
                        .addAllTxMatchRules(txMatchPointConfigInNewFormat);
                builder.setLastModifiedTimestamp(txConfigHolder.getLastChangeTimestamp());
                response.setTransactionMatchPointConfig(Assignable.of(builder.build().toByteArray()));
            } else {
                Config.RuleArr.Builder builder = Config.RuleArr.newBuilder().addAllRules(txMatchPointConfigInNewFormat);
                response.setMdsBasedNamingConfiguration(Assignable.of(builder.build().toByteArray()));
            }
        }

    }

    private void setInfoPointDataGathererConfigs(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentControllerConfigurationResponse response,
            final AgentVersion agentVersion, final ContextualLogger contextualLogger) {
        // set info point data gatherer configurations
        InfoPointGathererConfigs ipConfigs = infoPointGathererConfigMgr.getCachedLatestConfigForNode(componentNodeId,
                request.getInfoPointGathererConfigTimestamp());
        //Remove the JSON info points from Info Point Configuration List before sending to Agents before 3.9.0_0
        if (ipConfigs != null && agentVersion.compareTo(AgentVersions.VERSION_3_9_0_0) < 0) {
            // Example: a 3.8 agent whose node has three info points, one of them with a JSON
            // definition, receives the other two, while a 3.9 agent receives all three. The
            // filtered list replaces the list on the object the manager returned; no copy of that
            // object is made here.
            Collection<InfoPointGathererConfig> newConfigs = new ArrayList<>();
            for (InfoPointGathererConfig config : ipConfigs.getInfoPointGathererConfigs()) {
                // One info line is written for every config examined, whether it is kept or
                // dropped, when info logging is enabled.
                if (contextualLogger.isInfoEnabled()) {
                    contextualLogger.info(
                            "Info config id: " + config.getId() + ", application id: " + request.getApplicationID()
                                    + ", application component node name: " + request.getApplicationComponentNodeName());
                }
                if (config.getJsonDefinition() == null) {
                    newConfigs.add(config);
                }
            }
            ipConfigs.setInfoPointGathererConfigs(newConfigs);
        }
        // ipConfigs may be null and is still wrapped and set, for any agent version.
        response.setInfoPointGathererConfigurations(Assignable.of(ipConfigs));
    }

    private void setAsyncTransactionConfigs(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentControllerConfigurationResponse response,
            final AgentVersion agentVersion) {
        if (agentVersion.compareTo(AgentVersions.VERSION_4_1_0_0) < 0) {
            // Async transaction configs are only sent to agents 4.1 and later
            return;
        }
        // Looked up by node with the agent's async transaction timestamp; the result is set even
        // when it is null.
        final AsyncTransactionConfigs asyncTransactionConfigs = asyncTransactionConfigService
                .getLatestAsyncTransactionConfigsForNode(componentNodeId,
                        request.getAsyncTransactionConfigChangeTimestamp());
        response.setAsyncTransactionConfigs(Assignable.of(asyncTransactionConfigs));
    }

    /**
     * Two conditions must both hold: version 3.8 or later and the Node.js app agent type; every
     * other agent leaves the process snapshot field unset.
     */
    private void setProcessSnapshotConfigurationIfNeeded(final AgentControllerConfigurationRequest request,
                                                         final long componentNodeId,
                                                         final AgentType agentType,
                                                         final AgentControllerConfigurationResponse response,
                                                         final AgentVersion agentVersion) throws ServerException {
        if (agentVersion.compareTo(AgentVersions.VERSION_3_8_0_0) >= 0) {
            // for Node.js, set process snapshot configuration
            if (AgentType.NODEJS_APP_AGENT.equals(agentType)) {
                // The node's pending process snapshot requests are fetched with the agent's
                // process snapshot timestamp and sent as an array.
                final ProcessSnapshotNodeRequest[] snapshotReqArr =
                        procSnapMgr.getProcessSnapshotRequests(componentNodeId, request.getProcessSnapshotRequestsTimestamp());
                response.setProcessSnapshotRequests(Assignable.of(snapshotReqArr));
            }
        }
    }

    /**
     * Agents below 4.0 get no analytics-enabled BT list; 4.0+ agents get the cached list for the
     * node and their analytics BT timestamp.
     */
    private void setAnalyticsBTConfigIfNeeded(final AgentControllerConfigurationRequest request,
                                              final long componentNodeId,
                                              final AgentControllerConfigurationResponse response,
                                              final AgentVersion agentVersion) {
        if (agentVersion.compareTo(AgentVersions.VERSION_4_0_0_0) >= 0) {
            response.setAnalyticsEnabledBts(Assignable.of(btCacheService.getCachedAnalyticsEnabledBts(componentNodeId,
                    request.getAnalyticsEnabledBTsTimestamp())));
        }
    }

    private void setLogGuidInjectionConfigIfNeeded(final AgentControllerConfigurationRequest request,
                                                   final long componentNodeId,
                                                   final AgentControllerConfigurationResponse response,
                                                   final AgentVersion agentVersion) throws ServerException {
        if (agentVersion.compareTo(AgentVersions.VERSION_4_2_0_0) >= 0) {
            response.setLogGuidInjectionEnabledBts(Assignable.of(btCacheService.getCachedLogGuidInjectionEnabledBts(
                    componentNodeId, request.getLogGuidInjectionEnabledBtsTimestamp())));
        }
    }

    /**
     * Uses the same data gatherer manager as the general data gatherer section, but a separate
     * request timestamp and a separate response field for the analytics variant.
     */
    private void setAnalyticsDataGathererConfigIfNeeded(final AgentControllerConfigurationRequest request,
                                                        final long componentNodeId,
                                                        final AgentControllerConfigurationResponse response,
                                                        final AgentVersion agentVersion) throws ServerException {
        if (agentVersion.compareTo(AgentVersions.VERSION_4_0_0_0) >= 0) {
            response.setAnalyticsDataGathererConfigurations(Assignable.of(
                    dataGathererConfigMgr.getCachedAnalyticsDataGathererConfigsForNode(componentNodeId,
                            request.getAnalyticsDataGathererConfigTimestamp())));
        }
    }

    /**
     * Runs only when the agent is 3.6 or later and asked for a full update. The node is looked up
     * by machine and node id to get its tier, and all THREAD_TASK diagnostic data for that tier is
     * sent. The array from the manager is wrapped by Arrays.asList in a fixed-size list view.
     */
    private void setFullThreadTaskInfoIfNeeded(final AgentControllerConfigurationRequest request, final long machineId, final long componentNodeId,
                                               final AgentControllerConfigurationResponse response, final AgentVersion agentVersion)
            throws ServerException {
        if (agentVersion.compareTo(AgentVersions.VERSION_3_6_0_0) >= 0) {
            if (request.isFullConfigUpdateRequested()) {
                final long componentId = nodeManager.getNodeByNodeIdAndMachineId(machineId, componentNodeId).getTier();
                final List<ApplicationDiagnosticData> threadTasks =
                        Arrays.asList(addMgr.getComponentApplicationDiagnosticDataByType(componentId,
                                ApplicationDiagnosticDataType.THREAD_TASK));
                response.setThreadTasks(Assignable.of(threadTasks));
            }
        }
    }

    /**
     * Background BTs are sent only to 3.2+ agents, looked up with the agent's background
     * transaction timestamp.
     */
    private void setBackgroundTransactionInfoIfNeeded(final AgentControllerConfigurationRequest request,
                                                      final long componentNodeId,
                                                      final AgentControllerConfigurationResponse response,
                                                      final AgentVersion agentVersion) {
        if (agentVersion.compareTo(AgentVersions.VERSION_3_2_0_0) >= 0) {
            response.setBackgroundTransactions(Assignable.of(btCacheService.getCachedLatestBackgroundBts(
                    componentNodeId, request.getBackgroundTransactionsTimestamp())));
        }
    }

    /**
     * Example: a 4.2 agent asking for a full update gets every unresolved backend call for the
     * application, the full BT list fetched with timestamp -1, and the discovered BT limit; setBTs
     * then stops the delta fetch. A 4.2 agent without a full update gets only the limit and a
     * delta from its own BT timestamp. A 3.5 agent gets the full list on a full update and nothing
     * from this method otherwise.
     */
    private void sendAllBTsAndUnresolvedBackendsIfNeeded(final AgentControllerConfigurationRequest request,
            final long machineId, final long componentNodeId, final AgentControllerConfigurationResponse response,
            final ApplicationMachine appMachine, final AgentVersion agentVersion) throws ServerException {
        boolean setBTs = false;
        if (agentVersion.compareTo(AgentVersions.VERSION_3_2_0_0) >= 0) {
            // The unresolved backend calls for the whole application are copied into a new HashMap
            // before being set.
            if (request.isFullConfigUpdateRequested()) {
                //do not do a delta update, but refresh the whole list of BTs
                response.setUnresolvedBackendCallInfosMap(Assignable.of(
                        new HashMap<>(backendService.getAllUnresolvedBackendCallInfoMap(appMachine.getApplicationId()))));

                //Sending all BTs when a full config update is requested
                setBTs = true;
                // Passes -1 where a delta would pass the agent's own
                // BusinessTransactionsTimestamp.
                setTransactionsAndTimestamp(machineId, componentNodeId, response, -1);
            }
        }

        if (agentVersion.compareTo(AgentVersions.VERSION_4_0_0_0) >= 0) {
            // A null limit leaves discoveredBtLimit unset; the limit comes from the service for
            // this ApplicationMachine.
            final Integer btLimit = agentBtConfigService.getEffectiveDiscoveredBtLimitForComponent(appMachine);
            if (btLimit != null) {
                response.setDiscoveredBtLimit(Assignable.of(btLimit));
            }
            //Get the changed BTs if the full copy was not sent earlier
            if (!setBTs) {
                setTransactionsAndTimestamp(machineId, componentNodeId, response, request.getBusinessTransactionsTimestamp());
            }
        }
    }

    /**
     * Looks up the BTs for the node after oldTimestamp. When the service returns null no
     * transactions are set, and the response carries the same timestamp the call was made with, so
     * after a full update with nothing returned the agent gets -1 back.
     */
    private void setTransactionsAndTimestamp(final long machineId, final long componentNodeId,
            final AgentControllerConfigurationResponse response, final long oldTimestamp) throws ServerException {
        final LatestConfigChangeInfo<Set<BusinessTransaction>> bts = agentBtConfigService
                .getBtsForComponentAfterTimestamp(machineId, componentNodeId, oldTimestamp);
        if (bts != null) {
            response.setTransactions(Assignable.of(bts.getConfigObjects()));
            response.setBusinessTransactionsTimestamp(Assignable.of(bts.getTimestamp()));
        } else {
            response.setBusinessTransactionsTimestamp(Assignable.of(oldTimestamp));
        }
    }

    /**
     * Sends custom exit point definitions to 3.0+ agents, first filtered for the agent version.
     * .NET agents from 3.4.2 up to but not including 3.6 get the default .NET HTTP entry rebuilt
     * with other identity options. Agents from 3.0 up to but not including 3.4 get the definitions
     * with an empty backend config list.
     */
    private void setCustomExitPointDefinitionsIfNeeded(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentType agentType, final AgentControllerConfigurationResponse response,
            final AgentVersion agentVersion) {
        if (agentVersion.compareTo(AgentVersions.VERSION_3_0_0_0) >= 0) {
            CustomExitPointDefinitons backendConfigs = getBackendConfigs(request, componentNodeId, agentVersion);

            // Example: a .NET 3.5 agent gets the patched list; a .NET 3.6 agent, a .NET 3.4.1
            // agent and a Java 3.5 agent get backendConfigs unchanged. A null backendConfigs skips
            // the block for all of them.
            if (backendConfigs != null && agentType == AgentType.DOT_NET_APP_AGENT &&
                    agentVersion.compareTo(AgentVersions.VERSION_3_4_2_0) >= 0 &&
                    agentVersion.compareTo(AgentVersions.VERSION_3_6_0_0) < 0 ) {

                // if we are sending custom exit point definitions to .NET agents, swap default HTTP config with
                // legacy HTTP config for agents prior to version 3.6
                CustomExitPointDefinitons newBackendConfigs = new CustomExitPointDefinitons(backendConfigs);
                // The list is copied into a new ArrayList that is set on the copied definitions
                // object, so replacing an entry below changes only newBDCList and not the list
                // held by backendConfigs.
                ArrayList<BackendDiscoveryConfig> newBDCList = new ArrayList<BackendDiscoveryConfig>(backendConfigs.getBackendConfigs());
                newBackendConfigs.setBackendConfigs(newBDCList);
                for (int i=0; i<newBDCList.size(); i++){
                    BackendDiscoveryConfig bdc = newBDCList.get(i);
                    // Only entries whose name equals this exact string are replaced; the
                    // comparison is case-sensitive and calls equals on bdc.getName(), so that name
                    // must not be null.
                    if (bdc.getName().equals("Default .NET HTTP configuration")) {
                        BackendDiscoveryConfig newBDC = new BackendDiscoveryConfig();
                        // A fresh BackendDiscoveryConfig is passed to bdc.deepCopy, then given the
                        // identity options of DefaultBackendDiscoveryConfigs.httpConfig and put in
                        // place of bdc in the new list.
                        bdc.deepCopy(newBDC);
                        newBDC.setIdentityOptions(DefaultBackendDiscoveryConfigs.httpConfig.getIdentityOptions());
                        newBDCList.set(i, newBDC);
                    }
                }
                backendConfigs = newBackendConfigs;
            }
            // Agents at 3.4 or later get the definitions as they stand, patched or not. Agents
            // from 3.0 up to but not including 3.4 get a copy whose backend config list is set to
            // an empty list. A null backendConfigs stays null in both branches.
            if (agentVersion.greaterOrEqualsTo(AgentVersions.VERSION_3_4_0_0)) {
                response.setCustomExitPointDefinitions(Assignable.of(backendConfigs));
            } else {
                CustomExitPointDefinitons copy = backendConfigs == null ? null : new CustomExitPointDefinitons(backendConfigs);
                if (copy != null) {
                    copy.setBackendConfigs(Collections.<BackendDiscoveryConfig>emptyList());
                }
                response.setCustomExitPointDefinitions(Assignable.of(copy));
            }
        }
    }

    /**
     * Reads the tier's on-demand diagnostic sessions and sends either the whole map to 3.2+ agents
     * or only its key set to older ones. A map missing from the cache becomes an empty map, so
     * both branches always set their field and an older agent gets an empty key set rather than
     * nothing.
     */
    @VisibleForTesting
    void setOnDemandSnapshotConfig(final long tierId,
                                   final AgentControllerConfigurationResponse response,
                                   final AgentVersion agentVersion,
                                   final ContextualLogger contextualLogger) {
        Map<Long, Object[]> sessionMap = configCache.getOnDemandDiagnosticSessionsForTier(tierId);
        if (sessionMap == null) {
            if (contextualLogger.isTraceEnabled()) {
                contextualLogger.trace(ApmMarker
                        .AGENT_CONFIGURATION.getMarker(), "Diagnostic session map for tier Id: " +
                        tierId + " not found in cache.");
            }
            sessionMap = Collections.emptyMap();
        }

        if (agentVersion.compareTo(AgentVersions.VERSION_3_2_0_0) >= 0)
        {
            //>= 3.2.0.0 sends the snapshot Sessions
            response.setOnDemandDiagnosticSessions(Assignable.of(sessionMap));
        }
        else
        {
            //< 3.2.0.0 sends the set of btIds
            response.setBtIdsForOnDemandSnapshotCollection(Assignable.of(sessionMap.keySet()));
        }
    }

    /**
     * Example: a 3.5 agent gets BUSINESS_TRANSACTION, BACKEND and JMX_CONFIG keys; a 4.1 agent
     * also gets SERVICE_END_POINT ids for its tier; a 3.1 agent gets no deleted entity map at all.
     * Keys are enum names, and the values are whatever the cache returns, put in without a null
     * check.
     */
    private void setDeletedEntityInfoIfNeeded(final AgentControllerConfigurationResponse response,
            final ApplicationMachine appMachine, final AgentVersion agentVersion,
            final ContextualLogger contextualLogger) {
        if (agentVersion.compareTo(AgentVersions.VERSION_3_2_0_0) >= 0) {
            final Map<String, Set<Long>> deletedEntitiesByType = new HashMap<String, Set<Long>>();
            deletedEntitiesByType.put(EntityType.BUSINESS_TRANSACTION.name(),
                    configCache.getDeletedBTsForApp(appMachine.getApplicationId()));
            deletedEntitiesByType.put(EntityType.BACKEND.name(),
                    configCache.getDeletedBackendForApp(appMachine.getApplicationId()));
            if (agentVersion.compareTo(AgentVersions.VERSION_3_3_0_0) >= 0) {
                deletedEntitiesByType.put(EntityType.JMX_CONFIG.name(),
                        configCache.getDeletedJMXRuleIds(appMachine.getApplicationId()));
            }
            if (agentVersion.compareTo(AgentVersions.VERSION_4_1_0_0) >= 0) {
                Set<Long> sepAddIds = configCache.getDeletedSEPADDIdsForTier(appMachine.getApplicationComponentId());
                deletedEntitiesByType.put(EntityType.SERVICE_END_POINT.name(), sepAddIds);
                if (contextualLogger.isDebugEnabled()) {
                    contextualLogger
                            .debug("SEP DeletedEntities for APP_COMP:" + appMachine.getApplicationComponentId() + "=> "
                                    + sepAddIds);
                }
            }

            response.setDeletedEntities(Assignable.of(deletedEntitiesByType));
        }
    }

    /**
     * Only Java app agents at 3.3 or later. Two independent parts run: the rules for the JMX
     * domains the agent listed, and the rule updates from the cache keyed by the agent's JMX
     * timestamp, each setting its own response field.
     */
    private void setJMXConfigurationIfNeeded(final AgentControllerConfigurationRequest request,
            final AgentType agentType, final AgentControllerConfigurationResponse response,
            final AgentVersion agentVersion, final String applicationID, final Logger executionTimeLogger) {
        // set JMX configurations if needed
        if (agentVersion.compareTo(AgentVersions.VERSION_3_3_0_0) >= 0 && AgentType.APP_AGENT == agentType) {
            // A null or empty domain array skips the domain rule lookup; the application id is
            // parsed with Long.parseLong for this lookup.
            if (request.getJmxDomains() != null && request.getJmxDomains().length != 0) {
                response.setJmxConfig(Assignable.of(jmxConfigMgr
                        .getJMXMetricRulesInternal(request.getJmxDomains(), Long.parseLong(applicationID))));
            }
            // Updates are looked up when the agent's timestamp is zero or more, or exactly -22;
            // any other negative value skips the block and leaves updatedJmxConfig unset.
            if (request.getJmxConfigTimestamp() >= 0 || request.getJmxConfigTimestamp() == -22) {
                TimestampedObject<JMXMetricRule[]> jmxMetricRules =
                        jmxConfigMgr.getUpdatedRulesFromCache(request.getJmxConfigTimestamp(),
                                Long.valueOf(applicationID));
                // A null result from the cache sets updatedJmxConfig explicitly to null instead of
                // leaving it unset, and no JMX timestamp is sent in that case.
                if (jmxMetricRules != null) {
                    if (executionTimeLogger.isDebugEnabled()) {
                    	executionTimeLogger.debug("|full-jmx-configuration-needed");
                    }
                    response.setUpdatedJmxConfig(Assignable.of(jmxMetricRules.getObject()));
                    // The rules' last modified timestamp goes back only when this switch is on,
                    // read from ControllerFlags.getInstance() rather than from the injected
                    // controllerFlags.
                    if (ControllerFlags.getInstance().isSendJmxTimestampEnabled()) {
                        response.setJmxConfigTimestamp(Assignable.of(jmxMetricRules.getLastModifiedTimestamp()));
                    }
                } else {
                    response.setUpdatedJmxConfig(Assignable.of(null));
                }
            }
        }
    }

    /**
     * Agents below 3.8 return at once. After that, Java app agents from 3.8, .NET from 3.9 and
     * Node.js from 4.3 qualify; any other type, or a .NET or Node.js agent below its own
     * threshold, gets no service endpoint data.
     */
    private void setServiceEndpointConfigurationIfNeeded(final AgentControllerConfigurationRequest request,
                                                         final AgentType agentType,
                                                         final AgentControllerConfigurationResponse response,
                                                         final ApplicationMachine appMachine,
                                                         final AgentVersion agentVersion) {

        // Versions prior to 3.8 did not support service end points
        if (agentVersion.compareTo(AgentVersions.VERSION_3_8_0_0) < 0) {
            return;
        }
        // Service end points are not sent to PHP agents
        if ((agentType == AgentType.DOT_NET_APP_AGENT && agentVersion.compareTo(AgentVersions.VERSION_3_9_0_0) >= 0) ||
                (agentType == AgentType.NODEJS_APP_AGENT && agentVersion.compareTo(AgentVersions.VERSION_4_3_0_0) >= 0) ||
                agentType == AgentType.APP_AGENT) {

            // The same request timestamp is used for the definitions and, for 4.1+ agents, for the
            // match configs, both looked up by tier id.
            long timestamp = request.getServiceEndPointConfigurationsTimestamp();
            ServiceEndpointDefinitionsWrapper sepDefWrapper = sepConfigManager
                    .getCachedServiceEndpointDefinitionsUpdatedAfter(appMachine.getApplicationComponentId(), timestamp);
            // The wrapper from the manager supplies both the definitions and the timestamp sent
            // back, so the agent's stored timestamp is replaced by the manager's value; the
            // wrapper is used without a null check.
            response.setServiceEndPointDefinitions(Assignable.of(sepDefWrapper.getServiceEndpointDefinitions()));
            response.setServiceEndPointConfigurationsTimestamp(Assignable.of(sepDefWrapper.getLastUpdatedTimestamp()));
            if (agentVersion.compareTo(AgentVersions.VERSION_4_1_0_0) >= 0) {
                ServiceEndpointMatchConfig[] sepMatchConfigs = sepConfigManager
                        .getCachedServiceEndpointMatchConfigsUpdatedAfter(appMachine.getApplicationComponentId(),
                                timestamp);
                response.setServiceEndpointMatchConfigs(Assignable.of(sepMatchConfigs));
            }

        }
    }

    /**
     * Agents at 3.4.3 or later get a full account profile, when the manager returns one for their
     * profile timestamp, trimmed to what that agent version understands. Older agents get only an
     * edition name mapped onto the editions they know. A null profile leaves the account profile
     * field unset.
     */
    private void setAccountTypeInformationIfNeeded(final AgentControllerConfigurationRequest request,
            final AgentType agentType, final AgentControllerConfigurationResponse response,
            final ApplicationMachine appMachine, final AgentVersion agentVersion) throws ServerException {
        if (agentVersion.compareTo(AgentVersions.VERSION_3_4_3_0) >= 0) {
            final AccountProfile accountProfile = accountMgr.getCurrentAccountProfile(request
                    .getAccountProfileTimestamp());
            if (accountProfile != null) {
                // php agent types are filtered out unless the requesting agent is a php agent
                setFilteredAgentTypesToAccountProfile(Arrays.asList(AgentType.PHP_APP_AGENT, AgentType.PHP_MACHINE_AGENT), accountProfile, agentType);
                if (agentVersion.compareTo(AgentVersions.VERSION_3_8_0_0) < 0){
                	// nodejs is not supported until 3.8
                    setFilteredAgentTypesToAccountProfile(Arrays.asList(AgentType.NODEJS_APP_AGENT, AgentType.NODEJS_MACHINE_AGENT), accountProfile, agentType);
                }
                // The profile's edition string is upper-cased before valueOf, so its case does not
                // matter; the profile object returned by the manager is edited in place.
                if (agentVersion.compareTo(AgentVersions.VERSION_3_7_0_0) < 0
                        && AccountEdition.valueOf(accountProfile.getEdition().toUpperCase()) == AccountEdition.ENTERPRISE_TRIAL) {
                    //The account edition enterprise trial is only supported by agents
                    //version 3.7.0 or later
                    accountProfile.setEdition(AccountEdition.ENTERPRISE.name());
                }
                response.setAccountProfile(Assignable.of(accountProfile));
            }
        } else {
            final AccountEdition accountEdition = appMachine.getAccountEdition();
            AccountEdition accountEditionForOldAgents;
            // Example: AZURE_PRO and AZURE_PRO_TRIAL both become ENTERPRISE, AZURE_LITE becomes
            // LITE, and LITE, STANDARD and ENTERPRISE pass through unchanged. Any edition not
            // listed reaches the default and throws IllegalStateException, which ends the build.
            switch (accountEdition) {
            case AZURE_LITE:
                accountEditionForOldAgents = AccountEdition.LITE;
                break;
            case AZURE_PRO:
                accountEditionForOldAgents = AccountEdition.ENTERPRISE;
                break;
            case AZURE_PRO_TRIAL:
                accountEditionForOldAgents = AccountEdition.ENTERPRISE;
                break;
            case LITE:
            case STANDARD:
            case ENTERPRISE:
                accountEditionForOldAgents = accountEdition;
                break;
            case ENTERPRISE_TRIAL:
                //The account edition enterprise trial is only supported by agents
                //version 3.7.0 or later
                accountEditionForOldAgents = AccountEdition.ENTERPRISE;
                break;
            default:
                throw new IllegalStateException("invalid account edition :" + accountEdition);
            }
            response.setAccountEdition(Assignable.of(accountEditionForOldAgents.name()));
        }
    }

    /**
     * Sends the application's EUM configuration to 3.4+ agents when an application configuration
     * exists, first stripping what older agents do not understand.
     */
    private void setEUMConfigurationIfNeeded(final AgentControllerConfigurationResponse response,
            final ApplicationConfiguration applicationConfiguration, final AgentVersion agentVersion) {
        // if agent version supports EUM, override the default configuration with application specified EUM
        // configuration
        if (agentVersion.compareTo(AgentVersions.VERSION_3_4_0_0) >= 0 && applicationConfiguration != null) {
            final EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();

            // Example: a 3.4.0 agent gets the four rule setters called with no arguments and the
            // cloud key, beacon URL, JS URL and target tiers nulled; a 3.5 agent keeps its rules
            // but loses those four fields; a 3.7 agent gets the configuration unchanged.
            if (!agentVersion.greaterOrEqualsTo(AgentVersions.VERSION_3_4_3_0)) {
                eumConfiguration.setExcludeRules();
                eumConfiguration.setIncludeRules();
                eumConfiguration.setInjectionRules();
                eumConfiguration.setParsingRules();
            }

            if (!agentVersion.greaterOrEqualsTo(AgentVersions.VERSION_3_7_0_0)) {
                eumConfiguration.setEumCloudApplicationKey(null);
                eumConfiguration.setEumBeaconUrl(null);
                eumConfiguration.setEumJSUrl(null);
                eumConfiguration.setTargetTierIDs(null);
            }
            // The EUM configuration is set on the response even when no field was changed above.
            response.setEumConfiguration(Assignable.of(eumConfiguration));
        }
    }

    /**
     * Builds a new array of the profile's supported types with every excluded type removed and
     * stores it back on the profile. When the requesting agent's own type is in the exclusion list
     * the profile is left as it is. Order is kept and duplicates of allowed types are kept too.
     */
    private void setFilteredAgentTypesToAccountProfile(final List<AgentType> exclusions, final AccountProfile accountProfile,
            final AgentType agentType) {
        // the supported agent types are only filtered when the requesting agent is not of an excluded type
        if (!exclusions.contains(agentType)) {
            final AgentType[] agentTypes = accountProfile.getAgentTypesSupported();
            final List<AgentType> filteredAgentTypeList = new ArrayList<>();
            for (final AgentType supportedType : agentTypes) {
                if (!exclusions.contains(supportedType)) {
                    filteredAgentTypeList.add(supportedType);
                }
            }
            accountProfile.setAgentTypesSupported(filteredAgentTypeList.toArray(new AgentType[0]));
        }
    }

    /**
     * Checks if an agent should stop reporting events from a machine or node.
     * The result is set as the stop-reporting flag on the response.
     */
    @VisibleForTesting
     void setStopAgentReportingEvents(final long machineId, final long componentNodeId,
            final AgentControllerConfigurationResponse response, final String applicationID,
            final ContextualLogger contextualLogger) {
        // Without an application id the flag is not set
        if (applicationID != null) {
            // Stays false unless a check returns true, and each later check runs only while the
            // earlier ones returned false, so an exception at any point leaves it false and the
            // flag is still set on the response. Order of checks: node suppression window, then
            // machine suppression window (skipped when machineId is 0), then whether node
            // monitoring is disabled.
            boolean stopReporting = false;
            try {
                final EntityDefinition nodeEd =
                        new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, componentNodeId);
                // A one-element set holding the parsed application id; a non-numeric applicationID
                // throws NumberFormatException here, which the catch below logs as an error,
                // leaving the flag false.
                final Set<Long> appIdMap = Collections.singleton(Long.parseLong(applicationID));
                stopReporting = actionSuppressionWindowService.shouldAgentStopReporting(nodeEd, appIdMap);
                if (!stopReporting && machineId != 0) {
                    final EntityDefinition machineEd = new EntityDefinition(EntityType.MACHINE_INSTANCE, machineId);
                    stopReporting = actionSuppressionWindowService.shouldAgentStopReporting(machineEd, appIdMap);
                }
                if (!stopReporting) {
                    stopReporting = agentMgr.isNodeMonitoringDisabled(componentNodeId);
                }
            } catch (final Exception e) {
                contextualLogger.error(ApmMarker.AGENT_CONFIGURATION.getMarker(),
                        "Can't get stopping agent reporting flag for machineId : " + machineId
                                + ", component node id : " + componentNodeId + ", application id : " + applicationID, e);
            }
           
            response.setStopAgentFromReporting(Assignable.of(stopReporting));
        }
    }

    /**
     * Only Java app agents at 4.2 or later; a null config from the manager is logged at debug
     * level and leaves the analytics config field unset.
     */
    private void setAnalyticsConfigIfNeeded(final AgentControllerConfigurationRequest request, final long componentNodeId,
            final AgentControllerConfigurationResponse response, final AgentType agentType, final AgentVersion agentVersion,
            final ContextualLogger contextualLogger) {

        // for Java, set Analytics configuration
        if (agentType == AgentType.APP_AGENT && agentVersion.compareTo(AgentVersions.VERSION_4_2_0_0) >= 0) {
            AnalyticsConfig analyticsConfig = analyticsConfigManger
                    .getAnalyticsConfigurationForAgent(agentType, componentNodeId,
                            request.getAnalyticsConfigTimestamp());
            if (analyticsConfig == null) {
                //No analytics config is available: log it and return without adding the analytics config to the
                //agent-controller response object.
                contextualLogger.debug(String
                        .format("Analytics config was returned as null for agentType [%s] node Id [%s] and timestamp [%s]",
                                agentType, componentNodeId, request.getAnalyticsConfigTimestamp()));
                return;
            }
            response.setAnalyticsConfig(Assignable.of(analyticsConfig));
        }
    }

    /**
     * Sets the federation config for an agent on the response if supported.
     */
    @VisibleForTesting
    void setFederationConfigIfNeeded(final AgentControllerConfigurationRequest request, final long componentNodeId,
            final AgentControllerConfigurationResponse response, final AgentType agentType,
            final AgentVersion agentVersion, final boolean logDebug, final ContextualLogger contextualLogger) {
        // Both the 4.4 version gate and the federation flag must hold. When the cache holds a
        // config for the account, federationConfigExists is true, and the config itself is sent
        // only if its timestamp is strictly greater than the agent's. Example: stored 200 and
        // request 200 sends only the flag; request 150 sends both.
        if (agentVersion.compareTo(AgentVersions.VERSION_4_4_0_0) >= 0 && controllerFlags.isFederatedAppCorrelationEnabled()) {
            // getAccountGUID returns null when the account key lookup fails, and that null is
            // passed on to the cache lookup.
            String accountKey = getAccountGUID(contextualLogger);
            long configReqTimestamp = request.getFederationConfigTimestamp();
            Optional<FederationFriendsConfig> federationFriendsConfigFromCache =
                    configCache.getFederationFriendsConfigForAccount(accountKey);
            if (federationFriendsConfigFromCache.isPresent()) {
                response.setFederationConfigExists(Assignable.of(true));
                FederationFriendsConfig federationFriendsConfig = federationFriendsConfigFromCache.get();
                if (federationFriendsConfig.getTimestamp() > configReqTimestamp) {
                    response.setFederationConfig(Assignable.of(federationFriendsConfig));
                }
            }
            else {
                response.setFederationConfigExists(Assignable.of(false));
                if (logDebug) {
                    contextualLogger.debug(String.format("Federation friends config was returned as null for agentType [%s] node Id [%s] and timestamp [%s]",
                            agentType, componentNodeId, configReqTimestamp));
                }
            }
        }
    }

    /**
     * When transaction analytics is licensed on the controller, sets the analytics dynamic service config
     * for Java, .NET, Node.js and PHP agents of version 4.3 and later.
     *
     * @param request the agent controller config request
     * @param componentNodeId the component node
     * @param response the response object that the agent will receive
     * @param agentType the type of the agent
     * @param agentVersion the version of the agent
     * @param agentSupportedFeatures the list of supported features sent by the agent
     * @param contextualLogger logger for this context
     */
    @VisibleForTesting
    void setAnalyticsDynamicServiceConfigIfNeeded(final AgentControllerConfigurationRequest request, final long componentNodeId,
            final AgentControllerConfigurationResponse response, final AgentType agentType,
            final AgentVersion agentVersion, final AgentSupportedFeatures agentSupportedFeatures,
            final ContextualLogger contextualLogger) throws ServerException  {
        // An unlicensed controller returns before any type or version check, so no agent gets a
        // dynamic service config.
        if (!analyticsDynamicServiceConfigManager.isTransactionAnalyticsLicensed()) {
            return;
        }
        // for Java, .NET, Node.js and PHP set the dynamic service configuration
        if (agentType == AgentType.APP_AGENT || agentType == AgentType.DOT_NET_APP_AGENT
                || agentType == AgentType.NODEJS_APP_AGENT || agentType == AgentType.PHP_APP_AGENT) {
            if (agentVersion.compareTo(AgentVersions.VERSION_4_3_0_0) >= 0) {
                // Example: with the agentless flag on and the agent declaring agentless support,
                // supportsAgentless is true; if the auto data collection flag is also on and the
                // agent declares it, the final value comes from configMgr. If agentless support is
                // false, auto data collection stays false whatever the other flags say.
                boolean supportsAgentless = false;
                if (controllerFlags.isAgentlessAnalyticsFeatureEnabled()
                        && agentSupportedFeatures.supportsAgentlessAnalytics()) {
                    supportsAgentless =  true;
                }

                // auto data collection requires agentless support
                boolean supportsAutoDataCollection = false;
                if (controllerFlags.isAnalyticsFeaturesAutoDataCollectionEnabled()
                        && agentSupportedFeatures.supportsAutoDataCollection()
                        && supportsAgentless) {
                    supportsAutoDataCollection = configMgr.isAnalyticsAutoDataCollectionEnabled();
                }

                // The node id, the agent's dynamic service timestamp and both computed
                // capabilities go to the manager; a null result is only logged at debug level and
                // leaves the field unset.
                AnalyticsDynamicServiceConfig dynamicServiceConfig = analyticsDynamicServiceConfigManager
                        .getAnalyticsDynamicServiceConfig(componentNodeId, request.getAnalyticsDynamicServiceConfigTimestamp(),
                                                          supportsAgentless, supportsAutoDataCollection);
                if (dynamicServiceConfig == null) {
                    //No dynamic service config is available: log it and return without adding the dynamic service
                    //config to the agent-controller response object.
                    contextualLogger.debug(String.format(
                            "Analytics Dynamic Service config was returned as null for agentType [%s] node Id [%s] and timestamp [%s]",
                            agentType, componentNodeId, request.getAnalyticsDynamicServiceConfigTimestamp()));
                } else {
                    response.setAnalyticsDynamicServiceConfig(Assignable.of(dynamicServiceConfig));
                }
            }
        }
    }

    /**
     * Runs for any agent type or version that declares BT type conversion support. Any exception,
     * including a non-numeric application id or a failing lookup, is caught and logged as a
     * warning, leaving the field unset so the rest of the build continues.
     */
    @VisibleForTesting
    void setAnalyticsTypeConversionConfigIfNeeded(final AgentControllerConfigurationRequest request, final long componentNodeId, final AgentControllerConfigurationResponse response, final AgentType agentType, final AgentSupportedFeatures agentSupportedFeatures, final ContextualLogger contextualLogger) {
	if(agentSupportedFeatures.supportsAnalyticsBtTypeConversion()) {
	    try {
		long appId = Long.parseLong(request.getApplicationID());
		long typeConversionTimestamp = request.getAnalyticsTypeConversionConfigTimestamp();
		// An empty Optional leaves the type conversion field unset and is only logged at debug
		// level.
		Optional<AnalyticsBTTypeConversionConfigs> typeConversionConfig = analyticsDynamicServiceConfigManager.getBTTypeConversionConfigsForApp(typeConversionTimestamp, appId);
		if(typeConversionConfig.isPresent()) {
		    AnalyticsBTTypeConversionConfigs typeConfig = typeConversionConfig.get();
		    response.setAnalyticsBTTypeConversionConfig(Assignable.of(typeConfig));
		} else {
		    if(contextualLogger.isDebugEnabled())
		    	contextualLogger.debug(ApmMarker.AGENT_CONFIGURATION.getMarker(), String.format("Analytics Type Conversion config was returned as null for agentType [%s] node Id [%s] and timestamp [%s]",
						agentType, componentNodeId, typeConversionTimestamp));
		}
	    } catch (Exception e) {
		 contextualLogger.warn(ApmMarker.AGENT_CONFIGURATION.getMarker(), "Failed to retrieve type conversion configs for appId: [%s]", request.getApplicationID());
            }
	}
    }

    /**
     * Instance shortcut that hands the injected backendMatchPointConfigMgr to the static variant
     * below.
     */
    private CustomExitPointDefinitons getBackendConfigs(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentVersion agentVersion) {
        return getBackendConfigs(request, componentNodeId, agentVersion, backendMatchPointConfigMgr);
    }

    /**
     * Reads the node's cached custom exit point definitions with the agent's custom exit point
     * timestamp, then passes them through BackendDiscoveryConfigUtil.filterBackEndConfigs with the
     * agent version. Being static with the manager as a parameter, it can be called without a
     * composer.
     */
    @VisibleForTesting
    public static CustomExitPointDefinitons getBackendConfigs(final AgentControllerConfigurationRequest request,
            final long componentNodeId, final AgentVersion agentVersion, final IBackendMatchPointConfigManagerInternal backendMatchPointConfigMgr) {
        CustomExitPointDefinitons backendConfigs = backendMatchPointConfigMgr.getCachedLatestConfigForNode(
                componentNodeId, request.getCustomExitPointDefTimestamp());
        // filter the backend configs for the agent version
        backendConfigs = BackendDiscoveryConfigUtil.filterBackEndConfigs(agentVersion, backendConfigs);
        return backendConfigs;
    }


    /**
     * Catches every Throwable, errors included, logs it and returns null, so a failed account key
     * lookup does not stop the build.
     */
    private String getAccountGUID(final ContextualLogger contextualLogger) {
        String returnAccountGUID = null;
        try {
            returnAccountGUID = userAccMgr.getCurrentAccountKey();
        } catch (Throwable t) {
            contextualLogger.error(ApmMarker.AGENT_CONFIGURATION.getMarker(), "Unable to get current account Key", t);
        }
        return returnAccountGUID;
    }

    @VisibleForTesting
    void setAutodiscoveryBackendConfigsHolder(final AgentControllerConfigurationRequest request,
                                              final long machineId,
                                              final long componentNodeId,
                                              final AgentControllerConfigurationResponse response,
                                              final ContextualLogger contextualLogger) throws ServerException {

        // Agents without BackendConfigV2 support get nothing from this step, with only a debug
        // line.
        if (!request.getAgentSupportedFeatures().supportsBackendConfigV2()) {
            if (contextualLogger.isDebugEnabled()) {
                contextualLogger.debug("AutodiscoveryBackendConfigs - Returning empty response - Agent does not support BackendConfigV2 - NodeId: " + componentNodeId);
            }
            return;
        }
        final Optional<Config.AutoDiscoveryBackendConfigsHolder> backendConfigHolder = autodiscoveryRulesService
                .getCachedBackendConfig(machineId, componentNodeId, request.getAutoDiscoveryBackendConfTimestamp());

        // An empty Optional from the service also leaves the field unset and is logged with the
        // agent's timestamp.
        if (!backendConfigHolder.isPresent()) {
            if (contextualLogger.isDebugEnabled()) {
                contextualLogger.debug("AutodiscoveryBackendConfigs - Returning empty response - Downstream returned empty config - likely config remained unchanged - NodeId: " + componentNodeId
                                            + "LatestTimeStamp: " + request.getAutoDiscoveryBackendConfTimestamp());
            }
            return;
        }
        final List<Config.BackendConfig> autodiscoveryBackendConfigList = backendConfigHolder.get().getBackendConfigsList();
        if (autodiscoveryBackendConfigList != null) {
            // Rebuilds a holder from the cached holder's backend config list and last modified
            // timestamp, then sends it as serialized bytes.
            final Config.AutoDiscoveryBackendConfigsHolder.Builder builder = Config.AutoDiscoveryBackendConfigsHolder.newBuilder()
                    .addAllBackendConfigs(autodiscoveryBackendConfigList).setLastModifiedTimestamp(
                            backendConfigHolder.get().getLastModifiedTimestamp());

            response.setAutoDiscoveryBackendConfig(Assignable.of(builder.build().toByteArray()));
            if (contextualLogger.isDebugEnabled()) {
                contextualLogger.debug("AutodiscoveryBackendConfigs - Served latest configs - NodeId: " + componentNodeId
                        + "Last LatestTimeStamp: " + request.getAutoDiscoveryBackendConfTimestamp() + "New LatestTimeStamp: " + backendConfigHolder.get().getLastModifiedTimestamp());
            }
        }  else {
            // A null list leaves the field unset and only writes a debug line.
            if (contextualLogger.isDebugEnabled()) {
                contextualLogger.debug("FeatureV2 Could not create List to service backend Configs.");
            }
        }
    }
}
