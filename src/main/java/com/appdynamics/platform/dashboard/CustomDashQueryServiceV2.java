/*
 * Turns a dashboard metric query, made of match criteria, a time range and a point limit, into
 * per-metric data series that it hands one by one to a caller-supplied strategy. After an access
 * check, a single metric is resolved through the metric browser or per live matching entity, and a
 * math expression is resolved into per-entity blocks of logical metrics plus absolute metrics read
 * by every entity. Definitions are rescoped from tier to application where needed and loaded in
 * bulk. Results can be trimmed to the top N by rolled-up value, and expressions are evaluated by
 * inner visitors. Steps pass parallel arrays kept aligned by index.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.baselines.reader.api.TestMetricBaselineDataReader;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metric.query.EntityResultSet;
import com.appdynamics.metric.query.EntityResultSetRow;
import com.appdynamics.metric.query.EntityResultUtils;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricDefinitionLoadingAdapter;
import com.appdynamics.metric.query.MetricQueryEntityDefinition;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metric.query.MetricQueryUtils;
import com.appdynamics.metric.query.MetricValueV2;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.IControllerRequestContextService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.util.MathUtil;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class CustomDashQueryServiceV2 {

  /**
   * Metric id given to series computed from math expressions, which belong to no stored metric.
   */
  public static final long NO_METRIC_ID = 0;
  /**
   * Granularity reported when no loaded series supplies one, such as when a timeseries evaluation
   * finds no timestamps.
   */
  public static final Duration NO_GRANULARITY = Duration.ZERO;
  public static final String NO_METRIC_NAME = "UNDEFINED METRIC NAME";
  /**
   * Value getBaselineMetricId returns when no baseline applies; callers test the id with > 0, so
   * this value and zero both skip baseline loading.
   */
  private static final long NO_BASELINE = -1;

  /**
   * Consulted only by filterByLiveness to drop entities not seen alive in the requested range.
   */
  private final EntityLivenessTracker entityLivenessTracker;
  private final MetricBrowserService metricBrowser;
  /**
   * Aggregated baseline reads always use this injected reader directly, while per-timeslice
   * baseline reads go through getAppropriateMetricBaselineManager.
   */
  private final MetricBaselineDataReaderService metricBaselineDataReaderService;
  private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;

  private final IApplicationManagerInternal appMgr;
  /**
   * Metadata cache used for tier, application, default-baseline and baseline lookups.
   */
  private final IMetadataCache entityCache;

  private final MetricDefinitionLoadingAdapter metricDefinitionLoadingService;

  private final MdsIdentityAccessClient identityAccessClient;

  private final CustomDashboardLimitManager dashboardLimitsManager;

  /**
   * Supplies the current account that is passed to the baseline readers.
   */
  private final IControllerRequestContextService controllerRequestContextService;

  /**
   * Bulk data loader, called once per entity type by getMetricDataForMetricDefinitionsInternal.
   */
  private final MetricQueryService metricQueryService;

  @Inject
  public CustomDashQueryServiceV2(
      EntityLivenessTracker entityLivenessTracker,
      MetricBrowserService metricBrowser,
      MetricBaselineDataReaderService metricBaselineDataReaderService,
      RelevantAppEntitiesFactory relevantAppEntitiesFactory,
      IApplicationManagerInternal appMgr,
      IMetadataCache entityCache,
      MetricDefinitionLoadingAdapter metricDefinitionLoadingService,
      MdsIdentityAccessClient identityAccessClient,
      CustomDashboardLimitManager dashboardLimitsManager,
      IControllerRequestContextService controllerRequestContextService,
      MetricQueryService metricQueryService) {
    this.entityLivenessTracker = entityLivenessTracker;
    this.metricBrowser = metricBrowser;
    this.metricBaselineDataReaderService = metricBaselineDataReaderService;
    this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
    this.appMgr = appMgr;
    this.entityCache = entityCache;
    this.metricDefinitionLoadingService = metricDefinitionLoadingService;
    this.identityAccessClient = identityAccessClient;
    this.dashboardLimitsManager = dashboardLimitsManager;
    this.controllerRequestContextService = controllerRequestContextService;
    this.metricQueryService = metricQueryService;
  }

  /**
   * Public function to both search for metrics and apply a particular strategy to these metrics.
   * When metrics are found, {@link EntityAndMetricSearchStrategy#preProcessMetricDataResult(int, boolean)}
   * is called once, followed by processMetricDataResult for each metric. When no metrics are found,
   * only the processSearchError callback is called.
   *
   * @param metricMatchCriteria         Metrics to be searched for
   * @param timeRangeSpecifier          Specifier of a time range to use when searching for metric data
   * @param maxDataPointsPerMetric      Max amount of data points for each metrics
   * @param disableTenancyAndPermChecks Whether tenancy and permission checks are skipped
   * @param strategy                    A strategy to apply to the metrics that are found from the initial search.
   * @throws ServerException When the application cannot be accessed or loading the metrics or their data fails.
   */
  public void searchForMetricsAndApplyStrategy(
          MetricMatchCriteria metricMatchCriteria,
          TimeRangeSpecifier timeRangeSpecifier,
          int maxDataPointsPerMetric,
          boolean disableTenancyAndPermChecks,
          EntityAndMetricSearchStrategy strategy)
      throws ServerException {

    // Runs before any lookup, so an unknown or inaccessible application ends in an exception and
    // the strategy receives no callback at all.
    checkPermissions(metricMatchCriteria, disableTenancyAndPermChecks);

    APolicyAffectedEntityMatchCriteria mc = metricMatchCriteria.getAffectedEntityMatchCriteria();
    if (metricMatchCriteria.getMetricExpression() instanceof LeafMetricExpression) {
      // We need to do this branching because the metric loading service uses different
      // code paths for the non math expression and the math expression case.
      if (mc == null) {
        // Each matching definition comes back with its path tokens; the map overload below
        // flattens it into aligned arrays before loading.
        Map<MetricDefinition, List<String>> metricDefVsPath = metricBrowser.getMetricDefinitionsForMetricMatchCriteria(metricMatchCriteria, disableTenancyAndPermChecks,
          timeRangeSpecifier);
        loadMetricDataAndApplyStrategy(metricDefVsPath, metricMatchCriteria, timeRangeSpecifier, maxDataPointsPerMetric, disableTenancyAndPermChecks, strategy);
      } else {
        long appId = metricMatchCriteria.getApplicationId();
        RelevantAppEntities relevantEntities = relevantAppEntitiesFactory.createStash(appId);

        // Matching entities are narrowed to those seen alive in the requested time range, so an
        // entity with no liveness in the window contributes no metric definitions.
        EntityResultSet matchedEntities = filterByLiveness(
            EntityResultUtils.getEntitiesForMatchCriteria(relevantEntities, mc, appId, dashboardLimitsManager, identityAccessClient),
            timeRangeSpecifier);

        AMetricExpression metricExpression = metricMatchCriteria.getMetricExpression();
        // The cast relies on the instanceof test at the top of this branch.
        AbstractMetricDefinition md = ((LeafMetricExpression)metricExpression).getMetricDefinition();
        String logicalMetricName = md.getLogicalMetricName();
        APolicyAffectedEntityMatchCriteria entityMatchCriteria = metricMatchCriteria.getAffectedEntityMatchCriteria();
        APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType = null;
        if (entityMatchCriteria != null) {
          entityMatchCriteriaType = entityMatchCriteria.getAemcType();
        }
        // This loader already returns definitions as aligned arrays, so the call goes straight to
        // the array overload rather than the map overload.
        MetricDatasVsMetricDefinitionsMapping
            metricDatasVsMetricDefs =
            metricDefinitionLoadingService.loadMetricDefinitionsInternalV2(
                appId,
                metricMatchCriteria.getEvaluationScopeType(),
                matchedEntities,
                logicalMetricName,
                entityMatchCriteriaType);

        loadMetricDataAndApplyStrategy(metricDatasVsMetricDefs, metricMatchCriteria,
                timeRangeSpecifier, maxDataPointsPerMetric, disableTenancyAndPermChecks, strategy);
      }
    } else {
      // Math Expression
      long appId = metricMatchCriteria.getApplicationId();
      EntityResultSet matchedEntities = null;
      if (mc != null) { // If the metric match criteria has no affected entity, get metric data for the app itself
        RelevantAppEntities relevantEntities = relevantAppEntitiesFactory.createStash(appId);
        matchedEntities = EntityResultUtils.getEntitiesForMatchCriteria(relevantEntities, mc, appId, dashboardLimitsManager, identityAccessClient);
        // The same liveness filter as the single-metric branch applies, so dead entities never get
        // an expression result.
        matchedEntities = filterByLiveness(matchedEntities, timeRangeSpecifier);
      }

      AMetricExpression metricExpression = metricMatchCriteria.getMetricExpression();
      APolicyAffectedEntityMatchCriteria entityMatchCriteria = metricMatchCriteria.getAffectedEntityMatchCriteria();
      APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType = null;
      if (entityMatchCriteria != null) {
        entityMatchCriteriaType = entityMatchCriteria.getAemcType();
      }
      // The result holds logical definitions laid out in per-entity blocks of
      // numLogicalMetricsInTree, the absolute definitions that every entity reads, the entity
      // labels and the entity count; later steps rely on that block layout.
      CustomDashQueryService.MetricDefinitionsForMathExpression
          mathDefs =
          metricDefinitionLoadingService.loadMetricDefinitionsForMathExpression(appId, metricMatchCriteria.getEvaluationScopeType(), matchedEntities,
                                                                                metricExpression, entityMatchCriteriaType);

      loadMetricDataForMathExpressionAndApplyStrategy(mathDefs, metricMatchCriteria,
              timeRangeSpecifier, maxDataPointsPerMetric, disableTenancyAndPermChecks, strategy);
    }
  }

  /**
   * Flattens a definition-to-path map into aligned arrays, with key-set order fixing the index
   * order. Each path is its tokens joined with '|', so ["Overall", "Calls per Minute"] becomes
   * "Overall|Calls per Minute", and a null token list gives a null path. Labels reuse the loading
   * array itself.
   */
  private void loadMetricDataAndApplyStrategy(
      Map<MetricDefinition, List<String>> metricDefVsPath,
      MetricMatchCriteria metricMatchCriteria,
      TimeRangeSpecifier timeRangeSpecifier,
      int maxDataPointsPerMetric, boolean disableTenancyAndPermChecks,
      EntityAndMetricSearchStrategy strategy) throws ServerException {
    // An empty map is reported as NO_METRICS_EXIST without a preProcessMetricDataResult call,
    // matching the documented contract.
    if (metricDefVsPath.isEmpty()) {
      strategy.processSearchError(MetricDataResultStatus.NO_METRICS_EXIST, null);
    } else {
      MetricDatasVsMetricDefinitionsMapping metricDatasVsMetricDefs = new MetricDatasVsMetricDefinitionsMapping();
      metricDatasVsMetricDefs.metricDefinitionsForLoadingData = metricDefVsPath.keySet().toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
      metricDatasVsMetricDefs.paths = new String[metricDefVsPath.size()];
      for (int i = 0; i < metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length; i++) {
        List<String> pathTokens = metricDefVsPath.get(metricDatasVsMetricDefs.metricDefinitionsForLoadingData[i]);
        metricDatasVsMetricDefs.paths[i] = (pathTokens == null? null : StringUtils.join(pathTokens, '|'));
      }
      metricDatasVsMetricDefs.metricDefinitionsForLabels = metricDatasVsMetricDefs.metricDefinitionsForLoadingData;
      loadMetricDataAndApplyStrategy(metricDatasVsMetricDefs, metricMatchCriteria,
              timeRangeSpecifier, maxDataPointsPerMetric, disableTenancyAndPermChecks, strategy);
    }
  }

  /**
   * Core single-metric path: it rescopes the definitions, loads data either whole or top-N
   * filtered, then reports each index to the strategy. A null mapping and a null or empty
   * definition array are each reported as NO_METRICS_EXIST.
   */
  private void loadMetricDataAndApplyStrategy(
          MetricDatasVsMetricDefinitionsMapping datasVsDefs,
          MetricMatchCriteria metricMatchCriteria,
          TimeRangeSpecifier timeRangeSpecifier,
          int maxDataPointsPerMetric, boolean disableTenancyAndPermChecks,
          EntityAndMetricSearchStrategy strategy) throws ServerException {
    if (datasVsDefs == null || datasVsDefs.metricDefinitionsForLoadingData == null || datasVsDefs.metricDefinitionsForLoadingData.length == 0) {
      strategy.processSearchError(MetricDataResultStatus.NO_METRICS_EXIST, null);
    } else {
      MetricDefinition[] metricDefs = datasVsDefs.metricDefinitionsForLoadingData;

      // Data is fetched with the converted definitions, while the unconverted ones are kept as
      // original and end up as metricDefinitionsForLoadingData in the result.
      MetricDefinition[] convertedMetricDefs =
          convertComponentMetricScopeToAppMetricScope(metricMatchCriteria, metricDefs);

      ConvertedMetricDefinitionsMapping metricDefMapping = new ConvertedMetricDefinitionsMapping();
      metricDefMapping.original = metricDefs;
      metricDefMapping.converted = convertedMetricDefs;
      metricDefMapping.metricDefinitionsForLabels = datasVsDefs.metricDefinitionsForLabels;
      metricDefMapping.paths = datasVsDefs.paths;

      MetricDatasVsMetricDefinitionsMapping metricDatasVsMetricDefs;
      // Without a filter the rollup choice follows the criteria's own flag; with a filter the
      // helper decides how to load.
      if (metricMatchCriteria.getMetricDataFilter() == null) {
        metricDatasVsMetricDefs = getMetricDataNoFilter(metricMatchCriteria, metricDefMapping, timeRangeSpecifier, maxDataPointsPerMetric, metricMatchCriteria.isRollupMetricData(), disableTenancyAndPermChecks);
      } else {
        metricDatasVsMetricDefs = getMetricDataApplyingFilter(metricMatchCriteria, metricDefMapping, timeRangeSpecifier, maxDataPointsPerMetric, disableTenancyAndPermChecks);
      }

      // Baseline presence is decided once for the whole result; when present, baselineMetricDatas
      // is indexed exactly like metricDatas.
      boolean hasBaselineData = metricDatasVsMetricDefs.baselineMetricDatas != null;
      // The count is the length of the possibly trimmed result, so it equals the number of
      // processMetricDataResult calls made by the loop below.
      strategy.preProcessMetricDataResult(metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length, hasBaselineData);

      for(int i = 0; i < metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length; i++) {
        // The strategy receives the label definition, not the loading one; data at index i may be
        // null when the query service returned nothing for that metric.
        MetricDefinition def = metricDatasVsMetricDefs.metricDefinitionsForLabels[i];
        String path = metricDatasVsMetricDefs.paths[i];
        MetricDataV2 data = metricDatasVsMetricDefs.metricDatas[i];

        MetricDataV2 baselineData;
        if (hasBaselineData) {
          baselineData = metricDatasVsMetricDefs.baselineMetricDatas[i];
        } else {
          baselineData = null;
        }

        strategy.processMetricDataResult(null, def, path, data, baselineData);
      }
    }
  }

  /**
   * Math-expression path: it rescopes both definition sets, optionally keeps only the top entities
   * by rolled-up expression value, loads data, evaluates the expression per entity and reports one
   * synthetic series per entity without baselines.
   */
  private void loadMetricDataForMathExpressionAndApplyStrategy(
          CustomDashQueryService.MetricDefinitionsForMathExpression metricDefinitionsForMath,
          MetricMatchCriteria metricMatchCriteria,
          TimeRangeSpecifier timeRangeSpecifier,
          int maxDataPointsPerMetric, boolean disableTenancyAndPermChecks,
          EntityAndMetricSearchStrategy strategy) throws ServerException {
    // A null mapping from the loader is the only empty case handled here; it is reported as
    // NO_METRICS_EXIST.
    if (metricDefinitionsForMath == null) {
      strategy.processSearchError(MetricDataResultStatus.NO_METRICS_EXIST, null);
    } else {
      // Logical and absolute definitions are rescoped separately with the same criteria, so each
      // mapping keeps its own original and converted arrays.
      MetricDefinition[]
          convertedLogicalMetricDefs =
          convertComponentMetricScopeToAppMetricScope(metricMatchCriteria, metricDefinitionsForMath.logicalMetrics);
      MetricDefinition[]
          convertedAbsoluteMetricDefs =
          convertComponentMetricScopeToAppMetricScope(metricMatchCriteria, metricDefinitionsForMath.absoluteMetrics);

      ConvertedMetricDefinitionsMapping logicalMetricDefMapping = new ConvertedMetricDefinitionsMapping();
      logicalMetricDefMapping.original = metricDefinitionsForMath.logicalMetrics;
      logicalMetricDefMapping.converted = convertedLogicalMetricDefs;
      ConvertedMetricDefinitionsMapping absoluteMetricDefMapping = new ConvertedMetricDefinitionsMapping();
      absoluteMetricDefMapping.original = metricDefinitionsForMath.absoluteMetrics;
      absoluteMetricDefMapping.converted = convertedAbsoluteMetricDefs;

      MetricDataV2[] calculatedMetricDatas = null;

      // Top-N trimming runs only when a filter exists and there are more entities than it allows;
      // with maxResults 5 and 3 entities it is skipped and all 3 entities are evaluated.
      if (metricMatchCriteria.getMetricDataFilter() != null && metricDefinitionsForMath.numEntitiesToProcess > metricMatchCriteria.getMetricDataFilter().getMaxResults()) {
        // Ranking needs one value per entity, so both sets are loaded rolled up here whatever the
        // criteria's rollup flag says.
        MetricDatasVsMetricDefinitionsMapping rolledLogicalMetricDatasVsMetricDefs = getMetricDataNoFilter(
            metricMatchCriteria,
            logicalMetricDefMapping,
            timeRangeSpecifier,
            maxDataPointsPerMetric,
            true,
            disableTenancyAndPermChecks);
        MetricDatasVsMetricDefinitionsMapping rolledAbsoluteMetricDatasVsMetricDefs = getMetricDataNoFilter(
            metricMatchCriteria,
            absoluteMetricDefMapping,
            timeRangeSpecifier,
            maxDataPointsPerMetric,
            true,
            disableTenancyAndPermChecks);
        // One rolled series per entity, at the same index as the entity in entitiesForLabels.
        MetricDataV2[]
                rolledCalculatedMetricDatas =
            evaluateMetricExpressionRollup(
                rolledLogicalMetricDatasVsMetricDefs,
                rolledAbsoluteMetricDatasVsMetricDefs,
                metricMatchCriteria.getMetricExpression(),
                metricDefinitionsForMath.numEntitiesToProcess,
                metricDefinitionsForMath.numLogicalMetricsInTree);

        MetricDataFilter
            filter =
            metricMatchCriteria
                .getMetricDataFilter();
        // A natural-order map yields the smallest value first; the reversed comparator yields the
        // largest first.
        TreeMap<Double, List<Integer>> sorter;
        if (filter.isSortResultsAscending()) {
          sorter = new TreeMap<>();
        } else {
          sorter = new TreeMap<>(Collections.reverseOrder());
        }
        for (int i = 0; i < rolledCalculatedMetricDatas.length; i++) {
          MetricValueV2 val = getMetricValueForFirstTimeslice(rolledCalculatedMetricDatas[i]);
          // An entity whose expression produced no value gets no key, so it can never be among the
          // kept entities.
          if (val == null) {
            continue;
          }
          // Keys are the doubles decoded from the bit patterns that evaluateMetricExpressionRollup
          // stores. Entities with equal keys keep ascending index order.
          List<Integer> sameMetricValueList = sorter.computeIfAbsent(Double.longBitsToDouble(val.getValue()), k -> new LinkedList<>());
          sameMetricValueList.add(i);
        }

        // Whole groups of equal values are added until the list already exceeds maxResults, then
        // cut back. With maxResults 3 and groups of sizes 2, 2 and 1: after the first group size
        // is 2, so the second is added giving 4, the next check breaks, and the cut keeps 3,
        // splitting the tied group.
        List<Integer> filteredIndexes = new ArrayList<>();
        int maxResults = filter.getMaxResults();
        for (List<Integer> indexes : sorter.values()) {
          if (filteredIndexes.size() > maxResults) {
            break;
          }
          filteredIndexes.addAll(indexes);
        }

        // min to avoid IndexOutOfBounds exception
        filteredIndexes = filteredIndexes.subList(0, Math.min(filteredIndexes.size(), maxResults));

        // When rollup output is wanted, the rolled values computed for ranking are already the
        // answer, so they are reported directly and the method returns without loading data again.
        if (metricMatchCriteria.isRollupMetricData()) {
          strategy.preProcessMetricDataResult(filteredIndexes.size(), false);

          MetricDefinition def;
          for (int index : filteredIndexes) {
            // The label definition carries only the entity; id -1 and the empty name mark it as no
            // stored metric.
            def = new MetricDefinition(-1, "", metricDefinitionsForMath.entitiesForLabels[index]);
            MetricDataV2 data = rolledCalculatedMetricDatas[index];
            strategy.processMetricDataResult(null, def, null, data, null);
          }
          return;
        }

        // For timeseries output the logical definitions are narrowed to the kept entities' blocks
        // so the load below fetches only those; the absolute mapping is left as is because every
        // entity reads the same absolute slots.
        List<MetricDefinition> filteredLogicalMetricDefs = new ArrayList<>();
        List<MetricDefinition> filteredConvertedLogicalMetricDefs = new ArrayList<>();
        List<IEntityDefinition> filteredEntitiesForLabels = new ArrayList<>();

        for (int index : filteredIndexes) {
          filteredEntitiesForLabels.add(metricDefinitionsForMath.entitiesForLabels[index]);

          // Each entity owns a block of numLogicalMetricsInTree logical metrics
          int firstLogicalIndex = index * metricDefinitionsForMath.numLogicalMetricsInTree;
          // Copies the whole block in order; with 2 logical metrics per tree, kept entity index 3
          // contributes slots 6 and 7.
          for (int i = 0; i < metricDefinitionsForMath.numLogicalMetricsInTree; i++) {
            filteredLogicalMetricDefs.add(logicalMetricDefMapping.original[firstLogicalIndex+i]);
            filteredConvertedLogicalMetricDefs.add(logicalMetricDefMapping.converted[firstLogicalIndex+i]);
          }
        }
        logicalMetricDefMapping.original = filteredLogicalMetricDefs.toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
        logicalMetricDefMapping.converted = filteredConvertedLogicalMetricDefs.toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
        // Mutates the loader's result in place so the entity count and labels used below match the
        // narrowed block layout, with entities now in ranking order.
        metricDefinitionsForMath.numEntitiesToProcess = filteredIndexes.size();
        metricDefinitionsForMath.entitiesForLabels = filteredEntitiesForLabels.toArray(new IEntityDefinition[0]);
      }

      // Loaded without a filter, since any trimming has already been applied to
      // logicalMetricDefMapping.
      MetricDatasVsMetricDefinitionsMapping logicalMetricDatasVsMetricDefs = getMetricDataNoFilter(
          metricMatchCriteria,
          logicalMetricDefMapping,
          timeRangeSpecifier,
          maxDataPointsPerMetric,
          metricMatchCriteria.isRollupMetricData(),
          disableTenancyAndPermChecks);
      MetricDatasVsMetricDefinitionsMapping absoluteMetricDatasVsMetricDefs = getMetricDataNoFilter(
          metricMatchCriteria,
          absoluteMetricDefMapping,
          timeRangeSpecifier,
          maxDataPointsPerMetric,
          metricMatchCriteria.isRollupMetricData(),
          disableTenancyAndPermChecks);

      // The criteria's rollup flag chooses between one value per entity and one value per
      // timeslice.
      if (metricMatchCriteria.isRollupMetricData()) {
        calculatedMetricDatas = evaluateMetricExpressionRollup(
            logicalMetricDatasVsMetricDefs,
            absoluteMetricDatasVsMetricDefs,
            metricMatchCriteria.getMetricExpression(),
            metricDefinitionsForMath.numEntitiesToProcess,
            metricDefinitionsForMath.numLogicalMetricsInTree);
      } else {
        calculatedMetricDatas = evaluateMetricExpressionTimeseries(
            logicalMetricDatasVsMetricDefs,
            absoluteMetricDatasVsMetricDefs,
            metricMatchCriteria.getMetricExpression(),
            metricDefinitionsForMath.numEntitiesToProcess,
            metricDefinitionsForMath.numLogicalMetricsInTree);
      }

      // Baseline flag is false because expression results never carry baselines.
      strategy.preProcessMetricDataResult(calculatedMetricDatas.length, false);

      MetricDefinition def;
      for(int i = 0; i < calculatedMetricDatas.length; i++) {
        // Labels go by position, so entitiesForLabels[i] must be the entity whose block produced
        // calculatedMetricDatas[i].
        def = new MetricDefinition(-1, "", metricDefinitionsForMath.entitiesForLabels[i]);
        MetricDataV2 data = calculatedMetricDatas[i];
        strategy.processMetricDataResult(null, def, null, data, null);
      }
    }
  }

  /**
   * For affected entity match criteria OVERALL, BUSINESS_TRANSACTION or ERRORS, metric definitions
   * scoped to a tier (APPLICATION_COMPONENT) are rewritten to use the APPLICATION entity of that tier.
   * All other metric definitions are returned unchanged.
   *
   * @param mmc         containing metric match criteria info
   * @param toConvert   metric definitions to convert
   */
  private MetricDefinition[] convertComponentMetricScopeToAppMetricScope(MetricMatchCriteria mmc,
                                                                         MetricDefinition[] toConvert) {
    APolicyAffectedEntityMatchCriteria affectedEntity = mmc.getAffectedEntityMatchCriteria();
    // Any other criteria type, including a null one, returns the input array itself rather than a
    // new one.
    if (!(affectedEntity instanceof OverallAffectedEntityMatchCriteria)
        && !(affectedEntity instanceof BTAffectedEntityMatchCriteria)
        && !(affectedEntity instanceof ErrorsAffectedEntityMatchCriteria)) {
      return toConvert;
    }
    MetricDefinition[] converted = new MetricDefinition[toConvert.length];
    for (int i = 0; i < converted.length; i++) {
      MetricDefinition toConv = toConvert[i];
      IEntityDefinition toConvEntityDef = toConv.getEntityDefinition();
      boolean alreadyConverted = false;
      // Only tier-scoped definitions whose tier is found in the cache are rewritten; a tier
      // missing from the cache keeps its original definition.
      if (toConvEntityDef.getEntityType() == EntityType.APPLICATION_COMPONENT) {
        TierProto.Tier tier = this.entityCache.getTierById(toConvEntityDef.getEntityId());
        if (tier != null) {
          // The rewrite is applied to the result of copy(), not to toConv, because callers keep
          // toConvert as the original definitions.
          MetricDefinition conv = toConv.copy();
          conv.setEntityDefinition(new EntityDefinition(EntityType.APPLICATION, tier.getAppId()));
          converted[i] = conv;
          alreadyConverted = true;
        }
      }

      if (!alreadyConverted) {
        converted[i] = toConv;
      }
    }

    return converted;
  }

  /**
   * Evaluates the expression once per entity over the first timeslice of each leaf's data. Each
   * result is a one-slice series with a null start time whose value holds the double's raw bits
   * from doubleToLongBits with count 1, or a null value when the expression had no result.
   * Granularity is checked across both arrays before any evaluation.
   */
  private MetricDataV2[] evaluateMetricExpressionRollup(
      MetricDatasVsMetricDefinitionsMapping logicalMetricDatasVsMetricDefs,
      MetricDatasVsMetricDefinitionsMapping absoluteMetricDatasVsMetricDefs,
      AMetricExpression metricExpr,
      int numEntitiesToProcess,
      int logicalMetricsInTree) throws IllegalObjectStateException {
    MetricDataV2[] calculatedMetricDatas = new MetricDataV2[numEntitiesToProcess];
    Duration granularity = getGranularity(logicalMetricDatasVsMetricDefs.metricDatas, absoluteMetricDatasVsMetricDefs.metricDatas);

    MetricExpressionRollupEvaluatingVisitorV2 evaluator = new MetricExpressionRollupEvaluatingVisitorV2();
    for (int i = 0; i < numEntitiesToProcess; i++) {
      // Points the logical cursor at entity i's block; with 3 logical metrics per tree, entity 2
      // starts at slot 6.
      evaluator.setup(logicalMetricsInTree * i);
      Double newValue = evaluator.visit(metricExpr, logicalMetricDatasVsMetricDefs.metricDatas, absoluteMetricDatasVsMetricDefs.metricDatas);

      MetricDataTimesliceV2 calculatedTimeslice;
      if (newValue != null) {
        calculatedTimeslice =
            new MetricDataTimesliceV2(
                null,
                new MetricValueV2.Builder()
                    .setValue(Double.doubleToLongBits(newValue))
                    .setCount(1)
                    .build());
      } else {
        calculatedTimeslice = new MetricDataTimesliceV2(null, null);
      }

      calculatedMetricDatas[i] =
          MetricDataV2.createMetricData(NO_METRIC_ID, granularity, NO_METRIC_NAME, Collections.singletonList(calculatedTimeslice));
    }
    return calculatedMetricDatas;
  }

  /**
   * Evaluates the expression per entity across a shared set of timestamps, producing one series
   * per entity whose slices line up with those timestamps.
   */
  private MetricDataV2[] evaluateMetricExpressionTimeseries(
      MetricDatasVsMetricDefinitionsMapping logicalMetricDatasVsMetricDefs,
      MetricDatasVsMetricDefinitionsMapping absoluteMetricDatasVsMetricDefs,
      AMetricExpression metricExpr,
      int numEntitiesToProcess,
      int logicalMetricsInTree) throws IllegalObjectStateException {
    Date[] timestamps;
    // All the logical metric data have the same array of timestamps
    if (logicalMetricsInTree > 0) {
      timestamps =
          getTimestamps(
              logicalMetricDatasVsMetricDefs.metricDatas,
              logicalMetricsInTree,
              numEntitiesToProcess);
    } else {
      // With no logical metrics, only the first absolute series is consulted for timestamps.
      timestamps = getTimestamps(absoluteMetricDatasVsMetricDefs.metricDatas, 1, 1);
    }

    MetricDataV2[] calculatedMetricDatas = new MetricDataV2[numEntitiesToProcess];

    // When no series has any timeslice, each entity gets empty data with NO_GRANULARITY, and
    // granularity is never validated.
    if (timestamps == null) {
      for (int i = 0; i < numEntitiesToProcess; i++) {
        calculatedMetricDatas[i] = MetricDataV2.createEmptyMetricData(NO_METRIC_ID, NO_GRANULARITY);
      }
    } else {
      int numTimeslices = timestamps.length;
      // The evaluator maps each leaf's slices onto these timestamps by start time, so all arrays
      // it returns have the same length.
      MetricExpressionTimeseriesEvaluatingVisitorV2 evaluator = new MetricExpressionTimeseriesEvaluatingVisitorV2(timestamps);
      Duration granularity = getGranularity(logicalMetricDatasVsMetricDefs.metricDatas, absoluteMetricDatasVsMetricDefs.metricDatas);
      for (int i = 0; i < numEntitiesToProcess; i++) {
        evaluator.setup(logicalMetricsInTree * i);
        Double[] newValues = evaluator.visit(metricExpr, logicalMetricDatasVsMetricDefs.metricDatas, absoluteMetricDatasVsMetricDefs.metricDatas);

        MetricDataTimesliceV2[] calculatedTimeslices = new MetricDataTimesliceV2[numTimeslices];
        for (int j = 0; j < numTimeslices; j++) {
          // A null result still yields a slice with its start time and a null value, so every
          // entity's series has exactly numTimeslices slices.
          if (newValues[j] != null) {
            calculatedTimeslices[j] = new MetricDataTimesliceV2.Builder()
                .setStartTime(timestamps[j].toInstant())
                .setMetricValue(new MetricValueV2.Builder().setValue(Double.doubleToLongBits(newValues[j])).setCount(1).build())
                .build();
          } else {
            calculatedTimeslices[j] = new MetricDataTimesliceV2.Builder()
                .setStartTime(timestamps[j].toInstant())
                .setMetricValue(null)
                .build();
          }
        }

        calculatedMetricDatas[i] = MetricDataV2.createMetricData(NO_METRIC_ID, granularity, NO_METRIC_NAME,
                                                                 Arrays.asList(calculatedTimeslices));
      }
    }

    return calculatedMetricDatas;
  }

  /**
   * Returns the common granularity of the two arrays. A null array is ignored; when both give a
   * granularity they must match, and the logical one wins otherwise. For example, logical data all
   * at one minute and absolute data at five minutes throws, while logical data all null and
   * absolute data at five minutes gives five minutes.
   */
  private Duration getGranularity(MetricDataV2[] logicalMetricData, MetricDataV2[] absoluteMetricData) throws IllegalObjectStateException {
    Duration
        logicalMetricDataGranularity =
        (logicalMetricData != null) ? validateAndGetGranularityInMetricDataArray(logicalMetricData) : null;
    Duration
        absoluteMetricDataGranularity =
        (absoluteMetricData != null) ? validateAndGetGranularityInMetricDataArray(absoluteMetricData) : null;

    Duration granularity = NO_GRANULARITY;

    if (logicalMetricDataGranularity != null) {
      // A mismatch counts only when the absolute side has a granularity; an all-null absolute
      // array never causes a failure.
      if (!logicalMetricDataGranularity.equals(absoluteMetricDataGranularity) && absoluteMetricDataGranularity != null) {
        throw new IllegalObjectStateException(MISMATCH_GRANULARITY_BETWEEN_TWO_ARRAYS_MSG);
      }

      // Logical metric data is not empty, so we must set the logical metric data granularity as the base granularity
      granularity = logicalMetricDataGranularity;
    } else if (absoluteMetricDataGranularity != null) {
      granularity = absoluteMetricDataGranularity;
    }
    return granularity;
  }

  /**
   * Requires every non-null series to share one granularity and returns it. Null entries are
   * skipped, and an empty or all-null array yields null.
   */
  private Duration validateAndGetGranularityInMetricDataArray(MetricDataV2[] metricDatas) throws IllegalObjectStateException {
    Duration granularity = null;
    for (int i = 0; i < metricDatas.length; i++) {
      MetricDataV2 metricDataV2 = metricDatas[i];
      if (metricDataV2 != null && granularity == null) {
        granularity = metricDataV2.getGranularity();
      } else if (metricDataV2 != null && !granularity.equals(metricDataV2.getGranularity())) {
        throw new IllegalObjectStateException(MISMATCH_GRANULARITY_IN_METRIC_DATA_ARRAY_MSG);
      }
    }
    return granularity;
  }

  /**
   * Takes timestamps from the first series that has timeslices, checking every increment-th slot
   * up to numToCheck slots. With increment 2 and numToCheck 3 it tries slots 0, 2 and 4, which are
   * the first logical metric of each entity. Returns null when none of those slots has slices.
   */
  private Date[] getTimestamps(MetricDataV2[] datas, int increment, int numToCheck) {
    MetricDataTimesliceV2[] slices = null;
    Date[] timestamps = null;
    int numChecked = 0;

    for (int index = 0; (slices == null) && (numChecked < numToCheck) && (index < datas.length); index += increment,
        numChecked++) {
      if (datas[index] != null && datas[index].getDataTimeslices() != null && datas[index].getDataTimeslices().size() > 0) {
        slices = datas[index].getDataTimeslices().toArray(new MetricDataTimesliceV2[0]);
      }
    }
    if (slices != null) {
      timestamps = new Date[slices.length];
      for (int i = 0; i < slices.length; i++) {
        timestamps[i] = Date.from(slices[i].getStartTime());
      }
    }
    return timestamps;
  }

  private void checkPermissions(MetricMatchCriteria metricMatchCriteria, boolean disableTenancyAndPermChecks)
      throws ServerException {
    if (disableTenancyAndPermChecks) {
      // With checks disabled, only the application's existence in the cache is verified.
      ApplicationProto.Application application = this.entityCache.getApplicationById(metricMatchCriteria.getApplicationId());
      if (application == null) {
        throw new ObjectNotFoundException("Invalid application id:" + metricMatchCriteria.getApplicationId() + " specified");
      }
    } else {
      // The returned entity is discarded; the call is made only for its access check, which throws
      // on failure.
      appMgr.getApplicationEntity(metricMatchCriteria.getApplicationId(), true);
    }
  }

  /**
   * Loads data for the converted definitions and attaches baselines when a baseline id applies.
   * The baseline shape follows mmc.isRollupMetricData(), not the rollupDataPoints argument:
   * aggregated when it is true, per timeslice at the loaded data's granularity otherwise.
   */
  private MetricDatasVsMetricDefinitionsMapping getMetricDataNoFilter(
          MetricMatchCriteria mmc,
          ConvertedMetricDefinitionsMapping metricDefMapping,
          TimeRangeSpecifier specifier,
          int maxDataPointsPerMetric,
          boolean rollupDataPoints,
          boolean disableTenancyAndPermChecks) throws ServerException {

    MetricDataV2[]
        metricData =
        getMetricDataForMetricDefinitionsInternal(metricDefMapping.converted, specifier, maxDataPointsPerMetric, rollupDataPoints, disableTenancyAndPermChecks);

    MetricDatasVsMetricDefinitionsMapping results = new MetricDatasVsMetricDefinitionsMapping();

    long baselineId = getBaselineMetricId(mmc);
    if (baselineId > 0) {
      AccountProto.Account
          account = _getCurrentAccountProto();

      MetricDataV2[] baselineMetricData;

      if (mmc.isRollupMetricData()) {
        MetricData[]
            baselineDataAggregated =
            metricBaselineDataReaderService.getMetricBaselineDataAggregated(
                metricDefMapping.converted, baselineId, specifier, disableTenancyAndPermChecks, account);

        // Each aggregated baseline is converted to the V2 form one-to-one, keeping index alignment
        // with the metric data.
        baselineMetricData = new MetricDataV2[baselineDataAggregated.length];
        for (int i = 0; i < baselineDataAggregated.length; i++) {
          baselineMetricData[i] = MetricQueryUtils.transform(baselineDataAggregated[i]);
        }
      } else {
        // Granularity comes from the first non-null loaded series, or one hour when none was
        // loaded.
        baselineMetricData = doGetMetricBaselineData(getAppropriateMetricBaselineManager(), metricDefMapping.converted, baselineId, specifier, getGranularity(metricData), account);
      }
      results.baselineMetricDatas = baselineMetricData;
    }

    results.metricDatas = metricData;
    // Labels and paths are passed through unchanged; the math-path mappings never set them, so for
    // those callers both are null here.
    results.metricDefinitionsForLoadingData = metricDefMapping.original;
    results.metricDefinitionsForLabels = metricDefMapping.metricDefinitionsForLabels;
    results.paths = metricDefMapping.paths;

    return results;
  }

  /**
   * Loads metric data keeping only the top results by rolled up value, as requested by the metric data filter,
   * together with baseline data when a baseline applies.
   *
   * @param mmc                          MetricMatchCriteria containing the metric filter data
   * @param metricDefMapping             Metric definitions to be processed by this filter
   * @param specifier                    Time range to load data for
   * @param maxDataPointsPerMetric       Max amount of data points for each metric
   * @param disableTenancyAndPermChecks  Whether tenancy and permission checks are skipped
   */
  private MetricDatasVsMetricDefinitionsMapping getMetricDataApplyingFilter(
          MetricMatchCriteria mmc,
          ConvertedMetricDefinitionsMapping metricDefMapping,
          TimeRangeSpecifier specifier,
          int maxDataPointsPerMetric,
          boolean disableTenancyAndPermChecks) throws ServerException {
    // A filter allowing more results than there are definitions cannot trim anything, so data is
    // loaded unfiltered; with maxResults 10 and 4 definitions this branch returns. Equal counts
    // still go through the filtering below.
    if (mmc
            .getMetricDataFilter().getMaxResults() > metricDefMapping.original.length) {
      return getMetricDataNoFilter(mmc, metricDefMapping, specifier, maxDataPointsPerMetric, mmc.isRollupMetricData(), disableTenancyAndPermChecks);
    }
    // Every metric is first loaded rolled up so each has one value to rank by.
    MetricDataV2[] rolledMetricData = getMetricDataForMetricDefinitionsInternal(
            metricDefMapping.converted,
            specifier,
            maxDataPointsPerMetric,
            true,
            disableTenancyAndPermChecks);

    MetricDataFilter
            filter =
            mmc
                    .getMetricDataFilter();
    TreeMap<Long, List<MetricDataVsMetricDefinitionsMapping>> sorter;
    if (filter.isSortResultsAscending()) {
      sorter = new TreeMap<>();
    } else {
      sorter = new TreeMap<>(Collections.reverseOrder());
    }
    for (int i = 0; i < rolledMetricData.length; i++) {
      final MetricValueV2 val = getMetricValueForFirstTimeslice(rolledMetricData[i]);
      // Metrics with no value or a count below 1 are dropped here and never appear in the filtered
      // result.
      if (val == null || val.getCount() < 1) {
        continue;
      }
      MetricDataVsMetricDefinitionsMapping mapping = new MetricDataVsMetricDefinitionsMapping();
      mapping.metricData = rolledMetricData[i];
      mapping.original = metricDefMapping.original[i];
      mapping.converted = metricDefMapping.converted[i];
      mapping.metricDefinitionForLabels = metricDefMapping.metricDefinitionsForLabels[i];
      mapping.path = metricDefMapping.paths[i];

      // Keyed by the value's raw long; metrics with equal values share one list in input order.
      List<MetricDataVsMetricDefinitionsMapping> sameMetricValueList = sorter.computeIfAbsent(val.getValue(), k -> new LinkedList<>());
      sameMetricValueList.add(mapping);
    }

    List<MetricDataVsMetricDefinitionsMapping> filteredMappings = new ArrayList<>();
    final int maxResults = filter.getMaxResults();
    for (List<MetricDataVsMetricDefinitionsMapping> values : sorter.values()) {
      // Same group-then-cut selection as the math path: whole groups are added until the size
      // exceeds maxResults, then the list is cut to maxResults.
      if (filteredMappings.size() > maxResults) {
        break;
      }
      filteredMappings.addAll(values);
    }
    // min to fix IndexOutOfBounds
    filteredMappings = filteredMappings.subList(0, Math.min(filteredMappings.size(), maxResults));

    // Unzips the kept rows back into aligned arrays, in ranking order.
    List<MetricDataV2> filteredMetricData = Lists.newArrayListWithExpectedSize(filteredMappings.size());
    List<MetricDefinition>
            filteredOriginalMetricDefs = Lists.newArrayListWithExpectedSize(filteredMappings.size());
    List<MetricDefinition>
            filteredConvertedMetricDefs = Lists.newArrayListWithExpectedSize(filteredMappings.size());
    List<MetricDefinition>
            filteredMetricDefinitionForLabels = Lists.newArrayListWithExpectedSize(filteredMappings.size());
    List<String> filteredLegends = Lists.newArrayListWithExpectedSize(filteredMappings.size());
    for (MetricDataVsMetricDefinitionsMapping mapping : filteredMappings) {
      filteredMetricData.add(mapping.metricData);
      filteredOriginalMetricDefs.add(mapping.original);
      filteredConvertedMetricDefs.add(mapping.converted);
      filteredMetricDefinitionForLabels.add(mapping.metricDefinitionForLabels);
      filteredLegends.add(mapping.path);
    }

    final MetricDataV2[]
            filteredMetricDataArray =
            filteredMetricData.toArray(new MetricDataV2[filteredMetricData.size()]);
    final MetricDefinition[]
            filteredOriginalMetricDefsArray =
            filteredOriginalMetricDefs.toArray(new MetricDefinition[filteredOriginalMetricDefs.size()]);
    final MetricDefinition[]
            filteredConvertedMetricDefsArray =
            filteredConvertedMetricDefs.toArray(new MetricDefinition[filteredConvertedMetricDefs.size()]);
    final MetricDefinition[]
            filteredMetricDefinitionForLabelsArray =
            filteredMetricDefinitionForLabels
                    .toArray(new MetricDefinition[filteredMetricDefinitionForLabels.size()]);
    final String[]
            filteredLegendsArray =
            filteredLegends.toArray(new String[filteredLegends.size()]);

    // For rollup output the rolled data already loaded is reused, and aggregated baselines are
    // fetched only for the kept definitions.
    if (mmc.isRollupMetricData()) {
      MetricDatasVsMetricDefinitionsMapping results = new MetricDatasVsMetricDefinitionsMapping();

      long baselineId = getBaselineMetricId(mmc);
      if (baselineId > 0) {
        MetricData[]
                baselineDataAggregated =
                metricBaselineDataReaderService.getMetricBaselineDataAggregated(filteredConvertedMetricDefsArray, baselineId, specifier, disableTenancyAndPermChecks,
                        _getCurrentAccountProto());
        results.baselineMetricDatas = new MetricDataV2[baselineDataAggregated.length];
        for (int i = 0; i < baselineDataAggregated.length; i++) {
          results.baselineMetricDatas[i] = MetricQueryUtils.transform(baselineDataAggregated[i]);
        }
      }

      results.metricDatas = filteredMetricDataArray;
      results.metricDefinitionsForLoadingData = filteredOriginalMetricDefsArray;
      results.metricDefinitionsForLabels = filteredMetricDefinitionForLabelsArray;
      results.paths = filteredLegendsArray;

      return results;
    } else {
      // For timeseries output only the kept converted definitions are loaded again, so the result
      // stays aligned with the filtered arrays.
      MetricDataV2[]
              metricData =
              getMetricDataForMetricDefinitionsInternal(
                      filteredConvertedMetricDefsArray,
                      specifier,
                      maxDataPointsPerMetric,
                      false, disableTenancyAndPermChecks);

      MetricDatasVsMetricDefinitionsMapping results = new MetricDatasVsMetricDefinitionsMapping();
      long baselineId = getBaselineMetricId(mmc);
      if (baselineId > 0) {
        AccountProto.Account
                account = _getCurrentAccountProto();

        results.baselineMetricDatas = doGetMetricBaselineData(getAppropriateMetricBaselineManager(), filteredConvertedMetricDefsArray, baselineId, specifier, getGranularity(metricData), account);
      }

      results.metricDatas = metricData;
      results.metricDefinitionsForLoadingData = filteredOriginalMetricDefsArray;
      results.metricDefinitionsForLabels = filteredMetricDefinitionForLabelsArray;
      results.paths = filteredLegendsArray;

      return results;
    }
  }

  /**
   * Takes the first non-null element's granularity; an empty or all-null array defaults to one hour.
   */
  private Duration getGranularity(MetricDataV2[] metricData) {
    for (MetricDataV2 data : metricData) {
      if (data != null) {
        return data.getGranularity();
      }
    }
    return Duration.of(1, ChronoUnit.HOURS);
  }

  /**
   * Fetches per-timeslice baselines for each definition and returns them aligned with
   * metricDefinitions by index.
   */
  private MetricDataV2[] doGetMetricBaselineData(
          MetricBaselineDataReaderService baselineDataReaderService,
          MetricDefinition[] metricDefinitions,
          long baselineId,
          TimeRangeSpecifier specifier, Duration granularity,
          AccountProto.Account accountProto) throws ServerException {
    // we have to loop through metricDefinitions by entity, because the reader takes a list of metric ids and an entity def
    MetricDataV2[] baselineMetricData = new MetricDataV2[metricDefinitions.length];
    // Groups definition positions by entity because the reader takes one entity and a list of
    // metric ids per call.
    Map<IEntityDefinition, List<IndexedMetrics>>
        entityDefVsIndexedMetrics =
        getEntityDefsVsIndexedMetrics(metricDefinitions);
    for (Map.Entry<IEntityDefinition, List<IndexedMetrics>> entry : entityDefVsIndexedMetrics.entrySet()) {
      IEntityDefinition def = entry.getKey();
      List<IndexedMetrics> metricsList = entry.getValue();
      // Ids are listed in the same order as metricsList, which preserves ascending input
      // positions.
      List<Long> metricIds = metricsList.stream().map(s -> s.metricId).collect(Collectors.toList());
      MetricDataV2[]
            baselineMetricDataForEntityDef =
            baselineDataReaderService.getMetricBaselineData(metricIds, baselineId,
                                                            new EntityDefinition(def.getEntityType(),
                                                                                 def.getEntityId()),
                                                            specifier,
                                                            accountProto,
                granularity).toArray(new MetricDataV2[0]);

      // The i-th returned series is taken to belong to the i-th id in metricIds, so the reader
      // must return exactly one series per id in request order for each slot to receive the right
      // baseline.
      int i = 0;
      for (IndexedMetrics metric : metricsList) {
        baselineMetricData[metric.index] = baselineMetricDataForEntityDef[i++];
      }
    }

    return baselineMetricData;
  }

  /**
   * Remembers a metric's position in the caller's array so per-entity baseline results can be
   * written back to the right slot.
   */
  private static class IndexedMetrics {
    private final int index;
    private final long metricId;

    private IndexedMetrics(int index, long metricId) {
      this.index = index;
      this.metricId = metricId;
    }
  }

  /**
   * Groups positions by entity definition, relying on IEntityDefinition equality for the map keys.
   * Definitions at 0 (tier 5, metric 1), 1 (tier 7, metric 2) and 2 (tier 5, metric 3) give tier 5
   * → [(0, 1), (2, 3)] and tier 7 → [(1, 2)].
   */
  private Map<IEntityDefinition, List<IndexedMetrics>> getEntityDefsVsIndexedMetrics(MetricDefinition[] metricDefs) {
    Map<IEntityDefinition, List<IndexedMetrics>> entityDefVsIndexedMetrics = new HashMap<>();
    for (int i = 0; i < metricDefs.length; i++) {
      MetricDefinition metricDef = metricDefs[i];
      List<IndexedMetrics>
          metricsList =
          entityDefVsIndexedMetrics.computeIfAbsent(metricDef.getEntityDefinition(), k -> new LinkedList<>());

      IndexedMetrics metrics = new IndexedMetrics(i, metricDef.getMetricId());
      metricsList.add(metrics);
    }

    return entityDefVsIndexedMetrics;
  }

  /**
   * @param entityResultSet contains entity rows with unfiltered complete list of entities
   * @param timeRangeSpecifier the specifier provided by end user
   * @return A filtered collection of entities (EntityResultSet) that were seen alive at some
   *         point within the given {@link TimeRangeSpecifier}
   */
  @VisibleForTesting
  EntityResultSet filterByLiveness(
      EntityResultSet entityResultSet,
      TimeRangeSpecifier timeRangeSpecifier) {
    // An empty set is returned as the same instance rather than a new one.
    if (entityResultSet.getRows().isEmpty()) {
      return entityResultSet;
    } else {
      List<EntityResultSetRow> filteredRows = new ArrayList<>();
      for (EntityResultSetRow row : entityResultSet.getRows()) {
        List<MetricQueryEntityDefinition> entityDefinitions = row.getEntityDefinitions();
        List<MetricQueryEntityDefinition> filteredEntityDefinitions = new ArrayList<>();
        for (MetricQueryEntityDefinition entityDefinition : entityDefinitions) {
          // Get entities which have been found alive at least once in the time range
          if (entityLivenessTracker.wasAlive(
              new MemoryEfficientEntityDefinition(entityDefinition.getType(), entityDefinition.getEntityId()),
              timeRangeSpecifier)) {
            filteredEntityDefinitions.add(entityDefinition);
          }
        }
        // A row whose entities all failed the liveness test is dropped entirely; surviving rows
        // keep only their live entities.
        if (!filteredEntityDefinitions.isEmpty()) {
          filteredRows.add(new EntityResultSetRow(filteredEntityDefinitions));
        }
      }
      return new EntityResultSet(filteredRows);
    }
  }

  /**
   * In test data mode a new test reader is created on each call instead of using the injected one.
   */
  private MetricBaselineDataReaderService getAppropriateMetricBaselineManager() {
    if (TestMetricBaselineDataReader.isTestDataModeEnabled()) {
      return new TestMetricBaselineDataReader();
    } else {
      return metricBaselineDataReaderService;
    }
  }

  /**
   * Resolves the baseline to use: the application's default when the criteria asks for the active
   * baseline, otherwise the explicit id if the cache knows it. Returns NO_BASELINE when neither
   * applies.
   */
  private long getBaselineMetricId(MetricMatchCriteria mmc) {
    long result = NO_BASELINE;

    if (mmc.isUseActiveBaseline()) {
      long appId = mmc.getApplicationId();
      long baselineId = this.entityCache.getDefaultBaselineId(appId);
      // A default id of 0 is read as no default baseline.
      if (baselineId != 0) {
        result = baselineId;
      }
    } else {
      long baselineId = mmc.getBaselineId();
      // An explicit id must be positive and present in the cache; an unknown id gives NO_BASELINE
      // rather than an error.
      if (baselineId > 0) {
        MetricBaselineProto.Baseline
            metricBaseline =
            this.entityCache.getMetricBaselineById(baselineId);
        if (metricBaseline != null) {
          result = metricBaseline.getId();
        }
      }
    }

    return result;
  }

  private AccountProto.Account _getCurrentAccountProto()
      throws UnauthorizedAccessException {
    return this.controllerRequestContextService.getCurrentAccountProto();
  }

  /**
   * Returns the first slice's value, or null when the data is null, has no slices, or its first
   * slice has a null value.
   */
  public static MetricValueV2 getMetricValueForFirstTimeslice(MetricDataV2 data) {
    if (data == null) {
      return null;
    }

    List<MetricDataTimesliceV2> dataTimeslices = data.getDataTimeslices();
    if (dataTimeslices == null || dataTimeslices.size() == 0) {
      return null;
    }
    return dataTimeslices.get(0).getMetricValue();
  }

  /**
   * Loads data for definitions in bulk, returning an array aligned with the input. Requests are
   * grouped by entity type, then entity id, then metric id, and the results are scattered back to
   * every position holding that definition. Positions with no returned data stay null.
   */
  public MetricDataV2[] getMetricDataForMetricDefinitionsInternal(final MetricDefinition[] metricDefinitions,
                                                           final TimeRangeSpecifier timeRangeSpecifier,
                                                           final int maxDataPointsPerMetric, final boolean rollupDataPoints,
                                                           final boolean disableTenancyAndPermChecks)
      throws ServerException {
    // A null input yields an empty array rather than an error.
    if (metricDefinitions == null) {
      return new MetricDataV2[] {};
    }
    Map<EntityType, Map<Long, Set<Long>>> typeVsEntityVsMetrics = new EnumMap<>(EntityType.class);
    Map<MetricDefinition, Set<Integer>> defVsPositionInArray = new HashMap<>();

    MetricDataV2[] metricData = new MetricDataV2[metricDefinitions.length];

    int pos = 0;
    for (MetricDefinition def : metricDefinitions) {
      // Equal definitions share one entry holding all their positions; input [A, B, A] records A
      // at positions 0 and 2, and both receive the same series.
      Set<Integer> positions = defVsPositionInArray.computeIfAbsent(def, k -> new HashSet<>());
      positions.add(pos);

      EntityType entityType = def.getEntityDefinition().getEntityType();
      // Duplicate metric ids for the same entity collapse into one request.
      Map<Long, Set<Long>> entityIdVsMetrics = typeVsEntityVsMetrics.computeIfAbsent(entityType, k -> new HashMap<>());
      long entityId = def.getEntityDefinition().getEntityId();
      Set<Long> metrics = entityIdVsMetrics.computeIfAbsent(entityId, k -> new HashSet<>());
      metrics.add(def.getMetricId());
      pos++;
    }

    for (Map.Entry<EntityType, Map<Long, Set<Long>>> entry : typeVsEntityVsMetrics.entrySet()) {
      // pos is reused here as the row index into entityIds and metricIds for this entity type.
      pos = 0;
      Map<Long, Set<Long>> entityIdVsMetrics = entry.getValue();

      long[] entityIds = new long[entityIdVsMetrics.size()];
      long[][] metricIds = new long[entityIds.length][];
      for (Map.Entry<Long, Set<Long>> entityMetrics : entityIdVsMetrics.entrySet()) {

        Set<Long> metrics = entityMetrics.getValue();
        entityIds[pos] = entityMetrics.getKey();

        // Row order follows the map and set iteration, not the input order; placement is done
        // later by definition lookup, so this order does not matter.
        metricIds[pos] = ArrayUtils.toPrimitive(metrics.toArray(new Long[0]));
        pos++;
      }

      EntityType entityType = entry.getKey();
      Map<Long, List<MetricDataV2>> retrievedMetricData;
      // Rollup loading asks for one value per metric; otherwise the query service is capped at
      // maxDataPointsPerMetric points per metric.
      if (rollupDataPoints) {
        retrievedMetricData = metricQueryService.getMetricDataRollup(
            entityIdVsMetrics,
            entityType,
            timeRangeSpecifier);
      } else {
        retrievedMetricData = metricQueryService.getMetricDataByMaxDataPoints(
            entityIdVsMetrics,
            entityType,
            timeRangeSpecifier,
            maxDataPointsPerMetric);
      }

      for (int i = 0; i < entityIds.length; i++) {
        long retrievedEntityId = entityIds[i];
        // An entity missing from the result gives null data for all of its metrics.
        Collection<MetricDataV2> metricDataForEntity = retrievedMetricData.get(retrievedEntityId);
        for (int j = 0; j < metricIds[i].length; j++) {
          long retrievedMetricId = metricIds[i][j];
          // The rebuilt definition has a null name, so the lookup below finds the recorded
          // positions only if it equals the input definitions under MetricDefinition equality.
          MetricDefinition def = new MetricDefinition(
              retrievedMetricId,
              null,
              new EntityDefinition(entityType, retrievedEntityId));

          // Takes the first returned series whose metric id matches; no match leaves null.
          MetricDataV2 metricDataForMetricId = metricDataForEntity == null ? null :
              metricDataForEntity.stream().filter(metricDataV2 -> retrievedMetricId == metricDataV2.getMetricId()).findFirst().orElse(null);

          for (int position : defVsPositionInArray.get(def)) {
            metricData[position] = metricDataForMetricId;
          }
        }
      }
    }

    return metricData;
  }

  /**
   * One metric's data, definitions, label and path kept together, so sorting in the filtered path
   * moves them as one row.
   */
  private static class MetricDataVsMetricDefinitionsMapping {
    public MetricDataV2 metricData;
    public MetricDefinition original;
    public MetricDefinition converted;
    public MetricDefinition metricDefinitionForLabels;
    public String path;
  }

  /**
   * Aligned arrays of unconverted and converted definitions with their labels and paths; the math
   * path sets only the first two.
   */
  private static class ConvertedMetricDefinitionsMapping {
    public MetricDefinition[] original;
    public MetricDefinition[] converted;
    public MetricDefinition[] metricDefinitionsForLabels;
    public String[] paths;
  }

  /**
   * Aligned result arrays; baselineMetricDatas stays null when no baseline applies, which is how
   * callers detect baseline data.
   */
  public static class MetricDatasVsMetricDefinitionsMapping {
    public MetricDataV2[] metricDatas;
    public MetricDataV2[] baselineMetricDatas;
    public MetricDefinition[] metricDefinitionsForLoadingData;
    public MetricDefinition[] metricDefinitionsForLabels;
    public String[] paths;
  }

  protected static final String MISMATCH_GRANULARITY_BETWEEN_TWO_ARRAYS_MSG = "Granularity for resolved Logical MetricData does not match granularity for resolved Absolute Metric Data";
  protected static final String MISMATCH_GRANULARITY_IN_METRIC_DATA_ARRAY_MSG = "All MetricData elements in the array should have the same granularity";

  /**
   * Evaluates an expression tree for one entity at a time. The two cursors are mutable state on
   * the instance, so setup must run before each entity's visit, and the leaves consume array slots
   * in visiting order.
   */
  public abstract class AMetricExpressionEvaluatingVisitorV2<T> {
    protected int logicalMetricIndex;
    protected int absoluteMetricIndex;

    public void setup(int logicalIndex) {
      logicalMetricIndex = logicalIndex; // This will hop incrementally matching the number of logical metrics in each
                                         // tree. This is set in the evaluator class that will use this visitor.
      absoluteMetricIndex = 0;

    }

    public abstract T visit(
        final AMetricExpression expr,
        final MetricDataV2[] logical,
        final MetricDataV2[] absolute)
        throws IllegalObjectStateException;

    /**
     * Visits the left operand before the right one; this order matters because each leaf advances
     * a cursor, so slot assignment follows left-to-right leaf order. An operator other than the
     * four listed throws.
     */
    protected T handleBooleanExpression(
        BooleanMetricExpression expr,
        final MetricDataV2[] logical,
        final MetricDataV2[] absolute)
        throws IllegalObjectStateException {
      T left = visit(expr.getExpression1(), logical,absolute);
      T right = visit(expr.getExpression2(), logical,absolute);

      T retVal;
      switch (expr.getOperator().getType()) {
        case "DIVIDE":
          retVal = doDivide(left, right);
          break;
        case "MULTIPLY":
          retVal = doMultiply(left, right);
          break;
        case "PLUS":
          retVal = doAdd(left, right);
          break;
        case "MINUS":
          retVal = doSubtract(left, right);
          break;
        default:
          throw new IllegalObjectStateException("Metric expression had unsupported operator "
              + expr.getOperator().getType());
      }
      return retVal;
    }

    /**
     * Returns the next slot of the matching array and advances that cursor. For A / B + C, with A
     * and C logical and B absolute and the entity block starting at 4, A reads logical[4], B reads
     * absolute[0] and C reads logical[5].
     */
    protected MetricDataV2 getMetricDataForLeaf(
        final LeafMetricExpression expr,
        final MetricDataV2[] logical,
        final MetricDataV2[] absolute) throws IllegalObjectStateException {

      AbstractMetricDefinition metricDef = expr.getMetricDefinition();
      MetricDataV2 data;
      if (metricDef.getType() == AbstractMetricDefinitionType.ABSOLUTE_METRIC_SCOPE) {
        data = absolute[absoluteMetricIndex];
        absoluteMetricIndex++;
      } else if (metricDef.getType() == AbstractMetricDefinitionType.LOGICAL_METRIC) {
        data = logical[logicalMetricIndex];
        logicalMetricIndex++;
      } else {
        throw new IllegalObjectStateException("Metric expressions only support logical and absolute metric definitions.");
      }

      return data;
    }

    protected boolean dataHasTimeslices(final MetricDataV2 data) {
      return data != null // Data is not null
          // Metric data slices may be null
          && data.getDataTimeslices() != null
          // and it has a slice
          && data.getDataTimeslices().size() != 0;
    }

    /**
     * A slice with a value object but a zero count still counts as having no data.
     */
    protected boolean timesliceHasData(final MetricDataTimesliceV2 timeslice) {
      return timeslice != null && timeslice.getMetricValue() != null
          // There is data
          && timeslice.getMetricValue().getCount() > 0; // We have a non-zero count
    }

    protected abstract T doDivide(T left, T right);

    protected abstract T doMultiply(T left, T right);

    protected abstract T doAdd(T left, T right);

    protected abstract T doSubtract(T left, T right);

  }

  /**
   * Reduces each leaf to the first timeslice's value, picked by its function type, and combines
   * those with MathUtil's arithmetic helpers.
   */
  public class MetricExpressionRollupEvaluatingVisitorV2 extends AMetricExpressionEvaluatingVisitorV2<Double> {

    public MetricExpressionRollupEvaluatingVisitorV2() {
    }

    @Override
    public Double visit(
        final AMetricExpression expr,
        final MetricDataV2[] logical,
        final MetricDataV2[] absolute)
        throws IllegalObjectStateException {
      Double retVal;
      if (expr instanceof BooleanMetricExpression) {
        retVal =
            handleBooleanExpression((BooleanMetricExpression)expr, logical, absolute);
      } else {
        LeafMetricExpression leafExpr = (LeafMetricExpression)expr;
        if (leafExpr.isLiteralValueExpression()) {
          // A literal contributes the same constant for every entity and uses no array slot.
          retVal = (double)leafExpr.getLiteralValue();
        } else {
          MetricDataV2 data = getMetricDataForLeaf(leafExpr, logical, absolute);
          // Missing data, or a first slice without counted data, yields null for this leaf.
          if (!dataHasTimeslices(data) || !timesliceHasData(data.getDataTimeslices().get(0))) {
            retVal = null;
          } else {
            MetricDataTimesliceV2 timeslice = data.getDataTimeslices().get(0);
            FunctionType functionType = leafExpr.getFunctionType();
            MetricValueV2 metricValue = timeslice.getMetricValue();
            retVal = CustomDashQueryServiceV2.this.getTypedVal(functionType, metricValue);
          }
        }
      }
      return retVal;
    }

    @Override
    protected Double doDivide(Double left, Double right) {
      return MathUtil.doSafeDivide(left, right);
    }

    @Override
    protected Double doMultiply(Double left, Double right) {
      return MathUtil.doSafeMultiply(left, right);
    }

    @Override
    protected Double doAdd(Double left, Double right) {
      return MathUtil.doSafeAdd(left, right);
    }

    @Override
    protected Double doSubtract(Double left, Double right) {
      return MathUtil.doSafeSubtract(left, right);
    }
  }

  /**
   * Picks the field named by the function type; a null type and any type not listed fall back to
   * the value field, widened from its stored form to double.
   */
  private double getTypedVal(FunctionType functionType, MetricValueV2 metricValue) {
    double retVal;
    if (functionType == null) {
      retVal = metricValue.getValue();
    } else {
      switch (functionType) {
        case CURRENT:
          retVal = metricValue.getCurrent();
          break;
        case SUM:
          retVal = metricValue.getSum();
          break;
        case COUNT:
          retVal = metricValue.getCount();
          break;
        case GROUP_COUNT:
          retVal = metricValue.getGroupCount();
          break;
        case MIN:
          retVal = metricValue.getMin();
          break;
        case MAX:
          retVal = metricValue.getMax();
          break;
        default:
          retVal = metricValue.getValue();
          break;
      }
    }
    return retVal;
  }

  /**
   * Evaluates an expression across fixed timestamps, giving each leaf an array with one slot per
   * timestamp; slots without data stay null.
   */
  public class MetricExpressionTimeseriesEvaluatingVisitorV2 extends AMetricExpressionEvaluatingVisitorV2<Double[]> {
    private int numTimeslices;
    private Map<Date, Integer> expectedTimesToIndices;

    public MetricExpressionTimeseriesEvaluatingVisitorV2(Date[] expectedTimestamps) {
      numTimeslices = expectedTimestamps.length;
      // Lookups use Date equality, which compares millisecond instants, so slice start times must
      // match exactly to find a slot.
      expectedTimesToIndices = new HashMap<>(numTimeslices);
      for (int i = 0; i < numTimeslices; i++) {
        expectedTimesToIndices.put(expectedTimestamps[i], i);
      }
    }

    @Override
    public Double[] visit(
        final AMetricExpression expr,
        final MetricDataV2[] logical,
        final MetricDataV2[] absolute)
        throws IllegalObjectStateException {
      Double[] retVal;
      if (expr instanceof BooleanMetricExpression) {
        retVal =
            handleBooleanExpression((BooleanMetricExpression)expr, logical, absolute);
      } else {
        LeafMetricExpression leafExpr = (LeafMetricExpression)expr;
        if (leafExpr.isLiteralValueExpression()) {
          retVal = new Double[numTimeslices];
          // A literal fills every slot with the same constant.
          Arrays.fill(retVal, (double)leafExpr.getLiteralValue());
        } else {
          MetricDataV2 data = getMetricDataForLeaf(leafExpr, logical, absolute);
          retVal = getDatapointsFromMetricData(data, leafExpr.getFunctionType());
        }
      }
      return retVal;
    }

    @Override
    protected Double[] doDivide(Double[] left, Double[] right) {
      Double[] result = new Double[numTimeslices];
      // Element-wise over numTimeslices; both operands are always that length because every leaf
      // result is built with it.
      for (int i = 0; i < numTimeslices; i++) {
        result[i] = MathUtil.doSafeDivide(left[i], right[i]);
      }
      return result;
    }

    @Override
    protected Double[] doMultiply(Double[] left, Double[] right) {
      Double[] result = new Double[numTimeslices];
      for (int i = 0; i < numTimeslices; i++) {
        result[i] = MathUtil.doSafeMultiply(left[i], right[i]);
      }
      return result;
    }

    @Override
    protected Double[] doAdd(Double[] left, Double[] right) {
      Double[] result = new Double[numTimeslices];
      for (int i = 0; i < numTimeslices; i++) {
        result[i] = MathUtil.doSafeAdd(left[i], right[i]);
      }
      return result;
    }

    @Override
    protected Double[] doSubtract(Double[] left, Double[] right) {
      Double[] result = new Double[numTimeslices];
      for (int i = 0; i < numTimeslices; i++) {
        result[i] = MathUtil.doSafeSubtract(left[i], right[i]);
      }
      return result;
    }

    /**
     * Places each slice's typed value at the slot for its start time; the array length is fixed by
     * the expected timestamps.
     */
    private Double[] getDatapointsFromMetricData(MetricDataV2 data, FunctionType functionType) {
      Double[] retVal = new Double[numTimeslices];
      // Data could be null or no timeslices if the time range specified is 5 hours,
      // while application has only collected 3 hours worth of data, for example
      if (dataHasTimeslices(data)) {
        for (MetricDataTimesliceV2 timeslice : data.getDataTimeslices()) {
          Date timeSliceStartDate = Date.from(timeslice.getStartTime());
          // Slices without counted data, or starting at a time not in the expected set, are
          // skipped, leaving that slot null.
          if ((timesliceHasData(timeslice)) && expectedTimesToIndices.containsKey(timeSliceStartDate)) {
            retVal[expectedTimesToIndices.get(timeSliceStartDate)] = getTypedVal(functionType, timeslice.getMetricValue());
          }

        }
      }
      return retVal;
    }
  }

  /**
   * Callback contract for query results. In this class every processMetricDataResult call passes
   * null as the entityDefinition, and every processSearchError call passes null entity
   * definitions.
   */
  public interface EntityAndMetricSearchStrategy {
    /**
     * This method will be called before the {@link #processMetricDataResult} method, with
     * the number of metrics that it will be called with. Any logic here happens
     * before any invocation to any {@link #processMetricDataResult} callback.
     *
     * @param metricDefinitionCount the number of {@link MetricDefinition}s we will process
     * @param hasBaselineData if baseline data was included
     * @throws ServerException if we encounter an error when fetching inputs to the callback.
     */
    void preProcessMetricDataResult(int metricDefinitionCount, boolean hasBaselineData) throws ServerException;

    /**
     * This method is called for each metric whose data has been loaded.
     *
     * @param entityDefinition (unused) the located {@link EntityDefinition}
     * @param metricDefinition an {@link MetricDefinition}
     * @param path the metric path, if known
     * @param data the {@link MetricData} for the associated {@link MetricDefinition}.
     * @param baselineData the baseline {@link MetricData} for the associated {@link MetricDefinition}.
     * @throws ServerException the exception to throw from {@link CustomDashQueryService}.
     */
    void processMetricDataResult(
            EntityDefinition entityDefinition,
            MetricDefinition metricDefinition,
            String path,
            MetricDataV2 data,
            MetricDataV2 baselineData) throws ServerException;

    /**
     * This method is called if no metrics were found to be loaded.
     *
     * @param status the {@link MetricDataResultStatus}.
     * @param entityDefinitions the {@link EntityDefinition}.
     * @throws ServerException the exception to throw from {@link CustomDashQueryService}.
     */
    void processSearchError(MetricDataResultStatus status, EntityDefinition[] entityDefinitions)
        throws ServerException;
  }

}
