package com.fenvetra.ee.util;

import com.fenvetra.ee.util.logging.ILogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bridges to java.util.logging.
 */
public final class JavaLogging
{
    private JavaLogging()
    {
    }

    /**
     * ILogger writing to a java.util.logging logger: trace is FINER, debug FINE, info INFO,
     * warn WARNING and error SEVERE.
     */
    public static class JavaLogger implements ILogger
    {
        private final Logger logger;

        public JavaLogger(Logger logger)
        {
            this.logger = logger;
        }

        public Logger getLogger()
        {
            return logger;
        }

        public boolean isLoggable(Level level)
        {
            return logger.isLoggable(level);
        }

        public void log(Level level, String message)
        {
            logger.log(level, message);
        }

        public void log(Level level, String message, Throwable t)
        {
            logger.log(level, message, t);
        }

        public void fine(String message)
        {
            logger.fine(message);
        }

        @Override
        public boolean isTraceEnabled()
        {
            return logger.isLoggable(Level.FINER);
        }

        @Override
        public boolean isDebugEnabled()
        {
            return logger.isLoggable(Level.FINE);
        }

        @Override
        public boolean isInfoEnabled()
        {
            return logger.isLoggable(Level.INFO);
        }

        @Override
        public boolean isWarnEnabled()
        {
            return logger.isLoggable(Level.WARNING);
        }

        @Override
        public boolean isErrorEnabled()
        {
            return logger.isLoggable(Level.SEVERE);
        }

        @Override
        public void trace(String message)
        {
            logger.log(Level.FINER, message);
        }

        @Override
        public void trace(String message, Throwable t)
        {
            logger.log(Level.FINER, message, t);
        }

        @Override
        public void debug(String message)
        {
            logger.log(Level.FINE, message);
        }

        @Override
        public void debug(String message, Throwable t)
        {
            logger.log(Level.FINE, message, t);
        }

        @Override
        public void info(String message)
        {
            logger.log(Level.INFO, message);
        }

        @Override
        public void info(String message, Throwable t)
        {
            logger.log(Level.INFO, message, t);
        }

        @Override
        public void warn(String message)
        {
            logger.log(Level.WARNING, message);
        }

        @Override
        public void warn(String message, Throwable t)
        {
            logger.log(Level.WARNING, message, t);
        }

        @Override
        public void error(String message)
        {
            logger.log(Level.SEVERE, message);
        }

        @Override
        public void error(String message, Throwable t)
        {
            logger.log(Level.SEVERE, message, t);
        }
    }
}
