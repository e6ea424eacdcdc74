/*
 * Declares the JAX-RS contract for metric operations: querying metric data for machines or nodes,
 * querying clustered data, registering a metric, writing machine values and deleting metrics by
 * id. Each operation is a POST that consumes JSON; query and register methods also produce JSON,
 * while writes and deletes return nothing. Query sub-paths are built by joining the constants
 * below, so each one starts with /query. registerMetric has no method path, so it is served at the
 * base path itself.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path(SimMetricDataService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SimMetricDataService {
    /**
     * Base path for every method, e.g. QUERY_BY_MACHINE_PATH resolves to
     * /v2/user/metrics/query/machines.
     */
    public static final String PATH = "/v2/user/metrics";

    public static final String QUERY_PATH = "/query";
    public static final String MACHINE_PATH = "/machines";
    /**
     * Adds /match to the machine path, giving /v2/user/metrics/query/machines/match once both
     * prefixes apply.
     */
    public static final String MACHINE_PATH_WITH_MATCH = "/machines/match";
    public static final String NODE_PATH = "/nodes";
    public static final String MACHINE_CLUSTER_PATH = "/machineCluster";
    public static final String NODE_CLUSTER_PATH = "/nodeCluster";
    public static final String AGGREGATED_BY_TAGS = "/aggregateByTags";
    public static final String QUERY_BY_MACHINE_PATH = QUERY_PATH + MACHINE_PATH;
    public static final String QUERY_BY_MACHINE_WITH_MATCH_PATH = QUERY_PATH + MACHINE_PATH_WITH_MATCH;
    public static final String QUERY_BY_NODE_PATH = QUERY_PATH + NODE_PATH;
    public static final String QUERY_BY_MACHINE_CLUSTER_PATH = QUERY_PATH + MACHINE_CLUSTER_PATH;
    public static final String DELETE_PATH = "/delete";
    public static final String QUERY_BY_NODE_CLUSTER_PATH = QUERY_PATH + NODE_CLUSTER_PATH;
    public static final String QUERY_METRIC_AGGREGATED_BY_TAGS = QUERY_PATH + AGGREGATED_BY_TAGS;

    /**
     * Return metric data for machines matching the query filter.
     */
    @POST
    @Path(QUERY_BY_MACHINE_PATH)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public SimMetricDataDto queryMachineMetrics(SimMetricQueryFilterDto query);

    /**
     * Return metric data for machines whose names match the expression in the query filter.
     */
    @POST
    @Path(QUERY_BY_MACHINE_WITH_MATCH_PATH)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public SimMetricDataDto queryMachineMetricsByNameExpression(SimMetricQueryFilterDto query);

    /**
     * Return metric data for nodes matching the query filter.
     */
    @POST
    @Path(QUERY_BY_NODE_PATH)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public SimMetricDataDto queryNodeMetrics(SimMetricQueryFilterDto query);

    /**
     * Register a metric and return its full description.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public SimMetricFullDto registerMetric(SimMetricMinimalDto metric);

    /**
     * Both path segments bind to long parameters, so a non-numeric segment fails conversion; the
     * JSON body becomes a map with string keys and RawMetricValue values.
     */
    @POST
    @Path("/machines/{machineId}/{timeMillis}")
    @Consumes(MediaType.APPLICATION_JSON)
    public void writeMachineMetrics(@PathParam("machineId") long machineId,
            @PathParam("timeMillis") long timeMillis, Map<String, RawMetricValue> metricValues);

    /**
     * The literal equals DELETE_PATH but does not reference it, so editing the constant alone
     * leaves this endpoint unchanged; the JSON body is a set, so duplicate ids collapse into one.
     */
    @POST
    @Path("/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteSimMetrics(Set<Long> metricIds);

    /**
     * Return clustered metric data for machines matching the filter.
     */
    @POST
    @Path(QUERY_BY_MACHINE_CLUSTER_PATH)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public SimMachineClusteredMetricDataDto queryClusterMachineMetrics(SimMetricsClusterQueryFilterDto filter);

    /**
     * Return clustered metric data for nodes matching the filter.
     */
    @POST
    @Path(QUERY_BY_NODE_CLUSTER_PATH)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public SimNodeClusteredMetricDataDto queryClusterNodeMetrics(SimMetricsClusterQueryFilterDto filter);
}
