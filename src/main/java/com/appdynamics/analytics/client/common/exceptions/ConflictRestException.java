/*
 * Builds a RestException fixed to status 409. Without a code argument the code stays null, and the
 * message shows only the status and text.
 */
package com.appdynamics.analytics.client.common.exceptions;

/**
 * The service answered HTTP 409 (conflict).
 */
public class ConflictRestException extends RestException {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_CODE = 409;

    public ConflictRestException(String errorMessage) {
        super(STATUS_CODE, null, errorMessage);
    }

    public ConflictRestException(String code, String errorMessage) {
        super(STATUS_CODE, code, errorMessage);
    }
}
