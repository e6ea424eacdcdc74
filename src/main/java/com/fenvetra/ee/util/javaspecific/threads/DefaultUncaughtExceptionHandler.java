/*
 * Logs a throwable that ended a thread at error level through the given ILogger, naming the thread
 * in the message.
 */
package com.fenvetra.ee.util.javaspecific.threads;

import com.fenvetra.ee.util.logging.ILogger;

/**
 * Logs exceptions that end a thread.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final ILogger logger;

    public DefaultUncaughtExceptionHandler(ILogger logger)
    {
        this.logger = logger;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        String message = "Uncaught exception in thread " + thread.getName();
        if (logger != null)
        {
            logger.error(message, throwable);
        }
        else
        {
            // With no logger, both the message and the stack trace go to standard error, because
            // printStackTrace without a stream argument prints there.
            System.err.println(message);
            throwable.printStackTrace();
        }
    }
}
