package com.fenvetra.ee.controller.servlet;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Session Request Wrapper
 * Wraps a request with a new session user name
 * Any call to getUserPrincipal will return a principal named after user.
 */
public class SessionRequestWrapper extends HttpServletRequestWrapper
{
	private String	user;

	/**
	 * A null user makes getUserPrincipal return null, whatever the wrapped request holds.
	 */
	public SessionRequestWrapper(String user, HttpServletRequest request)
	{
		super(request);
		this.user = user;
	}

	@Override
	public Principal getUserPrincipal()
	{
		if (user == null)
		{
			return null;
		}
		// The principal's name is the user string.
		return () -> user;
	}
}
