/*
 * Builds per-page and per-business-transaction views of EUM page composition metrics. The first
 * call to getPageRequestData parses each metric name through a chain-parser visitor and files its
 * averaged value or time-sliced data under the parsed diagnostic-data id (a page) or the parsed BT
 * id, then loads diagnostic-data records for the collected page ids and drops pages whose record
 * was not returned. Both result maps are cached on the instance, so later calls return them
 * whatever argument is passed. getPageBTData runs that parse if needed and then attaches each BT's
 * object and performance summary, so one instance serves one composition data set.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.apm.bt.api.BtPerformanceService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.metricbrowser.api.EUMMetricChainParser;
import com.appdynamics.metricbrowser.api.EUMMetricChainVisitor;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageRelatedBusinessTransactionData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageRequestData;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NamedPerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageCompositionData;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class EUMPageCompositionExtractorUtil
{
    private static Logger logger = Logger.getLogger(EUMPageCompositionExtractorUtil.class.getName());
    /**
     * Stays null until getPageRequestData first runs, and that null is what marks the data as not
     * yet parsed; both maps are created together.
     */
    private HashMap<Long, EUMPageRequestData> pageCompDataHashMap;
    private HashMap<Long, EUMPageRelatedBusinessTransactionData> relatedBusinessTransactionData;

    private final BtService btService;
    private final BtPerformanceService btPerformanceService;
    private final IApplicationDiagnosticDataManager addManager;


    /**
     * Parses in its constructor; any id, phase or name the parser does not visit stays null, which
     * is how callers tell page metrics from BT metrics.
     */
    private class MetricDataExtractor extends EUMMetricChainVisitor
    {
        private Long btId = null;
        private ApplicationDiagnosticDataType addType = null;
        private Long addId = null;
        private String phase;
        private String metricName;

        public MetricDataExtractor(String metricName)
        {
            // This sentinel name is never parsed, so all fields stay null and the metric is
            // ignored by both parse loops.
            if (!"METRIC DATA NOT FOUND".equals(metricName))
            {
                EUMMetricChainParser.parse(metricName, this);
            }
        }

        protected void visitADD(ApplicationDiagnosticDataType addType, long addId)
        {
            this.addType = addType;
            this.addId = addId;
        }

        protected void visitPhase(String phase)
        {
            this.phase = phase;
        }

        protected void visitMetricName(String metricName)
        {
            this.metricName = metricName;
        }

        protected void visitBT(long btId)
        {
            // Boxed so that a null btId can mean no BT segment was visited.
            this.btId = new Long(btId);
        }

        public Long getBtId()
        {
            return btId;
        }

        public ApplicationDiagnosticDataType getAddType()
        {
            return addType;
        }

        public Long getAddId()
        {
            return addId;
        }

        public String getPhase()
        {
            return phase;
        }

        public String getMetricName()
        {
            return metricName;
        }
    }

    public EUMPageCompositionExtractorUtil(BtService btService,
                                           IApplicationDiagnosticDataManager applicationDiagnosticDataManager,
                                           BtPerformanceService btPerformanceService)
    {
        this.btService = btService;
        this.addManager = applicationDiagnosticDataManager;
        this.btPerformanceService = btPerformanceService;
        this.pageCompDataHashMap = null;
        this.relatedBusinessTransactionData = null;

    }

    /**
     * The argument is used only on the first call; afterwards the cached map is returned
     * unchanged, and a null argument caches empty maps.
     */
    public HashMap<Long, EUMPageRequestData> getPageRequestData(EUMPageCompositionData eumPageCompositionDataAveragedAndSliced)
            throws ServerException
    {
        if (pageCompDataHashMap == null)
        {
            pageCompDataHashMap = new HashMap<Long, EUMPageRequestData>();
            relatedBusinessTransactionData = new HashMap<Long, EUMPageRelatedBusinessTransactionData>();
            // Averages, then sliced data, then metadata: metadata must come last because it
            // deletes pages whose diagnostic data is not returned, including pages created from
            // sliced data.
            if (eumPageCompositionDataAveragedAndSliced != null && eumPageCompositionDataAveragedAndSliced.getAverageValues() != null)
            {
                parseAverageValues(eumPageCompositionDataAveragedAndSliced.getAverageValues());
            }
            if (eumPageCompositionDataAveragedAndSliced != null && eumPageCompositionDataAveragedAndSliced.getSlicedMetricDatas() != null)
            {
                parseSlicedMetricDatas(eumPageCompositionDataAveragedAndSliced.getSlicedMetricDatas());
            }
            if (eumPageCompositionDataAveragedAndSliced != null)
            {
                fillInAddEntityMetadata(eumPageCompositionDataAveragedAndSliced.getApplicationId());
            }
        }
        return pageCompDataHashMap;
    }

    public HashMap<Long, EUMPageRelatedBusinessTransactionData>
    getPageBTData(EUMPageCompositionData eumPageCompositionDataAveragedAndSliced, long applicationId, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException
    {
        if (relatedBusinessTransactionData == null)
        {
            // getPageRequestData creates this map even when given null, so the isEmpty check below
            // cannot see null.
            getPageRequestData(eumPageCompositionDataAveragedAndSliced);
        }
        // With no related BTs the service call is skipped and the empty cached map is returned.
        if (relatedBusinessTransactionData.isEmpty())
        {
            return relatedBusinessTransactionData;
        }
        Set<Long> relatedBtIds = relatedBusinessTransactionData.keySet();
        // Unboxed copy of the keys passed to the service; the loop below iterates this copy.
        long[] relatedBtIdsArray = collectionToArray(relatedBtIds);

        BusinessTransactionObjectPerformanceSummary[] allBTPerformanceSummaries =
                this.btPerformanceService.getBtPerformanceSummariesForBtIds(applicationId, relatedBtIdsArray, timeRangeSpecifier);

        HashMap<Long, BusinessTransactionObjectPerformanceSummary> btPerfSummaryMap =
                new HashMap<Long, BusinessTransactionObjectPerformanceSummary>();
        for (BusinessTransactionObjectPerformanceSummary btPerfSummary : allBTPerformanceSummaries)
        {
            // Indexed by BT id so each summary can be matched to its BT; for a duplicate id the
            // later summary wins.
            btPerfSummaryMap.put(btPerfSummary.getBusinessTransactionObjectId(), btPerfSummary);
        }
        for (long btid : relatedBtIdsArray)
        {
            Long btId = new Long(btid);
            if (relatedBusinessTransactionData.get(btId) != null)
            {
                // May be null when the service returned no summary for this id; it is passed to
                // addBTData as is.
                BusinessTransactionObjectPerformanceSummary btops = btPerfSummaryMap.get(btId);
                BusinessTransaction businessTransaction = fetchBt(btId);
                // BTs the user may not read or that fail to load keep their metric data but get no
                // BT object or summary.
                if (businessTransaction != null)
                {
                    relatedBusinessTransactionData.get(btId).addBTData(businessTransaction, btops);
                }
            }
        }
        return relatedBusinessTransactionData;
    }

    /**
     * Metrics with a negative id are skipped. A name with a diagnostic-data id and no BT id goes
     * to a page; any name with a BT id goes to that BT even if it also names diagnostic data.
     * Example: addId 12 with btId null files under page 12; addId 12 with btId 7 files under BT 7.
     */
    private void parseAverageValues(NamedPerformanceValue[] averageValues)
    {
        for (NamedPerformanceValue npv : averageValues)
        {
            if (npv.getMetricId() >= 0)
            {
                MetricDataExtractor idExtractor = new MetricDataExtractor(npv.getMetricName());
                if (idExtractor.getAddId() != null && idExtractor.getBtId() == null)
                {
                    parseAverageValueForRelatedPage(npv, idExtractor);
                }
                else if (idExtractor.getBtId() != null)
                {
                    parseAverageValueForRelatedBt(npv, idExtractor);
                }
            }
        }
    }

    private void parseAverageValueForRelatedPage(NamedPerformanceValue averageValue, MetricDataExtractor idExtractor)
    {
        EUMPageRequestData eumPageRequestData = pageCompDataHashMap.get(idExtractor.getAddId());
        if (eumPageRequestData == null)
        {
            // The entry is created before the value check, so a page appears and gets metadata
            // even if all its values are null.
            eumPageRequestData = new EUMPageRequestData(idExtractor.getAddId(), idExtractor.getAddType());
            pageCompDataHashMap.put(idExtractor.getAddId(), eumPageRequestData);
        }
        if (averageValue.getMetricValue() != null)
        {
            eumPageRequestData.addPerformanceData(idExtractor.getMetricName(), averageValue.getMetricId(),
                    idExtractor.getPhase(), averageValue.getMetricValue());
        }
    }

    private void parseAverageValueForRelatedBt(NamedPerformanceValue averageValue, MetricDataExtractor idExtractor)
    {
        EUMPageRelatedBusinessTransactionData businessTransactionData = relatedBusinessTransactionData.get(idExtractor.getBtId());
        if (businessTransactionData == null)
        {
            // As with pages, the BT entry exists even when no value is added, so it still gets BT
            // data in getPageBTData.
            businessTransactionData = new EUMPageRelatedBusinessTransactionData();
            relatedBusinessTransactionData.put(idExtractor.getBtId(), businessTransactionData);
        }
        if (averageValue.getMetricValue() != null)
        {
            businessTransactionData.addPerformanceData(idExtractor.getMetricName(),
                    averageValue.getMetricId(), averageValue.getMetricValue());
        }
    }

    /**
     * Same routing rules as parseAverageValues, applied to time-sliced metric data.
     */
    private void parseSlicedMetricDatas(MetricData[] slicedMetricDatas)
    {
        for (MetricData metricData : slicedMetricDatas)
        {
            if (metricData.getMetricId() >= 0)
            {
                MetricDataExtractor idExtractor = new MetricDataExtractor(metricData.getMetricName());
                if (idExtractor.getAddId() != null && idExtractor.getBtId() == null)
                {
                    parseSlicedMetricDataForRelatedPage(metricData, idExtractor);
                }
                else if (idExtractor.getBtId() != null)
                {
                    parseSlicedMetricDataForRelatedBt(metricData, idExtractor);
                }
            }
        }
    }

    private void parseSlicedMetricDataForRelatedPage(MetricData metricData, MetricDataExtractor idExtractor)
    {
        EUMPageRequestData eumPageRequestData = pageCompDataHashMap.get(idExtractor.getAddId());
        if (eumPageRequestData == null)
        {
            eumPageRequestData = new EUMPageRequestData(idExtractor.getAddId(), idExtractor.getAddType());
            pageCompDataHashMap.put(idExtractor.getAddId(), eumPageRequestData);
        }
        // Only metrics with at least one timeslice are recorded, but the page entry is kept either
        // way.
        if (metricData.getDataTimeslices() != null && metricData.getDataTimeslices().length > 0)
        {
            eumPageRequestData.addMetricData(idExtractor.getMetricName(), metricData, idExtractor.getPhase());
        }
    }

    private void parseSlicedMetricDataForRelatedBt(MetricData metricData, MetricDataExtractor idExtractor)
    {
        EUMPageRelatedBusinessTransactionData businessTransactionData = relatedBusinessTransactionData.get(idExtractor.getBtId());
        if (businessTransactionData == null)
        {
            businessTransactionData = new EUMPageRelatedBusinessTransactionData();
            relatedBusinessTransactionData.put(idExtractor.getBtId(), businessTransactionData);
        }
        if (metricData.getDataTimeslices() != null && metricData.getDataTimeslices().length > 0)
        {
            businessTransactionData.addMetricData(idExtractor.getMetricName(), metricData);
        }
    }

    /**
     * Loads the diagnostic-data records for all collected page ids in one query scoped to the
     * application, then removes pages with no returned record.
     */
    private void fillInAddEntityMetadata(long appId) throws ServerException
    {
        if (pageCompDataHashMap.isEmpty())
        {
            return;
        }
        Set<Long> addIds = pageCompDataHashMap.keySet();
        ApplicationDiagnosticDataFilter addFilter = new ApplicationDiagnosticDataFilter();
        addFilter.setApplicationId(appId);
        addFilter.setApplicationDiagnosticDataIds(CollectionHelper.collectionToLongArray(addIds));
        ApplicationDiagnosticData[] adds = addManager.getApplicationDiagnosticDatas(addFilter);

        // Copied because addIds is a live view of the map's keys; removing from the map while
        // iterating that view would throw ConcurrentModificationException.
        Set<Long> missingAddIds = new HashSet<Long>(addIds);
        for (ApplicationDiagnosticData add : adds)
        {
            EUMPageRequestData eumPageRequestData = pageCompDataHashMap.get(add.getId());
            // Assumes every returned record's id was requested; an id not in the map would give a
            // null here.
            eumPageRequestData.addApplicationDiagnosticData(add);
            missingAddIds.remove(add.getId());
        }
        for (Long missingAddId : missingAddIds)
        {
            // Example: for page ids {3, 5} with only record 3 returned, page 5 is removed from the
            // result.
            pageCompDataHashMap.remove(missingAddId);
        }
    }

    /**
     * Returns null on any failure: a PermissionException is swallowed silently, and any other
     * exception is logged as severe before returning null.
     */
    private BusinessTransaction fetchBt(long btId)
    {
        BusinessTransaction businessTransaction;
        try
        {
            businessTransaction = (BusinessTransaction) this.btService.getBusinessTransactionObject(btId);
        }
        catch (PermissionException e)
        {
            businessTransaction = null;
        }
        catch (Exception e)
        {
            logger.severe("unexpected exception while fetching related BT id=" + btId);
            businessTransaction = null;
        }
        return businessTransaction;
    }

    /**
     * Unboxes in the collection's iteration order; a null element would throw
     * NullPointerException.
     */
    private static long[] collectionToArray(Collection<Long> ids)
    {
        long[] result = new long[ids.size()];
        int index = 0;
        for (long id : ids)
        {
            result[index++] = id;
        }
        return result;
    }
}
