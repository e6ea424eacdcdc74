/*
 * Unchecked exception for analytics configuration failures, optionally keeping an underlying cause
 * such as a URI syntax error.
 */
package com.fenvetra.ee.controller.util;

public class EUMAnalyticsConfigureException extends RuntimeException{
  public EUMAnalyticsConfigureException(String s, Throwable throwable) {
    super(s, throwable);
  }

  public EUMAnalyticsConfigureException(String s) {
    super(s);
  }
}
