/*
 * Unchecked exception that either wraps another exception as its cause or carries a message.
 */
package com.fenvetra.ee.controller.util;

public class SequenceGeneratorException extends RuntimeException {
  public SequenceGeneratorException(Exception e) {
    super(e);
  }

  public SequenceGeneratorException(String s) {
    super(s);
  }
}
