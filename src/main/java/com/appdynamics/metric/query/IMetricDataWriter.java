package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * All operations performed against backing metric store should go through this
 * component. If there is any filtering, capping, throttling or others that
 * should be handled at this layer.
 *
 */
@Local
public interface IMetricDataWriter
{

    /**
     * @param minutesInGMTSinceEpoch
     * @return Earliest seen minute since epoch
     */
    int initOrUpdateEarliestSeenMinute(int minutesInGMTSinceEpoch);

    /**
     * Counterpart of initOrUpdateEarliestSeenMinute. The argument is likewise minutes since epoch
     * in GMT, held as an int.
     */
    int updateLatestSeenMinute(int minutesInGMTSinceEpoch);

    void addMetricMinute(MetricCollection metricCollection) throws ServerException;

    /**
     * Write metric data to the underlying data store
     *
     */
    void writeMetricData();

    /**
     * Does a one-minute agent exclusive rollup from the previous unrolled minute.
     *
     * @return true if there was successful rollup that occurred, false otherwise.
     */
    boolean doOneMinNodeMetricDataRollup();

    /**
     * The frequency argument selects which purge is processed.
     */
    void processMetricPurges(MetricDataFrequency frequency, boolean isSingularity);

    /**
     * Are any requests of any type (e.g. inserts, rollups, purges) overflowing.
     *
     * @return True if overflowing.
     */
    boolean checkMetricDataOverflow();

    void reportMetricDataBufferOverflow(long threshold) throws ServerException;

    /**
     * Both init and shutdown can fail with ServerException, so callers must handle a writer that
     * did not start or stop.
     */
    void init() throws ServerException;

    void shutdown() throws ServerException;
}
