/*
 * Answers the agent's current-time request: it parses and validates the incoming request, then
 * writes back a new response carrying a timestamp taken while the response is built.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.GetCurrentTimeRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.CURRENT_TIME)
public class ControllerTimeHandler extends AControllerAgentServletHandler<GetCurrentTimeRequest> {

    public String getURIIdentifier() {
        return "current-time";
    }

    public ControllerTimeHandler (Context context)
    {
        super(context);
    }

    @Override
    protected void _handleRequest(java.lang.String uri, HttpServletRequest request, HttpServletResponse response) throws IOException,
                                                                                                                                                RequestReadException, ServerException
    {
        ILogger logger = getLegacyLogger();
        GetCurrentTimeRequest timeRequest = new GetCurrentTimeRequest(request, logger);
        // Contextual logging is started from the parsed request before validation, so it is
        // already in place while a failure is handled.
        startContextualLoggingIfApplicable(timeRequest);
        // On failure, a failure response has already been written, and returning prevents a second
        // write.
        if ( sendFailureResponseIfValidationFails(timeRequest, response, false, false) )
        {
            return;
        }
        // The response is a separate object built without the servlet request. It gets the logging
        // attribute, then the timestamp, and is written last, so the time is taken just before
        // sending.
        GetCurrentTimeRequest timeResponse = new GetCurrentTimeRequest(logger);
        setContextualLoggingAttribute(timeResponse);
        timeResponse.addTimeStamp();
        timeResponse.writeToResponse(response);
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling current time request. ";
    }
}
