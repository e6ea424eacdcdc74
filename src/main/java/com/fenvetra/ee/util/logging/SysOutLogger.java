/*
 * Writes info to standard out and warn and error to standard error, each as one line of date,
 * level, logger name and message, followed by any stack trace. Trace and debug report themselves
 * disabled and their methods do nothing.
 */
package com.fenvetra.ee.util.logging;

import java.io.PrintStream;
import java.util.Date;

/**
 * ILogger printing to standard out (errors and warnings to standard err). Trace and debug
 * messages are not printed.
 */
public class SysOutLogger implements ILogger
{
    private final String name;

    public SysOutLogger(String name)
    {
        this.name = name;
    }

    /**
     * A logger named "agent" logging info "started" prints the Date's toString followed by " INFO
     * [agent] started". The stack trace goes to the same stream, so it follows its own message.
     */
    private void print(PrintStream out, String level, String message, Throwable t)
    {
        out.println(new Date() + " " + level + " [" + name + "] " + message);
        if (t != null)
        {
            t.printStackTrace(out);
        }
    }

    @Override
    public boolean isTraceEnabled()
    {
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
        return true;
    }

    @Override
    public boolean isWarnEnabled()
    {
        return true;
    }

    @Override
    public boolean isErrorEnabled()
    {
        return true;
    }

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
        print(System.out, "INFO", message, null);
    }

    @Override
    public void info(String message, Throwable t)
    {
        print(System.out, "INFO", message, t);
    }

    @Override
    public void warn(String message)
    {
        // Warnings and errors use a different stream from info, so their order relative to info
        // lines depends on how the two streams are shown.
        print(System.err, "WARN", message, null);
    }

    @Override
    public void warn(String message, Throwable t)
    {
        print(System.err, "WARN", message, t);
    }

    @Override
    public void error(String message)
    {
        print(System.err, "ERROR", message, null);
    }

    @Override
    public void error(String message, Throwable t)
    {
        print(System.err, "ERROR", message, t);
    }
}
