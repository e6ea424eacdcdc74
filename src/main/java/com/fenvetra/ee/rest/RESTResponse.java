/*
 * Builds HttpExecutionResponse objects carrying a success or failure message and writes one to a
 * servlet response. Each send method logs, builds the object with the matching create method, then
 * passes it to write, which serializes it as the whole body.
 */
package com.fenvetra.ee.rest;

import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Plain replies to agent requests: a success or failure message, written as a serialized
 * HttpExecutionResponse.
 */
public final class RESTResponse
{
    private RESTResponse()
    {
    }

    /**
     * @return a response with status 500, the message as body and the exception flag set
     */
    public static HttpExecutionResponse createFailureResponse(String message)
    {
        HttpExecutionResponse response = new HttpExecutionResponse();
        // Failure is marked inside the object: status 500, the message as both body and exception
        // message, and the exception flag set.
        response.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setResponseBody(message);
        response.setExceptionHappened(true);
        response.setExceptionMessage(message);
        return response;
    }

    public static HttpExecutionResponse createSuccessResponse(String message)
    {
        HttpExecutionResponse response = new HttpExecutionResponse();
        response.setStatusCode(HttpServletResponse.SC_OK);
        response.setResponseBody(message);
        return response;
    }

    public static void sendSuccessResponse(HttpServletResponse response, String message, ILogger logger) throws IOException
    {
        if (logger != null && logger.isDebugEnabled())
        {
            logger.debug(message);
        }
        write(response, createSuccessResponse(message));
    }

    public static void sendFailureResponse(HttpServletResponse response, String message, ILogger logger) throws IOException
    {
        // Failures are logged at warn whenever a logger is given; successes only at debug.
        if (logger != null)
        {
            logger.warn(message);
        }
        write(response, createFailureResponse(message));
    }

    private static void write(HttpServletResponse response, HttpExecutionResponse executionResponse) throws IOException
    {
        // The HTTP status is 200 even for failures; the outcome travels inside the serialized
        // object.
        response.setStatus(HttpServletResponse.SC_OK);
        // Closing the ObjectOutputStream at the end of the block also closes the servlet output
        // stream, ending the body after the single object.
        try (ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream()))
        {
            out.writeObject(executionResponse);
        }
    }
}
