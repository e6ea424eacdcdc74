package com.fenvetra.ee.controller.beans.ui;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.EUMPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricQuery;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileConfiguredPercentileNames;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * Session bean that turns EUM metric queries and metric paths into UI data objects, and looks up
 * entity summaries by entity definition.
 */
@Stateless
@Local(value = {IUIManager.class, IUIManagerInternal.class})
@Interceptors(value = {GuiceInterceptor.class})
public class UIManagerBean extends AControllerSessionBean
        implements IUIManagerInternal {
    private static Logger logger;
    @EJB
    private IMetricQueryManagerInternal metricQueryManager;
    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;
    @EJB
    private IApplicationManagerInternal applicationManager;
    @EJB
    private IApplicationDiagnosticDataManagerInternal applicationDiagnosticDataManager;
    @Inject
    private MetricBrowserService metricBrowserInternal;
    @Inject
    private BtService btService;

    @Inject
    private MetricQueryService metricQueryService;

    // The results are written into the MetricViewData objects held by the query. Nothing is
    // returned. The int argument is boxed, so the point limit is never null when called through
    // here.
    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    public void populateMetricViewData(EUMMetricQuery metricQuery, int maxDataPointsForGraphData) throws ServerException {
        this.populateMetricViewDataInternal(metricQuery, maxDataPointsForGraphData);
    }

    // A null query, or a query with no definitions, returns before any metric id lookup.
    private void populateMetricViewDataInternal(EUMMetricQuery metricQuery, Integer maxDataPointsForGraphData) throws ServerException {
        if (metricQuery == null) {
            return;
        }
        EUMMetricViewDataDefinition[] metricQueries = metricQuery.getMetricQueries();
        if (metricQueries == null || metricQueries.length < 1) {
            return;
        }
        boolean metricQueryIsRequestingGraphData = false;
        for (EUMMetricViewDataDefinition metricViewDataDefinition : metricQueries) {
            if (!metricViewDataDefinition.isFetchGraphData()) continue;
            metricQueryIsRequestingGraphData = true;
            break;
        }
        // Series data is fetched only when a point limit is given and at least one definition asks
        // for graph data. Otherwise only the rolled-up query runs.
        boolean fetchSeriesData = maxDataPointsForGraphData != null && metricQueryIsRequestingGraphData;
        String[] allMetricPaths = metricQuery.getAllMetricPaths();
        long[] metricIds = this.metricQueryManager.getMetricIdsByName(metricQuery.getApplicationId(), true, allMetricPaths);
        MetricData[] metricSeriesData = null;
        MetricData[] metricDataRolledUp = null;
        // Two query backends are chosen by configuration. Both return results keyed by application
        // id, and only this application's entry is used.
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            // The query service takes ids grouped by application, so the array is boxed into a
            // single-entry map for this one application.
            Collection<Long> metricIdsCollection = Arrays.stream(metricIds).boxed().collect(Collectors.toList());
            long applicationId = metricQuery.getApplicationId();
            Map<Long, Collection<Long>> metricIdsByAppId = Collections.singletonMap(applicationId, metricIdsCollection);
            List<MetricDataV2> metricDataV2RolledUp = (List) this.metricQueryService.getMetricDataRollup(metricIdsByAppId, EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier()).get(metricQuery.getApplicationId());
            metricDataRolledUp = MetricDataConversionUtil.toMetricDataArray(metricDataV2RolledUp);
            if (fetchSeriesData) {
                List<MetricDataV2> metricSeriesDataV2 = (List) this.metricQueryService.getMetricDataByMaxDataPoints(metricIdsByAppId, EntityType.APPLICATION, metricQuery.getTimeRangeSpecifier(), maxDataPointsForGraphData).get(metricQuery.getApplicationId());
                metricSeriesData = MetricDataConversionUtil.toMetricDataArray(metricSeriesDataV2);
            }
        } else {
            // The two calls differ only in the fifth argument. The result with true is kept as the
            // rolled-up data and the result with false as the series.
            metricDataRolledUp = (MetricData[])this.metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, new long[]{metricQuery.getApplicationId()}, metricIds, metricQuery.getTimeRangeSpecifier(), true, false).get(metricQuery.getApplicationId());
            if (fetchSeriesData) {
                metricSeriesData = (MetricData[])this.metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, new long[]{metricQuery.getApplicationId()}, metricIds, metricQuery.getTimeRangeSpecifier(), false, false).get(metricQuery.getApplicationId());
            }
        }
        // Definition i is paired with element i of each result array, so the arrays must come back
        // in the same order as the paths from getAllMetricPaths.
        for (int i = 0; i < metricQueries.length; ++i) {
            // Each definition is handled on its own, so a failure on one is logged and the rest
            // are still filled in.
            try {
                EUMMetricViewDataDefinition metricDef = metricQueries[i];
                MetricViewData metricViewData = metricDef.getMetricViewData();
                metricViewData.setMetricDataFromRolledUpData(metricDataRolledUp[i]);
                if (fetchSeriesData && metricDef.isFetchGraphData() && metricSeriesData != null) {
                    metricViewData.setMetricDataFromSeriesData(metricSeriesData[i], metricDef.isGraphDataNullsToZero());
                }
            }
            catch (Exception exception) {
                logger.severe("Fetching eum metric data: Failed to resolve metric id " + metricDataRolledUp[i].getMetricId());
            }
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    @AS3CodeGen(exclude = true)
    public MetricData[] fetchMetricSeriesDataForTimeRangeFromMetricPaths(long appId, String[] metricPaths, TimeRangeSpecifier timeRangeSpecifier, int targetGranularityInMins) throws ServerException {
        // Missing paths or a missing time range give an empty array, never null, and no lookup is
        // made.
        if (metricPaths == null || metricPaths.length <= 0 || timeRangeSpecifier == null) {
            return new MetricData[0];
        }
        long[] metricIds = this.metricQueryManager.getMetricIdsByName(appId, true, metricPaths);
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            List<Long> metricIdsAsList = Arrays.stream(metricIds).boxed().collect(Collectors.toList());
            Map<Long, Collection<Long>> metricIdsByAppId = Collections.singletonMap(appId, metricIdsAsList);
            List<MetricDataV2> metricDataV2s = (List) this.metricQueryService.getMetricDataByGranularity(metricIdsByAppId, EntityType.APPLICATION, timeRangeSpecifier, targetGranularityInMins).get(appId);
            return MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
        }
        // This branch does not pass targetGranularityInMins. It requests the same non-rolled-up
        // form used for series elsewhere in this class.
        MetricData[] metricDatas = (MetricData[])this.metricQueryManager.getMetricDataInternal(EntityType.APPLICATION, new long[]{appId}, metricIds, timeRangeSpecifier, false, false).get(appId);
        return metricDatas;
    }

    // Builds one summary per metric folder under metricQueryPath, holding rolled-up values and,
    // when percentile information is given, percentile values. Debug text is appended only when a
    // builder is passed.
    private Collection<EUMPerformanceSummary> getEUMPerformanceSummaries(long applicationId, TimeRangeSpecifier timeRange, String metricQueryPath, Set<String> whitelistedMetricNames, EUMPercentileInformation webPercentileInformation, EUMPercentileInformation mobilePercentileInformation, StringBuilder debugStringBuilder) throws ServerException {
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Calling metricBrowserInternal.getMetricDefinitionsOfPath(").append(applicationId).append(",").append(metricQueryPath).append(")").append("\n");
        }
        Map<MetricDefinition, List<String>> metricDefVsPath = this.metricBrowserInternal.getMetricDefinitionsOfPath(applicationId, metricQueryPath, null);
        // An empty whitelist keeps every metric. Otherwise a metric is kept only if the last
        // element of its path is in the set. Removal goes through the iterator so the map can be
        // changed while it is walked.
        if (!whitelistedMetricNames.isEmpty()) {
            Iterator<Map.Entry<MetricDefinition, List<String>>> iterator = metricDefVsPath.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<MetricDefinition, List<String>> entry = iterator.next();
                List<String> metricPath = entry.getValue();
                String metricName = metricPath.get(metricPath.size() - 1);
                if (whitelistedMetricNames.contains(metricName)) continue;
                iterator.remove();
            }
        }
        if (debugStringBuilder != null) {
            Set<Map.Entry<MetricDefinition, List<String>>> entrySet = metricDefVsPath.entrySet();
            Iterator<Map.Entry<MetricDefinition, List<String>>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<MetricDefinition, List<String>> mapEntry = iterator.next();
                debugStringBuilder.append("    ").append(mapEntry.getKey().getMetricName()).append(" [ ");
                Iterator<String> stringIterator = mapEntry.getValue().iterator();
                while (stringIterator.hasNext()) {
                    String pathElement = stringIterator.next();
                    debugStringBuilder.append('\"').append(pathElement).append('\"').append(", ");
                }
                debugStringBuilder.append("]\n");
            }
        }
        // The order of these definitions fixes the order of the ids sent to the query, and each
        // result metricDatas[i] is matched back to metricDefs[i]. Both must use this one array.
        MetricDefinition[] metricDefs = metricDefVsPath.keySet().toArray(new MetricDefinition[metricDefVsPath.size()]);
        MetricData[] metricDatas;
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            Map<Long, Collection<Long>> metricIdsByAppId = this.toSingletonMapOfMetricIds(applicationId, metricDefs);
            List<MetricDataV2> metricDataV2s = (List) this.metricQueryService.getMetricDataRollup(metricIdsByAppId, EntityType.APPLICATION, timeRange).get(applicationId);
            metricDatas = MetricDataConversionUtil.toMetricDataArray(metricDataV2s);
        } else {
            metricDatas = this.metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, true, false);
        }
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Number of metricDatas = ").append(metricDatas.length).append("\n");
        }
        // Percentile names are resolved once, before the loop. A null information object skips
        // that kind of percentile setup for every metric.
        EUMConfiguredPercentileNames webConfiguredPercentileNames = webPercentileInformation != null ? EUMUtil.getConfiguredWebPercentileNames(webPercentileInformation) : null;
        EUMMobileConfiguredPercentileNames mobileConfiguredPercentileNames = mobilePercentileInformation != null ? EUMUtil.getConfiguredMobilePercentileNames(mobilePercentileInformation) : null;
        // Metrics that share a folder key are merged into a single summary.
        HashMap<String, EUMPerformanceSummary> metricFolderToEUMEntryMap = new HashMap<String, EUMPerformanceSummary>();
        for (int i = 0; i < metricDatas.length; ++i) {
            List<String> fullMetricPathList = metricDefVsPath.get(metricDefs[i]);
            String[] metricPathToFolder = EUMUtil.getMetricPathArrayToNearestFolder(fullMetricPathList);
            String key = EUMUtil.getMetricFolderKey(metricPathToFolder);
            // A metric whose last path element starts with "Synthetic" gets its own key. For
            // example, "A|B" becomes "A|B|Synthetic", so synthetic and other metrics in the same
            // folder end up in two separate summaries.
            Boolean isSynthetic = fullMetricPathList.get(fullMetricPathList.size() - 1).startsWith("Synthetic");
            if (isSynthetic.booleanValue()) {
                key = key + "|Synthetic";
            }
            EUMPerformanceSummary eumPerformanceSummary = metricFolderToEUMEntryMap.get(key);
            if (eumPerformanceSummary == null) {
                eumPerformanceSummary = new EUMPerformanceSummary();
                EUMIdentifer identifier = new EUMIdentifer();
                identifier.setType("TYPE_GEO");
                identifier.setMetricFolderPath(metricPathToFolder);
                eumPerformanceSummary.setIdentifier(identifier);
                eumPerformanceSummary.setSynthetic(isSynthetic);
                metricFolderToEUMEntryMap.put(key, eumPerformanceSummary);
            }
            MetricData aMetricData = metricDatas[i];
            String metricName = aMetricData.getMetricName();
            if (debugStringBuilder != null) {
                debugStringBuilder.append("Processing metricDatasRolledUp into EUMPerformanceSummary for ").append('\"').append(key).append('\"').append(" --> ").append(metricName).append("\n");
            }
            EUMUtil.setupEUMPerformanceData(metricName, eumPerformanceSummary, aMetricData);
            if (webConfiguredPercentileNames != null) {
                EUMUtil.setupWebPercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricData, webConfiguredPercentileNames);
            }
            if (mobileConfiguredPercentileNames != null) {
                EUMUtil.setupMobilePercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricData, mobileConfiguredPercentileNames);
            }
            // Averages are recomputed after every merged metric. The values left on a summary come
            // from all of its metrics, as of the last call.
            eumPerformanceSummary.setupAverageData();
        }
        // HashMap values have no defined order, so callers get one summary per folder key in no
        // particular sequence.
        return metricFolderToEUMEntryMap.values();
    }

    // Like the summaries, but each folder entry also carries series data limited to
    // maxDataPointsPerMetric points. Its nested summary holds the rolled-up values. The whitelist
    // filter is not applied here.
    private Collection<EUMPerformanceDetails> getEUMPerformanceDetails(long applicationId, TimeRangeSpecifier timeRange, String metricQueryPath, int maxDataPointsPerMetric, EUMPercentileInformation webPercentileInformation, EUMPercentileInformation mobilePercentileInformation, StringBuilder debugStringBuilder) throws ServerException {
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Calling metricBrowserInternal.getMetricDefinitionsOfPath(").append(applicationId).append(",").append(metricQueryPath).append(")").append("\n");
        }
        Map<MetricDefinition, List<String>> metricDefVsPath = this.metricBrowserInternal.getMetricDefinitionsOfPath(applicationId, metricQueryPath, null);
        if (debugStringBuilder != null) {
            Set<Map.Entry<MetricDefinition, List<String>>> entrySet = metricDefVsPath.entrySet();
            Iterator<Map.Entry<MetricDefinition, List<String>>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<MetricDefinition, List<String>> mapEntry = iterator.next();
                debugStringBuilder.append("    ").append(mapEntry.getKey().getMetricName()).append(" [ ");
                Iterator<String> stringIterator = mapEntry.getValue().iterator();
                while (stringIterator.hasNext()) {
                    String pathElement = stringIterator.next();
                    debugStringBuilder.append('\"').append(pathElement).append('\"').append(", ");
                }
                debugStringBuilder.append("]\n");
            }
        }
        EUMConfiguredPercentileNames webConfiguredPercentileNames = webPercentileInformation != null ? EUMUtil.getConfiguredWebPercentileNames(webPercentileInformation) : null;
        EUMMobileConfiguredPercentileNames mobileConfiguredPercentileNames = mobilePercentileInformation != null ? EUMUtil.getConfiguredMobilePercentileNames(mobilePercentileInformation) : null;
        MetricDefinition[] metricDefs = metricDefVsPath.keySet().toArray(new MetricDefinition[metricDefVsPath.size()]);
        MetricData[] metricDatasRolledUp = null;
        MetricData[] metricDatasNotRolledUp = null;
        if (this.configManager.isMetricQueryServiceEnabledWithGranularity()) {
            Map<Long, Collection<Long>> metricIdsByAppId = this.toSingletonMapOfMetricIds(applicationId, metricDefs);
            Collection<MetricDataV2> metricDataV2sRolledUp = (Collection) this.metricQueryService.getMetricDataRollup(metricIdsByAppId, EntityType.APPLICATION, timeRange).get(applicationId);
            List<MetricDataV2> metricDataV2sNotRolledUp = (List) this.metricQueryService.getMetricDataByMaxDataPoints(metricIdsByAppId, EntityType.APPLICATION, timeRange, maxDataPointsPerMetric).get(applicationId);
            metricDatasRolledUp = MetricDataConversionUtil.toMetricDataArray(metricDataV2sRolledUp);
            metricDatasNotRolledUp = MetricDataConversionUtil.toMetricDataArray(metricDataV2sNotRolledUp);
        } else {
            metricDatasRolledUp = this.metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, true, false);
            metricDatasNotRolledUp = this.metricQueryManager.getMetricDataForMetricDefinitions(metricDefs, timeRange, false, false);
        }
        if (debugStringBuilder != null) {
            debugStringBuilder.append("Number of metricDatasRolledUp = ").append(metricDatasRolledUp.length).append("\n");
            debugStringBuilder.append("Number of metricDatasNotRolledUp = ").append(metricDatasNotRolledUp.length).append("\n");
        }
        // One details entry per folder key. Synthetic metrics are kept apart by the key suffix.
        HashMap<String, EUMPerformanceDetails> metricFolderToEUMEntryMap = new HashMap<String, EUMPerformanceDetails>();
        EUMPerformanceSummary eumPerformanceSummary = null;
        // Rolled-up element i feeds the summary and series element i feeds the details for the
        // same metric. Both arrays are indexed by position, in the order of metricDefs.
        for (int i = 0; i < metricDatasRolledUp.length; ++i) {
            List<String> fullMetricPathList = metricDefVsPath.get(metricDefs[i]);
            String[] metricPathToFolder = EUMUtil.getMetricPathArrayToNearestFolder(fullMetricPathList);
            String key = EUMUtil.getMetricFolderKey(metricPathToFolder);
            Boolean isSynthetic = fullMetricPathList.get(fullMetricPathList.size() - 1).startsWith("Synthetic");
            if (isSynthetic.booleanValue()) {
                key = key + "|Synthetic";
            }
            EUMPerformanceDetails eumPerformanceDetails = metricFolderToEUMEntryMap.get(key);
            if (eumPerformanceDetails == null) {
                EUMIdentifer identifier = new EUMIdentifer();
                identifier.setType("TYPE_GEO");
                identifier.setMetricFolderPath(metricPathToFolder);
                eumPerformanceDetails = new EUMPerformanceDetails();
                metricFolderToEUMEntryMap.put(key, eumPerformanceDetails);
                eumPerformanceDetails.setIdentifier(identifier);
                // Details and their summary share one identifier object, so a change to it shows
                // in both.
                eumPerformanceSummary = new EUMPerformanceSummary();
                eumPerformanceSummary.setIdentifier(identifier);
                eumPerformanceSummary.setSynthetic(isSynthetic);
                eumPerformanceDetails.setPerformanceSummary(eumPerformanceSummary);
            }
            // The summary is read back from the details for this key. Without this, a key already
            // seen would get the summary most recently created for some other key.
            eumPerformanceSummary = eumPerformanceDetails.getPerformanceSummary();
            MetricData aMetricDataRolledUp = metricDatasRolledUp[i];
            MetricData aMetricDataNotRolledUp = metricDatasNotRolledUp[i];
            String metricName = aMetricDataRolledUp.getMetricName();
            if (debugStringBuilder != null) {
                debugStringBuilder.append("Processing metricDatasRolledUp into EUMPerformanceDetails for ").append('\"').append(key).append('\"').append(" --> ").append(metricName).append("\n");
            }
            if (eumPerformanceSummary != null) {
                EUMUtil.setupEUMPerformanceData(metricName, eumPerformanceSummary, aMetricDataRolledUp);
                if (webConfiguredPercentileNames != null) {
                    EUMUtil.setupWebPercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricDataRolledUp, webConfiguredPercentileNames);
                }
                if (mobileConfiguredPercentileNames != null) {
                    EUMUtil.setupMobilePercentileEUMPerformanceData(metricName, eumPerformanceSummary, aMetricDataRolledUp, mobileConfiguredPercentileNames);
                }
                eumPerformanceSummary.setupAverageData();
            }
            if (eumPerformanceDetails == null) continue;
            EUMUtil.setupEUMPerformanceData(metricName, eumPerformanceDetails, aMetricDataNotRolledUp);
            if (webConfiguredPercentileNames != null) {
                EUMUtil.setupWebPercentileEUMPerformanceData(metricName, eumPerformanceDetails, aMetricDataNotRolledUp, webConfiguredPercentileNames);
            }
            if (mobileConfiguredPercentileNames == null) continue;
            EUMUtil.setupMobilePercentileEUMPerformanceData(metricName, eumPerformanceDetails, aMetricDataNotRolledUp, mobileConfiguredPercentileNames);
        }
        return metricFolderToEUMEntryMap.values();
    }

    // The list keeps the array order of metricDefs, which the positional matching of results
    // depends on.
    private Map<Long, Collection<Long>> toSingletonMapOfMetricIds(long applicationId, MetricDefinition[] metricDefs) {
        Collection<Long> metricIds = Arrays.stream(metricDefs).mapToLong(MetricDefinition::getMetricId).boxed().collect(Collectors.toList());
        return Collections.singletonMap(applicationId, metricIds);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public APersistentObject getEntityForEntityDefinition(IEntityDefinition eDef) throws ServerException {
        APersistentObject entity = null;
        // Entity types not listed here return null.
        switch (eDef.getEntityType()) {
            case APPLICATION_COMPONENT: {
                entity = this.applicationComponentManager.getApplicationComponentSummaryInternal(eDef.getEntityId());
                break;
            }
            case APPLICATION_COMPONENT_NODE: {
                entity = this.applicationComponentManager.getApplicationComponentNodeSummaryInternal(eDef.getEntityId());
                break;
            }
            case BUSINESS_TRANSACTION: {
                entity = this.btService.getBusinessTransactionObjectSummaryInternal(eDef.getEntityId());
                break;
            }
            case APPLICATION: {
                entity = this.applicationManager.getApplicationInternal(eDef.getEntityId());
                break;
            }
            case BACKEND: {
                entity = this.applicationComponentManager.getUnresolvedBackendCallInfoInternal(eDef.getEntityId());
                break;
            }
            case APPLICATION_DIAGNOSTIC_DATA: {
                entity = this.applicationDiagnosticDataManager.getApplicationDiagnosticDataSummaryInternal(eDef.getEntityId());
                break;
            }
        }
        return entity;
    }

    static {
        logger = Logger.getLogger(UIManagerBean.class.getName());
    }
}
