package com.fenvetra.ee.controller.servlet.api.metric;

import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.fasterxml.jackson.dataformat.xml.util.DefaultXmlPrettyPrinter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

/**
 * The implementation of {@link MetricApiService}.
 *
 * Without rollup, the metric definitions are queried in chunks. The chunk size is derived from the query duration
 * in minutes and the {@link MetricDataFrequency} of the time range, so that a chunk stays within
 * MAX_DATAPOINTS_PER_CHUNK data points.
 *
 * <p/>
 * The service for writing out metric data from the metric server to the client
 * in user's favorite format.
 * </p>
 */
@Singleton
public class MetricApiServiceImpl implements MetricApiService {
    private static final Logger logger = Logger.getLogger(MetricApiServiceImpl.class
            .getName());

    // The maximum number of datepoints that can be processed in a chunk by the controller server.
    protected static final BigDecimal MAX_DATAPOINTS_PER_CHUNK = new BigDecimal(365 * 24 * 5);

    // The upper bound for the chunk size.
    protected static final int MAX_CHUNK_SIZE = 1000;

    // The chunk size used when the data is rolled up.
    protected static final int MAX_DATAPOINTS_ROLLUP = 5000;

    // The multiplication factor to compute the number of 10min data points over 1 min data points
    protected final static BigDecimal TEN_MIN_DATA_POINTS_FACTOR = new BigDecimal("10");

    // The multiplication factor to compute the number of hour data points over 1 min data points
    protected final static BigDecimal HOUR_DATA_POINTS_FACTOR = new BigDecimal("60");
    
    
    private MetricBrowserService metricBrowser;
    private IMetricQueryManagerInternal metricMgr;
    private CalcFrequencyBean calcFrequencyBean;

    private JsonFactory jsonFactory;

    private XmlFactory xmlFactory;

    @Inject
    public MetricApiServiceImpl(MetricBrowserService metricBrowser, IMetricQueryManagerInternal metricMgr,
                                CalcFrequencyBean calcFrequencyBean) {
        this.metricBrowser = metricBrowser;
        this.metricMgr = metricMgr;
        this.calcFrequencyBean = calcFrequencyBean;
        this.jsonFactory = new JsonFactory();
        this.xmlFactory = new XmlFactory();
    }

    @Override
    public void getAndStreamMetricData(HttpServletRequest request, HttpServletResponse response,
                                       TimeRangeSpecifier timeRangeSpecifier,
                                       Map<MetricDefinition, List<String>> metricDefVsPath) throws IOException, ServerException {
        // The order comes from the key set. This one array is used for both chunking and the
        // writer, and that shared use is what keeps startIndex offsets valid.
        MetricDefinition[] metricDefs = metricDefVsPath.keySet().toArray(new MetricDefinition[metricDefVsPath.size()]);
        final String rollupParam = request.getParameter("rollup");
        final String useCacheDataParam = request.getParameter("use-cache-data");

        // Rollup defaults to true when the parameter is absent. Any value other than "true"
        // (case-insensitive) turns it off.
        final boolean rollup = rollupParam == null || Boolean.parseBoolean(rollupParam);
        // Cache use defaults to false and is enabled only by "true".
        final boolean useCacheData = useCacheDataParam != null && Boolean.parseBoolean(useCacheDataParam);

        // Any output value other than "JSON", including none at all, selects XML.
        boolean isJson = "JSON".equalsIgnoreCase(request.getParameter("output"));
        if (isJson) {
            try (ServletOutputStream os = response.getOutputStream();
                 JsonGenerator gen = jsonFactory.createGenerator(os, JsonEncoding.UTF8)) {
                response.setContentType("application/json");
                gen.writeStartArray();
                gen.setPrettyPrinter(new DefaultPrettyPrinter().createInstance());
                // Resources close in reverse order, so the generator flushes into the stream
                // before the stream closes.
                getByChunkAndStream(metricDefs, timeRangeSpecifier, rollup, useCacheData,
                                    new JsonMetricDataWriter(metricDefVsPath, metricDefs, gen));
                gen.writeEndArray();
            }
        } else {
            try (ServletOutputStream os = response.getOutputStream();
                 ToXmlGenerator gen = xmlFactory.createGenerator(os, JsonEncoding.UTF8)) {
                response.setContentType("text/xml");
                gen.setPrettyPrinter(new DefaultXmlPrettyPrinter());
                // Names the root element "metric-datas". Each metric then becomes a "metric-data"
                // child.
                gen.setNextName(new QName(null, "metric-datas"));
                gen.writeStartObject();
                getByChunkAndStream(metricDefs, timeRangeSpecifier, rollup, useCacheData,
                                    new XmlMetricDataWriter(metricDefVsPath, metricDefs, gen));
                gen.writeEndObject();
            }
        }
    }

    /**
     * Get the metric data for the metric definitions and stream them out via the writer.
     *
     * Depending on the computed chunk size, the metric definitions are broken up into chunks
     * or  the entire set at once.
     *
     * @param definitions List of metric definitions for which we want the metric data.
     * @param timeRangeSpecifier Specifier for time range for which the metric data is needed.
     * @param rollup The flag for auto rollup - allowed values [true, false]
     * @param useCacheData The flag for caching hit - allowed values[true, false]
     * @param writer The {@link AMetricDataWriter} to write out the data.
     * @throws ServerException If any internal server error occurs.
     * @throws IOException If any error occurs while writing out the data.
     */
    void getByChunkAndStream(MetricDefinition[] definitions,
                             TimeRangeSpecifier timeRangeSpecifier,
                             boolean rollup, boolean useCacheData,
                             AMetricDataWriter writer) throws ServerException, IOException {
        // Handle both rollup and non-rollup case.
        if (definitions.length > 1) {
            // Only reached for two or more definitions, because a single definition is always
            // queried alone.
            int chunkSize = estimateOptimalChunkSize(timeRangeSpecifier, rollup);

            // Smaller the chunk size more the number of times the metric data query is submitted and the overhead is
            // higher.
            // So submit the query with all the metric paths if chunking is not really needed.
            if (chunkSize < definitions.length) {
                logger.fine("The chunk size for paths " + definitions.length + " with " + timeRangeSpecifier +
                    " is set to " + chunkSize);
                // Metric definitions are broken up into smaller chunks, so that the
                // returned data set is smaller.
                for (int i = 0; i < definitions.length; i += chunkSize) {
                    MetricDefinition[] defChunk = Arrays.copyOfRange(definitions, i,
                                                                     Math.min(definitions.length, i + chunkSize));
                    getMetricDataAndWrite(timeRangeSpecifier, rollup, useCacheData, writer, i, defChunk);
                }
            } else {
                getMetricDataAndWrite(timeRangeSpecifier, rollup, useCacheData, writer, 0, definitions);
            }
        } else {
            getMetricDataAndWrite(timeRangeSpecifier, rollup, useCacheData, writer, 0, definitions);
        }
    }

    /**
     * Gets the metric data and invoke the writer to stream the data via output stream.
     */
    private void getMetricDataAndWrite(TimeRangeSpecifier timeRangeSpecifier, boolean rollup, boolean useCacheData,
            AMetricDataWriter writer, int startIndex, MetricDefinition[] defChunk)
            throws ServerException, IOException {
        MetricData[] metricData = getMetricMgr().getMetricDataForMetricDefinitions(defChunk, timeRangeSpecifier,
                                                                                   rollup, useCacheData);
        if (metricData != null) {
            // In a rollup, every timeslice is relabelled with the requested start time, so the
            // single rolled-up value carries the start of the queried range.
            if (rollup) {
                for (MetricData mData : metricData) {
                    for (MetricDataTimeslice metricDataTimeslice : mData.getDataTimeslices()) {
                        //use the given start time to label the rollup timeslice rather than the first datapoint
                        metricDataTimeslice.setStartTime(timeRangeSpecifier.getTimeRange().getStartTime());
                    }
                }
            }
            writer.write(metricData, startIndex);
        }
    }

    /**
     * Computes the optimal chunk size.
     *
     * Without rollup, a chunk is sized so that it stays within the MAX_DATAPOINTS_PER_CHUNK
     * limit of 43800 data points (365 * 24 * 5).
     *
     * @param tsp The {@link TimeRangeSpecifier} to find the optimal chunk size.
     * @param rollup The flag for rollup.
     * @return Optimal chunk size.
     */
    int estimateOptimalChunkSize(TimeRangeSpecifier tsp, boolean rollup) throws InternalServerException {
        // A rollup returns a fixed 5000 no matter the time range.
        if (!rollup) {
            // Get the number of minutes we will examine in the query
            int durationInMinutes = getDurationInMinutes(tsp);
            // The number of minutes covered by one data point
            BigDecimal factor = getDataPointsPerMinuteFactor(tsp);
            // Divide durationInMinutes by factor to obtain the actual number of data points processed by the server
            BigDecimal dataPointCount = new BigDecimal(durationInMinutes).divide(factor, 0, RoundingMode.HALF_UP)
                    .max(BigDecimal.ONE);

            // This is the size of max chunk we can process for the current time range specifier.
            int chunkSize = MAX_DATAPOINTS_PER_CHUNK.divide(dataPointCount, 0, RoundingMode.CEILING).intValue();

            logger.fine("The durationInMins is " + durationInMinutes + ", the factor is " + factor
                        + ", dataPointCount is " + dataPointCount + ", chunk size is " + chunkSize);

            //Keep the chunk size within [1, MAX_CHUNK_SIZE].
            if (chunkSize > MAX_CHUNK_SIZE) {
                chunkSize = MAX_CHUNK_SIZE;
            } else if (chunkSize <= 0) {
                chunkSize = 1;
            }
            return chunkSize;
        } else {
            return MAX_DATAPOINTS_ROLLUP;
        }

    }

    /**
     *  Returns the factor to convert the count of data points for one minute into the count of data points for the
     *  metric duration.
     *
     *  For 1 minute metric frequency, the number of data points will be the duration time in minutes.
     *  For 10 minute frequency, the number of data points will be minutes/10.
     *  For 60 minute frequency, the number of data points will be minutes/60.
     *
     * @param tsp The {@link TimeRangeSpecifier} for which the combination needs to be found.
     * @return BigDecimal containing the factor.
     * @throws InternalServerException If an error occurs in computing the frequency.
     */
    BigDecimal getDataPointsPerMinuteFactor(TimeRangeSpecifier tsp) throws InternalServerException {
        MetricDataFrequency frequency = calcFrequencyBean.calcFrequency(tsp.getTimeRange());
        // The factor is the number of minutes per data point.
        switch (frequency) {
        case ONE_MIN:
            return BigDecimal.ONE;
        case TEN_MIN:
            return TEN_MIN_DATA_POINTS_FACTOR;
        case SIXTY_MIN:
            return HOUR_DATA_POINTS_FACTOR;
        default:
            // Unlisted frequencies count as one-minute data. That is the largest point count, and
            // so it gives the smallest chunks.
            return BigDecimal.ONE;
        }
    }

    /**
     * Returns the duration in minutes for different types of {@link TimeRangeSpecifier}
     * @param tsp The {@link TimeRangeSpecifier} for which the duration is to be found.
     * @return duration in minutes.
     */
    private int getDurationInMinutes(TimeRangeSpecifier tsp) {
        int durationInMinutes;
        switch (tsp.getType()) {
            case BEFORE_NOW:
            case AFTER_TIME:
            case BEFORE_TIME:
                durationInMinutes = tsp.getDurationInMinutes();
                break;
            case BETWEEN_TIMES:
                // toMinutes truncates, so 90 seconds counts as 1 minute. The long result is
                // narrowed to int.
                durationInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(
                        tsp.getEndTime().getTime() - tsp.getStartTime().getTime());
                break;
            default:
                // This is unchecked and is not wrapped in ServerException, so it reaches the
                // caller of getAndStreamMetricData as is.
                throw new IllegalArgumentException("Unsupported TimeRangeSpecifierType for metric data query "
                                                   + tsp.getType());
        }
        return durationInMinutes;
    }

    /**
     *
     * @return IMetricQueryManagerInternal Returns an instance of the metric manager
     */
    protected IMetricQueryManagerInternal getMetricMgr() {
        // This is protected so that a subclass can supply another query manager.
        return metricMgr;
    }
}
