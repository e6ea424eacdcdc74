/*
 * Handles agent HTTP requests that ask the controller to register metric names, and answers each
 * name with its id or a status string. _handleRequest validates the request and then takes one of
 * two paths: a node path that registers every metric for the node's single application, or a
 * machine path that chooses between account-wide registration, a SIM application, or the
 * applications mapped to the machine. Both paths end in
 * processMetricRegistrationRequestForSingleApp, which adds virtual counter metrics to the request,
 * registers the names through the query manager, registers JMX entities for positive ids and
 * packages the ids into name-to-value maps. When account-wide ids exist, they are registered first
 * and passed into each per-application call. Invalid or limited states from each application are
 * then merged back into the account-wide result.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.controller.api.sim.metrics.ISimMetricConfigMapManager;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMetricDedupConfigInternal;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricQueryManagerBean;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.MetricRegistrationRequest;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.version.AgentVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Handler of metric registration requests.
 *
 */
@MappedContextualLoggingType(ContextualLoggingType.METRIC_REGISTRATION)
public class MetricRegistrationHandler extends AControllerAgentServletHandler<MetricRegistrationRequest>
{
    /**
     * Passed as the account-wide ids argument when machine metrics go only to mapped applications,
     * with no account-wide registration before them.
     */
    private static final long[] NULL_ACCOUNT_WIDE_METRIC_IDS = null;

    /**
     * Message cap for the rate-limited logger built in the constructor, paired with a window of
     * TimeUnit.MINUTES.toMillis(1), which is 60,000 ms.
     */
    private static final int MAX_LOG_MESSAGE_PER_MIN = 10;

    private final IMetricQueryManagerInternal queryMgr;

    private final IJMXEntityManagerInternal jmxEntityMgr;

    private final ISimApplicationManagerInternal simApplicationManager;

    private final ISimMetricConfigMapManager simMetricConfigMapManager;

    private final ISimMetricDedupConfigInternal simMetricDedupConfig;

    private final IMetadataCache entityCache;

    /**
     * Rate-limited logger for warnings that can recur on every request, such as an account that
     * has no SIM application.
     */
    private final Logger repetitiveMessageLogger;

    /**
     * The SIM, dedup and metadata services are fetched from the Guice injector holder, while the
     * query and JMX managers come from the context's global beans.
     */
    public MetricRegistrationHandler(Context context)
    {
        super(context);
        simApplicationManager = GuiceEJBInjectorHolder.getInjector().getInstance(ISimApplicationManagerInternal.class);
        simMetricConfigMapManager = GuiceEJBInjectorHolder.getInjector().getInstance(ISimMetricConfigMapManager.class);
        queryMgr = context.getGlobalBeanInstance(IMetricQueryManagerInternal.class);
        jmxEntityMgr = context.getGlobalBeanInstance(IJMXEntityManagerInternal.class);
        simMetricDedupConfig = GuiceEJBInjectorHolder.getInjector().getInstance(ISimMetricDedupConfigInternal.class);
        entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.AGENT.METRICS_REGISTRATION",
            MAX_LOG_MESSAGE_PER_MIN,
            TimeUnit.MINUTES.toMillis(1),
            new Marker[] {
                Markers.METRICS_REGISTRATION
            }
        );
    }

    /**
     * Takes every collaborator as an argument, including the injector handed to the superclass, so
     * nothing is looked up globally.
     */
    @VisibleForTesting
    MetricRegistrationHandler(
        final Context context,
        final ISimApplicationManagerInternal simApplicationManager,
        final ISimMetricConfigMapManager simMetricConfigMapManager,
        final IMetricQueryManagerInternal queryMgr,
        final IJMXEntityManagerInternal jmxEntityMgr,
        final ISimMetricDedupConfigInternal simMetricDedupConfig,
        final IMetadataCache entityCache,
        final Injector injector,
        final Logger repetitiveMessageLogger
    ) {
        super(context, injector);
        this.simApplicationManager = simApplicationManager;
        this.simMetricConfigMapManager = simMetricConfigMapManager;
        this.queryMgr = queryMgr;
        this.jmxEntityMgr = jmxEntityMgr;
        this.simMetricDedupConfig = simMetricDedupConfig;
        this.entityCache = entityCache;
        this.repetitiveMessageLogger = repetitiveMessageLogger;
    }

    /**
     * Identifies this handler by the registration request's URI suffix.
     */
    @Override
    public String getURIIdentifier()
    {
        return MetricRegistrationRequest.METRIC_REGISTRATION_SUFFIX;
    }

    @Override
    protected String getLoggerName()
    {
        // The same name is used for the request parser's logger and for the rate-limited logger.
        return "com.appdynamics.AGENT.METRICS_REGISTRATION";
    }

    /**
     * The agent-type argument must equal the enum name exactly, and it is checked before the
     * app-agent test. A request carrying DB_COLLECTOR is therefore a DB collector even if it is
     * also an app-agent request; any other non-app-agent request counts as a machine agent.
     */
    private AgentType getRequestAgentType(MetricRegistrationRequest request)
    {
        if (AgentType.DB_COLLECTOR.name().equals(request.getValueForArgument("agent-type")))
        {
            return AgentType.DB_COLLECTOR;
        }
        else if (request.isAppAgentRequest())
        {
            return AgentType.APP_AGENT;
        }

        return AgentType.MACHINE_AGENT;
    }  

    /**
     * Outcome of one registration pass. registeredMetrics maps each reported name to its id string
     * or a status string, invalidMetrics holds the names given the invalid status, and ids is the
     * raw array returned by the registration call.
     */
    public static class MetricRegistrationResult
    {

        /**
         * Only names the agent should see are keys; each value is a decimal id, the invalid string
         * or the limited string.
         */
        public final HashMap<String, String> registeredMetrics;

        public final Set<String> invalidMetrics;

        /**
         * Kept unfiltered and in input order, so ids[i] belongs to the i-th submitted name even
         * when that name is missing from registeredMetrics; the account-wide path relies on this
         * alignment.
         */
        public final long[] ids;

        MetricRegistrationResult(HashMap<String, String> registeredMetrics, HashSet<String> invalidMetrics, long[] ids)
        {
            this.registeredMetrics = registeredMetrics;
            // The given mutable set is kept even when empty, so later merges can add to it.
            this.invalidMetrics = invalidMetrics;

            this.ids = ids;
        }
    }

    /**
     * Format and filter registered metric ids for the agent.
     * Ids that are neither positive, invalid nor limited are filtered out and invalid metrics are returned separately.
     *
     *
     * @return the packaged results
     */
    public static MetricRegistrationResult packageBulkMetricRegistrationForAgent(String[] names, long[] ids)
    {
        HashMap<String, String> registeredMetrics = new HashMap<String, String>();
        HashSet<String> invalidMetrics = new HashSet<String>();

        // names is read with the same index as ids, so it must be at least as long. Example: names
        // A, B, C, D with ids 42, -2, -3, 0 give {A="42", B=invalid string, C=limited string} and
        // invalid set {B}; D is dropped because 0 matches no case.
        for(int pos = 0; pos < ids.length; pos++ )
        {
            long metricId = ids[pos];
            String metricName = names[pos];
            // The virtual-name checks run before the id checks, so a virtual metric is left out
            // even when it received a positive id.
            if (metricName.startsWith(BusinessTransactionMetrics.APPLICATION_DIAGNOSTIC_DATA_ERROR_METRICS_PREFIX)
                && metricName.endsWith("Number of Errors"))
            {
                // Virtual Number of Errors / Number of Calls metrics are not returned to the agent.
                continue;
            }

            // Same rule for information point names ending in Number of Calls, which are the names
            // addNOCAndNOEVirtualMetrics creates.
            if (metricName.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)
                    && metricName.endsWith("Number of Calls"))
            {
                continue;
            }
            if(metricId > 0)
            {
                registeredMetrics.put(names[pos], Long.toString(metricId));
            }
            else
            {   
                // -2 is reported twice: as the invalid string in the map and as an entry in the
                // invalid set.
                if(metricId == -2L)
                {
                    registeredMetrics.put(names[pos], MetricEntity.STRING_INVALID_METRIC_ID);
                    invalidMetrics.add(names[pos]);
                }
                else if(metricId == -3L)
                {
                    // -3 is reported only as the limited string and is not added to the invalid
                    // set.
                    registeredMetrics.put(names[pos], MetricEntity.STRING_METRIC_REGISTRATION_LIMITED_METRIC_ID);
                }
            }  
        }

        return new MetricRegistrationResult(registeredMetrics, invalidMetrics, ids);
    }

    /**
     * Registers a list of metrics for the given application.
     * Remaps exit call metrics for old agent versions.
     * Registers JMX entities for appropriate metrics.
     *
     *
     *
     *
     * @return the registration result
     */
    public MetricRegistrationResult processMetricRegistrationRequestForSingleApp(long appId, MetricRegistrationRequest request, long[] accountWideMetricIds) throws ServerException
    {
        // Mutates the request before its list is read, so the arrays below include the virtual
        // metrics. Virtual names already in the list are skipped, so repeating this call on a
        // request that already holds them adds none.
        addNOCAndNOEVirtualMetrics(request);
        List<RawMetricIdentifier> dataList = request.getUnregisteredMetricList();

        // Parallel arrays indexed like the request list: position i in each array, and in the
        // returned ids, describes the same metric.
        int size = dataList.size();
        String[] inputNames = new String[size];
        MetricTimeRollupType[] timeRollups = new MetricTimeRollupType[size];
        MetricClusterRollupType[] clusterRollups = new MetricClusterRollupType[size];
        MetricHoleHandlingType[] holeTypes = new MetricHoleHandlingType[size];
        AgentType[] agentTypes = new AgentType[size];
        Long[] agentNodeIdOrMachineId = new Long[size];

        AgentType agentType = getRequestAgentType(request);
        // One owner id is shared by all metrics. It is the component node id for app-agent
        // requests, otherwise the machine id when present, otherwise null.
        Long id = null;
        if (request.isAppAgentRequest())
        {
            id = request.getComponentNodeId();
        }
        else if (request.getMachineId() != null)
        {
            id = Long.valueOf(request.getMachineId());
        }

        int pos = 0;
        for(RawMetricIdentifier data : dataList)
        {
            agentTypes[pos] = agentType;
            
            String name = data.getName();
            if (name.startsWith("EUM|"))
            {
                // EUM metric names are blanked so they are not registered here.
                name = "";
            }
            inputNames[pos] = name;
            timeRollups[pos] = data.getTimeRollupType();
            clusterRollups[pos] = data.getClusterRollupType();
            holeTypes[pos] = data.getHoleType();
            agentNodeIdOrMachineId[pos] = id;
            pos++;
        }
        // Looked up by the request's component node id; the version decides how the exit-call
        // remap below rewrites names.
        final AgentVersion agentVersion = appCompMgr.getAppAgentVersionByComponentNodeId(request.getComponentNodeId());
        final long accountId = entityCache.getApplicationById(appId).getAccount();

        ILogger logger = getLegacyLogger();
        // Registration and JMX use the remapped names, but the agent is answered with inputNames,
        // so it sees the names it sent.
        final String [] remappedNames = MetricQueryManagerBean.remapExitCallMetricsForOldAgents(inputNames, appId, agentVersion, appCompMgr, logger);
        // Returns one id per position, aligned with remappedNames. The account-wide ids, when not
        // null, are handed through together with the arrays.
        long[] ids = queryMgr.registerMetricsDupsOk(appId, remappedNames,  timeRollups, clusterRollups, holeTypes, agentTypes, agentNodeIdOrMachineId, accountWideMetricIds);

        for(int ii = 0; ii < ids.length; ii++)
        {
            long id2 = ids[ii];
            // Only positive ids get JMX entities, so the invalid (-2), limited (-3) and other
            // non-positive results create none.
            if (id2 > 0)
            {
                String name = remappedNames[ii];
                jmxEntityMgr.registerJmxEntities(id2, name, accountId, appId);
            }
        }
        
        return packageBulkMetricRegistrationForAgent(inputNames, ids);
    }

    /**
     * This method adds NOC and NOE to each BT IP (Information point) and Error metrics.
     * This method modifies the input parameters.
     *
     * @param request Request containing unregistered metrics.
     */
    private void addNOCAndNOEVirtualMetrics(MetricRegistrationRequest request)
    {
        // With the controller flag off, the request keeps only the metrics the agent sent.
        if(!ControllerFlags.getInstance().isVirtualNOCNOEMetricsEnabled())
        {
            return;
        }

        // we need to iterate over each of above metric types and create the corresponding 
        // NOC and NOE metrics as well.
        final List<RawMetricIdentifier> newMetricIdentifiers = new ArrayList<RawMetricIdentifier>();
        // All current names are gathered first, so a virtual name the agent already sent is not
        // added a second time.
        final List<RawMetricIdentifier> unregisteredMetricList = request.getUnregisteredMetricList();

        if (null != unregisteredMetricList)
        {
            final Set<String> existingNames = new HashSet<String>();
            for (RawMetricIdentifier existing : unregisteredMetricList)
            {
                existingNames.add(existing.getName());
            }
            for(RawMetricIdentifier metricIdentifier: unregisteredMetricList)
            {
                final String metricName = metricIdentifier.getName();

                // We trigger when only we encounter a metrics like 
                // /ApplicationDiagnosticData/poc/p3|/servlet/A-First|Errors per Minute
                // OR
                // /Information Points/poc/p3|/servlet/A-First|Calls per Minute
                if(metricName.endsWith("Errors per Minute")
                              && metricName.startsWith(BusinessTransactionMetrics.APPLICATION_DIAGNOSTIC_DATA_ERROR_METRICS_PREFIX))
                {

                    // convert /ApplicationDiagnosticData/Errors per Minute into
                    //         /ApplicationDiagnosticData/Number of Errors
                    final String virtualMetricName = metricName.replace(
                        "Errors per Minute",
                        "Number of Errors"
                    );
                    // String.replace rewrites every occurrence of the phrase, not only the suffix.
                    // The derived name is skipped when it is already in the request.
                    if (existingNames.contains(virtualMetricName))
                    {
                        continue;
                    }

                    // The virtual metric is a summed, collective regular counter and keeps the
                    // source metric's agent type.
                    newMetricIdentifiers.add(
                        new RawMetricIdentifier(
                            virtualMetricName,
                            MetricTimeRollupType.SUM,
                            MetricClusterRollupType.COLLECTIVE,
                            MetricHoleHandlingType.REGULAR_COUNTER,
                            metricIdentifier.getAgentType()
                        )
                    );
                }
                else if(metricName.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX)
                                && metricName.endsWith("Calls per Minute"))
                {
                           // convert /Information points/Calls per Minute into 
                           //        /Information points/Number of Calls
                    final String virtualMetricName = metricName.replace(
                        "Calls per Minute",
                        "Number of Calls"
                    );
                    // Same duplicate check for the information point Number of Calls name.
                    if (existingNames.contains(virtualMetricName))
                    {
                        continue;
                    }

                    newMetricIdentifiers.add(
                        new RawMetricIdentifier(
                            virtualMetricName,
                            MetricTimeRollupType.SUM,
                            MetricClusterRollupType.COLLECTIVE,
                            MetricHoleHandlingType.REGULAR_COUNTER,
                            metricIdentifier.getAgentType()
                        )
                    );
                }
            }
        }
        
        // New identifiers are collected and appended only after the loop, so the list being
        // iterated is never modified while the loop runs.
        request.addToUnregisteredMetricList(newMetricIdentifiers);
    }

    private MetricRegistrationResult processRequestAccountWideMetrics(MetricRegistrationRequest metricRegistrationRequest) throws ServerException
    {
        // The account comes from the current user context, not from the request.
        long accountId = userAccMgr.getCurrentAccount().getId();
        List<RawMetricIdentifier> unregisteredMetricList = metricRegistrationRequest.getUnregisteredMetricList();
        // Names are copied in list order, so the returned ids line up with the request list that
        // per-application registration later reads in the same order.
        String[] metricNames = new String[unregisteredMetricList.size()];
        int pos = 0;
        for (RawMetricIdentifier rawId : unregisteredMetricList)
        {
            metricNames[pos++] = rawId.getName();
        }

        long[] metricIds = queryMgr.registerAccountWideMetricsDupsOk(accountId, metricNames);

        // The packaged ids array is what callers pass on as accountWideMetricIds.
        return packageBulkMetricRegistrationForAgent(metricNames, metricIds);
    }

    /**
     * Merges one application's outcome into the account-wide maps in place. A name invalid for the
     * app becomes invalid account-wide. A name limited for the app becomes limited account-wide
     * unless it is already invalid. Example: if app 1 reports X invalid and app 2 reports X
     * limited, X stays invalid after both merges.
     */
    private void updateAccountWideRegistrationResults(
        Map<String, String> accountWideRegistered,
        Set<String> accountWideInvalid,
        Map<String, String> appRegistered,
        Set<String> appInvalid
    ) throws ServerException {
        // Invalid entries are applied first, and a later limited state never overwrites them.
        for (String invalid : appInvalid) {
            accountWideRegistered.put(invalid, MetricEntity.STRING_INVALID_METRIC_ID);
            accountWideInvalid.add(invalid);
        }

        for (Map.Entry<String, String> entry : appRegistered.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();

            if (value.equals(MetricEntity.STRING_METRIC_REGISTRATION_LIMITED_METRIC_ID)) {
                String accountWideValue = accountWideRegistered.get(name);
                if (!accountWideValue.equals(MetricEntity.STRING_INVALID_METRIC_ID)) {
                    accountWideRegistered.put(name, MetricEntity.STRING_METRIC_REGISTRATION_LIMITED_METRIC_ID);
                }
            }
        }
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, RequestReadException, ServerException
    {
        // Parses the servlet request, logging under the same name that getLoggerName returns.
        MetricRegistrationRequest metricRequest = new MetricRegistrationRequest(request, new JavaLogger(java.util.logging.Logger.getLogger("com.appdynamics.AGENT.METRICS_REGISTRATION")));

        startContextualLoggingIfApplicable(metricRequest);

        // Each check writes its own failure response before returning false, so nothing more is
        // written here.
        if(false == isMetricRegistrationRequestValid(metricRequest, response))
        {
            return;
        }

        // A true result means the superclass check has already sent a failure response.
        if(sendFailureResponseIfValidationFails(metricRequest, response, false, false))
        {
            return;
        }

        // The machine id is read before any node-id adjustment and is used by both paths.
        long machineId = Long.valueOf(metricRequest.getMachineId());
        long nodeId = metricRequest.getComponentNodeId();

        AgentType agentType = getRequestAgentType(metricRequest);
        // A DB collector without a node id takes the machine's node when the machine has exactly
        // one. Arguments are rebuilt so later reads see the new node id, and the request then
        // takes the node path. With zero or several nodes, it stays on the machine path.
        if (agentType == AgentType.DB_COLLECTOR && nodeId == 0)
        {
            List<Long> nodeIds = appCompMgr.getApplicationComponentNodeIdsByMachineId(machineId);
            if (nodeIds.size() == 1)
            {
                nodeId = nodeIds.iterator().next();
                metricRequest.setComponentNodeId(String.valueOf(nodeId));
                metricRequest.createSimpleArguments();
            }
        }

        ILogger logger = getLegacyLogger();

        // The reply is a second request object that only carries results and is written at the
        // end.
        MetricRegistrationRequest metricResponse = new MetricRegistrationRequest(logger);
        setContextualLoggingAttribute(metricResponse);

        // A node id of 0 marks a machine-level request.
        if (0 == nodeId)
        {
            // false means a failure response was already sent, so the reply must not be written as
            // well.
            if (!processMachineAgentMetricRegistrationRequest(response, metricRequest, machineId, metricResponse)) {
                return;
            }
        }
        else
        {
            // appId stays 0 if the cache has no registered node; validation above has already
            // required one.
            long appId = 0;
            NodeProto.Node node = entityCache.getNodeById(nodeId);
            if (node != null && !node.getUnregistered()) {
                appId = node.getApplication();
            }
            final MetricRegistrationResult registrationResult
                = processMetricRegistrationRequestForSingleApp(appId, metricRequest, null);

            metricResponse.setRegisteredMetrics(registrationResult.registeredMetrics);
            metricResponse.setInvalidMetrics(registrationResult.invalidMetrics);
        }

        // Reached only on success paths.
        metricResponse.writeToResponse(response);
    }

    /**
     * Returns false after writing a failure response. An empty metric list fails. A request with
     * node id 0 needs a known machine. Any other request needs a cached, registered node whose
     * application entity exists.
     */
    private boolean isMetricRegistrationRequestValid(MetricRegistrationRequest metricRequest, HttpServletResponse response) throws IOException, ServerException {

        List<RawMetricIdentifier> dataList = metricRequest.getUnregisteredMetricList();
   
        if (dataList.size() == 0)
        {
            RESTResponse.sendFailureResponse(response, "Received zeros metrics to registration", getLegacyLogger());
            return false;
        }

        // This runs before _handleRequest resolves a DB collector's node, so a DB collector sent
        // with node id 0 is validated as a machine.
        long machineId = Long.valueOf(metricRequest.getMachineId());
        long nodeId = metricRequest.getComponentNodeId();
        if (0 == nodeId)
        {
            // invalid machine ID should result in error
            MachineInstanceEntity machineInstance = machineMgr.getMachine(machineId, false);
            if (machineInstance == null )
            {
                RESTResponse.sendFailureResponse(response, "Invalid machine ID in request", getLegacyLogger());
                return false;
            }
        }
        else
        {
            ApplicationEntity applicationEntity = null;
            NodeProto.Node node = entityCache.getNodeById(nodeId);
            if (node != null && !node.getUnregistered()) {
                applicationEntity = appMgr.getApplicationEntity(node.getApplication(), false);
            }
            if (applicationEntity == null)
            {
                RESTResponse.sendFailureResponse(response, "Invalid node ID in request", getLegacyLogger());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Whether account wide metrics should be registered for a machine with the given agent type.
     */
    private boolean shouldRegisterAccountWideMetricForMachine(AgentType agentType)
    {
        // .NET machine agents always qualify, plain machine agents only when the
        // multiple-apps-per-Java-machine flag is on, and every other type never does.
        return (agentType == AgentType.DOT_NET_MACHINE_AGENT || 
                (agentType == AgentType.MACHINE_AGENT && ControllerFlags.getInstance().isMultipleAppsPerJavaMachineEnabled()));
    }

    /**
     * Registers a machine agent's metrics with its applications.
     * @param response the response
     * @param metricRequest the request
     * @param machineId the machine ID
     * @param metricResponse the response
     * @return true if registration passes; false on error
     */
    @VisibleForTesting
    boolean processMachineAgentMetricRegistrationRequest(HttpServletResponse response, MetricRegistrationRequest metricRequest, long machineId, MetricRegistrationRequest metricResponse) throws ServerException, IOException
    {
        // Both stay false when the machine is missing from the cache or has no agent, which sends
        // such machines to the mapped-applications branch.
        boolean dedupEnabledForMachine = false;
        boolean shouldRegisterAWMMetricForMachine = false;
        MachineInstanceProto.MachineInstance machine = entityCache.getMachineById(machineId);
        if (null == machine) {
            getContextualLogger().warn("Machine with id: " + machineId + " not found while processing machine agent registration.");
        } else if (machine.hasAgent()) {
            AgentType agentType = AgentType.valueOf(machine.getAgent());
            dedupEnabledForMachine = simMetricDedupConfig.isDedupEnabledForMachineAgentType(agentType);
            shouldRegisterAWMMetricForMachine = shouldRegisterAccountWideMetricForMachine(agentType);
        } else {
            getContextualLogger().trace("Agent type is null for machine " + machineId);
        }
        MetricRegistrationResult metrics;

        // Dedup path: register account-wide, then register again to the account's SIM application
        // with those account-wide ids, and answer with the SIM application's result rather than
        // the account-wide one.
        if (dedupEnabledForMachine)
        {
            metrics = registerAccountWideMetricsForMachine(response, metricRequest, machineId, metricResponse);
            // null means the machine has no applications and a failure response is already
            // written.
            if (metrics == null)
            {
                return false;
            }
            long accountId = userAccMgr.getCurrentAccount().getId();
            final Optional<Long> simAppIdOpt = simApplicationManager.getSimApplicationId(accountId);
            // Without a SIM application, the warning goes through the rate-limited logger and the
            // request fails.
            if (!simAppIdOpt.isPresent())
            {
                repetitiveMessageLogger.warn(Markers.METRICS_REGISTRATION, "ID000207 Metric Dedup: No SIM app found for account " + accountId);
                String errorResponse = String.format("No SIM application found for account [%d], metric registration request cannot be processed at this time.", accountId);
                RESTResponse.sendFailureResponse( response, errorResponse, getLegacyLogger());
                setContextualLoggingAttribute(metricResponse);
                return false;
            }

            final long appId = simAppIdOpt.get();
            // The collection is a singleton, so the returned result is that application's.
            metrics = registerMachineMetricsToAppsButReturnLastAppMetrics(Collections.singleton(appId),
                                                                          metricRequest, machineId, metrics.ids);
        }
        else if (ControllerFlags.getInstance().isMultipleAppsPerMachineEnabled()
                && shouldRegisterAWMMetricForMachine )
        {
            // Account-wide-only path: the merged account-wide result is returned, or null when the
            // machine has no applications.
            metrics = registerAccountWideMetricsForMachine(response, metricRequest, machineId, metricResponse);
        }
        else
        {
            long accountId = userAccMgr.getCurrentAccount().getId();
            // Fallback path: applications come from the SIM metric config map for this account and
            // machine, and an empty set fails the request.
            Collection<Long> appIds = simMetricConfigMapManager.getAppIdsForMachineMetricRegistration(accountId, machineId);
            if (appIds.isEmpty())
            {
                getContextualLogger().warn("ID000073 Metric registration failed for machine " + machineId);
                String errorResponse = String.format("No application found for account [%d] and machine [%d], metric registration request cannot be processed at this time.", accountId, machineId);
                RESTResponse.sendFailureResponse( response, errorResponse, getLegacyLogger());
                setContextualLoggingAttribute(metricResponse);
                return false;
            }

            // This path has no account-wide registration, so no account-wide ids are passed.
            metrics = registerMachineMetricsToAppsButReturnLastAppMetrics(appIds, metricRequest, machineId, NULL_ACCOUNT_WIDE_METRIC_IDS);
        }

        // Only the account-wide-only branch can leave this null, and its helper has already sent
        // the failure.
        if (metrics == null)
        {
            return false;
        }

        metricResponse.setRegisteredMetrics(metrics.registeredMetrics);
        metricResponse.setInvalidMetrics(metrics.invalidMetrics);

        return true;
    }

    /**
     * Register account wide metric for each application of this machine.
     */
    private MetricRegistrationResult registerAccountWideMetricsForMachine(HttpServletResponse response, MetricRegistrationRequest metricRequest, long machineId, MetricRegistrationRequest metricResponse) throws ServerException, IOException
    {
        // Applications come from the machine manager, not from the config map used by the fallback
        // path.
        Collection<Long> appIds = machineMgr.getApplicationIdsOfMachine(machineId);

        if ( appIds.size() == 0 )
        {
            RESTResponse.sendFailureResponse(response, "System agent ["+machineId+"] not associated with application, " +
                "metric registration request refused.",
                getLegacyLogger());
            setContextualLoggingAttribute(metricResponse);
            return null;
        }

        // Virtual metrics are added before the account-wide registration, so the account-wide ids
        // stay aligned with the request list that each application registers.
        addNOCAndNOEVirtualMetrics(metricRequest);
        // do account wide app metric registration first
        MetricRegistrationResult accountWideData = processRequestAccountWideMetrics(metricRequest);
        Map<String, String> accountWideRegisteredMetrics = accountWideData.registeredMetrics;
        Set<String> accountWideInvalidMetrics = accountWideData.invalidMetrics;
        // These ids follow request-list order and are passed unchanged to every application.
        long[] accountWideMetricIds = accountWideData.ids;

        // now register app agent metrics, passing in account wide metric info
        for (Long appId : appIds)
        {
            // Every application registers the same request. Its results are not returned but are
            // folded into the account-wide maps.
            MetricRegistrationResult appData = processMetricRegistrationRequestForSingleApp(appId, metricRequest, accountWideMetricIds);

            Map<String, String> appRegisteredMetrics = appData.registeredMetrics;
            Set<String> appInvalidMetrics = appData.invalidMetrics;

            updateAccountWideRegistrationResults(
                accountWideRegisteredMetrics,
                accountWideInvalidMetrics,
                appRegisteredMetrics,
                appInvalidMetrics
            );
        }

        // The returned maps are the account-wide ones, already updated in place by the merges.
        return accountWideData;
    }

    /**
     * Register machine agent metrics to provided applications.
     */
    private MetricRegistrationResult registerMachineMetricsToAppsButReturnLastAppMetrics(Collection<Long> appIds, MetricRegistrationRequest metricRequest, long machineId, long[] accountWideMetricIds) throws ServerException, IOException
    {
        // Each iteration replaces the result, so only the last application's result is returned.
        // Callers pass a non-empty collection, because the trace below reads the result.
        MetricRegistrationResult metrics = null;
        for (Long appId : appIds)
        {
            metrics = processMetricRegistrationRequestForSingleApp(appId, metricRequest, accountWideMetricIds);
        }
        // Guarded so the message string is built only when trace is enabled.
        if (getContextualLogger().isTraceEnabled()) {
            getContextualLogger().trace("ID000072 Machine [" + machineId +
                    "] registered " + metrics.registeredMetrics.size() + " metrics, " + metrics.invalidMetrics.size() + " metrics could not be registered");
        }
        return metrics;
    }

    @Override
    protected String getRequestProcessFailureMessage()
    {
        // Failure message prefix supplied to the base handler.
        return "Failed handling request to upload metrics. ";
    }
}
