/*
 * Checked exception that carries an LdapExceptionType beside its message or cause, so callers can
 * branch on the kind of failure.
 */
package com.appdynamics.platform.services.auth.exceptions;

public class LdapAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    private LdapExceptionType type;

    /**
     * Leaves type null until setType is called.
     */
    public LdapAccessException() {
    }

    public LdapAccessException(String message, LdapExceptionType type) {
        super(message);
        setType(type);
    }

    public LdapAccessException(Throwable cause, LdapExceptionType type) {
        super(cause);
        setType(type);
    }

    public void setType(LdapExceptionType type) {
        this.type = type;
    }

    public LdapExceptionType getType() {
        return type;
    }
}
