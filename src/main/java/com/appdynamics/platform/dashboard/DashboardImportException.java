/*
 * A ServerException subtype for dashboard import errors; each of its four constructors passes its
 * message, cause or both straight to ServerException.
 */
package com.appdynamics.platform.dashboard;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Represents errors that occur while importing a dashboard.
 */
public class DashboardImportException extends ServerException {
    private static final long serialVersionUID = 1L;

    public DashboardImportException() {
        super();
    }

    public DashboardImportException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DashboardImportException(String message) {
        super(message);
    }

    public DashboardImportException(Throwable cause) {
        super(cause);
    }
}
