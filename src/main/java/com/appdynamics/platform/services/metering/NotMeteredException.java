package com.appdynamics.platform.services.metering;

/**
 * No meter is configured for the requested meter reference.
 */
public class NotMeteredException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotMeteredException(String message) {
        super(message);
    }

    public NotMeteredException(String message, Throwable cause) {
        super(message, cause);
    }
}
