/*
 * Server exception for data cache failures, offering the four usual constructor forms.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.ApplicationException;

/**
 * Declared an EJB application exception without rollback, so the container passes it to the caller
 * and leaves the transaction active.
 */
@ApplicationException(rollback=false)
public class DataCacheException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public DataCacheException()
    {
        super();
    }

    public DataCacheException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataCacheException(String message)
    {
        super(message);
    }

    public DataCacheException(Throwable cause)
    {
        super(cause);
    }
}
