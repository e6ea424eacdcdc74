/*
 * Forwards each ILogger call to the slf4j method of the same level, so filtering, formatting and
 * output come from the slf4j binding in use. The level checks report that logger's configuration,
 * which lets callers skip building messages that would be dropped.
 */
package com.fenvetra.ee.util.logging;

import org.slf4j.Logger;

/**
 * ILogger writing to an slf4j logger.
 */
public class Slf4JLogger implements ILogger
{
    /**
     * Every method uses this one logger, set once in the constructor.
     */
    private final Logger logger;

    public Slf4JLogger(Logger logger)
    {
        this.logger = logger;
    }

    @Override
    public boolean isTraceEnabled()
    {
        return logger.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled()
    {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled()
    {
        return logger.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled()
    {
        return logger.isErrorEnabled();
    }

    @Override
    public void trace(String message)
    {
        // Messages are passed as plain strings with no arguments, so slf4j does no placeholder
        // substitution and any "{}" in the text is printed as it is.
        logger.trace(message);
    }

    @Override
    public void trace(String message, Throwable t)
    {
        // The two-argument forms pass the Throwable as slf4j's exception argument, so its stack
        // trace is written along with the message.
        logger.trace(message, t);
    }

    @Override
    public void debug(String message)
    {
        logger.debug(message);
    }

    @Override
    public void debug(String message, Throwable t)
    {
        logger.debug(message, t);
    }

    @Override
    public void info(String message)
    {
        logger.info(message);
    }

    @Override
    public void info(String message, Throwable t)
    {
        logger.info(message, t);
    }

    @Override
    public void warn(String message)
    {
        logger.warn(message);
    }

    @Override
    public void warn(String message, Throwable t)
    {
        logger.warn(message, t);
    }

    @Override
    public void error(String message)
    {
        logger.error(message);
    }

    @Override
    public void error(String message, Throwable t)
    {
        logger.error(message, t);
    }
}
