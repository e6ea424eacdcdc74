package com.fenvetra.ee.rest;

import com.fenvetra.ee.util.httpclient.HttpExecutionRequest;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.httpclient.HttpOperation;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.serialize.ObjectSerializer;
import com.fenvetra.ee.util.serialize.ObjectSerializerFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request exchanged between agents and the controller. Its content is a map of named values
 * (the arguments and whatever subclasses add) sent as one serialized object in the body. The same
 * class is used for the reply: the receiver builds a new instance, fills it and writes it to the
 * servlet response.
 */
public abstract class RESTRequest
{
    protected static final String ARGUMENTS_KEY = "arguments";
    protected static final String STATUS_KEY = "status";
    protected static final String MESSAGE_KEY = "message";
    protected static final String STATUS_SUCCESS = "success";
    protected static final String STATUS_FAILURE = "failure";

    private static final ObjectSerializer SERIALIZER = ObjectSerializerFactory.getSerializer();

    /**
     * An argument: a value, optional attributes and an optional file to download.
     */
    protected static class Argument implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String value;
        private final Map<String, String> attributes = new LinkedHashMap<>();
        private DownloadableFile file;

        Argument(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        public Map<String, String> getAttributes()
        {
            return attributes;
        }

        public DownloadableFile getFile()
        {
            return file;
        }
    }

    protected String url;
    protected ILogger logger;
    protected SimpleHttpClientWrapper httpClient;
    protected final Map<String, Object> content;
    private int errorCount;

    protected RESTRequest(String url, SimpleHttpClientWrapper httpClient, ILogger logger)
    {
        this.url = url;
        this.httpClient = httpClient;
        this.logger = logger;
        this.content = new HashMap<>();
    }

    protected RESTRequest(SimpleHttpClientWrapper httpClient, ILogger logger)
    {
        this((String) null, httpClient, logger);
    }

    /**
     * Reads a request received by a servlet.
     */
    protected RESTRequest(HttpServletRequest servletRequest, SimpleHttpClientWrapper httpClient, ILogger logger)
            throws RequestReadException
    {
        this.url = servletRequest.getRequestURI();
        this.httpClient = httpClient;
        this.logger = logger;
        try
        {
            this.content = readContent(servletRequest.getContentLength() == 0 ? null : servletRequest.getInputStream());
        }
        catch (IOException | ClassCastException e)
        {
            throw new RequestReadException("Failed to read request " + url, e);
        }
    }

    /**
     * Reads the content from serialized bytes (e.g. a response or a received request body).
     */
    protected RESTRequest(byte[] body, String url, ILogger logger) throws RequestReadException
    {
        this.url = url;
        this.logger = logger;
        try
        {
            this.content = readContent(body == null ? null : new ByteArrayInputStream(body));
        }
        catch (IOException | ClassCastException e)
        {
            throw new RequestReadException("Failed to read request " + url, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readContent(InputStream in) throws IOException
    {
        if (in == null)
        {
            return new HashMap<>();
        }
        Object object = SERIALIZER.unmarshalObject(in);
        return object == null ? new HashMap<String, Object>() : (Map<String, Object>) object;
    }

    protected byte[] getContentBytes() throws IOException
    {
        return SERIALIZER.marshalObject(content);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Argument> getArguments()
    {
        Map<String, Argument> arguments = (Map<String, Argument>) content.get(ARGUMENTS_KEY);
        if (arguments == null)
        {
            arguments = new LinkedHashMap<>();
            content.put(ARGUMENTS_KEY, arguments);
        }
        return arguments;
    }

    public String getUrl()
    {
        return url;
    }

    public void addArgumentWithNoAttributes(String name, String value)
    {
        getArguments().put(name, new Argument(value));
    }

    /**
     * Adds the argument tag holding one attribute: name is the attribute name, value its value.
     * Several arguments with the same tag are kept apart by the attribute name.
     */
    public void addArgumentWithSingleNameValueAttributeOnly(String tag, String name, String value)
    {
        Argument argument = new Argument(value);
        argument.getAttributes().put(name, value);
        getArguments().put(tag + ":" + name, argument);
    }

    public void addArgumentWithFileTypeSingleNameValueAttributeOnly(String tag, String name, String fileName,
                                                                    DownloadableFile file)
    {
        Argument argument = new Argument(fileName);
        argument.getAttributes().put(name, fileName);
        argument.file = file;
        getArguments().put(tag + ":" + name, argument);
    }

    /**
     * @return the value of the argument, or null when it is missing
     */
    public String getValueForArgument(String name)
    {
        Argument argument = getArguments().get(name);
        return argument == null ? null : argument.getValue();
    }

    /**
     * @return attribute name to value of the arguments added with this tag
     */
    public Map<String, String> getSingleNameValueAttributeArguments(String tag)
    {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, Argument> entry : getArguments().entrySet())
        {
            if (entry.getKey().startsWith(tag + ":"))
            {
                result.putAll(entry.getValue().getAttributes());
            }
        }
        return result;
    }

    /**
     * Sends the request (POST of the serialized content) with the http client.
     */
    public HttpExecutionResponse sendRequest()
    {
        HttpExecutionRequest request = new HttpExecutionRequest(HttpOperation.POST, url);
        request.setResponseInBinary(true);
        HttpExecutionResponse response;
        try
        {
            request.setRawBinaryPayload(getContentBytes());
            logRequest(true);
            response = httpClient.executeHttpOperation(request, logger);
        }
        catch (IOException e)
        {
            response = new HttpExecutionResponse();
            response.setExceptionHappened(true);
            response.setException(e);
            response.setExceptionMessage("Failed to serialize request " + url);
        }
        if (response.isExceptionHappened() || response.isStatusNotOk())
        {
            errorCount++;
            response.setConnectionLimitActive(isRequestOverConnectionLimit(errorCount));
        }
        else
        {
            errorCount = 0;
            byte[] bytes = response.getResponseBytes();
            logResponse(bytes == null ? 0 : bytes.length, true);
        }
        return response;
    }

    /**
     * Writes the content as the body of the servlet response.
     *
     * @return the number of bytes written
     */
    public int writeToResponse(HttpServletResponse response) throws IOException
    {
        byte[] bytes = getContentBytes();
        response.setContentType(SERIALIZER.getContentType());
        response.setContentLength(bytes.length);
        OutputStream out = response.getOutputStream();
        out.write(bytes);
        out.flush();
        return bytes.length;
    }

    public void sendSuccessMessage(HttpServletResponse response, String message, boolean log) throws IOException
    {
        content.put(STATUS_KEY, STATUS_SUCCESS);
        content.put(MESSAGE_KEY, message);
        if (log && logger != null && logger.isDebugEnabled())
        {
            logger.debug(message);
        }
        writeToResponse(response);
    }

    public void sendErrorMessage(HttpServletResponse response, String message) throws IOException
    {
        content.put(STATUS_KEY, STATUS_FAILURE);
        content.put(MESSAGE_KEY, message);
        writeToResponse(response);
    }

    /**
     * @return true when the reply carried a success status (or no status)
     */
    public boolean isSuccess()
    {
        return !STATUS_FAILURE.equals(content.get(STATUS_KEY));
    }

    public String getMessage()
    {
        return (String) content.get(MESSAGE_KEY);
    }

    public void logRequest(boolean agentSide)
    {
        if (logger != null && logger.isDebugEnabled())
        {
            logger.debug((agentSide ? "Sending" : "Received") + " request " + url + ": " + content);
        }
    }

    public void logResponse(int length, boolean agentSide)
    {
        if (logger != null && logger.isDebugEnabled())
        {
            logger.debug((agentSide ? "Received" : "Sending") + " response for " + url + " of " + length + " bytes");
        }
    }

    /**
     * @return true when, after this many consecutive failures, further requests should be held back
     */
    protected boolean isRequestOverConnectionLimit(int errorCount)
    {
        return false;
    }
}
