/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package com.fenvetra.ee.controller.util;

public class AnalyticsAccountPurgeException extends Exception {
  public AnalyticsAccountPurgeException(String msg) {
    super(msg);
  }
}
