/*
 * Carries an array of query statistic measurements to the writeQueryStats endpoint over the binary
 * controller request base. The array sits in the payload under a private key that only the
 * accessor pair below touches. The servlet and response constructors rebuild a request from
 * received data, so the receiving side can read the same array back.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.controller.api.dto.dbmon.QueryStatMeasurement;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.ABinaryControllerRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class WriteQueryStatsRequest extends ABinaryControllerRequest {
    public static final String URL_SUFFIX = "writeQueryStats";

    private static final String PAYLOAD_TAG = "WRITE_QUERY_STATS_TAG";

    public static final String NAME = "Write Query Stats";

    public WriteQueryStatsRequest(ILogger logger, String ctrlHostName,
            int port, String accountName) {
        super(ctrlHostName, port, accountName, logger);
        // Added after super sets the base address, giving that address plus "/writeQueryStats".
        this.url += "/" + URL_SUFFIX;
    }

    public WriteQueryStatsRequest(HttpServletRequest servlet, ILogger logger)
            throws RequestReadException {
        super(servlet, logger);
    }

    public WriteQueryStatsRequest(IHttpExecutionResponse response,
            ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public WriteQueryStatsRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getName() {
        return NAME;
    }

    public QueryStatMeasurement[] getQueryStatsMeasurements(){
        // Casts the stored entry back to the array type that the setter writes; any other value
        // under the key throws ClassCastException.
        return (QueryStatMeasurement[]) payload.get(PAYLOAD_TAG);
    }
    
    public void setQueryStatsMeasurements(QueryStatMeasurement[] measurements){
        payload.put(PAYLOAD_TAG, measurements);
    }
    
}
