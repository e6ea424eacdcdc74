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

/**
 * Implementation of WebAnalyzeUiService
 */
public class WebAnalyzeUiServiceImpl extends AUiService implements WebAnalyzeUiService {
    private static Logger logger = Logger.getLogger(WebAnalyzeUiServiceImpl.class.getName());

    @Override
    public EUMBrowserRecordDetails getBrowserRecordDetails(long applicationId, String clientGuid) throws ServerException {
        Optional<BrowserRecord> browserRecordOptional = EumSessionAnalyticsQueryUtil.getSessionQueryUtil()
                .getBrowserRecordByClientGuid(clientGuid, applicationId);
        // A missing record is logged and reported as a UiServiceException rather than returned as
        // empty details.
        if (!browserRecordOptional.isPresent()) {
            logger.severe("getBrowserRecordDetails - Error encountered when fetching record with guid " + clientGuid);
            throw new UiServiceException("Error occurred. Could not get browser record details.", true);
        }
        BrowserRecord browserRecord = browserRecordOptional.get();
        // An AJAX record's session is found through its parent page guid, while every other page
        // type uses its own guid.
        String nestedBrowserRecordGuid = "AJAX".equals(browserRecord.getPageType()) ?
                browserRecordOptional.get().getParentPageGuid() : clientGuid;
        Optional<String> sessionGuid = EumSessionAnalyticsQueryUtil.getSessionQueryUtil()
                .getWebSessionGuidByNestedBrowserRecordGuid(nestedBrowserRecordGuid, applicationId);
		// A record whose session cannot be found still gets details, with an empty session guid.
		EUMBrowserRecordDetails details =  EUMBrowserRecordDetailsFactory.from(browserRecord, sessionGuid.or(""));
        return details;
    }

    @Override
    public EUMHistogramData getEndUserResponseTimeDistribution(EUMHistogramQuery query) throws ServerException {
        GenericSearchQuery genericSearchQuery = getGenericSearchQueryForEurtHistogramQueries(query);

        ESClient esClient = getESClient();
        String hostName = getUIServiceLocator().getConfigurationManager().getEumAnalyticsServiceHostName();

        String eurtFieldName = query.getHistogramFacet();

        // Get server side configured percentiles
        double[] percentilesFromConfig = getUIServiceLocator().getBrowserRUMConfigUiService().getPercentiles(query.getApplicationId());
        // Add 99.5th percentile to percentiles to be queried so that we know, along with 0 percentile, how to range EURT histogram.
        double[] percentilesToQuery = add99AndHalfPercentile(percentilesFromConfig);

        /*
         * #1 fetch eurt percentiles data
         */
        EurtHistogramPercentileDataFetcher percentileDataFetcher = createEurtHistogramPercentileDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);

        // percentilesToQuery carries the added 99.5, but the conversion below uses only the
        // configured list, so 99.5 appears in the returned percentiles only when it was
        // configured.
        Map<String, Long> percentileResult = percentileDataFetcher.fetchData(percentilesToQuery);

        // no percentile data, can't display eurt histogram, bail out.
        if( percentileResult == null ) {
            // In that case neither percentiles nor histogram are set on the result.
            return new EUMHistogramData();
        }

        // Extracts the percentiles, which are originally provided by percentileResult map, to NameValuePair.
        NameValuePair[] percentileResultAsNameValuePairs = convertPercentileResultsToNameValuePairs(percentilesFromConfig, percentileResult);

        // The 99.5th percentile is returned from the server as the upper limit for display on the histogram.
        // In the case that 99.5th percentile is configured, it is simply extracted from percentileResult,
        // but if it is not configured then it is added as a percentile to be queried in createEurtHistogramPercentileDataFetcher.
        int largestValue = getUpperBoundFrom99AndHalfPercentile(percentileResult);

        /*
         * #2 fetch eurt histogram data
         */
        EurtHistogramGraphDataFetcher graphDataFetcher = createEurtHistogramGraphDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);
        // The histogram always starts at 0 and ends at the integer part of the 99.5th percentile.
        GraphData histogramGraphData = graphDataFetcher.fetchData(0, largestValue);

        EUMHistogramData results = new EUMHistogramData();
        results.setPercentiles(percentileResultAsNameValuePairs);
        results.setHistogram(histogramGraphData);

        return results;
    }

    private GenericSearchQuery getGenericSearchQueryForEurtHistogramQueries(EUMHistogramQuery query) throws ServerException {
        // Time range strings containing '|' are split on that character and all others on '.'.
        // Both delimiters are passed in regex-escaped form.
        String delimiter = query.getTimeRangeString().contains("|") ? "\\|" : "\\.";
        TimeRange timeRange = getTimeRangeFromUrlParam(query.getTimeRangeString(), delimiter).getTimeRange();

        // note, we're not grouping on user experience, so no type=="UX" element is added.
        final EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil("timestamp");
        GenericSearchQuery genericSearchQuery = queryUtil.buildGenericSearchQueryForEvent(query.getApplicationId(), null);

        genericSearchQuery.addFilterElement(new RangeFilterElement("timestamp", timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime()));
        // Only base and virtual pages are counted, so AJAX records never enter the percentiles or
        // the histogram.
        genericSearchQuery.addFilterElement(new TermsFilterElement("pagetype", new String[]{"BASE_PAGE", "VIRTUAL_PAGE"}));

        return genericSearchQuery;
    }

    /**
     * Returns the largest value from percentileResult for eurt histogram display.<br />
     * Finds and returns the integer part of 99.5th percentile.
     *
     * @param percentileResult eurt percentiles
     * @return integer part of 99.5th percentile from percentileResult.
     */
    @TSCodeGen(exclude = true)
    public static int getUpperBoundFrom99AndHalfPercentile(Map<String, Long> percentileResult) {
        // get histogram upper bound from the percentiles.
        int largestValue = 0;
        // The key "99.5" matches String.valueOf(99.5d). When it is absent the bound stays 0, and
        // the histogram is then requested over 0..0 with an interval of 10. intValue keeps only
        // the low 32 bits of the long.
        Long percentileValue = percentileResult.get("99.5");
        if (percentileValue != null) {
            largestValue = percentileValue.intValue();
        }
        return largestValue;
    }

    /**
     * Finds best interval to fit the range for histogram building
     *
     * @param dataRange Max data End - Min data Start
     * @return the best interval among ranges [10000, 5000, 2000, 1000, 500, 200, 100, 50, 10]
     */
    @TSCodeGen(exclude = true)
    public static int findBestIntervalToFitData(int dataRange) {
        long maxNumberOfBuckets = 200L;

        // Intervals run from coarsest to finest, and the loop keeps the finest one that still
        // gives fewer than 200 buckets by integer division. For a range of 12000, an interval of
        // 100 gives 120 buckets and 50 would give 240, so 100 is returned.
        int[] intervals = {10000, 5000, 2000, 1000, 500, 200, 100, 50, 10};
        // When even 10000 gives 200 or more buckets, the loop breaks at once and 10000 is kept, so
        // a range of 3,000,000 still yields 300 buckets. A range of zero or below passes every
        // step and yields 10.
        int interval = intervals[0];
        for (int j = 0; j < intervals.length; j++) {
            if (dataRange / intervals[j] < maxNumberOfBuckets) {
                interval = intervals[j];
            } else {
                break;
            }
        }
        return interval;
    }

    /**
     * Returns a percentiles array with 99.5 appended, if it's not there.
     *
     * @param originalPercentile an array of percentiles.
     * @return an array of percentiles that contains 99.5 value.
     */
    @TSCodeGen(exclude = true)
    public static double[] add99AndHalfPercentile(double[] originalPercentile) {
        double[] newPercentileDefs = new double[originalPercentile.length + 1];
        for (int i = 0; i < originalPercentile.length; i++) {
            // This is an exact double comparison. If 99.5 is already present, the same array
            // instance is returned unchanged rather than a copy.
            if (originalPercentile[i] == 99.5d) {
                return originalPercentile;
            }
            newPercentileDefs[i] = originalPercentile[i];
        }
        // 99.5 always goes last, and an empty input yields an array holding only 99.5.
        newPercentileDefs[originalPercentile.length] = 99.5d;
        return newPercentileDefs;
    }

    /**
     * Converts eurt percentile results from server into NameValuePairs to return from this REST call.
     *
     * @param percentiles an array of percentile values, like 0,1,50, etc.
     * @param results     percentile data returned from the server indexed by percentile value, like "99.5"
     * @return an array of NameValuePairs, the keys are the human readable descriptions of percentiles, while
     * values are the data from the server.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    @TSCodeGen(exclude = true)
    public static NameValuePair[] convertPercentileResultsToNameValuePairs(double[] percentiles, Map<String, Long> results) throws ServerException {
        int length = percentiles.length;
        if (results != null) {
            NameValuePair[] data = new NameValuePair[length];
            int inx = 0;
            // inx always equals i, so every slot of data is filled. A null results map yields the
            // shared empty array instead.
            for (int i = 0; i < percentiles.length; i++) {
                String formattedPercentile = EUMCloudMetricNames.getPercentileMetricLongNamePerBaseName("Average", percentiles[i]);
                // Results are looked up by String.valueOf of the double, so 50 is looked up as
                // "50.0" and 99.5 as "99.5". A percentile with no result is reported as 0.
                Long value = results.get(String.valueOf(percentiles[i]));
                data[inx++] = new NameValuePair(formattedPercentile, Long.valueOf((value != null) ? value.longValue() : 0L));
            }
            return data;
        }
        return NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    }

    @VisibleForTesting
    EurtHistogramPercentileDataFetcher createEurtHistogramPercentileDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName) {
        return new EurtHistogramPercentileDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);
    }

    /**
     * Executes eurt percentiles calculations.
     */
    @VisibleForTesting
    class EurtHistogramPercentileDataFetcher {
        private final GenericSearchQuery genericSearchQuery;
        private final ESClient esClient;
        private final String hostName;
        private final String eurtFieldName;

        public EurtHistogramPercentileDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName) {
            this.genericSearchQuery = genericSearchQuery;
            this.hostName = hostName;
            this.esClient = esClient;
            this.eurtFieldName = eurtFieldName;
        }

        public Map<String, Long> fetchData(double[] percentiles) throws UiServiceException {
            String percentileAggsName = "percentiles";

            final EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil("timestamp");
            queryUtil.overrideHostName(hostName);

            // Percentile values are fetched first; a second query uses them to range the histogram.
            AggregationQuery aggregationQuery = new AggregationQuery("BrowserRecord", genericSearchQuery);
            aggregationQuery.addAggregation(new PercentileAggregator(percentileAggsName, eurtFieldName, percentiles));

            AggregationQueryResponse response = queryUtil.doEventStoreSearch(aggregationQuery);
            // A null response means there is no percentile data, and the caller then returns an
            // empty EUMHistogramData without running the histogram query.
            if (response == null) {
                return null;
            }

            Map<String, Long> data;
            data = response.get(percentileAggsName);
            return data;
        }

    }

    @VisibleForTesting
    EurtHistogramGraphDataFetcher createEurtHistogramGraphDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName) {
        return new EurtHistogramGraphDataFetcher(genericSearchQuery, esClient, hostName, eurtFieldName);
    }

    /**
     * Executes the Eurt histogram calculations.
     */
    @VisibleForTesting
    class EurtHistogramGraphDataFetcher {
        private final GenericSearchQuery baseQuery;
        private final ESClient esClient;
        private final String hostName;
        private final String eurtFieldName;

        public EurtHistogramGraphDataFetcher(GenericSearchQuery genericSearchQuery, ESClient esClient, String hostName, String eurtFieldName) {
            this.baseQuery = genericSearchQuery;
            this.esClient = esClient;
            this.hostName = hostName;
            this.eurtFieldName = eurtFieldName;
        }

        public GraphData fetchData(int lowerBound, int upperBound) throws UiServiceException {
            final EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil("timestamp");
            queryUtil.overrideHostName(hostName);

            String filterAggName = "dataTrend";
            // The interval is sized from the same range that the filter below keeps, so the bucket
            // count stays near the 200 limit.
            int interval = findBestIntervalToFitData(upperBound - lowerBound);

            // Build Graph using Histogram Aggregator
            HistogramAggregator histogramAgg = new HistogramAggregator("histogram", eurtFieldName);
            histogramAgg.setInterval(interval);

            GenericSearchQuery rangeFilterQuery = new GenericSearchQuery();
            rangeFilterQuery.addFilterElement(new RangeFilterElement(eurtFieldName, lowerBound, upperBound));

            // wrap our histogram aggregation in a filter aggregator to remove percentile > 99.5 end points
            FilterAggregator filteredHistogramAgg = new FilterAggregator(filterAggName, rangeFilterQuery, histogramAgg);

            AggregationQuery aggregationQuery = new AggregationQuery("BrowserRecord", baseQuery);
            aggregationQuery.addAggregation(filteredHistogramAgg);
            AggregationQueryResponse response = queryUtil.doEventStoreSearch(aggregationQuery);

            GraphData histogramGraphData = new GraphData(response.get(filterAggName), 0L, interval, false);

            return histogramGraphData;
        }
    }

}
