/*
 * Accepts uploads of query statistics measurements from a DB agent and hands them to the DB
 * monitoring measurement store. The flow in _handleRequest is fixed: read the payload, start
 * contextual logging, validate, write any QueryStatMeasurement entries as one converted batch via
 * writeQueryStats, then send a success message. An empty upload skips the write but still
 * succeeds, and a failed validation stops the request before anything is stored.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.QueryStatMeasurement;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.handlers.AControllerAgentServletHandler;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.dbmon.WriteQueryStatsRequest;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_QUERY_STAT_DATA_UPLOAD)
public class WriteQueryStatRequestHandler
        extends AControllerAgentServletHandler<WriteQueryStatsRequest> {

    private static Logger logger = Logger.getLogger(WriteQueryStatRequestHandler.class.getName());

    private final IDBMonService dbMonService;

    public WriteQueryStatRequestHandler(Context context) {
        super(context);
        // Fetched once per handler instance from the context's global beans, so all requests on
        // this instance use the same service.
        dbMonService = context.getGlobalBeanInstance(IDBMonService.class);
    }

    @Override
    public String getURIIdentifier() {
        return "writeQueryStats";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, RequestReadException, ServerException {

        WriteQueryStatsRequest payloadRequest = getPayloadRequest();
        startContextualLoggingIfApplicable(payloadRequest);

        // When this returns true the request ends here, and nothing reaches the measurement store.
        if (sendFailureResponseIfValidationFails((AControllerRequest) payloadRequest, response, false, false)) {
            return;
        }

        QueryStatMeasurement[] measurements = payloadRequest.getQueryStatsMeasurements();

        // For example, an upload carrying three measurements is converted and written in a single
        // writeQueryStats call, while a null or zero-length array only logs at fine level.
        if (measurements != null && measurements.length != 0) {
            dbMonService.measurementStore().writeQueryStats(DBMonServiceUtil.controllerToDBMon(measurements));
        } else {
            logger.fine("Empty set of QueryStatMeasurement was uploaded. Nothing to do.");
        }

        WriteQueryStatsRequest payloadResponse = getPayloadResponse();
        payloadResponse.sendSuccessMessage(response, "Successfully wrote Write Query Stats", true);
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling Write Query Stats collection request.";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected String getLoggerName() {
        // This dotted name is returned as the handler's logger name, and it differs from the
        // class-based name used by the static logger above.
        return "com.appdynamics.DB_AGENT.UPLOAD_QUERY_STATS";
    }
}
