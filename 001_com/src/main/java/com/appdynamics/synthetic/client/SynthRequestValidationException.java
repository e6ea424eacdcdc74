package com.appdynamics.synthetic.client;

public class SynthRequestValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SynthRequestValidationException(String message) {
        super(message);
    }

    public SynthRequestValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
