/*
 * Carries database block state measurements as an array under one payload key. It can be built by
 * the host/port constructor, which targets the inherited url plus "/collectBlockStates". It can
 * also be built from an incoming servlet request, from an HTTP execution response, or from a
 * logger alone.
 */
package com.fenvetra.ee.rest.controller.request.dbmon;

import com.fenvetra.ee.controller.api.dto.dbmon.BlockStateMeasurement;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.ABinaryControllerRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;

public class BlockStateMeasurementCollectorRequest extends ABinaryControllerRequest {
    public static final String BLOCK_STATE_MEASUREMENT_COLLECTOR_URL_SUFFIX = "collectBlockStates";

    private static final String BLOCK_STATE_MEASUREMENT_COLLECTOR_TAG = "BLOCK_STATE_MEASUREMENT_COLLECTOR_TAG";

    public static final String BLOCK_STATE_MEASUREMENT_NAME = "Block State Measurement";

    /**
     * Takes the logger first and passes the account name to the base constructor in the position
     * where the other requests pass a machine id.
     */
    public BlockStateMeasurementCollectorRequest(ILogger logger, String ctrlHostName, int port, String accountName) {
        super(ctrlHostName, port, accountName, logger);
        this.url += "/" + BLOCK_STATE_MEASUREMENT_COLLECTOR_URL_SUFFIX;
    }

    public BlockStateMeasurementCollectorRequest(HttpServletRequest servlet, ILogger logger) throws RequestReadException {
        super(servlet, logger);
    }

    /**
     * Builds the request from an HTTP execution response; read failures surface as
     * ResponseReadException.
     */
    public BlockStateMeasurementCollectorRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException {
        super(response, logger);
    }

    public BlockStateMeasurementCollectorRequest(ILogger log) {
        super(log);
    }

    @Override
    protected String getName() {
        return BLOCK_STATE_MEASUREMENT_NAME;
    }

    public BlockStateMeasurement[] getBlockStateMeasurements() {
        // Unlike the collection getters nearby, this returns null when no measurements were set,
        // and it returns the array as stored, without a copy.
        return (BlockStateMeasurement[]) payload.get(BLOCK_STATE_MEASUREMENT_COLLECTOR_TAG);
    }

    public void setBlockStateMeasurements(BlockStateMeasurement[] measurements) {
        // Stores the caller's array by reference, so later changes to its elements show up in the
        // payload.
        payload.put(BLOCK_STATE_MEASUREMENT_COLLECTOR_TAG, measurements);
    }
}
