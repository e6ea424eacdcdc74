/*
 * Exception raised when access to correlated cross-application data is denied, carrying a message
 * and an optional cause up to UserFriendlyServerException.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

public class AccessToCorrelatedCrossAppDataDenied extends UserFriendlyServerException {

    public AccessToCorrelatedCrossAppDataDenied(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AccessToCorrelatedCrossAppDataDenied(final String message) {
        super(message);
    }
}
