/*
 * A ServerException subtype whose constructors forward a message, a cause, both or neither to the
 * parent. Its simple name matches java.lang.IllegalArgumentException, and within this package the
 * simple name refers to this class.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class IllegalArgumentException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public IllegalArgumentException()
    {
        super();
    }

    public IllegalArgumentException(String message)
    {
        super(message);
    }

    public IllegalArgumentException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IllegalArgumentException(Throwable cause)
    {
        super(cause);
    }
}
