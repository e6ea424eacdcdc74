/*
 * Abstract Callable that pairs a task with the message and log level to report if its execution
 * fails. Subclasses supply call(), and both values are fixed at construction.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import java.util.concurrent.Callable;
import java.util.logging.Level;

public abstract class ADTask<V> implements Callable<V>
{

    private final String messageOnExecutionException;
    private final Level logLevelOnExecutionException;

    public ADTask(String messageOnExecutionException, Level logLevel)
    {
        this.messageOnExecutionException = messageOnExecutionException;
        this.logLevelOnExecutionException = logLevel;
    }

    public String getMessageOnExecutionException()
    {
        return messageOnExecutionException;
    }

    public Level getLogLevelOnExecutionException()
    {
        return logLevelOnExecutionException;
    }

}
