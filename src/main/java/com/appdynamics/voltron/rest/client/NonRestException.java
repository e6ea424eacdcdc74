package com.appdynamics.voltron.rest.client;

import feign.Response;

/**
 * A failed REST call whose error body is not a RestException; it keeps the HTTP status and reason.
 */
public class NonRestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int status;
    private final String reason;

    public NonRestException(String methodKey, Response response) {
        super("Request " + methodKey + " failed with status " + response.status() + " " + response.reason());
        this.status = response.status();
        this.reason = response.reason();
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
