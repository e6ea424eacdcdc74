package com.fenvetra.ee.rest.agent.request;

import com.fenvetra.ee.rest.RESTRequest;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.httpclient.HttpExecutionRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;

/**
 * A request sent by the controller to an agent (e.g. a machine agent) on a given machine.
 */
public abstract class AAgentRequest extends RESTRequest
{
    private long machineId;

    protected AAgentRequest(long machineId, ILogger logger)
    {
        super((String) null, null, logger);
        this.machineId = machineId;
    }

    /**
     * Reads a request received by the agent.
     */
    protected AAgentRequest(HttpExecutionRequest request, ILogger logger) throws RequestReadException
    {
        super(readBody(request), request.getUrl(), logger);
    }

    private static byte[] readBody(HttpExecutionRequest request) throws RequestReadException
    {
        if (request == null)
        {
            throw new RequestReadException("No request to read");
        }
        return request.getRawBinaryPayload();
    }

    public long getMachineIdOfAgent()
    {
        return machineId;
    }
}
