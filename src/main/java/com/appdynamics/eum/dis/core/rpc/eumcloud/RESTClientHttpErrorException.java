/*
 * Carries the HTTP status of a failed reply. It extends RESTClientException, so callers may catch
 * either type.
 */
package com.appdynamics.eum.dis.core.rpc.eumcloud;

/**
 * The EUM cloud answered with an HTTP error status.
 */
public class RESTClientHttpErrorException extends RESTClientException {

    private static final long serialVersionUID = 1L;

    /**
     * Status code of the reply, for example 404 or 503.
     */
    private final int httpStatusCode;

    public RESTClientHttpErrorException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
