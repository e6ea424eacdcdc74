/*
 * Builds a RestException fixed to status 403. Without a code argument the code stays null, and the
 * message shows only the status and text.
 */
package com.appdynamics.analytics.client.common.exceptions;

/**
 * The service answered HTTP 403 (forbidden).
 */
public class ForbiddenRestException extends RestException {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_CODE = 403;

    public ForbiddenRestException(String errorMessage) {
        super(STATUS_CODE, null, errorMessage);
    }

    public ForbiddenRestException(String code, String errorMessage) {
        super(STATUS_CODE, code, errorMessage);
    }
}
