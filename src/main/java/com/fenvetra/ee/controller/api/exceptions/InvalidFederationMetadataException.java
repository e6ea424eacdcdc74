/*
 * A ServerException subtype with no fields or logic of its own. Its four constructors pass a
 * message, a cause, both or neither unchanged to the parent, so its type is what a handler catches
 * it by.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class InvalidFederationMetadataException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public InvalidFederationMetadataException()
    {
        super();
    }

    public InvalidFederationMetadataException(String message)
    {
        super(message);
    }

    public InvalidFederationMetadataException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidFederationMetadataException(Throwable cause)
    {
        super(cause);
    }
}
