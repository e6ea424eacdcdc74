package com.fenvetra.ee.task;

import java.io.Serializable;

/**
 * Verifier of the outcome of a task; subclasses hold the settings of each kind.
 */
public abstract class VerifierData implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected VerifierType verifierType;
    private int timeoutInSecs;

    public VerifierType getVerifierType()
    {
        return verifierType;
    }

    public int getTimeoutInSecs()
    {
        return timeoutInSecs;
    }

    public void setTimeoutInSecs(int timeoutInSecs)
    {
        this.timeoutInSecs = timeoutInSecs;
    }
}
