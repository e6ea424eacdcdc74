/*
 * Builds a RestException fixed to status 404. Without a code argument the code stays null, and the
 * message shows only the status and text.
 */
package com.appdynamics.analytics.client.common.exceptions;

/**
 * The service answered HTTP 404 (not found).
 */
public class NotFoundRestException extends RestException {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_CODE = 404;

    public NotFoundRestException(String errorMessage) {
        super(STATUS_CODE, null, errorMessage);
    }

    public NotFoundRestException(String code, String errorMessage) {
        super(STATUS_CODE, code, errorMessage);
    }
}
