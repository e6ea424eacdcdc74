/*
 * For each row of entities, the absolute metric name of a logical metric is built, and the ids of
 * all those names are then looked up in the metric table with batched IN queries.
 * getMetricDefinitions pairs one logical name with each row. getMetricDefinitionsForMathExpression
 * first gathers the distinct metric leaves of an expression tree, then builds a grid of names
 * ordered by row and then by leaf. Both methods use toMetricName for the naming and
 * getMetricIdsByNames for the lookup, whose map holds only the names that exist.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Resolves logical metric names (paths relative to an entity) to the registered metrics of the
 * application. A row of entities is read from its last entity and labelled with its first; the
 * absolute metric name follows the entity: business transactions, backends and information
 * points have their own folders, other entities use the logical name as it is.
 */
@Singleton
public class MetricDefinitionQueryServiceImpl implements MetricDefinitionQueryService {

    /**
     * Id given to every logical metric, and to each absolute metric whose name has no row in the
     * metric table.
     */
    static final long METRIC_NOT_FOUND = -1L;
    /**
     * Most names bound into one IN query; 2,500 names run as queries of 1000, 1000 and 500
     * placeholders.
     */
    static final int BATCH_SIZE = 1000;
    private static final String SEPARATOR = "|";
    /**
     * The caller appends one ? per name and the closing parenthesis, and binds the application id
     * as parameter 1.
     */
    private static final String SELECT_METRIC_IDS = "SELECT id, name FROM metric WHERE application_id = ? AND name IN (";

    private final DataSource dataSource;

    @Inject
    public MetricDefinitionQueryServiceImpl(@Named("MQS") DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Names and rows share an index, so name i belongs to row i. Results keep row order, but rows
     * whose name is not registered are dropped, so the result can be shorter than the row list.
     */
    @Override
    public List<MetricDefinitionResult> getMetricDefinitions(long appId, EntityResultSet entities, String logicalMetricName,
                                                             EvaluationScopeType scopeType,
                                                             APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType) {
        List<String> names = new ArrayList<>();
        for (EntityResultSetRow row : entities.getRows()) {
            names.add(toMetricName(row, logicalMetricName));
        }
        // Duplicate names, such as two rows that resolve to the same name, are looked up once, and
        // both rows find the same id.
        Map<String, Long> metricIds = getMetricIdsByNames(appId, names);
        List<MetricDefinitionResult> results = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            Long metricId = metricIds.get(names.get(i));
            if (metricId == null) {
                continue;
            }
            // Index i reaches back into the row list; this works because names was filled in the
            // same order.
            List<MetricQueryEntityDefinition> rowEntities = entities.getRows().get(i).getEntityDefinitions();
            // The same name is passed both as the metric name and as the metric browser path.
            results.add(new MetricDefinitionResult(metricId, names.get(i), getDataEntity(rowEntities),
                    getLabelEntity(rowEntities), names.get(i)));
        }
        return results;
    }

    /**
     * Unlike getMetricDefinitions, every pair of row and leaf yields an absolute metric, with
     * METRIC_NOT_FOUND for names that were not found, so the grid always has rows times leaves
     * entries.
     */
    @Override
    public Optional<MetricDefinitionsForMathExpressionResult> getMetricDefinitionsForMathExpression(
            long appId, EntityResultSet entities, AMetricExpression metricExpression, EvaluationScopeType scopeType,
            APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType) {
        List<String> logicalNames = new ArrayList<>();
        collectLogicalMetricNames(metricExpression, logicalNames);
        List<EntityResultSetRow> rows = entities.getRows();
        // An expression made only of literals, or an empty row list, gives empty rather than a
        // result with a zero dimension.
        if (logicalNames.isEmpty() || rows.isEmpty()) {
            return Optional.empty();
        }
        // Ordered by row, then leaf: with 2 rows and leaves A, B the names are row0/A, row0/B,
        // row1/A, row1/B, so the entry for row r and leaf l sits at r * leafCount + l.
        List<String> names = new ArrayList<>();
        for (EntityResultSetRow row : rows) {
            for (String logicalName : logicalNames) {
                names.add(toMetricName(row, logicalName));
            }
        }
        Map<String, Long> metricIds = getMetricIdsByNames(appId, names);
        // Logical metrics carry no id and no entity; they only name the leaves in tree order.
        List<MetricDefinition> logicalMetrics = new ArrayList<>(logicalNames.size());
        for (String logicalName : logicalNames) {
            logicalMetrics.add(new MetricDefinition(METRIC_NOT_FOUND, logicalName, null));
        }
        List<MetricDefinition> absoluteMetrics = new ArrayList<>(names.size());
        List<MetricQueryEntityDefinition> entitiesForLabels = new ArrayList<>(rows.size());
        // index walks names in the same order they were built in, so each absolute metric lines up
        // with its row and leaf.
        int index = 0;
        for (EntityResultSetRow row : rows) {
            // Every leaf of a row reads the row's data entity, while one label entity is kept per
            // row.
            MetricQueryEntityDefinition dataEntity = getDataEntity(row.getEntityDefinitions());
            entitiesForLabels.add(getLabelEntity(row.getEntityDefinitions()));
            for (int i = 0; i < logicalNames.size(); i++, index++) {
                Long metricId = metricIds.get(names.get(index));
                absoluteMetrics.add(new MetricDefinition(metricId == null ? METRIC_NOT_FOUND : metricId, names.get(index),
                        dataEntity));
            }
        }
        // The two counts let a reader split absoluteMetrics back into rows of logicalNames.size()
        // entries.
        return Optional.of(new MetricDefinitionsForMathExpressionResult(logicalNames.size(), rows.size(), logicalMetrics,
                absoluteMetrics, entitiesForLabels));
    }

    /** The logical metric names of the leaves that read a metric, left to right, each once. */
    private static void collectLogicalMetricNames(AMetricExpression expression, List<String> names) {
        // Walks the first operand before the second, so names come out in left-to-right leaf
        // order; expression types other than these two add nothing.
        if (expression instanceof BooleanMetricExpression) {
            collectLogicalMetricNames(((BooleanMetricExpression) expression).getExpression1(), names);
            collectLogicalMetricNames(((BooleanMetricExpression) expression).getExpression2(), names);
        } else if (expression instanceof LeafMetricExpression) {
            LeafMetricExpression leaf = (LeafMetricExpression) expression;
            // A literal leaf reads no metric.
            if (leaf.isLiteralValueExpression()) {
                return;
            }
            // When a metric definition is present, its logical name is used and the input metric
            // path is ignored.
            String name = leaf.getMetricDefinition() != null ? leaf.getMetricDefinition().getLogicalMetricName()
                    : leaf.getInputMetricPath();
            // The contains check keeps only the first occurrence, so A + B * A gives [A, B]; null
            // names are skipped.
            if (name != null && !names.contains(name)) {
                names.add(name);
            }
        }
    }

    /**
     * Null for a row with no entities; that null is passed on as the data entity.
     */
    private static MetricQueryEntityDefinition getDataEntity(List<MetricQueryEntityDefinition> row) {
        return row.isEmpty() ? null : row.get(row.size() - 1);
    }

    /**
     * The first entity of the row, or null when the row is empty.
     */
    private static MetricQueryEntityDefinition getLabelEntity(List<MetricQueryEntityDefinition> row) {
        return row.isEmpty() ? null : row.get(0);
    }

    /** The registered name of the logical metric for the entities of the row. */
    static String toMetricName(EntityResultSetRow row, String logicalMetricName) {
        // The tier id comes from the last APPLICATION_COMPONENT in the row, because later matches
        // overwrite earlier ones. It is collected before the second loop so that a business
        // transaction can name its tier whatever the order of the entities.
        Long tierId = null;
        for (MetricQueryEntityDefinition entity : row.getEntityDefinitions()) {
            if (entity.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                tierId = entity.getEntityId();
            }
        }
        // The first business transaction, backend or information point in row order decides the
        // prefix. Other entity types are passed over, and a row with none of these three types
        // keeps the logical name unchanged.
        for (MetricQueryEntityDefinition entity : row.getEntityDefinitions()) {
            switch (entity.getEntityType()) {
                case BUSINESS_TRANSACTION:
                    // For BT 12 in tier 5 with logical name X, this gives the monitor name
                    // followed by |BTs|BT:12|Component:5|X. Without a tier, the Component part is
                    // left out.
                    return BusinessTransactionMetrics.MONITOR_NAME + "|BTs|BT:" + entity.getEntityId() + SEPARATOR
                            + (tierId == null ? "" : "Component:" + tierId + SEPARATOR) + logicalMetricName;
                case BACKEND:
                    // The backend category constant is followed directly by
                    // Component:{[UNRESOLVED][id]}, with no separator added here, and then the
                    // logical name.
                    return MetricBrowserService.BACKENDS_COMPONENT_CATEGORY + "Component:{[UNRESOLVED][" + entity.getEntityId()
                            + "]}" + SEPARATOR + logicalMetricName;
                case INFO_POINT:
                    // Information point names never contain a tier part, even when the row has a
                    // tier.
                    return BusinessTransactionMetrics.INFORMATION_POINTS_METRIC_PREFIX + "|IP:" + entity.getEntityId()
                            + SEPARATOR + logicalMetricName;
                default:
                    break;
            }
        }
        return logicalMetricName;
    }

    /**
     * Removes duplicate names while keeping first-seen order, and queries them on one connection
     * in batches of BATCH_SIZE. A missing key in the returned map means the name is not registered
     * in the application. With no names, no query runs, though a connection is still opened.
     */
    private Map<String, Long> getMetricIdsByNames(long appId, Collection<String> metricNames) {
        List<String> names = new ArrayList<>(new LinkedHashSet<>(metricNames));
        Map<String, Long> ids = new HashMap<>(names.size());
        try (Connection connection = dataSource.getConnection()) {
            for (int from = 0; from < names.size(); from += BATCH_SIZE) {
                // The last batch is cut at the list size.
                List<String> batch = names.subList(from, Math.min(names.size(), from + BATCH_SIZE));
                StringBuilder sql = new StringBuilder(SELECT_METRIC_IDS);
                for (int i = 0; i < batch.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                }
                sql.append(')');
                try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
                    // The application id is parameter 1, and the names take parameters 2 onwards.
                    statement.setLong(1, appId);
                    for (int i = 0; i < batch.size(); i++) {
                        statement.setString(i + 2, batch.get(i));
                    }
                    try (ResultSet rs = statement.executeQuery()) {
                        while (rs.next()) {
                            ids.put(rs.getString("name"), rs.getLong("id"));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // SQL failures come out as an unchecked IllegalStateException that names the
            // application.
            throw new IllegalStateException("Unable to read the metric ids of application " + appId, e);
        }
        return ids;
    }
}
