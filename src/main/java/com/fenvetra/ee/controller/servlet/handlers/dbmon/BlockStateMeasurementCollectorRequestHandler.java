/*
 * Accepts block-state measurement uploads on the collectBlockStates URI, stores them through the
 * DB monitoring service's measurement store, and replies with a success message. _handleRequest
 * reads the payload, starts contextual logging and runs the inherited validation, stopping there
 * on failure. Otherwise it converts any non-empty measurement array with
 * DBMonServiceUtil.controllerToDBMon and passes it to writeBlockState before replying.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.dbmon.BlockStateMeasurement;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.handlers.AControllerAgentServletHandler;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.dbmon.BlockStateMeasurementCollectorRequest;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.DBAGENT_BLOCK_STATE_DATA_UPLOAD)
public class BlockStateMeasurementCollectorRequestHandler extends AControllerAgentServletHandler<BlockStateMeasurementCollectorRequest>
{
    /**
     * Fetched from the context's global beans once, when the handler is built, and then reused by
     * every request this handler serves.
     */
    private IDBMonService dbMonService;

    private static Logger logger = Logger.getLogger(BlockStateMeasurementCollectorRequestHandler.class.getName());

    public BlockStateMeasurementCollectorRequestHandler(Context context)
    {
        super(context);
        dbMonService = context.getGlobalBeanInstance(IDBMonService.class);
    }

    @Override
    public String getURIIdentifier()
    {
        return "collectBlockStates";
    }

    @Override
    protected void _handleRequest(String s, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, RequestReadException, ServerException
    {
		// Contextual logging is started before validation, so both the validation outcome and the
		// store write come after it.
		BlockStateMeasurementCollectorRequest request = getPayloadRequest();
        startContextualLoggingIfApplicable(request);

        // When the inherited check returns true, nothing is stored and no success message is sent.
        if(sendFailureResponseIfValidationFails((AControllerRequest) request, httpServletResponse,false, false))
        {
            return;
        }
		BlockStateMeasurement[] blockStateMeasurements = request.getBlockStateMeasurements();
		// A null or empty array skips the store call but still reaches the success reply, so an
		// upload with zero measurements gets the same message as one with ten.
		if (blockStateMeasurements != null && blockStateMeasurements.length > 0)
		{
			// The whole array is converted and written in one call, so a failure in conversion or
			// writing propagates out of _handleRequest before any success message is sent.
			dbMonService.measurementStore().writeBlockState(DBMonServiceUtil.controllerToDBMon(blockStateMeasurements));
		}
		BlockStateMeasurementCollectorRequest response = getPayloadResponse();
		response.sendSuccessMessage(httpServletResponse, "Successfully collected Block State Measurement", true);
    }

    @Override
    protected String getRequestProcessFailureMessage()
    {
        // Fixed text returned for failed block-state collection requests.
        return "Failed handling Block State Measurement collection request.";
    }

    @Override
    protected boolean isBinaryRequest()
    {
        // Answers true, as the registration handlers in this package also do.
        return true;
    }

    @Override
    protected String getLoggerName()
    {
        // Returns a logger name that differs from the class logger declared above.
        return "com.appdynamics.DB_AGENT.UPLOAD_BLOCK_STATES";
    }
}
