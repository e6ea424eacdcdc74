/*
 * Runs metric searches for dashboards and hands every result to a caller-supplied strategy. It
 * first checks access to the application, then resolves matching metric definitions. A criteria
 * without entity matching is resolved by the metric browser. Otherwise entities are matched by the
 * affected-entity criteria, and those not alive in the time range are dropped. It then loads
 * metric data and any baseline data. Math expressions load logical and absolute input metrics
 * separately and evaluate the expression per entity, and a max-results filter first ranks
 * rolled-up values so that only the top entries are loaded in full.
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
import com.appdynamics.metric.query.MetricDefinitionLoadingAdapter;
import com.appdynamics.metric.query.MetricExpressionRollupEvaluatingVisitor;
import com.appdynamics.metric.query.MetricExpressionTimeseriesEvaluatingVisitor;
import com.appdynamics.metric.query.MetricQueryEntityDefinition;
import com.appdynamics.metric.query.MetricQueryManagerBean;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ErrorsAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.agent.IEntityAndMetricSearchStrategy;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared as one instance: every field is final and set at construction, and per-search data lives
 * only in locals and in the mapping objects each call creates.
 */
@Singleton
public class CustomDashQueryService {
  /**
   * Sentinel from getBaselineMetricId; callers test for a baseline id greater than zero, so this
   * value means no baseline data is loaded.
   */
  private static final long NO_BASELINE = -1L;

  private final EntityLivenessTracker entityLivenessTracker;
  private final MetricBrowserService metricBrowser;
  private final MetricBaselineDataReaderService metricBaselineDataReaderService;
  private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;
  private final IApplicationManagerInternal appMgr;
  private final IMetadataCache entityCache;
  private final MetricDefinitionLoadingAdapter metricDefinitionLoadingService;
  private final MdsIdentityAccessClient identityAccessClient;
  private final CustomDashboardLimitManager dashboardLimitsManager;
  private final IControllerRequestContextService controllerRequestContextService;
  private final IPersistenceManager persistenceManager;

  /**
   * Hold on to an instance of the singleton MetricQueryManager to save trips to Guice.
   */
  private final Supplier<MetricQueryManagerBean> metricQueryManagerBean = Suppliers.memoize(
      () -> GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryManagerBean.class));

  /**
   * Guice supplies every collaborator; persistenceManager may be null, in which case searches run
   * without a transaction block.
   */
  @Inject
  public CustomDashQueryService(
      EntityLivenessTracker entityLivenessTracker,
      MetricBrowserService metricBrowser,
      MetricBaselineDataReaderService metricBaselineDataReaderService,
      RelevantAppEntitiesFactory relevantAppEntitiesFactory,
      IApplicationManagerInternal appMgr, IMetadataCache entityCache,
      MetricDefinitionLoadingAdapter metricDefinitionLoadingService,
      MdsIdentityAccessClient identityAccessClient,
      CustomDashboardLimitManager dashboardLimitsManager,
      IControllerRequestContextService controllerRequestContextService,
      IPersistenceManager persistenceManager) {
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
    this.persistenceManager = persistenceManager;
  }

  /**
   * Runs the whole search inside a REQUIRED transaction block when a persistence manager exists,
   * so it joins the caller's transaction or starts one. Server exceptions pass through with their
   * own type, and any other exception from the block is wrapped in InternalServerException.
   */
  public void searchForMetricsAndApplyStrategy(
      MetricMatchCriteria metricMatchCriteria,
      TimeRangeSpecifier timeRangeSpecifier,
      boolean disableTenancyAndPermChecks,
      IEntityAndMetricSearchStrategy strategy
  ) throws ServerException {

    if (persistenceManager != null) {
      try {
        persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED,
            () -> {
              searchForMetricsAndApplyStrategyInternal(metricMatchCriteria, timeRangeSpecifier, disableTenancyAndPermChecks, strategy);
              // The block API expects a value, so the lambda returns null and the result is
              // ignored.
              return null;
            });
      } catch (ServerException cse) {
        // Rethrown unchanged so callers can still tell not-found or unauthorized errors apart from
        // internal failures.
        throw cse;
      } catch (Exception e1) {
        throw new InternalServerException(e1);
      }
    } else {
      // Same work, run directly, when no persistence manager was injected.
      searchForMetricsAndApplyStrategyInternal(metricMatchCriteria, timeRangeSpecifier, disableTenancyAndPermChecks, strategy);
    }
  }

  /**
   * Checks permissions before any lookup, then takes one of three paths. A leaf expression without
   * entity criteria is resolved by the metric browser. A leaf expression with entity criteria
   * loads definitions per matched live entity for the logical metric name. Any other expression is
   * treated as a math expression whose inputs are loaded per entity and evaluated here.
   */
  private void searchForMetricsAndApplyStrategyInternal(
      MetricMatchCriteria metricMatchCriteria,
      TimeRangeSpecifier timeRangeSpecifier,
      boolean disableTenancyAndPermChecks,
      IEntityAndMetricSearchStrategy strategy
  ) throws ServerException {

    checkPermissions(metricMatchCriteria, disableTenancyAndPermChecks);

    APolicyAffectedEntityMatchCriteria mc = metricMatchCriteria.getAffectedEntityMatchCriteria();

    if (metricMatchCriteria.getMetricExpression() instanceof LeafMetricExpression) {

      // Without entity criteria the metric browser resolves definitions straight from the
      // criteria, returning each definition with the tokens of its metric path.
      if (mc == null) {
        Map<MetricDefinition, List<String>> metricDefVsPath =
            metricBrowser.getMetricDefinitionsForMetricMatchCriteria(
                metricMatchCriteria, disableTenancyAndPermChecks, timeRangeSpecifier);

        loadMetricDataAndApplyStrategy(metricDefVsPath, metricMatchCriteria, timeRangeSpecifier,
            disableTenancyAndPermChecks, strategy);
      } else {
        long appId = metricMatchCriteria.getApplicationId();
        // Entities of the application that the affected-entity criteria is matched against.
        RelevantAppEntities relevantEntities = relevantAppEntitiesFactory.createStash(appId);

        // Entities not alive during the requested time range are removed before definitions are
        // loaded, so they produce no series.
        EntityResultSet matchedEntities = filterByLiveness(EntityResultUtils
            .getEntitiesForMatchCriteria(relevantEntities, mc, appId, dashboardLimitsManager,
                identityAccessClient), timeRangeSpecifier);

        // We have corresponding entities for the mc, so find the metric definition of each
        // metric path.
        AMetricExpression metricExpression = metricMatchCriteria.getMetricExpression();
        // The cast holds because this branch is guarded by the instanceof test above.
        AbstractMetricDefinition md =
            ((LeafMetricExpression) metricExpression).getMetricDefinition();
        String logicalMetricName = md.getLogicalMetricName();

        APolicyAffectedEntityMatchCriteria entityMatchCriteria =
            metricMatchCriteria.getAffectedEntityMatchCriteria();
        APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType =
            null;
        if (entityMatchCriteria != null) {
          entityMatchCriteriaType = entityMatchCriteria.getAemcType();
        }

        // The loader returns definitions, label definitions and paths already filled, ready for
        // the array-based overload of loadMetricDataAndApplyStrategy.
        MetricDatasVsMetricDefinitionsMapping metricDatasVsMetricDefs =
            metricDefinitionLoadingService.loadMetricDefinitionsInternal(appId,
                metricMatchCriteria.getEvaluationScopeType(), matchedEntities, logicalMetricName,
                entityMatchCriteriaType);
        loadMetricDataAndApplyStrategy(metricDatasVsMetricDefs, metricMatchCriteria,
            timeRangeSpecifier, disableTenancyAndPermChecks, strategy);
      }
    } else {
      long appId = metricMatchCriteria.getApplicationId();

      // Stays null when there is no entity criteria, and the math loader receives it as null.
      EntityResultSet matchedEntities = null;
      if (mc != null) {
        RelevantAppEntities relevantEntities = relevantAppEntitiesFactory.createStash(appId);
        matchedEntities = filterByLiveness(EntityResultUtils
            .getEntitiesForMatchCriteria(relevantEntities, mc, appId, dashboardLimitsManager,
                identityAccessClient), timeRangeSpecifier);
      }

      // We have corresponding entities for the mc, so find the metric definition of each
      // metric path.
      AMetricExpression metricExpression = metricMatchCriteria.getMetricExpression();

      APolicyAffectedEntityMatchCriteria entityMatchCriteria =
          metricMatchCriteria.getAffectedEntityMatchCriteria();
      APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType =
          null;
      if (entityMatchCriteria != null) {
        entityMatchCriteriaType = entityMatchCriteria.getAemcType();
      }

      MetricDefinitionsForMathExpression mathDefs =
          metricDefinitionLoadingService.loadMetricDefinitionsForMathExpression(appId,
              metricMatchCriteria.getEvaluationScopeType(), matchedEntities, metricExpression,
              entityMatchCriteriaType);

      // Null definitions from the loader are reported to the strategy as NO_METRICS_EXIST by the
      // called method.
      loadMetricDataForMathExpressionAndApplyStrategy(mathDefs, metricMatchCriteria, timeRangeSpecifier,
          disableTenancyAndPermChecks, strategy);
    }
  }

  /**
   * Turns a definition-to-path-tokens map into the parallel arrays the array-based overload needs;
   * an empty map is reported as NO_METRICS_EXIST and nothing is loaded.
   */
  private void loadMetricDataAndApplyStrategy(
      Map<MetricDefinition, List<String>> metricDefVsPath,
      MetricMatchCriteria metricMatchCriteria,
      TimeRangeSpecifier timeRangeSpecifier,
      boolean disableTenancyAndPermChecks,
      IEntityAndMetricSearchStrategy strategy
  ) throws ServerException {
    if (metricDefVsPath.isEmpty()) {
      strategy.processSearchError(MetricDataResultStatus.NO_METRICS_EXIST, null);
    } else {

      MetricDatasVsMetricDefinitionsMapping metricDatasVsMetricDefs =
          new MetricDatasVsMetricDefinitionsMapping();
      // The key set's iteration order fixes index i, and paths are filled in that same order, so
      // paths[i] always belongs to definition i.
      metricDatasVsMetricDefs.metricDefinitionsForLoadingData =
          metricDefVsPath.keySet().toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
      metricDatasVsMetricDefs.paths = new String[metricDefVsPath.size()];

      for (int i = 0; i < metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length; i++) {
        List<String> pathTokens =
            metricDefVsPath.get(metricDatasVsMetricDefs.metricDefinitionsForLoadingData[i]);
        // Tokens are joined with a pipe, so tokens A, B and C give the path "A|B|C"; a definition
        // mapped to null keeps a null path.
        metricDatasVsMetricDefs.paths[i] = pathTokens == null ? null
            : StringUtils.join(
                pathTokens,
                '|'
            );
      }
      // On this path the same array serves for loading and for labels, while the entity-based path
      // can supply separate label definitions.
      metricDatasVsMetricDefs.metricDefinitionsForLabels =
          metricDatasVsMetricDefs.metricDefinitionsForLoadingData;

      loadMetricDataAndApplyStrategy(metricDatasVsMetricDefs, metricMatchCriteria,
          timeRangeSpecifier, disableTenancyAndPermChecks, strategy);
    }
  }

  /**
   * Reports NO_METRICS_EXIST when there is nothing to load. Otherwise it rescopes phony component
   * metrics, loads data with or without the max-results filter, calls preProcessMetricDataResult
   * once with the count and baseline flag, then processMetricDataResult once per index.
   */
  private void loadMetricDataAndApplyStrategy(
      MetricDatasVsMetricDefinitionsMapping datasVsDefs,
      MetricMatchCriteria metricMatchCriteria,
      TimeRangeSpecifier timeRangeSpecifier,
      boolean disableTenancyAndPermChecks,
      IEntityAndMetricSearchStrategy strategy
  ) throws ServerException {
    if (datasVsDefs == null || datasVsDefs.metricDefinitionsForLoadingData == null
        || datasVsDefs.metricDefinitionsForLoadingData.length == 0) {
      strategy.processSearchError(MetricDataResultStatus.NO_METRICS_EXIST, null);
    } else {
      MetricDefinition[] metricDefs = datasVsDefs.metricDefinitionsForLoadingData;
      // Convert the MetricDefinitions that were for components to application metric definitions.
      MetricDefinition[] convertedMetricDefs =
          convertComponentMetricScopeToAppMetricScope(metricMatchCriteria, metricDefs);

      // Need to be able to send info about original metric definition to strategies so they can
      // know whether or not they're dealing with a phony component metric.
      // But also need to be able to load the metric data using the converted MetricDefinition.
      ConvertedMetricDefinitionsMapping metricDefMapping =
          new ConvertedMetricDefinitionsMapping();
      metricDefMapping.original = metricDefs;
      metricDefMapping.converted = convertedMetricDefs;
      metricDefMapping.metricDefinitionsForLabels = datasVsDefs.metricDefinitionsForLabels;
      metricDefMapping.paths = datasVsDefs.paths;

      MetricDatasVsMetricDefinitionsMapping metricDatasVsMetricDefs;

      // Without a filter every definition is loaded; with one, only the top maxResults by
      // rolled-up value are kept.
      if (metricMatchCriteria.getMetricDataFilter() == null) {
        metricDatasVsMetricDefs =
            getMetricDataNoFilter(metricMatchCriteria, metricDefMapping, timeRangeSpecifier,
                metricMatchCriteria.isRollupMetricData(), disableTenancyAndPermChecks);
      } else {
        metricDatasVsMetricDefs =
            getMetricDataApplyingFilter(metricMatchCriteria, metricDefMapping, timeRangeSpecifier,
                disableTenancyAndPermChecks);
      }

      // baselineMetricDatas is only assigned when getBaselineMetricId finds a baseline, so a null
      // array means the search has no baseline.
      boolean hasBaselineData = metricDatasVsMetricDefs.baselineMetricDatas != null;

      strategy.preProcessMetricDataResult(metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length,
          hasBaselineData);
      // The result arrays are index-aligned: entry i of metricDatas, baselineMetricDatas, paths
      // and metricDefinitionsForLabels describe the same metric, and filtering shrinks them all
      // together.
      for (int i = 0; i < metricDatasVsMetricDefs.metricDefinitionsForLoadingData.length; i++) {
        MetricDefinition def = metricDatasVsMetricDefs.metricDefinitionsForLabels[i];
        String path = metricDatasVsMetricDefs.paths[i];
        MetricData data = metricDatasVsMetricDefs.metricDatas[i];
        MetricData baselineData;
        if (hasBaselineData) {
          baselineData = metricDatasVsMetricDefs.baselineMetricDatas[i];
        } else {
          baselineData = null;
        }

        // Every call from this class passes null as the first argument.
        strategy.processMetricDataResult(null, def, path, data, baselineData);
      }
    }
  }

  /**
   * Math path: logical metrics are laid out in per-entity blocks of numLogicalMetricsInTree, while
   * the absolute metric array is passed whole to the evaluator for each entity. With a filter and
   * more entities than maxResults, a rolled-up ranking pass first cuts the entities down. Null
   * input is reported as NO_METRICS_EXIST.
   */
  private void loadMetricDataForMathExpressionAndApplyStrategy(
      MetricDefinitionsForMathExpression metricDefinitionsForMath,
      MetricMatchCriteria metricMatchCriteria,
      TimeRangeSpecifier timeRangeSpecifier,
      boolean disableTenancyAndPermChecks,
      IEntityAndMetricSearchStrategy strategy
  ) throws ServerException {
    if (metricDefinitionsForMath == null) {
      strategy.processSearchError(MetricDataResultStatus.NO_METRICS_EXIST, null);
    } else {
      // Logical and absolute definitions are rescoped separately with the same rule, keeping the
      // originals alongside.
      MetricDefinition[] convertedLogicalMetricDefs =
          convertComponentMetricScopeToAppMetricScope(metricMatchCriteria,
              metricDefinitionsForMath.logicalMetrics);
      MetricDefinition[] convertedAbsoluteMetricDefs =
          convertComponentMetricScopeToAppMetricScope(metricMatchCriteria,
              metricDefinitionsForMath.absoluteMetrics);

      // Need to be able to send info about original metric definition to strategies so they can
      // know whether or not they're dealing with a phony component metric.
      // But also need to be able to load the metric data using the converted MetricDefinition.
      ConvertedMetricDefinitionsMapping logicalMetricDefMapping =
          new ConvertedMetricDefinitionsMapping();
      logicalMetricDefMapping.original = metricDefinitionsForMath.logicalMetrics;
      logicalMetricDefMapping.converted = convertedLogicalMetricDefs;

      ConvertedMetricDefinitionsMapping absoluteMetricDefMapping =
          new ConvertedMetricDefinitionsMapping();
      absoluteMetricDefMapping.original = metricDefinitionsForMath.absoluteMetrics;
      absoluteMetricDefMapping.converted = convertedAbsoluteMetricDefs;

      // Ranking only happens when the filter would drop entities; with maxResults at or above the
      // entity count everything is loaded directly.
      if (metricMatchCriteria.getMetricDataFilter() != null) {
        if (metricDefinitionsForMath.numEntitiesToProcess >
            metricMatchCriteria.getMetricDataFilter().getMaxResults()) {
          // If we have a metric data filter and the number of entities exceeds the number
          // that the user wants to see, we need to first figure out which entities the
          // filter would leave us to see and leave them out of the input metric definition
          // mappings.

          MetricDatasVsMetricDefinitionsMapping rolledLogicalMetricDatasVsMetricDefs =
              getMetricDataNoFilter(metricMatchCriteria, logicalMetricDefMapping, timeRangeSpecifier,
                  true, disableTenancyAndPermChecks);
          MetricDatasVsMetricDefinitionsMapping rolledAbsoluteMetricDatasVsMetricDefs =
              getMetricDataNoFilter(metricMatchCriteria, absoluteMetricDefMapping, timeRangeSpecifier,
                  true, disableTenancyAndPermChecks);

          MetricData[] rolledCalculatedMetricDatas;
          rolledCalculatedMetricDatas =
              evaluateMetricExpressionRollup(rolledLogicalMetricDatasVsMetricDefs,
                  rolledAbsoluteMetricDatasVsMetricDefs,
                  metricMatchCriteria.getMetricExpression(),
                  metricDefinitionsForMath.numEntitiesToProcess,
                  metricDefinitionsForMath.numLogicalMetricsInTree);

          // Order them.
          MetricDataFilter filter = metricMatchCriteria.getMetricDataFilter();
          // Values are bucketed by the double decoded from getValue(). Entities with equal values share
          // a bucket and keep their index order, so ties at the cut-off keep the lower indexes.
          TreeMap<Double, List<Integer>> sorter;
          // Ascending order ranks the smallest values first; otherwise a reversed comparator ranks
          // the largest first.
          if (filter.isSortResultsAscending()) {
            sorter = new TreeMap<>();
          } else {
            sorter = new TreeMap<>(Collections.<Double>reverseOrder());
          }
          for (int i = 0; i < rolledCalculatedMetricDatas.length; i++) {
            MetricValue val = MetricData.getMetricValueForFirstTimeslice(rolledCalculatedMetricDatas[i]);
            // Entities whose first timeslice has no value are left out of ranking, so they never
            // appear in the filtered result.
            if (val == null) {
              continue;
            }
            // Calculated values were stored as double bits by evaluateMetricExpressionRollup, so
            // decoding them here restores their numeric order for the TreeMap.
            List<Integer> sameMetricValueList = sorter.computeIfAbsent(Double.longBitsToDouble(val.getValue()), k -> new LinkedList<>());
            sameMetricValueList.add(i);
          }

          // Filter the desired results.
          List<Integer> filteredIndexes = new ArrayList<>();
          int maxResults = filter.getMaxResults();
          // Whole buckets are collected until more than maxResults indexes are held, then trimmed.
          // Example, descending with maxResults 2 and buckets 5.0:{3}, 4.0:{0,7}, 1.0:{2}: sizes
          // go 1, then 3, the loop breaks, and the trim keeps {3,0}.
          for (List<Integer> indexes : sorter.values()) {
            if (filteredIndexes.size() > maxResults) {
              break;
            }
            filteredIndexes.addAll(indexes);
          }
          filteredIndexes = filteredIndexes.subList(0, Math.min(filteredIndexes.size(), maxResults));

          // A rolled-up request can reuse the ranked values as final output without re-running the
          // expression.
          if (metricMatchCriteria.isRollupMetricData()) {
            // If we did need to roll up the metrics, we don't need to re-run the expression,
            // we can just return the calculated values we already have.
            strategy.preProcessMetricDataResult(filteredIndexes.size(), false);
            for (int index : filteredIndexes) {
              // A label-only definition with id -1 and an empty name, carrying the entity to
              // display; the same form is used for the unfiltered output below.
              MetricDefinition def = new MetricDefinition(-1l, "",
                  metricDefinitionsForMath.entitiesForLabels[index]);
              MetricData data = rolledCalculatedMetricDatas[index];

              strategy.processMetricDataResult(null, def, null, data, null);
            }
            // Returning here skips the full load and evaluation below.
            return;
          } else {
            // This metric match criteria isn't rolled up, so we need to re-run the metric
            // expression. Update the input maps to only look for data we know we'll end up
            // displaying.
            List<MetricDefinition> filteredLogicalMetricDefs = new ArrayList<>(),
                filteredConvertedLogicalMetricDefs = new ArrayList<>();
            List<IEntityDefinition> filteredEntitiesForLabels = new ArrayList<>();
            for (int index : filteredIndexes) {
              filteredEntitiesForLabels.add(metricDefinitionsForMath.entitiesForLabels[index]);
              // Each entity owns a block of numLogicalMetricsInTree consecutive logical metrics.
              int offset = index * metricDefinitionsForMath.numLogicalMetricsInTree;
              // Example: with 3 logical metrics per entity, ranked index 2 copies entries 6, 7 and
              // 8.
              for (int i = 0; i < metricDefinitionsForMath.numLogicalMetricsInTree; i++) {
                filteredLogicalMetricDefs.add(logicalMetricDefMapping.original[offset + i]);
                filteredConvertedLogicalMetricDefs.add(logicalMetricDefMapping.converted[offset + i]);
              }
            }
            // Only the logical mapping, entity count and labels shrink; the absolute mapping is
            // left as it was.
            logicalMetricDefMapping.original = filteredLogicalMetricDefs
                .toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
            logicalMetricDefMapping.converted = filteredConvertedLogicalMetricDefs
                .toArray(MetricDefinition.NO_METRIC_DEFINITIONS);
            // Mutates the object passed in, so later uses of it see the filtered count and labels.
            metricDefinitionsForMath.numEntitiesToProcess = filteredIndexes.size();
            metricDefinitionsForMath.entitiesForLabels =
                filteredEntitiesForLabels.toArray(new IEntityDefinition[0]);
          }
        }
      }

      // Final load at the requested rollup setting, covering either all entities or only those
      // kept by ranking.
      MetricDatasVsMetricDefinitionsMapping logicalMetricDatasVsMetricDefs =
          getMetricDataNoFilter(metricMatchCriteria, logicalMetricDefMapping, timeRangeSpecifier,
              metricMatchCriteria.isRollupMetricData(), disableTenancyAndPermChecks);
      MetricDatasVsMetricDefinitionsMapping absoluteMetricDatasVsMetricDefs =
          getMetricDataNoFilter(metricMatchCriteria, absoluteMetricDefMapping, timeRangeSpecifier,
              metricMatchCriteria.isRollupMetricData(), disableTenancyAndPermChecks);

      MetricData[] calculatedMetricDatas;
      // Rollup yields one value per entity; otherwise the expression is evaluated for every
      // timeslice.
      if (metricMatchCriteria.isRollupMetricData()) {
        calculatedMetricDatas =
            evaluateMetricExpressionRollup(logicalMetricDatasVsMetricDefs,
                absoluteMetricDatasVsMetricDefs, metricMatchCriteria.getMetricExpression(),
                metricDefinitionsForMath.numEntitiesToProcess,
                metricDefinitionsForMath.numLogicalMetricsInTree);
      } else {
        calculatedMetricDatas =
            evaluateMetricExpressionTimeseries(logicalMetricDatasVsMetricDefs,
                absoluteMetricDatasVsMetricDefs, metricMatchCriteria.getMetricExpression(),
                metricDefinitionsForMath.numEntitiesToProcess,
                metricDefinitionsForMath.numLogicalMetricsInTree);
      }

      // One result per entity; the baseline flag is false because calculated results carry no
      // baseline data.
      strategy.preProcessMetricDataResult(calculatedMetricDatas.length, false);
      for (int i = 0; i < calculatedMetricDatas.length; i++) {
        MetricDefinition def = new MetricDefinition(-1l, "",
            metricDefinitionsForMath.entitiesForLabels[i]);
        MetricData data = calculatedMetricDatas[i];

        strategy.processMetricDataResult(null, def, null, data, null);
      }
    }
  }

  /**
   * Applies only to overall, business transaction and errors criteria; any other criteria gets the
   * input array back as is. In those cases each component-scoped definition whose tier is found in
   * the cache is replaced by a copy scoped to the tier's application, in a new array, so the input
   * array still holds the originals for the strategy.
   */
  private MetricDefinition[] convertComponentMetricScopeToAppMetricScope(
      MetricMatchCriteria mmc, MetricDefinition[] toConvert) {
    APolicyAffectedEntityMatchCriteria affectedEntity = mmc.getAffectedEntityMatchCriteria();

    if ((affectedEntity instanceof OverallAffectedEntityMatchCriteria)
        || (affectedEntity instanceof BTAffectedEntityMatchCriteria)
        || (affectedEntity instanceof ErrorsAffectedEntityMatchCriteria)) {
      // The metrics are each "phony" component metrics, as in they have an entity definition
      // of type application component, but the paths are not actually meaningfully scoped to
      // components.
      // So in order to fetch the correct metric data, we need to replace them with a
      // metric definition of the overall app.
      MetricDefinition[] converted = new MetricDefinition[toConvert.length];
      for (int i = 0; i < converted.length; i++) {
        MetricDefinition toConv = toConvert[i];
        IEntityDefinition toConvEntityDef = toConv.getEntityDefinition();

        boolean alreadyConverted = false;
        // Only component-scoped definitions change; a tier missing from the cache leaves the
        // definition as it was.
        if (toConvEntityDef.getEntityType() == EntityType.APPLICATION_COMPONENT) {
          TierProto.Tier tier = entityCache.getTierById(toConvEntityDef.getEntityId());
          if (tier != null) {
            // The rescoped definition is built from toConv.copy() and stored only in the converted
            // array.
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
    } else {
      return toConvert;
    }
  }

  /**
   * Produces one MetricData per entity holding a single timeslice with a null start time. A
   * non-null result is stored as the double's bits with a count of 1, and a null result becomes a
   * timeslice with a null value.
   */
  private MetricData[] evaluateMetricExpressionRollup(
      MetricDatasVsMetricDefinitionsMapping logicalMetricDatasVsMetricDefs,
      MetricDatasVsMetricDefinitionsMapping absoluteMetricDatasVsMetricDefs,
      AMetricExpression metricExpr,
      int numEntitiesToProcess,
      int logicalMetricsInTree
  ) throws IllegalObjectStateException {
    MetricData[] calculatedMetricDatas = new MetricData[numEntitiesToProcess];

    MetricExpressionRollupEvaluatingVisitor evaluator =
        new MetricExpressionRollupEvaluatingVisitor();

    for (int i = 0; i < numEntitiesToProcess; i++) {
      // Entity i's logical inputs start at logicalMetricsInTree * i; with 3 logical metrics,
      // entity 2 starts at 6.
      evaluator.setup(logicalMetricsInTree * i);

      Double newValue =
          evaluator.visit(metricExpr,
              logicalMetricDatasVsMetricDefs.metricDatas,
              absoluteMetricDatasVsMetricDefs.metricDatas);

      // For rolled up metrics, there's only one timeslice.
      MetricDataTimeslice[] calculatedTimeslices = new MetricDataTimeslice[1];
      if (newValue != null) {
        calculatedTimeslices[0] = new MetricDataTimeslice(null,
            new MetricValue(
                Double.doubleToLongBits(newValue),
                1L));
      } else {
        calculatedTimeslices[0] = new MetricDataTimeslice(null, null);
      }

      calculatedMetricDatas[i] = new MetricData();
      calculatedMetricDatas[i].setDataTimeslices(calculatedTimeslices);
    }

    return calculatedMetricDatas;
  }

  /**
   * Takes the timeslice start times from the first non-empty input data and evaluates the
   * expression at each one per entity. If no input has timeslices, every entity gets a MetricData
   * set through setDataTimeslices() with no arguments.
   */
  private MetricData[] evaluateMetricExpressionTimeseries(
      MetricDatasVsMetricDefinitionsMapping logicalMetricDatasVsMetricDefs,
      MetricDatasVsMetricDefinitionsMapping absoluteMetricDatasVsMetricDefs,
      AMetricExpression metricExpr,
      int numEntitiesToProcess,
      int logicalMetricsInTree
  ) throws IllegalObjectStateException {
    // Assume that every timeslice to evaluate has the same startTimes in every metric data.
    Date[] timestamps;
    // Steps by the block size so it checks the first logical metric of each entity; with 3 per
    // entity and 4 entities it checks indexes 0, 3, 6 and 9.
    if (logicalMetricsInTree > 0) {
      timestamps =
          getTimestamps(logicalMetricDatasVsMetricDefs.metricDatas,
              logicalMetricsInTree, numEntitiesToProcess);
    } else {
      // With no logical metrics, only the first absolute metric data is checked.
      timestamps =
          getTimestamps(absoluteMetricDatasVsMetricDefs.metricDatas, 1, 1);
    }

    MetricData[] calculatedMetricDatas = new MetricData[numEntitiesToProcess];

    if (timestamps == null) {
      for (int i = 0; i < numEntitiesToProcess; i++) {
        calculatedMetricDatas[i] = new MetricData();
        calculatedMetricDatas[i].setDataTimeslices();
      }
    } else {
      int numTimeslices = timestamps.length;

      MetricExpressionTimeseriesEvaluatingVisitor evaluator =
          new MetricExpressionTimeseriesEvaluatingVisitor(timestamps);

      for (int i = 0; i < numEntitiesToProcess; i++) {
        // Same per-entity offset rule as the rollup evaluator.
        evaluator.setup(logicalMetricsInTree * i);

        Double[] newValues = evaluator.visit(metricExpr,
            logicalMetricDatasVsMetricDefs.metricDatas,
            absoluteMetricDatasVsMetricDefs.metricDatas);

        MetricDataTimeslice[] calculatedTimeslices = new MetricDataTimeslice[numTimeslices];

        for (int j = 0; j < numTimeslices; j++) {
          // Each evaluated value lines up with timestamps[j]; a null value keeps the timestamp but
          // has no metric value.
          if (newValues[j] != null) {
            calculatedTimeslices[j] = new MetricDataTimeslice(timestamps[j],
                new MetricValue(
                    Double.doubleToLongBits(newValues[j]),
                    1L));
          } else {
            calculatedTimeslices[j] = new MetricDataTimeslice(timestamps[j], null);
          }
        }

        calculatedMetricDatas[i] = new MetricData();
        calculatedMetricDatas[i].setDataTimeslices(calculatedTimeslices);
      }
    }

    return calculatedMetricDatas;
  }

  /**
   * Walks datas from index 0 in steps of increment, checking at most numToCheck entries, and stops
   * at the first with a non-empty timeslice array. It returns that array's start times, or null
   * when none qualifies, including when datas is empty.
   */
  private Date[] getTimestamps(MetricData[] datas, int increment, int numToCheck) {
    MetricDataTimeslice[] slices = null;
    Date[] timestamps = null;
    int numChecked = 0;
    for (int index = 0;
         slices == null && numChecked < numToCheck && index < datas.length;
         index += increment, numChecked++) {
      if (datas[index] != null && datas[index].getDataTimeslices() != null
          && datas[index].getDataTimeslices().length > 0) {
        slices = datas[index].getDataTimeslices();
      }
    }
    if (slices != null) {
      timestamps = new Date[slices.length];

      for (int i = 0; i < slices.length; i++) {
        timestamps[i] = slices[i].getStartTime();
      }
    }
    return timestamps;
  }

  /**
   * Make sure the current user has permissions to access the given application. Check the cache if
   * disableTenancyAndPermChecks is true, otherwise go through the permissions checks the normal
   * way.
   */
  private void checkPermissions(MetricMatchCriteria metricMatchCriteria,
                                boolean disableTenancyAndPermChecks) throws ServerException {
    // With checks disabled, only the application's presence in the cache is verified; otherwise
    // the application-manager lookup does the normal checks and its result is discarded.
    if (disableTenancyAndPermChecks) {
      ApplicationProto.Application application =
          entityCache.getApplicationById(metricMatchCriteria.getApplicationId());
      if (application == null) {
        throw new ObjectNotFoundException("Invalid application id:" +
            metricMatchCriteria.getApplicationId() + " specified");
      }
    } else {
      appMgr.getApplicationEntity(metricMatchCriteria.getApplicationId(), true);
    }
  }

  /**
   * Loads data for the converted definitions and, when a baseline applies, baseline data for them
   * too. Aggregated baselines are chosen by the criteria's rollup flag, not by rollupDataPoints.
   * The result carries the original definitions plus the mapping's labels and paths, which are
   * null for math-expression mappings.
   */
  private MetricDatasVsMetricDefinitionsMapping getMetricDataNoFilter(
      MetricMatchCriteria mmc,
      ConvertedMetricDefinitionsMapping metricDefMapping,
      TimeRangeSpecifier specifier,
      boolean rollupDataPoints,
      boolean disableTenancyAndPermChecks) throws ServerException {

    // The query manager comes from the memoized supplier, so Guice is only asked once.
    MetricData[] metricData = metricQueryManagerBean.get().getAppropriateMetricQueryManager()
        .getMetricDataForMetricDefinitionsInternal(
            metricDefMapping.converted,
            specifier,
            rollupDataPoints,
            false,
            disableTenancyAndPermChecks);
    MetricDatasVsMetricDefinitionsMapping results =
        new MetricDatasVsMetricDefinitionsMapping();

    long baselineId = getBaselineMetricId(mmc);
    if (baselineId > 0) {
      AccountProto.Account account = _getCurrentAccountProto();
      MetricData[] baselineMetricData;

      // Per-time baselines go through getAppropriateMetricBaselineManager, while aggregated ones
      // always use the injected reader.
      if (mmc.isRollupMetricData()) {
        baselineMetricData = metricBaselineDataReaderService.getMetricBaselineDataAggregated(
            metricDefMapping.converted,
            baselineId, specifier, disableTenancyAndPermChecks, account);
      } else {
        baselineMetricData = getAppropriateMetricBaselineManager().getMetricBaselineData(
            metricDefMapping.converted,
            baselineId, specifier, disableTenancyAndPermChecks, account);
      }
      results.baselineMetricDatas = baselineMetricData;
    }
    results.metricDatas = metricData;
    // Originals rather than converted definitions are returned, so strategies can still see a
    // component-scoped definition.
    results.metricDefinitionsForLoadingData = metricDefMapping.original;
    results.metricDefinitionsForLabels = metricDefMapping.metricDefinitionsForLabels;
    results.paths = metricDefMapping.paths;

    return results;
  }

  /**
   * Ranks definitions by rolled-up value and keeps the top maxResults. When maxResults exceeds the
   * definition count it loads everything directly; at equal counts the ranking still runs.
   */
  private MetricDatasVsMetricDefinitionsMapping getMetricDataApplyingFilter(
      MetricMatchCriteria mmc,
      ConvertedMetricDefinitionsMapping metricDefMapping,
      TimeRangeSpecifier specifier,
      boolean disableTenancyAndPermChecks) throws ServerException {
    if (mmc.getMetricDataFilter().getMaxResults() > metricDefMapping.original.length) {
      // No sense running an expensive query that will always return the input anyway.
      return getMetricDataNoFilter(mmc, metricDefMapping, specifier, mmc.isRollupMetricData(),
          disableTenancyAndPermChecks);
    }

    // A rolled-up query gives one value per definition to rank on.
    MetricData[] rolledMetricData = metricQueryManagerBean.get().getAppropriateMetricQueryManager()
        .getMetricDataForMetricDefinitionsInternal(
            metricDefMapping.converted,
            specifier,
            true,
            false,
            disableTenancyAndPermChecks);

    MetricDataFilter filter = mmc.getMetricDataFilter();
    // Buckets are keyed by the raw long from getValue(); entries with equal values share a bucket
    // and keep their input order.
    TreeMap<Long, List<MetricDataVsMetricDefinitionsMapping>> sorter;
    if (filter.isSortResultsAscending()) {
      sorter = new TreeMap<>();
    } else {
      sorter = new TreeMap<>(Collections.<Long>reverseOrder());
    }

    MetricDataVsMetricDefinitionsMapping mapping;
    MetricValue val;
    for (int i = 0; i < rolledMetricData.length; i++) {
      val = MetricData.getMetricValueForFirstTimeslice(rolledMetricData[i]);

      // Missing values and values with a count below 1 are skipped, so those definitions never
      // reach the output.
      if (val == null || val.getCount() < 1) {
        continue;
      }

      mapping = new MetricDataVsMetricDefinitionsMapping();
      mapping.metricData = rolledMetricData[i];
      mapping.original = metricDefMapping.original[i];
      mapping.converted = metricDefMapping.converted[i];
      mapping.metricDefinitionForLabels = metricDefMapping.metricDefinitionsForLabels[i];
      mapping.path = metricDefMapping.paths[i];

      List<MetricDataVsMetricDefinitionsMapping> sameMetricValueList = sorter.computeIfAbsent(val.getValue(), k -> new LinkedList<>());

      sameMetricValueList.add(mapping);
    }

    List<MetricDataVsMetricDefinitionsMapping> filteredMappings = new ArrayList<>();
    int maxResults = filter.getMaxResults();
    // Same bucket-then-trim rule as the math path: whole buckets are added until more than
    // maxResults are held, then the list is cut to maxResults.
    for (List<MetricDataVsMetricDefinitionsMapping> values : sorter.values()) {
      if (filteredMappings.size() > maxResults) {
        break;
      }
      filteredMappings.addAll(values);
    }
    filteredMappings = filteredMappings.subList(0, Math.min(filteredMappings.size(), maxResults));
    // Unpacks the kept entries into parallel lists in ranked order, so every output array shares
    // the same index.
    List<MetricData> filteredMetricData = Lists.newArrayListWithExpectedSize(
        filteredMappings.size());
    List<MetricDefinition> filteredOriginalMetricDefs = Lists.newArrayListWithExpectedSize(
        filteredMappings.size());
    List<MetricDefinition> filteredConvertedMetricDefs = Lists.newArrayListWithExpectedSize(
        filteredMappings.size());
    List<MetricDefinition> filteredMetricDefinitionForLabels = Lists.newArrayListWithExpectedSize(
        filteredMappings.size());
    List<String> filteredLegends = Lists.newArrayListWithExpectedSize(filteredMappings.size());
    for (MetricDataVsMetricDefinitionsMapping m : filteredMappings) {
      filteredMetricData.add(m.metricData);
      filteredOriginalMetricDefs.add(m.original);
      filteredConvertedMetricDefs.add(m.converted);
      filteredMetricDefinitionForLabels.add(m.metricDefinitionForLabels);
      filteredLegends.add(m.path);
    }

    MetricData[] filteredMetricDataArray = filteredMetricData
        .toArray(new MetricData[filteredMetricData.size()]);
    MetricDefinition[] filteredOriginalMetricDefsArray = filteredOriginalMetricDefs
        .toArray(new MetricDefinition[filteredOriginalMetricDefs.size()]);
    MetricDefinition[] filteredConvertedMetricDefsArray = filteredConvertedMetricDefs
        .toArray(new MetricDefinition[filteredConvertedMetricDefs.size()]);
    MetricDefinition[] filteredMetricDefinitionForLabelsArray = filteredMetricDefinitionForLabels
        .toArray(new MetricDefinition[filteredMetricDefinitionForLabels.size()]);
    String[] filteredLegendsArray = filteredLegends.toArray(new String[filteredLegends.size()]);

    // The rolled-up data already loaded is the final output; only aggregated baselines for the
    // kept definitions still need fetching.
    if (mmc.isRollupMetricData()) {
      // If we needed to roll up the data anyway, we've computed everything we needed for the
      // output.
      MetricDatasVsMetricDefinitionsMapping results = new MetricDatasVsMetricDefinitionsMapping();
      long baselineId = getBaselineMetricId(mmc);
      if (baselineId > 0) {
        results.baselineMetricDatas = metricBaselineDataReaderService
            .getMetricBaselineDataAggregated(
                filteredConvertedMetricDefsArray,
                baselineId, specifier, disableTenancyAndPermChecks,
                _getCurrentAccountProto());
      }
      results.metricDatas = filteredMetricDataArray;
      results.metricDefinitionsForLoadingData = filteredOriginalMetricDefsArray;
      results.metricDefinitionsForLabels = filteredMetricDefinitionForLabelsArray;
      results.paths = filteredLegendsArray;
      return results;
    } else {
      // A second, non-rolled-up query runs for only the kept definitions, in ranked order.
      MetricData[] metricData = metricQueryManagerBean.get().getAppropriateMetricQueryManager()
          .getMetricDataForMetricDefinitionsInternal(
              filteredConvertedMetricDefsArray,
              specifier,
              false,
              false,
              disableTenancyAndPermChecks);

      MetricDatasVsMetricDefinitionsMapping results =
          new MetricDatasVsMetricDefinitionsMapping();

      long baselineId = getBaselineMetricId(mmc);
      if (baselineId > 0) {
        AccountProto.Account account = _getCurrentAccountProto();
        // Per-time baselines for the kept definitions, through the same reader choice as the
        // unfiltered path.
        results.baselineMetricDatas = getAppropriateMetricBaselineManager()
            .getMetricBaselineData(filteredConvertedMetricDefsArray, baselineId, specifier,
                disableTenancyAndPermChecks, account);
      }
      results.metricDatas = metricData;
      results.metricDefinitionsForLoadingData = filteredOriginalMetricDefsArray;
      results.metricDefinitionsForLabels = filteredMetricDefinitionForLabelsArray;
      results.paths = filteredLegendsArray;

      return results;
    }
  }

  /**
   * One ranked entry, so its data, definitions, label and path move together while sorting.
   */
  private static class MetricDataVsMetricDefinitionsMapping {

    public MetricData metricData;
    public MetricDefinition original;
    public MetricDefinition converted;
    public MetricDefinition metricDefinitionForLabels;
    public String path;
  }

  /**
   * Parallel arrays of definitions before and after rescoping, indexed alike.
   */
  private static class ConvertedMetricDefinitionsMapping {

    // The original metric definitions.
    public MetricDefinition[] original;
    // The converted metric definitions as used to request
    // the metric data.
    public MetricDefinition[] converted;
    /**
     * Labels and paths are only set on the plain-metric path; math-expression mappings leave them
     * null.
     */
    public MetricDefinition[] metricDefinitionsForLabels;
    public String[] paths;
  }
  
  /**
   * Index-aligned result of a load: entry i of each array describes the same metric.
   */
  public static class MetricDatasVsMetricDefinitionsMapping {

    public MetricData[] metricDatas;
    /**
     * Null when no baseline applies to the search.
     */
    public MetricData[] baselineMetricDatas;
    // The original metric definitions. Used to load the metric data.
    public MetricDefinition[] metricDefinitionsForLoadingData;

    // These have a different entity definition than the above,
    // they might be real application metric definitions that are
    // used just for generating path strings instead of loading the
    // metric data.
    public MetricDefinition[] metricDefinitionsForLabels;
    /**
     * Pipe-joined metric paths; an entry can be null.
     */
    public String[] paths;
  }

  /**
   * Inputs for a math expression, filled by the definition loader and shrunk by the ranking pass.
   */
  public static class MetricDefinitionsForMathExpression {

    /**
     * Size of each entity's block of logical metrics; entity i's block starts at
     * numLogicalMetricsInTree * i.
     */
    public int numLogicalMetricsInTree;
    public MetricDefinition[] logicalMetrics;
    /**
     * Passed whole to the evaluator for every entity, with no per-entity offset.
     */
    public MetricDefinition[] absoluteMetrics;
    /**
     * Can be lowered by the ranking pass to the number of kept entities.
     */
    public int numEntitiesToProcess;
    /**
     * One entity per result, used to build the label definitions given to the strategy.
     */
    public IEntityDefinition[] entitiesForLabels;
  }

  /**
   * Keeps only entity definitions the liveness tracker reports alive in the time range and drops
   * rows left with none. Empty input is returned as the same instance; otherwise a new result set
   * is built.
   */
  @VisibleForTesting
  EntityResultSet filterByLiveness(
      EntityResultSet entityResultSet, TimeRangeSpecifier timeRangeSpecifier) {
    if (entityResultSet.getRows().isEmpty()) {
      return entityResultSet;
    }
    List<EntityResultSetRow> filteredRows = new ArrayList<>();

    for (EntityResultSetRow row : entityResultSet.getRows()) {
      List<MetricQueryEntityDefinition> entityDefinitions = row.getEntityDefinitions();
      List<MetricQueryEntityDefinition> filteredEntityDefinitions = new ArrayList<>();
      for (MetricQueryEntityDefinition entityDefinition : entityDefinitions) {
        // The tracker is queried with a definition built from just the entity type and id.
        if (entityLivenessTracker.wasAlive(new MemoryEfficientEntityDefinition(
            entityDefinition.getType(),
            entityDefinition.getEntityId()),
            timeRangeSpecifier)) {
          filteredEntityDefinitions.add(entityDefinition);
        }
      }
      if (!filteredEntityDefinitions.isEmpty()) {
        filteredRows.add(new EntityResultSetRow(filteredEntityDefinitions));
      }
    }
    return new EntityResultSet(filteredRows);
  }

  /**
   * In test data mode a new test reader is returned on each call; only the per-time baseline calls
   * use this method.
   */
  private MetricBaselineDataReaderService getAppropriateMetricBaselineManager() {
    // FIXME: figure out how to only include the test class during unit tests
    if (TestMetricBaselineDataReader.isTestDataModeEnabled()) {
      return new TestMetricBaselineDataReader();
    }
    return metricBaselineDataReaderService;
  }

  /**
   * This method returns the baseline metric id for a metric, if any, or NO_BASELINE if none is
   * found.
   *
   * @param mmc MetricMatchCriteria for the metrics to find the id
   * @return Metric id or -1 if no baseline
   */
  private long getBaselineMetricId(MetricMatchCriteria mmc) {
    // Uses the application's default baseline when the active baseline is requested, otherwise an
    // explicit positive baseline id that exists in the cache. Example: active baseline off and
    // baseline id 0 gives -1.
    long result = NO_BASELINE;
    if (mmc.isUseActiveBaseline()) {
      long appId = mmc.getApplicationId();
      long baselineId = entityCache.getDefaultBaselineId(appId);
      // A default baseline id of 0 counts as none; any other value is returned unchecked, and
      // callers only load baselines for values above zero.
      if (baselineId != 0) {
        result = baselineId;
      }
    } else {
      long baselineId = mmc.getBaselineId();
      if (baselineId > 0) {
        MetricBaselineProto.Baseline baselineProto = entityCache.getMetricBaselineById(baselineId);
        if (baselineProto != null) {
          // The id is taken from the cached baseline, so an id missing from the cache yields
          // NO_BASELINE.
          result = baselineProto.getId();
        }
      }
    }
    return result;
  }

  /**
   * Account of the current request, passed to the baseline readers; fetching it can fail with
   * UnauthorizedAccessException.
   */
  private AccountProto.Account _getCurrentAccountProto() throws UnauthorizedAccessException {
    return controllerRequestContextService.getCurrentAccountProto();
  }

}
