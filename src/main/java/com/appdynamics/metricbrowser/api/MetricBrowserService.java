package com.appdynamics.metricbrowser.api;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.IEventHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The metric browser: the tree of an application's metrics by metric path, and the metric
 * definitions under a path. Paths are '|'-separated; a null time range means no liveness window.
 */
public interface MetricBrowserService {

    /** Path prefix of the backend metrics of an application. */
    String BACKENDS_COMPONENT_CATEGORY = "BTM|Backends|";

    /** Folder of the application's tiers, each holding the infrastructure metrics read from it. */
    String APP_INFRA_PERF_FOLDER = "Application Infrastructure Performance";

    /** Folder of a tier's nodes, each holding the infrastructure metrics read from it. */
    String INDIVIDUAL_NODES_FOLDER = "Individual Nodes";

    ContainerMetricTreeItem getMetricTreeItemOfPathTillDepth(long applicationId, int depth, TimeRangeSpecifier timeRange,
                                                             LivenessStatus livenessStatus, String... path) throws ServerException;

    AMetricTreeItem[] getMetricTreeChildrenOfPath(long applicationId, TimeRangeSpecifier timeRange,
                                                  LivenessStatus livenessStatus, String... path) throws ServerException;

    /** Same as {@link #getMetricTreeChildrenOfPath} without the permission check. */
    AMetricTreeItem[] getMetricTreeChildrenOfPathInternal(long applicationId, TimeRangeSpecifier timeRange,
                                                          LivenessStatus livenessStatus, String... path) throws ServerException;

    AMetricTreeItem[] getMetricTreeChildrenOfPathTillDepth(long applicationId, int depth, TimeRangeSpecifier timeRange,
                                                           LivenessStatus livenessStatus, String... path);

    AMetricTreeItem[] getExpandedMetricTreeForNode(long nodeId, AgentType agentType, TimeRangeSpecifier timeRange,
                                                   LivenessStatus livenessStatus) throws ServerException;

    AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpanded(MetricDefinition[] metricDefinitions,
                                                                 TimeRangeSpecifier timeRange,
                                                                 LivenessStatus livenessStatus) throws ServerException;

    AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpandedWithAppId(MetricDefinition[] metricDefinitions,
                                                                          long possibleAppId, TimeRangeSpecifier timeRange,
                                                                          LivenessStatus livenessStatus) throws ServerException;

    /** The metric definitions matching the path, each with the path segments it was found under. */
    Map<MetricDefinition, List<String>> getMetricDefinitionsOfPath(long applicationId, String metricPath,
                                                                   TimeRangeSpecifier timeRange) throws ServerException;

    Map<MetricDefinition, List<String>> getMetricDefinitionsForMetricMatchCriteria(MetricMatchCriteria criteria,
                                                                                   boolean disableTenancyAndPermChecks,
                                                                                   TimeRangeSpecifier timeRange) throws ServerException;

    /** The configuration entities and root of the metric tree the metric belongs to. */
    MetricBrowserHierarchy getMetricBrowserHierarchyForMetric(MetricProto.Metric metric);

    boolean isMetricRenameAllowed(MetricProto.Metric metric);

    void removeMetrics(long applicationId, Set<Long> metricIds);

    /** The handlers that keep the metric trees in step with entity changes. */
    List<IEventHandler> getMetricTreeEventHandlers();
}
