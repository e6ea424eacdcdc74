package com.appdynamics.platform.rest.client.exception;

/**
 * A REST call could not be made or its response could not be read.
 */
public class RestClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public RestClientException(String message) {
        super(message);
    }

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
