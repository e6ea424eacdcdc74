package com.fenvetra.ee.controller.api.exceptions;

import javax.ejb.ApplicationException;

/**
 * Base checked exception of the controller services. An exception may ask the exception handling
 * interceptor not to log it (e.g. when the caller already reported it). Thrown from a bean, it rolls
 * the container transaction back (subclasses inherit this; DataCacheException opts out).
 */
@ApplicationException(rollback = true)
public class ServerException extends Exception
{
    private static final long serialVersionUID = 1L;

    private boolean loggingExceptionInInterceptorDisabled;

    public ServerException()
    {
        super();
    }

    public ServerException(String message)
    {
        super(message);
    }

    public ServerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServerException(Throwable cause)
    {
        super(cause);
    }

    public void disableLoggingExceptionInInterceptor()
    {
        this.loggingExceptionInInterceptorDisabled = true;
    }

    public boolean isLoggingExceptionInInterceptorDisabled()
    {
        return loggingExceptionInInterceptorDisabled;
    }
}
