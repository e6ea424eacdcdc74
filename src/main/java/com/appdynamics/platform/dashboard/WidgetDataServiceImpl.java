/*
 * Turns dashboard metric queries into widget payloads: single-value labels, gauges, pies and
 * graphs. Every widget method sends each query through getMetricDataForMetricMatchCriteria, where
 * a configuration switch picks either a granularity-aware query service or an older query service
 * that may sit behind a UI metric-data cache. Both paths fill a new MetricDataResult through a
 * search-strategy callback, which first allocates parallel arrays (metric data, definitions, paths
 * and optional baseline data) and then fills them row by row. The widget builders walk those
 * arrays by the same index, resolve display entity names for all rows in one batch call, and
 * rename default-transaction overflow series. Graphs also append baseline series after the metric
 * series.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.controller.api.metadata.service.EntitySelectorService;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.platform.dashboard.cache.CacheValueWrapper;
import com.appdynamics.platform.dashboard.cache.IRetrieveUiData;
import com.appdynamics.platform.dashboard.cache.IUiMetricDataCacheManager;
import com.appdynamics.platform.dashboard.db.WidgetMetricMatchCriteriaDao;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.constants.MetricDataResultStatus;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataResult;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.ASeriesData;
import com.fenvetra.ee.controller.api.dto.customdashboard.GaugeSeriesData;
import com.fenvetra.ee.controller.api.dto.customdashboard.GaugeWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.GraphWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.PieSeriesData;
import com.fenvetra.ee.controller.api.dto.customdashboard.PieWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.IEntityAndMetricSearchStrategy;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only instance fields are injected collaborators, set once in the constructor. Each call
 * builds its own MetricDataResult and strategy object, so no request data is kept between calls.
 */
@Singleton
public class WidgetDataServiceImpl implements WidgetDataService {
    private static final Logger logger = LoggerFactory
            .getLogger(WidgetDataServiceImpl.class);

    /**
     * Prepended to the baseline metric name, or to the metric display name when no baseline name
     * is known, to label the baseline in a metric label. For example, baseline name "X" gives
     * "Baseline of X".
     */
    private final static String BASELINE_PREFIX = "Baseline of ";
    /**
     * Business-transaction metric-name prefix: the trimmed transaction category followed by the
     * "|" path separator. getRelatedEntityDefinition(MetricData) tests names against it first and
     * also hands it to the id extraction.
     */
    private static final String BT_PREFIX = BusinessTransactionEntity.BTS_METRIC_CATEGORY_TRIMMED + "|";

    /**
     * Consulted only on the non-granularity path, and only while the UI metric-data cache flag is
     * on.
     */
    private final IUiMetricDataCacheManager uiMetricDataCacheManager;
    /**
     * Finds stored series criteria by widget GUID and series name for
     * getMetricDataResultForWidgetSeries.
     */
    private final WidgetMetricMatchCriteriaDao widgetMetricMatchCriteriaDao;
    /**
     * Supplies the current account for the tenancy check on stored criteria.
     */
    private final IAccountManagerInternal accountMgr;
    /**
     * Used only when renaming overflow transactions, to fetch the tier name.
     */
    private final IApplicationComponentManagerInternal appComponentMgr;
    /**
     * Turns the batch of related EntityDefinitions into display names, one per metric row.
     */
    private final EntitySelectorService entitySelectorService;
    private final CustomDashQueryService customDashQueryService;
    private final CustomDashQueryServiceV2 customDashQueryServiceV2;
    /**
     * Holds the switch that decides which of the two query services serves every metric request.
     */
    private final IConfigurationManagerInternal configurationManager;

    @Inject
    public WidgetDataServiceImpl(final IUiMetricDataCacheManager uiMetricDataCacheManager, final WidgetMetricMatchCriteriaDao widgetMetricMatchCriteriaDao, final IAccountManagerInternal accountMgr, final IApplicationComponentManagerInternal appComponentMgr, final EntitySelectorService entitySelectorService, final CustomDashQueryService customDashQueryService, final CustomDashQueryServiceV2 customDashQueryServiceV2, final IConfigurationManagerInternal configurationManager) {
        this.uiMetricDataCacheManager = uiMetricDataCacheManager;
        this.widgetMetricMatchCriteriaDao = widgetMetricMatchCriteriaDao;
        this.accountMgr = accountMgr;
        this.appComponentMgr = appComponentMgr;
        this.entitySelectorService = entitySelectorService;
        this.customDashQueryService = customDashQueryService;
        this.customDashQueryServiceV2 = customDashQueryServiceV2;
        this.configurationManager = configurationManager;
    }

    /**
     * Builds a single-value label for one criteria, with tenancy and permission checks on. Real
     * values appear only when exactly one metric with one timeslice comes back. Any other outcome,
     * including an error status, several matched metrics or several timeslices, yields a
     * placeholder label.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public MetricLabelInfo getMetricLabelValue(final WidgetMetricMatchCriteriaV2 criteria, final TimeRangeSpecifier trs, final int maxDataPointsPerMetric) throws ServerException {
        final MetricMatchCriteria mmc = criteria.getMetricMatchCriteria();

        // The utility derives the function type from the criteria. Its enum name, or an empty
        // string when there is none, becomes the label's function type in both the real and the
        // placeholder label.
        final FunctionType functionType = WidgetDataServiceUtil.extractFunctionType(criteria);
        final String type = (functionType == null) ? StringUtils.EMPTY : functionType.name();

        String baselineName = null;
        String baselineValue = null;
        long granularityInMinutes = 0;

        final MetricDataResult result = getMetricDataForMetricMatchCriteria(mmc, false, trs, maxDataPointsPerMetric);
        if (isValidMetricData(result.getMetricData())) {
            final MetricData md = result.getMetricData()[0];
            final String valueString = WidgetDataServiceUtil.getMetricValueString(md.getDataTimeslices()[0], functionType, mmc.usesMathExpression());
            // Math-expression criteria are labelled with the criteria's own name. Otherwise the
            // metric name is used, or the logical name when the result has exactly one definition
            // and one data row, with every "|" turned into " > ". For example, "A|B|C" becomes "A
            // > B > C".
            final String displayName = mmc.usesMathExpression() ? criteria.getName() : getMetricDisplayName(md.getMetricName(), result);

            // Baseline fields are filled only when a baseline was requested, either as the active
            // baseline or by a positive id, and the first baseline row exists with a timeslice
            // array. The baseline value is formatted with no function type (null), so it is shown
            // as the raw slice value.
            if ((mmc.isUseActiveBaseline() || mmc.getBaselineId() > 0) && isValidBaselineMetricData(result.getBaselineMetricData())) {
                final MetricData baselineMetric = result.getBaselineMetricData()[0];
                final MetricDataTimeslice baselineTimeslice = baselineMetric.getDataTimeslices()[0];
                baselineValue = WidgetDataServiceUtil.getMetricValueString(baselineTimeslice, null, mmc.usesMathExpression());
                baselineName = baselineMetric.getMetricName();
            }

            // Always built, even when no baseline was requested. With no baseline data and display
            // name "A > B", the result is "Baseline of A > B" while baselineValue stays null.
            final String baselineNameOrDisplayName = StringUtils.isNotEmpty(baselineName) ? BASELINE_PREFIX + baselineName : BASELINE_PREFIX + displayName;

            // Taken from the metric row, not the baseline row. It stays 0 on the placeholder path.
            granularityInMinutes = md.getGranularityMinutes();

            return getMetricLabelInfo(result, valueString, displayName, type, baselineNameOrDisplayName, baselineValue, mmc.getBaselineId(), granularityInMinutes);
        }

        // The placeholder label uses "--" for the value, name, baseline name and baseline value,
        // baseline id -1 and granularity 0. The real function-type string is still used, and the
        // first metric definition is still attached when the result has one.
        return getMetricLabelInfo(result, "--", "--", type, "--", "--", -1, granularityInMinutes);
    }

    /**
     * Single entry point for metric data, used by every widget method here. When the configuration
     * enables the granularity query, maxDataPointsPerMetric is passed through and the UI cache is
     * never used. Otherwise maxDataPointsPerMetric is ignored and the result may come from the
     * cache.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MetricDataResult getMetricDataForMetricMatchCriteria(final MetricMatchCriteria metricMatchCriteria, final boolean disableTenancyAndPermChecks, final TimeRangeSpecifier trs, final int maxDataPointsPerMetric) throws ServerException {
        if (isMetricQueryEnabledWithGranularity()) {
            return getMetricDataForMMCWithGranularityInternal(metricMatchCriteria, disableTenancyAndPermChecks, trs, maxDataPointsPerMetric);
        }

        return getMetricDataWithoutGranularity(metricMatchCriteria, disableTenancyAndPermChecks, trs);
    }

    /**
     * Runs a criteria that was saved with a widget, looked up by widget GUID and series name. The
     * same tenancy rules apply as for criteria passed in directly.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MetricDataResult getMetricDataResultForWidgetSeries(final String widgetGuid, final String mmcName, final TimeRangeSpecifier trs, final boolean disableTenancyAndPermChecks, final int maxDataPointsPerMetric) throws ServerException {
        final MetricMatchCriteriaEntity mmcEntity = widgetMetricMatchCriteriaDao.getMmcByGuidAndMmcName(widgetGuid, mmcName);
        // An unknown criteria is reported through the result status rather than an exception, so
        // callers must check getResult() before reading data arrays, which are left unset here.
        if (mmcEntity == null) {
            final MetricDataResult result = new MetricDataResult();
            result.setResult(MetricDataResultStatus.METRIC_MATCH_CRITERIA_NOT_FOUND);
            return result;
        }

        // Check tenancy for metric match criteria
        if (!disableTenancyAndPermChecks && !mmcEntity.getApplication().isAssignedToAccount(this.accountMgr.getCurrentAccountEntity())) {
            // A criteria whose application is not assigned to the current account raises a
            // not-found exception. This check is skipped entirely when the caller disables tenancy
            // and permission checks.
            throw new ObjectNotFoundException("Metric match criteria not found");
        }

        // The stored entity is converted to its DTO and queried with the caller's own check flag.
        return getMetricDataForMetricMatchCriteria(mmcEntity.toDTO(), disableTenancyAndPermChecks, trs, maxDataPointsPerMetric);
    }

    /**
     * Builds one inner series array per query, keeping the order of the input.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GaugeWidgetData getGaugeWidgetData(final MetricQuery[] metricQueries, final int maxDataPointsPerMetric) throws ServerException {

        // A null query adds a null slot, so output positions line up with the request array. A
        // query whose data is unavailable instead adds an empty, non-null array.
        final List<GaugeSeriesData[]> gaugeSeriesDataList = new ArrayList<>();
        for (final MetricQuery metricQuery : metricQueries) {
            if (metricQuery == null) {
                gaugeSeriesDataList.add(null);
            } else {
                final MetricMatchCriteria mmc = metricQuery.getMetricMatchCriteria();
                // Each query carries its own time range. Tenancy and permission checks stay on
                // (false).
                final MetricDataResult mdr = getMetricDataForMetricMatchCriteria(mmc, false, metricQuery.getTimeRangeSpecifier(), maxDataPointsPerMetric);
                final List<GaugeSeriesData> queryGaugeSeriesDataList = getGaugeSeriesData(metricQuery, mmc.usesMathExpression(), mmc.getMetricExpression(), mdr);

                GaugeSeriesData[] qGsdArray = new GaugeSeriesData[queryGaugeSeriesDataList.size()];
                qGsdArray = queryGaugeSeriesDataList.toArray(qGsdArray);

                gaugeSeriesDataList.add(qGsdArray);
            }
        }

        // The list of per-query arrays is copied into a two-dimensional array, using an outer
        // array sized to the list so toArray fills it in place.
        final GaugeWidgetData gaugeWidgetData = new GaugeWidgetData();
        GaugeSeriesData[][] gsdArray = new GaugeSeriesData[gaugeSeriesDataList.size()][];
        gsdArray = gaugeSeriesDataList.toArray(gsdArray);
        gaugeWidgetData.setGaugeSeriesData(gsdArray);
        return gaugeWidgetData;
    }

    /**
     * Same structure as getGaugeWidgetData. Null queries become null slots and each other query
     * becomes an array, possibly empty, of pie series.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PieWidgetData getPieWidgetData(final MetricQuery[] metricQueries, final int maxDataPointsPerMetric) throws ServerException {
        final List<PieSeriesData[]> pieSeriesDataList = new ArrayList<>();
        for (final MetricQuery metricQuery : metricQueries) {
            if (metricQuery == null) {
                pieSeriesDataList.add(null);
            } else {
                final MetricMatchCriteria mmc = metricQuery.getMetricMatchCriteria();
                final TimeRangeSpecifier trs = metricQuery.getTimeRangeSpecifier();
                final boolean seriesUsesMathExpression = mmc.usesMathExpression();
                final AMetricExpression metricExpression = mmc.getMetricExpression();
                final MetricDataResult mdr = getMetricDataForMetricMatchCriteria(mmc, false, trs, maxDataPointsPerMetric);
                // Raises IllegalOperationException for any metric with more than one timeslice,
                // which fails the whole pie request.
                final List<PieSeriesData> queryPieSeriesDataList = getPieSeriesData(metricQuery, seriesUsesMathExpression, metricExpression, mdr);
                final PieSeriesData[] qPsdArray = queryPieSeriesDataList.toArray(new PieSeriesData[queryPieSeriesDataList.size()]);
                pieSeriesDataList.add(qPsdArray);
            }
        }

        final PieSeriesData[][] psdArray = pieSeriesDataList.toArray(new PieSeriesData[pieSeriesDataList.size()][]);
        final PieWidgetData pieWidgetData = new PieWidgetData();
        pieWidgetData.setPieSeriesData(psdArray);
        return pieWidgetData;
    }

    /**
     * Builds graph series per query. metricMatchCriteriaMetricBaselineMap is looked up by
     * criteria, and baseline series are added only for criteria present in it. A null map adds no
     * baselines.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GraphWidgetData getGraphWidgetData(final MetricQuery[] metricQueries, final Map<MetricMatchCriteria, MetricBaseline> metricMatchCriteriaMetricBaselineMap, final int maxDataPointsPerMetric) throws ServerException {
        final GraphWidgetData graphWidgetData = new GraphWidgetData();

        final List<GraphSeriesData[]> graphSeriesDataList = new ArrayList<>();
        for (final MetricQuery metricQuery : metricQueries) {
            if (metricQuery == null) {
                graphSeriesDataList.add(null);
                continue;
            }

            final List<GraphSeriesData> queryGraphSeriesDataList = new ArrayList<>();
            final MetricMatchCriteria mmc = metricQuery.getMetricMatchCriteria();
            final TimeRangeSpecifier trs = metricQuery.getTimeRangeSpecifier();
            final boolean seriesUsesMathExpression = mmc.usesMathExpression();
            final MetricDataResult mdr = getMetricDataForMetricMatchCriteria(mmc, false, trs, maxDataPointsPerMetric);

            // A null result from any query makes the whole method return null, dropping the series
            // already built for earlier queries.
            if (mdr == null) {
                return null;
            }

            // A status other than DATA_AVAILABLE, or absent data, leaves this query with an empty
            // inner array.
            if (mdr.getResult() == MetricDataResultStatus.DATA_AVAILABLE && mdr.getMetricData() != null) {
                // Series ids run from 1 within each query. For example, three metric rows get ids
                // 1, 2 and 3.
                int sequenceId = 0;
                // Indexed in step with the metric data rows. When raw metric names are requested
                // every entry is null.
                final String[] relatedEntityNames = getRelatedEntityNames(mdr, metricQuery.isShowRawMetricName(), false);
                for (int i = 0; i < mdr.getMetricData().length; i++) {
                    final MetricData md = mdr.getMetricData()[i];
                    final String logicalMetricName = MetricDataResult.getLogicalMetricName(i, mdr);
                    final MetricDefinition metricDefinition = mdr.getMetricDefinitions()[i];

                    // Defaults to VALUE. Only a single leaf expression supplies its own function
                    // type, so math expressions keep VALUE. The value is the same for every row of
                    // one query.
                    FunctionType functionType = FunctionType.VALUE;
                    final AMetricExpression metricExpression = mmc.getMetricExpression();
                    if (metricExpression instanceof LeafMetricExpression) {
                        final LeafMetricExpression leafMetricExpression = (LeafMetricExpression) metricExpression;
                        functionType = leafMetricExpression.getFunctionType();
                    }

                    final GraphSeriesData gsd = new GraphSeriesData();
                    // -1L as the baseline id marks this as a metric series, not a baseline series.
                    gsd.populate(metricQuery, logicalMetricName, metricDefinition, md, relatedEntityNames[i], functionType, -1L, seriesUsesMathExpression, ++sequenceId);
                    // Must run after populate, because it rewrites the name fields that populate
                    // has just set.
                    replaceOverflowBTName(gsd, metricDefinition);

                    queryGraphSeriesDataList.add(gsd);
                }

                // sequenceId is passed by value, so baseline ids continue after the metric rows.
                // With three metric rows, their baselines get 4, 5 and 6.
                addBaselineToGraphSeriesList(metricMatchCriteriaMetricBaselineMap, metricQuery, queryGraphSeriesDataList, mdr, sequenceId);
            }

            GraphSeriesData[] qGsdArray = new GraphSeriesData[queryGraphSeriesDataList.size()];
            qGsdArray = queryGraphSeriesDataList.toArray(qGsdArray);

            graphSeriesDataList.add(qGsdArray);
        }

        GraphSeriesData[][] gsdArray = new GraphSeriesData[graphSeriesDataList.size()][];
        gsdArray = graphSeriesDataList.toArray(gsdArray);
        graphWidgetData.setGraphSeriesData(gsdArray);

        return graphWidgetData;
    }

    /**
     * Read on every request rather than fixed at construction, so each query follows the current
     * configuration value.
     */
    private boolean isMetricQueryEnabledWithGranularity() {
        return this.configurationManager.isMetricQueryServiceEnabledWithGranularity();
    }

    /**
     * Legacy query path. When the cache flag is off it queries directly. Otherwise the cache
     * manager either returns a stored value or calls the supplied retriever to compute one. The
     * result is logged on every branch.
     */
    private MetricDataResult getMetricDataWithoutGranularity(final MetricMatchCriteria metricMatchCriteria, final boolean disableTenancyAndPermChecks, final TimeRangeSpecifier trs) throws ServerException {
        if (!ControllerFlags.getInstance().isUiMetricDataCacheManagerEnabled()) {
            final MetricDataResult result = getMetricDataForMMCWithoutGranularityInternal(metricMatchCriteria, disableTenancyAndPermChecks, trs);
            logMetricDataResult(metricMatchCriteria, result);
            return result;
        }

        final Optional<CacheValueWrapper<MetricDataResult>> cacheValue =
                this.uiMetricDataCacheManager.get(metricMatchCriteria, trs, new IRetrieveUiData<MetricDataResult>() {
                    @Override
                    public MetricDataResult retrieveData() throws ServerException {
                        return getMetricDataForMMCWithoutGranularityInternal(metricMatchCriteria, disableTenancyAndPermChecks, trs);
                    }

                    @Override
                    public MetricDataResult retrieveData(final TimeRangeSpecifier trs) throws ServerException {
                        return getMetricDataForMMCWithoutGranularityInternal(metricMatchCriteria, disableTenancyAndPermChecks, trs);
                    }
                });

        if (cacheValue.isPresent()) {
            final MetricDataResult result = cacheValue.get().getValue();
            logMetricDataResult(metricMatchCriteria, result);
            return result;
        } else {
            // An empty cache lookup yields a bare MetricDataResult with no data arrays. The widget
            // builders and the label method treat that as "no data" and produce no series or a
            // placeholder.
            final MetricDataResult result = new MetricDataResult();
            logMetricDataResult(metricMatchCriteria, result);
            return result;
        }
    }

    /**
     * Appends baseline series only when all of these hold: the criteria requests a baseline,
     * baseline data came back, the map is non-null, and the map holds a baseline for this
     * criteria.
     */
    private void addBaselineToGraphSeriesList(final Map<MetricMatchCriteria, MetricBaseline> metricMatchCriteriaMetricBaselineMap, final MetricQuery metricQuery,
                                              final List<GraphSeriesData> queryGraphSeriesDataList, final MetricDataResult mdr, int sequenceId) throws ServerException {
        final MetricMatchCriteria mmc = metricQuery.getMetricMatchCriteria();
        final boolean seriesUsesMathExpression = mmc.usesMathExpression();
        if ((mmc.isUseActiveBaseline() || mmc.getBaselineId() > 0) && mdr.getBaselineMetricData() != null && metricMatchCriteriaMetricBaselineMap != null) {
            // Index i runs over the metric-data length. Both strategies allocate the baseline
            // array with the same row count as the metric data, so the indexes line up.
            final String[] relatedBaselineEntityNames = getRelatedEntityNames(mdr, metricQuery.isShowRawMetricName(), true);
            final MetricBaseline baseline = metricMatchCriteriaMetricBaselineMap.get(mmc);
            if (baseline != null) {
                for (int i = 0; i < mdr.getBaselineMetricData().length; i++) {
                    final MetricData md = mdr.getBaselineMetricData()[i];
                    // Rows with no baseline data are skipped. Their ids are not consumed, so the
                    // remaining baseline ids stay consecutive.
                    if (md != null) {
                        final String logicalMetricsName = MetricDataResult.getLogicalMetricName(i, mdr);
                        final MetricDefinition metricDefinition = mdr.getMetricDefinitions()[i];

                        // Baseline data without a name takes the name of the matching metric data
                        if (md.getMetricName() == null) {
                            // This writes into the result's own MetricData object, so the borrowed
                            // name stays on it for any later reader of the same result.
                            md.setMetricName(mdr.getMetricData()[i].getMetricName());
                        }

                        final GraphSeriesData gsd = new GraphSeriesData();
                        // Baseline series carry no function type (null) and the id of the mapped
                        // baseline, which is how they differ from the metric series populated with
                        // -1L.
                        gsd.populate(metricQuery, logicalMetricsName, metricDefinition, md, relatedBaselineEntityNames[i], null, baseline.getId(), seriesUsesMathExpression, ++sequenceId);
                        replaceOverflowBTName(gsd, metricDefinition);
                        queryGraphSeriesDataList.add(gsd);
                    }
                }
            }
        }
    }

    /**
     * Shared logic for gauges. It first checks every row and throws IllegalOperationException if
     * any metric has more than one timeslice, so nothing is built for a multi-slice result. Error
     * statuses or absent data give an empty list.
     */
    private List<GaugeSeriesData> getGaugeSeriesData(final MetricQuery metricQuery, final boolean seriesUsesMathExpression, final AMetricExpression metricExpression, final MetricDataResult mdr) throws ServerException {
        final List<GaugeSeriesData> queryGaugeSeriesDataList = new ArrayList<>();
        if (mdr.getResult() == MetricDataResultStatus.DATA_AVAILABLE && mdr.getMetricData() != null) {
            for (final MetricData md : mdr.getMetricData()) {
                if (md.getDataTimeslices().length > 1) {
                    throw new IllegalOperationException("Expected one timeslice for query");
                }
            }
            final String[] relatedEntityNames = getRelatedEntityNames(mdr, metricQuery.isShowRawMetricName(), false);
            int sequenceId = 0;
            for (int i = 0; i < mdr.getMetricData().length; i++) {
                final MetricData md = mdr.getMetricData()[i];
                final String logicalMetricsName = MetricDataResult.getLogicalMetricName(i, mdr);
                final MetricDefinition metricDefinition = mdr.getMetricDefinitions()[i];

                FunctionType functionType = FunctionType.VALUE;
                // Non-leaf expressions keep VALUE.
                if (metricExpression instanceof LeafMetricExpression) {
                    final LeafMetricExpression leafMetricExpression = (LeafMetricExpression) metricExpression;
                    functionType = leafMetricExpression.getFunctionType();
                }

                final GaugeSeriesData gsd = new GaugeSeriesData();
                // Series ids start at 1 for each query. -1L marks a non-baseline series.
                gsd.populate(metricQuery, logicalMetricsName, metricDefinition, md, relatedEntityNames[i], functionType, -1L, seriesUsesMathExpression, ++sequenceId);
                replaceOverflowBTName(gsd, metricDefinition);
                queryGaugeSeriesDataList.add(gsd);
            }
        }
        return queryGaugeSeriesDataList;
    }

    /**
     * Mirrors getGaugeSeriesData for pie series: it rejects multi-timeslice rows, returns an empty
     * list for unavailable data, and numbers series from 1.
     */
    private List<PieSeriesData> getPieSeriesData(final MetricQuery metricQuery, final boolean seriesUsesMathExpression, final AMetricExpression metricExpression, final MetricDataResult mdr) throws ServerException {
        final List<PieSeriesData> queryPieSeriesDataList = new ArrayList<>();
        if (mdr.getResult() == MetricDataResultStatus.DATA_AVAILABLE && mdr.getMetricData() != null) {
            for (final MetricData md : mdr.getMetricData()) {
                if (md.getDataTimeslices().length > 1) {
                    throw new IllegalOperationException("Expected one timeslice for query");
                }
            }
            final String[] relatedEntityNames = getRelatedEntityNames(mdr, metricQuery.isShowRawMetricName(), false);
            int sequenceId = 0;
            for (int i = 0; i < mdr.getMetricData().length; i++) {
                final MetricData md = mdr.getMetricData()[i];
                final String logicalMetricsName = MetricDataResult.getLogicalMetricName(i, mdr);
                final MetricDefinition metricDefinition = mdr.getMetricDefinitions()[i];

                FunctionType functionType = FunctionType.VALUE;
                if (metricExpression instanceof LeafMetricExpression) {
                    final LeafMetricExpression leafMetricExpression = (LeafMetricExpression) metricExpression;
                    functionType = leafMetricExpression.getFunctionType();
                }

                final PieSeriesData psd = new PieSeriesData();
                psd.populate(metricQuery, logicalMetricsName, metricDefinition, md, relatedEntityNames[i], functionType, -1L, seriesUsesMathExpression, ++sequenceId);
                replaceOverflowBTName(psd, metricDefinition);
                queryPieSeriesDataList.add(psd);
            }
        }
        return queryPieSeriesDataList;
    }

    /**
     * Returns one display name per metric row. When raw names are requested it returns an array of
     * nulls of that length without calling the selector service. For baseline rows it reads the
     * baseline array at the same indexes.
     */
    private String[] getRelatedEntityNames(final MetricDataResult mdr, final boolean showRawMetricName, final boolean isBaseline) throws ServerException {
        final int length = mdr.getMetricData().length;
        String[] relatedEntityNames = new String[length];
        if (!showRawMetricName) {
            final EntityDefinition[] entityDefinitions = new EntityDefinition[length];
            for (int i = 0; i < length; i++) {
                final MetricData md;

                if (isBaseline) {
                    md = mdr.getBaselineMetricData()[i];
                } else {
                    md = mdr.getMetricData()[i];
                }

                // The entity is taken from the metric-name prefix first, falling back to the
                // entity recorded on the row's definition. When both give null, a null entry is
                // sent to the selector service for that row.
                EntityDefinition entityDefinition = getRelatedEntityDefinition(md);
                if (entityDefinition == null) {
                    final MetricDefinition metricDefinition = mdr.getMetricDefinitions()[i];
                    entityDefinition = getRelatedEntityDefinition(metricDefinition);
                }
                entityDefinitions[i] = entityDefinition;
            }
            // One batched lookup for all rows. Callers index the returned array by row number, so
            // it is expected to have the same length and order as the input.
            relatedEntityNames = this.entitySelectorService.getEntityNames(entityDefinitions);
        }
        return relatedEntityNames;
    }

    /**
     * Prefixes are tested in order (business transaction, error, unresolved backend), and the
     * first match decides the entity type. Null metric data, a null name or an unmatched name
     * gives null.
     */
    private EntityDefinition getRelatedEntityDefinition(final MetricData md) throws ServerException {
        // derive the entity from the metric name prefix (BT, error or unresolved backend)
        if (md != null && md.getMetricName() != null) {
            final String metricName = md.getMetricName();
            if (metricName.startsWith(BT_PREFIX)) {
                // The utility derives the numeric entity id from the full metric name, given the
                // prefix that matched.
                final long entityId = WidgetDataServiceUtil.extractEntityIdFromMetricName(BT_PREFIX, metricName);
                return new EntityDefinition(EntityType.BUSINESS_TRANSACTION, entityId);
            } else if (metricName.startsWith(ApplicationDiagnosticDataEntity.ADD_ERROR_CATEGORY_PREFIX_TRIMMED)) {
                final long entityId = WidgetDataServiceUtil.extractEntityIdFromMetricName(ApplicationDiagnosticDataEntity.ADD_ERROR_CATEGORY_PREFIX_TRIMMED, metricName);
                return new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, entityId);
            } else if (metricName.startsWith(UnresolvedBackendCallInfoEntity.UNRESOLVED_BACKEND_PREFIX)) {
                final long entityId = WidgetDataServiceUtil.extractEntityIdFromMetricName(UnresolvedBackendCallInfoEntity.UNRESOLVED_BACKEND_PREFIX, metricName);
                return new EntityDefinition(EntityType.BACKEND, entityId);
            }

            return null;
        }
        return null;
    }

    /**
     * Returns the definition's entity only when one is present and it carries an entity type.
     * Otherwise it returns null so the caller can send a null entry.
     */
    private EntityDefinition getRelatedEntityDefinition(final MetricDefinition metricDefinition) {
        if (metricDefinition != null && metricDefinition.getEntityDefinition() != null && metricDefinition.getEntityDefinition().getEntityType() != null) {
            return metricDefinition.getEntityDefinition();
        }
        return null;
    }

    // If BT name contains "_APPDYNAMICS_DEFAULT_TX_", then replace it with "All Other Traffic - <Tier>"
    private void replaceOverflowBTName(final ASeriesData sd, final MetricDefinition metricDefinition) {
        // The display name and the logical name are checked and rewritten independently. Both must
        // be non-null here, since contains is called on them directly.
        if (sd.getName().contains("_APPDYNAMICS_DEFAULT_TX_")) {
            sd.setName(getBTMetricName(metricDefinition, sd.getName()));
        }

        if (sd.getLogicalMetricName().contains("_APPDYNAMICS_DEFAULT_TX_")) {
            sd.setLogicalMetricName(getBTMetricName(metricDefinition, sd.getLogicalMetricName()));
        }
    }

    /**
     * Replaces every occurrence of the default-transaction marker in name. metricDefinition and
     * its entity definition must be non-null, since they are read without checks.
     */
    private String getBTMetricName(final MetricDefinition metricDefinition, final String name) {
        ApplicationComponent component = null;
        // Only an application-component entity identifies a tier to look up. Any other entity type
        // takes the fallback wording.
        if (metricDefinition.getEntityDefinition().getEntityType() == EntityType.APPLICATION_COMPONENT) {
            try {
                component = this.appComponentMgr.getApplicationComponentById(metricDefinition.getEntityDefinition().getEntityId());
            } catch (final Exception ex) {
                logger.warn("Couldn't find the ApplicationComponent.", ex);
            }
        }

        if (component != null) {
            // For example, a tier named "web" turns the marker into "All Other Traffic - web".
            return name.replace("_APPDYNAMICS_DEFAULT_TX_", "All Other Traffic - " + component.getName());
        } else {
            // With no component, the " - " separator is stripped from "All Other Traffic - ", so
            // the marker becomes plain "All Other Traffic".
            return name.replace("_APPDYNAMICS_DEFAULT_TX_", ("All Other Traffic - ").replace(" - ", ""));
        }
    }

    /**
     * Runs the legacy search and collects its rows into a new result through the callback strategy
     * below. The result is returned once the search call returns, holding whatever the callbacks
     * wrote during it.
     */
    private MetricDataResult getMetricDataForMMCWithoutGranularityInternal(final MetricMatchCriteria mmc, final boolean disableTenancyAndPermChecks, final TimeRangeSpecifier trs) throws ServerException {
        final MetricDataResult result = new MetricDataResult();

        final IEntityAndMetricSearchStrategy strategy = new IEntityAndMetricSearchStrategy() {
            // Index of the next row to fill. It advances once per processed row.
            private int counter = 0;

            @Override
            public void preProcessMetricDataResult(final int numRows, final boolean hasBaselineData) {
                result.setMetricData(new MetricData[numRows]);
                result.setMetricDefinitions(new MetricDefinition[numRows]);
                // The baseline array exists only when the search reports baseline data. Otherwise
                // it stays null, and incoming baselineData is dropped in processMetricDataResult.
                if (hasBaselineData) {
                    result.setBaselineMetricData(new MetricData[numRows]);
                }
                result.setMetricPaths(new String[numRows]);
                result.setResult(MetricDataResultStatus.DATA_AVAILABLE);
            }

            @Override
            public void processMetricDataResult(final EntityDefinition entity, final MetricDefinition metricDefinition, final String metricPath, final MetricData data, final MetricData baselineData) {
                result.getMetricData()[this.counter] = data;
                result.getMetricDefinitions()[this.counter] = metricDefinition;
                if (result.getBaselineMetricData() != null) {
                    result.getBaselineMetricData()[this.counter] = baselineData;
                }
                result.getMetricPaths()[this.counter] = metricPath;
                // Rows are stored in call order. More calls than the numRows given to
                // preProcessMetricDataResult would run past the arrays.
                this.counter++;
            }

            @Override
            public void processSearchError(final MetricDataResultStatus resultStatus, final EntityDefinition[] missingEntities) {
                // Overwrites the status, including a DATA_AVAILABLE set earlier, and records the
                // missing entities. Arrays already allocated are left as they are.
                result.setResult(resultStatus);
                result.setMissingEntities(missingEntities);
            }
        };

        this.customDashQueryService.searchForMetricsAndApplyStrategy(mmc, trs, disableTenancyAndPermChecks, strategy);
        return result;
    }

    /**
     * Granularity-aware counterpart of the legacy path. It passes maxDataPoints to the search,
     * converts each MetricDataV2 row to MetricData, and logs the result itself because this path
     * skips the caching wrapper.
     */
    private MetricDataResult getMetricDataForMMCWithGranularityInternal(final MetricMatchCriteria mmc, final boolean disableTenancyAndPermChecks, final TimeRangeSpecifier trs, final int maxDataPoints) throws ServerException {
        final MetricDataResult result = new MetricDataResult();

        final CustomDashQueryServiceV2.EntityAndMetricSearchStrategy strategy = new CustomDashQueryServiceV2.EntityAndMetricSearchStrategy() {
            private int counter = 0;

            @Override
            public void preProcessMetricDataResult(final int numRows, final boolean hasBaselineData) {
                result.setMetricData(new MetricData[numRows]);
                result.setMetricDefinitions(new MetricDefinition[numRows]);
                if (hasBaselineData) {
                    result.setBaselineMetricData(new MetricData[numRows]);
                }
                result.setMetricPaths(new String[numRows]);
                result.setResult(MetricDataResultStatus.DATA_AVAILABLE);
            }

            @Override
            public void processMetricDataResult(final EntityDefinition entity, final MetricDefinition metricDefinition, final String metricPath, final MetricDataV2 data, final MetricDataV2 baselineData) throws ServerException {
                // Rows are converted as they arrive, so the result holds only MetricData and the
                // widget builders handle both paths the same way.
                final MetricData convertedMetricData = MetricDataConversionUtil.toMetricData(data);
                result.getMetricData()[this.counter] = convertedMetricData;
                result.getMetricDefinitions()[this.counter] = metricDefinition;
                if (result.getBaselineMetricData() != null) {
                    // The baseline row is converted only when the baseline array was allocated in
                    // preProcessMetricDataResult.
                    final MetricData convertedBaselineMetricData = MetricDataConversionUtil.toMetricData(baselineData);
                    result.getBaselineMetricData()[this.counter] = convertedBaselineMetricData;
                }
                result.getMetricPaths()[this.counter] = metricPath;
                this.counter++;
            }

            @Override
            public void processSearchError(final MetricDataResultStatus resultStatus, final EntityDefinition[] missingEntities) {
                result.setResult(resultStatus);
                result.setMissingEntities(missingEntities);
            }
        };

        this.customDashQueryServiceV2.searchForMetricsAndApplyStrategy(mmc, trs, maxDataPoints, disableTenancyAndPermChecks, strategy);
        logMetricDataResult(mmc, result);
        return result;
    }

    /**
     * valid configuration is a one metric with one metric data with one data slice
     */
    private boolean isValidMetricData(final MetricData[] metricData) {
        // Requires exactly one row with exactly one timeslice. metricData[0] is dereferenced
        // directly, so a lone null row is not accepted.
        return metricData != null
                && metricData.length == 1
                && metricData[0].getDataTimeslices().length == 1;
    }

    private boolean isValidBaselineMetricData(final MetricData[] metricData) {
        // Only the first baseline row is checked, since the label reads just that row's first
        // timeslice.
        return (metricData != null && (metricData[0] != null) && metricData[0].getDataTimeslices() != null);
    }

    /**
     * Writes one info line per result, and only while the dashboard logging flag is on and the
     * result is non-null. mmc must be non-null because its id is read.
     */
    private static void logMetricDataResult(final MetricMatchCriteria mmc, final MetricDataResult result) {
        if (ControllerFlags.getInstance().isCustomDashboardLoggingEnabled() && result != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Metric data result for mmc: ").append(mmc.getId());
            sb.append("Metric data result length: ").append(result.getMetricData() == null ? 0 : result.getMetricData().length);
            sb.append("Metric data result status: ").append(result.getResult());
            if (result.getMetricDefinitions() != null) {
                for (final MetricDefinition metricDefinition : result.getMetricDefinitions()) {
                    sb.append("Metric definitions: ").append(metricDefinition.toString());
                }
            }
            appendMetricData(result.getMetricData(), "Metric data: ", sb);
            appendMetricData(result.getBaselineMetricData(), "Metric baseline data: ", sb);
            logger.info("{}", sb);
        }
    }

    /**
     * A null array appends nothing. A null entry is appended as the text "null" by
     * StringBuilder.append(Object).
     */
    private static void appendMetricData(final MetricData[] metricData, final String label, final StringBuilder sb) {
        if (metricData != null) {
            for (final MetricData md : metricData) {
                sb.append(label).append(md);
            }
        }
    }

    /**
     * Starts from the raw metric name and switches to the logical name only when the result has
     * exactly one definition and one data row. Either way, "|" becomes " > ".
     */
    private static String getMetricDisplayName(final String metricName, final MetricDataResult metricDataResult) {
        String metricDisplayName = metricName;
        if (metricDataResult.getMetricDefinitions() != null && metricDataResult.getMetricDefinitions().length == 1 &&
                metricDataResult.getMetricData() != null && metricDataResult.getMetricData().length == 1) {
            metricDisplayName = MetricDataResult.getLogicalMetricName(0, metricDataResult);
        }
        // Display paths use " > " as the separator
        return metricDisplayName.replace("|", " > ");
    }
    
    /**
     * Attaches the first metric definition when the result has any, otherwise null. The same call
     * serves both the real and the placeholder label.
     */
    private static MetricLabelInfo getMetricLabelInfo(final MetricDataResult metricDataResult, final String numericValueStr, final String displayName, final String functionType, final String baselineDisplayName, final String baselineDisplayValue, final long baselineId, final long granularityInMinutes) {
        if ((metricDataResult.getMetricDefinitions() != null) && (metricDataResult.getMetricDefinitions().length > 0)) {
            return new MetricLabelInfo(numericValueStr, displayName, functionType, metricDataResult.getMetricDefinitions()[0], baselineDisplayName, baselineDisplayValue, baselineId, granularityInMinutes);
        }
        return new MetricLabelInfo(numericValueStr, displayName, functionType, null, baselineDisplayName, baselineDisplayValue, baselineId, granularityInMinutes);
    }

}
