/*
 * Turns the metric definition query results for one application, entity set and metric path or
 * math expression into the array-based mapping objects used by the custom dashboard query
 * services. Each public method calls the injected query service once and copies every result into
 * a freshly built mapping object. Apart from the query service reference, no state is kept between
 * calls. The two path-based methods do the same work and differ only in whether they fill the
 * CustomDashQueryService or the CustomDashQueryServiceV2 mapping type. Debug logging brackets each
 * call with start and end lines under the same ID000593 tag.
 */
package com.appdynamics.metric.query;

import com.appdynamics.platform.dashboard.CustomDashQueryService;
import com.appdynamics.platform.dashboard.CustomDashQueryServiceV2;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteriaType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricDefinitionLoadingAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricDefinitionLoadingAdapter.class);

    /**
     * Set once in the constructor and never null afterwards; every lookup in this class goes
     * through it.
     */
    private final MetricDefinitionQueryService queryService;

    @Inject
    public MetricDefinitionLoadingAdapter(MetricDefinitionQueryService queryService) {
        // Fails fast with NullPointerException at construction, so the methods below need no null
        // check on the service.
        this.queryService = Objects.requireNonNull(queryService);
    }

    /**
     * Builds three arrays of equal length with one slot per query result, so index i in each
     * describes the same metric: the definition used to fetch data, the definition used for
     * labels, and its metric browser path. An empty result list yields three empty arrays, not
     * nulls.
     */
    public CustomDashQueryService.MetricDatasVsMetricDefinitionsMapping loadMetricDefinitionsInternal(long appId, EvaluationScopeType scopeType, EntityResultSet entities, String logicalMetricPath, APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType) {
        // The guard skips building the varargs array and boxing appId when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ID000593 action=loadMetricDefinitionsInternal status=start appId={} scopeType={} entities='{}' logicalMetricPath='{}' criteriaType={}",appId, scopeType, entities, logicalMetricPath, entityMatchCriteriaType);
        }
        List<MetricDefinitionResult> metricDefinitionResults = queryService.getMetricDefinitions(
                appId,entities,logicalMetricPath,scopeType,entityMatchCriteriaType);
        int size = metricDefinitionResults.size();
        // Both definition arrays carry the same metric id and name for a given index; they differ
        // only in the entity definition attached, one for data and one for labels.
        MetricDefinition[] metricDefinitionsForLoadingData = new MetricDefinition[size];
        MetricDefinition[] metricDefinitionsForLabels = new MetricDefinition[size];
        String[] paths = new String[size];
        for (int i = 0; i < metricDefinitionResults.size(); i++) {
            MetricDefinitionResult current = metricDefinitionResults.get(i);
            metricDefinitionsForLoadingData[i] =
                    new MetricDefinition(
                            current.getMetricId(),
                            current.getMetricName(),
                            MetricQueryEntityDefinitionUtils.toEntityDefinition(current.getEntityDefinitionForData()));
            metricDefinitionsForLabels[i] =
                    new MetricDefinition(
                            current.getMetricId(),
                            current.getMetricName(),
                            MetricQueryEntityDefinitionUtils.toEntityDefinition( current.getEntityDefinitionForLabels() ));
            paths[i] = current.getMetricBrowserPath();
        }
        // The mapping is filled by assigning its fields directly, so this code does not check that
        // the three arrays stay the same length.
        CustomDashQueryService.MetricDatasVsMetricDefinitionsMapping result = new CustomDashQueryService.MetricDatasVsMetricDefinitionsMapping();
        result.metricDefinitionsForLoadingData = metricDefinitionsForLoadingData;
        result.metricDefinitionsForLabels = metricDefinitionsForLabels;
        result.paths = paths;
        // Arrays.toString makes the log show each element rather than the array identity.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ID000593 action=loadMetricDefinitionsInternal status=end mdForData='{}' mdForLabels='{}' paths='{}'",
                    Arrays.toString(metricDefinitionsForLoadingData),
                    Arrays.toString(metricDefinitionsForLabels),
                    Arrays.toString(paths));
        }
        return result;
    }

    /**
     * Same steps as loadMetricDefinitionsInternal, but the result is the V2 mapping type; the log
     * lines use the same action name as the non-V2 method, so the two cannot be told apart in
     * debug output.
     */
    public com.appdynamics.platform.dashboard.CustomDashQueryServiceV2.MetricDatasVsMetricDefinitionsMapping loadMetricDefinitionsInternalV2(long appId, EvaluationScopeType scopeType, EntityResultSet entities, String logicalMetricPath, APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ID000593 action=loadMetricDefinitionsInternal status=start appId={} scopeType={} entities='{}' logicalMetricPath='{}' criteriaType={}",appId, scopeType, entities, logicalMetricPath, entityMatchCriteriaType);
        }
        List<MetricDefinitionResult> metricDefinitionResults = queryService.getMetricDefinitions(
                appId,entities,logicalMetricPath,scopeType,entityMatchCriteriaType);
        int size = metricDefinitionResults.size();
        MetricDefinition[] metricDefinitionsForLoadingData = new MetricDefinition[size];
        MetricDefinition[] metricDefinitionsForLabels = new MetricDefinition[size];
        String[] paths = new String[size];
        for (int i = 0; i < metricDefinitionResults.size(); i++) {
            MetricDefinitionResult current = metricDefinitionResults.get(i);
            metricDefinitionsForLoadingData[i] =
                    new MetricDefinition(
                            current.getMetricId(),
                            current.getMetricName(),
                            MetricQueryEntityDefinitionUtils.toEntityDefinition(current.getEntityDefinitionForData()));
            metricDefinitionsForLabels[i] =
                    new MetricDefinition(
                            current.getMetricId(),
                            current.getMetricName(),
                            MetricQueryEntityDefinitionUtils.toEntityDefinition( current.getEntityDefinitionForLabels() ));
            paths[i] = current.getMetricBrowserPath();
        }
        CustomDashQueryServiceV2.MetricDatasVsMetricDefinitionsMapping result = new CustomDashQueryServiceV2.MetricDatasVsMetricDefinitionsMapping();
        result.metricDefinitionsForLoadingData = metricDefinitionsForLoadingData;
        result.metricDefinitionsForLabels = metricDefinitionsForLabels;
        result.paths = paths;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ID000593 action=loadMetricDefinitionsInternal status=end mdForData='{}' mdForLabels='{}' paths='{}'",
                    Arrays.toString(metricDefinitionsForLoadingData),
                    Arrays.toString(metricDefinitionsForLabels),
                    Arrays.toString(paths));
        }
        return result;
    }

    /**
     * Resolves the definitions needed to evaluate a math expression; when the query service
     * returns an empty Optional this method returns null rather than an empty object, so callers
     * must null-check the result.
     */
    public CustomDashQueryService.MetricDefinitionsForMathExpression loadMetricDefinitionsForMathExpression(long appId, EvaluationScopeType scopeType, EntityResultSet entities, AMetricExpression metricExpression, APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ID000593 action=loadMetricDefinitionsForMathExpression status=start appId={} scopeType={} entities='{}' metricExpression='{}' criteriaType={}",appId, scopeType, entities, metricExpression, entityMatchCriteriaType);
        }
        Optional<MetricDefinitionsForMathExpressionResult> maybeMetricDefinitions = queryService.getMetricDefinitionsForMathExpression(appId, entities, metricExpression, scopeType, entityMatchCriteriaType);
        CustomDashQueryService.MetricDefinitionsForMathExpression result = maybeMetricDefinitions.map(r -> {
            CustomDashQueryService.MetricDefinitionsForMathExpression transformed = new CustomDashQueryService.MetricDefinitionsForMathExpression();
            transformed.numLogicalMetricsInTree = r.getNumLogicalMetricsInTree();
            transformed.numEntitiesToProcess = r.getNumEntitiesToProcess();
            // The array passed to toArray fixes the element type as MetricDefinition; toArray
            // allocates a new array whenever the list does not fit in the one given.
            transformed.logicalMetrics = r.getLogicalMetrics().toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
            transformed.absoluteMetrics = r.getAbsoluteMetrics().toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
            // Label entities are converted one by one with the same helper that the path-based
            // methods use for their entity definitions.
            transformed.entitiesForLabels = r.getEntitiesForLabels().stream()
                    .map(MetricQueryEntityDefinitionUtils::toEntityDefinition).toArray(IEntityDefinition[]::new);
            return transformed;
        }).orElse(null);
        if (LOGGER.isDebugEnabled()) {
            // The null case is logged separately because the result fields cannot be read when the
            // Optional was empty.
            if (result != null) {
                LOGGER.debug("ID000593 action=loadMetricDefinitionsForMathExpression status=end numLogicalMetricsInTree='{}' numEntitiesToProcess='{}' logicalMetrics='{}' absoluteMetrics='{}' entitiesForLabels='{}'",
                        result.numLogicalMetricsInTree,
                        result.numEntitiesToProcess,
                        Arrays.toString(result.logicalMetrics),
                        Arrays.toString(result.absoluteMetrics),
                        Arrays.toString(result.entitiesForLabels));
            } else {
                LOGGER.debug("ID000593 action=loadMetricDefinitionsForMathExpression status=end result=null");
            }
        }
        return result;
    }

}
