package com.fenvetra.ee.util.spi;

/**
 * Encapsulates the various responses we want out of an HTTP request.
 */
public interface IHttpExecutionResponse {

    /**
     * Returns response value of HTTP executions.
     *
     * @return String value from HTTP execution.
     */
    String getResponseBody();

    /**
     * The body as raw bytes, beside the String from getResponseBody and the Object from
     * getResponseProtobuf. A call can fail through isExceptionHappened or through isStatusNotOk,
     * so both are checked before the body is used.
     */
    byte[] getResponseBytes();

    /**
     * Whether a runtime exception was thrown in the HTTP call.
     *
     * @return boolean value exception or not.
     */
    boolean isExceptionHappened();

    /**
     * Returns the exception message.
     *
     * @return String value of the exception.
     */
    String getExceptionMessage();

    /**
     * Checks if the status code did not indicate success.
     *
     * @return boolean true for a non-success status code.
     */
    boolean isStatusNotOk();

    /**
     * @return int the status code of the HTTP execution.
     */
    int getStatusCode();

    /**
     * Returns the protobuf response of HTTP executions.
     *
     * @return Object protobuf
     */
    Object getResponseProtobuf();

    /**
     * Returns the error.
     *
     * @return Throwable
     */
    Throwable getError();

    /**
     *
     * @return long value representing the size of the request content
     */
    public long getRequestContentLength();

    /**
     * @return true if the connection has to wait due to limitations on the number of open connections
     */
    public boolean isConnectionLimitActive();
}
