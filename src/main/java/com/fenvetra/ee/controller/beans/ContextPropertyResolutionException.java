/*
 * A checked exception with a message and an optional cause, which callers must catch or declare.
 */
package com.fenvetra.ee.controller.beans;

public class ContextPropertyResolutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContextPropertyResolutionException(String message) {
        super(message);
    }

    public ContextPropertyResolutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
