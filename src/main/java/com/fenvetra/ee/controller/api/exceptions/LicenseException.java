package com.fenvetra.ee.controller.api.exceptions;

/**
 * Thrown when a licence check fails. The exception type is a short description of the failure
 * (used e.g. as the sub type of the licence event raised for it); it may be null.
 */
public class LicenseException extends ServerException
{
    private static final long serialVersionUID = 1L;

    private final String exceptionType;

    public LicenseException(String message, String exceptionType)
    {
        super(message);
        this.exceptionType = exceptionType;
    }

    public String getExceptionType()
    {
        return exceptionType;
    }
}
