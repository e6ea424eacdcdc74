/*
 * Serves metric browser queries for an application. It reads the application's metric ids from the
 * database, fetches their metadata and builds a MetricNode tree that a Guava LoadingCache keeps
 * per application. A query resolves a path in that tree and works out which entity the metrics
 * under it read from. It then asks the query service, when a liveness filter applies, which of
 * those metrics have data in the time range, and turns the nodes into container and leaf items.
 * Path expressions are matched segment by segment against the same cached tree to yield metric
 * definitions. The event handlers and removeMetrics drop a tree when its application changes, so
 * the next call rebuilds it.
 */
package com.appdynamics.metricbrowser.impl;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricMetadataService;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metric.query.MetricTreeCache;
import com.appdynamics.metricbrowser.api.MetricBrowserControllerFacade;
import com.appdynamics.metricbrowser.api.MetricBrowserHierarchy;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.metricbrowser.api.MetricPathUtil;
import com.appdynamics.metricbrowser.constant.MobileApplicationMetricTreeEvent;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.metricbrowser.event.ADDMetricTreeEvent;
import com.appdynamics.metricbrowser.event.ApplicationComponentMetricTreeEvent;
import com.appdynamics.metricbrowser.event.ApplicationMetricTreeEvent;
import com.appdynamics.metricbrowser.event.BTMetricTreeEvent;
import com.appdynamics.metricbrowser.event.BackendCallMetricTreeEvent;
import com.appdynamics.metricbrowser.event.CustomExitPointDefMetricTreeEvent;
import com.appdynamics.metricbrowser.event.DBServerMetricTreeEvent;
import com.appdynamics.metricbrowser.event.FederatedEntityMetricTreeEvent;
import com.appdynamics.metricbrowser.event.InfoPointMetricTreeEvent;
import com.appdynamics.metricbrowser.event.MachineInstanceMetricTreeEvent;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.IEventHandler;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The metric browser over the registered metrics of an application: the tree of an application
 * is built from the '|'-separated metric names and cached for {@value #TREE_EXPIRE_MINUTES}
 * minutes or until an entity change of the application drops it. The infrastructure metrics stand
 * under {@value #APP_INFRA_PERF_FOLDER} once for each tier and, under its
 * {@value #INDIVIDUAL_NODES_FOLDER}, once for each of its nodes; their leaves read their data from
 * that tier or node. Other leaves read from the application unless the caller names the entity.
 * Liveness is judged from the rolled-up data of the time range: a metric reports when its range
 * has a value.
 */
@Singleton
public class MetricBrowserServiceImpl implements MetricBrowserService {

    /**
     * Trees expire a fixed time after they are built, not after their last access, so a tree that
     * is read constantly is still rebuilt at this interval.
     */
    static final int TREE_EXPIRE_MINUTES = 10;
    /**
     * The name under which reportCacheMetrics publishes the number of cached application trees.
     */
    static final String SIZE_METRIC = "JVM|Caches|Metric Browser Tree Cache|Count";
    private static final String SEPARATOR = "|";
    /**
     * Selects every metric id registered for one application; buildApplicationTree binds the
     * application id as its only parameter.
     */
    private static final String SELECT_APPLICATION_METRIC_IDS = "SELECT id FROM metric WHERE application_id = ?";
    /**
     * Matches one whole path segment naming an entity: group 1 is the kind, group 2 the id of the
     * unresolved form and group 3 a plain id. For example, BT:42 gives kind BT with 42 in group 3,
     * while SEP:{[UNRESOLVED][7]} gives 7 in group 2.
     */
    private static final Pattern ENTITY_SEGMENT = Pattern.compile(
            "^(BT|Component|IP|SEP):(?:\\{\\[UNRESOLVED\\]\\[(\\d+)\\]\\}|(\\d+))$");

    private final DataSource dataSource;
    private final MetricMetadataService metricMetadataService;
    private final MetricQueryService metricQueryService;
    private final MetricBrowserControllerFacade facade;
    /**
     * Maps an application id to its built tree. It is filled on demand through
     * buildApplicationTree and emptied by expiry, the event handlers, removeMetrics and
     * clearCaches.
     */
    private final LoadingCache<Long, MetricNode> applicationTrees;

    @Inject
    public MetricBrowserServiceImpl(@Named("MQS") DataSource dataSource, MetricMetadataService metricMetadataService,
                                    MetricQueryService metricQueryService, MetricBrowserControllerFacade facade) {
        this.dataSource = dataSource;
        this.metricMetadataService = metricMetadataService;
        this.metricQueryService = metricQueryService;
        this.facade = facade;
        // On a miss, getUnchecked runs the loader. An exception from it, such as the
        // IllegalStateException of a failed query, reaches the caller wrapped in Guava's
        // UncheckedExecutionException.
        this.applicationTrees = CacheBuilder.newBuilder()
                .expireAfterWrite(TREE_EXPIRE_MINUTES, TimeUnit.MINUTES)
                .build(new CacheLoader<Long, MetricNode>() {
                    @Override
                    public MetricNode load(Long applicationId) {
                        return buildApplicationTree(applicationId);
                    }
                });
    }

    @Override
    public ContainerMetricTreeItem getMetricTreeItemOfPathTillDepth(long applicationId, int depth, TimeRangeSpecifier timeRange,
                                                                    LivenessStatus livenessStatus, String... path) throws ServerException {
        // Access is checked before the cached tree is looked up or built.
        facade.checkApplicationAccess(applicationId);
        MetricNode tree = applicationTrees.getUnchecked(applicationId);
        // The path elements are joined with '|' before the lookup, so an element containing '|'
        // counts as several levels.
        MetricNode node = tree.getMetricNodeOfPath(joinPath(path));
        if (node == null) {
            throw new ObjectNotFoundException("Metric path not found in application " + applicationId + ": " + joinPath(path));
        }
        // Named after the last path element, or after the application id when the path is null or
        // empty; for example, application 12 with no path gives an item named 12.
        ContainerMetricTreeItem item = new ContainerMetricTreeItem(path == null || path.length == 0
                ? Long.toString(applicationId) : path[path.length - 1]);
        // Needed so that leaves under a tier or node folder carry that entity rather than the
        // application.
        IEntityDefinition scope = scopeOfPath(tree, applicationId, path);
        // The reporting set covers the whole subtree below the node, not only the depth shown,
        // because a container is kept only when some descendant passes.
        item.setChildren(toItems(node, depth, scope, Collections.emptyMap(),
                getReportingMetrics(node, scope, timeRange, livenessStatus), livenessStatus));
        return item;
    }

    @Override
    public AMetricTreeItem[] getMetricTreeChildrenOfPath(long applicationId, TimeRangeSpecifier timeRange,
                                                         LivenessStatus livenessStatus, String... path) throws ServerException {
        facade.checkApplicationAccess(applicationId);
        return getMetricTreeChildrenOfPathInternal(applicationId, timeRange, livenessStatus, path);
    }

    @Override
    public AMetricTreeItem[] getMetricTreeChildrenOfPathInternal(long applicationId, TimeRangeSpecifier timeRange,
                                                                 LivenessStatus livenessStatus, String... path) {
        // Depth 1 gives only the direct children; containers come back without children of their
        // own.
        return getMetricTreeChildrenOfPathTillDepth(applicationId, 1, timeRange, livenessStatus, path);
    }

    @Override
    public AMetricTreeItem[] getMetricTreeChildrenOfPathTillDepth(long applicationId, int depth, TimeRangeSpecifier timeRange,
                                                                  LivenessStatus livenessStatus, String... path) {
        // No access check here: getMetricTreeChildrenOfPath performs it before delegating, so any
        // other caller must have checked already.
        MetricNode tree = applicationTrees.getUnchecked(applicationId);
        MetricNode node = tree.getMetricNodeOfPath(joinPath(path));
        // An unknown path gives an empty array here, while getMetricTreeItemOfPathTillDepth throws
        // ObjectNotFoundException for it.
        if (node == null) {
            return ContainerMetricTreeItem.EMPTY_TREEITEM_ARRAY;
        }
        IEntityDefinition scope = scopeOfPath(tree, applicationId, path);
        return toItems(node, depth, scope, Collections.emptyMap(), getReportingMetrics(node, scope, timeRange, livenessStatus),
                livenessStatus);
    }

    @Override
    public AMetricTreeItem[] getExpandedMetricTreeForNode(long nodeId, AgentType agentType, TimeRangeSpecifier timeRange,
                                                          LivenessStatus livenessStatus) throws ServerException {
        // The metric ids come from what the agent last uploaded for this node and agent type,
        // copied into a list for the metadata service.
        List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(
                new ArrayList<>(facade.getMetricsUploadedByAgentLastTime(nodeId, agentType)));
        // The application is taken from the first metric, and is 0 when the agent uploaded none.
        long applicationId = metrics.isEmpty() ? 0L : metrics.get(0).getApplicationId();
        // Built directly rather than through the cache, so it is never stored and holds no tier or
        // node folders; every leaf reads from the node passed in.
        MetricNode tree = MetricTreeCache.buildMetricTree(applicationId, metrics);
        EntityDefinition node = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
        Set<MetricDefinition> reporting = null;
        // All metric ids are checked against this one node in a single rollup query.
        if (isLivenessFiltered(timeRange, livenessStatus)) {
            reporting = findReportingMetrics(EntityType.APPLICATION_COMPONENT_NODE,
                    Collections.singletonMap(nodeId, metricIds(metrics)), timeRange);
        }
        // Integer.MAX_VALUE expands the whole tree.
        return toItems(tree, Integer.MAX_VALUE, node, Collections.emptyMap(), reporting, livenessStatus);
    }

    @Override
    public AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpanded(MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRange,
                                                                        LivenessStatus livenessStatus) throws ServerException {
        // Passes 0 as the fallback application for when the metrics do not belong to exactly one
        // application.
        return getMetricTreeRootsSpecifiedMetricsExpandedWithAppId(metricDefinitions, 0L, timeRange, livenessStatus);
    }

    /**
     * The tree of the given metrics, fully expanded; each leaf reads from the entity of its
     * definition. The application of every metric is checked for access.
     */
    @Override
    public AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpandedWithAppId(MetricDefinition[] metricDefinitions, long possibleAppId,
                                                                                 TimeRangeSpecifier timeRange,
                                                                                 LivenessStatus livenessStatus) throws ServerException {
        // Maps each metric id to the entity its definition names; when two definitions share a
        // metric id, the later one wins.
        Map<Long, IEntityDefinition> scopes = new LinkedHashMap<>();
        for (MetricDefinition definition : metricDefinitions) {
            scopes.put(definition.getMetricId(), definition.getEntityDefinition());
        }
        // Only the distinct metric ids are fetched, in first-seen order.
        List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(new ArrayList<>(scopes.keySet()));
        Set<Long> applicationIds = new LinkedHashSet<>();
        for (MetricProto.Metric metric : metrics) {
            applicationIds.add(metric.getApplicationId());
        }
        // Every application the metrics belong to is checked, not just one.
        for (Long applicationId : applicationIds) {
            facade.checkApplicationAccess(applicationId);
        }
        // A single distinct application becomes the tree's application, while zero or several fall
        // back to possibleAppId; for example, metrics of applications 3 and 5 give possibleAppId.
        long applicationId = applicationIds.size() == 1 ? applicationIds.iterator().next() : possibleAppId;
        MetricNode tree = MetricTreeCache.buildMetricTree(applicationId, metrics);
        Set<MetricDefinition> reporting = null;
        if (isLivenessFiltered(timeRange, livenessStatus)) {
            reporting = new HashSet<>();
            // Metric ids are grouped by entity type and entity id so that findReportingMetrics
            // runs one rollup query per entity type.
            Map<EntityType, Map<Long, Set<Long>>> byEntity = new HashMap<>();
            for (MetricProto.Metric metric : metrics) {
                IEntityDefinition scope = scopes.get(metric.getId());
                // A definition without an entity is grouped under its metric's application.
                IEntityDefinition entity = scope != null ? scope : new EntityDefinition(EntityType.APPLICATION, metric.getApplicationId());
                byEntity.computeIfAbsent(entity.getEntityType(), t -> new HashMap<>())
                        .computeIfAbsent(entity.getEntityId(), id -> new HashSet<>()).add(metric.getId());
            }
            for (Map.Entry<EntityType, Map<Long, Set<Long>>> entry : byEntity.entrySet()) {
                reporting.addAll(findReportingMetrics(entry.getKey(), entry.getValue(), timeRange));
            }
        }
        // Leaves take their entity from scopes first; the application entity is only the fallback
        // for metrics missing from it.
        return toItems(tree, Integer.MAX_VALUE, new EntityDefinition(EntityType.APPLICATION, applicationId), scopes, reporting,
                livenessStatus);
    }

    @Override
    public Map<MetricDefinition, List<String>> getMetricDefinitionsOfPath(long applicationId, String metricPath,
                                                                          TimeRangeSpecifier timeRange) throws ServerException {
        facade.checkApplicationAccess(applicationId);
        return findMetricDefinitionsOfPath(applicationId, metricPath);
    }

    @Override
    public Map<MetricDefinition, List<String>> getMetricDefinitionsForMetricMatchCriteria(MetricMatchCriteria criteria,
                                                                                          boolean disableTenancyAndPermChecks,
                                                                                          TimeRangeSpecifier timeRange) throws ServerException {
        long applicationId = criteria.getApplicationId();
        // With the flag set, the access check is skipped entirely.
        if (!disableTenancyAndPermChecks) {
            facade.checkApplicationAccess(applicationId);
        }
        Map<MetricDefinition, List<String>> result = new LinkedHashMap<>();
        // Without a parsed expression, the expression string is matched as a path; with neither,
        // the result is empty.
        if (criteria.getMetricExpression() == null) {
            if (criteria.getExpressionString() != null) {
                result.putAll(findMetricDefinitionsOfPath(applicationId, criteria.getExpressionString()));
            }
            return result;
        }
        List<LeafMetricExpression> leaves = new ArrayList<>();
        // Leaves are gathered depth first, left operand before right, so the result map keeps that
        // order; an equal key found later overwrites the earlier entry.
        collectLeaves(criteria.getMetricExpression(), leaves);
        for (LeafMetricExpression leaf : leaves) {
            // A leaf with an input path is matched against the tree even if it also holds a metric
            // definition; the definition is used only when the path is null and its id is
            // positive.
            if (leaf.getInputMetricPath() != null) {
                result.putAll(findMetricDefinitionsOfPath(applicationId, leaf.getInputMetricPath()));
            } else if (leaf.getMetricDefinition() != null && leaf.getMetricDefinition().getMetricId() > 0) {
                MetricDefinition definition = leaf.getMetricDefinition().toMetricDefinition();
                MetricProto.Metric metric = metricMetadataService.getMetricProto(definition.getMetricId());
                // A null from the metadata service drops this leaf from the result.
                if (metric != null) {
                    // The path segments are the metric's own name split on '|'.
                    result.put(definition, MetricPathUtil.splitMetricPathToList(metric.getName()));
                }
            }
        }
        return result;
    }

    /**
     * Derived from the metric name alone, so it works before the metric has an id: the folder of
     * the name gives the root, and its {@code BT:}, {@code Component:}, {@code IP:} and
     * {@code SEP:} segments give the entities. Other metrics are infrastructure metrics of their
     * application.
     */
    @Override
    public MetricBrowserHierarchy getMetricBrowserHierarchyForMetric(MetricProto.Metric metric) {
        String name = metric.getName();
        // The root is classified first because infrastructure metrics are never scanned for entity
        // segments.
        MetricTreeRootType rootType = getRootType(name);
        Set<EntityDefinition> entities = new LinkedHashSet<>();
        if (rootType != MetricTreeRootType.APP_INFRA_PERF) {
            for (String segment : MetricPathUtil.splitMetricPathToList(name)) {
                Matcher matcher = ENTITY_SEGMENT.matcher(segment);
                // Only whole segments count: BT:42 adds business transaction 42, while BT:42x
                // matches nothing.
                if (matcher.matches()) {
                    entities.add(toEntityDefinition(matcher));
                }
            }
        }
        // A metric with no entity segment, including every infrastructure metric, is attributed to
        // its application.
        if (entities.isEmpty()) {
            entities.add(new EntityDefinition(EntityType.APPLICATION, metric.getApplicationId()));
        }
        return new MetricBrowserHierarchy(entities, rootType);
    }

    /** Only metrics whose name names no entity can be renamed: their place does not hang on an id. */
    @Override
    public boolean isMetricRenameAllowed(MetricProto.Metric metric) {
        // True exactly when getRootType falls through to its default, that is, when none of the
        // other root prefixes match.
        return getRootType(metric.getName()) == MetricTreeRootType.APP_INFRA_PERF;
    }

    @Override
    public void removeMetrics(long applicationId, Set<Long> metricIds) {
        // Any non-empty set drops the application's whole tree; the ids only decide whether to do
        // so, and null or empty leaves the cache as it is.
        if (metricIds != null && !metricIds.isEmpty()) {
            applicationTrees.invalidate(applicationId);
        }
    }

    @Override
    public List<IEventHandler> getMetricTreeEventHandlers() {
        // One handler per event type, each invalidating the tree keyed by the event's application
        // id; an event type missing from this list drops no tree.
        return Arrays.<IEventHandler>asList(
                new TreeInvalidatingHandler<>(ACNMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(ADDMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(ApplicationComponentMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(ApplicationMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(BTMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(BackendCallMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(CustomExitPointDefMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(DBServerMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(FederatedEntityMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(InfoPointMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(MachineInstanceMetricTreeEvent.class),
                new TreeInvalidatingHandler<>(MetricTreeEvent.class),
                new TreeInvalidatingHandler<>(MobileApplicationMetricTreeEvent.class));
    }

    /** Drops every cached application tree. */
    void clearCaches() {
        applicationTrees.invalidateAll();
    }

    void reportCacheMetrics() {
        // Guava's size is an approximate entry count and may still include entries that have
        // expired but not yet been removed.
        AgentReportingHelper.reportAverageMetric(SIZE_METRIC, applicationTrees.size());
    }

    /**
     * Runs on a cache miss: the metric ids are read in one query, their metadata is fetched and
     * the metrics are split by root type. Non-infrastructure metrics form the tree directly, while
     * the infrastructure metrics form a template whose top folders are placed under every tier and
     * node.
     */
    private MetricNode buildApplicationTree(long applicationId) {
        List<Long> metricIds = new ArrayList<>();
        // Connection, statement and result set are closed by try-with-resources even when reading
        // fails.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_APPLICATION_METRIC_IDS)) {
            statement.setLong(1, applicationId);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    metricIds.add(rs.getLong(1));
                }
            }
        } catch (SQLException e) {
            // Unchecked so it can leave CacheLoader.load, which here declares no checked
            // exception.
            throw new IllegalStateException("Unable to read the metrics of application " + applicationId, e);
        }
        List<MetricProto.Metric> infrastructure = new ArrayList<>();
        List<MetricProto.Metric> others = new ArrayList<>();
        // Routing uses the same getRootType as getMetricBrowserHierarchyForMetric, so a metric's
        // place in the tree and its reported root agree.
        for (MetricProto.Metric metric : metricMetadataService.getMetricsProtos(metricIds)) {
            (getRootType(metric.getName()) == MetricTreeRootType.APP_INFRA_PERF ? infrastructure : others).add(metric);
        }
        MetricNode root = MetricTreeCache.buildMetricTree(applicationId, others);
        // Only the top-level folders of the infrastructure tree are kept, and the same collection
        // is passed to every tier and node below.
        Collection<MetricNode> infrastructureFolders = MetricTreeCache.buildMetricTree(applicationId, infrastructure).getChildren();
        // Without infrastructure metrics, no infrastructure folder, tier or node appears at all.
        if (!infrastructureFolders.isEmpty()) {
            MetricNode tiers = root.getOrAddChild(APP_INFRA_PERF_FOLDER);
            // Tiers come from the facade, not from metric names, so each tier gets the full set of
            // infrastructure folders; for example, two tiers with three nodes each yield eight
            // entity folders.
            for (TierProto.Tier tier : facade.getTiersOfApplication(applicationId).values()) {
                MetricNode tierNode = new EntityMetricNode(tier.getName(), EntityType.APPLICATION_COMPONENT, tier.getId(), infrastructureFolders);
                for (NodeProto.Node node : facade.getNodesOfTier(tier.getId())) {
                    // The individual nodes folder is created only when the tier has at least one
                    // node.
                    tierNode.getOrAddChild(INDIVIDUAL_NODES_FOLDER).addChild(new EntityMetricNode(node.getName(),
                            EntityType.APPLICATION_COMPONENT_NODE, node.getId(), infrastructureFolders));
                }
                tiers.addChild(tierNode);
            }
        }
        return root;
    }

    /**
     * Matches are attributed to the application unless the path passes through a tier or node
     * folder.
     */
    private Map<MetricDefinition, List<String>> findMetricDefinitionsOfPath(long applicationId, String metricPath) {
        Map<MetricDefinition, List<String>> result = new LinkedHashMap<>();
        EntityDefinition application = new EntityDefinition(EntityType.APPLICATION, applicationId);
        collectMatches(applicationTrees.getUnchecked(applicationId), MetricPathUtil.splitMetricPathToList(metricPath), 0,
                new ArrayList<>(), application, result);
        return result;
    }

    private static void collectMatches(MetricNode node, List<String> patterns, int index, List<String> segments,
                                       IEntityDefinition scope, Map<MetricDefinition, List<String>> result) {
        // Once all patterns are consumed, each metric on this node becomes a definition with a
        // copy of the matched segment names, because the list is reused while backtracking. For
        // example, pattern A|*|C against A|x|C and A|y|C yields both, each with its own concrete
        // path.
        if (index == patterns.size()) {
            for (MetricProto.Metric metric : node.getMetrics()) {
                result.put(new MetricDefinition(metric.getId(), metric.getName(), scope), new ArrayList<>(segments));
            }
            return;
        }
        for (MetricNode child : node.getChildren()) {
            // Every matching child is followed, so one wildcard segment can fan out into many
            // branches.
            if (matchesSegment(patterns.get(index), child.getName())) {
                segments.add(child.getName());
                collectMatches(child, patterns, index + 1, segments, scopeOf(child, scope), result);
                // Removing the last segment restores the list for the next sibling.
                segments.remove(segments.size() - 1);
            }
        }
    }

    /** A segment pattern: '*', a starts-with, ends-with or contains expression, or the name itself. */
    static boolean matchesSegment(String pattern, String name) {
        if (ContainerMetricTreeItem.ALL_ITEMS_EXPRESSION.equals(pattern)) {
            return true;
        }
        // The wildcard is checked first; the three expression forms are tried only when the
        // pattern ends with the closing marker, and a pattern ending with it but starting with
        // none of the prefixes is compared literally.
        if (pattern.endsWith(ContainerMetricTreeItem.EXPR_CLOSE)) {
            if (pattern.startsWith(ContainerMetricTreeItem.STARTSWITH_EXPR)) {
                return name.startsWith(innerExpression(pattern, ContainerMetricTreeItem.STARTSWITH_EXPR));
            }
            if (pattern.startsWith(ContainerMetricTreeItem.ENDSWITH_EXPR)) {
                return name.endsWith(innerExpression(pattern, ContainerMetricTreeItem.ENDSWITH_EXPR));
            }
            if (pattern.startsWith(ContainerMetricTreeItem.CONTAINS_EXPR)) {
                return name.contains(innerExpression(pattern, ContainerMetricTreeItem.CONTAINS_EXPR));
            }
        }
        return pattern.equals(name);
    }

    private static String innerExpression(String pattern, String prefix) {
        // Strips the prefix and the closing marker; for a starts-with pattern around Tier, the
        // result is Tier.
        return pattern.substring(prefix.length(), pattern.length() - ContainerMetricTreeItem.EXPR_CLOSE.length());
    }

    private static void collectLeaves(AMetricExpression expression, List<LeafMetricExpression> leaves) {
        // Both operands of a boolean expression are walked, which handles nesting to any depth.
        if (expression instanceof BooleanMetricExpression) {
            collectLeaves(((BooleanMetricExpression) expression).getExpression1(), leaves);
            collectLeaves(((BooleanMetricExpression) expression).getExpression2(), leaves);
        } else if (expression instanceof LeafMetricExpression && !((LeafMetricExpression) expression).isLiteralValueExpression()) {
            leaves.add((LeafMetricExpression) expression);
        }
    }

    /**
     * The items of the children of the node, containers expanded to the depth. With a liveness
     * filter, leaves must pass it and containers must hold a leaf that does.
     */
    private static AMetricTreeItem[] toItems(MetricNode node, int depth, IEntityDefinition defaultScope,
                                             Map<Long, IEntityDefinition> scopes, Set<MetricDefinition> reporting,
                                             LivenessStatus livenessStatus) {
        List<AMetricTreeItem> items = new ArrayList<>();
        for (MetricNode child : node.getChildren()) {
            IEntityDefinition childScope = scopeOf(child, defaultScope);
            // A child becomes a container only when it has children and, under a liveness filter,
            // some metric strictly below it passes; its own metrics are judged separately as
            // leaves.
            if (!child.getChildren().isEmpty() && hasPassingMetric(child, childScope, scopes, reporting, livenessStatus, true)) {
                ContainerMetricTreeItem container = new ContainerMetricTreeItem(child.getName());
                // At depth 1 the container is added without children, and each level down lowers
                // the depth by one; depth 2, for example, shows the children and their children.
                if (depth > 1) {
                    container.setChildren(toItems(child, depth - 1, childScope, scopes, reporting, livenessStatus));
                }
                items.add(container);
            }
            // One node can yield both a container and leaves. Each metric on it becomes a leaf
            // named after the node, so several metrics on one node give several leaves with the
            // same name.
            for (MetricProto.Metric metric : child.getMetrics()) {
                // A per-metric scope from the caller overrides the entity found from the folders.
                IEntityDefinition scope = scopes.get(metric.getId());
                if (passes(metric.getId(), scope != null ? scope : childScope, reporting, livenessStatus)) {
                    items.add(toLeaf(child.getName(), metric.getId(), scope != null ? scope : childScope));
                }
            }
        }
        // The empty constant array only supplies the element type; toArray allocates a fresh array
        // when items is not empty.
        return items.toArray(ContainerMetricTreeItem.EMPTY_TREEITEM_ARRAY);
    }

    private static LeafMetricTreeItem toLeaf(String name, long metricId, IEntityDefinition scope) {
        LeafMetricTreeItem leaf = new LeafMetricTreeItem();
        leaf.setName(name);
        leaf.setMetricId(metricId);
        // The type and entity id name the entity the metric's data is read from.
        leaf.setType(scope.getEntityType());
        leaf.setEntityId(scope.getEntityId());
        return leaf;
    }

    private static boolean hasPassingMetric(MetricNode node, IEntityDefinition scope, Map<Long, IEntityDefinition> scopes,
                                            Set<MetricDefinition> reporting, LivenessStatus livenessStatus, boolean childrenOnly) {
        // No reporting set means no filter, so every node counts.
        if (reporting == null) {
            return true;
        }
        // The top call skips the node's own metrics because toItems turns them into leaves itself;
        // deeper calls include them.
        if (!childrenOnly) {
            for (MetricProto.Metric metric : node.getMetrics()) {
                IEntityDefinition metricScope = scopes.get(metric.getId());
                if (passes(metric.getId(), metricScope != null ? metricScope : scope, reporting, livenessStatus)) {
                    return true;
                }
            }
        }
        for (MetricNode child : node.getChildren()) {
            // The scope is updated per child so that a tier or node folder's entity applies to the
            // metrics below it.
            if (hasPassingMetric(child, scopeOf(child, scope), scopes, reporting, livenessStatus, false)) {
                return true;
            }
        }
        return false;
    }

    private static boolean passes(long metricId, IEntityDefinition scope, Set<MetricDefinition> reporting, LivenessStatus livenessStatus) {
        // Without a reporting set or a restricting status, every metric passes.
        if (reporting == null || livenessStatus == null || livenessStatus == LivenessStatus.ALL) {
            return true;
        }
        // Looked up by metric id and the entity the metric reads from, the pair
        // findReportingMetrics records; REPORTING keeps hits, and any other status keeps misses.
        boolean reports = reporting.contains(new MetricDefinition(metricId, null, scope));
        return livenessStatus == LivenessStatus.REPORTING ? reports : !reports;
    }

    private static boolean isLivenessFiltered(TimeRangeSpecifier timeRange, LivenessStatus livenessStatus) {
        // A filter needs both a time range and a status other than ALL; a null status counts as
        // unfiltered.
        return timeRange != null && livenessStatus != null && livenessStatus != LivenessStatus.ALL;
    }

    /** The metrics under the node reporting on the entity they read from, or null when no liveness filter applies. */
    private Set<MetricDefinition> getReportingMetrics(MetricNode node, IEntityDefinition scope, TimeRangeSpecifier timeRange,
                                          LivenessStatus livenessStatus) {
        // Returns null rather than an empty set, since an empty set would make every metric fail a
        // REPORTING filter.
        if (!isLivenessFiltered(timeRange, livenessStatus)) {
            return null;
        }
        Map<EntityType, Map<Long, Set<Long>>> byEntity = new HashMap<>();
        // Grouping by entity lets one rollup query per entity type cover every tier, node or the
        // application at once; for example, a subtree with two tier folders maps
        // APPLICATION_COMPONENT to both tier ids, each with its metric ids.
        collectMetricsByEntity(node, scope, byEntity);
        Set<MetricDefinition> reporting = new HashSet<>();
        for (Map.Entry<EntityType, Map<Long, Set<Long>>> entry : byEntity.entrySet()) {
            reporting.addAll(findReportingMetrics(entry.getKey(), entry.getValue(), timeRange));
        }
        return reporting;
    }

    private static void collectMetricsByEntity(MetricNode node, IEntityDefinition scope,
                                               Map<EntityType, Map<Long, Set<Long>>> byEntity) {
        // The node's own entity, when it is a tier or node folder, applies to its metrics and is
        // passed down to its children.
        IEntityDefinition entity = scopeOf(node, scope);
        for (MetricProto.Metric metric : node.getMetrics()) {
            byEntity.computeIfAbsent(entity.getEntityType(), t -> new HashMap<>())
                    .computeIfAbsent(entity.getEntityId(), id -> new HashSet<>()).add(metric.getId());
        }
        for (MetricNode child : node.getChildren()) {
            collectMetricsByEntity(child, entity, byEntity);
        }
    }

    /** The entity the metrics under the path read from: the last tier or node on it, else the application. */
    private static IEntityDefinition scopeOfPath(MetricNode tree, long applicationId, String... path) {
        // Walks the path from the root, keeping the entity of the last tier or node folder passed.
        IEntityDefinition scope = new EntityDefinition(EntityType.APPLICATION, applicationId);
        MetricNode node = tree;
        for (String segment : MetricPathUtil.splitMetricPathToList(joinPath(path))) {
            // Once a segment is missing, node stays null and the scope stops changing, because
            // scopeOf keeps the given scope for null.
            node = node == null ? null : node.getChildOfName(segment);
            scope = scopeOf(node, scope);
        }
        return scope;
    }

    private static IEntityDefinition scopeOf(MetricNode node, IEntityDefinition scope) {
        // Plain nodes inherit the scope from above; null is not an EntityMetricNode, so it
        // inherits too.
        return node instanceof EntityMetricNode ? ((EntityMetricNode) node).entity : scope;
    }

    private Set<MetricDefinition> findReportingMetrics(EntityType entityType, Map<Long, ? extends Collection<Long>> metricIdsByEntityId,
                                                       TimeRangeSpecifier timeRange) {
        Set<MetricDefinition> reporting = new HashSet<>();
        // One rollup call per entity type; its result maps each entity id to the data of that
        // entity's metrics.
        for (Map.Entry<Long, List<MetricDataV2>> entityData : metricQueryService.getMetricDataRollup(metricIdsByEntityId, entityType, timeRange).entrySet()) {
            for (MetricDataV2 data : entityData.getValue()) {
                for (MetricDataTimesliceV2 slice : data.getDataTimeslices()) {
                    // A metric reports when any timeslice has a value with a count above zero, and
                    // the first such slice is enough, hence the break; a metric with only null
                    // values or zero counts is left out and so counts as not reporting.
                    if (slice.getMetricValue() != null && slice.getMetricValue().getCount() > 0) {
                        reporting.add(new MetricDefinition(data.getMetricId(), new EntityDefinition(entityType, entityData.getKey())));
                        break;
                    }
                }
            }
        }
        return reporting;
    }

    private static Set<Long> metricIds(Collection<MetricProto.Metric> metrics) {
        // Sized to the input; duplicate metric ids collapse into one.
        Set<Long> ids = new HashSet<>(metrics.size());
        for (MetricProto.Metric metric : metrics) {
            ids.add(metric.getId());
        }
        return ids;
    }

    private static String joinPath(String... path) {
        // Null and an empty array both become the empty string, and elements are joined with '|',
        // so a and b give a|b.
        return path == null ? "" : String.join(SEPARATOR, path);
    }

    static MetricTreeRootType getRootType(String metricName) {
        // Prefix checks run in order and the first match wins: names under the BTs folder are
        // BT_PERF even when they contain a SEP: segment, and only other names under the business
        // transaction monitor that contain |SEP: become SERVICE_END_POINTS.
        String btm = BusinessTransactionMetrics.MONITOR_NAME + SEPARATOR;
        if (metricName.startsWith(btm + "BTs" + SEPARATOR)) {
            return MetricTreeRootType.BT_PERF;
        }
        // Compared without a trailing separator, unlike the other prefixes.
        if (metricName.startsWith(BACKENDS_COMPONENT_CATEGORY)) {
            return MetricTreeRootType.BACKENDS;
        }
        if (metricName.startsWith(BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX + SEPARATOR)) {
            return MetricTreeRootType.IPS;
        }
        if (metricName.startsWith(BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX + SEPARATOR)) {
            return MetricTreeRootType.OVERALL_APP_PERF;
        }
        if (metricName.startsWith(btm) && metricName.contains(SEPARATOR + "SEP:")) {
            return MetricTreeRootType.SERVICE_END_POINTS;
        }
        if (metricName.startsWith("DB" + SEPARATOR)) {
            return MetricTreeRootType.DATABASE;
        }
        // Anything unmatched, including business transaction monitor names without |SEP:, counts
        // as infrastructure.
        return MetricTreeRootType.APP_INFRA_PERF;
    }

    private static EntityDefinition toEntityDefinition(Matcher matcher) {
        String kind = matcher.group(1);
        // The unresolved form always yields a backend, whatever the kind;
        // Component:{[UNRESOLVED][7]}, for example, gives backend 7.
        if (matcher.group(2) != null) {
            return new EntityDefinition(EntityType.BACKEND, Long.parseLong(matcher.group(2)));
        }
        long id = Long.parseLong(matcher.group(3));
        switch (kind) {
            case "BT":
                return new EntityDefinition(EntityType.BUSINESS_TRANSACTION, id);
            case "IP":
                return new EntityDefinition(EntityType.INFO_POINT, id);
            case "SEP":
                return new EntityDefinition(EntityType.SERVICE_END_POINT, id);
            // Only Component reaches the default, as the pattern admits no other kind.
            default:
                return new EntityDefinition(EntityType.APPLICATION_COMPONENT, id);
        }
    }

    /** The folder of a tier or node: the metrics under it read their data from that entity. */
    private static final class EntityMetricNode extends MetricNode {
        /**
         * The entity that metrics below this folder read their data from; scopeOf reads it
         * directly.
         */
        private final EntityDefinition entity;

        private EntityMetricNode(String name, EntityType entityType, long entityId, Collection<MetricNode> children) {
            super(name);
            this.entity = new EntityDefinition(entityType, entityId);
            // The shared template folders are attached to this folder one by one through addChild.
            children.forEach(this::addChild);
        }
    }

    /** Drops the cached tree of the application an event changed. */
    private final class TreeInvalidatingHandler<T extends AEvent> implements IEventHandler<T> {
        /**
         * The event class this handler reports as supported.
         */
        private final Class<T> eventType;

        private TreeInvalidatingHandler(Class<T> eventType) {
            this.eventType = eventType;
        }

        @Override
        public void onBeforeHandleEvent(T event) {
            // the tree is rebuilt from the database on its next use, nothing to load beforehand
        }

        @Override
        public void handleEvent(T event) {
            // Only the tree of the event's application is dropped, and other applications keep
            // theirs; as a non-static inner class, the handler reaches the enclosing service's
            // cache.
            applicationTrees.invalidate(event.getApplicationId());
        }

        @Override
        public Class<T> getSupportedEventType() {
            return eventType;
        }
    }
}
