/*
 * Checked exception signalling that nodes could not be purged; its constructors pass message and
 * cause straight to Exception, so callers must catch or declare it.
 */
package com.fenvetra.ee.controller.beans.agent.db;

/**
 * Thrown when nodes could not be purged.
 */
public class NodeNotPurgedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NodeNotPurgedException()
	{
		super();
	}

	public NodeNotPurgedException(String message)
	{
		super(message);
	}

	public NodeNotPurgedException(Throwable cause)
	{
		super(cause);
	}

	public NodeNotPurgedException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
