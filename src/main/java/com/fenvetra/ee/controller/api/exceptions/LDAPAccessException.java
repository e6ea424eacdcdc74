/*
 * Checked ServerException that also carries an LDAPExceptionType classifying the LDAP access
 * failure; it is built from either a message or a cause, never both.
 */
package com.fenvetra.ee.controller.api.exceptions;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;

public class LDAPAccessException extends ServerException
{
    private static final long serialVersionUID = 1L;

    /**
     * Not final and stored exactly as passed, so it may be null and can be replaced after
     * construction through setType.
     */
    private LDAPExceptionType type;

    public LDAPAccessException(String message, LDAPExceptionType type)
    {
        super(message);
        this.type = type;
    }

    public LDAPAccessException(Throwable cause, LDAPExceptionType type)
    {
        super(cause);
        this.type = type;
    }

    public LDAPExceptionType getType()
    {
        return type;
    }

    public void setType(LDAPExceptionType type)
    {
        this.type = type;
    }
}
