package com.fenvetra.ee.task;

/**
 * Kinds of verifiers checking the outcome of a task.
 */
public enum VerifierType
{
    LOG_MESSAGE_VERIFIER,
    CUSTOM_VERIFIER
}
