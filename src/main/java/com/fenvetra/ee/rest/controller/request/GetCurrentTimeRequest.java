package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;
import javax.servlet.http.HttpServletRequest;

/**
 * Request of the current controller time; the reply carries the time.
 */
public class GetCurrentTimeRequest extends ABinaryControllerRequest
{
    public static final String URL_SUFFIX = "current-time";

    private static final String TIMESTAMP = "controller-time";

    public GetCurrentTimeRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public GetCurrentTimeRequest(ILogger logger)
    {
        super(logger);
    }

    public GetCurrentTimeRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "GetCurrentTimeRequest";
    }

    /**
     * Puts the current controller time (ms) in the reply.
     */
    public void addTimeStamp()
    {
        payload.put(TIMESTAMP, Long.valueOf(ClockUtils.getCurrentTime()));
    }

    /**
     * @return the controller time of the reply, or 0 when it holds none
     */
    public long getTimeStamp()
    {
        Object time = payload.get(TIMESTAMP);
        return time instanceof Long ? ((Long) time).longValue() : 0L;
    }

}
