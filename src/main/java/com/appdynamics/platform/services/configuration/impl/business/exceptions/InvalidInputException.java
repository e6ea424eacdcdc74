/*
 * Checked exception for rejected input that carries only a message.
 */
package com.appdynamics.platform.services.configuration.impl.business.exceptions;

public class InvalidInputException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidInputException(String message) {
        super(message);
    }
}
