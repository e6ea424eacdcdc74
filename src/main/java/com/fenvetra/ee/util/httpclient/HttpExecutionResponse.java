/*
 * Result holder filled through setters and read through the IHttpExecutionResponse getters. A
 * failure is carried as data, in the exception flag, message and throwable, rather than thrown. It
 * is Serializable, but the stream and protobuf fields are transient, so a deserialized copy has
 * null for both.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Result of an executed HTTP request: status, body (text, bytes or stream) and the exception when
 * the request could not be executed.
 */
public class HttpExecutionResponse implements IHttpExecutionResponse, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until set, so a response whose status was never recorded also counts as not OK.
     */
    private int statusCode;
    private String responseBody;
    private byte[] responseBytes;
    /**
     * Transient because an open stream cannot be serialized; after deserialization this is null.
     */
    private transient InputStream responseBodyAsStream;
    private transient Object responseProtobuf;
    private boolean exceptionHappened;
    private String exceptionMessage;
    /**
     * Not transient, so unlike the stream and protobuf fields it is written with the response when
     * serialized.
     */
    private Throwable exception;
    private long requestContentLength;
    private boolean connectionLimitActive;

    @Override
    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    @Override
    public boolean isStatusNotOk()
    {
        // Only exactly 200 counts as OK: 201, 204 and the default 0 all return true here.
        return statusCode != 200;
    }

    @Override
    public String getResponseBody()
    {
        return responseBody;
    }

    public void setResponseBody(String responseBody)
    {
        this.responseBody = responseBody;
    }

    @Override
    public byte[] getResponseBytes()
    {
        return responseBytes;
    }

    public void setResponseBytes(byte[] responseBytes)
    {
        this.responseBytes = responseBytes;
    }

    /**
     * The caller must close the stream; closing it releases the connection.
     */
    public InputStream getResponseBodyAsStream()
    {
        return responseBodyAsStream;
    }

    public void setResponseBodyAsStream(InputStream responseBodyAsStream)
    {
        this.responseBodyAsStream = responseBodyAsStream;
    }

    @Override
    public Object getResponseProtobuf()
    {
        return responseProtobuf;
    }

    public void setResponseProtobuf(Object responseProtobuf)
    {
        this.responseProtobuf = responseProtobuf;
    }

    @Override
    public boolean isExceptionHappened()
    {
        return exceptionHappened;
    }

    public void setExceptionHappened(boolean exceptionHappened)
    {
        this.exceptionHappened = exceptionHappened;
    }

    @Override
    public String getExceptionMessage()
    {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage)
    {
        this.exceptionMessage = exceptionMessage;
    }

    /**
     * The interface name is getError while the setter is setException; both use this same field.
     */
    @Override
    public Throwable getError()
    {
        return exception;
    }

    public void setException(Throwable exception)
    {
        this.exception = exception;
    }

    @Override
    public long getRequestContentLength()
    {
        return requestContentLength;
    }

    public void setRequestContentLength(long requestContentLength)
    {
        this.requestContentLength = requestContentLength;
    }

    @Override
    public boolean isConnectionLimitActive()
    {
        return connectionLimitActive;
    }

    public void setConnectionLimitActive(boolean connectionLimitActive)
    {
        this.connectionLimitActive = connectionLimitActive;
    }
}
