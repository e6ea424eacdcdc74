/*
 * Discards every message. The five level checks return false, so callers that test them skip
 * building messages, and the ten log methods have empty bodies.
 */
package com.fenvetra.ee.util.logging;

/**
 * Logger that discards everything.
 */
public class NoOpLogger implements ILogger
{
    @Override
    public boolean isTraceEnabled()
    {
        // Code guarded by isTraceEnabled never builds its message with this logger; the same holds
        // for the other four checks.
        return false;
    }

    @Override
    public boolean isDebugEnabled()
    {
        return false;
    }

    @Override
    public boolean isInfoEnabled()
    {
        return false;
    }

    @Override
    public boolean isWarnEnabled()
    {
        return false;
    }

    @Override
    public boolean isErrorEnabled()
    {
        return false;
    }

    /**
     * The body is empty, so any message or Throwable passed here, including null, is ignored.
     */
    @Override
    public void trace(String message)
    {
    }

    @Override
    public void trace(String message, Throwable t)
    {
    }

    @Override
    public void debug(String message)
    {
    }

    @Override
    public void debug(String message, Throwable t)
    {
    }

    @Override
    public void info(String message)
    {
    }

    @Override
    public void info(String message, Throwable t)
    {
    }

    @Override
    public void warn(String message)
    {
    }

    @Override
    public void warn(String message, Throwable t)
    {
    }

    @Override
    public void error(String message)
    {
    }

    @Override
    public void error(String message, Throwable t)
    {
    }
}
