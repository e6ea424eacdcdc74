package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.eumanalytics.esclient.ESClient;
import com.appdynamics.eumanalytics.search.dto.BrowserRecord;
import com.appdynamics.eumanalytics.search.filter.RangeFilterElement;
import com.appdynamics.eumanalytics.search.filter.TermsFilterElement;
import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.AggregationQueryResponse;
import com.appdynamics.eumanalytics.search.query.FilterAggregator;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumanalytics.search.query.HistogramAggregator;
import com.appdynamics.eumanalytics.search.query.PercentileAggregator;
import com.appdynamics.eumcloud.util.EUMCloudMetricNames;
import com.appdynamics.ui.api.eum.common.EUMHistogramData;
import com.appdynamics.ui.api.eum.common.EUMHistogramQuery;
import com.appdynamics.ui.api.eum.web.browserRecords.EUMBrowserRecordDetails;
import com.appdynamics.ui.api.eum.web.browserRecords.WebAnalyzeUiService;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.eum.factory.EUMBrowserRecordDetailsFactory;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.appdynamics.ui.eum.impl.util.EumSessionAnalyticsQueryUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;
import java.util.logging.Logger;

public class WebAnalyzeUiServiceImpl extends AUiService implements WebAnalyzeUiService {
    private static Logger logger = Logger.getLogger(WebAnalyzeUiServiceImpl.class.getName());

    @Override
    public EUMBrowserRecordDetails getBrowserRecordDetails(long controllerAppId, String clientGuid) throws ServerException {
        Optional<BrowserRecord> browserRecordOptional = EumSessionAnalyticsQueryUtil.getSessionQueryUtil().getBrowserRecordByClientGuid(clientGuid, controllerAppId);
        if (!browserRecordOptional.isPresent()){
            logger.severe("getBrowserRecordDetails - Error encountered when fetching record with guid " + clientGuid);
            throw new UiServiceException("Error occurred. Could not get browser record details.", true);
        }
        BrowserRecord browserRecord = browserRecordOptional.get();
        // For an AJAX record the session is looked up through the guid of its parent page; otherwise the
        // record's own guid is used.
        String nestedBrowserRecordGuid = "AJAX".equals(browserRecord.getPageType()) ? browserRecordOptional.get().getParentPageGuid() : clientGuid;
        Optional<String> sessionGuid = EumSessionAnalyticsQueryUtil.getSessionQueryUtil().getWebSessionGuidByNestedBrowserRecordGuid(nestedBrowserRecordGuid, controllerAppId);
        // An empty string is passed when no session is found.
        EUMBrowserRecordDetails details = EUMBrowserRecordDetailsFactory.from(browserRecord, sessionGuid.or(""));
        return details;
    }

    @Override
    public EUMHistogramData getEndUserResponseTimeDistribution(EUMHistogramQuery query) throws ServerException {
        GenericSearchQuery genericSearchQuery = getGenericSearchQueryForEurtHistogramQueries(query);

        // During Query
        ESClient esClient = getESClient();
        String hostName = getUIServiceLocator().getConfigurationManager().getEumAnalyticsServiceHostName();
        String eurtFieldName = query.getHistogramFacet();
        double[] percentilesFromConfig = getUIServiceLocator().getBrowserRUMConfigUiService().getPercentiles(query.getApplicationId());
        // 99.5 is always queried because it sets the histogram upper bound. Only the configured
        // percentiles are reported below.
        double[] percentilesToQuery = add99AndHalfPercentile(percentilesFromConfig);
        EurtHistogramPercentileDataFetcher percentileDataFetcher =
                createEurtHistogramPercentileDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);
        Map<String,Long> percentileResult = percentileDataFetcher.fetchData(percentilesToQuery);
        // No percentile data means the histogram query is skipped and an empty result is returned.
        if (percentileResult == null) {
            return new EUMHistogramData();
        }
        // Post Query
        NameValuePair[] percentileResultAsNameValuePairs = convertPercentileResultsToNameValuePairs(percentilesFromConfig, percentileResult);
        // If 99.5 is missing, the bound is 0, so the histogram covers 0 to 0 with an interval of
        // 10.
        int largestValue = getUpperBoundFrom99AndHalfPercentile(percentileResult);

        EurtHistogramGraphDataFetcher graphDataFetcher =
                createEurtHistogramGraphDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);
        GraphData histogramGraphData = graphDataFetcher.fetchData(0, largestValue);

        EUMHistogramData results = new EUMHistogramData();
        results.setPercentiles(percentileResultAsNameValuePairs);
        results.setHistogram(histogramGraphData);
        return results;
    }

    private GenericSearchQuery getGenericSearchQueryForEurtHistogramQueries(EUMHistogramQuery query) throws ServerException {
        // The time range string may be pipe- or dot-delimited. Pipe wins if present.
        String delimiter = query.getTimeRangeString().contains("|") ? "\\|" : "\\.";
        TimeRange timeRange = getTimeRangeFromUrlParam(query.getTimeRangeString(), delimiter).getTimeRange();
        EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil("timestamp");
        GenericSearchQuery genericSearchQuery = queryUtil.buildGenericSearchQueryForEvent(query.getApplicationId(), null);
        genericSearchQuery.addFilterElement(new RangeFilterElement("timestamp", timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime()));
        // Only base and virtual pages count, so AJAX records do not contribute to the
        // distribution.
        genericSearchQuery.addFilterElement(new TermsFilterElement("pagetype", new String[] { "BASE_PAGE", "VIRTUAL_PAGE" }));
        return genericSearchQuery;
    }

    /**
     * Used for finding the percentile with key 99.5. The 99.5th percentile is used as the upper limit for the
     * histogram graph.
     * @param percentileResult - A mapping of percentiles to their values.
     * @return - The upper limit used for requesting histogram data. If a percentile value of 99.5 does not exist in percentileResult, return 0
     */
    @TSCodeGen(exclude = true)
    public static int getUpperBoundFrom99AndHalfPercentile(Map<String, Long> percentileResult) {
        int largestValue = 0;
        // The key must match String.valueOf(99.5), which is "99.5". Lookups for other percentiles
        // use the same formatting, so 95.0 is looked up as "95.0", not "95".
        Long percentileValue = percentileResult.get("99.5");
        if (percentileValue != null) {
            // intValue truncates, so values beyond the int range wrap.
            largestValue = percentileValue.intValue();
        }
        return largestValue;
    }

    /**
     * Determines the best number size to divide the range of possible values so that there is a sane number of buckets
     * to contain all the values. This is done by walking the array from the largest interval down and selecting the
     * smallest interval for which integer division of the range stays below the max number of buckets. The possible
     * bucket sizes are 10,000, 5,000, 2,000, 1,000, 500, 200, 100, 50, and 10.
     * @param dataRange - Required. The range of possible values.
     * @return - The number used to best split up the data range.
     */
    @TSCodeGen(exclude = true)
    public static int findBestIntervalToFitData(int dataRange){
        // Picks the smallest interval that keeps the bucket count under 200. For a range of 30000,
        // 200 gives 150 buckets and 100 would give 300, so 200 is chosen. A range of 0 or less
        // ends at 10. A range of 2,000,000 or more stays at 10000 and yields 200 or more buckets.
        long maxNumberOfBuckets = 200;
        int[] intervals = new int[]{10000, 5000, 2000, 1000, 500, 200, 100, 50, 10};
        int interval = intervals[0];
        for (int j = 0; j < intervals.length; j++){
            if (dataRange / intervals[j] >= maxNumberOfBuckets) break;
            interval = intervals[j];
        }
        return interval;
    }

    /**
     * Adds 99.5 as a percentile definition if it isn't already present
     * @param originalPercentile - Required. Array of percentiles
     * @return - A modified percentile definition array. If 99.5 was in the list of percentiles, originalPercentile
     * is returned. Otherwise, a new array is returned with 99.5 added as the last item in the array.
     */
    @TSCodeGen(exclude = true)
    public static double[] add99AndHalfPercentile(double[] originalPercentile){
        // A new array is allocated before the scan even when the original is returned. 99.5 is
        // exact in binary, so == is reliable. For example, {50, 95} becomes {50, 95, 99.5}, and
        // {99.5, 90} is returned as is.
        double[] newPercentileDefs = new double[originalPercentile.length + 1];
        for (int i = 0; i < originalPercentile.length; i++) {
            if (originalPercentile[i] == 99.5) return originalPercentile;
            newPercentileDefs[i] = originalPercentile[i];
        }
        newPercentileDefs[originalPercentile.length] = 99.5;
        return newPercentileDefs;
    }

    /**
     * Produces an array of percentiles with associated values. The array size is the size of the
     * percentiles argument.
     * @param percentiles - Required. The percentile definition for determining what values are assigned percentile values
     * @param results - A map of percentile definitions to values
     * @return - An array of percentile definitions with values if results contains values for each percentile definition.
     * If a percentile definition is missing in the result, it's associated with a 0.
     * @throws ServerException - If percentile definitions could not be properly formatted.
     */
    @TSCodeGen(exclude = true)
    public static NameValuePair[] convertPercentileResultsToNameValuePairs(double[] percentiles, Map<String,Long> results) throws ServerException {
        int length = percentiles.length;
        NameValuePair[] data;
        if (results != null){
            data = new NameValuePair[length];
            int inx = 0;
            String formattedPercentile;
            for (int i = 0; i < percentiles.length; i++){
                formattedPercentile = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Average", percentiles[i]);
                Long value = results.get(String.valueOf(percentiles[i]));
                data[inx++] = new NameValuePair(formattedPercentile, Long.valueOf(value != null ? value : 0L));
            }
        } else {
            // A null map gives an empty array instead of zero-valued entries.
            data = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        return data;
    }

    /**
     * Package-visible factory so tests can substitute the fetchers.
     */
    @VisibleForTesting
    EurtHistogramPercentileDataFetcher createEurtHistogramPercentileDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName) {
        return new EurtHistogramPercentileDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);
    }

    @VisibleForTesting
    EurtHistogramGraphDataFetcher createEurtHistogramGraphDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName) {
        return new EurtHistogramGraphDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);
    }

    /**
     * Encapsulates all the objects needed for a percentile query. Cleans up some of the repetitiveness when querying E.S.
     * for histogram data.
     */
    @VisibleForTesting
    class EurtHistogramPercentileDataFetcher {
        private final GenericSearchQuery genericSearchQuery;
        private final ESClient esClient;
        private final String hostName;
        private final String eurtFieldName;

        public EurtHistogramPercentileDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName){
            this.genericSearchQuery = genericSearchQuery;
            this.hostName = hostName;
            this.esClient = esClient;
            this.eurtFieldName = eurtFieldName;
        }

        public Map<String,Long> fetchData(double[] percentiles) throws UiServiceException {
            // The same name is used to read the result back out of the response.
            String percentileAggsName = "percentiles";
            EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil("timestamp");
            queryUtil.overrideHostName(hostName);
            AggregationQuery aggregationQuery = new AggregationQuery("BrowserRecord", genericSearchQuery);
            aggregationQuery.addAggregation(new PercentileAggregator(percentileAggsName, eurtFieldName, percentiles));
            AggregationQueryResponse response = queryUtil.doEventStoreSearch(aggregationQuery);
            // null tells the caller there is no data.
            if (response == null) return null;
            return response.get(percentileAggsName);
        }
    }

    /**
     * Encapsulates all the objects needed for a histogram query. Cleans up some of the repetitiveness when querying E.S.
     * with histograms.
     */
    @VisibleForTesting
    class EurtHistogramGraphDataFetcher {
        private final GenericSearchQuery baseQuery;
        private final ESClient esClient;
        private final String hostName;
        private final String eurtFieldName;

        public EurtHistogramGraphDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName){
            baseQuery = genericSearchQuery;
            this.esClient = esClient;
            this.hostName = hostName;
            this.eurtFieldName = eurtFieldName;
        }

        public GraphData fetchData(int lowerBound, int upperBound) throws UiServiceException {
            EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil("timestamp");
            queryUtil.overrideHostName(hostName);
            String filterAggName = "dataTrend";
            // The bucket width depends on the range width, and the same interval is handed to
            // GraphData so the buckets line up.
            int interval = findBestIntervalToFitData(upperBound - lowerBound);
            HistogramAggregator histogramAgg = new HistogramAggregator("histogram", eurtFieldName);
            histogramAgg.setInterval(interval);
            GenericSearchQuery rangeFilterQuery = new GenericSearchQuery();
            rangeFilterQuery.addFilterElement(new RangeFilterElement(eurtFieldName, lowerBound, upperBound));
            FilterAggregator filteredHistogramAgg = new FilterAggregator(filterAggName, rangeFilterQuery, histogramAgg);
            AggregationQuery aggregationQuery = new AggregationQuery("BrowserRecord", baseQuery);
            aggregationQuery.addAggregation(filteredHistogramAgg);
            AggregationQueryResponse response = queryUtil.doEventStoreSearch(aggregationQuery);
            GraphData histogramGraphData = new GraphData(response.get(filterAggName), 0L, interval, false);
            return histogramGraphData;
        }
    }
}
