/*
 * Unchecked exception that, in both constructors, also builds a UserError from the same message
 * and exposes it as a public final field.
 */
package com.appdynamics.synthetic.client;

public class SynthRequestValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final com.appdynamics.eum.rest.client.exception.UserError error;

    public SynthRequestValidationException(String message) {
        super(message);
        this.error = new com.appdynamics.eum.rest.client.exception.UserError(message);
    }

    public SynthRequestValidationException(String message, Throwable cause) {
        super(message, cause);
        this.error = new com.appdynamics.eum.rest.client.exception.UserError(message);
    }
}
