/*
 * Builds a RestException fixed to status 400. The one-argument form leaves the error code null, so
 * the message carries no bracketed code.
 */
package com.appdynamics.analytics.client.common.exceptions;

/**
 * The service answered HTTP 400 (bad request).
 */
public class BadRequestRestException extends RestException {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_CODE = 400;

    public BadRequestRestException(String errorMessage) {
        super(STATUS_CODE, null, errorMessage);
    }

    public BadRequestRestException(String code, String errorMessage) {
        super(STATUS_CODE, code, errorMessage);
    }
}
