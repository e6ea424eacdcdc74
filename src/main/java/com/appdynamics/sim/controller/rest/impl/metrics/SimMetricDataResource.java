/*
 * Reads, writes, registers, deletes and clusters metrics of infrastructure machines for the
 * current account. Machine ids are first filtered to the current account by ownMachines or
 * ownMachinesOfInstances. simNodesOf then maps each machine to its node and application in the SIM
 * application. Metric names are resolved to ids once per application, and data is queried from the
 * metric query service for the nodes as APPLICATION_COMPONENT_NODE entities. Each node id is then
 * mapped back to its machine. Series are built from that data, or values are clustered per time
 * slice into index ranges. The class keeps no state of its own between calls. The metric query
 * manager is fetched from the global bean context on each call.
 */
package com.appdynamics.sim.controller.rest.impl.metrics;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.controller.sim.internal.ISimMetricDedupConfigInternal;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.IMetricReceiver;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metric.query.MetricValueV2;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.common.ui.rest.metrics.ApmNodeToSimMachine;
import com.appdynamics.sim.common.ui.rest.metrics.EntityIdentifier;
import com.appdynamics.sim.common.ui.rest.metrics.SimMachineClusteredMetricDataDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMachineToApmNodes;
import com.appdynamics.sim.common.ui.rest.metrics.SimMeasurementDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMeasurementValueDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusterBounds;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusterConstraintsDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusteredTimeSeriesDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricDataDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricDataService;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricFullDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricMinimalDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricQueryFilterDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricTimeSeriesDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricsClusterQueryFilterDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimNodeClusteredMetricDataDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimTimeSliceClusterDto;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.MetricPacket;
import com.fenvetra.ee.metrics.MetricPacketItem;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Metric data of the machines of server infrastructure monitoring. A machine reports its metrics
 * through its node in the SIM application, so the series of a machine are the metrics of that node,
 * read through the metric query layer: one series per requested number of points (1 gives one
 * rolled up point over the range, 0 the one-minute data). Baseline values are not read here and
 * stay absent. Metrics are registered in the SIM application and values are written for the node of
 * a machine the way machine agents register and upload theirs.
 */
@Singleton
public class SimMetricDataResource implements SimMetricDataService {

    private static final Logger log = LoggerFactory.getLogger(SimMetricDataResource.class);

    /**
     * Wraps the slf4j logger in the logger type that publishMetrics takes, so upload messages go
     * to this class's log.
     */
    private static final ILogger METRIC_UPLOAD_LOGGER = new Slf4JLogger(log);

    /**
     * The number of clusters the range of the values read is divided into when the request gives
     * no bounds.
     */
    static final int DEFAULT_CLUSTER_COUNT = 10;

    /**
     * Finds machines by id or machine instance, and the APM nodes and applications on each machine
     * instance.
     */
    private final ISimMachineDao simMachineDao;
    /**
     * Gives the node id of each machine in the SIM application. simNodesOf only accepts a node
     * that is also among the nodes found for the machine's instance.
     */
    private final ISimMachineIdToNodeIdMapper machineIdToNodeIdMapper;
    private final MetricQueryService metricQueryService;
    private final CalcFrequencyBean calcFrequencyBean;
    private final IControllerRequestContextService requestContextService;
    private final ISimApplicationManagerInternal simApplicationManager;
    private final ISimMetricDedupConfigInternal simMetricDedupConfig;
    private final IMetricReceiver metricReceiver;

    @Inject
    public SimMetricDataResource(ISimMachineDao simMachineDao, ISimMachineIdToNodeIdMapper machineIdToNodeIdMapper,
                                 MetricQueryService metricQueryService, CalcFrequencyBean calcFrequencyBean,
                                 IControllerRequestContextService requestContextService,
                                 ISimApplicationManagerInternal simApplicationManager,
                                 ISimMetricDedupConfigInternal simMetricDedupConfig, IMetricReceiver metricReceiver) {
        this.simMachineDao = simMachineDao;
        this.machineIdToNodeIdMapper = machineIdToNodeIdMapper;
        this.metricQueryService = metricQueryService;
        this.calcFrequencyBean = calcFrequencyBean;
        this.requestContextService = requestContextService;
        this.simApplicationManager = simApplicationManager;
        this.simMetricDedupConfig = simMetricDedupConfig;
        this.metricReceiver = metricReceiver;
    }

    @Override
    public SimMetricDataDto queryMachineMetrics(SimMetricQueryFilterDto query) {
        SimMetricDataDto result = new SimMetricDataDto();
        // The requested ids are taken as machine ids and filtered to the current account. An empty
        // entity map keys every series by its machine id.
        Map<Long, SimNode> nodesByMachineId = simNodesOf(ownMachines(query.getIds()));
        addMachineSeries(result, query, nodesByMachineId, false, Collections.<Long, Long>emptyMap());
        return result;
    }

    /**
     * The metric names of the filter are name expressions; every metric of a machine's node whose
     * name matches one is returned under its own name.
     */
    @Override
    public SimMetricDataDto queryMachineMetricsByNameExpression(SimMetricQueryFilterDto query) {
        SimMetricDataDto result = new SimMetricDataDto();
        Map<Long, SimNode> nodesByMachineId = simNodesOf(ownMachines(query.getIds()));
        // Same path as queryMachineMetrics, except that the names are resolved as expressions.
        // Each matching metric's own name is used as the series name.
        addMachineSeries(result, query, nodesByMachineId, true, Collections.<Long, Long>emptyMap());
        return result;
    }

    /**
     * The ids of the filter are APM node ids; each gets the series of the machine its machine
     * instance is, with that machine as the reporting entity.
     */
    @Override
    public SimMetricDataDto queryNodeMetrics(SimMetricQueryFilterDto query) {
        SimMetricDataDto result = new SimMetricDataDto();
        // Maps each requested APM node id to the machine instance it runs on. Ids whose instance
        // has no machine of the current account drop out when machines are looked up.
        Map<Long, Long> machineInstanceIdByNodeId = simMachineDao.findMachineInstanceIdsByNodeIds(query.getIds());
        List<SimMachineEntity> machines = ownMachinesOfInstances(machineInstanceIdByNodeId.values());
        // A machine can run several requested APM nodes, but a map holds only one APM node id per
        // machine. So round k pairs each machine with its k-th matching APM node. For example,
        // machine 7 running nodes 101 and 102 gives round 0 {7=101} and round 1 {7=102}.
        List<Map<Long, Long>> apmNodeIdByMachineIdRounds = new ArrayList<>();
        for (SimMachineEntity machine : machines) {
            int round = 0;
            for (Map.Entry<Long, Long> entry : machineInstanceIdByNodeId.entrySet()) {
                if (entry.getValue().equals(machine.getMachineInstanceId())) {
                    if (round == apmNodeIdByMachineIdRounds.size()) {
                        apmNodeIdByMachineIdRounds.add(new HashMap<>());
                    }
                    // The round counter restarts for each machine. A new round map is added only
                    // when this machine has more matching nodes than any machine before it.
                    apmNodeIdByMachineIdRounds.get(round++).put(machine.getId(), entry.getKey());
                }
            }
        }
        Map<Long, SimNode> nodesByMachineId = simNodesOf(machines);
        for (Map<Long, Long> apmNodeIdByMachineId : apmNodeIdByMachineIdRounds) {
            // Each round queries only the machines it pairs. Its series are keyed by that round's
            // APM node ids, so every node gets its machine's series once. The data is read again
            // in every round.
            Map<Long, SimNode> roundNodesByMachineId = new HashMap<>(nodesByMachineId);
            roundNodesByMachineId.keySet().retainAll(apmNodeIdByMachineId.keySet());
            addMachineSeries(result, query, roundNodesByMachineId, false, apmNodeIdByMachineId);
        }
        return result;
    }

    /**
     * Registers the metric in the SIM application of the current account as a machine agent metric,
     * as the metric registration of machine agents does there (account wide first when metric dedup
     * is on for machine agents). Registering a metric again gives the one registered before. The
     * result is the metric as stored; a name refused by the registration (invalid, or over the
     * metric limit) is answered with 400.
     */
    @Override
    public SimMetricFullDto registerMetric(SimMetricMinimalDto metric) {
        // Any failure to get the current account gives 401 from currentAccountId.
        long accountId = currentAccountId();
        Optional<Long> simApplicationId = simApplicationManager.getSimApplicationId(accountId);
        if (!simApplicationId.isPresent()) {
            throw new WebApplicationException(textResponse(Response.Status.NOT_FOUND,
                    "No SIM application for account " + accountId));
        }
        IMetricQueryManagerInternal metricQueryManager = metricQueryManager();
        String[] names = {metric.getName()};
        long metricId;
        try {
            long[] accountWideMetricIds = null;
            // With metric dedup on for machine agents, the name is registered account wide first.
            // Those ids go along with the application registration. Otherwise null is passed.
            if (simMetricDedupConfig.isDedupEnabledForMachineAgentType(AgentType.MACHINE_AGENT)) {
                accountWideMetricIds = metricQueryManager.registerAccountWideMetricsDupsOk(accountId, names);
            }
            // The arrays run parallel to names, one element each, so [0] is the id of the single
            // name. Registering with duplicates allowed returns the id of a metric already
            // registered under that name.
            metricId = metricQueryManager.registerMetricsDupsOk(simApplicationId.get(), names,
                    new MetricTimeRollupType[] {metric.getTimeRollupType()},
                    new MetricClusterRollupType[] {metric.getClusterRollupType()},
                    new MetricHoleHandlingType[] {metric.getHoleHandlingType()},
                    new AgentType[] {AgentType.MACHINE_AGENT}, new Long[1], accountWideMetricIds)[0];
        } catch (ServerException e) {
            // Registration failures in the metric layer become 500, carrying the cause.
            throw new WebApplicationException(e, 500);
        }
        // A result of zero or below is an error code, not an id. MetricEntity turns it into the
        // message of the 400 response.
        if (metricId <= 0) {
            throw new WebApplicationException(textResponse(Response.Status.BAD_REQUEST,
                    metric.getName() + ": " + MetricEntity.metricIdErrorCodeToUserMessage(metricId)));
        }
        log.info("Registered SIM metric {} ({}) in application {} of account {}", metricId, metric.getName(),
                simApplicationId.get(), accountId);
        // The metric is read back so that the answer shows what is stored. When the name was
        // registered before with other rollup types, those stored types are returned. If the
        // metric cannot be read back, the requested values are echoed with the new id.
        MetricProto.Metric registered = metricQueryManager.getMetricEntities(Collections.singleton(metricId)).get(metricId);
        if (registered == null) {
            return new SimMetricFullDto(metricId, metric.getName(), metric.getTimeRollupType(),
                    metric.getClusterRollupType(), metric.getHoleHandlingType());
        }
        return new SimMetricFullDto(metricId, registered.getName(),
                MetricTimeRollupType.valueOf(registered.getTimeRollupType()),
                MetricClusterRollupType.valueOf(registered.getClusterRollupType()),
                MetricHoleHandlingType.valueOf(registered.getHoleHandlingType()));
    }

    /**
     * Publishes the values as one machine agent upload of the machine's node in the SIM application
     * for the minute of the given time, through the metric receiver that takes agent uploads to the
     * metric store (which drops late and repeated uploads of a minute). The names are those of
     * metrics registered in that application; values of other names are skipped. 404 when the
     * current account has no such machine or the machine has no SIM node.
     */
    @Override
    public void writeMachineMetrics(long machineId, long timeMillis, Map<String, RawMetricValue> metricValues) {
        // The machine id goes through the account filter. A machine of another account, or one
        // without a SIM node, therefore gives null and the 404 below.
        SimNode node = simNodesOf(ownMachines(Collections.singleton(machineId))).get(machineId);
        if (node == null) {
            throw new WebApplicationException(textResponse(Response.Status.NOT_FOUND,
                    "No SIM node for machine " + machineId));
        }
        // The ids come back in the order of this array, so names[i] is the name of metricIds[i].
        String[] names = metricValues.keySet().toArray(new String[0]);
        long[] metricIds = metricQueryManager().getMetricIdsByName(node.appId, true, names);
        List<MetricPacketItem> items = new ArrayList<>();
        List<String> unregistered = new ArrayList<>();
        for (int i = 0; i < metricIds.length; i++) {
            // A negative id means the name is not registered in the node's application. Its value
            // is left out of the upload and logged.
            if (metricIds[i] >= 0) {
                items.add(new MetricPacketItem(metricValues.get(names[i]), new RawMetricIdentifier(metricIds[i])));
            } else {
                unregistered.add(names[i]);
            }
        }
        if (!unregistered.isEmpty()) {
            log.warn("Skipped values of metrics not registered in application {} for machine {}: {}", node.appId,
                    machineId, unregistered);
        }
        // When no name is registered, no upload is made at all.
        if (items.isEmpty()) {
            return;
        }
        // One packet for the machine's SIM node as a machine agent, stamped with the given time. A
        // null result is only logged; the caller still gets a normal return.
        MetricCollection published = metricReceiver.publishMetrics(
                new MetricPacket(node.nodeId, AgentType.MACHINE_AGENT, timeMillis, items), METRIC_UPLOAD_LOGGER);
        if (published == null) {
            log.warn("Values of machine {} (node {}) at {} were not taken", machineId, node.nodeId, new Date(timeMillis));
        }
    }

    @Override
    public void deleteSimMetrics(Set<Long> metricIds) {
        long accountId = currentAccountId();
        Optional<Long> simApplicationId = simApplicationManager.getSimApplicationId(accountId);
        IMetricQueryManagerInternal metricQueryManager = metricQueryManager();
        // Without a SIM application the map is empty, so every id is skipped. Because the null
        // check comes first, the absent application id is never read.
        Map<Long, MetricProto.Metric> metricsById = simApplicationId.isPresent()
                ? metricQueryManager.getMetricEntities(metricIds) : Collections.<Long, MetricProto.Metric>emptyMap();
        for (Long metricId : metricIds) {
            MetricProto.Metric metric = metricsById.get(metricId);
            // Only metrics of this account's SIM application are deleted. Unknown ids and metrics
            // of other applications are logged and skipped.
            if (metric == null || metric.getApplicationId() != simApplicationId.get()) {
                log.warn("Skipped metric {} that is not in the SIM application of account {}", metricId, accountId);
                continue;
            }
            try {
                // A failure stops the loop with 500. Metrics deleted before it stay deleted, and
                // the rest are not tried.
                metricQueryManager.deleteMetric(metricId);
            } catch (ServerException e) {
                throw new WebApplicationException(e, 500);
            }
        }
        log.info("Deleted {} SIM metrics", metricIds.size());
    }

    /**
     * The machines that run the nodes of the application (or tier), clustered per time slice by the
     * value of each metric.
     */
    @Override
    public SimMachineClusteredMetricDataDto queryClusterMachineMetrics(SimMetricsClusterQueryFilterDto filter) {
        ClusterScope scope = clusterScope(filter);
        Map<Long, Set<Long>> entityIdsByMachineId = new HashMap<>();
        Map<Long, SimMachineToApmNodes> machineToApmNodes = new HashMap<>();
        for (Map.Entry<Long, Set<Long>> entry : scope.apmNodeIdsByMachineId.entrySet()) {
            // Each machine is clustered as itself. Its APM nodes are reported separately in
            // machineToApmNodes.
            entityIdsByMachineId.put(entry.getKey(), Collections.singleton(entry.getKey()));
            Set<EntityIdentifier> apmNodes = new HashSet<>();
            for (Long apmNodeId : entry.getValue()) {
                // Each machine lists the APM nodes found on its instance among those of the
                // application or tier.
                apmNodes.add(new EntityIdentifier(EntityType.APPLICATION_COMPONENT_NODE.name(), apmNodeId));
            }
            machineToApmNodes.put(entry.getKey(),
                    new SimMachineToApmNodes(new EntityIdentifier(EntityType.SIM_MACHINE.name(), entry.getKey()), apmNodes));
        }
        return new SimMachineClusteredMetricDataDto(cluster(filter, scope, entityIdsByMachineId), machineToApmNodes);
    }

    /**
     * The nodes of the application (or tier), each clustered per time slice by the value of each
     * metric of the machine it runs on.
     */
    @Override
    public SimNodeClusteredMetricDataDto queryClusterNodeMetrics(SimMetricsClusterQueryFilterDto filter) {
        ClusterScope scope = clusterScope(filter);
        Map<Long, ApmNodeToSimMachine> apmNodeToSimMachine = new HashMap<>();
        for (Map.Entry<Long, Set<Long>> entry : scope.apmNodeIdsByMachineId.entrySet()) {
            for (Long apmNodeId : entry.getValue()) {
                apmNodeToSimMachine.put(apmNodeId, new ApmNodeToSimMachine(
                        new EntityIdentifier(EntityType.APPLICATION_COMPONENT_NODE.name(), apmNodeId),
                        new EntityIdentifier(EntityType.SIM_MACHINE.name(), entry.getKey())));
            }
        }
        // The entity sets here are the APM nodes of each machine. Every node of a machine
        // therefore falls into the cluster of that machine's value: a machine in cluster 3 puts
        // all its nodes in cluster 3.
        return new SimNodeClusteredMetricDataDto(cluster(filter, scope, scope.apmNodeIdsByMachineId), apmNodeToSimMachine);
    }

    /**
     * The machines of the current account that run nodes of the application (or tier), with those
     * nodes and their own node in the SIM application.
     */
    private ClusterScope clusterScope(SimMetricsClusterQueryFilterDto filter) {
        // An absent tier is passed as null. Keys are APM node ids of the application or tier, and
        // values are the machine instances those nodes run on.
        Map<Long, Long> machineInstanceIdByNodeId = simMachineDao.findMachineInstanceIdsOfApplicationNodes(filter.getAppId(),
                filter.getTierId().orNull());
        List<SimMachineEntity> machines = ownMachinesOfInstances(machineInstanceIdByNodeId.values());
        ClusterScope scope = new ClusterScope();
        scope.nodesByMachineId = simNodesOf(machines);
        for (SimMachineEntity machine : machines) {
            // Machines without a SIM node have no metric data and are left out. Every machine in
            // apmNodeIdsByMachineId therefore has a node in nodesByMachineId.
            if (!scope.nodesByMachineId.containsKey(machine.getId())) {
                continue;
            }
            Set<Long> apmNodeIds = new HashSet<>();
            // Collects every APM node running on this machine's instance. The whole node map is
            // scanned once per machine.
            for (Map.Entry<Long, Long> entry : machineInstanceIdByNodeId.entrySet()) {
                if (entry.getValue().equals(machine.getMachineInstanceId())) {
                    apmNodeIds.add(entry.getKey());
                }
            }
            scope.apmNodeIdsByMachineId.put(machine.getId(), apmNodeIds);
        }
        return scope;
    }

    /**
     * For each metric, the clusters of every time slice at the default resolution of the range:
     * a value falls in the cluster (max - min) / interval divides it into, values outside the
     * bounds in the first or last one. Without bounds in the request, the bounds are the lowest
     * and highest value read, divided into DEFAULT_CLUSTER_COUNT clusters. The entities of a
     * machine are put into its cluster.
     */
    private Map<String, SimMetricClusteredTimeSeriesDto> cluster(SimMetricsClusterQueryFilterDto filter, ClusterScope scope,
                                                                 Map<Long, Set<Long>> entityIdsByMachineId) {
        Map<String, SimMetricClusteredTimeSeriesDto> result = new HashMap<>();
        // With no machines or no metric names the result is an empty map, and no time range or
        // frequency is computed.
        if (scope.nodesByMachineId.isEmpty() || filter.getMetricNamesAndConstraints().isEmpty()) {
            return result;
        }
        TimeRangeSpecifier timeRange = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(filter.getTimeRange());
        // One frequency is chosen for the whole range. It is used for every metric's query and
        // reported as each series' resolution.
        MetricDataFrequency frequency = calcFrequencyBean.calcFrequency(timeRange.getTimeRange());
        IMetricQueryManagerInternal metricQueryManager = metricQueryManager();
        for (SimMetricClusterConstraintsDto constraints : filter.getMetricNamesAndConstraints()) {
            String metricName = constraints.getMetricName();
            Map<Long, Set<Long>> metricIdsByNodeId = new HashMap<>();
            Map<Long, Long> machineIdByNodeId = new HashMap<>();
            Map<Long, Long> metricIdByAppId = new HashMap<>();
            for (Map.Entry<Long, SimNode> entry : scope.nodesByMachineId.entrySet()) {
                SimNode node = entry.getValue();
                // Machines can have nodes in different applications, so each metric name is
                // resolved once per application and cached, negative results included.
                Long metricId = metricIdByAppId.get(node.appId);
                if (metricId == null) {
                    metricId = metricQueryManager.getMetricIdsByName(node.appId, true, metricName)[0];
                    metricIdByAppId.put(node.appId, metricId);
                }
                // A negative id means the metric is absent from that application. Nodes there are
                // not queried and their machines join no cluster of this metric.
                if (metricId >= 0) {
                    metricIdsByNodeId.put(node.nodeId, Collections.singleton(metricId));
                    machineIdByNodeId.put(node.nodeId, entry.getKey());
                }
            }
            Map<Long, Map<Long, Double>> valueByMachineIdByTimeslice = new TreeMap<>();
            // When no node has the metric, the series is still put, with no time slices and bounds
            // from the constraints or zeros.
            if (!metricIdsByNodeId.isEmpty()) {
                Map<Long, List<MetricDataV2>> dataByNodeId = metricQueryService.getMetricDataByGranularity(metricIdsByNodeId,
                        EntityType.APPLICATION_COMPONENT_NODE, timeRange, MetricDataFrequencyHelper.getFrequencyMinutes(frequency));
                for (Map.Entry<Long, List<MetricDataV2>> entry : dataByNodeId.entrySet()) {
                    // Data for a node not asked for, or with no list, is skipped.
                    Long machineId = machineIdByNodeId.get(entry.getKey());
                    if (machineId == null || entry.getValue() == null) {
                        continue;
                    }
                    for (MetricDataV2 metricData : entry.getValue()) {
                        for (MetricDataTimesliceV2 timeslice : metricData.getDataTimeslices()) {
                            // A slice without a value or start time is skipped, so the machine is
                            // missing from that slice rather than counted as zero.
                            if (timeslice.getMetricValue() == null || timeslice.getStartTime() == null) {
                                continue;
                            }
                            // Slices are keyed by their start in epoch milliseconds, ascending in
                            // the TreeMap. Each node asks for one metric, so there is at most one
                            // value per machine and slice.
                            valueByMachineIdByTimeslice.computeIfAbsent(timeslice.getStartTime().toEpochMilli(), k -> new HashMap<>())
                                    .put(machineId, (double) timeslice.getMetricValue().getValue());
                        }
                    }
                }
            }
            // Bounds are computed once from every slice, so one index means the same value range
            // in every slice of the series.
            SimMetricClusterBounds bounds = bounds(constraints, valueByMachineIdByTimeslice);
            Map<Long, List<SimTimeSliceClusterDto>> clustersByTimeslice = new TreeMap<>();
            for (Map.Entry<Long, Map<Long, Double>> slice : valueByMachineIdByTimeslice.entrySet()) {
                // A TreeMap lists the clusters of a slice in ascending index order. Indexes with
                // no entity get no cluster.
                Map<Integer, Set<Long>> entityIdsByCluster = new TreeMap<>();
                for (Map.Entry<Long, Double> value : slice.getValue().entrySet()) {
                    Set<Long> entityIds = entityIdsByMachineId.get(value.getKey());
                    // Machines with no entities, such as one without APM nodes in the node
                    // clustering, are left out of the clusters.
                    if (entityIds != null && !entityIds.isEmpty()) {
                        entityIdsByCluster.computeIfAbsent(clusterIndex(bounds, value.getValue()), k -> new HashSet<>())
                                .addAll(entityIds);
                    }
                }
                List<SimTimeSliceClusterDto> clusters = new ArrayList<>();
                for (Map.Entry<Integer, Set<Long>> cluster : entityIdsByCluster.entrySet()) {
                    clusters.add(new SimTimeSliceClusterDto(slice.getKey(), cluster.getKey(), cluster.getValue()));
                }
                // Only slices where at least one machine had a value appear in the series.
                clustersByTimeslice.put(slice.getKey(), clusters);
            }
            result.put(metricName, new SimMetricClusteredTimeSeriesDto(metricName, frequency, clustersByTimeslice,
                    bounds.getMax(), bounds.getMin(), bounds.getInterval()));
        }
        return result;
    }

    private static SimMetricClusterBounds bounds(SimMetricClusterConstraintsDto constraints,
                                                 Map<Long, Map<Long, Double>> valueByMachineIdByTimeslice) {
        // Bounds given with the metric win over the values read, even when values lie outside
        // them. A null Optional is treated like an absent one.
        if (constraints.getClusterBoundsOpt() != null && constraints.getClusterBoundsOpt().isPresent()) {
            return constraints.getClusterBoundsOpt().get();
        }
        // Starting min at the largest double and max at its negative means any value replaces
        // both. For example, values 20 and 70 give min 20, max 70 and interval (70 - 20) / 10 = 5.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Map<Long, Double> values : valueByMachineIdByTimeslice.values()) {
            for (Double value : values.values()) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        // min above max means no value was read. Zero bounds make clusterIndex put everything in
        // cluster 0.
        if (min > max) {
            return new SimMetricClusterBounds(0, 0, 0);
        }
        return new SimMetricClusterBounds(max, min, (max - min) / DEFAULT_CLUSTER_COUNT);
    }

    private static int clusterIndex(SimMetricClusterBounds bounds, double value) {
        // A zero or negative interval, as when every value read is equal, would divide by zero, so
        // every value goes to cluster 0.
        if (bounds.getInterval() <= 0) {
            return 0;
        }
        // The last index is the number of intervals that cover max - min, minus one. For example,
        // min 0, max 100 and interval 10 give ceil(10) - 1 = 9.
        int last = Math.max(0, (int) Math.ceil((bounds.getMax() - bounds.getMin()) / bounds.getInterval()) - 1);
        int index = (int) Math.floor((value - bounds.getMin()) / bounds.getInterval());
        // Out-of-range values are clamped. With min 0, max 100 and interval 10, value 37 gives
        // floor(3.7) = 3, 100 gives 10 clamped to 9, and -5 gives -1 clamped to 0.
        return Math.max(0, Math.min(last, index));
    }

    /**
     * Puts the series of every machine and rollup; a machine is keyed by its APM node id when one
     * is given for it, else by its own id.
     */
    private void addMachineSeries(SimMetricDataDto result, SimMetricQueryFilterDto query, Map<Long, SimNode> nodesByMachineId,
                                  boolean byExpression, Map<Long, Long> entityIdByMachineId) {
        // No machines or no names means nothing is put and nothing is queried.
        if (nodesByMachineId.isEmpty() || query.getMetricNames().isEmpty()) {
            return;
        }
        TimeRangeSpecifier timeRange = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(query.getTimeRange());
        IMetricQueryManagerInternal metricQueryManager = metricQueryManager();
        Map<Long, Map<Long, String>> metricNamesByIdByApp = new HashMap<>();
        Map<Long, Set<Long>> metricIdsByNodeId = new HashMap<>();
        Map<Long, Long> machineIdByNodeId = new HashMap<>();
        String[] names = query.getMetricNames().toArray(new String[0]);
        for (Map.Entry<Long, SimNode> entry : nodesByMachineId.entrySet()) {
            SimNode node = entry.getValue();
            Map<Long, String> metricNamesById = metricNamesByIdByApp.get(node.appId);
            if (metricNamesById == null) {
                // Names are resolved once per application and reused for every machine whose node
                // is in it.
                metricNamesById = metricIds(metricQueryManager, node.appId, names, byExpression);
                metricNamesByIdByApp.put(node.appId, metricNamesById);
            }
            // Machines whose application has none of the names are not queried.
            if (!metricNamesById.isEmpty()) {
                metricIdsByNodeId.put(node.nodeId, new HashSet<>(metricNamesById.keySet()));
                machineIdByNodeId.put(node.nodeId, entry.getKey());
            }
        }
        // When no node has any of the metrics, no query is made for any rollup.
        if (metricIdsByNodeId.isEmpty()) {
            return;
        }
        // Each requested rollup is queried separately and stored under its own value in the
        // result.
        for (Integer rollup : query.getRollups()) {
            Map<Long, List<MetricDataV2>> dataByNodeId = query(metricIdsByNodeId, timeRange, rollup);
            for (Map.Entry<Long, List<MetricDataV2>> entry : dataByNodeId.entrySet()) {
                Long machineId = machineIdByNodeId.get(entry.getKey());
                if (machineId == null || entry.getValue() == null) {
                    continue;
                }
                // containsKey is used so that a machine absent from the map is keyed by its own
                // id. queryNodeMetrics maps each machine to an APM node id here.
                Long entityId = entityIdByMachineId.containsKey(machineId) ? entityIdByMachineId.get(machineId) : machineId;
                // The machine is in nodesByMachineId because its node was put in machineIdByNodeId
                // only from that map.
                Map<Long, String> metricNamesById = metricNamesByIdByApp.get(nodesByMachineId.get(machineId).appId);
                for (MetricDataV2 metricData : entry.getValue()) {
                    // The name resolved by id wins, which matters for expressions: the matched
                    // metric's name is used, not the expression. The data's own name is the
                    // fallback, and a series with neither name is dropped.
                    String metricName = metricNamesById.get(metricData.getMetricId());
                    if (metricName == null) {
                        metricName = metricData.getMetricName();
                    }
                    if (metricName == null) {
                        continue;
                    }
                    result.putTimeSeries(rollup, entityId, machineId, metricName, toTimeSeries(metricName, metricData));
                }
            }
        }
    }

    private Map<Long, List<MetricDataV2>> query(Map<Long, Set<Long>> metricIdsByNodeId, TimeRangeSpecifier timeRange,
                                                int rollup) {
        // A rollup of 1 gives one rolled up point over the whole range.
        if (rollup == 1) {
            return metricQueryService.getMetricDataRollup(metricIdsByNodeId, EntityType.APPLICATION_COMPONENT_NODE, timeRange);
        }
        // Zero or negative gives the one-minute data.
        if (rollup <= 0) {
            return metricQueryService.getMetricDataByGranularity(metricIdsByNodeId, EntityType.APPLICATION_COMPONENT_NODE,
                    timeRange, MetricDataFrequency.ONE_MIN.getMinutes());
        }
        // Any larger value is the most data points the series may have. For example, 60 over a day
        // gives at most 60 points.
        return metricQueryService.getMetricDataByMaxDataPoints(metricIdsByNodeId, EntityType.APPLICATION_COMPONENT_NODE,
                timeRange, rollup);
    }

    /**
     * The ids of the named metrics of the application that exist, with their names.
     */
    private static Map<Long, String> metricIds(IMetricQueryManagerInternal metricQueryManager, long appId, String[] names,
                                               boolean byExpression) {
        Map<Long, String> namesById = new HashMap<>();
        if (byExpression) {
            // The expression lookup maps each matched name to its id, and the map is inverted to
            // key by id.
            for (Map.Entry<String, Long> entry : metricQueryManager.getMetricIdsByNameExpression(appId, names).entrySet()) {
                namesById.put(entry.getValue(), entry.getKey());
            }
            return namesById;
        }
        long[] ids = metricQueryManager.getMetricIdsByName(appId, true, names);
        for (int i = 0; i < ids.length; i++) {
            // Negative ids mark names not registered in the application and are left out. The
            // returned map is empty when none of the names exist.
            if (ids[i] >= 0) {
                namesById.put(ids[i], names[i]);
            }
        }
        return namesById;
    }

    private static SimMetricTimeSeriesDto toTimeSeries(String metricName, MetricDataV2 metricData) {
        List<SimMeasurementDto> measurements = new ArrayList<>();
        for (MetricDataTimesliceV2 timeslice : metricData.getDataTimeslices()) {
            MetricValueV2 value = timeslice.getMetricValue();
            // A slice without a value becomes an absent measurement, and the slice is still
            // listed. The last flag of each value is always false here.
            Optional<SimMeasurementValueDto> measurementValue = value == null ? Optional.<SimMeasurementValueDto>absent()
                    : Optional.of(new SimMeasurementValueDto(value.getValue(), value.getMin(), value.getMax(),
                    value.getCurrent(), value.getSum(), value.getCount(), false));
            // Baselines are not read, so every measurement's baseline is absent.
            measurements.add(new SimMeasurementDto(Date.from(timeslice.getStartTime()), measurementValue,
                    Optional.<Double>absent()));
        }
        // A null granularity is reported as NO_DATA. Otherwise the granularity is converted to
        // whole minutes and mapped to a frequency.
        MetricDataFrequency resolution = metricData.getGranularity() == null ? MetricDataFrequency.NO_DATA
                : MetricDataFrequency.fromMinutes((int) metricData.getGranularity().toMinutes());
        return new SimMetricTimeSeriesDto(metricName, metricData.getMetricId(), resolution, measurements);
    }

    private List<SimMachineEntity> ownMachinesOfInstances(Collection<Long> machineInstanceIds) {
        long accountId = currentAccountId();
        List<SimMachineEntity> machines = new ArrayList<>();
        // The instance ids are put in a set, so an instance shared by several APM nodes is looked
        // up once. Machines of other accounts are dropped.
        for (SimMachineEntity machine : simMachineDao.findByMachineInstanceIds(new HashSet<>(machineInstanceIds))) {
            if (machine.getAccountId() == accountId) {
                machines.add(machine);
            }
        }
        return machines;
    }

    private List<SimMachineEntity> ownMachines(Collection<Long> machineIds) {
        long accountId = currentAccountId();
        List<SimMachineEntity> machines = new ArrayList<>();
        // Ids of machines in other accounts are dropped rather than refused, so callers see them
        // as machines without data.
        for (SimMachineEntity machine : simMachineDao.findBySimMachineIds(machineIds)) {
            if (machine.getAccountId() == accountId) {
                machines.add(machine);
            }
        }
        return machines;
    }

    /**
     * The node of each machine in the SIM application, with the application it belongs to.
     * Machines without such a node have no metrics and are left out.
     */
    private Map<Long, SimNode> simNodesOf(List<SimMachineEntity> machines) {
        Map<Long, SimNode> nodesByMachineId = new HashMap<>();
        if (machines.isEmpty()) {
            return nodesByMachineId;
        }
        Set<Long> machineIds = new HashSet<>();
        Set<Long> machineInstanceIds = new HashSet<>();
        for (SimMachineEntity machine : machines) {
            machineIds.add(machine.getId());
            // Machines without an instance id add nothing here. Their lookup below finds no
            // instance, so they are left out.
            if (machine.getMachineInstanceId() != null) {
                machineInstanceIds.add(machine.getMachineInstanceId());
            }
        }
        // A null result from the mapper is treated as no SIM node for any machine.
        Map<Long, Long> simNodeIds = machineIdToNodeIdMapper.getSimNodeIdsForSimMachineIds(currentAccountId(), machineIds);
        Map<Long, Set<AppTierNodeIdTuple>> nodesByInstance = simMachineDao.findAppTierNodeIdsByMachineInstanceIds(machineInstanceIds);
        for (SimMachineEntity machine : machines) {
            Long simNodeId = simNodeIds == null ? null : simNodeIds.get(machine.getId());
            Set<AppTierNodeIdTuple> nodes = nodesByInstance.get(machine.getMachineInstanceId());
            if (simNodeId == null || nodes == null) {
                continue;
            }
            for (AppTierNodeIdTuple node : nodes) {
                // Compares as long values once unboxed. Only the instance's node that is the
                // machine's SIM node is used, and it carries the SIM application id.
                if (node.getNodeId() == simNodeId) {
                    nodesByMachineId.put(machine.getId(), new SimNode(node.getAppId(), simNodeId));
                }
            }
        }
        return nodesByMachineId;
    }

    private long currentAccountId() {
        try {
            // Any failure to get the account of the request becomes 401, so every method that
            // needs the account answers 401 without one.
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            throw new WebApplicationException(e, 401);
        }
    }

    private static Response textResponse(Response.Status status, String message) {
        return Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build();
    }

    private static IMetricQueryManagerInternal metricQueryManager() {
        // Fetched from the global bean context on each call instead of being injected.
        return ContextImpl.getInstance().getGlobalBeanInstance(IMetricQueryManagerInternal.class);
    }

    /**
     * Shared result of clusterScope. Each machine in apmNodeIdsByMachineId has a node in
     * nodesByMachineId, possibly with an empty set of APM nodes.
     */
    private static final class ClusterScope {
        private Map<Long, SimNode> nodesByMachineId = new HashMap<>();
        private final Map<Long, Set<Long>> apmNodeIdsByMachineId = new HashMap<>();
    }

    /**
     * A machine's node in the SIM application, and that application's id, which metric names are
     * resolved in.
     */
    private static final class SimNode {
        private final long appId;
        private final long nodeId;

        private SimNode(long appId, long nodeId) {
            this.appId = appId;
            this.nodeId = nodeId;
        }
    }
}
