/*
 * Has no state beyond what ServerException keeps. Its four constructors forward a message, a
 * cause, both or neither straight to the parent, so code that catches this exact type can handle
 * the failure apart from other server exceptions.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class InvalidFederationFriendConfigException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public InvalidFederationFriendConfigException()
    {
        super();
    }

    public InvalidFederationFriendConfigException(String message)
    {
        super(message);
    }

    public InvalidFederationFriendConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidFederationFriendConfigException(Throwable cause)
    {
        super(cause);
    }
}
