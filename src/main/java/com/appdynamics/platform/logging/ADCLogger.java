/*
 * Wraps a java.util.logging Logger with debug, info, warn, error and trace methods mapped to FINE,
 * INFO, WARNING, SEVERE and FINEST. Most String overloads prefix the text with THR(thread name):,
 * but the info, warn and trace overloads taking only Object... do not. Overloads taking a String
 * or a Throwable plus Object... first check isLoggable. They build the joined message only when
 * the level is enabled, then pass it to the String overload, which adds the prefix.
 */
package com.appdynamics.platform.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADCLogger
{
	// logger
	private Logger logger;

	// constructor
	private ADCLogger(Logger logger)
	{
		this.logger = logger;
	}

	// getLogger
	public static ADCLogger getLogger(String clazz)
	{
		// Logger.getLogger returns the same named Logger each time, but every call here creates a
		// new ADCLogger around it.
		Logger logger = Logger.getLogger(clazz);
		return new ADCLogger(logger);
	}

	// getLogger
	public static ADCLogger getLogger(final Class<?> clazz)
	{
		Logger logger = Logger.getLogger(clazz.getName());
		return new ADCLogger(logger);
	}

	// getMessageString
	public static String getMessageString(Object... elements)
	{
		// Returns null when elements is null, is empty or holds one null element. One element
		// gives its toString with no space. Two or more give each element preceded by a space,
		// with nulls appended as null, so ("a", 1) yields " a 1".
		String message = null;
		if (elements != null)
		{
			if (elements.length > 1)
			{
				StringBuilder sb = new StringBuilder();
				for (Object element : elements)
				{
					sb.append(" ");
					sb.append(element);
				}
				message = sb.toString();
			}
			else if (elements.length == 1 && elements[0] != null)
			{
				message = elements[0].toString();
			}
		}
		return message;
	}

	public void debug(Object... message)
	{
		// The whole message is built before logging even when FINE is disabled, unlike the guarded
		// overloads below.
		logger.log(Level.FINE, "THR(" + Thread.currentThread().getName() + "):" + getMessageString(message));
	}

	// debug
	public void debug(String message)
	{
		logger.log(Level.FINE, "THR(" + Thread.currentThread().getName() + "):" + message);
	}

	// debug
	public void debug(String message, Throwable ex)
	{
		logger.log(Level.FINE, "THR(" + Thread.currentThread().getName() + "):" + message, ex);
	}

	public void debug(String message, Object... objects)
	{

		if (logger.isLoggable(Level.FINE))
		{
			// With one extra argument no space is inserted: ("count", 5) gives "count5", whereas
			// ("n", 1, 2) gives "n 1 2".
			String msg = message + getMessageString(objects);
			debug(msg);
		}

	}

	public void debug(Throwable ex, Object... objects)
	{
		if (logger.isLoggable(Level.FINE))
		{
			String msg = getMessageString(objects);
			debug(msg, ex);
		}

	}

	// info
	public void info(Object... message)
	{
		// Unlike info(String), this overload adds no thread prefix.
		logger.info(getMessageString(message));
	}

	// info
	public String info(String message)
	{
		// The prefixed text is returned, so callers can reuse exactly what was logged.
		message = "THR(" + Thread.currentThread().getName() + "):" + message;
		logger.info(message);
		return message;
	}

	// info
	public void info(String message, Throwable ex)
	{
		logger.log(Level.INFO, "THR(" + Thread.currentThread().getName() + "):" + message, ex);
	}

	public void info(String message, Object... objects)
	{
		if (logger.isLoggable(Level.INFO))
		{
			String msg = message + getMessageString(objects);
			info(msg);
		}
	}

	public void info(Throwable ex, Object... objects)
	{
		if (logger.isLoggable(Level.INFO))
		{
			String msg = getMessageString(objects);
			info(msg, ex);
		}
	}

	// warn
	public void warn(Object... message)
	{
		logger.log(Level.WARNING, getMessageString(message));
	}

	// warn
	public void warn(String message)
	{
		logger.log(Level.WARNING, "THR(" + Thread.currentThread().getName()
				+ "):" + message);
	}

	// warn
	public void warn(String message, Throwable ex)
	{
		logger.log(Level.WARNING, "THR(" + Thread.currentThread().getName() + "):" + message, ex);
	}

	public void warn(String message, Object... objects)
	{
		if (logger.isLoggable(Level.WARNING))
		{
			String msg = message + getMessageString(objects);
			warn(msg);
		}
	}

	public void warn(Throwable ex, Object... objects)
	{
		if (logger.isLoggable(Level.WARNING))
		{
			String msg = getMessageString(objects);
			warn(msg, ex);
		}
	}

	// error
	public void error(Object... message)
	{
		logger.log(Level.SEVERE, "THR(" + Thread.currentThread().getName() + "):" + getMessageString(message));
	}

	// error
	public void error(String message)
	{
		logger.log(Level.SEVERE, "THR(" + Thread.currentThread().getName() + "):" + message);
	}

	// error
	public void error(String message, Throwable ex)
	{
		logger.log(Level.SEVERE, "THR(" + Thread.currentThread().getName() + "):" + message, ex);
	}

	public void error(String message, Object... objects)
	{
		if (logger.isLoggable(Level.SEVERE))
		{
			String msg = message + getMessageString(objects);
			error(msg);
		}
	}

	public void error(Throwable ex, Object... objects)
	{
		if (logger.isLoggable(Level.SEVERE))
		{
			String msg = getMessageString(objects);
			error(msg, ex);
		}
	}

	// trace
	public void trace(Object... message)
	{
		// As with info and warn, the Object... form of trace logs without the thread prefix.
		logger.log(Level.FINEST, getMessageString(message));
	}

	// trace
	public void trace(String message)
	{
		logger.log(Level.FINEST, "THR(" + Thread.currentThread().getName()
				+ "):" + message);
	}

	// trace
	public void trace(String message, Throwable ex)
	{
		logger.log(Level.FINEST, "THR(" + Thread.currentThread().getName()
				+ "):" + message, ex);
	}

	public void trace(String message, Object... objects)
	{
		if (logger.isLoggable(Level.FINEST))
		{
			String msg = message + getMessageString(objects);
			trace(msg);
		}
	}

	public void trace(Throwable ex, Object... objects)
	{
		if (logger.isLoggable(Level.FINEST))
		{
			String msg = getMessageString(objects);
			// The Throwable is attached to the log record together with the joined objects as its
			// message.
			trace(msg, ex);
		}
	}
}
