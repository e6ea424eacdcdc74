/*
 * A subtype of ServerException with no state of its own. Its four constructors pass nothing, a
 * message, a message and cause, or a cause alone straight to the parent, so its only added meaning
 * is the type a catch block can single out.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class ConfigImportException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public ConfigImportException()
    {
        super();
    }

    public ConfigImportException(String message)
    {
        super(message);
    }

    public ConfigImportException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ConfigImportException(Throwable cause)
    {
        super(cause);
    }
}
