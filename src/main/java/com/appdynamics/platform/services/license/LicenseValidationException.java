package com.appdynamics.platform.services.license;

/**
 * A license file or license data is not valid.
 */
public class LicenseValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseValidationException(String message) {
        super(message);
    }

    public LicenseValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
