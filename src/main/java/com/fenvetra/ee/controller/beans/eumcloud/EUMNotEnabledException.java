/*
 * Checked exception signalling that EUM is not enabled, optionally carrying a cause.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

public class EUMNotEnabledException extends Exception {

    public EUMNotEnabledException(String message, Throwable cause) {
        super(message, cause);
    }

    public EUMNotEnabledException(String message) {
        super(message);
    }
}
