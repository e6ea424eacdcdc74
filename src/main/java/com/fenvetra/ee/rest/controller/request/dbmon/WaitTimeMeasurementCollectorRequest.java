/*
 * Sends or receives a batch of wait-time measurements through the binary controller request base,
 * and keeps the array in the payload under one private key. The client constructor points the
 * request at the collectWaitTimes endpoint. The servlet and response constructors rebuild the
 * request from received data, after which getWaitTimeMeasurements reads the same array back.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.controller.api.dto.dbmon.WaitTimeMeasurement;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.ABinaryControllerRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * Collect wait-times
 */
public class WaitTimeMeasurementCollectorRequest extends
        ABinaryControllerRequest {
    public static final String WAIT_TIME_MEASUREMENT_COLLECTOR_URL_SUFFIX = "collectWaitTimes";
    
    /**
     * Private, so within this class only the getter and setter below read or write this payload
     * entry.
     */
    private static final String WAIT_TIME_MEASUREMENT_COLLECTOR_TAG = "WAIT_TIME_MEASUREMENT_COLLECTOR_TAG";
    
    public static final String WAIT_TIME_MEASUREMENT_NAME = "Wait Time Measurement";

    public WaitTimeMeasurementCollectorRequest(ILogger logger,
            String ctrlHostName, int port, String accountName) {
        // The base constructor takes the logger last, unlike the parameter order of this
        // constructor.
        super(ctrlHostName, port, accountName, logger);
        // Runs after super sets the base address, giving that address plus "/collectWaitTimes".
        this.url += "/" + WAIT_TIME_MEASUREMENT_COLLECTOR_URL_SUFFIX;
    }

    public WaitTimeMeasurementCollectorRequest(HttpServletRequest servlet,
            ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    public WaitTimeMeasurementCollectorRequest(IHttpExecutionResponse response,
            ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public WaitTimeMeasurementCollectorRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getName() {
        return WAIT_TIME_MEASUREMENT_NAME;
    }

    public WaitTimeMeasurement[] getWaitTimeMeasurements(){
        // The cast succeeds only if the entry holds a WaitTimeMeasurement[] or null; any other
        // value under this key throws ClassCastException.
        return (WaitTimeMeasurement[]) payload.get(WAIT_TIME_MEASUREMENT_COLLECTOR_TAG);
    }
    
    public void setWaitTimeMeasurements(WaitTimeMeasurement[] measurements){
        payload.put(WAIT_TIME_MEASUREMENT_COLLECTOR_TAG, measurements);
    }
    

}
