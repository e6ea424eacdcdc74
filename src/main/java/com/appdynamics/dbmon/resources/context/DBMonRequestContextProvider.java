package com.appdynamics.dbmon.resources.context;

import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

/**
 * Gives the database monitoring service the context of the request being served.
 */
public interface DBMonRequestContextProvider {

    /**
     * Returns the context of the current request; throws when the caller is not authenticated.
     */
    DBMonRequestContext get() throws UnauthorizedAccessException;
}
