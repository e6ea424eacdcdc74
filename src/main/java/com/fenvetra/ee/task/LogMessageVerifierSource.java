package com.fenvetra.ee.task;

/**
 * Where a log message verifier looks for its expressions.
 */
public enum LogMessageVerifierSource
{
    FILE,
    STDOUT,
    STDERR
}
