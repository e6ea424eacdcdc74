/*
 * Accepts uploads of bucket statistics measurements from a DB agent and stores them through the DB
 * monitoring measurement store. Each request is read as a binary payload, gets contextual logging,
 * and is validated. If it carries any BucketStatMeasurement entries, they are converted and
 * written as one batch with writeBucketStats. A success message is then sent whether or not
 * anything was written, and a validation failure ends the request before any write.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.BucketStatMeasurement;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.handlers.AControllerAgentServletHandler;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.dbmon.WriteBucketStatsRequest;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_BUCKET_STAT_DATA_UPLOAD)
public class WriteBucketStatRequestHandler
        extends AControllerAgentServletHandler<WriteBucketStatsRequest> {

    private static Logger logger = Logger.getLogger(WriteBucketStatRequestHandler.class.getName());

    /**
     * Resolved once in the constructor from the context's global beans and reused by every
     * request.
     */
    private final IDBMonService dbMonService;

    public WriteBucketStatRequestHandler(Context context) {
        super(context);
        dbMonService = context.getGlobalBeanInstance(IDBMonService.class);
    }

    @Override
    public String getURIIdentifier() {
        return "writeBucketStats";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, RequestReadException, ServerException {

        WriteBucketStatsRequest payloadRequest = getPayloadRequest();
        startContextualLoggingIfApplicable(payloadRequest);

        // Returning on true skips both the write and the success message.
        if (sendFailureResponseIfValidationFails((AControllerRequest) payloadRequest, response, false, false)) {
            return;
        }

        BucketStatMeasurement[] measurements = payloadRequest.getBucketStatsMeasurements();

        // The null check comes first, so a missing array never reaches the length test. An empty
        // or missing array is logged at fine level and the request still succeeds.
        if (measurements != null && measurements.length != 0) {
            dbMonService.measurementStore().writeBucketStats(DBMonServiceUtil.controllerToDBMon(measurements));
        } else {
            logger.fine("Empty set of BucketStatMeasurement was uploaded. Nothing to do.");
        }

        WriteBucketStatsRequest payloadResponse = getPayloadResponse();
        // The success message goes out through the response payload object fetched here, not
        // through the request payload.
        payloadResponse.sendSuccessMessage(response, "Successfully wrote Write Bucket Stats", true);
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling Write Bucket Stats collection request.";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected String getLoggerName() {
        return "com.appdynamics.DB_AGENT.UPLOAD_BUCKET_STATS";
    }
}
