/*
 * Checked exception carrying an optional message; callers must declare or catch it.
 */
package com.appdynamics.platform.services.common.exception;

public class EntityNotFoundException extends Exception{
    public EntityNotFoundException(String s) {
        super(s);
    }

    public EntityNotFoundException() {
    }
}
