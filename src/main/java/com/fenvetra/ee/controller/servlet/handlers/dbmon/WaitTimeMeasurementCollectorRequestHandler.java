/*
 * Accepts uploads of wait-time measurements from a DB agent and writes them to the DB monitoring
 * measurement store. _handleRequest reads the parsed payload, starts contextual logging for it,
 * and stops if validation fails. Otherwise it converts the measurement array, writes it in one
 * call, and sends a success message through the response payload. An upload with no measurements
 * is not an error: nothing is written and success is still sent. isBinaryRequest marks the body as
 * binary.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.WaitTimeMeasurement;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.handlers.AControllerAgentServletHandler;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.dbmon.WaitTimeMeasurementCollectorRequest;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_WAIT_TIME_DATA_UPLOAD)
public class WaitTimeMeasurementCollectorRequestHandler
        extends AControllerAgentServletHandler<WaitTimeMeasurementCollectorRequest> {

    private static Logger logger = Logger.getLogger(WaitTimeMeasurementCollectorRequestHandler.class.getName());

    /**
     * Looked up once from the context's global beans at construction and shared by every request
     * this instance handles.
     */
    private final IDBMonService dbMonService;

    public WaitTimeMeasurementCollectorRequestHandler(Context context) {
        super(context);
        dbMonService = context.getGlobalBeanInstance(IDBMonService.class);
    }

    @Override
    public String getURIIdentifier() {
        return "collectWaitTimes";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, RequestReadException, ServerException {

        WaitTimeMeasurementCollectorRequest payloadRequest = getPayloadRequest();
        startContextualLoggingIfApplicable(payloadRequest);

        // A true result means validation failed and the method returns at once, so nothing is
        // written and no success message follows.
        if (sendFailureResponseIfValidationFails((AControllerRequest) payloadRequest, response, false, false)) {
            return;
        }

        WaitTimeMeasurement[] measurements = payloadRequest.getWaitTimeMeasurements();

        // Null and zero-length arrays both take the else branch. For example, an upload whose
        // array has length 0 writes nothing and logs only at fine level.
        if (measurements != null && measurements.length != 0) {
            dbMonService.measurementStore().writeWaitTime(DBMonServiceUtil.controllerToDBMon(measurements));
        } else {
            logger.fine("Empty set of WaitTimeMeasurement was uploaded. Nothing to do.");
        }

        WaitTimeMeasurementCollectorRequest payloadResponse = getPayloadResponse();
        payloadResponse.sendSuccessMessage(response, "Successfully collected Wait Time Measurement", true);
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling Wait Time Measurement collection request.";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected String getLoggerName() {
        return "com.appdynamics.DB_AGENT.UPLOAD_WAIT_TIMES";
    }
}
