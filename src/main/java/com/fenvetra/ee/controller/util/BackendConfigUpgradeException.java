/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.fenvetra.ee.controller.util;

public class BackendConfigUpgradeException extends RuntimeException {
    public BackendConfigUpgradeException(String msg) {
      super(msg);
    }
}
