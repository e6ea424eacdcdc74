/*
 * Keeps a request's data in a payload map stored under the payload key of the inherited content
 * map, so the payload is serialized and sent with the rest of the content. Each constructor runs
 * initPayload last, after content has its final entries. A received request or reply therefore
 * reuses the payload map it arrived with, while a new request gets an empty one. The response
 * constructor deserializes reply bytes through the nested PayloadReader, and writeToResponse times
 * the write when executionTimeLogger is set.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.spi.AppAgentConfigRequestConstants;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A controller request whose data is a map of named objects (the payload), sent serialized.
 */
public abstract class ABinaryControllerRequest extends AControllerRequest
{
    private static final String PAYLOAD_KEY = "payload";

    /**
     * Logs how long writing responses takes (set at startup; may be null).
     */
    public static volatile ILogger executionTimeLogger;

    /**
     * This is the same map object as content's payload entry, not a copy, so puts here reach the
     * serialized content.
     */
    protected final Map<String, Object> payload;

    public ABinaryControllerRequest(String controllerHost, int port, String accountName, ILogger logger)
    {
        super(controllerHost, port, accountName, logger);
        this.payload = initPayload();
    }

    public ABinaryControllerRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        this.payload = initPayload();
    }

    public ABinaryControllerRequest(IHttpExecutionResponse response, ILogger logger) throws ResponseReadException
    {
        super(logger);
        // A failed call or a reply without bytes is rejected before any parsing; the exception
        // carries the call's exception message and error.
        if (response.isExceptionHappened() || response.getResponseBytes() == null)
        {
            throw new ResponseReadException("No response to read: " + response.getExceptionMessage(), response.getError());
        }
        try
        {
            // PayloadReader deserializes the bytes through RESTRequest; its whole content, payload
            // entry included, is copied in before initPayload looks for that entry.
            this.content.putAll(new PayloadReader(response.getResponseBytes(), logger).getContent());
        }
        catch (RequestReadException e)
        {
            throw new ResponseReadException("Failed to read response of " + getName(), e);
        }
        this.payload = initPayload();
    }

    public ABinaryControllerRequest(ILogger logger)
    {
        super(logger);
        this.payload = initPayload();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> initPayload()
    {
        Map<String, Object> map = (Map<String, Object>) content.get(PAYLOAD_KEY);
        // When the entry is missing, a fresh map is created and registered in content so later
        // puts are sent; a map already present is returned as is.
        if (map == null)
        {
            map = new HashMap<>();
            content.put(PAYLOAD_KEY, map);
        }
        return map;
    }

    /**
     * @return the name of the request (used in messages)
     */
    protected abstract String getName();

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
        payload.put(AppAgentConfigRequestConstants.PIGGYBACK_OBJECT, piggyBack);
    }

    public ResponsePiggyBackObject getPiggyBackObject()
    {
        // Returns null when no piggy-back object was put; a value of another type under this key
        // throws ClassCastException.
        return (ResponsePiggyBackObject) payload.get(AppAgentConfigRequestConstants.PIGGYBACK_OBJECT);
    }

    @Override
    public int writeToResponse(HttpServletResponse response) throws IOException
    {
        long start = System.currentTimeMillis();
        int length = super.writeToResponse(response);
        // The volatile field is read once, so a concurrent change to null between the check and
        // the debug call cannot cause a NullPointerException.
        ILogger timeLogger = executionTimeLogger;
        if (timeLogger != null && timeLogger.isDebugEnabled())
        {
            timeLogger.debug("Wrote " + getName() + " response of " + length + " bytes in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
        return length;
    }

    /**
     * Values must be Serializable because the payload is serialized together with content.
     */
    protected void putSerializable(String key, Serializable value)
    {
        payload.put(key, value);
    }

    /**
     * Reads the content of a serialized reply.
     */
    private static final class PayloadReader extends com.fenvetra.ee.rest.RESTRequest
    {
        PayloadReader(byte[] body, ILogger logger) throws RequestReadException
        {
            super(body, null, logger);
        }

        Map<String, Object> getContent()
        {
            return content;
        }
    }
}
