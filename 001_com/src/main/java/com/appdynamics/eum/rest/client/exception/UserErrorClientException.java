package com.appdynamics.eum.rest.client.exception;

/**
 * The request was rejected as invalid (HTTP 4xx).
 */
public class UserErrorClientException extends ClientException {

    private static final long serialVersionUID = 1L;

    public UserErrorClientException(String message) {
        super(message);
    }

    public UserErrorClientException(int statusCode, String message) {
        super(statusCode, message);
    }
}
