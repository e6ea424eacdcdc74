package com.appdynamics.platform;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.concurrent.Callable;

/**
 * The entry point to platform specific functionality
 */
public interface Container {
    /**
     * Executes a task as a given principal
     *
     * @param ctx  the principal
     * @param task the task
     * @return callable to execute the task
     */
    <T> Callable<T> executeAsPrincipal(PrincipalContext ctx, Callable<T> task) throws ServerException;

    /**
     * Returns the principal context associated with the current Thread
     *
     * @return principal context
     * @throws UnauthorizedAccessException if the principal is not present
     */
    PrincipalContext getPrincipalContext() throws UnauthorizedAccessException;

    /**
     * Returns the request context associated with the current Thread
     *
     * @return request context
     * @throws UnauthorizedAccessException if the principal is not present
     */
    RequestContext getRequestContext() throws UnauthorizedAccessException;

    /**
     * Callers must handle a possibly null result here. Use getRequestContext where an absent
     * principal should raise UnauthorizedAccessException instead.
     */
    RequestContext getRequestContextNullable();

    void registerTransactionListener(ITransactionListener listener);

}
