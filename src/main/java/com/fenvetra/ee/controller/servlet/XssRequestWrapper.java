package com.fenvetra.ee.controller.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper handed to the XSS input validator. Parameters, cookies and the context path are
 * read through it from the wrapped request as received, without any change.
 */
public class XssRequestWrapper extends HttpServletRequestWrapper
{
	public XssRequestWrapper(HttpServletRequest request)
	{
		super(request);
	}
}
